package com.ibm.assetlocator.tables.crawler;

/**
 * Description of the DMH_RE_JP table in the Content database 
 */
public interface RuntimeEnvToPattern {
	/**
	 * Defult name of the DMH_RE_JP table
	 */
	public static final String RE_TO_JP_TABLE_NAME = "DMH_RE_JP";
	/**
	 * The RUNTIME_ENV_ID field
	 */
	public static final String RE_TO_JP_ENV_ID_FIELD = "RUNTIME_ENV_ID";
	/**
	 * The JP_PATTERN_ID field
	 */
	public static final String RE_TO_JP_PATTERN_ID_FIELD = "JP_PATTERN_ID";
}
