/*
 * Adds a table-name constant to the constants inherited from ExternalFeaturesTable and
 * EjbRefsTable.
 */
package com.ibm.assetlocator.tables.analyzers.war;

import com.ibm.assetlocator.tables.analyzers.ExternalFeaturesTable;
import com.ibm.assetlocator.tables.analyzers.ejb.EjbRefsTable;

public interface WarEjbRefsTable extends ExternalFeaturesTable, EjbRefsTable
{
	public final String WEB_EJB_REFS_TABLE_NAME = "DMH_W_EJB_RF_NHRTL";
}
