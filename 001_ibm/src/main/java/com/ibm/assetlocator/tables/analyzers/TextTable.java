/*
 * Adds the EXTENSION column to the shared analyzer columns.
 */
package com.ibm.assetlocator.tables.analyzers;

public interface TextTable extends AnalyzersCommonTable {
    String EXTENSION = "EXTENSION";
}
