package com.ibm.assetlocator.tables.analyzers.wsdl;

import com.ibm.assetlocator.tables.analyzers.AnalyzersCommonTable;

/**
 * Defines the WSDL Type Table field names. 
 * WSDL 
 */
public interface WSDLTypeTable extends AnalyzersCommonTable {

    /** Table name */
    static final String TABLE_NAME = "DMH_WSDL_TYPE";

    /** 
     * Namespace 
     * Namespace of this type 
     */
    static final String NAMESPACE = "NAMESPACE";

    /** 
     * Kind
     * Kind of the type.  
     * Values : ELEMENT(0) TYPE(1) 
     */
    static final String KIND = "KIND";
    
    /** WSDL Type Kind; Element **/
    static final Integer ELEMENT = new Integer(0);

    /** WSDL Type Kind; Type **/
    static final Integer TYPE= new Integer(1);

}
