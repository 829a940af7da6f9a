package com.ibm.assetlocator.tables.analyzers.was;

/**
 * Columns relating a resource to its node and file location.
 */
public interface ResourceLocationTable
{
	/**
	 * NODE repeats ResourcesTable.NODE, so a type implementing both must qualify it.
	 */
	public final String NODE = "NODE";
	public final String FILE_LOCATION = "FILE_LOCATION";
}
