package com.ibm.assetlocator.tables.analyzers.wsdl;

import com.ibm.assetlocator.tables.analyzers.ExternalFeaturesTable;

/**
 * Defines the WSDL PortType Operations Table field names. 
 * WSDL 
 */
public interface WSDLPortTypeOperationTable extends ExternalFeaturesTable {

    /** Table name */
    static final String TABLE_NAME = "DMH_WSDL_OPR";

    /** 
     * Name 
     * Operation Name. 
     */
    static final String NAME = "NAME";

    /** 
     * Kind
     * Operation Kind.  
     * Values : REQUEST_RESPONSE(0) ONE_WAY(1) NOTIFY(2) 
     */
    static final String KIND = "KIND";
}
