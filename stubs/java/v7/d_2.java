// Stand-in for a Firebase In-App Messaging internal that app/di/providers names: the settings that ModuleBundle holds (a type only).
package v7;

public final class d_2 {
}
