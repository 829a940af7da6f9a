/*
 * Contract for objects that report a short table ID and an int id.
 */
package com.ibm.assetlocator.util;

public interface ResourceIdentifier {
	public short getTableID();
	public int getId();
}
