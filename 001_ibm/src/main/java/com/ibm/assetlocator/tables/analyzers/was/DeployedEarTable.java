/*
 * Declares a table name and column constants, covering the EAR file name, source node and
 * class-loading settings.
 */
package com.ibm.assetlocator.tables.analyzers.was;

import com.ibm.assetlocator.tables.analyzers.AnalyzersCommonTable;

public interface DeployedEarTable extends AnalyzersCommonTable
{
	public final String TABLE_NAME = "DMH_DPL_EAR";
	public final String EAR_FILE_NAME = "EAR_FILE_NAME";
	public final String SOURCE_NODE = "SOURCE_NODE";
	/**
	 * This value matches AppServerTable's CLSLOADING_MOD, so both tables share the column text.
	 */
	public final String CLSLOADING_MOD    	                                        = "CLSLOADING_MOD";
	public final String WAR_CLSLOD_PLCY                                             = "WAR_CLSLOD_PLCY";
}
