// Stand-in for a Firebase In-App Messaging internal that app/di/providers names: the public data cache (a type only; the app calls none of its members).
package d6;

public final class a_2 {
}
