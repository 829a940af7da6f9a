package com.ibm.assetlocator.tables.analyzers.xml;

import com.ibm.assetlocator.tables.analyzers.ExternalFeaturesTable;

/**
 * An interface defining XML Elements table name and column.
 * XML.
 * XML Analyzer
 */
public interface XmlElementsTable extends ExternalFeaturesTable {
    /** Table Name */
    static public final String XML_ELEMENTS_TABLE_NAME = "DMH_XML_ELEMENTS";
    /** Element Name */
    static public final String XML_ELEMENT_FIELD = "ELEMENT";    // VARCHAR (1K) NOT NULL
}
