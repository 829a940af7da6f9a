package com.ibm.dmh.external.wsed;

/**
 * An interface which defines the methods to be used for a query
 */
public interface Query {

	/**
	 * Copyright Statement
	 */
	public final static String COPY_RIGHT = "  Licensed Materials - Property of IBM, 5724-L44, " +
		"\u00a9 Copyright IBM Corp. 2007, 2008. All rights reserved.  US Government Users Restricted Rights - " +
		"Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp." ; //$NON-NLS-1$

	/**
	 * Get the pattern which matches the name of the resource which the user should like to use in the query.
	 * 
	 * @return the pattern which matches the name of the resource which the user would like to use in the query
	 */
	public String getNamePattern () ;
	
	/**
	 * Set the pattern which matches the name of the resource which the user should like to use in the query.
	 * 
	 * @param namePattern the pattern which matches the name of the resource which the user would like to use in the query
	 */
	public void setNamePattern (String namePattern) ;
	
	/**
	 * Get the patter which matches the name of the container of the resource which the user would like to use in the query.
	 * 
	 * @return the pattern which matches to the name of the container of the resource which the user would like to use in the query
	 */
	public String getContainerNamePattern () ;
	
	/**
	 * Set the patter which matches the name of the container of the resource which the user would like to use in the query.
	 * 
	 * @param containerNamePattern the pattern which matches to the name of the container of the resource which the user would like to use in the query
	 */
	public void setContainerNamePattern (String containerNamePattern) ;
	
	/**
	 * Get the type of resource which the user would like to use in a query.
	 * 
	 * @return the type of resource which the user would like to use in a query
	 */
	public String getType () ;
	
	/**
	 * Set the type of resource which the user would like to use in a query.
	 * 
	 * @param type the type of resource which the user would like to use in a query.
	 */
	public void setType (String type) ;
}
