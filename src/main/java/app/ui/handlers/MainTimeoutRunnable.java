/*
 * Runnable whose mode picks one of three actions on MainActivity. Mode 1 disconnects everything
 * and shows the vpn_timeout message as a long toast. Mode 0 removes any pending run of
 * activity.timeoutRunnable from the activity's handler and then sets the view model state to 2.
 * Any other mode sets the state to 0.
 */
package app.ui.handlers;

import android.widget.Toast;

import com.lastvpn.client.R;
import com.rensavio.Activities.MainActivity;

public final class MainTimeoutRunnable implements Runnable {

    public final int mode;

    public final MainActivity activity;

    @Override  
    public void run() {
        switch (mode) {
            case 1: {
                MainActivity activity = this.activity;

                activity.disconnectAll();
                
                CharSequence text = activity.getString(R.string.vpn_timeout);

                int duration = Toast.LENGTH_LONG;

                Toast.makeText(activity, text, duration).show();
                break;
            }

            case 0: {
                MainActivity activity = this.activity;

                activity.handler.removeCallbacks(activity.timeoutRunnable);

                activity.viewModel.setState(2);
                break;
            }

            default:  
                this.activity.viewModel.setState(0);
                break;
        }
    }

    public MainTimeoutRunnable(MainActivity activity, int i) {
        this.mode = i;
        this.activity = activity;
    }
}
