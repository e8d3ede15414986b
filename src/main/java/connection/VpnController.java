package connection;

import android.content.Context;

import de.blinkt.openvpn.core.ConnectionStatus;
import de.blinkt.openvpn.core.VpnStatus;

/**
 * OpenVPN session state as the app's listeners see it.
 */
public final class VpnController {

    /**
     * Reports the OpenVPN back end as not connected to every state listener.
     */
    public static void clearState(Context context) {
        VpnStatus.updateState("NOPROCESS", "Disconnected", 0, ConnectionStatus.LEVEL_NOTCONNECTED);
    }
}
