package com.ibm.assetlocator.tables.analyzers.userinput;

import com.ibm.assetlocator.tables.analyzers.ExternalFeaturesTable;

/**
 * "Private" tables. Every entry is bounded by a UserInputAsset entry in the DMH_UserInputAsset table. See {@link UserInputAssetTable}
 * 
 */
public interface UserInputAssetPropsTable extends ExternalFeaturesTable {
	/**
	 * Properties are stored as name and value pairs, one row each, bounded by a UserInputAsset
	 * entry.
	 */
	public final static String USERINPUT_ASSET_PROPS_TABLE_NAME = "DMH_USRINASST_PRPS";
	public final static String USERINPUT_ASSET_PROPS_NAME_FIELD = "PROPS_NAME";
	public final static String USERINPUT_ASSET_PROPS_VALUE_FIELD = "PROPS_VALUE";
}
