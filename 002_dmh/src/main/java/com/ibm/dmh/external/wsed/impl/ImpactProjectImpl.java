package com.ibm.dmh.external.wsed.impl;

import com.ibm.dmh.external.wsed.ImpactProject;

/**
 * This implementation of the ImpactProject retains the status and URL as member variables
 */
public class ImpactProjectImpl implements ImpactProject {
	
	/**
	 * Copyright Statement
	 */
	public final static String COPY_RIGHT = "  Licensed Materials - Property of IBM, 5724-L44, " +
		"\u00a9 Copyright IBM Corp. 2007, 2008. All rights reserved.  US Government Users Restricted Rights - " +
		"Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp." ; //$NON-NLS-1$

	/**
	 * Plain holders with no checks: both are null until set, and the status is whatever string the
	 * setter last received.
	 */
	private String status, url ;
	
	/**
	 * Create an ImpactProject.
	 */
	public ImpactProjectImpl () {
	}
	
	/**
	 * Get the analysis status of the project.
	 */
	public String getAnalysisStatus() {
		return status ;
	}
	
	/**
	 * Set the analysis status of the project.
	 */
	public void setAnalysisStatus(String value) {
		status = value ;
	}
	
	/**
	 * Get the URL for displaying the results of impact analysis in the WS AA UI.
	 */
	public String getURL () {
		return url ;
	}
	
	/**
	 * Set the URL for displaying the results of impact analysis in the WS AA UI.
	 */
	public void setURL (String value) {
		url = value ;
	}
}
