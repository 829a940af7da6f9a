package com.ibm.assetlocator.tables;

public interface UnfoundtargetTable {
	/**
	 * ASSET_ID is the same column string used by ScopeSpaceLookupTable and the analyzer tables.
	 */
	String TABLE_NAME = "DMH_UNFOUND_TARGET";
	/** The asset index in the asset table */
	String ASSET_ID = "ASSET_ID";
	/** The type of the asset */
	String TYPE="TYPE";
	/** The operand (how it appeared in the code) that could not be resolved */
	String RESOLVED_OPERAND="RESOLVED_OPERAND";
	/** The resolved name */ 
	String NAME="NAME";
}
