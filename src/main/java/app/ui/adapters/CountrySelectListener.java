package app.ui.adapters;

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
        ServerListAdapter adp = adapter;
        int pos = position;
        JSONObject c = country;
        CountryFilterListener host = adp.host;
        // Without a host the click does nothing.
        if (host != null) {
            String g = adp.getGroup(pos);
            SelectCountryActivity activity = host.activity;
            BaseExpandableListAdapter countryList = host.countryList;
            // A missing "_id" yields 0.
            int countryId = c.optInt("_id");
            // The country id goes to the "PREF" file and the group code to LAST_COUNTRY.
            // ServerListAdapter reads both back in its constructor.
            SharedPreferences.Editor editor = activity.getSharedPreferences("PREF", 0).edit();
            editor.putInt("LAST_COUNTRY_ID", countryId);
            editor.apply();
            PrefsHelper.putString(activity, "LAST_COUNTRY", g);
            countryList.notifyDataSetChanged();
            // -1 is Activity.RESULT_OK.
            activity.setResult(-1);
            activity.finish();
        }
    }
}
