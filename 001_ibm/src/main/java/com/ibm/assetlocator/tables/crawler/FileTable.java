package com.ibm.assetlocator.tables.crawler;

/**
 * Defines the file table name and its fields.
 * File/Page Durable Data
 * Component Catalog
 * File/Page/Image
 */
public interface FileTable extends CrawlerCommonTable {
    /**  File Table Name**/
    public static final String FILE_TABLE_NAME = "DMH_FILE";
    /**  FILE ID **/
    public static final String FILE_ID_FIELD = "FILE_ID";         // INT   NOT NULL
    /**  Time Stamp of FILE Table Create**/
    public static final String FILE_CREATE_TIMESTAMP_FIELD = "CREATE_TIMESTAMP";  // TIMESTAMP  NOT NULL
    /**  File Name **/
    public static final String FILE_NAME_FIELD = "FILE_NAME";     // VARCHAR (255) NOT NULL
    /**  Last Changed Timestamp  **/
    public static final String FILE_LAST_CHANGED_FIELD = "UPDATE_TIMESTAMP";  // TIMESTAMP  NOT NULL
    /**  This field in a physical db is not null and has no default value. It needs to 
     * have a value in order for the insertAnalysisData  to  work.  **/
    public static final String FILE_LANGUAGE_FIELD = "LANGUAGE_CD";   // int NOT NULL
    /**
     * ANALYSIS_STATUS_CD has the same column name as in ContainerTable.
     */
    public static final String FILE_TYPE_FIELD = "FILE_TYPE_CD";     
    public static final String FILE_FLAGS_FIELD = "ANALYSIS_STATUS_CD";

    /** File Class Type field value **/
    public static final String FILE_CMPNT_TYPE_NAME = "File";
    /**
     * Same value as RELATIONSHIP_CODE_FILE_VALUE in PhysicalResourceToApplicationTable. Change
     * both together.
     */
    public static final int FILE_CMPNT_TYPE_ID = 9;

    // flags field values 
    public static final String FILE_FLAGS_ANALYZED_VALUE = "C";
    /**
     * Same letters as the container flags: C marks an analyzed file and E a partial one.
     */
    public static final String FILE_FLAGS_PARTIAL_VALUE  = "E";
}
