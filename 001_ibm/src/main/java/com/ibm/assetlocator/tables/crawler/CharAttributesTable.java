package com.ibm.assetlocator.tables.crawler;

/** Defines Common Character attributes of the File and Container tables 
 * - File Durable Data 
 * - Container Durable Data 
 */
public interface CharAttributesTable {
    /** Attribute Type ID **/
    public static final String CHAR_ATTR_ID_FIELD = "ATTR_TYPE_ID";    // INT NOT NULL
    /** Attribute Character Value **/
    public static final String CHAR_ATTR_VALUE_FIELD = "ATTR_CHAR_VALUE"; // VARCHAR (255) NOT NULL

    /** Version Attribute Type Id ***/
    public static final String CHAR_ATTR_ID_VALUE = "VERSION_ATTR_TYPE_ID";    // INT NOT NULL "CHAR" ATTRIBUTE 
}
