// Stand-in for openconnect's VPN profile: a server host name under a UUID.
package app.openconnect;

import java.util.UUID;

public class VpnProfile {

    public final String hostname;
    private final UUID uuid = UUID.randomUUID();

    public VpnProfile(String hostname) {
        this.hostname = hostname;
    }

    public UUID getUUID() {
        return uuid;
    }
}
