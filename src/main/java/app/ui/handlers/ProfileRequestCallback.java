package app.ui.handlers;

import com.rensavio.Activities.MainActivity;

import app.tasks.TaskRunnable;

import java.io.IOException;

public final class ProfileRequestCallback implements hb.e {

    public final MainActivity activity;

    @Override  
    public void b(hb.x response) {
        try {
            int code = response.s;

            // The body is read only for a 200 response. Other statuses go straight to the error
            // message.
            if (code == 200) {
                String strBody = response.v.K();
                
                MainActivity activity = this.activity;

                activity.runOnUiThread(new TaskRunnable(this, strBody, 13));
            } else {
                activity.runOnUiThread(new ProfileErrorRunnable(this, 1));
            }
        } catch (Exception e) {
            // An exception while reading the body or posting the task ends in the same error
            // message.
            activity.runOnUiThread(new ProfileErrorRunnable(this, 2));
        }
    }

    public ProfileRequestCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(IOException ignored) {
        activity.runOnUiThread(new ProfileErrorRunnable(this, 0));
    }

}
