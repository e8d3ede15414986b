package utils;

/**
 * Set up by MyVPNApplication after the native libraries are loaded. The app's files ask nothing
 * else of it, so init() has nothing to prepare.
 */
public final class AppUtils {
    public void init() {
    }
}
