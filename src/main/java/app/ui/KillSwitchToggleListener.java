/*
 * Saves the kill-switch toggle state to the PREF file under SHOULD_ENABLE_KS each time the switch
 * changes.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.CompoundButton;

public final class KillSwitchToggleListener implements CompoundButton.OnCheckedChangeListener {

    public final KillSwitchFragment fragment;

    public KillSwitchToggleListener(KillSwitchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // requireContext throws if the fragment is no longer attached; apply() persists
        // asynchronously.
        SharedPreferences pref = fragment.requireContext().getSharedPreferences("PREF", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEdit = pref.edit();

        prefEdit.putBoolean("SHOULD_ENABLE_KS", isChecked);
        prefEdit.apply();
    }
}
