/*
 * Adds one parent-node column constant to those of AnalyzersCommonTable.
 */
package com.ibm.assetlocator.tables.analyzers.was;

import com.ibm.assetlocator.tables.analyzers.AnalyzersCommonTable;

public interface CloneTable extends AnalyzersCommonTable
{
	/**
	 * This field uses camel case, unlike the other constants, and its value is "PARENT_NODE".
	 */
	public final String ParentNodeField = "PARENT_NODE";
}
