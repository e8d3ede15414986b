/*
 * Reads every key of ServerConfig.services, in the order its iterator gives them, into the
 * adapter's list. A null map gives an empty list rather than an error.
 */
package com.rensavio.Activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lastvpn.client.R;

import app.ui.adapters.ServiceAdapter;
import app.ui.handlers.FinishActivityClickListener;

import data.ServerConfig;

import java.util.ArrayList;
import java.util.Iterator;

import utils.PrefsHelper;

/**
 * The service list as a screen, filled like the home page's service sheet. A picked service is
 * saved and the screen finishes with RESULT_OK.
 */
public class SelectServiceActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_select_service);

        ArrayList<String> services = new ArrayList<>();
        if (ServerConfig.services != null) {
            Iterator<String> keys = ServerConfig.services.keys();
            while (keys.hasNext()) {
                services.add(keys.next());
            }
        }
        ServiceAdapter serviceAdapter = new ServiceAdapter(services);
        // The pick is stored under the selected-service preference that SelectCountryActivity
        // reads to choose which countries to list.
        serviceAdapter.listener = service -> {
            PrefsHelper.setSelectedService(this, service);
            // setResult has to come before finish() for the caller to receive RESULT_OK.
            setResult(RESULT_OK);
            finish();
        };

        RecyclerView recyclerView = findViewById(R.id.rc_services);
        recyclerView.setAdapter(serviceAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        findViewById(R.id.btnBack).setOnClickListener(new FinishActivityClickListener(this, 2));
    }
}
