package com.ibm.assetlocator.tables.crawler;

/**
 * Defines the container table name and its fields. 
 * Container Durable Data.
 * Component Catalog.
 */
public interface ContainerTable extends CrawlerCommonTable {
    /**  Table **/
    public static final String CONTAINER_TABLE_NAME = "DMH_CONTAINER";
    /**  Container ID ***/
    public static final String CONTAINER_ID_FIELD = "CONTAINER_ID";    // INT   NOT NULL
    /**  Container name field ***/
    public static final String CONTAINER_NAME_FIELD = "CONTAINER_NAME";   // VARCHAR (255)
    /**  Field for containers parent id **/
    public static final String CONTAINER_PARENT_ID_FIELD = "PAR_CONTAINER_ID";  // INT   
    /**  Container crawler instance id **/
    public static final String CONTAINER_CRAWLER_INSTANCE_ID_FIELD = "RESOURCE_MNGR_ID";  // INT NOT NULL
    /**  Container create timestamp field **/ 
    public static final String CONTAINER_CREATE_TIMESTAMP_FIELD = "CREATE_TIMESTAMP";  // TIMESTAMP NOT NULL
    /** Site id **/
    public static final String CONTAINER_SITE_ID_FIELD = "SITE_ID";         // INT NOT NULL
    /** Crawl root id **/
    public static final String CONTAINER_CRAWL_ROOT_ID_FIELD ="CRAWL_ROOT_ID";   // INT

    /** Last Change Timestamp **/
    public static final String CONTAINER_LAST_CHANGED_FIELD = "LAST_CHANGED";      // TIMESTAMP	    NOT NULL

    /** Container type Field **/
    public static final String CONTAINER_TYPE_FIELD = "CONTAINER_TYPE_CD";
    /** Container Flags Field **/
    public static final String CONTAINER_FLAGS_FIELD = "ANALYSIS_STATUS_CD";

    /** Container class type field value **/
    public static final String CONTAINER_CMPNT_TYPE_NAME = "Container";
    /**
     * Same value as RELATIONSHIP_CODE_CONTAINER_VALUE in PhysicalResourceToApplicationTable.
     * Change both together so that container rows still match.
     */
    public static final int CONTAINER_CMPNT_TYPE_ID = 23;

    /**
     * These are the values of CONTAINER_TYPE_CD. DIR is for a directory and ARC is for an archive.
     */
    public static final String CONTAINER_TYPE_DIRECTORY_VALUE = "DIR";
    public static final String CONTAINER_TYPE_ARCHIVE_VALUE = "ARC";

    // Flags field values 
    public static final String CONTAINER_FLAGS_ANALYZED_VALUE = "C";
    /**
     * These are the values of ANALYSIS_STATUS_CD. C marks an analyzed container and E a partial
     * one. FileTable uses the same column name and the same letters, so keep the two sets aligned.
     */
    public static final String CONTAINER_FLAGS_PARTIAL_VALUE  = "E";
}
