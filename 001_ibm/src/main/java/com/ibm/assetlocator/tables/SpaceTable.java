/*
 * Names the DMH_SPACE table and its columns, and gives the int codes for the SPACE_TYPE column.
 */
package com.ibm.assetlocator.tables;

public interface SpaceTable {
	String SPACE_TABLE_NAME = "DMH_SPACE"; 
	String SPACE_ID = "SPACE_ID"; 
	String SPACE_TYPE = "SPACE_TYPE"; 
	String SPACE_DESC = "DESCRIPTION";
	// DEFINITIONS OF SPACE TYPES !!!
	final int URL_SPACE = 0;
	final int TAGLIB_SPACE = 1;	
}
