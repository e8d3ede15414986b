package vpn.monitor;

/**
 * Receives the state events of the tunnel services (EVENT_SUCCESS, EVENT_ERROR,
 * EVENT_NOTCONNECTED).
 */
public interface EventCallback {
    void handleTelegramEvent(String state);
}
