/*
 * OkHttp callback for the splash screen's startup request. Any readable body is handed on the UI
 * thread to TaskRunnable with code 15; an exception while reading it shows the unparsable-data
 * dialog. On a network failure, the cached CONNECTION_DATA preference is decoded and loaded into
 * ServerConfig. If the user section has an ExpiryDate more than a whole day ahead, the
 * offline-mode dialog appears; otherwise the preference is overwritten with null and the
 * unreachable-server dialog appears.
 */
package app.ui.handlers;

import com.rensavio.Activities.SplashScreenActivity;

import app.tasks.TaskRunnable;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import data.ServerConfig;

import org.json.JSONObject;

import utils.PrefsHelper;

import util.Utils;

public final class SplashRequestCallback implements okhttp3.Callback {

    public final SplashScreenActivity activity;

    @Override  
    public void onResponse(okhttp3.Call call, okhttp3.Response response) {
        try {
            String strBody = response.body().string();
            this.activity.runOnUiThread(new TaskRunnable(this, strBody, 15));
        } catch (Exception e) {
            SplashScreenActivity activity = this.activity;
            activity.runOnUiThread(new SplashDialogRunnable(this, 2));
        }
    }

    public SplashRequestCallback(SplashScreenActivity activity) {
        this.activity = activity;
    }

    // Falls back to the cached connection data while the subscription is still valid
    @Override
    public void onFailure(okhttp3.Call call, IOException ignored) {
        boolean flag;

        label0: {
            SplashScreenActivity activity = this.activity;
            String configuration = PrefsHelper.getString(activity, "CONNECTION_DATA", "");
            
            try {
                String strDecoded = Utils.decode(configuration);
                JSONObject jObj = new JSONObject(strDecoded);
                
                // ServerConfig's static fields are assigned before the expiry check, so they keep
                // the cached values even when the data turns out to be expired.
                ServerConfig.settings = jObj.getJSONObject("Settings");
                ServerConfig.services = jObj.getJSONObject("Services");
                ServerConfig.user = jObj.getJSONObject("User");

                if (ServerConfig.user.has("ExpiryDate")) {
                    Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                            .parse(ServerConfig.user.getString("ExpiryDate"));
                    Date currentDate = new Date();

                    long diffMillis = date.getTime() - currentDate.getTime();
                    // convert truncates toward zero. With 36 hours left, diffMillis is 129600000
                    // and the result is 1 day, which passes. With 20 hours left the result is 0
                    // days, which fails, and any past date gives a negative count, which also
                    // fails.
                    long diffDays = TimeUnit.DAYS.convert(diffMillis, TimeUnit.MILLISECONDS);

                    if (diffDays > 0L) {
                        flag = true;
                        break label0;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Reached when ExpiryDate is missing, when one day or less remains, or after any
            // decode, JSON or date-parse exception.
            PrefsHelper.putString(activity, "CONNECTION_DATA", null);
            flag = false;
        }

        SplashScreenActivity target;
        SplashDialogRunnable task;

        if (flag != false) {
            SplashScreenActivity activity2 = this.activity;
            task = new SplashDialogRunnable(this, 0);
            activity2.runOnUiThread(task);
        } else {
            target = this.activity;
            task = new SplashDialogRunnable(this, 1);
            target.runOnUiThread(task);
        }
    }

}
