package com.ibm.assetlocator.tables.crawler;

/** Defines Character Property Table and its column names 
 * - Post Processing 
 * - Application Name Qualification 
 * - Container Durable Data
 * - File Durable Data  
 * - Java Class Names Durable Data
 */
public interface CharPropertyTable {

    /** Table name **/
    public static final String CHAR_PROPERTY_TABLE_NAME = "DMH_CHAR_PROPERTY";
    /** Component Type ID**/
    public static final String CHAR_PROPERTY_CMPNT_TYPE_ID = "CMPNT_TYPE_ID";    // INT NOT NULL
    /** Relationship ID 1 **/
    public static final String CHAR_PROPERTY_RELATED_ID_1 = "RELATED_ID_1";     // INT NOT NULL
    /** Relationship ID 2 **/
    public static final String CHAR_PROPERTY_RELATED_ID_2 = "RELATED_ID_2";     // INT NOT NULL
    /** Relationship ID 3 **/
    public static final String CHAR_PROPERTY_RELATED_ID_3 = "RELATED_ID_3";     // INT NOT NULL
    /** Attribute Type Id **/
    public static final String CHAR_PROPERTY_ATTR_TYPE_ID = "ATTR_TYPE_ID";     // INT NOT NULL
    /** Creation Id**/
    public static final String CHAR_PROPERTY_CREATE_TOOL_ID = "CREATE_TOOL_ID";   // INT NOT NULL
    /** Character Property Value **/
    public static final String CHAR_PROPERTY_CHAR_VALUE = "CHAR_VALUE";       // VARCHAR (255) NOT NULL
    /** MD Hash Attribute Type Id **/
    public static final String CHAR_PROPERTY_MD_HASH_ATTR_TYPE_ID_VALUE = "MD_HASH_ATTR_TYPE_ID";
}
