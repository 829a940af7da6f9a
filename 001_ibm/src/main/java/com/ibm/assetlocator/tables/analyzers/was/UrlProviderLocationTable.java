package com.ibm.assetlocator.tables.analyzers.was;

import com.ibm.assetlocator.tables.analyzers.ExternalFeaturesTable;

/**
 * Relation between a URL provider resource and the file location it comes from.
 */
public interface UrlProviderLocationTable extends ExternalFeaturesTable, ResourceLocationTable
{
	/**
	 * The prefix is DMH_W4, not DMH_W4AE as in the other location tables.
	 */
	public final String TABLE_NAME = "DMH_W4URLPRVDR_LOC";
}
