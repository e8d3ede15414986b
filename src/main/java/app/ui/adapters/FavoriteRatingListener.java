package app.ui.adapters;

import android.widget.RatingBar;

import org.json.JSONObject;

public final class FavoriteRatingListener implements RatingBar.OnRatingBarChangeListener {
    public final ServerListAdapter adapter;
    public final JSONObject server;

    public FavoriteRatingListener(ServerListAdapter adapter, JSONObject server) {
        this.adapter = adapter;
        this.server = server;
    }

    @Override
    public final void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        ServerListAdapter adp = adapter;
        JSONObject s = server;
        ServerListAdapter serverListAdapter = adp;

        // Only an exact 1 or 0 is acted on. Any other rating is ignored.
        if (rating == 1.0f) {
            int id = s.optInt("_id", -1);
            // A server without an "_id" is never added as a favourite.
            if (id != -1) {
                if (!serverListAdapter.favorites.contains(id)) {
                    serverListAdapter.favorites.add(id);
                    serverListAdapter.saveFavorites();
                    serverListAdapter.notifyDataSetChanged();
                }
            }
        } else if (rating == 0.0f) {
            int id = s.optInt("_id", -1);
            if (serverListAdapter.favorites.contains(id)) {
                // Boxing to Integer removes by value. remove(int) would remove by index.
                serverListAdapter.favorites.remove(Integer.valueOf(id));
            }
            // Saves and refreshes even when nothing was removed.
            serverListAdapter.saveFavorites();
            serverListAdapter.notifyDataSetChanged();
        }
    }
}
