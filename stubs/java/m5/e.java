// Stand-in for a Firebase In-App Messaging internal that app/di/providers names: the module that CacheFileProvider only null-checks.
package m5;

public final class e {
}
