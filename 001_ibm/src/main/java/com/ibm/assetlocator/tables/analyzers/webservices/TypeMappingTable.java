package com.ibm.assetlocator.tables.analyzers.webservices;

import com.ibm.assetlocator.tables.analyzers.ExternalFeaturesTable;

/**
 * Defines the Type Mapping Table field names. 
 * Web Services 
 */
public interface TypeMappingTable extends ExternalFeaturesTable {

    /** Table name */
    static final String TABLE_NAME = "DMH_WS_TYP_MAP";

    /** 
     * Type local part in the WSDL 
     */
    static final String WSDL_NAME = "TYPE_LP";

    /** 
     * Type Namespace in the WSDL 
     */
    static final String WSDL_NAMESPACE = "TYPE_NS";

    /** 
     * Class name 
     */
    static final String CLASS = "JAVA_CLASS";
}
