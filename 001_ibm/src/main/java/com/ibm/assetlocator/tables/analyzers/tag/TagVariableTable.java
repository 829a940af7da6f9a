package com.ibm.assetlocator.tables.analyzers.tag;

import com.ibm.assetlocator.tables.analyzers.ExternalFeaturesTable;

/**
 * "Private" tables. Every entry is bounded by a tag entry in the DMH_Tag table. See {@link TagTable}
 * 
 * 
 */
public interface TagVariableTable extends ExternalFeaturesTable {
	public final static String TAG_VARIABLES_TABLE_NAME = "DMH_TAG_VRBL";
	public final static String TAG_VARIABLES_NAME = "VRBL_NAME";
	/**
	 * DESCRIPTION and CLASS are also used as column names in other tables. The plural constant
	 * names map to singular columns.
	 */
	public final static String TAG_VARIABLES_DESCRIPTION = "DESCRIPTION";
	public final static String TAG_VARIABLES_CLASSES = "CLASS";
	public final static String TAG_VARIABLES_DECLARES = "DECLARES";
	public final static String TAG_VARIABLES_SCOPES = "SCOPE";
}
