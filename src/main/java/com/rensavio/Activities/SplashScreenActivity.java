package com.rensavio.Activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.lastvpn.client.R;

import app.ui.handlers.SplashRequestCallback;

import helpers.AuthClient;

import utils.PrefsHelper;

/**
 * Launcher. Posts the saved login and lets SplashRequestCallback (and TaskRunnable type 15) open
 * the main screen, the login screen or a dialog from the reply. An empty login is posted as well:
 * its Wrong reply opens the login screen with the server's Settings loaded.
 */
public class SplashScreenActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        checkLogin();
    }

    public void checkLogin() {
        String username = PrefsHelper.getString(this, "USERNAME", "");
        String password = PrefsHelper.getString(this, "PASSWORD", "");
        AuthClient.getClient().newCall(AuthClient.buildLoginRequest(username, password))
                .enqueue(new SplashRequestCallback(this));
    }

    public static void openMainActivity(SplashScreenActivity activity) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    public static void openLoginActivity(SplashScreenActivity activity) {
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }
}
