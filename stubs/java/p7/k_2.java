// Stand-in for a Firebase In-App Messaging internal that app/di/providers names: the object that ApplicationProvider index 0 makes anew on each call (the app calls none of its members).
package p7;

public final class k_2 {
}
