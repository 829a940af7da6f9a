package com.ibm.assetlocator.tablemanagers;

import com.ibm.dmh.model2.AssetType;

/**
 * Maps table names to asset type keys and back, using AssetType.
 * 
 */
public class TablesManager {

	/** Key returned when no asset type matches a table name */
	public static final short NULL_KEY = 0;

	/**
	 * Returns NULL_KEY (0) when no AssetType matches. A matching id is narrowed to short.
	 */
	public static short getKeyForTable(String tablename)
	{
		AssetType at = AssetType.lookup(tablename, null);
		if (at == null)
			return NULL_KEY;
		else
			return at.id.shortValue();
	}

	/**
	 * Returns null when no AssetType has this key.
	 */
	public static String getTableForKey(int key)
	{
		AssetType at = AssetType.lookup(new Integer(key), null);
		if (at == null)
			return null;
		else
			return at.mainTable;
	}
}
