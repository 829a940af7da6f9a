/*
 * Names the DMH_PTRN_DETECTOR table and its columns: the STABLE/SINDEX and TTABLE/TINDEX pairs,
 * plus PATTERN_XML, NAME, CLASS_NAME and METHOD_NAME.
 */
package com.ibm.assetlocator.tables;

public interface PatternDetectorTable {
	String TABLE_NAME = "DMH_PTRN_DETECTOR"; 
	String PATTERN_ID = "PATTERN_ID"; 
	String SINDEX = "SINDEX"; 
	String STABLE = "STABLE"; 
	String TINDEX = "TINDEX";
	String TTABLE = "TTABLE";
	String PATTERN_XML = "PATTERN_XML";
	String NAME = "NAME";
	String CLASS_NAME = "CLASS_NAME";
	String METHOD_NAME = "METHOD_NAME";
}
