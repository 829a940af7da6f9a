/*
 * Holds servlet column names as string constants next to those inherited from AnalyzersCommonTable
 * and J2eeTables, but declares no table-name constant of its own.
 */
package com.ibm.assetlocator.tables.analyzers.servlet;

import com.ibm.assetlocator.tables.analyzers.AnalyzersCommonTable;
import com.ibm.assetlocator.tables.analyzers.J2eeTables;

public interface ServletTable extends AnalyzersCommonTable, J2eeTables {
	public final static String NAME = "NAME";
	public final static String DISPLAY_NAME = "DISPLAY_NAME";
	public final static String DESCRIPTION = "DESCRIPTION";
	public final static String WEB_TYPE = "WEB_TYPE";
	public final static String IMPLEMENTING_CLASS = "IMPLEMENTING_CLASS";
	public final static String IMPLEMENTING_JSP = "IMPLEMENTING_JSP";
	public final static String PARAMETERS = "PARAMETERS";

	/**
	 * Unlike the constants above, these two strings are data values rather than column names.
	 */
	public final static String SERVLET_TYPE = "Java Servlet";
	public final static String JSP_TYPE = "Jsp Servlet";
}
