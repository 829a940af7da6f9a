/*
 * Names the DMH_CLSFIL_USDCLSS table and its USED_CLASS_NAME column; ASSET_ID comes from
 * ExternalFeaturesTable.
 */
package com.ibm.assetlocator.tables.analyzers;

public interface ByteCodeUsedClasses extends ExternalFeaturesTable {
	 String BYTE_CODE_USED_CLASSES_TABLE_NAME="DMH_CLSFIL_USDCLSS";
	 String BYTE_CODE_USED_CLASS_FIELD="USED_CLASS_NAME";
}
