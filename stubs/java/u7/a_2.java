// Stand-in for a Firebase In-App Messaging internal that app/di/providers names: a handle on a value of type T (a type only; the app calls none of its members).
package u7;

public interface a_2<T> {
}
