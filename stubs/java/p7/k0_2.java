// Stand-in for a Firebase In-App Messaging internal that app/di/providers names: the experiment value that ServiceFactory resolves (a type only).
package p7;

public final class k0_2 {
}
