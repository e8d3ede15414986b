package app.ui.handlers;

import com.lastvpn.client.R;
import com.rensavio.Activities.LoginActivity;

import helpers.Dialogs;

public final class LoginErrorRunnable implements Runnable {

    public final int mode;

    public final LoginRequestCallback requestCallback;

    @Override  
    public void run() {
        // Mode 0 reports a network failure as server unreachable. Any other mode reports a
        // response that could not be read or parsed. Both hide the progress view before showing
        // the message.
        switch (mode) {
            case 0:  
                LoginRequestCallback callback = requestCallback;
                LoginActivity.hideProgress(callback.activity);
                LoginActivity activity = callback.activity;
                String message = activity.getString(R.string.server_unreachable);
                Dialogs.showMessage(activity, message);
                break;

            default:
                LoginRequestCallback callback1 = requestCallback;
                LoginActivity.hideProgress(callback1.activity);
                LoginActivity activity1 = callback1.activity;
                String message1 = activity1.getString(R.string.unable_to_parse_server_data);
                Dialogs.showMessage(activity1, message1);
                break;
        }
    }

    public LoginErrorRunnable(LoginRequestCallback requestCallback, int mode) {
        this.mode = mode;
        this.requestCallback = requestCallback;
    }
}
