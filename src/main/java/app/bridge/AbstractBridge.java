/*
 * Joins BaseBridge's inherited behaviour to the BridgeContract interface without adding members.
 */
package app.bridge;

import bridgecore.BaseBridge;
import bridgecore.BridgeContract;

public abstract class AbstractBridge extends BaseBridge implements BridgeContract {
}
