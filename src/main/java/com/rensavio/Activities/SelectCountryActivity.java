package com.rensavio.Activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.lastvpn.client.R;

import app.ui.adapters.ServerListAdapter;
import app.ui.handlers.CountryFilterListener;
import app.ui.handlers.FinishActivityClickListener;

import data.ServerConfig;

import org.json.JSONObject;

import utils.PrefsHelper;

/**
 * Lists the countries and servers of the selected service. Picking a server (CountrySelectListener)
 * saves it and finishes with RESULT_OK; the bottom bar switches between all and favourite servers.
 */
public class SelectCountryActivity extends AppCompatActivity {
    public ServerListAdapter countryList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_country);

        JSONObject countries = ServerConfig.services == null ? null
                : ServerConfig.services.optJSONObject(PrefsHelper.getSelectedService(this));
        countryList = new ServerListAdapter(this, countries != null ? countries : new JSONObject());
        CountryFilterListener filterListener = new CountryFilterListener(this, countryList);
        // The adapter's row clicks act only through its host.
        countryList.host = filterListener;

        ExpandableListView serverList = findViewById(R.id.serverList);
        serverList.setAdapter(countryList);
        findViewById(R.id.txtNotAvailable).setVisibility(countryList.getGroupCount() > 0 ? View.GONE : View.VISIBLE);

        BottomNavigationView bottomNavigation = findViewById(R.id.bottomNavigation);
        bottomNavigation.setOnNavigationItemSelectedListener(filterListener);

        findViewById(R.id.btnBack).setOnClickListener(new FinishActivityClickListener(this, 1));
    }
}
