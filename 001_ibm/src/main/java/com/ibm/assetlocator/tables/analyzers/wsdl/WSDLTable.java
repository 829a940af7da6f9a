package com.ibm.assetlocator.tables.analyzers.wsdl;

import com.ibm.assetlocator.tables.analyzers.AnalyzersCommonTable;

/**
 * Defines the WSDL Table field names. 
 * WSDL 
 */
public interface WSDLTable extends AnalyzersCommonTable {

    /** Table name */
    static final String TABLE_NAME = "DMH_WSDL";

    /** 
     * Main WSDL 
     * Main wsdl status.  
     * Values : Main(2) Imported(1) Unknown(0) 
     */
    static final String MAIN_WSDL = "MAIN_WSDL";

    /* Enumeration Values of WSDL's State */
    
    /** Status of WSDL; Main**/
    static public final Integer WSDL_IS_MAIN = new Integer(2);
    /** Status of WSDL; Imported but not main **/
    static public final Integer WSDL_IS_IMPORTED = new Integer(1);
}
