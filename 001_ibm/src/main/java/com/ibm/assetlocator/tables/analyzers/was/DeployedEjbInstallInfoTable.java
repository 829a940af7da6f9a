package com.ibm.assetlocator.tables.analyzers.was;

import com.ibm.assetlocator.tables.analyzers.ExternalFeaturesTable;

/**
 * Declares a table-name constant and a single column constant, extending the constants of
 * ExternalFeaturesTable.
 */
public interface DeployedEjbInstallInfoTable extends ExternalFeaturesTable
{
	public final String DEPLOYED_EJB_INSTALL_INFO_LIST_TABLE_NAME 	= "DMH_D_EJB_MDL_IIL";
	/**
	 * DeployedWebModuleInstallInfoTable uses the same "INSTALL_INFO_LIST" column value.
	 */
	public final String DEPLOYED_EJB_INSTALL_INFO_LIST_FIELD 		= "INSTALL_INFO_LIST";
}
