package contract;

import android.net.VpnService;

/**
 * A VPN service as its foreground notification needs it: the service itself and the intent
 * action that stops it.
 */
public interface VpnServiceContract {
    String getActionString();

    VpnService getService();
}
