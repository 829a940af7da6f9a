package com.ibm.assetlocator.tables.crawler;

/**
 * Defines MEM_NUM_ATTRIBUTE Table and its field names.  
 * File Durable Data
 */
public interface MemNumberAttributeTable {

    /** Table Name of MEM_NUM_ATTRIBUTE **/
    public static final String MEM_NUM_ATTR_TABLE_NAME = "DMH_MEM_NUM_ATTR";
    /** Member Id Field **/
    public static final String MEM_NUM_ATTR_MEMBER_ID_FIELD = "MEMBER_ID";      // INT NOT NULL
    /** Attribute Id Field **/
    public static final String MEM_NUM_ATTR_TYPE_ID_FIELD = "ATTR_TYPE_ID";    // INT NOT NULL    
    /** Number Value Field **/
    public static final String MEM_NUM_ATTR_NUM_VALUE_FIELD = "ATTR_NUM_VALUE"; // DECIMAL (10,0) NOT NULL DEFAULT -1 
    /** Creation Id **/
    public static final String MEM_NUM_ATTR_CREATE_TOOL_ID_FIELD = "CREATE_TOOL_ID";

    /** File Size Attribute Id Value **/
    public static final String MEM_NUM_ATTR_FILE_SIZE_ID_VALUE = "FILE_SIZE_ATTR_TYPE_ID";
    /** Line Count Attribute Id Value **/
    public static final String MEM_NUM_ATTR_LINE_COUNT_ID_VALUE = "LINE_COUNT_ATTR_TYPE_ID";
}
