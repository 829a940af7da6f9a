package com.ibm.assetlocator.tables.crawler;

/***
 * An interface for defining the table and fields in the FileToContainer cross table.
 * Crawler
 * File/Page Durable Data
 * Component Catalog
 */
public interface FileToContainerTable {
    /** FTC Table name **/
    public static final String FILE_TO_CONTAINER_TABLE_NAME = "DMH_FILE_TO_CONT";
    /**  FTC File Id Field **/
    public static final String FILE_TO_CONTAINER_FILE_ID_FIELD = "FILE_ID";      // INT NOT NULL
    /**  FTC Container Id Field  **/
    public static final String FILE_TO_CONTAINER_CONTAINER_ID_FIELD = "CONTAINER_ID";      // INT NOT NULL
}
