package com.ibm.assetlocator.tables.analyzers.wsdl;

import com.ibm.assetlocator.tables.analyzers.AnalyzersCommonTable;

/**
 * Defines the WSDL PortType Table field names. 
 * WSDL 
 */
public interface WSDLPortTypeTable extends AnalyzersCommonTable {

    /** Table name */
    static final String TABLE_NAME = "DMH_WSDL_PORTTYPE";

    /** 
     * Namespace 
     * Port Type Namespace. 
     */
    static final String NAMESPACE = "NAMESPACE";
}
