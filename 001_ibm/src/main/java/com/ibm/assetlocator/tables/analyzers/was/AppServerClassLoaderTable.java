/*
 * Declares a table-name constant and three column constants on top of those inherited from
 * ExternalFeaturesTable.
 */
package com.ibm.assetlocator.tables.analyzers.was;

import com.ibm.assetlocator.tables.analyzers.ExternalFeaturesTable;

public interface AppServerClassLoaderTable extends ExternalFeaturesTable
{
    /**
     * The other three constants are column names that go with this table name.
     */
    public static final String APP_SERVER_CLASS_LOADER_TABLE_NAME = "DMH_CL_W4AAPPSVR";
    public static final String CL_LEVEL = "CL_LEVEL";
    public static final String DELEGATION = "DELEGATION";
    public static final String CL_PATHS = "CL_PATHS";

}
