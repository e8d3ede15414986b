/*
 * Shows a kill-switch toggle whose state is kept in the PREF file under SHOULD_ENABLE_KS, false by
 * default; KillSwitchToggleListener writes each change back.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.material.switchmaterial.SwitchMaterial;

public class KillSwitchFragment extends Fragment {
    public static final int DEFAULT_MODE;

    static {
        DEFAULT_MODE = 0;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mainView = inflater.inflate(com.lastvpn.client.R.layout.nav_menu, container, false);

        SharedPreferences pref = this.requireContext().getSharedPreferences("PREF", Context.MODE_PRIVATE);
        boolean shouldEnableKS = pref.getBoolean("SHOULD_ENABLE_KS", false);


        SwitchMaterial swKS = mainView.findViewById(com.lastvpn.client.R.id.sw_killswitch);
        // The saved state is applied before the listener is attached, so restoring it does not
        // trigger a write back to prefs.
        swKS.setChecked(shouldEnableKS);

        swKS.setOnCheckedChangeListener(new KillSwitchToggleListener(this));

        return mainView;
    }
}
