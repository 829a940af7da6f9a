package com.ibm.assetlocator.tables.analyzers.tag;

import com.ibm.assetlocator.tables.analyzers.AnalyzersCommonTable;
import com.ibm.assetlocator.tables.analyzers.J2eeTables;

public interface TagTable extends AnalyzersCommonTable, J2eeTables {
	/**
	 * INFO and NAME match column names in TagLibTable, so the same string refers to different
	 * tables.
	 */
	public final static String INFO = "INFO";
	public final static String NAME = "NAME";
	public final static String TAG_CLASS = "CLASS";
	public final static String TEI_CLASS = "TEICLASS";
	public final static String BODY_CONTENT = "BODY_CONTENT";
	public final static String UNIQUE_CODE = "UNIQUE_CODE"; // a unique code
															// based on
															// tglibName|tglibVer|sh_NAME
	// AND is computed in the import (since there is a uniqueness constraint on
	// this
	// field)
}
