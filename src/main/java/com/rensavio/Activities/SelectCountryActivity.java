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

import java.net.InetAddress;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

import utils.PrefsHelper;

/**
 * Lists the countries and servers of the selected service. Picking a server (CountrySelectListener)
 * saves it and finishes with RESULT_OK; the bottom bar switches between all and favourite servers.
 * Each listed server's host is measured off the main thread, and the answers fill the adapter's
 * pingCache, from which it picks the signal icons.
 */
public class SelectCountryActivity extends AppCompatActivity {
    private static final int PING_TIMEOUT_MS = 1000;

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
        new Thread(this::measurePings, "ping").start();
    }

    /** The time each host takes to answer isReachable, in ms; a host that does not answer is left out. */
    private void measurePings() {
        HashMap<String, Float> pings = new HashMap<>();
        for (Iterator<String> countries = countryList.allServers.keys(); countries.hasNext(); ) {
            JSONArray servers = countryList.allServers.optJSONArray(countries.next());
            for (int i = 0; servers != null && i < servers.length(); i++) {
                try {
                    String host = servers.getJSONObject(i).optString("Address").split(":")[0];
                    InetAddress address = InetAddress.getByName(host);
                    long start = System.nanoTime();
                    if (address.isReachable(PING_TIMEOUT_MS)) {
                        pings.put(host, (System.nanoTime() - start) / 1e6f);
                    }
                } catch (Exception ignored) {
                }
            }
        }
        runOnUiThread(() -> {
            countryList.pingCache.putAll(pings);
            countryList.notifyDataSetChanged();
        });
    }
}
