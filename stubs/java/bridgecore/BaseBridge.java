// Stand-in for the bridge library's base class that app/bridge/AbstractBridge extends (no members are used).
package bridgecore;

public abstract class BaseBridge {
}
