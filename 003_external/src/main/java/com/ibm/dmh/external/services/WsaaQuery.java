package com.ibm.dmh.external.services;

import com.ibm.dmh.WsaaExternalConfig;
import com.ibm.dmh.external.util.WsaaExternalEngine;
import com.ibm.dmh.model2.AssetType;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Criteria for Asset Queries
 */
public class WsaaQuery {
	static final String copyright =
		"Licensed Material - Property of Examplesoft"	+ "\n" +
		"5655-D92"	+ "\n" +
		"(C) Copyright Examplesoft 2004" + "\n" +
		"The source code for this program is not published or otherwise" + "\n" +
		"divested of its trade secrets, irrespective of what has been" + "\n" +
		"deposited with the U.S. Copyright Office.";

	




	/**
	 * The assets name supports wild card patterns.
	 * If null, matches all
	 */
	protected String namePattern = null;




	/**
	 * The associated assets container name supports wild card patterns.
	 * Only valid for Programs and Files
	 * If null, matches all
	 */
	protected String containerNamePattern = null;




	/**
	 * assetType name of the queried assets; required.
	 * @see #setAssetTypeName(String)
	 */
	protected String assetTypeName = null;




	/**
	 * Attribute names to return
	 * If empty, no attributes are requested
	 * @see #getRequestedAttributeNames()
	 */
	protected Set requestedAttributeNames = new HashSet();


	/**
	 * Extract assets related by Project container
	 * If null, search across all projects
	 */
	WsaaAssetKey project = null;


	/**
	 * Extract assets related by Application container
	 * If null, search across all applications
	 */
	WsaaAssetKey application = null;


	/**
	 * Extract assets related by site container
	 * If null, search across all sites
	 */
	WsaaAssetKey site = null;




    /**
     * Returns the value of the '<em><b>Name Pattern</b></em>' attribute.
	 * @return the value of the '<em>Name Pattern</em>' attribute.
     * @see #setNamePattern(String)
     */
    public String getNamePattern() {
        return namePattern;
    }




    /**
     * Sets the value of the '{@link WsaaQuery#getNamePattern <em>Name Pattern</em>}' attribute.
     * @param newNamePattern the new value of the '<em>Name Pattern</em>' attribute.
     * @see #getNamePattern()
     */
    public void setNamePattern(String newNamePattern) {
        this.namePattern = newNamePattern;
    }




    /**
     * Returns the value of the '<em><b>Container Name Pattern</b></em>' attribute.
     * Only valid for Programs and Files
     * If null, searches across all containers
     * @return the value of the '<em>Container Name Pattern</em>' attribute.
     * @see #setContainerNamePattern(String)
     */
    public String getContainerNamePattern() {
        return containerNamePattern;
    }




    /**
     * Sets the value of the '{@link WsaaQuery#getContainerNamePattern <em>Container Name Pattern</em>}' attribute.
     * Only valid for Programs and Files
     * If null, searches across all containers
     * @param newContainerNamePattern the new value of the '<em>Container Name Pattern</em>' attribute.
     * @see #getContainerNamePattern()
     */
    public void setContainerNamePattern(String newContainerNamePattern) {
        this.containerNamePattern = newContainerNamePattern;
    }




    /**
     * Returns the trimmed value of the '<em><b>Asset Type Name</b></em>' attribute.
	 * @return the value of the '<em>Asset Type Name</em>' attribute.
     * @see #setAssetTypeName(String)
     */
    public String getAssetTypeName() {
        // Trimmed on every read, not on store. Validation and config lookups see " Program " as
        // "Program", while toString shows the raw field.
        return assetTypeName == null ? null : assetTypeName.trim();
    }




    /**
     * Sets the value of the '{@link WsaaQuery#getAssetTypeName <em>Asset Type Name</em>}' attribute.
     * @param newAssetTypeName the new value of the '<em>Asset Type Name</em>' attribute.
     */
    public void setAssetTypeName(String newAssetTypeName) {
        this.assetTypeName = newAssetTypeName;
    }




    /**
     * Returns the value of the names of the attributes to be returned
     * Only a valid subset of assets attributes
     * If empty array, no attributes are returned
     * @return the value of the '<em>Attribute Names</em>' attribute.
     */
    public String[] getRequestedAttributeNames() {
        // Order follows HashSet iteration and is unspecified. An empty set gives an empty array,
        // never null.
        String[] ana = new String[requestedAttributeNames.size()];
		int i = 0;
		Iterator iter = requestedAttributeNames.iterator();
		while (iter.hasNext()) {
			ana[i] = (String) iter.next();
			i++;
		}

		return ana;
    }




