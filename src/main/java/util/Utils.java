package util;

import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;

public final class Utils {

    /**
     * The stored form of the cached server reply (CONNECTION_DATA): Base64 of its UTF-8 bytes.
     */
    public static String encode(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /**
     * Reverses encode. Text that is not Base64 throws IllegalArgumentException.
     */
    public static String decode(String text) {
        return new String(Base64.decode(text, Base64.NO_WRAP), StandardCharsets.UTF_8);
    }

    public static void logDimensions(String label, int width, int height) {
        Log.v("ViewMeasurer", label + ": " + width + ", " + height);
    }

    public static void checkNotNullParameter(Object value, String name) {
        if (value == null) {
            throw new NullPointerException("Parameter specified as non-null is null: " + name);
        }
    }
}
