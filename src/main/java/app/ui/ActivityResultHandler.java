package app.ui;

import com.rensavio.Activities.MainActivity;

import java.util.Objects;

import utils.PrefsHelper;
import data.ServerConfig;
import listeners.ServiceSelectionListener;

/**
 * Index 0 refreshes the selection on an OK result. Any other index connects with the saved profile
 * and the selected server.
 */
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
        androidx.activity.result.ActivityResult activityResult = (androidx.activity.result.ActivityResult) result;
        switch (index) {
            default:
                int defaultMode = HomeFragment.DEFAULT_MODE;
                Objects.requireNonNull(homeFragment);
                // -1 equals Activity.RESULT_OK. A cancelled or refused result does nothing.
                if (activityResult.getResultCode() == -1) {
                    ((MainActivity) homeFragment.getActivity()).connectProfile(PrefsHelper.getSelectedService(homeFragment.getContext()), homeFragment.selectedServer);
                    return;
                }
                return;
            case 0:
                int mode = HomeFragment.DEFAULT_MODE;
                Objects.requireNonNull(homeFragment);
                if (activityResult.getResultCode() == -1) {
                    homeFragment.refreshSelection();
                }
        }
    }



    @Override
    public final void onServiceSelected(String serviceNodeKey) {
        HomeFragment owner = this.owner;
        int defaultMode = HomeFragment.DEFAULT_MODE;
        owner.getClass();
        // If a key is missing from services or maps to a non-object, the selection is left
        // unchanged.
        if (ServerConfig.services.optJSONObject(serviceNodeKey) != null) {
            owner.refreshSelection();
        }
    }
}
