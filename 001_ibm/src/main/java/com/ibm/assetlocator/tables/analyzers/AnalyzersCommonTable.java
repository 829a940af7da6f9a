/*
 * Shared analyzer column names, plus 1 and 0 as the true and false codes.
 */
package com.ibm.assetlocator.tables.analyzers;

public interface AnalyzersCommonTable {
	/**
	 * INDEX names the column ASSET_ID, the same text as ExternalFeaturesTable.ASSET_ID_FIELD.
	 */
	String INDEX = "ASSET_ID"; 
	String PHYSICAL_ID = "PHYSICAL_ID";
	String FREE_TEXT = "FREE_TEXT";
	String NAME = "NAME";
	int TRUE=1;
	int FALSE=0;
	/**
	 * TRUE_INTEGER and FALSE_INTEGER wrap 1 and 0 in new Integer objects, so compare them with
	 * equals.
	 */
	Integer TRUE_INTEGER=new Integer(TRUE);
	Integer FALSE_INTEGER=new Integer(FALSE);
}
