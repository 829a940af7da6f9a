/*
 * Adds only a table-name constant; every column constant comes from EjbLocalRefsTable.
 */
package com.ibm.assetlocator.tables.analyzers.war;

import com.ibm.assetlocator.tables.analyzers.ejb.EjbLocalRefsTable;

public interface WarEjbLocalRefsTable extends EjbLocalRefsTable
{
    public static final String WEB_EJB_LOCAL_REFS_TABLE_NAME = "DMH_WAR_LCL_EJBREF";
}
