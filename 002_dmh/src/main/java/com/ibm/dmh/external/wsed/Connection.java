package com.ibm.dmh.external.wsed;

/**
 * An interface containing the information needed to connect to a WS AA server.
 * Clients pass in an instance of this interface when calling the connect() method in
 * the WSAA interface.
 */
public interface Connection {

	/**
	 * Copyright Statement
	 */
	public final static String COPY_RIGHT = "  Licensed Materials - Property of IBM, 5724-L44, " +
		"\u00a9 Copyright IBM Corp. 2007, 2008. All rights reserved.  US Government Users Restricted Rights - " +
		"Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp." ; //$NON-NLS-1$

	/**
	 * Get the host name of the host to connect to
	 * 
	 * @return the host name of the host to connect to
	 */
	public String getHost () ;
	
	/**
	 * Set the host name of the host to connect to
	 * 
	 * @param host the host name of the host to connect to
	 */
	public void setHost (String host) ;
	
	/**
	 * Get the port to use to connect to the host
	 * 
	 * @return the port to use to connect to the host
	 */
	public String getPort () ;
	
	/**
	 * Set the port to use to connect to the host
	 * 
	 * @param port the port to use to connect to the host
	 */
	public void setPort (String port) ;
	
	/**
	 * Get the userid to use to connect to the host
	 * 
	 * @return the userid to use to connect to the host
	 */
	public String getUserId () ;
	
	/**
	 * Set the userid to use to connect to the host
	 * 
	 * @param userId the userid to use to connect to the host
	 */
	public void setUserId (String userId) ;
	
	/**
	 * Get the password to use to connect to the host
	 * 
	 * @return the password to use to connect to the host
	 */
	public String getPassword () ;
	
	/**
	 * Set the password to use to connect to the host
	 * 
	 * @param password the password to use to connect to the host
	 */
	public void setPassword (String password) ;
}
