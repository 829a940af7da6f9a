/*
 * Names the DMH_SCOPE_SPACE table and its columns; PARENT, DEF_FORMAT and DEFINITION map to
 * PARENT_SS, FORMAT and DEF.
 */
package com.ibm.assetlocator.tables;

public interface ScopeSpaceTable {
	String TABLE_NAME="DMH_SCOPE_SPACE";
	String SCOPE_SPACE_ID = "SCOPE_SPACE_ID";
	String TYPE="TYPE";
	String PARENT="PARENT_SS";
	String NAME="NAME";
	String DEF_FORMAT="FORMAT";
	String DEFINITION="DEF";
	String DESCRIPTION="DESCRIPTION";
}
