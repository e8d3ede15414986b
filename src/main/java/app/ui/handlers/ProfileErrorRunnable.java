/*
 * UI-thread task posted by ProfileRequestCallback when fetching the VPN profile fails. Every mode
 * runs the same two steps: it notifies the activity through onDisconnected and then shows one
 * fixed message. The modes are 0 for a network failure, 1 for a non-200 status and other values,
 * such as 2, for an exception while handling the reply.
 */
package app.ui.handlers;

import com.rensavio.Activities.MainActivity;

import helpers.Dialogs;

public final class ProfileErrorRunnable implements Runnable {  

    public final int mode;

    public final ProfileRequestCallback requestCallback;

    @Override  
    public void run() {
        switch (mode) {
            // Placing default before case 0 does not change matching; 0 and 1 still go to their
            // own cases.
            default: {
                MainActivity activity = requestCallback.activity;

                activity.onDisconnected();

                String message = "Unable to retrieve vpn profile";
                Dialogs.showMessage(activity, message);
                break;
            }

            case 1: {
                MainActivity activity = requestCallback.activity;

                activity.onDisconnected();

                String message = "Unable to retrieve vpn profile";
                Dialogs.showMessage(activity, message);
                break;
            }

            case 0: {
                MainActivity activity = requestCallback.activity;

                activity.onDisconnected();

                String message = "Unable to retrieve vpn profile";
                Dialogs.showMessage(activity, message);
                break;
            }
        }
    }

    public ProfileErrorRunnable(ProfileRequestCallback requestCallback, int mode) {
        this.mode = mode;
        this.requestCallback = requestCallback;
    }
}
