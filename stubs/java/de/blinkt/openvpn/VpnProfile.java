// Stand-in for the OpenVPN engine's profile: what ConfigParser read from a client config,
// plus the login that the app fills in. Serializable, so it travels in an Intent extra.
package de.blinkt.openvpn;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

public class VpnProfile implements Serializable {

    public String name;
    public String mUsername;
    public String mPassword;
    public String remoteHost;
    public int remotePort = 1194;
    /** "udp" or "tcp". */
    public String proto = "udp";
    public String dev = "tun";
    public String cipher;
    public String auth;
    public boolean authUserPass;
    /** Inline blocks such as <ca>…</ca>, by tag, as text. */
    public final Map<String, String> inline = new LinkedHashMap<>();
    /** Directives read and kept without effect on this stand-in, by name, with their arguments. */
    public final Map<String, String> options = new LinkedHashMap<>();
}
