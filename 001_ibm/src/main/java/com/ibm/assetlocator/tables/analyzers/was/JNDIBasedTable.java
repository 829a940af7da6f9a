package com.ibm.assetlocator.tables.analyzers.was;

import com.ibm.assetlocator.tables.analyzers.AnalyzersCommonTable;

/**
 * Tracking point table with JNDI name
 */
public interface JNDIBasedTable extends AnalyzersCommonTable
{
	/**
	 * Same string as JNDIRefTable.JNDI_NAME, so a type implementing both must qualify it.
	 */
	public final String JNDI_NAME = "JNDI_NAME";
}
