package com.ibm.dmh.external.wsed.impl;

import com.ibm.dmh.external.wsaadata.Asset;
import com.ibm.dmh.external.wsaadata.Relationship;
import com.ibm.dmh.external.wsaadata.WsaaDataFactory;
import com.ibm.dmh.external.wsed.AssetQuery;
import com.ibm.dmh.external.wsed.Connection;
import com.ibm.dmh.external.wsed.ImpactProject;
import com.ibm.dmh.external.wsed.Query;
import com.ibm.dmh.external.wsed.WSAA;
import com.ibm.dmh.external.wsed.WsedWsaaPlugin;

import java.util.List;
import java.util.logging.Level;

/**
 * The WSAA interface provides a mechanism for interacting with the WS Application Analyzer.
 */
public abstract class BaseWSAAImpl implements WSAA {
	
	public final static String COPY_RIGHT = "  Licensed Materials - Property of IBM, 5724-L44, " +
		"\u00a9 Copyright IBM Corp. 2007, 2008. All rights reserved.  US Government Users Restricted Rights - " +
		"Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp." ; //$NON-NLS-1$
	
	/**
	 * The name of the assets type for a program.
	 */
	protected static final String PROGRAM_TYPE = "Program" ; //$NON-NLS-1$
	
	/**
	 * The name of the assets type for a data element.
	 */
	protected static final String DATA_ELEMENT_TYPE = "DataElement" ; //$NON-NLS-1$
	
	/**
	 * The name of the assets type for a container.
	 */
	protected static final String CONTAINER_TYPE = "Container" ; //$NON-NLS-1$
	
	/**
	 * The name of the assets type for a file.
	 */
	protected static final String FILE_TYPE = "File" ; //$NON-NLS-1$
	
	/**
	 * The name of the asset attribute for the name of an asset.
	 */
	protected static final String NAME_ATTRIBUTE = "Name" ; //$NON-NLS-1$
	
	/**
	 * The name of the asset attribute for the source location of an asset.
	 */
	protected static final String SOURCE_LOCATION_ATTRIBUTE = "SourceLocation" ; //$NON-NLS-1$
	
	/**
	 * The name of the asset attribute for the definition line of an asset.
	 */
	protected static final String DEFINITION_LINE_ATTRIBUTE = "DefinitionLine" ; //$NON-NLS-1$

	/**
	 * The name of the asset attribute for the analysis status of an asset.
	 */
	protected static final String ANALYSIS_STATUS_ATTRIBUTE = "AnalysisStatus" ; //$NON-NLS-1$
	
	/**
	 * The name of the asset attribute for the URL used to show program structure.
	 */
	protected static final String PROGRAM_STRUCTURE_URL_ATTRIBUTE = "ProgramStructureURL" ; //$NON-NLS-1$
	
	/**
	 * The name of the asset attribute for the details used to show program details.
	 */
	protected static final String DETAILS_URL_ATTRIBUTE = "DetailsURL" ; //$NON-NLS-1$
	
	/**
	 * An analysis status showing the analysis completed successfully.
	 */
	protected static final String COMPLETE = "Complete" ; //$NON-NLS-1$
	
	/**
	 * The single-letter forms are accepted alongside "Complete" and "Error" as terminal states in
	 * the impactAnalysis status loop.
	 */
	protected static final String COMPLETE2 = "C" ; //$NON-NLS-1$
	
	/**
	 * An analysis status showing the analysis ended with an error.
	 */
	protected static final String ERROR = "Error" ; //$NON-NLS-1$
	
	protected static final String ERROR2 = "E" ; //$NON-NLS-1$
	
	/**
	 * Whether or not tracing is enabled.
	 */
	protected boolean trace ; 
	
