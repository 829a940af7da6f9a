package com.ibm.assetlocator.tables.crawler;

/** Defines "DMH_ACTIVITY_LOG" table and table's column names 
 * - Activity Log
 * - Crawl Root
 */
public interface ActivityLogTable extends CrawlerCommonTable  {
    /** The name of the table **/
    public static final String ACTIVITY_LOG_TABLE_NAME = "DMH_ACTIVITY_LOG";
    /** Component type **/
    public static final String CMPNT_TYPE_ID_FIELD = "CMPNT_TYPE_ID";     // INT NOT NULL
    /** Related component type id 1 number **/
    public static final String RELATED_ID_1_FIELD = "RELATED_ID_1";    // INT NOT NULL
    /** Create Timestamp **/
    public static final String CREATE_TIMESTAMP_FIELD = "CREATE_TIMESTAMP"; // TIMESTAMP NOT NULL
    /** Analysis Type **/
    public static final String ANALYSIS_TYPE_FIELD = "ANALYSIS_TYPE";    // CHAR (10) NOT NULL
    /**  Step **/
    public static final String STEP_FIELD = "STEP";         // VARCHAR (100) NOT NULL
    /**  Return Code **/
    public static final String RC_FIELD = "RC";           // INT
    /** Message Text **/
    public static final String MESSAGE_TEXT_FIELD = "MESSAGE_TEXT";   // VARCHAR(1000)
}
