package com.ibm.assetlocator.tables.analyzers.webservices;

import com.ibm.assetlocator.tables.analyzers.ExternalFeaturesTable;

/**
 * Defines the Endpoint to SEI Mapping Table field names. 
 * Web Services 
 */
public interface EndpointSEIMappingTable extends ExternalFeaturesTable {

    /** Table name */
    static final String TABLE_NAME = "DMH_WS_SEI_MAP";

    /** 
     * SEI 
     * ServiceEndPointInterface class name 
     */
    static final String SEI_INTERFACE = "SEI_INTERFACE";

    /** 
     * Port Type Namespace 
     * WSDL Name space. 
     */
    static final String PORT_TYPE_NS = "PORT_TYPE_NS";

    /** 
     * Port Type Local Part 
     * WSDL Local Part. 
     */
    static final String PORT_TYPE_LP = "PORT_TYPE_LP";

    /** 
     * Bind Id Namespace 
     * WSDL Binding Id Name space. 
     */
    static final String WSDL_BIND_NS = "WSDL_BIND_NS";

    /** 
     * WSDL Binding Local Part 
     * WSDL Local Part. 
     */
    static final String WSDL_BIND_LP = "WSDL_BIND_LP";

    /** 
     * Web Service Endpoints Table Primary key column
     * Foreign Key Reference 
     */
    static final String SEI_ID = "SEI_ID";
}