	/**
	 * Create a WSAA interface.
	 */
	public BaseWSAAImpl () {
		// Needs the plugin's shared instance to exist. Tracing turns on only at FINE or finer:
		// FINE is 500, so FINER (400) or FINEST (300) enable it, while INFO (800) or a null level
		// leave it false.
		Level level = WsedWsaaPlugin.getDefault().getLoggingLevel();
		if (level != null) {
			trace = level.intValue() <= Level.FINE.intValue();
		}
	}
	
	/**
	 * Connect to the WS AA server specified by the connection parameter.
	 * @param connection the connection used to communicate with the WS AA server.
	 */
	public abstract void connect (Connection connection) throws Exception ;

	/**
	 * Delete the asset identified by the path parameter.
	 * @param path the path to the asset to delete.
	 */
	public abstract void delete (String path, boolean recursive) throws Exception ;

	/**
	 * Query the WS AA server for assets matching the query parameter.
	 * @param aquery description of the query to perform.
	 * @return the assets returned by querying for the assets described by the query parameter.
	 */
	public Asset[] getAssets (AssetQuery aquery) throws Exception {
		// Every public operation calls beginMethod first. It may throw, which ends the call before
		// any server work.
		beginMethod("getAssets"); //$NON-NLS-1$
		
		// The query is converted to the server's form and the results are converted back. A null
		// result becomes an empty array.
		Object   query   = createWsaaQuery (aquery) ;
		Object[] assets = invokeGetAssets (query) ;

		return createWDAAAssets (assets) ;
	}

	/**
	 * Get the specified attribute for this asset.
	 * @param asset the Asset to modify.
	 * @param attributeName the name of an attribute.
	 * @return the coresponding attribute value.
	 */
	public String getAttributeValue(Asset asset, String attributeName) throws Exception {
		beginMethod("getAttributeValue"); //$NON-NLS-1$
	
		// The fetched value is also cached on the asset, replacing any entry whose name matches
		// ignoring case. A null value is stored as well.
		Object key   = createKey (asset) ;
		String value = invokeGetAttributeValue (key, attributeName) ;

		asset.setAttributeValue(attributeName, value) ;
		return value ;
	}

	/**
	 * Get a list of modifications.
	 * @param query describes the modification query to perform.
	 * @return a list of modifications.
	 * @throws UnsupportedOperationException always, as this is not implemented.
	 */
	public List getModifications (Query query) throws Exception {
		beginMethod("getModifications"); //$NON-NLS-1$
		throw new UnsupportedOperationException () ;
	}

	/**
	 * Get a list of references.
	 * @param query describes the reference query to perform.
	 * @return a list of references.
	 * @throws UnsupportedOperationException always, as this is not implemented.
	 */
	public List getReferences (Query query) throws Exception {
		beginMethod("getReferences"); //$NON-NLS-1$
		throw new UnsupportedOperationException () ;
	}
	
	/**
	 * Invoke the appropriate WS AA methods to query for assets related to the one specified
	 * in the assset parameter, following the relationship whose name is in relationshipName.
	 * @param asset an asset to find related assets for.
	 * @param relationshipName the name of a relationship.
	 * @return an array of assets related to the one specified.
	 */
	public Asset[] getRelatedAssets(Asset asset, String relationshipName) throws Exception {
		beginMethod("getRelatedAssets"); //$NON-NLS-1$
		
		Object   key = createKey (asset) ;
		Object[] wsaaAssets = invokeGetRelatedAssets (key, relationshipName) ;

		// On null, an empty array is returned and no Relationship is attached. Any non-null
		// result, even an empty one, attaches one.
		if (wsaaAssets == null) // Can't help...
			return new Asset[0] ;
		
		// These assets are built by the subclass's createWDAAAsset, not by createWDAAAssets as in
		// getAssets, so the two paths may fill different fields.
		Asset[] assets    = new Asset[wsaaAssets.length] ;
		for (int i = 0 ; i < assets.length ; i++)
			assets[i] = createWDAAAsset (wsaaAssets[i]) ;
		
		// This appends; calling twice with the same name leaves two Relationships of that name on
		// the asset.
		setRelationship (asset, relationshipName, assets) ;

		return assets ;
	}

