package com.ibm.assetlocator.tables.analyzers.tag;

import com.ibm.assetlocator.tables.analyzers.ExternalFeaturesTable;

/**
 * "Private" tables. Every entry is bounded by a tag entry in the DMH_Tag table. See {@link TagTable}
 * 
 */
public interface TagAttributesNameTable extends ExternalFeaturesTable {
	/**
	 * Holds only attribute names, one per row, each bounded by its owning tag entry.
	 */
	public final static String TAG_ATTRIBUTES_NAME_TABLE_NAME = "DMH_TAG_ATTRS_NAME";
	public final static String TAG_ATTRIBUTES_NAME_FIELD = "ATTRS_NAME";
}
