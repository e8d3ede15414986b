// Stand-in for openconnect's VPN service: no tunnel. Started with the extra
// "app.openconnect.UUID" of a ProfileManager profile, it goes to state 4 (connecting) at once
// and 5 (connected) from the main looper; stopVPN() and an unknown profile give 6
// (disconnected). Each change reaches every bound VPNConnector.
package app.openconnect.core;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import app.openconnect.VpnProfile;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class OpenVpnService extends Service {

    public static final int CONNECTING = 4;
    public static final int CONNECTED = 5;
    public static final int DISCONNECTED = 6;

    class LocalBinder extends Binder {
        OpenVpnService getService() {
            return OpenVpnService.this;
        }
    }

    private final IBinder binder = new LocalBinder();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<VPNConnector> connectors = new CopyOnWriteArrayList<>();
    private int state = DISCONNECTED;
    private VpnProfile profile;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        VpnProfile started = ProfileManager.get(intent == null ? null : intent.getStringExtra("app.openconnect.UUID"));
        profile = started;
        if (started == null) {
            setState(DISCONNECTED);
            return START_NOT_STICKY;
        }
        setState(CONNECTING);
        handler.post(() -> {
            if (profile == started && state == CONNECTING) {
                setState(CONNECTED);
            }
        });
        return START_NOT_STICKY;
    }

    public int getConnectionState() {
        return state;
    }

    public String getConnectionStateName() {
        String host = profile == null ? "" : " " + profile.hostname;
        switch (state) {
            case CONNECTING:
                return "CONNECTING" + host;
            case CONNECTED:
                return "CONNECTED" + host;
            default:
                return "DISCONNECTED";
        }
    }

    public void stopVPN() {
        profile = null;
        if (state != DISCONNECTED) {
            setState(DISCONNECTED);
        }
    }

    void addConnector(VPNConnector connector) {
        connectors.add(connector);
    }

    void removeConnector(VPNConnector connector) {
        connectors.remove(connector);
    }

    private void setState(int newState) {
        state = newState;
        for (VPNConnector connector : connectors) {
            connector.onUpdate(this);
        }
    }
}
