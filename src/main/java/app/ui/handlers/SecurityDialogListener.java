/*
 * Dialog button listener for the login flow that opens a link through AuthClient for the
 * LoginActivity held by requestCallback. Mode 0 passes "SecurityLocked" and any other mode passes
 * "ShopUrl". It never dismisses the dialog itself.
 */
package app.ui.handlers;

import android.content.DialogInterface;

import com.rensavio.Activities.LoginActivity;

import helpers.AuthClient;

public final class SecurityDialogListener implements DialogInterface.OnClickListener {

    public final int mode;

    public final LoginRequestCallback requestCallback;

    @Override  
    public void onClick(DialogInterface dialogInterface, int i) {
        switch (mode) {
            case 0: {
                LoginActivity activity = requestCallback.activity;

                AuthClient.openUrl(activity, "SecurityLocked");
                break;
            }

            default: {
                LoginActivity activity = requestCallback.activity;

                AuthClient.openUrl(activity, "ShopUrl");
                break;
            }
        }
    }

    public SecurityDialogListener(LoginRequestCallback requestCallback, int mode) {
        this.mode = mode;
        this.requestCallback = requestCallback;
    }
}
