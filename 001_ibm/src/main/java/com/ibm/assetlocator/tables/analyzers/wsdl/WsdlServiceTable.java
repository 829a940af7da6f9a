package com.ibm.assetlocator.tables.analyzers.wsdl;

import com.ibm.assetlocator.tables.analyzers.AnalyzersCommonTable;

/**
 * Defines the WSDL Service Table field names. 
 * WSDL 
 */
public interface WsdlServiceTable extends AnalyzersCommonTable {

    /** Table name */
    static final String TABLE_NAME = "DMH_WSDL_SERVICE";

    /** 
     * Namespace 
     * Namespace of the service. 
     */
    static final String NAMESPACE = "NAMESPACE";

    /** 
     * WSDL Location 
     * WSDL location from which the Service is generated.  
     */
    static final String WSDL_LOCATION = "WSDL_LOCATION";
}
