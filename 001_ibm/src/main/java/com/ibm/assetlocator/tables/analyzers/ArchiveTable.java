/*
 * Combines the shared analyzer columns with the URL_SPACE and TAGLIB_SPACE columns.
 */
package com.ibm.assetlocator.tables.analyzers;

public interface ArchiveTable extends AnalyzersCommonTable,J2eeTables {
	/**
	 * Redeclares NAME with the same text as AnalyzersCommonTable.NAME, so ArchiveTable.NAME
	 * resolves here and its value is unchanged.
	 */
	String NAME = "NAME";
}
