// Stand-in for strongSwan's VPN state service: no IKEv2 tunnel. connect() reports CONNECTING
// at once and CONNECTED with NO_ERROR from the main looper; disconnect() reports DISABLED.
// Listeners hear each change of state.
package org.strongswan.android.logic;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Each connect replaces the current Profile before reporting CONNECTING, so the posted CONNECTED
 * step fires only for the latest connect that no disconnect has overtaken; for example connect A,
 * then connect B before the looper runs, gives a single CONNECTED, for B.
 */
public class VpnStateService extends Service {

    public enum State { DISABLED, CONNECTING, CONNECTED, DISCONNECTING }

    public enum ErrorState { NO_ERROR }

    public interface VpnStateListener {
        void stateChanged();
    }

    public class LocalBinder extends Binder {
        public VpnStateService getService() {
            return VpnStateService.this;
        }
    }

    /** The profile of the last connect: its bundle's "uuid", or a random one. */
    public static final class Profile {
        private final UUID uuid;

        Profile(UUID uuid) {
            this.uuid = uuid;
        }

        public UUID getUUID() {
            return uuid;
        }
    }

    private final IBinder binder = new LocalBinder();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<VpnStateListener> listeners = new CopyOnWriteArrayList<>();
    private State state = State.DISABLED;
    private ErrorState errorState = ErrorState.NO_ERROR;
    private Profile profile;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void registerListener(VpnStateListener listener) {
        listeners.add(listener);
    }

    public void unregisterListener(VpnStateListener listener) {
        listeners.remove(listener);
    }

    public State getState() {
        return state;
    }

    public ErrorState getErrorState() {
        return errorState;
    }

    public Profile getProfile() {
        return profile;
    }

    public void connect(Bundle profileInfo, boolean fromScratch) {
        String uuid = profileInfo == null ? null : profileInfo.getString("uuid");
        Profile connecting = new Profile(uuid == null ? UUID.randomUUID() : UUID.fromString(uuid));
        profile = connecting;
        setState(State.CONNECTING);
        handler.post(() -> {
            if (profile == connecting && state == State.CONNECTING) {
                setState(State.CONNECTED);
            }
        });
    }

    public void disconnect() {
        if (state != State.DISABLED) {
            setState(State.DISABLED);
        }
    }

    private void setState(State newState) {
        state = newState;
        errorState = ErrorState.NO_ERROR;
        for (VpnStateListener listener : listeners) {
            listener.stateChanged();
        }
    }
}
