/*
 * Names the DMH_SYS_INFO table, the same text as Tables.SYS_INFO, with its parameter column and
 * its integer and string value columns.
 */
package com.ibm.assetlocator.tables;

public interface SystemInfoTable {
	
	public final static String SYS_INFO_TABLE_NAME = "DMH_SYS_INFO";
	public final static String SYS_INFO_PARAMETER_FIELD = "PARAM";
	public final static String SYS_INFO_INTEGER_FIELD = "INT_VALUE";
	public final static String SYS_INFO_STRING_FIELD = "STRING_VALUE";
	/**
	 * Unlike the other constants here, this is a stored value, not a column name.
	 */
	public static final String SYS_INFO_PARAMETER_NOT_SIGNALED_VALUE = "Did Not Signal";
}
