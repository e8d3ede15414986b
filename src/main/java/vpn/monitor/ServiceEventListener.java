package vpn.monitor;

/**
 * State events of ProxyVPNService (handleProxyEvent) and of the Telegram proxy service
 * (handleTelegramEvent).
 */
public interface ServiceEventListener {
    void handleProxyEvent(String state);

    void handleTelegramEvent(String state);
}
