/*
 * Holds the source-column table name and its name and value column names, mirrored by the
 * target-column table with T in place of S.
 */
package com.ibm.assetlocator.tables.analyzers.userinput;

import com.ibm.assetlocator.tables.analyzers.ExternalFeaturesTable;

public interface UserInputLinkSourceColumnTable extends ExternalFeaturesTable {
	public final static String USERINPUT_LINK_SOURCE_COLUMN_TABLE_NAME = "DMH_USRINASST_SCOL";
	public final static String USERINPUT_LINK_SOURCE_COLUMN_NAME_FIELD = "S_COL_NAME";
	public final static String USERINPUT_LINK_SOURCE_COLUMN_VALUE_FIELD = "S_COL_VALUE";
}
