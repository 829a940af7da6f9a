package com.ibm.assetlocator.tables.analyzers.xml;

import com.ibm.assetlocator.tables.analyzers.AnalyzersCommonTable;
import com.ibm.assetlocator.tables.analyzers.J2eeTables;

/**
 * An interface defining XML table name and columns 
 * XML.
 * XML Analyzer
 */
public interface XmlTable extends AnalyzersCommonTable, J2eeTables {

    /** Flag for Internal Entities defined */
    static public final String INTERNAL_ENTITIES = "INTERNAL_ENTITIES";    // SMALLINT NOT NULL DEFAULT 0
    /** DTD Name **/
    static public final String DTD_NAME = "DTD_NAME";        // VARCHAR (1K)	         /** Document Type **/
    /** DTD System ID **/
    static public final String DTD_SYSTEMID = "DTD_SYSTEMID";    // VARCHAR (1K)
    /** DTD Public ID **/
    static public final String DTD_PUBLICID = "DTD_PUBLICID";    // VARCHAR (1K)
    /** DTD file name */
    static public final String FILENAME = "FILENAME";        // VARCHAR (1K)	         /** Value for Document Type is the file name where DTD is stored  **/
}
