package com.ibm.assetlocator.tables.analyzers.taglib;

import com.ibm.assetlocator.tables.analyzers.ExternalFeaturesTable;

/**
 * "Private" tables. Every entry is bounded by a taglib entry in the DMH_TagLib table. See {@link TagLibTable}
  * 
 */
public interface TagLibListener extends ExternalFeaturesTable {
	/**
	 * Only table and column names are declared here, and each row holds one listener.
	 */
	public final static String TAGLIB_LISTENER_TABLE_NAME = "DMH_TAGLIB_LSTNR";
	public final static String TAGLIB_LISTENER_NAME = "LISTENER";
}
