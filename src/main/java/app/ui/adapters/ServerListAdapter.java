/*
 * Presents servers grouped by country code in an expandable list. visibleServers maps each code to
 * a JSON array of server objects, and a group's position is its place in the key iteration, walked
 * afresh on each call. allServers keeps the full set, and setFavoritesOnly swaps visibleServers
 * between it and a copy filtered by favorites. Favorite ids are read from preferences in the
 * constructor and written back by saveFavorites. The child-row listeners read this adapter's
 * favorites and host.
 */
package app.ui.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.lastvpn.client.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import app.ui.handlers.CountryFilterListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.PrefsHelper;

public final class ServerListAdapter extends BaseExpandableListAdapter {
    public Context context;
    public JSONObject allServers;
    public JSONObject visibleServers;
	/**
	 * Keyed by host address without a port. getChildView bands each value as 0 to 150, above 150
	 * to 200, or anything else.
	 */
	public HashMap<String, Float> pingCache = new HashMap();
	/**
	 * A raw list holding server ids as Integer, so callers box ints when checking or removing.
	 */
	public ArrayList favorites = new ArrayList();

	/**
	 * Set from outside; CountrySelectListener acts on taps only while this is non-null.
	 */
	public CountryFilterListener host = null;

	public final class ServerChildViewHolder {
		public ImageView pingIcon;
		public TextView serverName;
		public RatingBar ratingBar;
		public ConstraintLayout container;

		public ServerChildViewHolder(View itemView) {
			this.pingIcon = itemView.findViewById(R.id.imgPing);
			this.serverName = itemView.findViewById(R.id.txtCountry);
			this.ratingBar = itemView.findViewById(R.id.ratingBar);
			this.container = itemView.findViewById(R.id.child_container);
		}
	}

	public ServerListAdapter(Context c, JSONObject data) {
		context = c;

		String savedCodeName = PrefsHelper.getString(context, "LAST_COUNTRY", "");

		int savedCountryId = context.getSharedPreferences("PREF", 0).getInt("LAST_COUNTRY_ID", -1);

		allServers = data;
		// Both fields start as the same object, so the full data is visible until
		// setFavoritesOnly(true).
		visibleServers = data;

		// The stored list ends with a comma, so "4,9," splits to ["4","9"]. The length check skips
		// the single empty string that an empty preference yields. A non-numeric entry throws
		// NumberFormatException.
		String[] favoriteList = PrefsHelper.getString(context, "FAVORITE_LIST", "").split(",");
		for (String id:
		favoriteList) {
			if (id.length() > 0) {
				favorites.add(Integer.parseInt(id));
			}
		}
	}

	@Override
	public final Object getChild(int groupPosition, int childPosition) {
		String country = getGroup(groupPosition);
		JSONArray 	servers = visibleServers.optJSONArray(country);
		return servers.optJSONObject(childPosition);
	}

