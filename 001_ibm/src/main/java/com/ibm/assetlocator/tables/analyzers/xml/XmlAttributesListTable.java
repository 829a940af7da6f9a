package com.ibm.assetlocator.tables.analyzers.xml;

import com.ibm.assetlocator.tables.analyzers.ExternalFeaturesTable;

/**
 * An interface defining XML Attribute List table name and column. 
 * XML.
 * Xml Analyzer
 */
public interface XmlAttributesListTable extends ExternalFeaturesTable {
    /** Table Name  */
    static public final String XML_ATTRIBUTE_LIST_TABLE_NAME = "DMH_XML_ATTLIST";
    /** Attribute List */
    static public final String XML_ATTRIBUTE_LIST_FIELD = "ATTLIST";    // VARCHAR (32K)
}
