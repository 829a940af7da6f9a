/*
 * Adds EJB jar columns but declares no table name; NAME_FIELD repeats the inherited NAME text.
 */
package com.ibm.assetlocator.tables.analyzers;

public interface EjbJarTable extends AnalyzersCommonTable, J2eeTables {
	String DESCRIPTION_FIELD = "DESCRIPTION";
	String NAME_FIELD = "NAME";
	String CLIENT_JAR_FIELD = "CLIENT_JAR";
	String FILENAME_FIELD = "FILENAME";
}
