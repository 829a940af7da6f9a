package com.ibm.assetlocator.tables.crawler;

/**
 * Defines the crawler instance (resource manager) table name and its fields.
 * Site
 * Component Catalog
 */
public interface CrawlerInstanceTable extends CrawlerCommonTable {
    /**  Table Name **/
    public static final String CI_TABLE_NAME = "DMH_RESOURCE_MNGR";

    /** CI Id **/
    public static final String CI_ID_FIELD = "RESOURCE_MNGR_ID";      // INT	NOT NULL
    /**  CI Site ID **/
    public static final String CI_SITE_ID_FIELD = "SITE_ID";               // INT	NOT NULL
    /** CI Name **/
    public static final String CI_NAME_FIELD = "RESOURCE_NAME";         // VARCHAR (200)
    /**  CI Type **/
    public static final String CI_TYPE_FIELD = "RESOURCE_TYPE";        // VARCHAR (10)
    /**  CI Create Timestamp **/
    public static final String CI_CREATE_TIMESTAMP_FIELD = "CREATE_TIMESTAMP"; //TIMESTAMP NOT NULL
}
