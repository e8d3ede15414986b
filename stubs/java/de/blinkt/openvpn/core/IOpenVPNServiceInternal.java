// Stand-in for the OpenVPN engine's service binder interface: lets a bound activity stop the tunnel.
package de.blinkt.openvpn.core;

public interface IOpenVPNServiceInternal {

    /** Returns whether a connection was stopped. */
    boolean stopVPN(boolean replaceConnection);
}
