package com.ibm.assetlocator.tables.analyzers.was;

import com.ibm.assetlocator.tables.analyzers.AnalyzersCommonTable;

/**
 * This is the table with all the node attributes we need to find.
 */
public interface NodeTable extends AnalyzersCommonTable
{
}
