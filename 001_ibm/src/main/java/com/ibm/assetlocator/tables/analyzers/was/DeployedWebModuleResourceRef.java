/*
 * Adds only a table name; both column constants come from JNDIRefTable.
 */
package com.ibm.assetlocator.tables.analyzers.was;

public interface DeployedWebModuleResourceRef extends JNDIRefTable
{
	public final String TABLE_NAME = "DMH_DPL_WEB_RESREF";
}
