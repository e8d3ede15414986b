package vpn.monitor;

import android.net.VpnService;

/**
 * The service whose protect() the protect_path socket calls, and the tag its errors are logged
 * under. TaskRunnable's default case handles each connection with it.
 */
public final class VpnServiceEndpoint {

    public final VpnService vpnService;
    public final String tag;

    public VpnServiceEndpoint(VpnService vpnService, String tag) {
        this.vpnService = vpnService;
        this.tag = tag;
    }
}
