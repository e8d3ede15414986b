/*
 * OkHttp callback for the login request that runs on an OkHttp worker thread and moves every
 * outcome onto the UI thread. A 200 reply's body goes to TaskRunnable with code 12. A non-200
 * status or a failure while reading the body posts the parse-error message (mode 1), and a network
 * failure posts the unreachable-server message (mode 0).
 */
package app.ui.handlers;

import com.rensavio.Activities.LoginActivity;

import app.tasks.TaskRunnable;

import java.io.IOException;

public final class LoginRequestCallback implements okhttp3.Callback {

    public final LoginActivity activity;

    @Override  
    public void onResponse(okhttp3.Call call, okhttp3.Response response) {
        try {
            String strBody = response.body().string();

            int code = response.code();

            if (code != 200) {
                throw new Exception();
            }

            activity.runOnUiThread(new TaskRunnable(this, strBody, 12));
        } catch (Exception e) {
            activity.runOnUiThread(new LoginErrorRunnable(this, 1));
        }
    }

    public LoginRequestCallback(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(okhttp3.Call call, IOException ignored) {
        activity.runOnUiThread(new LoginErrorRunnable(this, 0));
    }

}