	public abstract String getScanStatus () throws Exception ;

	public abstract String getScanStatus (String scanName) throws Exception ;

	public abstract ImpactProject impactAnalysis (Query query) throws Exception ;
	
	/**
	 * Create a WS Application Analyzer project for an automated impact analysis.
	 * Analysis is performed on the list of assets passed in.
	 * @param assets a list of assets to perform analysis on.
	 * @return the newly created WS Application Analyzer <code>Project</code>.
	 */
	public Asset impactAnalysis (Asset[] assets) throws Exception {
		beginMethod("impactAnalysis"); //$NON-NLS-1$
		
		// A null array returns null without contacting the server. An empty array is still sent.
		if (assets == null)
			return null ;
			
		Object[] keys    = createKeys (assets) ;
		Object project = invokeImpactAnalysis (keys) ;
		
		// Polls until the status is one of the four terminal values, so the call returns only when
		// analysis has ended. An error status still returns the project asset rather than
		// throwing.
		String status = invokeGetAttributeValueInit (project, ANALYSIS_STATUS_ATTRIBUTE) ;
		while (!(status.equals(COMPLETE) || status.equals(COMPLETE2) || status.equals(ERROR) || status.equals(ERROR2))) {
			status = invokeGetAttributeValueInit (project, ANALYSIS_STATUS_ATTRIBUTE) ;
		}
		
		return createWDAAAsset (project) ;
	}

	public abstract void scan (String path) throws Exception ;
	
	public void setAllAttributeValues (Asset asset) throws Exception {
		beginMethod("setAllAttributeValues"); //$NON-NLS-1$
		// The server asset is fetched before the list is cleared, so a failed fetch leaves the
		// existing attributes untouched.
		Object wsaaAsset = invokeGetAsset (createKey (asset)) ;
		asset.getAttributeValues().clear() ;
		setAttributeValues (asset, wsaaAsset) ;
	}

	public void setAllRelationships (Asset asset) throws Exception {
		beginMethod("setAllRelationships"); //$NON-NLS-1$
		// Names are read before clearing, so a failure here keeps the old relationships. A failure
		// in a later getRelatedAssets leaves the list only partly rebuilt.
		String[] relationshipNames = getRelationshipNames (asset.getType()) ;
		asset.getRelationships().clear() ;
		for (int i = 0 ; i < relationshipNames.length ; i++)
			getRelatedAssets (asset, relationshipNames[i]) ;
	}

	/**
	 * Trace the beginning of a Method.
	 * @param methodName the name of the method.
	 */
	protected abstract void beginMethod (String methodName) throws Exception ;

	/**
	 * Get relationship names for asset type.
	 * @param type asset type.
	 * @return relationship names for asset type.
	 * @throws Exception
	 */
	protected abstract String[] getRelationshipNames (String type) throws Exception ;

	/**
	 * Invoke the getRealtedAssets method on the Asset Framework Query object.
	 * @param key the "primary key" of an asset.
	 * @param relationshipName the name of a relationship.
	 * @return the objects related to the one represented by the key parameter.
	 */
	protected abstract Object[] invokeGetRelatedAssets (Object key, String relationshipName) throws Exception ;

	/**
	 * Invoke the getAttributeValue method on the Asset Framework Query object.
	 * @param key the "primary key" of an asset.
	 * @param attributeName the name of a attribute.
	 * @return the value of the attribute.
	 */
	protected abstract String invokeGetAttributeValue (Object key, String attributeName) throws Exception ;
	
	/**
	 * Invoke the getAttributeValue method on the Asset Framework Query object.
	 * @param project the project created for an impact analysis.
	 * @param attributeName the name of a attribute.
	 * @return the value of the attribute.
	 */
	protected abstract String invokeGetAttributeValueInit (Object project, String attributeName) throws Exception ;
	
