// Stand-in for a Firebase In-App Messaging internal that app/di/providers names: the session module that CacheHolderModule holds (a type only).
package c7;

public final class d_2 {
}
