/*
 * Shows installed apps as rows with an icon, a label and a switch. A switch is on unless the app's
 * package name is in the disabled list loaded from DisabledAppsStore at construction. Each bound
 * row gets an AppToggleListener, which edits that shared list and calls saveDisabledApps to
 * persist it. Filtering goes to an AppFilter that is created on first use over the same items.
 */
package app.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.lastvpn.client.R;

import java.util.ArrayList;
import java.util.List;

import models.AppInfo;
import utils.AppFilter;
import utils.DisabledAppsStore;
import utils.PrefsHelper;

public final class PerAppAdapter extends RecyclerView.Adapter implements Filterable {
	public AppFilter filter;
	public List<AppInfo> items;
	public Context context;
	public ArrayList<String> disabledApps;

	public PerAppAdapter(Context context, List<AppInfo> items) {
		this.items = items;
		this.context = context;
		// The cast needs DisabledAppsStore to return an ArrayList; any other List type throws
		// ClassCastException here.
		disabledApps = (ArrayList<String>) DisabledAppsStore.getDisabledApps(context);
	}

	@Override
	public final int getItemCount() {
		return items.size();
	}

	@Override
	public final void onBindViewHolder(final RecyclerView.ViewHolder viewHolder2, final int i) {
		final PerAppViewHolder viewHolder = (PerAppViewHolder) viewHolder2;

		viewHolder.name.setText(items.get(i).label);
		viewHolder.icon.setImageDrawable(items.get(i).icon);
		// Removing the listener first stops setChecked on a recycled row from firing the previous
		// row's listener and rewriting the disabled list.
		viewHolder.toggle.setOnCheckedChangeListener(null);
		viewHolder.toggle.setChecked(!disabledApps.contains(items.get(i).packageName));
		viewHolder.toggle.setOnCheckedChangeListener(new AppToggleListener(this, i));
	}

	@Override
	public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		return new PerAppViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.per_app_view_holder,
            viewGroup, false));
	}

	public final class PerAppViewHolder extends RecyclerView.ViewHolder {
		public SwitchMaterial toggle;
		public ImageView icon;
		public TextView name;

		public PerAppViewHolder(View itemView) {
			super(itemView);
			toggle = itemView.findViewById(R.id.sw_service);
			icon = itemView.findViewById(R.id.imgAppIcon);
			name = itemView.findViewById(R.id.txtAppName);
		}
	}

	public final void saveDisabledApps(List<String> apps) {
		StringBuilder builder = new StringBuilder();
		for (String app : apps) {
			builder.append(app);
			builder.append(",");
		}
		// Every name is followed by a comma. For example, [a, b] is stored as "a,b," and an empty
		// list as an empty string.
		PrefsHelper.putString(context, "DISABLED_APPS", builder.toString());
	}

	@Override
	public final Filter getFilter() {
		if (filter == null) {
			filter = new AppFilter(items, this);
		}
		return filter;
	}
}
