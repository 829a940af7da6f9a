/*
 * Adds a table-name constant and a JAR file column constant to AnalyzersCommonTable's constants.
 */
package com.ibm.assetlocator.tables.analyzers.was;

import com.ibm.assetlocator.tables.analyzers.AnalyzersCommonTable;

public interface DeployedEjbModuleTable extends AnalyzersCommonTable
{
	public final String TABLE_NAME = "DMH_DPL_EJB_MODULE";
	public final String JAR_FILE_FIELD = "JAR_FILE";

}
