package com.ibm.assetlocator.tables.analyzers.wsdl;

import com.ibm.assetlocator.tables.analyzers.ExternalFeaturesTable;

/**
 * Defines the WSDL Imports Table field names. 
 * WSDL 
 */
public interface WSDLImportsTable extends ExternalFeaturesTable {

    /** Table name */
    static final String TABLE_NAME = "DMH_WSDL_IMPORT";

    /** 
     * Location  
     * HRef  - for Xml schema import  
     * Location - for wsdl import  
     */
    static final String LOCATION = "LOCATION";

    /** 
     * NameSpace 
     */
    static final String NAMESPACE = "NAMESPACE";
}
