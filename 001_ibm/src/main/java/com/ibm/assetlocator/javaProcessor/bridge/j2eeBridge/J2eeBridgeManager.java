package com.ibm.assetlocator.javaProcessor.bridge.j2eeBridge;

import com.ibm.assetlocator.javaProcessor.bridge.BridgeManager;

/**
 * Bridge manager that also provides the bridge for reporting links.
 */
public interface J2eeBridgeManager extends BridgeManager {
	/**
	 * Returns the bridge for reporting links. It is itself a ResultsBridge, so it also receives
	 * patterns and statistics.
	 */
	public LinkBridge getLinkBridge();
}
