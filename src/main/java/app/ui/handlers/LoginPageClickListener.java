/*
 * Click handler for the login screen, with one instance per button, told apart by mode. Mode 0
 * reads the username and password fields and either reports that both are required or sends an
 * asynchronous login request through AuthClient's client; LoginRequestCallback receives the
 * result. Mode 1 shows a fixed maintenance notice, mode 2 opens "ShopUrl" and any other mode opens
 * "ChangePasswordUrl".
 */
package app.ui.handlers;

import android.view.View;

import com.lastvpn.client.R;
import com.rensavio.Activities.LoginActivity;

import helpers.AuthClient;
import helpers.Dialogs;

public final class LoginPageClickListener implements View.OnClickListener {

    // Selects the action performed on click
    public final int mode;

    public final LoginActivity loginActivity;

    @Override  
    public void onClick(View view) {
        switch (mode) {
            case 0: {
                LoginActivity loginActivity = this.loginActivity;

                String username = loginActivity.usernameInput.getText().toString();
                String password = loginActivity.passwordInput.getText().toString();

                // Only fields that are exactly empty are rejected; input made of spaces passes and
                // is sent as typed.
                if (!username.equals("") && !password.equals("")) {

                    okhttp3.Call loginResult = AuthClient.getClient().newCall(AuthClient.buildLoginRequest(username, password));

                    // The progress view becomes visible here; the runnables that the callback
                    // posts to the UI thread hide it again.
                    loginActivity.progressView.setVisibility(View.VISIBLE);

                    loginResult.enqueue(new LoginRequestCallback(loginActivity));
                } else {
                    Dialogs.showMessage(loginActivity, loginActivity.getString(R.string.enter_user_pass));

                    loginActivity.usernameInput.requestFocus();
                }
                break;
            }

            case 1: {
                LoginActivity loginActivity = this.loginActivity;

                Dialogs.showMessage(loginActivity, "Unable to get free account due the maintenance.");
                break;
            }

            case 2: {
                LoginActivity loginActivity = this.loginActivity;

                AuthClient.openUrl(loginActivity, "ShopUrl");
                break;
            }

            default: {
                LoginActivity loginActivity = this.loginActivity;

                AuthClient.openUrl(loginActivity, "ChangePasswordUrl");
                break;
            }
        }
    }

    public LoginPageClickListener(LoginActivity loginActivity, int mode) {
        this.mode = mode;
        this.loginActivity = loginActivity;
    }
}
