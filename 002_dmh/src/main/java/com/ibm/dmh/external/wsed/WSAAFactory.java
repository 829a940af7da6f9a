package com.ibm.dmh.external.wsed;

import com.ibm.dmh.external.wsed.impl.LocalWSAAImpl;
import com.ibm.dmh.external.wsed.impl.WSAAImpl;

/**
 * A class used to create an instance of a WSAA interface, based on the connection
 * information passed in.
 */
public class WSAAFactory {

	/**
	 * Copyright Statement
	 */
    public final static String COPY_RIGHT = "  Licensed Materials - Property of IBM, 5724-L44, " +
		"\u00a9 Copyright IBM Corp. 2007, 2008. All rights reserved.  US Government Users Restricted Rights - " +
		"Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp." ; //$NON-NLS-1$

    /**
     * A constant which, when found as a Connection host, indicates that the client is hosted on the same
     * machine as the WS AA server.
     */
    private final static String LOCAL = "localhost" ; //$NON-NLS-1$
    
    /**
     * Create a WSAA instance, based on the connection information passed in to the method.
     * 
     * @param connection
     * 		the connection information used by the WS AA server
     * @return
     * 		an instance of WSAA for use by the client
     */
    public static WSAA createWSAA(Connection connection) {
    	if (LOCAL.equals(connection.getHost()))
    		return new LocalWSAAImpl () ;
    	else
    		return new WSAAImpl () ;
    }
    
    /**
     * Return whether or not a Local RAA is installed if this is local
     */
    public static boolean isLocalRaaInstalled() {
    	// Only passes the question on to the local implementation.
    	return LocalWSAAImpl.isLocalRaaInstalled();
    }
}
