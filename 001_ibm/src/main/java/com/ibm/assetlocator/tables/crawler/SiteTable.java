/*
 * Column-name constants for the DMH_SITE table, kept together so code that builds queries on sites
 * uses one spelling of each name.
 */
package com.ibm.assetlocator.tables.crawler;

/**
 *	Definition of the DMH_SITE table in the Content database.
 * </p>
 */
public interface SiteTable {

	/**
	 * The table name, not a column; the constants after it name its columns.
	 */
	public static final String SITE_TABLE_NAME = "DMH_SITE";
	public static final String SITE_ID_FIELD = "SITE_ID";
	public static final String SITE_PLATFORM_ID_FIELD = "PLATFORM_ID";
	public static final String SITE_UPDATE_TIMESTAMP_FIELD = "UPDATE_TIMESTAMP";
	public static final String SITE_HTTP_IP_NAME_FIELD = "HTTP_IP_NAME";
	public static final String SITE_FFS_IP_NAME_FIELD = "FFS_IP_NAME";
	public static final String SITE_NAME_FIELD = "NAME";
	public static final String SITE_DESCRIPTION_FIELD = "DESCRIPTION";

}
