package app.ui.handlers;

import com.rensavio.Activities.LoginActivity;

import app.tasks.TaskRunnable;

import java.io.IOException;

public final class LoginRequestCallback implements hb.e {

    public final LoginActivity activity;

    @Override  
    public void b(hb.x response) {
        // A non-200 status goes through the catch block. It therefore shows the same parse-error
        // message as a body that fails to read.
        try {
            String strBody = response.v.K();

            int code = response.s;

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
    public void a(IOException ignored) {
        activity.runOnUiThread(new LoginErrorRunnable(this, 0));
    }

}
