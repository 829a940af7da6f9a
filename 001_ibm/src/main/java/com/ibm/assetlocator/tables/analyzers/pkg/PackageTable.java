package com.ibm.assetlocator.tables.analyzers.pkg;

import com.ibm.assetlocator.tables.analyzers.AnalyzersCommonTable;

/**
 * Declares nothing of its own, so every column comes from AnalyzersCommonTable.
 */
public interface PackageTable extends AnalyzersCommonTable {

	// currently there are no package specific fields in the DMH_Package table
	// other than the common ones
	// (an Id, a Name, etc.)
}
