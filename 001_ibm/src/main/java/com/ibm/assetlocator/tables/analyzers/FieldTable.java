/*
 * Names the DMH_FIELD_BYTECODE table, the same text as Tables.FIELDS, and its TYPE, ACCESS and
 * FULL_NAME columns.
 */
package com.ibm.assetlocator.tables.analyzers;

public interface FieldTable extends AnalyzersCommonTable {
	String TABLE_NAME = "DMH_FIELD_BYTECODE";
	String TYPE = "TYPE";
	String ACCESS = "ACCESS";
	String FULL_NAME = "FULL_NAME";
}
