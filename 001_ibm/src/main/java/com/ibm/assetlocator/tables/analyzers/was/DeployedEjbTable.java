/*
 * Declares a table name and an EJB name column, and takes JNDI_NAME from JNDIBasedTable.
 */
package com.ibm.assetlocator.tables.analyzers.was;

import com.ibm.assetlocator.tables.analyzers.AnalyzersCommonTable;

public interface DeployedEjbTable extends AnalyzersCommonTable, JNDIBasedTable
{
	public final String TABLE_NAME = "DMH_DPL_EJB";
	public final String EJB_NAME_FIELD = "EJB_NAME";

}
