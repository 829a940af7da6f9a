/*
 * Adds one alias-list column constant to those of AnalyzersCommonTable.
 */
package com.ibm.assetlocator.tables.analyzers.was;

import com.ibm.assetlocator.tables.analyzers.AnalyzersCommonTable;

public interface WAS4AEVirtualHostTable extends AnalyzersCommonTable
{
	public final String ALIAS_LIST="ALIAS_LIST";
}
