package com.ibm.assetlocator.tables.crawler;

/**
 * Defines the crawl root table name and its fields.
 * Component Catalog
 * Site
 * Resource Manager
 */
public interface CrawlRootTable {
    /**  Table Name **/
    public static final String CRAWL_ROOT_TABLE_NAME = "DMH_CRAWL_ROOT";
    /**  Crawl Root ID**/
    public static final String CRAWL_ROOT_ID_FIELD = "CRAWL_ROOT_ID";       // INT NOT NULL
    /**  CrawlRoot Crawler Instance ID**/
    public static final String CRAWL_ROOT_CRAWLER_INSTANCE_ID_FIELD = "RESOURCE_MNGR_ID";  // INT NOT NULL
    /** Crawl Root Name **/
    public static final String CRAWL_ROOT_NAME_FIELD = "CRAWL_ROOT_NAME";     // VARCHAR (100)  
    /**  Crawl Root Description **/
    public static final String CRAWL_ROOT_DESCRIPTION_FIELD = "DESCRIPTION";     // VARCHAR (2000)
    /**  Crawl Root Status.  The status field of crawl root table has a very simple 
     * set of values.**/
    public static final String CRAWL_ROOT_STATUS_FIELD = "STATUS";	      // SMALLINT NOT NULL
    /**
     * LAST_SCANNED and RUNTIME_ENV_ID are nullable, unlike STATUS.
     */
    public static final String CRAWL_ROOT_LAST_SCANNED_FIELD = "LAST_SCANNED";      // TIMESTAMP		
    public static final String CRAWL_ROOT_RUNTIME_ENV_ID_FIELD = "RUNTIME_ENV_ID";      // INT
    /**  Crawl Root User Name **/
    public static final String CRAWL_ROOT_USERNAME_FIELD = "USERNAME";      

    /**
     * These values are stored in the SMALLINT NOT NULL STATUS column. Each must stay distinct,
     * because a row holds exactly one status.
     */
    public static final int CRAWL_ROOT_STATUS_NEVER_SCANNED = 1;
    public static final int CRAWL_ROOT_STATUS_QUEUED_FOR_SCAN = 2;
    public static final int CRAWL_ROOT_STATUS_SCANNING = 3;
    public static final int CRAWL_ROOT_STATUS_QUEUED_FOR_POSTPROCESSING = 4;
    public static final int CRAWL_ROOT_STATUS_POSTPROCESSING = 5;
    public static final int CRAWL_ROOT_STATUS_FINISHED = 6;
    public static final int CRAWL_ROOT_STATUS_MARKED_FOR_DELETE = 7;

    /**
     * The failure codes lie outside 1 to 7, so a range test over the normal states never counts a
     * failed root among them.
     */
    public static final int CRAWL_ROOT_STATUS_SCAN_FAILED = 13;
    public static final int CRAWL_ROOT_STATUS_PP_FAILED = 15;
    public static final int CRAWL_ROOT_STATUS_DELETE_FAILED = 17;

}
