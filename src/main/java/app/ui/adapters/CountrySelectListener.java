/*
 * Handles a tap on a server row, but only when the adapter has a host. It stores the tapped
 * server's id and its group's country code in preferences, then refreshes the host's country list.
 * Finally it closes the host activity with an OK result.
 */
package app.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.BaseExpandableListAdapter;

import com.rensavio.Activities.SelectCountryActivity;

import app.ui.handlers.CountryFilterListener;

import org.json.JSONObject;

import utils.PrefsHelper;

public final class CountrySelectListener implements View.OnClickListener {
    public final ServerListAdapter adapter;
    public final int position;
    public final JSONObject country;

    public CountrySelectListener(ServerListAdapter adapter, int position, JSONObject country) {
        this.adapter = adapter;
        this.position = position;
        this.country = country;
    }

    @Override
    public final void onClick(View v) {
        CountryFilterListener host = adapter.host;
        // With no host set, a tap does nothing.
        if (host != null) {
            String countryCode = adapter.getGroup(position);
            SelectCountryActivity activity = host.activity;
            BaseExpandableListAdapter countryList = host.countryList;
            // optInt falls back to 0, so a missing or non-numeric id is stored as 0.
            int countryId = country.optInt("_id");
            // The id is written with apply, which commits in the background, and this happens
            // before the activity finishes.
            SharedPreferences.Editor editor = activity.getSharedPreferences("PREF", Context.MODE_PRIVATE).edit();
            editor.putInt("LAST_COUNTRY_ID", countryId);
            editor.apply();
            PrefsHelper.putString(activity, "LAST_COUNTRY", countryCode);
            countryList.notifyDataSetChanged();
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        }
    }
}
