// Stand-in for the OpenVPN engine's status hub: the engine stand-in reports each state change
// here and every registered listener hears it on the reporting thread.
package de.blinkt.openvpn.core;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VpnStatus {

    public interface StateListener {
        void updateState(String state, String message, int resId, ConnectionStatus level);

        void setConnectedVPN(String uuid);
    }

    private static final List<StateListener> listeners = new CopyOnWriteArrayList<>();

    public static void addStateListener(StateListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removeStateListener(StateListener listener) {
        listeners.remove(listener);
    }

    public static void updateState(String state, String message, int resId, ConnectionStatus level) {
        for (StateListener listener : listeners) {
            listener.updateState(state, message, resId, level);
        }
    }
}