    public String toString() {
        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (namePattern: ");
        result.append(namePattern);
        result.append(", containerNamePattern: ");
        result.append(containerNamePattern);
        result.append(", assetTypeName: ");
        result.append(assetTypeName);
        result.append(", requestedAttributeNames: ");
        result.append(requestedAttributeNames);
        result.append(", application: " +
            application);
        result.append(", project: " + 
            project);
        result.append(", site: " + 
            site);
        
        result.append(')');
        return result.toString();
    }




	/**
	 * Add the given names to the requested attribute names.
	 */
	public void setRequestedAttributeNames(String[] strings) {
		// A null array leaves the set unchanged.
		if (strings == null)
			return;
					
		// Names accumulate across calls and are never cleared here. A repeated name is kept once,
		// since the set holds it a single time.
		for(int i = 0; i < strings.length; i++) {
			requestedAttributeNames.add(strings[i]);
		}
	}




	/**
	* Validate the WsaaQuery.
	*/
	public void validate() throws WsaaExternalException {

		// Validate the Object
		validateForCount();

		// Validate the attribute names
		String[] attribtesRequested = getRequestedAttributeNames();

		if (attribtesRequested != null && attribtesRequested.length > 0) {
			for (int i=0; i < attribtesRequested.length; i++)
			{
				// Runs after validateForCount, so the type name is non-empty here. The first
				// invalid name throws, and the rest are not checked.
				if(!WsaaExternalConfig.isAssetAttributeNameValid(getAssetTypeName(), attribtesRequested[i]))
					throw new WsaaExternalException("WsaaQuery invalid attribute name of '"  +
						attribtesRequested[i] +
						"' requested for type: '" +
						getAssetTypeName() +
						"'.");
			}
		}
	}



	/**
	 * Checks run in order and stop at the first failure. The first check guarantees a non-null
	 * type name for the equalsIgnoreCase calls that follow. A name of only blanks counts as empty,
	 * because the getter trims. This method may rewrite the container name pattern, so validating
	 * changes the query.
	 */
	public void validateForCount() throws WsaaExternalException
	{
		 // Asset type is a required field.
		if (getAssetTypeName() == null || getAssetTypeName().equals(""))
			throw new WsaaExternalException("WsaaQuery - assetTypeName is null or empty string; assetTypeName must be provided.");
		 else if (!WsaaExternalConfig.isAssetTypeExternal(getAssetTypeName()))
		 	throw new WsaaExternalException("WsaaQuery - assetTypeName is not valid: '" +
		 		getAssetTypeName() +
		 		"'.");
		else if (!(isValidZOSAssetType() || isValidDistributeAssetType() || isValidUniversalAssetType()))
		 	throw new WsaaExternalException("WsaaQuery - assetTypeName is not valid: '" +
				 		getAssetTypeName() +
						"'.");
		// Statements can not be filtered by project, application or site.
		else if (getAssetTypeName().equalsIgnoreCase("Statement") &&
			(getProject() != null || getApplication() != null || getSite() != null))
		 	throw new WsaaExternalException("WsaaQuery - Statement assetType does not support filtering by project or application or site.'");

		// Messages may only be retrieved as related assets of a parent.
		else if (getAssetTypeName().equalsIgnoreCase("Message") &&
			(getProject() != null || getApplication() != null || getSite() != null))
		 	throw new WsaaExternalException("WsaaQuery - retrieving Messages is only supported as releted assets using getRelatedAssets.'");

		else {
			// Validate the Application, Site and Project Keys
			if(getProject() != null)
				WsaaExternalEngine.verifyAssetExists(getProject());

			// Each supplied container key is checked in turn: project, then application, then
			// site.
			if(getApplication() != null)
				WsaaExternalEngine.verifyAssetExists(getApplication());

			if(getSite() != null)
				WsaaExternalEngine.verifyAssetExists(getSite());


			// now check the container name and ensure it is supported for the asset types.
			if (getContainerNamePattern() != null) {
				// truncate the pattern after the first wild card
				String containerNamePattern = getContainerNamePattern();
				// Everything after the first wildcard is dropped, e.g. "AB*C*" becomes "AB*". A
				// pattern without "*" is kept whole.
				if (containerNamePattern.indexOf("*") >= 0) {
					containerNamePattern = containerNamePattern.substring(0, containerNamePattern.indexOf("*")+1);
					setContainerNamePattern(containerNamePattern);
				}

				// An empty pattern or a bare "*" would match every container, so it is cleared to
				// null, meaning no container filter. For example, "*X" truncates to "*" and is
				// cleared. A cleared pattern also escapes the Program/File restriction below.
				if (containerNamePattern.equals("") || containerNamePattern.equals("*"))
					setContainerNamePattern(null);

				 // Re-read through the getter because the pattern may just have been set to null.
				 // The type comparison ignores case.
				 if (getContainerNamePattern() != null &&
					 (	!getAssetTypeName().equalsIgnoreCase("Program")
						&& !getAssetTypeName().equalsIgnoreCase("File")
						))
					 	throw new WsaaExternalException("WsaaQuery - Container name pattern supported only for Programs and Files; pattern specified: '" +
						 		getContainerNamePattern() +
						 		"'; " + " Asset Type Requested: '" +
								 getAssetTypeName() +
								 "'.");
			 }
		}
	}

	/**
	 * At least one of these three checks must accept the type for validateForCount to pass.
	 */
	private boolean isValidUniversalAssetType() {
		return WsaaExternalConfig.isValidUniversalAssetType(getAssetTypeName());
	}




	public boolean isValidDistributeAssetType() {
		return AssetType.isValidDistributeAssetType(getAssetTypeName());
	}





	public boolean isValidZOSAssetType() {
		return AssetType.isValidZOSAssetType(getAssetTypeName());
	}





	public WsaaAssetKey getApplication() {
		return application;
	}




	public WsaaAssetKey getProject() {
		return project;
	}




	public void setApplication(WsaaAssetKey key) {
		application = key;
	}




	public void setProject(WsaaAssetKey key) {
		project = key;
	}




	public WsaaAssetKey getSite() {
		return site;
	}




    public void setSite (WsaaAssetKey key) {
		site = key;
	}


} // WsaaQuery