	/**
	 * Invoke the getAssets method on the Asset Framework Query object.
	 * @param query the fully-built asset query object.
	 * @return the assets returned by querying for the assets described by the query parameter.
	 */
	protected abstract Object[] invokeGetAssets (Object query) throws Exception ;
	
	/**
	 * Invoke the getAsset method on the Asset Framework Query object.
	 * @param key the "primary key" of an asset.
	 * @return the asset.
	 */
	protected abstract Object invokeGetAsset (Object key) throws Exception ;
	
	/**
	 * Invoke the impactAnalysis method on the Asset Framework Query object.
	 * @param keys the "primary keys" of assets.
	 * @return the Project used for the impact analysis.
	 */
	protected abstract Object invokeImpactAnalysis (Object[] keys) throws Exception ;

	/**
	 * Create primary key object.
	 * @param asset the WDAA asset.
	 * @return a primary key object.
	 */
	protected abstract Object createKey (Asset asset) ;
	
	/**
	 * Create a WDAA asset from a WS AA asset.
	 * @param wsaaAsset the WS AA asset.
	 */
	protected abstract Asset createWDAAAsset (Object wsaaAsset) ;

	/**
	 * Create a WS AA query from an WDAA Query.
	 * @param query the WDAA query.
	 * @return a WS AA query.
	 */
	protected abstract Object createWsaaQuery (AssetQuery query) ;

	/**
	 * Get the ID of a WS AA asset.
	 * @param wsaaAsset the asset to get the ID for.
	 * @return the ID for the asset.
	 */
	protected abstract String getAssetId (Object wsaaAsset) ;

	/**
	 * Get the type of a WS AA asset.
	 * @param wsaaAsset the asset to get the type for.
	 * @return the type of the asset.
	 */
	protected abstract String getAssetType (Object wsaaAsset) ;
	
	/**
	 * Query the WS AA asset attributes and attach name/value pairs to these attributes.
	 * @param asset the WDAA asset.
	 * @param wsaaAsset the WS AA asset.
	 */
	protected abstract void setAttributeValues (Asset asset, Object wsaaAsset) ;

	/**
	 * Attach a relationship to one or more assets.
	 * @param asset a WDAA asset.
	 * @param name the name of a WDAA relationship.
	 * @param relatedAssets related assets to attach to the relationship.
	 */
	private void setRelationship (Asset asset, String name, Asset[] relatedAssets) {
		// Related assets are added in array order. The new Relationship is appended to the asset's
		// list, never replacing an existing one.
		Relationship r = WsaaDataFactory.instance().createRelationship() ;
		r.setName (name) ;
		List<Asset> assets = r.getAssets() ;
		for (int j = 0 ; j < relatedAssets.length ; j++)
			assets.add (relatedAssets[j]) ;
		asset.getRelationships().add (r) ;
	}

	/** 
	 * Create a list of assets from a list of WS AA assets.
	 * @param wsaaAssets list of WS AA assets.
	 */
	private Asset[] createWDAAAssets (Object[] wsaaAssets) {
		// Id, type and attributes are set here directly, one new asset for each server object and
		// in the same order.
		if (wsaaAssets == null) // Can't help...
			return new Asset[0] ;
		Asset[] assets    = new Asset[wsaaAssets.length] ;
		for (int i = 0 ; i < wsaaAssets.length ; i++) {
			Asset asset = WsaaDataFactory.instance().createAsset() ;
			asset.setId   (getAssetId  (wsaaAssets[i])) ;
			asset.setType (getAssetType(wsaaAssets[i])) ;
			setAttributeValues (asset, wsaaAssets[i]) ;
			assets[i] = asset ;
		}
		return assets ;
	}

	/** 
	 * Create primary key objects for assets.
	 * @param assets the assets.
	 */
	protected abstract Object[] createKeys (Asset[] assets) ;
}
