/*
 * OkHttp callback for the VPN profile request that moves every outcome onto MainActivity's UI
 * thread. The body of a 200 reply is passed to TaskRunnable with code 13. A non-200 status, an
 * exception while reading the body and a network failure post ProfileErrorRunnable with modes 1, 2
 * and 0.
 */
package app.ui.handlers;

import com.rensavio.Activities.MainActivity;

import app.tasks.TaskRunnable;

import java.io.IOException;

public final class ProfileRequestCallback implements okhttp3.Callback {

    public final MainActivity activity;

    @Override  
    public void onResponse(okhttp3.Call call, okhttp3.Response response) {
        try {
            int code = response.code();

            if (code == 200) {
                // The body is read only for status 200; other statuses leave it unread.
                String strBody = response.body().string();
                
                MainActivity activity = this.activity;

                activity.runOnUiThread(new TaskRunnable(this, strBody, 13));
            } else {
                activity.runOnUiThread(new ProfileErrorRunnable(this, 1));
            }
        } catch (Exception e) {
            activity.runOnUiThread(new ProfileErrorRunnable(this, 2));
        }
    }

    public ProfileRequestCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(okhttp3.Call call, IOException ignored) {
        activity.runOnUiThread(new ProfileErrorRunnable(this, 0));
    }

}
