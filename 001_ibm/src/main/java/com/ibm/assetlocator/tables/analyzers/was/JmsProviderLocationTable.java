package com.ibm.assetlocator.tables.analyzers.was;

import com.ibm.assetlocator.tables.analyzers.ExternalFeaturesTable;

/**
 * Relation between a JMS provider resource and the file location it comes from.
 */
public interface JmsProviderLocationTable extends ExternalFeaturesTable, ResourceLocationTable
{
	/**
	 * NODE and FILE_LOCATION are inherited; this interface adds only the table name.
	 */
	public final String TABLE_NAME = "DMH_W4AEJMSPRVRLOC";
}
