package com.ibm.assetlocator.tables.crawler;

/**
 * Defines the FILE_CHAR_ATTRIBUTES table name and its field names.  
 * File Durable Data, file attributes table 
 * CLASS File/Page/Image
 */
public interface FileCharAttributesTable extends CharAttributesTable {

    /** Table Name **/
    public static final String FILE_CHAR_ATTR_TABLE_NAME = "DMH_MEM_CHAR_ATTR";
    /** File ID field **/
    public static final String FILE_CHAR_ATTR_FILE_ID_FIELD = "MEMBER_ID"; // INT NOT NULL
}
