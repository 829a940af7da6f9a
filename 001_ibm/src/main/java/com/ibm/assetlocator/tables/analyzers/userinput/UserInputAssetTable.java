/*
 * Holds the user input asset table name and its name, type, id, description and properties column
 * names as string constants, alongside columns from AnalyzersCommonTable.
 */
package com.ibm.assetlocator.tables.analyzers.userinput;

import com.ibm.assetlocator.tables.analyzers.AnalyzersCommonTable;

public interface UserInputAssetTable extends AnalyzersCommonTable {

	/**
	 * The table name keeps its mixed-case spelling exactly as written here.
	 */
	public static final String TABLE = "DMH_UserInputAsset";
	public static final String NAME_FIELD = "NAME";
	public static final String TYPE_FIELD = "TYPE";
	public static final String ID_FIELD = "ID";
	public static final String DESC_FIELD = "DESCRIPTION";
	//table with the corresponding table created per UserInputAsset entry
	public static final String PROPERTIES = "PROPERTIES"; 
}
