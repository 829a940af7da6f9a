/*
 * Adds a table-name constant and a WAR file column constant to AnalyzersCommonTable's constants.
 */
package com.ibm.assetlocator.tables.analyzers.was;

import com.ibm.assetlocator.tables.analyzers.AnalyzersCommonTable;

public interface DeployedWebModuleTable extends AnalyzersCommonTable
{
	public final String TABLE_NAME = "DMH_DPL_WEB_MODULE";
	public final String WAR_FILE_FIELD = "WAR_FILE";
}
