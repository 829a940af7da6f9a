/*
 * Names one column, TYPE, under the constant REFTYPE; this is the same text as AssetsTable.TYPE.
 */
package com.ibm.assetlocator.tables;

public interface RefsTable {
	String REFTYPE = "TYPE";
}
