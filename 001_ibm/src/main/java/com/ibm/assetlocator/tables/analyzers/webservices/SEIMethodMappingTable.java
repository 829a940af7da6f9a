package com.ibm.assetlocator.tables.analyzers.webservices;

import com.ibm.assetlocator.tables.analyzers.ExternalFeaturesTable;

/**
 * Defines the SEI Method Mapping Table field names. 
 * Web Services 
 */
public interface SEIMethodMappingTable extends ExternalFeaturesTable {

    /** Table name */
    static final String TABLE_NAME = "DMH_WS_MTD_MAP";

    /** 
     * SEI Table Primary key column 
     * Foreign Key Reference  
     */
    static final String SEI_ID = "SEI_ID";

    /** 
     * Java Method Name 
     */
    static final String JAVA_METHOD_NAME = "JAVA_METHOD_NAME";

    /** 
     * WSDL Operation Name 
     */
    static final String WSDL_OPERATION_NAME = "WSDL_OPERATION_NAM";

    /** 
     * Operation Fully Qualified Name. 
     * This field is info from SEI Classes, if this operation does not belongs to this SEI it should be Null. 
     */
    static final String JAVA_METHOD_FQ_NAME = "JAVA_METHOD_FQ_NAM";
}
