package com.ibm.dmh.external.wsed;

import com.ibm.dmh.external.wsaadata.Asset;

import java.util.List;

/**
 * This is the API for a communicating with a WS AA server.  Clients must first
 * create an instance of WSAA using WSAAFactory, specifying the connection info, and then
 * call the connect method before the code calls any of the other methods.
 */
public interface WSAA {

	/**
	 * Copyright Statement
	 */
	public final static String COPY_RIGHT = "  Licensed Materials - Property of IBM, 5724-L44, " +
		"\u00a9 Copyright IBM Corp. 2007, 2008. All rights reserved.  US Government Users Restricted Rights - " +
		"Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp." ; //$NON-NLS-1$
	/**
	 * Connect to a WS AA server using the connection info specified in the connection parameter.
	 * 
	 * @param connection
	 * 		the connection to use when connecting to the WS AA server.
	 * @throws Exception
	 * 		an exception is thrown if the connection could not be established.
	 * 
	 * @see Connection
	 */
	public void connect(Connection connection) throws Exception ;
	
	/**
	 * Get a list of assets which reference a specific asset
	 * 
	 * @param query
	 * 		a query which defines which assets should be searched, and which types of references should be returned
	 * 
	 * @return a list containing arrays of project paths with strings (i.e. list of String[])
	 * @throws Exception
	 * 		an exception is thrown if there is an error while retrieving the list of references
	 */
	public List getReferences (Query query) throws Exception ;
	
	/**
	 * Get a list of assets which have changed
	 * 
	 * @param query
	 * 		a query which defines which assets should be searched, and which types of references should be returned
	 * 
	 * @return a list containing arrays of project paths with strings (i.e. list of String[])
	 * @throws Exception
	 * 		an exception is thrown if there is an error while retrieving the list of changed references
	 */
	public List getModifications (Query query) throws Exception ;
	
	/**
	 * scan the asset specified.
	 * 
	 * @param path
	 * 		The path to the asset to be scanned
	 * @throws Exception
	 * 		an exception is thrown if an error occurs while scanning the path.
	 */
	public void scan (String path) throws Exception ;
	
	/**
	 * Get the scan status for the parent scan.
	 * 
	 * @return the status of the scan
	 * @throws Exception
	 * 		an exception is thrown if an error occurs trying to determine the status of the scan.
	 */
	public String getScanStatus () throws Exception ;
	
	/**
	 * Get the scan status for the scan specified.
	 * 
	 * @param scanName the name of the scan
	 * @return the status of the scan
	 * @throws Exception
	 * 		an exception is thrown if an error occurs trying to determine the status of the scan.
	 */
	public String getScanStatus (String scanName) throws Exception ;
	
	/**
	 * Delete the asset specified by the path parameter.
	 * 
	 * @param path
	 * 		the path of the asset to delete
	 * @param recursive
	 * 		whether or not the asset should be deleted recursively
	 * 
	 * @throws Exception
	 * 		an exception is thrown if an error occurs trying to delete the asset.
	 */
	public void delete (String path, boolean recursive) throws Exception ;

	/**
	 * Perform an impact analysis on a query, returning an ImpactProject.
	 * 
	 * @param query
	 * 		a query to perform an impact analysis on
	 * @return the project created for the impact analysis
	 * @throws Exception
	 * 		an exception is thrown if an error occurs trying to perform an impact analysis.
	 */
	public ImpactProject impactAnalysis(Query query) throws Exception;

	/**
	 * Query for a list of assets, based on the conditions specified in the query paramter.  This method
	 * can also be used to retrieve extra information for an asset in addition to its path (i.e. attributes, attached relationships...)
	 * 
	 * @param query
	 * 		a query which defines which assets should be searched, and what information should be attached
	 * 
	 * @return
	 * 		an array of assets which met the criteria specified in the query
	 * 
	 * @throws Exception
	 * 		an exception is thrown if an error occurs trying to query for assets.
	 */
	public Asset[] getAssets (AssetQuery query) throws Exception ;
	
	/**
	 * Get the assets related to the asset specified, following the relationship type specified by "relationshipName".
	 * When on this method returns, the assets array is created and attached as a relationship of the name specified.
	 * 
	 * @param asset an asset to traverse a relationship from
	 * @param relationshipName the name of the relationship to traverse
	 * @return the assets related to the asset specified, following the relationship type specified by "relationshipName"
	 * @throws Exception an exception is thrown when there is a problem traversing the relationship.
	 */
	public Asset[] getRelatedAssets (Asset asset, String relationshipName) throws Exception ;
	
	/**
	 * Get the value for the attribute name specified.  This value can also be found in the list of attributes
	 * returned from the asset.getAttributeValues() method.
	 * 
	 * @param asset the asset for which to obtain the attribute
	 * @param attributeName the name of the attribute to obtain
	 * @return the value for the attribute specified.
	 * @throws Exception an exception is thrown when there is a problem obtaining the attribute.
	 */
	public String getAttributeValue (Asset asset, String attributeName) throws Exception ;
	
	/**
	 * Set the value for every attribute which the system is aware of.  These can be retrieved via the
	 * getAttributeValues() method.
	 * 
	 * @param asset the asset to add the attributes to
	 * @throws Exception
	 * 		an exception is thrown if an error occurs trying to determine the list of attributes to retrieve
	 */
	public void setAllAttributeValues (Asset asset) throws Exception ;

	/**
	 * Set every relationship which the system is aware of.  These can be retrieved via the
	 * getRelationships() method.
	 * 
	 * @param asset the asset to add the relationships to
	 * @throws Exception
	 * 		an exception is thrown if an error occurs trying to determine the list of relationships to retrieve
	 */
	public void setAllRelationships (Asset asset) throws Exception ;
	
	/**
	 * Perform a limited form of impact analysis on the assets passed in.  This behaves exactly
	 * the same as impactAnalysis, returning an Asset (i.e. which could have relationships showing
	 * which assets are affecte) instead of returning an ImpactProject.
	 * 
	 * @param assets
	 * 		a list of assets to perform a limited impact analysis on
	 * @throws Exception
	 * 		an exception is thrown if an error occurs trying to perform an impact analysis.
	 * 
	 * @see #impactAnalysis(Query)
	 */
	public Asset impactAnalysis(Asset[] assets) throws Exception ;

	/**
	 * Get the connection defines to connect to the WS AA server.
	 * 
	 * @return
	 * 		the connection defines to connect to the WS AA server
	 */
	public Connection getConnection() ;
	
	/**
	 * Return whether or not we are running inside WSED, in which case we can
	 * assume the Eclipse workbench is available, otherwise we are invoking
	 * methods directly.
	 * 
	 * @return true if running inside WSED, otherwise false.
	 */
	public boolean isLocal();
}
