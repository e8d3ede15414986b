/*
 * Drives the main screen's bottom bar and receives the result of the country picker. Selecting the
 * locations item launches SelectCountryActivity through the activity's result launcher and leaves
 * the bar unchanged. The profile, VPN and settings items show fragments 1, 2 and 3, and every item
 * except locations is stored in activity.selectedNavItem. When the picker returns RESULT_OK, the
 * stored item is selected again and the fragment tagged "main", if present, refreshes its
 * selection.
 */
package app.ui.handlers;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.lastvpn.client.R;
import com.rensavio.Activities.MainActivity;
import com.rensavio.Activities.SelectCountryActivity;

import app.ui.HomeFragment;

public final class MainNavigationListener implements ActivityResultCallback, BottomNavigationView.OnNavigationItemSelectedListener {

    public final MainActivity activity;

    @Override  
    public void onActivityResult(Object result) {
        ActivityResult activityResult = (ActivityResult) result;
        MainActivity activity = this.activity;

        // A cancelled country picker leaves both the bottom bar
        // selection and the home fragment unchanged.
        if (activityResult.getResultCode() == Activity.RESULT_OK) {
            ((BottomNavigationView) activity.findViewById(R.id.bottomNavigationView)).setSelectedItemId(activity.selectedNavItem);

            HomeFragment fragment = null;

            if (activity.getSupportFragmentManager().findFragmentByTag("main") != null) {
                // Whatever fragment holds the "main" tag is cast to HomeFragment, so the cast
                // throws if a fragment of another type holds that tag.
                fragment = (HomeFragment) activity.getSupportFragmentManager().findFragmentByTag("main");
            }

            if (fragment != null) {
                fragment.refreshSelection();
            }
        }
    }

    public MainNavigationListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        MainActivity activity = this.activity;

        int itemId = menuItem.getItemId();

        int index;

        switch (itemId) {
            case R.id.nav_locations:
                activity.activityResultLauncher.launch(new Intent(activity, SelectCountryActivity.class));
                // Returning false keeps the previous item highlighted and skips the
                // selectedNavItem update below, so the stored item stays the last tab actually
                // shown.
                return false;

            case R.id.nav_profile:
                index = 1;
                activity.showFragment(index);
                break;

            case R.id.nav_settings:
                index = 3;
                activity.showFragment(index);
                break;

            case R.id.nav_vpn:
                index = 2;
                activity.showFragment(index);
                break;

            default:
                break;
        }

        activity.selectedNavItem = menuItem.getItemId();
        return true;
    }
}
