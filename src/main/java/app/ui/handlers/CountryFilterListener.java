/*
 * Reacts to the bottom bar on the country picker by switching the server list adapter between all
 * servers and favourites. It then shows or hides the "not available" text according to how many
 * groups the adapter now reports.
 */
package app.ui.handlers;

import android.view.MenuItem;
import android.view.View;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.lastvpn.client.R;
import com.rensavio.Activities.SelectCountryActivity;

import app.ui.adapters.ServerListAdapter;

public final class CountryFilterListener implements BottomNavigationView.OnNavigationItemSelectedListener {  

    public final ServerListAdapter countryList;

    public final SelectCountryActivity activity;  

    @Override  
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        SelectCountryActivity activity = this.activity;

        ServerListAdapter countryList = this.countryList;

        int itemId = menuItem.getItemId();

        // Any other item keeps the current filter but still refreshes the empty-state text below.
        if (itemId != R.id.nav_all_servers) {
            if (itemId == R.id.nav_favorite_servers) {
                countryList.setFavoritesOnly(true);
            }
        } else {
            countryList.setFavoritesOnly(false);
        }

        int groupCount = countryList.getGroupCount();

        View txtNotAvailable = activity.findViewById(R.id.txtNotAvailable);

        // For example, a favourites filter that leaves 0 groups shows the text, while 3 groups
        // hide it.
        if (groupCount > 0) {
            txtNotAvailable.setVisibility(View.GONE);
        } else {
            txtNotAvailable.setVisibility(View.VISIBLE);
        }

        // Returning true lets the bar mark the tapped item as selected.
        return true;
    }

    public CountryFilterListener(SelectCountryActivity activity, ServerListAdapter countryList) {
        this.activity = activity;
        this.countryList = countryList;
    }

}
