/*
 * UI-thread task that shows a two-button choice dialog on the splash screen, taking the message,
 * the labels and the SplashDialogListener modes from its own mode. Mode 1 reports an unreachable
 * server, with Retry (listener mode 2, checkLogin) and Exit (mode 3, dismiss and finish). Mode 0
 * reports offline mode, with OK (mode 4, open the main activity) and Retry (mode 5). Any other
 * mode, including the 2 posted when a response body cannot be read, reports unparsable data with
 * Retry (mode 0) and Exit (mode 1).
 */
package app.ui.handlers;

import com.lastvpn.client.R;
import com.rensavio.Activities.SplashScreenActivity;

import helpers.Dialogs;

public final class SplashDialogRunnable implements Runnable {  

    public final int mode;

    public final SplashRequestCallback splashState;

    @Override  
    public void run() {

        switch (mode) {
            // For example, SplashRequestCallback.onFailure posts mode 1 when no cached data is
            // still valid, so the user sees server_unreachable with retry and exit buttons.
            case 1: {
                SplashRequestCallback splashState = this.splashState;
                SplashScreenActivity activity = splashState.activity;
                String message = activity.getString(R.string.server_unreachable);

                SplashScreenActivity activity2 = splashState.activity;
                String positive = activity2.getString(R.string.retry);
                SplashDialogListener splashListener3 = new SplashDialogListener(splashState, 2);

                SplashScreenActivity activity3 = splashState.activity;
                String negative = activity3.getString(R.string.exit);
                SplashDialogListener splashListener4 = new SplashDialogListener(splashState, 3);

                Dialogs.showChoice(activity, message, positive, splashListener3, negative, splashListener4);
                break;
            }

            // Although default sits above case 0, it only catches values that have no case of
            // their own; 0 and 1 still reach their own branches.
            default: {
                SplashRequestCallback splashState = this.splashState;
                SplashScreenActivity activity = splashState.activity;
                String message = activity.getString(R.string.unable_to_parse_server_data);

                SplashScreenActivity activity2 = splashState.activity;
                String positive = activity2.getString(R.string.retry);
                SplashDialogListener splashListener5 = new SplashDialogListener(splashState, 0);

                SplashScreenActivity activity3 = splashState.activity;
                String negative = activity3.getString(R.string.exit);
                SplashDialogListener splashListener6 = new SplashDialogListener(splashState, 1);

                Dialogs.showChoice(activity, message, positive, splashListener5, negative, splashListener6);
                break;
            }

            // Here OK is the positive button and moves on into the app, while Retry sits on the
            // negative button.
            case 0: {
                SplashRequestCallback splashState = this.splashState;
                SplashScreenActivity activity = splashState.activity;
                String message = activity.getString(R.string.offline_mode);

                SplashScreenActivity activity2 = splashState.activity;
                String positive = activity2.getString(R.string.ok);
                SplashDialogListener splashListener1 = new SplashDialogListener(splashState, 4);

                SplashScreenActivity activity3 = splashState.activity;
                String negative = activity3.getString(R.string.retry);
                SplashDialogListener splashListener2 = new SplashDialogListener(splashState, 5);

                Dialogs.showChoice(activity, message, positive, splashListener1, negative, splashListener2);
                break;
            }
        }
    }

    public SplashDialogRunnable(SplashRequestCallback splashState, int mode) {
        this.mode = mode;
        this.splashState = splashState;
    }
}
