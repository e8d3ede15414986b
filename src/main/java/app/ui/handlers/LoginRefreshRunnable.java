/*
 * UI-thread task that hides the login progress indicator of the activity reached through
 * ownerHolder.parent; mode 0 and every other mode run the same call.
 */
package app.ui.handlers;

import com.rensavio.Activities.LoginActivity;
import com.rensavio.Activities.LoginCallback;

public final class LoginRefreshRunnable implements Runnable {  

    public final int mode;

    public final LoginCallback.OwnerHolder ownerHolder;

    @Override  
    public void run() {
        switch (mode) {
            default:  
                LoginActivity.hideProgress(ownerHolder.parent.activity);
                break;

            case 0:
                LoginActivity.hideProgress(ownerHolder.parent.activity);
                break;
        }
    }

    public LoginRefreshRunnable(LoginCallback.OwnerHolder ownerHolder, int mode) {
        this.mode = mode;
        this.ownerHolder = ownerHolder;
    }
}
