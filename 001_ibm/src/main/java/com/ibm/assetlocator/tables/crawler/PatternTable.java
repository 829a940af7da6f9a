package com.ibm.assetlocator.tables.crawler;

/**
 * An interface for defining the table and fields in the patterns table 
 * Pattern Class
 */
public interface PatternTable {
    /**  Table Name
    **/
    public static final String JP_PATTERN_TABLE_NAME = "DMH_JP_PATTERN";
    /**  Pattern ID field **/
    public static final String JP_PATTERN_ID_FIELD = "JP_PATTERN_ID";      // INT
    /**  Pattern Name field **/
    public static final String JP_PATTERN_NAME_FIELD = "NAME";     // VARCHAR (500)
    /**  Pattern Description field  **/
    public static final String JP_PATTERN_DESCRIPTION_FIELD = "DESCRIPTION";     // VARCHAR (500)
    /**  Pattern Label field  **/
    public static final String JP_PATTERN_LABEL_FIELD = "LABEL";          // VARCHAR (50)
    /**  Pattern's Site_ID field  **/
    public static final String JP_PATTERN_SITE_ID = "SITE_ID";          // INT
}
