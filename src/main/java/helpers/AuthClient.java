package helpers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import data.ServerConfig;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import tasks.Single;

/**
 * The account server's client and the links that the server's settings name.
 */
public final class AuthClient {
    /**
     * The account server. A setting: runs and tests point it at a server on this machine.
     */
    public static String baseUrl = System.getProperty("account.server", "http://localhost:8080");

    /**
     * The device's ANDROID_ID, set by MyVPNApplication and sent with each login.
     */
    public static String deviceId;

    public static Single single = new Single();

    public static OkHttpClient getClient() {
        return single.client;
    }

    /**
     * POST <baseUrl>/login with the form fields username, password and device.
     */
    public static Request buildLoginRequest(String username, String password) {
        FormBody body = new FormBody.Builder()
                .add("username", username)
                .add("password", password)
                .add("device", deviceId != null ? deviceId : "")
                .build();
        return new Request.Builder().url(baseUrl + "/login").post(body).build();
    }

    /**
     * Opens the URL that ServerConfig.settings holds under key. Nothing opens when the key (or the
     * settings) is missing or no app can show the link.
     */
    public static void openUrl(Context context, String key) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ServerConfig.settings.getString(key)));
            context.startActivity(intent);
        } catch (Exception e) {
            Log.e("AuthClient", "Unable to open " + key, e);
        }
    }
}
