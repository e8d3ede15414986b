// Stand-in for openconnect's profile store: keeps the profiles made in this process by UUID.
package app.openconnect.core;

import android.content.Context;

import app.openconnect.VpnProfile;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ProfileManager {

    private static Map<String, VpnProfile> profiles;

    /** Opens the store; create() before it throws. */
    public static synchronized void init(Context context) {
        if (profiles == null) {
            profiles = new ConcurrentHashMap<>();
        }
    }

    public static VpnProfile create(String hostname) {
        if (profiles == null) {
            throw new IllegalStateException("ProfileManager.init has not run");
        }
        VpnProfile profile = new VpnProfile(hostname);
        profiles.put(profile.getUUID().toString(), profile);
        return profile;
    }

    static VpnProfile get(String uuid) {
        return profiles == null || uuid == null ? null : profiles.get(uuid);
    }
}
