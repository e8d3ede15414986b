// Stand-in for a Firebase In-App Messaging internal that app/di/providers names: the context module that ModuleBundle and ModuleHolder hold (a type only).
package z5;

public final class d_2 {
}
