/*
 * Gathers column-name constants for application-server attributes, including node and
 * containing-server links, boot classpath replace, append and prepend settings, and class-loading
 * settings. ServerGroupTable extends this interface without adding anything, so it shares every
 * constant here.
 */
package com.ibm.assetlocator.tables.analyzers.was;

import com.ibm.assetlocator.tables.analyzers.AnalyzersCommonTable;

/**
 * This is the table with all the ApplicationServer attributes we need to find.
 */
public interface AppServerTable extends AnalyzersCommonTable
{
	/** Application server name field */
	public final String	NAME_FIELD									= "NAME";
	public final String MODULE_VISIBILITY_FIELD 					= "MODULE_VISIBILITY";
	/**
	 * The replace, append and prepend boot classpath values are kept as three separate columns.
	 */
	public final String BOOT_CLPTH_REPLACE_FIELD 					= "BOOT_CLPTH_REPLACE";
	public final String BOOT_CLPTH_APPEND_FIELD 					= "BOOT_CLPTH_APPEND";
	public final String BOOT_CLPTH_PREPEND_FIELD 					= "BOOT_CLPTH_PREPEND";
	public final String JVM_CLASSPATH 								= "JVM_CLASSPATH";
	public final String NODE_NAME 						 	   		= "NODE_NAME";
	/**
	 * The constant name is spelled out, but its value is the abbreviated "CONTAINING_SRV".
	 */
	public final String CONTAINING_SERVER_NAME 							= "CONTAINING_SRV";
	/**
	 * The same "CLSLOADING_MOD" string is also declared in DeployedEarTable.
	 */
	public final String CLSLOD_PLCY                                             	= "CLSLOD_PLCY";
	public final String CLSLOADING_MOD    	                                        = "CLSLOADING_MOD";

}
