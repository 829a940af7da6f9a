package com.ibm.assetlocator.tables.analyzers.eventListener;

import com.ibm.assetlocator.tables.analyzers.AnalyzersCommonTable;
import com.ibm.assetlocator.tables.analyzers.J2eeTables;

/**
 * This class provides attributes for an EventListener artifact within Asset Locator.
 * 
 */
public interface EventListenerTable extends AnalyzersCommonTable, J2eeTables {
	/**
	 * Same column strings as FilterTable's NAME and CLASS_NAME, but they belong to table
	 * DMH_EVENT_LISTENER.
	 */
	public static final String NAME = "NAME";
	public static final String CLASS_NAME = "CLASS_NAME";
	public static final String EVENT_LISTENER_TABLE_NAME = "DMH_EVENT_LISTENER";
}
