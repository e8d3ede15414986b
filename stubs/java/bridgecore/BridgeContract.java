// Stand-in for the bridge library's contract that app/bridge/AbstractBridge implements (no members are used).
package bridgecore;

public interface BridgeContract {
}
