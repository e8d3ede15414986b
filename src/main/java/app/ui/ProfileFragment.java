/*
 * Builds the account screen from stored data. The username comes from prefs; first-login date,
 * expiry date and remaining days come from ServerConfig.user and ServerConfig.getRemainingDays.
 * Dates are formatted with the locale of the current resource configuration. A missing date falls
 * back to the after_first_connection text, which is then passed through formatDate as well.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.text.ParseException;

import app.ui.handlers.FinishActivityClickListener;
import data.ServerConfig;
import utils.PrefsHelper;

public class ProfileFragment extends Fragment {
    public static final int DEFAULT_MODE;

    static {
        DEFAULT_MODE = 0;
    }

    // onCreateView
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mainView = inflater.inflate(com.lastvpn.client.R.layout.content_profile, container, false);

        TextView tvRemainingDays = mainView.findViewById(com.lastvpn.client.R.id.txtRemainingDays);
        TextView tvUsername = mainView.findViewById(com.lastvpn.client.R.id.txtUsername);
        TextView tvRemainingDays2 = mainView.findViewById(com.lastvpn.client.R.id.txtRemainingDays2);
        TextView tvFirstLogin = mainView.findViewById(com.lastvpn.client.R.id.txtFirstLogin);
        TextView tvExpiryDate = mainView.findViewById(com.lastvpn.client.R.id.txtExpiryDate);

        ((FrameLayout) mainView.findViewById(com.lastvpn.client.R.id.btnChargeAccount)).setOnClickListener(new FinishActivityClickListener(this, 3));

        // An empty name is shown when no USERNAME has been stored.
        tvUsername.setText(PrefsHelper.getString(this.requireContext(), "USERNAME", ""));

        // ServerConfig.user must be loaded before this view is created, since optString is called
        // on it directly.
        tvFirstLogin.setText(ServerConfig.formatDate(ServerConfig.user.optString("FirstLogin", this.getString(com.lastvpn.client.R.string.after_first_connection)), this.getResources().getConfiguration().locale));
        tvExpiryDate.setText(ServerConfig.formatDate(ServerConfig.user.optString("ExpiryDate", this.getString(com.lastvpn.client.R.string.after_first_connection)), this.getResources().getConfiguration().locale));
        // On ParseException both fields show the raw ExpiryDate value instead, or the same
        // placeholder.
        try {
            // Both fields show the same count, computed by two separate calls to getRemainingDays.
            tvRemainingDays.setText(String.valueOf(ServerConfig.getRemainingDays()));
            tvRemainingDays2.setText(String.valueOf(ServerConfig.getRemainingDays()));
        } catch (ParseException e) {
            tvRemainingDays.setText(ServerConfig.user.optString("ExpiryDate", this.getString(com.lastvpn.client.R.string.after_first_connection)));
            tvRemainingDays2.setText(ServerConfig.user.optString("ExpiryDate", this.getString(com.lastvpn.client.R.string.after_first_connection)));
        }

        return mainView;
    }
}
