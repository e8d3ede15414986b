// Stand-in for the OpenVPN engine's service: no tunnel. Started with a parsed profile in the
// extra EXTRA_PROFILE, it reports LEVEL_CONNECTING_SERVER_REPLIED at once and LEVEL_CONNECTED
// from the main looper through VpnStatus; stopVPN (the binder), the DISCONNECT_VPN action and
// onDestroy report LEVEL_NOTCONNECTED.
package de.blinkt.openvpn.core;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import de.blinkt.openvpn.VpnProfile;

public class OpenVPNService extends Service {

    /** The Serializable de.blinkt.openvpn.VpnProfile to connect with. */
    public static final String EXTRA_PROFILE = "de.blinkt.openvpn.PROFILE";
    public static final String DISCONNECT_VPN = "de.blinkt.openvpn.DISCONNECT_VPN";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final IBinder binder = new LocalBinder();
    /** The profile being connected or connected, null while idle. */
    private VpnProfile profile;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && DISCONNECT_VPN.equals(intent.getAction())) {
            stopVPN();
            stopSelf();
            return START_NOT_STICKY;
        }
        VpnProfile started = intent == null ? null : (VpnProfile) intent.getSerializableExtra(EXTRA_PROFILE);
        if (started != null) {
            stopVPN();
            profile = started;
            VpnStatus.updateState("AUTH", "Connecting to " + started.remoteHost + ":" + started.remotePort + " (" + started.proto + ") as " + started.mUsername, 0, ConnectionStatus.LEVEL_CONNECTING_SERVER_REPLIED);
            handler.post(() -> {
                if (profile == started) {
                    VpnStatus.updateState("CONNECTED", "Connected to " + started.remoteHost, 0, ConnectionStatus.LEVEL_CONNECTED);
                }
            });
        }
        return START_NOT_STICKY;
    }

    boolean stopVPN() {
        if (profile == null) {
            return false;
        }
        profile = null;
        VpnStatus.updateState("NOPROCESS", "Disconnected", 0, ConnectionStatus.LEVEL_NOTCONNECTED);
        return true;
    }

    private final class LocalBinder extends Binder implements IOpenVPNServiceInternal {
        @Override
        public boolean stopVPN(boolean replaceConnection) {
            return OpenVPNService.this.stopVPN();
        }
    }

    @Override
    public void onDestroy() {
        stopVPN();
        super.onDestroy();
    }
}
