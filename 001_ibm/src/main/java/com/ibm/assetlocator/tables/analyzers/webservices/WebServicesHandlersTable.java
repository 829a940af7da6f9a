package com.ibm.assetlocator.tables.analyzers.webservices;

import com.ibm.assetlocator.tables.analyzers.ExternalFeaturesTable;

/**
 * Defines the Web Services Handlers Table field names. 
 * Web Services 
 */
public interface WebServicesHandlersTable extends ExternalFeaturesTable {

    /** Table name */
    static final String TABLE_NAME = "DMH_WS_HANDLER";

    /** 
     * Name 
     * Name of the handler. Fully qualified class name. 
     * Handler class implements javax.xml.rpc.handler.Handler or 
     * extends javax.xml.rpc.handler.GenericHandler. 
     * handler class implementing the javax.xml.rpc.handler interface or 
     * extends javax.xml.rpc.handler.GenericHandler class. 
     */
    static final String NAME = "NAME";

    /** 
     * Class 
     * Class name of the handler which is at the Webservices descriptor. 
     * Value has hint that this is from Webservices desc. 
     * 
     * For EJBs, the name tag is optional; 
     * if it is not specified it defaults to the fully qualified name of the EJB class; 
     * if the details of the EJB can not be located within the application it is assumed to exist 
     * in an external EJB, e.g. another EAR, then the value of the name tag is recorded as the 
     * name of the EJB. 
     * Nevertheless the operation will be set to Unknown. 
     * It is only possible to locate EJBs defined within the application and not ejb which are defined 
     * in the external EAR or EJB jars. 
     */
    static final String CLASS = "CLASS";

    /** 
     * Port Component Table Primary key column
     * Foreign Key Reference 
     */
    static final String PORTCOM_ID = "PORTCOM_ID";
}
