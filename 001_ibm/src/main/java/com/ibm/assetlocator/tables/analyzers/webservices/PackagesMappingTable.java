package com.ibm.assetlocator.tables.analyzers.webservices;

import com.ibm.assetlocator.tables.analyzers.ExternalFeaturesTable;

/**
 * Defines the Packages Mapping table's column names.
 * Web Services 
 */

public interface PackagesMappingTable extends ExternalFeaturesTable {

    /** Table name */
    static final String TABLE_NAME = "DMH_WS_PKG_MAP";

    /** 
     * Package Name 
     * Default package name for generated classes. 
     * This package is specified in the webservices.xml deployment descriptor. 
     * The implementation control many aspects and the supporting class names.  
     * All default class names start with this name.  
     */
    static final String PACKAGE_NAME = "PACKAGE_NAME";

    /** 
     * Namespace 
     * This namespace is specified in the WSDL. 
     * WSDL namespace field is mapped to the package name.
     */
    static final String NAMESPACE = "NAMESPACE";
}
