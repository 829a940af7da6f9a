/*
 * Declares a table-name constant and one column constant, extending the constants of
 * ExternalFeaturesTable.
 */
package com.ibm.assetlocator.tables.analyzers.was;

import com.ibm.assetlocator.tables.analyzers.ExternalFeaturesTable;

public interface DeployedWebModuleInstallInfoTable extends ExternalFeaturesTable
{
	public final String DEPLOYED_WEB_INSTALL_INFO_LIST_TABLE_NAME = "DMH_D_WEB_MDL_IIL";
	public final String DEPLOYED_WEB_INSTALL_INFO_LIST_FIELD = "INSTALL_INFO_LIST";
}
