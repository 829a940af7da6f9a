/*
 * Two column-name constants shared by the reference tables that extend this interface, each of
 * which adds its own table name.
 */
package com.ibm.assetlocator.tables.analyzers.was;

import com.ibm.assetlocator.tables.analyzers.ExternalFeaturesTable;

/**
 * Reference table with JNDI name
 */
public interface JNDIRefTable extends ExternalFeaturesTable
{
	public final String REF_NAME = "REF_NAME";
	/**
	 * JNDIBasedTable also declares JNDI_NAME, so a type inheriting both would have to qualify it.
	 */
	public final String JNDI_NAME = "JNDI_NAME";
}
