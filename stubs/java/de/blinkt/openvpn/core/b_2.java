// Stand-in for the OpenVPN engine's service binder: lets a bound activity stop the tunnel.
package de.blinkt.openvpn.core;

import android.os.Binder;

public class b_2 extends Binder {

    private final OpenVPNService service;

    public b_2(OpenVPNService service) {
        this.service = service;
    }

    /** Returns whether a connection was stopped. */
    public boolean stopVPN(boolean replaceConnection) {
        return service.stopVPN();
    }
}
