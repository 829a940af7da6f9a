/*
 * Names the DMH_EAR table, the same text as Tables.EAR, with its DESCRIPTION, URL and FILENAME
 * columns.
 */
package com.ibm.assetlocator.tables.analyzers;

public interface EarTable extends AnalyzersCommonTable, J2eeTables {
	String EAR_TABLE_NAME = "DMH_EAR";
	String DESCRIPTION = "DESCRIPTION";
	String URL_FIELD = "URL";
	String FILENAME = "FILENAME";
}
