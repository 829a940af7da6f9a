package com.ibm.dmh.external.wsed;

/**
 * An interface representing the project created by calling the impactAnalysis method of WSAA.
 */
public interface ImpactProject {

	/**
	 * Copyright Statement
	 */
	public final static String COPY_RIGHT = "  Licensed Materials - Property of IBM, 5724-L44, " +
		"\u00a9 Copyright IBM Corp. 2007, 2008. All rights reserved.  US Government Users Restricted Rights - " +
		"Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp." ; //$NON-NLS-1$

	/**
	 * Get the analysis status of the impact project.  This is typically used to determine when the impact analysis
	 * is finished being built (i.e. if the status if either "Error" or "Complete", the process is complete).
	 * 
	 * @return the analysis status of the impact project
	 */
	public String getAnalysisStatus ();
	
	/**
	 * Set the analysis status of the project.
	 * 
	 * @param value the analysis status of the impact project
	 */
	public void setAnalysisStatus (String value);
	
	/**
	 * Get the URL of the impact project (which can be displayed in the WS AA UI)
	 * 
	 * @return the URL of the impact project
	 */
	public String getURL () ;
	
	/**
	 * Set the URL of the impact project
	 * 
	 * @param value the URL of the impact project
	 */
	public void setURL (String value) ;
}
