/*
 * Callback object for HomeFragment that acts by index. For an Activity result of RESULT_OK, index
 * 0 refreshes the fragment's selection. Any other index asks MainActivity to connect, using the
 * service saved in preferences and the fragment's selectedServer. As a ServiceSelectionListener it
 * refreshes the selection for keys found in ServerConfig.services. MainClickListener builds one
 * with index 2 for its service sheet.
 */
package app.ui;

import android.app.Activity;

import com.rensavio.Activities.MainActivity;

import java.util.Objects;

import utils.PrefsHelper;
import data.ServerConfig;
import listeners.ServiceSelectionListener;

public final class ActivityResultHandler implements androidx.activity.result.ActivityResultCallback, ServiceSelectionListener {

    public final HomeFragment owner;
    public final int index;

    public ActivityResultHandler(HomeFragment owner, int index) {
        this.index = index;
        this.owner = owner;
    }

    @Override
    public final void onActivityResult(Object result) {
        HomeFragment homeFragment = owner;
        // This cast throws ClassCastException if the result passed in is not an ActivityResult.
        androidx.activity.result.ActivityResult activityResult = (androidx.activity.result.ActivityResult) result;
        switch (index) {
            default:
                Objects.requireNonNull(homeFragment);
                // A cancelled or refused result does nothing.
                if (activityResult.getResultCode() == Activity.RESULT_OK) {
                    ((MainActivity) homeFragment.getActivity()).connectProfile(PrefsHelper.getSelectedService(homeFragment.getContext()), homeFragment.selectedServer);
                    return;
                }
                return;
            case 0:
                Objects.requireNonNull(homeFragment);
                if (activityResult.getResultCode() == Activity.RESULT_OK) {
                    homeFragment.refreshSelection();
                }
        }
    }



    @Override
    public final void onServiceSelected(String serviceNodeKey) {
        HomeFragment owner = this.owner;
        // getClass() only makes a null owner fail before the lookup.
        owner.getClass();
        // If a key is missing from services or maps to a non-object, the selection is left
        // unchanged.
        if (ServerConfig.services.optJSONObject(serviceNodeKey) != null) {
            owner.refreshSelection();
        }
    }
}
