/*
 * Adds one node column constant to those of AnalyzersCommonTable.
 */
package com.ibm.assetlocator.tables.analyzers.was;

import com.ibm.assetlocator.tables.analyzers.AnalyzersCommonTable;

public interface ResourcesTable extends AnalyzersCommonTable
{
	/**
	 * ResourceLocationTable declares NODE with this same value.
	 */
	public final String NODE = "NODE";
}
