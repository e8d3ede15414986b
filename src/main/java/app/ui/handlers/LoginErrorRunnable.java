/*
 * Posted to the UI thread by LoginRequestCallback to report a failed login. It hides the login
 * progress indicator first and then shows a message. Mode 0 reports that the server is unreachable
 * after a network failure. Any other mode reports that the server data could not be parsed, which
 * the callback also uses for non-200 status codes.
 */
package app.ui.handlers;

import com.lastvpn.client.R;
import com.rensavio.Activities.LoginActivity;

import helpers.Dialogs;

public final class LoginErrorRunnable implements Runnable {

    public final int mode;

    public final LoginRequestCallback requestCallback;

    @Override  
    public void run() {
        switch (mode) {
            case 0:  
                LoginActivity.hideProgress(requestCallback.activity);
                Dialogs.showMessage(requestCallback.activity, requestCallback.activity.getString(R.string.server_unreachable));
                break;

            default:
                LoginActivity.hideProgress(requestCallback.activity);
                Dialogs.showMessage(requestCallback.activity, requestCallback.activity.getString(R.string.unable_to_parse_server_data));
                break;
        }
    }

    public LoginErrorRunnable(LoginRequestCallback requestCallback, int mode) {
        this.mode = mode;
        this.requestCallback = requestCallback;
    }
}
