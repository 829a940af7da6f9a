/*
 * Adds manifest columns, such as CLASS_PATH, MAIN_CLASS and SEALED, to the shared analyzer
 * columns.
 */
package com.ibm.assetlocator.tables.analyzers;

public interface ArchiveManifestTable extends AnalyzersCommonTable {
	String CLASS_PATH = "CLASS_PATH";
	String MAIN_CLASS = "MAIN_CLASS";
	String IMPLEMENT_VERSION = "IMPLEMENT_VERSION";
	String SEALED = "SEALED";
	String MANIFEST_VERSION="MANIFEST_VERSION";
}
