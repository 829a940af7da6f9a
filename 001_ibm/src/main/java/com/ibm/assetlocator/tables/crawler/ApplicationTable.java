package com.ibm.assetlocator.tables.crawler;

/**
 * Defines the application table name and its fields. 
 * Site
 * Component Catalog
 * Parent Application
 */
public interface ApplicationTable extends CrawlerCommonTable {
    /** Application Table */
    public static final String APPLICATION_TABLE_NAME = "DMH_APPLICATION";
    /**  Application Id***/
    public static final String APPLICATION_ID_FIELD = "APPLICATION_ID";    // INT   NOT NULL 
    /**  Parent Id***/
    public static final String APPLICATION_PARENT_ID_FIELD = "PARENT_APPL_ID";   // INT
    /**  Scan timestamp ***/
    public static final String APPLICATION_SCAN_TIMESTAMP_FIELD = "SCAN_TIMESTAMP"; // TIMESTAMP	NOT NULL
    /**  Short Name of the Application ***/
    public static final String APPLICATION_SHORT_NAME_FIELD = "SHORT_NAME";        // VARCHAR(30) NOT NULL
    /** Description of the Application **/
    public static final String APPLICATION_DESCRIPTION_FIELD = "DESCRIPTION";        // VARCHAR(100) NOT NULL
    /** Name of the Application **/
    public static final String APPLICATION_NAME_FIELD = "NAME";        // VARCHAR(100) NOT NULL
}
