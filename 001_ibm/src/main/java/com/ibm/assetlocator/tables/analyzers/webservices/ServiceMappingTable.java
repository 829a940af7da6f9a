package com.ibm.assetlocator.tables.analyzers.webservices;

import com.ibm.assetlocator.tables.analyzers.ExternalFeaturesTable;

/**
 * Defines the SEI Ports Mapping Table field names. 
 * Web Services 
 */
public interface ServiceMappingTable extends ExternalFeaturesTable {
    /** Table name */
    static final String TABLE_NAME = "DMH_WS_SRV_MAP";

    /** 
     * Service Interface 
     * Fully Qualified Service Interface Name 
     */
    static final String SERVICE_INTERFACE = "SERVICE_INTERFACE";

    /** 
     * Service Name space 
     * WSDL Name space. 
     */
    static final String SERVICE_NS = "SERVICE_NS";

    /** 
     * Service Local Part 
     * WSDL Local Part. 
     */
    static final String SERVICE_LP = "SERVICE_LP";
}
