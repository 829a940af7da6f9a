/*
 * Context keys that WASRoot sets as overrides for the WAS, Java, extension-directory and
 * database-driver paths.
 */
package com.ibm.assetlocator.crawler.was;

public interface WASContextParams {
	public final static String WAS_HOME = "wasHome";

	public final static String JAVA_HOME = "javaHome";

	public final static String WS_EXT_DIRS = "ws_ext_dirs";

	public final static String DB_DRIVER_PATH = "dbdriverPath";
}
