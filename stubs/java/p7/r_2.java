// Stand-in for a Firebase In-App Messaging internal that app/di/providers names: the session that ServiceFactory hands on as a provider (a type only).
package p7;

public final class r_2 {
}
