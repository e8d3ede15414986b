package com.rensavio.Activities;

import android.app.ProgressDialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lastvpn.client.R;

import app.tasks.TaskRunnable;
import app.ui.adapters.PerAppAdapter;
import app.ui.handlers.FinishActivityClickListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import models.AppInfo;

/**
 * Lets the user take apps out of the tunnel. The installed apps are read on a worker thread and
 * handed to TaskRunnable type 14, which builds the adapter and wires the search field.
 */
public class PerAppActivity extends AppCompatActivity {
    public RecyclerView appList;
    public PerAppAdapter appAdapter;
    public ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_per_app);

        appList = findViewById(R.id.appList);
        appList.setLayoutManager(new LinearLayoutManager(this));
        findViewById(R.id.btnBack).setOnClickListener(new FinishActivityClickListener(this, 0));

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        new Thread(() -> {
            PackageManager packageManager = getPackageManager();
            List<AppInfo> apps = new ArrayList<>();
            for (ApplicationInfo info : packageManager.getInstalledApplications(0)) {
                apps.add(new AppInfo(info.loadLabel(packageManager).toString(), info.loadIcon(packageManager), info.packageName));
            }
            Collections.sort(apps, (a, b) -> a.label.compareToIgnoreCase(b.label));
            runOnUiThread(new TaskRunnable(this, apps, 14));
        }).start();
    }

    @Override
    protected void onDestroy() {
        // A dialog still showing here would leak its window; TaskRunnable's later dismiss is then
        // a no-op.
        progressDialog.dismiss();
        super.onDestroy();
    }

    /**
     * Filters the app list by label as the search text changes.
     */
    public static class AppSearchWatcher implements TextWatcher {
        public final PerAppActivity activity;

        public AppSearchWatcher(PerAppActivity activity) {
            this.activity = activity;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            activity.appAdapter.getFilter().filter(s);
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }
}
