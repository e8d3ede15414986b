package callbacks;

import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;

import com.lastvpn.client.R;

import app.ui.HomeFragment;

/**
 * Shows the tunnel state on the home page: 0 not connected, 1 connecting, 2 connected. The
 * connection timer runs only while connected, and the country flag opens the country list only
 * while not connected.
 */
public final class ViewLiveDataObserver implements Observer<Integer> {
    public final HomeFragment owner;
    public final ImageView flag;
    public final int mode;

    public ViewLiveDataObserver(HomeFragment owner, ImageView flag, int mode) {
        this.owner = owner;
        this.flag = flag;
        this.mode = mode;
    }

    @Override
    public void onChanged(Integer state) {
        HomeFragment home = owner;
        // The timer reposts itself, so it is removed before any new post.
        home.handler.removeCallbacks(home.connectionTimer);
        int color;
        switch (state) {
            case 1:
                home.statusText.setText("Connecting...");
                color = R.color.colorAccent;
                home.connectionTimerText.setVisibility(View.INVISIBLE);
                break;
            case 2:
                home.statusText.setText("Connected");
                color = R.color.colorPrimaryDark;
                home.connectionTimerText.setVisibility(View.VISIBLE);
                home.handler.post(home.connectionTimer);
                break;
            default:
                home.statusText.setText("Not Connected");
                color = R.color.colorPrimary;
                home.connectionTimerText.setVisibility(View.INVISIBLE);
                break;
        }
        home.connectButton.setCardBackgroundColor(ContextCompat.getColor(home.connectButton.getContext(), color));
        flag.setEnabled(state == 0);
    }
}
