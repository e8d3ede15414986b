// Stand-in for a Firebase In-App Messaging internal that app/di/providers names: the logger that ModuleBundle holds (a type only).
package s7;

public final class a_2 {
}
