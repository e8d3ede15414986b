// Stand-in for a Firebase In-App Messaging internal that app/di/providers names: the store that HolderWrapper holds (a type only).
package p7;

public final class h0_2 {
}
