package com.ibm.assetlocator.tables.analyzers.was;

import com.ibm.assetlocator.tables.analyzers.ExternalFeaturesTable;

/**
 * Relation between a J2C adapter resource and the file location it comes from.
 */
public interface J2CAdapterLocationTable extends ExternalFeaturesTable, ResourceLocationTable
{
	/**
	 * NODE and FILE_LOCATION come from ResourceLocationTable; only the table name is set here.
	 */
	public final String TABLE_NAME = "DMH_W4AEJ2CPADPLOC";
}
