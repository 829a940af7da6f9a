package com.ibm.assetlocator.tables.analyzers.wsdl;

import com.ibm.assetlocator.tables.analyzers.AnalyzersCommonTable;

/**
 * Defines the WSDL SOAP Binding Table field names. 
 * WSDL 
 */
public interface WSDLSOAPBindingTable extends AnalyzersCommonTable {
    
    /** Table name */
    static final String TABLE_NAME = "DMH_WSDL_BIND";

    /** 
     * Namespace 
     * Binding Namespace. 
     */
    static final String NAMESPACE = "NAMESPACE";

    /** 
     * Transport 
     * Transport of the binding. 
     */
    static final String TRANSPORT = "TRANSPORT";

    /** 
     * Style 
     * Style of the binding. 
     * Values : DOCUMENT_STYLE(0) RPC_STYLE(1)
     */
    static final String STYLE = "STYLE";

    /** 
     * Port Type Name 
     * Port Type Name referenced by Binding. 
     */
    static final String PORTTYPE_NAME = "PORTTYPE_NAME";

    /** 
     * Port Type Namespace 
     * Port Type Namespace referenced by  Binding. 
     */
    static final String PORTTYPE_NAMESPACE = "PORTTYPE_NAMESPACE";
    
    /** WSDL Soap Binding Style; Document **/
    static final Integer DOCUMENT_STYLE = new Integer(0);

    /** WSDL Soap Binding Style; RPC **/
    static final Integer RPC_STYLE = new Integer(1);
}
