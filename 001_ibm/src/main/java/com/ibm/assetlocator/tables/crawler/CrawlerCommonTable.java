package com.ibm.assetlocator.tables.crawler;

/**
 * Defines Common Columns for the crawler tables. 
 * Crawler.
 */
public interface CrawlerCommonTable {

    /**
     * Every crawler table that extends this interface inherits these columns. Both are nullable.
     */
    public static final String COMMON_CREATE_TOOL_ID = "CREATE_TOOL_ID";    // INT
    public static final String COMMON_CREATE_USER_ID = "CREATE_USER_ID";      // VARCHAR (255)

}
