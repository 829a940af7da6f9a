package com.ibm.assetlocator.tables.analyzers.userinput;

import com.ibm.assetlocator.tables.analyzers.AnalyzersCommonTable;

public interface UserInputLinkTable extends AnalyzersCommonTable {

	public static final String TABLE = "DMH_UserInputLink";
	public static final String SUB_TYPE_FIELD = "SUB_TYPE";
	/**
	 * Each end of a link is given by a table name and an id, so an id only has meaning together
	 * with its table.
	 */
	public static final String S_TABLE_FIELD = "S_TABLE";	//the name of the table of the source for the link
	public static final String T_TABLE_FIELD = "T_TABLE";	//the name of the table of the target for the link
	public static final String S_ID_FIELD = "S_ID";			// source id
	public static final String T_ID_FIELD = "T_ID";			// target id
	public static final String IS_USER_S_FIELD = "IS_USR_S";	//user input defined based stable
	public static final String IS_USER_T_FIELD = "IS_USR_T";	//user input defined based stable
	
	/**
	 * IS_USR_S and IS_USR_T hold these short flags, 1 or 0, unlike the 1 and 2 codes used in
	 * RarTable.
	 */
	public static final short SH_TRUE = 1;
	public static final short SH_FALSE = 0;
}
