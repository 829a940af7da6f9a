package com.ibm.assetlocator.tables;

public interface ScopeSpaceLookupTable {
	/**
	 * Same string as Tables.SS_LOOKUP, so change both together. The constant ASSET_INDEX holds the
	 * column name ASSET_ID.
	 */
	String TABLE_NAME="DMH_SCOPE_TO_ASSET";
	/** The Scope Space ID*/
	String SCOPE_SPACE_ID = "SS_ID";
	/** Id of the asset in Assets Table*/
	String ASSET_INDEX="ASSET_ID";
	/** Type of the asset */
	String ASSET_TYPE="ASSET_TYPE";
	/**Name of the asset */
	String ASSET_NAME="ASSET_NAME";
	/** Extra info regarding the asset */
	String EXTRA_INFO="EXTRA_INFO";
}
