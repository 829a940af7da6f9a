package com.ibm.dmh.external.wsed;

/**
 * An exception to reported when attempting to invoke an API for which a connection to a server
 * was expected to exist but could not be established.
 */
public class NotConnectedException extends RuntimeException {

	/**
	 * Copyright Statement
	 */
	public final static String COPY_RIGHT = "  Licensed Materials - Property of IBM, 5724-L44, " +
		"\u00a9 Copyright IBM Corp. 2007, 2008. All rights reserved.  US Government Users Restricted Rights - " +
		"Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp." ; //$NON-NLS-1$

}
