package com.rensavio.Activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.lastvpn.client.R;

import app.ui.handlers.LoginPageClickListener;

import helpers.Dialogs;

import utils.PrefsHelper;

/**
 * Login form. The reply to the login request is handled by LoginRequestCallback and TaskRunnable
 * type 12; the buttons map to LoginPageClickListener modes 0 (log in), 1 (free account), 2 (shop)
 * and 3 (change password).
 */
public class LoginActivity extends AppCompatActivity {

    public TextInputEditText usernameInput;
    public TextInputEditText passwordInput;
    public ProgressBar progressView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        usernameInput = findViewById(R.id.edtUsername);
        passwordInput = findViewById(R.id.edtPassword);
        progressView = findViewById(R.id.progressLogin);

        // _USERNAME and _PASSWORD survive a logout, so the last login is offered again.
        usernameInput.setText(PrefsHelper.getString(this, "_USERNAME", ""));
        passwordInput.setText(PrefsHelper.getString(this, "_PASSWORD", ""));

        findViewById(R.id.btnLogin).setOnClickListener(new LoginPageClickListener(this, 0));
        findViewById(R.id.btnFreeAccount).setOnClickListener(new LoginPageClickListener(this, 1));
        findViewById(R.id.btnShop).setOnClickListener(new LoginPageClickListener(this, 2));
        findViewById(R.id.btnChangePassword).setOnClickListener(new LoginPageClickListener(this, 3));
    }

    /**
     * Hides the progress view that a login click shows, once a reply or a failure arrives.
     */
    public static void hideProgress(LoginActivity activity) {
        activity.progressView.setVisibility(View.GONE);
    }

    public static void showMessage(LoginActivity activity, String message) {
        Dialogs.showMessage(activity, message);
    }
}
