/*
 * Names the analysis queue table and its columns, with the integer codes for the analysis type and
 * queue status; callers that build queries on the queue use these names.
 */
package com.ibm.assetlocator;

// Constants used when dealing with the Analysis Queue Table
public interface QueueTable {

    // Analysis Queue
    public static final String ANALYSIS_QUEUE_TABLE_NAME = "DMH_ANALYSIS_QUEUE";

    // Table columns
    public static final String RELATED_ID_1 = "RELATED_ID_1";
    public static final String RELATED_ID_2 = "RELATED_ID_2";
    public static final String ANALYSIS_TYPE_CD = "ANALYSIS_TYPE_CD";
    public static final String CMPNT_TYPE_ID_1 = "CMPNT_TYPE_ID_1";
    public static final String CMPNT_TYPE_ID_2 = "CMPNT_TYPE_ID_2";
    public static final String CREATE_TIMESTAMP = "CREATE_TIMESTAMP";
    public static final String CREATE_TOOL_ID = "CREATE_TOOL_ID";
    public static final String CREATE_USER_ID = "CREATE_USER_ID";
    public static final String ANALYSIS_PARMS = "ANALYSIS_PARMS";

    // Analysis Types
    public static final int DIST_SCAN_ROOT_TYPE = 50;

    // Status
    public static final int READY_FOR_SCANNING = 20;
    public static final int READY_FOR_PPING = 21;
}
