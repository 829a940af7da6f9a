/*
 * Names a table and two columns as string constants on top of those of ExternalFeaturesTable.
 */
package com.ibm.assetlocator.tables.analyzers.war;

import com.ibm.assetlocator.tables.analyzers.ExternalFeaturesTable;

public interface WarResourceRefsTable extends ExternalFeaturesTable
{
	public final String WAR_RESOURCE_REFS_TABLE_NAME = "DMH_WAR_RSRC_REFS";

	/**
	 * WarTable declares a RESOURCE_REF_NAME constant with the same string value, so either
	 * constant yields the same text.
	 */
	public final String WAR_RESOURCE_REF_NAME_FIELD = "RESOURCE_REF_NAME";

	public final String WAR_RESOURCE_REF_TYPE_FIELD = "RESOURCE_REF_TYPE";
}
