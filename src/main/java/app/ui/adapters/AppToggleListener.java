/*
 * Keeps the adapter's shared disabled-package list in step with one row's switch. Switching on
 * removes the row's package name and switching off adds it. The list is persisted only when it
 * actually changed.
 */
package app.ui.adapters;

import android.util.Log;
import android.widget.CompoundButton;

public final class AppToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final PerAppAdapter adapter;
    public final int position;

    public AppToggleListener(PerAppAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void onCheckedChanged(CompoundButton toggle, boolean isChecked) {
        // The position is the one captured when the row was bound, and it indexes the adapter's
        // items list.
        String packageName = adapter.items.get(position).packageName;
        if (isChecked) {
            if (adapter.disabledApps.contains(packageName)) {
                adapter.disabledApps.remove(packageName);
                adapter.saveDisabledApps(adapter.disabledApps);
            }
        } else {
            Log.d("TAG", packageName);
            if (!adapter.disabledApps.contains(packageName)) {
                adapter.disabledApps.add(packageName);
                adapter.saveDisabledApps(adapter.disabledApps);
            }
        }
    }
}
