package com.ibm.dmh.external.wsaadata;

/**
 * A factory for creating instances of the Asset object
 * 
 */
public class WsaaDataFactory {

	/**
	 * Copyright Statement
	 */
	public final static String COPY_RIGHT = "  Licensed Materials - Property of IBM, 5724-L44, " +
		"\u00a9 Copyright IBM Corp. 2007, 2008. All rights reserved.  US Government Users Restricted Rights - " +
		"Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp." ; //$NON-NLS-1$

	/**
	 * The one and only instance of a WsaaDataFactory
	 */
	private static WsaaDataFactory INSTANCE ;
	
	/**
	 * Create the data factory
	 */
	private WsaaDataFactory () {
	}
	
	/**
	 * Get the instance of the data factory
	 */
	public static WsaaDataFactory instance () {
		// Created on the first call; every later call returns that same instance.
		if (INSTANCE == null)
			INSTANCE = new WsaaDataFactory () ;
		return INSTANCE ;
	}

	/**
	 * Create an Asset for use with the WS AA APIs
	 * 
	 * @return an Asset
	 */
	public Asset createAsset () {
		// Each factory method returns a new object on every call; nothing is cached or shared
		// between callers.
		return new Asset () ;
	}
	
	/**
	 * Create an attribute value for use with the Asset class
	 * 
	 * @return an attribute value
	 */
	public AttributeValue createAttributeValue () {
		return new AttributeValue () ;
	}
	
	/**
	 * Create a relationship for use with the Asset class
	 * 
	 * @return a relationship
	 */
	public Relationship createRelationship () {
		return new Relationship () ;
	}
}
