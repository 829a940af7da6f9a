/*
 * Hands a list of server bridges to the bridge manager as an iterator, casting each element as it
 * is read and reporting the list size as the unit count.
 */
package com.ibm.assetlocator.pp.javaProcessor.bridge.java.developed;

import com.ibm.assetlocator.javaProcessor.bridge.AnalyzableUnitBridge;
import com.ibm.assetlocator.javaProcessor.bridge.BridgeManager;
import com.ibm.assetlocator.util.IteratorImpl;

import java.util.List;

/**
 * Walks a list of server bridges, one analyzable unit each.
 */
public class ServerItImpl extends IteratorImpl implements BridgeManager.AnalyzableUnitsIterator {

	private int count;

	public ServerItImpl(List servers) {
		super(servers.iterator());
		// The count is taken once here, so later changes to the list do not change the reported
		// count.
		count = servers.size();
	}

	public AnalyzableUnitBridge nextAnalyzableUnit() {
		return (AnalyzableUnitBridge) next();
	}

	public int getAnalyzableUnitsCount() {
		return count;
	}
}
