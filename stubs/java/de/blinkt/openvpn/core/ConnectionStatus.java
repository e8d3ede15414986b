// Stand-in for the OpenVPN engine's connection levels: the ones its state reports carry.
package de.blinkt.openvpn.core;

public enum ConnectionStatus {
    LEVEL_CONNECTED,
    LEVEL_CONNECTING_SERVER_REPLIED,
    LEVEL_NOTCONNECTED
}
