package utils;

import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.ui.adapters.PerAppAdapter;
import models.AppInfo;

/**
 * Keeps the apps whose label contains the typed text, ignoring case, and shows them in the
 * adapter. Filtering always starts from the full list given here.
 */
public final class AppFilter extends Filter {
    public final List<AppInfo> allApps;
    public final PerAppAdapter adapter;

    public AppFilter(List<AppInfo> allApps, PerAppAdapter adapter) {
        this.allApps = allApps;
        this.adapter = adapter;
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        String text = constraint == null ? "" : constraint.toString().toLowerCase(Locale.ROOT);
        List<AppInfo> matches = new ArrayList<>();
        for (AppInfo app : allApps) {
            if (app.label.toLowerCase(Locale.ROOT).contains(text)) {
                matches.add(app);
            }
        }
        FilterResults results = new FilterResults();
        results.values = matches;
        results.count = matches.size();
        return results;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void publishResults(CharSequence constraint, FilterResults results) {
        adapter.items = (List<AppInfo>) results.values;
        adapter.notifyDataSetChanged();
    }
}
