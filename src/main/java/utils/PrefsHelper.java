package utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Strings kept in the "PREF" preferences file: the saved login, the chosen service and country,
 * the cached server reply and the per-app list. Some callers read and write the same file
 * directly.
 */
public final class PrefsHelper {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("PREF", Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    /**
     * A null value removes the key.
     */
    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    /**
     * Same key and default as MainActivity.getLastService, so both always name the same service.
     */
    public static String getSelectedService(Context context) {
        return getString(context, "LAST_SERVICE", "Cisco");
    }

    public static void setSelectedService(Context context, String service) {
        putString(context, "LAST_SERVICE", service);
    }

    public static String getSelectedCountry(Context context) {
        return getString(context, "LAST_COUNTRY", "");
    }
}
