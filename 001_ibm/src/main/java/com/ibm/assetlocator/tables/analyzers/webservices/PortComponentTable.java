package com.ibm.assetlocator.tables.analyzers.webservices;

import com.ibm.assetlocator.tables.analyzers.ExternalFeaturesTable;

/**
 * Defines the Port Component Table field names. 
 * Web Services 
 */
public interface PortComponentTable extends ExternalFeaturesTable {

    /** Table name */
    static final String TABLE_NAME = "DMH_WS_PORTCOM";

    /** 
     * Name
     * Name of the port component. 
     *  
     * This is used both inside the deployment descriptor if multiple port components are defined 
     * and as the local part in the WSDL. 
     */
    static final String NAME = "NAME";

    /** 
     * Port Name space 
     * WSDL Name space. 
     */
    static final String WSDL_PORT_NS = "WSDL_PORT_NS";

    /** 
     * Port Local Part 
     * WSDL Local Part. 
     */
    static final String WSDL_PORT_LP = "WSDL_PORT_LP";

    /** 
     * Service Endpoint Interface 
     * Service Endpoint Interface implementation name. 
     * SEI usually implements the Service EndPoint interface of the WSDL. 
     * This Handler class implements the SEI. 
     */
    static final String SEI = "SEI";

    /** 
     * Service Implementation bean 
     * Service Implementation bean class name. 
     * Service implementation bean class name.  
     * This class handles the soap request. Any class implementing javax.xml.rpc.server.ServiceLifecycle 
     * is considered to be a Servlet based Class (JAX-RPC Services). The class doesnt have to implement 
     * SEI if SEI exists. 
     */
    static final String SERVICE_IMPL_BEAN = "SERVICE_IMPL_BEAN";

    /** 
     * Service Implementation type 
     * Service Implementation type. (Enumeration Servlet=2, EJB=1, Unknown=0) 
     * if SERVICE_IMPL_BEAN is of type ejb then ServiceImplType is EJB, 
     * if SERVICE_IMPL_BEAN is servlet then ServiceImplType is servlet. 
     */
    static final String SERVICE_IMPL_TYPE = "SERVICE_IMPL_TYPE";

    /** 
     * Service Endpoint Interface Table Primary key column
     * Foreign Key Reference 
     */
    static final String PORTCOM_ID = "PORTCOM_ID";

    /**
     * Servlet Type; 2
     */
    public static final Integer SERVLET = new Integer(2);
    
    /**
     * EJB Type; 1
     */
    public static final Integer EJB = new Integer(1);
    
    /**
     * Default Type; 0
     */
    public static final Integer DEFAULT = new Integer(0);
}
