/*
 * Holds the target-column table name and its name and value column names, mirroring the
 * source-column table with T in place of S.
 */
package com.ibm.assetlocator.tables.analyzers.userinput;

import com.ibm.assetlocator.tables.analyzers.ExternalFeaturesTable;

public interface UserInputLinkTargetColumnTable extends ExternalFeaturesTable {
	public final static String USERINPUT_LINK_TARGET_COLUMN_TABLE_NAME = "DMH_USRINASST_TCOL";
	public final static String USERINPUT_LINK_TARGET_COLUMN_NAME_FIELD = "T_COL_NAME";
	public final static String USERINPUT_LINK_TARGET_COLUMN_VALUE_FIELD = "T_COL_VALUE";
}
