package com.ibm.assetlocator.tables.analyzers.wsdl;

import com.ibm.assetlocator.tables.analyzers.AnalyzersCommonTable;

/**
 * Defines the WSDL Service Ports Table field names. 
 * WSDL 
 */
public interface WSDLServicePortTable extends AnalyzersCommonTable {

    /** Table name */
    static final String TABLE_NAME = "DMH_WSDL_PORT";

    /** 
     * Name 
     * Port Name. 
     */
    static final String NAME = "NAME";

    /** 
     * Binding Port Name
     * Binding Name referenced by Port. Binding Local Part. 
     */
    static final String BINDING_PORT_NAME = "BINDING_PORT_NAME";

    /** 
     * Binding Port Name Space 
     * Binding Namespace referenced by Port. Binding Namespace. 
     */
    static final String BINDING_PORT_NAMESPACE = "BINDING_PORT_NMSPC";

    /** 
     * Port Address 
     * SOAP Address URL, tag SOAP_ADDRESS_LOCATION 
     */
    static final String PORT_SOAP_ADDRESS = "PORT_SOAP_ADDRESS";
}
