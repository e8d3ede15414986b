/*
 * Button listener for the splash screen's choice dialogs built by SplashDialogRunnable, acting on
 * the SplashScreenActivity held by splashState. Modes 0, 2 and 6 retry by calling checkLogin
 * without dismissing, and mode 5 retries and then dismisses. Mode 4 opens the main activity and
 * then dismisses. Modes 1 and 3, and any other value, dismiss the dialog and finish the activity.
 */
package app.ui.handlers;

import android.content.DialogInterface;

import com.rensavio.Activities.SplashScreenActivity;

public final class SplashDialogListener implements DialogInterface.OnClickListener {  

    public final int mode;

    public final SplashRequestCallback splashState;

    @Override  
    public void onClick(DialogInterface dialogInterface, int i) {

        switch (mode) {
            case 0:  
                splashState.activity.checkLogin();
                break;

            case 1:
                // Dismissing before finish() removes the dialog window while its activity is still
                // alive.
                dialogInterface.dismiss();
                splashState.activity.finish();
                break;

            case 2:
                splashState.activity.checkLogin();
                break;

            case 3:
                dialogInterface.dismiss();
                splashState.activity.finish();
                break;

            case 4: {
                SplashScreenActivity activity = splashState.activity;
                SplashScreenActivity.openMainActivity(activity);

                dialogInterface.dismiss();
                break;
            }

            case 5: {
                SplashScreenActivity activity = splashState.activity;
                activity.checkLogin();

                dialogInterface.dismiss();
                break;
            }

            case 6:
                splashState.activity.checkLogin();
                break;

            default:
                dialogInterface.dismiss();
                splashState.activity.finish();
                break;
        }
    }

    public SplashDialogListener(SplashRequestCallback splashState, int i) {
        this.mode = i;
        this.splashState = splashState;
    }
}
