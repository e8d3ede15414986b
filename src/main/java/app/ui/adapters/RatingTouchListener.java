/*
 * Lets a tap clear a star that is already set. When the finger lifts over a full star, it sets the
 * rating to 0, which fires the row's rating listener. It then consumes the event so the bar does
 * not handle it.
 */
package app.ui.adapters;

import android.view.MotionEvent;
import android.view.View;

public final class RatingTouchListener implements View.OnTouchListener {
    public final ServerListAdapter.ServerChildViewHolder holder;

    public RatingTouchListener(ServerListAdapter.ServerChildViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // Releasing a touch on a set star clears it
        if(event.getAction() == MotionEvent.ACTION_UP){
            if (holder.ratingBar.getRating() == 1.0f) {
                holder.ratingBar.setRating(0.0f);
                return true;
            }
        }
        return false;
    }
}
