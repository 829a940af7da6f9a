package com.ibm.assetlocator.tables.crawler;

/**
 * Defines the CONTAINER_CHAR_ATTRIBUTES table name and its fields.  
 * Container Durable Data 
 * Component Catalog
 */

public interface ContainerCharAttributesTable extends CharAttributesTable  {

    /** Table **/
    public static final String CONTAINER_CHAR_ATTR_TABLE_NAME = "DMH_CONT_CHAR_ATTR";
    /** Container ID Field**/
    public static final String CONTAINER_CHAR_ATTR_CONTAINER_ID_FIELD = "CONTAINER_ID";     // INT   NOT NULL
}
