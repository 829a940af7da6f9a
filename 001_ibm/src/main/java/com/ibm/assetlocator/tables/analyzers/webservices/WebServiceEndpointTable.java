package com.ibm.assetlocator.tables.analyzers.webservices;

import com.ibm.assetlocator.tables.analyzers.AnalyzersCommonTable;

/**
 * Defines the Web Services Endpoint Table field names.
 * Web Services 
 */
public interface WebServiceEndpointTable extends AnalyzersCommonTable {

    /** Table name */
    static final String TABLE_NAME = "DMH_WS_ENDPOINT";

    /** 
     * EndPoint Type 
     * Values : 
     * Server - this endpoint manages requests, 
     *          this bit is on for both client and server if same machine. 
     * Client - this endpoint is just to make WS calls to remote Machine. 
     */
    static final String TYPE = "TYPE";

    /** 
     * JAX-RPC location 
     * Value of location tag in JAX-RPC file. 
     */
    static final String JAXRPC_LOCATION = "JAXRPC_LOCATION";

    /** 
     * WSDL location
     * WSDL absolute path location value. 
     */
    static final String WSDL_LOCATION = "WSDL_LOCATION";

    /**
     * Server; 2
     */
    public static final Integer SERVER = new Integer(2);
    
    /**
     * Client; 1
     */
    public static final Integer CLIENT = new Integer(1);
    
}
