package com.ibm.assetlocator.tables.analyzers.was;

import com.ibm.assetlocator.tables.analyzers.ExternalFeaturesTable;

/**
 * Relation between a JDBC driver resource and the file location it comes from.
 */
public interface JdbcDriverLocationTable extends ExternalFeaturesTable, ResourceLocationTable
{
	/**
	 * The location columns come from ResourceLocationTable; only the table name is set here.
	 */
	public final String TABLE_NAME = "DMH_W4AEJDBCDVRLOC";
}
