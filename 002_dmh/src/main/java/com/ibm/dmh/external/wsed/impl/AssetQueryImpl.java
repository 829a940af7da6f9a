/*
 * Carries the asset-specific inputs of a query, namely which attribute names and which
 * relationship names to fetch, on top of the settings inherited from QueryImpl. Callers fill it in
 * and pass it to getAssets as an AssetQuery.
 */
package com.ibm.dmh.external.wsed.impl;

import com.ibm.dmh.external.wsed.AssetQuery;

/**
 * A subclass of QueryImpl, used to pass various details of the query (i.e. attributes to include..).
 * 
 */
public class AssetQueryImpl extends QueryImpl implements AssetQuery {

	/**
	 * Copyright Statement
	 */
	public final static String COPY_RIGHT = "  Licensed Materials - Property of IBM, 5724-L44, " +
		"\u00a9 Copyright IBM Corp. 2007, 2008. All rights reserved.  US Government Users Restricted Rights - " +
		"Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp." ; //$NON-NLS-1$

	/**
	 * Both arrays stay null until set, and each setter stores the caller's array reference itself,
	 * so later edits to that array show through.
	 */
	private String[] attributeNames ;
	private String[] relationshipNames ;
	
	public AssetQueryImpl () {
		super () ;
	}
	
	public String[] getAttributeNames() {
		return attributeNames ;
	}

	public String[] getRelationshipNames() {
		return relationshipNames ;
	}

	
	public void setAttributeNames(String[] names) {
		this.attributeNames = names ;
	}

	public void setRelationshipNames(String[] names) {
		this.relationshipNames = names ;
	}

}
