// Stand-in for a Firebase In-App Messaging internal that app/di/providers names: the cache module that ProviderFactory only null-checks.
package z5;

public final class a_2 {
}
