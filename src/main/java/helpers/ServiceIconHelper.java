package helpers;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;

import java.io.InputStream;
import java.util.Locale;

/**
 * Country names and flags for the home page, and links opened from the share dialog.
 */
public final class ServiceIconHelper {

    /**
     * The code is a region code, e.g. "DE". The name is in English unless the UI language is
     * Persian, as in the server list.
     */
    public static String getCountryName(Context context, String code) {
        Locale region = new Locale("", code);
        if (!context.getResources().getConfiguration().locale.getLanguage().equals("fa")) {
            return region.getDisplayCountry(Locale.ENGLISH);
        }
        return region.getDisplayCountry();
    }

    /**
     * The asset flags/CODE.png, or flags/_unknown.png when it cannot be opened.
     */
    public static Drawable getCountryFlag(Context context, String code) {
        InputStream inputStream;
        try {
            inputStream = context.getAssets().open("flags/" + code.toUpperCase(Locale.ROOT) + ".png");
        } catch (Exception e) {
            try {
                inputStream = context.getAssets().open("flags/_unknown.png");
            } catch (Exception ex) {
                return null;
            }
        }
        try {
            return Drawable.createFromStream(inputStream, null);
        } finally {
            try {
                inputStream.close();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Opens the link that the settings hold under key, then dismisses the dialog.
     */
    public static void openLink(Activity activity, String key, Dialog dialog) {
        AuthClient.openUrl(activity, key);
        dialog.dismiss();
    }
}
