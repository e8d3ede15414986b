/*
 * Turns a one-star rating change on a server row into a favorite toggle. A full star adds the
 * server id to the adapter's favorites and an empty star removes it. The list is then saved and
 * redrawn.
 */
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

        if (rating == 1.0f) {
            int id = server.optInt("_id", -1);
            // A server without an id reads as -1 and is never added.
            if (id != -1) {
                if (!adapter.favorites.contains(id)) {
                    adapter.favorites.add(id);
                    adapter.saveFavorites();
                    adapter.notifyDataSetChanged();
                }
            }
        } else if (rating == 0.0f) {
            int id = server.optInt("_id", -1);
            if (adapter.favorites.contains(id)) {
                // Boxing to Integer makes remove drop the matching value rather than the element
                // at that index. For example, id 3 removes the entry 3, not favorites[3].
                adapter.favorites.remove(Integer.valueOf(id));
            }
            adapter.saveFavorites();
            adapter.notifyDataSetChanged();
        }
    }
}
