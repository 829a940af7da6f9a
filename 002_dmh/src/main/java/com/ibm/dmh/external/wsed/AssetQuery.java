package com.ibm.dmh.external.wsed;

/**
 * An interface extending com.ibm.dmh.external.wsed.Query for methods
 * used to query for assets
 */
public interface AssetQuery extends Query {

	/**
	 * Copyright Statement
	 */
	public final static String COPY_RIGHT = "  Licensed Materials - Property of IBM, 5724-L44, " +
		"\u00a9 Copyright IBM Corp. 2007, 2008. All rights reserved.  US Government Users Restricted Rights - " +
		"Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp." ; //$NON-NLS-1$

	/**
	 * Set thenames of the attributes which should be returned in the query
	 * 
	 * @param names the names of the attributes which should be returned in the query
	 */
	public void setAttributeNames(String[] names) ;
	
	/**
	 * Get the names of the attributes which should be returned in the query
	 * 
	 * @return the names of the attributes which should be returned in the query
	 */
	public String[] getAttributeNames() ;
	
	/**
	 * Set the names of the relationships whose assets should be related in the query.
	 * 
	 * @param names the names of the relationships whose assets should be related in the query
	 */
	public void setRelationshipNames(String[] names) ;
	
	/**
	 * Get the names of the relationships whose assets should be related in the query.
	 * 
	 * @return the names of the relationships whose assets should be related in the query
	 */
	public String[] getRelationshipNames() ;
}