	@Override
	public final long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public final View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView,
                                   ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.server_child, null);
		}

		String g = getGroup(groupPosition);
		JSONArray 	servers = visibleServers.optJSONArray(g);
		final JSONObject server = servers.optJSONObject(childPosition);

		// A new holder is built on every bind, even for a recycled view.
		ServerChildViewHolder holder = new ServerChildViewHolder(convertView);
		String serverName = server.optString("ServerName");
		holder.serverName.setText(serverName);

		String address = server.optString("Address");
		int serverId = server.optInt("_id", -1);

		if (address.contains(":")) {
			address = address.split ( ":" )[0];
		}
		if (pingCache.containsKey(address)) {
			float ping = pingCache.get(address);
			// Example: 120 shows full bars, 180 shows half, and 250 or a negative value shows low;
			// an uncached address also shows low.
			if (ping >= 0 && ping <= 150) {
				holder.pingIcon.setImageResource(R.drawable.ic_signal_full);
			}
			else if (ping > 150 && ping <= 200) {
				holder.pingIcon.setImageResource(R.drawable.ic_signal_half);
			}
			else{
				holder.pingIcon.setImageResource(R.drawable.ic_signal_low);
			}
		}
		else {
			holder.pingIcon.setImageResource(R.drawable.ic_signal_low);
		}

		// A recycled row still holds its previous server's listener, which setRating would fire.
		holder.ratingBar.setOnRatingBarChangeListener(null);
		if (favorites.contains(serverId)) {
			holder.ratingBar.setRating(1.0f);
		}
		else {
			holder.ratingBar.setRating(0.0f);
		}

		// The listeners are replaced on every bind so each one captures this row's server and
		// group.
		holder.ratingBar.setOnTouchListener(new RatingTouchListener(holder));

		holder.ratingBar.setOnRatingBarChangeListener(new FavoriteRatingListener(this, server));

		holder.container.setOnClickListener(new CountrySelectListener(this, groupPosition, server));

		return convertView;
	}

	@Override
	public final int getChildrenCount(int groupPosition) {
		// Position n is the n-th key in iteration order, the same walk getGroup uses.
		Iterator<String> keys = visibleServers.keys();
		int counter = 0;
		while (keys.hasNext()) {
			String currentKey = keys.next();
			if (counter == groupPosition) {
				JSONArray 	servers = visibleServers.optJSONArray(currentKey);
				return servers.length();
			}
			counter ++;
		}
		return 0;
	}

	@Override
	public final String getGroup(int groupPosition) {
		Iterator<String> keys = visibleServers.keys();
		int counter = 0;
		while (keys.hasNext()) {
			String currentKey = keys.next();
			if (counter == groupPosition) {
				return currentKey;
			}
			counter ++;
		}
		// Returns null for a position past the last key.
		return null;
	}

	@Override
	public final int getGroupCount() {
		Iterator<String> keys = visibleServers.keys();
		int l = 0;
		while (keys.hasNext()) {
			l ++;
			keys.next();
		}
		return l;
	}

	@Override
	public final long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public final View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.server_group, null);
		}

		String g = getGroup(groupPosition);

		ImageView imgFlag = convertView.findViewById(R.id.imgFlag);
		TextView txtCountry = convertView.findViewById(R.id.txtCountry);
		TextView txtChildCount = convertView.findViewById(R.id.txtChildCount);
		ConstraintLayout groupContainer = convertView.findViewById(R.id.group_container);

		// A locale with only a country code yields that country's display name; for example, "DE"
		// gives "Germany" in English.
		Locale obj = new Locale("", g);
		String countryName;
		// Country names are shown in English unless the UI language is Persian
		boolean useEnglishName = !context.getResources().getConfiguration().locale.getLanguage().equals("fa");
		if (useEnglishName) {
			countryName = obj.getDisplayCountry(Locale.ENGLISH);
		}
		else {
			countryName = obj.getDisplayCountry();
		}
		txtCountry.setText(countryName);

		txtChildCount.setText(String.format(context.getString(R.string.server_child_count), getChildrenCount(groupPosition)));

		InputStream inputStream = null;
		// For example, "de" opens flags/DE.png; if that open fails, flags/_unknown.png is used
		// instead.
		String filename = "flags/" + g.toUpperCase(Locale.ROOT) + ".png";
		try {
			inputStream = context.getAssets().open(filename);
		} catch (Exception e) {
			try {
				inputStream = context.getAssets().open("flags/_unknown.png");
			}
			catch(IOException ex) {
			}
		}
		Drawable d = Drawable.createFromStream(inputStream, null);
		if (inputStream != null) {
			try {
				inputStream.close();
			} catch (IOException ex) {
			}
		}

		imgFlag.setImageDrawable(d);

		return convertView;
	}

	@Override
	public final boolean hasStableIds() {
		return false;
	}

	@Override
	public final boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	public final void saveFavorites() {
		StringBuilder builder = new StringBuilder();

		// Writes the same trailing-comma format the constructor parses; for example, [4, 9]
		// becomes "4,9,".
		for (int i = 0; i < favorites.size(); i++) {
			builder.append(favorites.get(i));
			builder.append(",");
		}

		PrefsHelper.putString(context, "FAVORITE_LIST", builder.toString());
	}

	public final void setFavoritesOnly(boolean f) {
		if (f) {
			// A fresh object leaves allServers untouched. Countries with no favorite server get no
			// key, so they drop out as groups.
			visibleServers = new JSONObject();

			Iterator<String> keys = allServers.keys();
			while (keys.hasNext()) {
				String currentKey = keys.next();
				JSONArray servers = allServers.optJSONArray(currentKey);

				for (int i=0; i < servers.length(); i++) {
					JSONObject s = servers.optJSONObject(i);
					// optInt gives 0 for a server without an id.
					int id = s.optInt("_id");
					if (favorites.contains(id)) {
						if (!visibleServers.has(currentKey)) {
							try {
								visibleServers.put(currentKey, new JSONArray());
							}
                            catch (JSONException e) {
								e.printStackTrace();
							}
						}
						JSONArray 	a = visibleServers.optJSONArray(currentKey);
						a.put(s);
					}
				}
			}
		}
		else {
			visibleServers = allServers;
		}
		// Redraws after either choice, since group counts and positions change.
		notifyDataSetChanged();
	}
}
