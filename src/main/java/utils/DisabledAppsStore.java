package utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.VpnService;
import android.util.Log;

import java.util.ArrayList;

/**
 * The apps that bypass the tunnel: the comma list that PerAppAdapter saves under DISABLED_APPS.
 */
public final class DisabledAppsStore {

    public static ArrayList<String> getDisabledApps(Context context) {
        ArrayList<String> apps = new ArrayList<>();
        for (String name : PrefsHelper.getString(context, "DISABLED_APPS", "").split(",")) {
            if (name.length() > 0) {
                apps.add(name);
            }
        }
        return apps;
    }

    /**
     * Adds each stored app as a disallowed application. Apps no longer installed are skipped.
     */
    public static void apply(Context context, VpnService.Builder builder) {
        for (String name : getDisabledApps(context)) {
            try {
                builder.addDisallowedApplication(name);
            } catch (PackageManager.NameNotFoundException e) {
                Log.w("DisabledAppsStore", "Not installed: " + name);
            }
        }
    }
}
