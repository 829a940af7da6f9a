/*
 * Connects a WSAA client to a locally installed analysis engine through the static direct API in
 * WsaaExternalEngine, keeping one login token and the Connection whose credentials produced it.
 * connect stores the connection, initializes the direct API from a config directory derived from
 * WSAA_HOME, and logs in; most public operations then go through beginMethod, which repeats that
 * initialization before querying the engine. The base class drives generic asset browsing through
 * the protected hooks here, which translate between the plugin's Asset objects and the engine's
 * WsaaAsset and WsaaAssetKey types. Engine failures are mostly logged at SEVERE through the plugin
 * logger and rethrown; getScanStatus(String) and clearQueue log without rethrowing.
 */
package com.ibm.dmh.external.wsed.impl;

import com.ibm.dmh.external.services.WsaaAsset;
import com.ibm.dmh.external.services.WsaaAssetAttributeValue;
import com.ibm.dmh.external.services.WsaaAssetKey;
import com.ibm.dmh.external.services.WsaaAssetType;
import com.ibm.dmh.external.services.WsaaAuthToken;
import com.ibm.dmh.external.services.WsaaPagingData;
import com.ibm.dmh.external.services.WsaaQuery;
import com.ibm.dmh.external.util.WsaaExternalEngine;
import com.ibm.dmh.external.wsaadata.Asset;
import com.ibm.dmh.external.wsaadata.AttributeValue;
import com.ibm.dmh.external.wsaadata.WsaaDataFactory;
import com.ibm.dmh.external.wsed.AssetQuery;
import com.ibm.dmh.external.wsed.Connection;
import com.ibm.dmh.external.wsed.ImpactProject;
import com.ibm.dmh.external.wsed.Query;
import com.ibm.dmh.external.wsed.ScanNotAcceptedException;
import com.ibm.dmh.external.wsed.WSAA;
import com.ibm.dmh.external.wsed.WsedWsaaPlugin;

import java.io.File;
import java.util.Date;
import java.util.logging.Level;

/**
 * This is the implementation of the WSAA class for a local RAA server on your machine
 *
 */
public class LocalWSAAImpl extends BaseWSAAImpl implements WSAA {
	public  static final String COPY_RIGHT = "  Licensed Materials - Property of Example,"
		+ " 5724-L44, \u00A9 Copyright Example Corp. 2007, 2008. All rights reserved.  US Government Users"
		+ " Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract"
		+ " with Example Corp."; 
	/**
	 * Names the environment variable holding the install root; isLocalRaaInstalled reports only
	 * whether it is set.
	 */
	private static final String WSAA_HOME_VARIABLE = "WSAA_HOME";
	/**
	 * Install root used when WSAA_HOME is unset; initDirectAccess appends the config subdirectory
	 * to it.
	 */
	private static final String DEFAULT_DMH_DIRECTORY = "C:\\PROGRA~1\\IBM\\RATION~1";
	private static final String CONFIG_DIRECTORY = "config";
	
	/**
	 * Session token passed to every engine call. It is null until connect or initDirectAccess logs
	 * in, and invokeImpactAnalysis replaces it, so every later call uses the newer token.
	 */
	private WsaaAuthToken token = null;
	/**
	 * Set by connect. initDirectAccess and invokeImpactAnalysis read its user id and password, so
	 * connect has to run before any other operation.
	 */
	private Connection connection;
	/**
	 * Computed lazily on the first initDirectAccess call and reused afterwards, so a change to
	 * WSAA_HOME after that point has no effect.
	 */
	private String dmhHomeConfigDirectory;
	
	@Override
	public void connect(Connection connection) throws Exception {
		if (trace)
		{
			Thread t = Thread.currentThread();
			WsedWsaaPlugin.getDefault().writeMsg(Level.FINE, "connect invoked on thread " + t.getName() + " at: " + new Date());
		}
		// The connection has to be stored before initDirectAccess, because that method reads its
		// credentials.
		this.connection = connection;
		initDirectAccess();
		try
		{
			// initDirectAccess has already logged in if the token was null, so this unconditional
			// login replaces that token with a second one.
			token = WsaaExternalEngine.login(connection.getUserId(), connection.getPassword());
		}
		catch (Exception e)
		{
			WsedWsaaPlugin.getDefault().writeMsg(Level.SEVERE, "RAAI internal error", e);
			throw e;
		}		
	}
	
	public LocalWSAAImpl() {
	}	
	
	/**
	 * Resolves the config directory only once; for example, WSAA_HOME=D:\raa gives D:\raa\config
	 * with the platform separator. On every call it re-initializes the direct API with the current
	 * credentials, but logs in only while no token is held.
	 */
	private void initDirectAccess() throws Exception {
		 if (trace) WsedWsaaPlugin.getDefault().writeMsg(Level.FINE, "initDirectAccess...");
		 if (dmhHomeConfigDirectory == null)
		 {
			 dmhHomeConfigDirectory= System.getenv(WSAA_HOME_VARIABLE); 
			 if (dmhHomeConfigDirectory == null) dmhHomeConfigDirectory = DEFAULT_DMH_DIRECTORY;
			 
			 dmhHomeConfigDirectory += File.separator + CONFIG_DIRECTORY;
		 }
		 try {
			 WsaaExternalEngine.initializeDirectApi(dmhHomeConfigDirectory, connection.getUserId(), connection.getPassword());
		 
			 if (token == null) token = WsaaExternalEngine.login(connection.getUserId(), connection.getPassword());
		 }
		 catch (Exception e)
		 {
			 WsedWsaaPlugin.getDefault().writeMsg(Level.SEVERE, "initializeDirectAPI failed for dir: " + dmhHomeConfigDirectory + " user id: " +
					 connection.getUserId(), e);
			 throw e;
		 }
	}
	
	/**
	 * Shared prologue for public operations: optionally traces the caller and thread, then
	 * re-initializes direct access so that the engine is ready before any query.
	 */
	@Override
	protected void beginMethod(String methodName) throws Exception {
		if (trace)
		{
			Thread t = Thread.currentThread();
			WsedWsaaPlugin.getDefault().writeMsg(Level.FINE, methodName + " invoked on thread " + t.getName() + " at: " + new Date());
		}
		initDirectAccess();
	}
	
	/**
	 * Copies the name and container patterns unchanged, requests four attributes including
	 * AnalysisStatus, and restricts matches to the DataElement asset type.
	 */
	private WsaaQuery createDataElementQuery(Query query)
	{
		WsaaQuery wsaaQuery = new WsaaQuery();
		wsaaQuery.setNamePattern(query.getNamePattern());
		wsaaQuery.setContainerNamePattern(query.getContainerNamePattern());
		String[] attributeNames = { "Name", "SourceLocation", "DefinitionLine", "AnalysisStatus" };
		wsaaQuery.setRequestedAttributeNames(attributeNames);
		wsaaQuery.setAssetTypeName("DataElement");
		return wsaaQuery;
		
	}
	
	/**
	 * Scans the asset's attributes in order and returns the value of the first entry whose name
	 * equals the argument exactly; it returns null when the asset has no attributes or no entry
	 * matches.
	 */
	private String getAttributeValue(WsaaAsset asset, String attribute)
	{
		WsaaAssetAttributeValue[] values = asset.getAttributeValues();
		if (values == null) return null;
		for (int i = 0; i < values.length; i++)
		{
			if (values[i].getName().equals(attribute)) return values[i].getValue();
		}
		return null;
	}
	

	@Override
	public void scan(String fileOrDirectoryName) throws Exception
	{
		boolean accepted;
		File file = new File(fileOrDirectoryName);
        // Runs outside the try block, so a failure during initialization is not logged with the
        // scan message.
        beginMethod("scan of " + fileOrDirectoryName);
		try
		{
			// A directory is analyzed whole with no file filter. For a file, its parent is
			// analyzed with its name as the filter; for example, /src/a.cbl becomes parent /src
			// and name a.cbl.
			if (file.isDirectory())
			{
				accepted = WsaaExternalEngine.analyze(token, fileOrDirectoryName, null, null);
            }
			else
			{
				String parent = file.getParent();
				accepted = WsaaExternalEngine.analyze(token, parent, file.getName(), null);
			}
		}
		catch (Exception e)
		{
			WsedWsaaPlugin.getDefault().writeMsg(Level.SEVERE, "scan failed for: " + fileOrDirectoryName, e);
			throw e;
		}
		// A false result from the engine means the request was refused, and this is reported as
		// ScanNotAcceptedException rather than as a return value.
		if (!accepted)
			throw new ScanNotAcceptedException();
	}    	

	@Override
	public String getScanStatus() throws Exception
	{
		beginMethod("getScanStatus()");
		try
		{
			return WsaaExternalEngine.getAnalysisStatus(token);
		}
		catch (Exception e)
		{
			WsedWsaaPlugin.getDefault().writeMsg(Level.SEVERE, "RAAI internal error", e);
			throw e;
		}
	}

	/**
	 * @throws Exception 
	 * @see com.ibm.dmh.external.wsed.WSAA#delete(java.lang.String, boolean)
	 */
	@Override
	public void delete(String pathName, boolean isFile) throws Exception {
        beginMethod("delete");
		File file = new File(pathName);
		// Resolves the path to an engine key with a File or Container query before
		// initDirectAccess runs again for the delete.
		WsaaAssetKey key = getKey(file, isFile);
        initDirectAccess();
		try
		{
			// When no matching asset exists the key is null and the call returns without deleting
			// anything.
			if (key != null)
				WsaaExternalEngine.delete(token, key);
		}
		catch (Exception e)
		{
			WsedWsaaPlugin.getDefault().writeMsg(Level.SEVERE, "WsaaExternalEngine.delete failed for key id: " + key.getId() + " type: " + key.getTypeName(), e);
			throw e;
		}
   	}
	
	private WsaaAssetKey getKey(File file, boolean isFile) throws Exception
	{
		WsaaQuery query = createFileOrDirectoryQuery(file, isFile);
		
		WsaaPagingData pData = new WsaaPagingData();
		WsaaAsset[] assets = null;
		try
		{
			assets = WsaaExternalEngine.getAssets(token, query, pData);
		}
		catch (Exception e)
		{
			WsedWsaaPlugin.getDefault().writeMsg(Level.SEVERE, "RAAI internal error", e);
			throw e;
		}
		// Only the first matching asset's key is used. null means the engine returned no asset.
		if (assets == null || assets.length == 0) return null;
		return assets[0].getKey();
	}
 
	/**
	 * Files are matched by name inside their parent container, with backslashes turned into
	 * slashes; for example, C:\src\a.cbl gives name a.cbl and container C:/src. Directories are
	 * matched by the full path as given, with no separator conversion, and use the Container type.
	 */
	private WsaaQuery createFileOrDirectoryQuery(File file, boolean isFile)
	{
		WsaaQuery wsaaQuery = new WsaaQuery();
		if (isFile)
		{
			wsaaQuery.setNamePattern(file.getName());
			if (file.getParent() != null)
				wsaaQuery.setContainerNamePattern(file.getParent().replace('\\', '/'));
		}
		else wsaaQuery.setNamePattern(file.getPath());
		if (!isFile)
		{
			wsaaQuery.setAssetTypeName("Container");
		}
		else
		{
			wsaaQuery.setAssetTypeName("File");
		}
		return wsaaQuery;		
	}
	
	/*
	 * simply calls the above method, passing in the proper value of isFile
	 */
	private WsaaQuery createFileOrDirectoryQuery(File file)
	{
		return createFileOrDirectoryQuery(file, file.isFile());
	}
	
	/**
	 * @throws Exception 
	 * @see com.ibm.dmh.external.wsed.WSAA#getScanStatus(java.lang.String)
	 */
	@Override
	public String getScanStatus(String filename) throws Exception {
		beginMethod("getScanStatus(" + filename + ")");
		File file = new File(filename);
		// Directories have no per-file status, so they return null straight away.
		if (file.isDirectory()) return null;

		WsaaQuery query = createFileOrDirectoryQuery(file);
		String[] attributeNames = {"AnalysisStatus"};
		query.setRequestedAttributeNames(attributeNames);
		WsaaPagingData pData = new WsaaPagingData();
		WsaaAsset[] assets = null;
		try
		{
			assets = WsaaExternalEngine.getAssets(token, query, pData);
		}
		catch (Exception e)
		{
			// it can throw this exception if scanning is still in progress
			WsedWsaaPlugin.getDefault().writeMsg(Level.WARNING, "RAA warning: scanning might still be in progress ", e);
		}
		if (assets == null || assets.length == 0) return null;
		return getAttributeValue(assets[0], "AnalysisStatus");
		
	}

	/**
	 * Finds the data elements that match the query, runs impact analysis on all of their keys to
	 * get a project key, polls the project's AnalysisStatus until it reaches a terminal value,
	 * then packages that status with the DetailsURL. It returns null when no data element matches.
	 */
	@Override
	public ImpactProject impactAnalysis(Query query) throws Exception
	{
		beginMethod("impactAnalysis");
		WsaaQuery wsaaQuery = createDataElementQuery(query);
		WsaaPagingData pData = new WsaaPagingData();
		WsaaAsset[] assets = null;
		try
		{
			assets = WsaaExternalEngine.getAssets(token, wsaaQuery, pData);
		}
		catch (Exception e)
		{
			WsedWsaaPlugin.getDefault().writeMsg(Level.SEVERE, "RAA internal Error", e);
			throw e;
		}
		if (assets == null || assets.length == 0) return null;
		WsaaAssetKey[] assetKeys = new WsaaAssetKey[assets.length];
		for (int i = 0; i < assets.length; i++)
		{
			assetKeys[i] = assets[i].getKey();
		}
		initDirectAccess();
		WsaaAssetKey project = null;
		try
		{
			project = WsaaExternalEngine.impactAnalysis(token, assetKeys);
		}
		catch (Exception e)
		{
			WsedWsaaPlugin.getDefault().writeMsg(Level.SEVERE, "RAAI internal error", e);
			throw e;
		}
		initDirectAccess();
		String status = WsaaExternalEngine.getAttributeValue(token, project, "AnalysisStatus");
		// The loop ends only on Complete, C, Error or E; any other value leads to another status
		// read after re-initialization.
		while (!status.equals("Complete") && !status.equals("C") && !status.equals("Error") && !status.equals("E"))
		{
			try
			{
				initDirectAccess();
				status = WsaaExternalEngine.getAttributeValue(token, project, "AnalysisStatus");
			}
			catch (Exception e)
			{
				WsedWsaaPlugin.getDefault().writeMsg(Level.SEVERE, "RAAI internal error", e);
				throw e;
			}
		}
		initDirectAccess();
		String url = WsaaExternalEngine.getAttributeValue(token, project, "DetailsURL");
		ImpactProject impact = new ImpactProjectImpl();
		impact.setAnalysisStatus(status);
		impact.setURL(url);
		return impact;
	}

	/**
	 * Copies every field from the AssetQuery, turning backslashes in the container pattern into
	 * slashes to match the form used by createFileOrDirectoryQuery.
	 */
	@Override
	protected Object createWsaaQuery(AssetQuery query) {
		WsaaQuery wsaaQuery = new WsaaQuery();
		
		wsaaQuery.setNamePattern(query.getNamePattern());
		if (query.getContainerNamePattern() != null)
			wsaaQuery.setContainerNamePattern(query.getContainerNamePattern().replace('\\', '/'));
		wsaaQuery.setRequestedAttributeNames(query.getAttributeNames());
		wsaaQuery.setAssetTypeName(query.getType());
		return wsaaQuery;
	}

	/**
	 * Copies every name and value pair from the engine asset onto the plugin Asset; an asset with
	 * a null array gets no values.
	 */
	@Override
	protected void setAttributeValues(Asset asset, Object wsaaAsset) {
		WsaaAssetAttributeValue[] wsaaValues = ((WsaaAsset)wsaaAsset).getAttributeValues();
		if (wsaaValues != null)
		  for (int i = 0; i < wsaaValues.length; i++) {	
			asset.setAttributeValue(wsaaValues[i].getName(), wsaaValues[i].getValue());
		  }
	}

	@Override
	protected String getAssetId(Object asset) {
		return ((WsaaAsset)asset).getKey().getId();
	}

	@Override
	protected String getAssetType(Object asset) {
		return ((WsaaAsset)asset).getKey().getTypeName();
	}

	/**
	 * Builds an engine key from the Asset's id and type only; createWDAAAsset performs the reverse
	 * mapping.
	 */
	@Override
	protected Object createKey(Asset asset) {
		WsaaAssetKey key = new WsaaAssetKey();
		key.setId(asset.getId());
		key.setTypeName(asset.getType());
		return key;
	}

	@Override
	protected Object[] invokeGetAssets(Object query) throws Exception {
		try
		{
			return WsaaExternalEngine.getAssets(token, (WsaaQuery)query, new WsaaPagingData());
		}
		catch (Exception e)
		{
			WsedWsaaPlugin.getDefault().writeMsg(Level.SEVERE, "RAAI internal error", e);
			throw e;
		}
	}

	@Override
	protected Object invokeGetAsset(Object key) throws Exception {
		try
		{
			return WsaaExternalEngine.getAsset(token, (WsaaAssetKey)key);
		}
		catch (Exception e)
		{
			WsedWsaaPlugin.getDefault().writeMsg(Level.SEVERE, "RAAI internal error", e);
			throw e;
		}
	}

	/**
	 * Only assets of type Message get an extra attribute, named Description, whose value is taken
	 * from the key's description.
	 */
	@Override
	protected Asset createWDAAAsset(Object key) {
		Asset asset = WsaaDataFactory.instance().createAsset();
		asset.setId(((WsaaAssetKey)key).getId());
		asset.setType(((WsaaAssetKey)key).getTypeName());
		if ("Message".equals(asset.getType()))
		{
			AttributeValue v = WsaaDataFactory.instance().createAttributeValue();
			v.setName("Description");
			v.setValue(((WsaaAssetKey)key).getDescription());
			asset.getAttributeValues().add(v);
		}
		
		return asset;
	}

	@Override
	protected Object[] invokeGetRelatedAssets(Object key, String relationshipName) throws Exception {
		Object[] keys = null;
		try
		{
			keys =  WsaaExternalEngine.getRelatedAssets(token, (WsaaAssetKey)key, relationshipName);
		}
		catch (Exception e)
		{
			WsedWsaaPlugin.getDefault().writeMsg(Level.SEVERE, "RAAI internal error", e);
			throw e;
		}
		return keys;
	}
	
	/**
	 * Wraps the type lookup so that a failure is logged together with the requested type name.
	 */
	private WsaaAssetType getWsaaAssetType(String name) throws Exception
	{
		WsaaAssetType type;
		try
		{
			type = WsaaExternalEngine.getAssetType(token, name);
		}
		catch (Exception e)
		{
			WsedWsaaPlugin.getDefault().writeMsg(Level.SEVERE, "WsaaExternalEngine.getAssetType failed for typename: " + name, e);
			throw e;
		}
		return type;
	}

	@Override
	protected String[] getRelationshipNames(String typeName) throws Exception
	{
		WsaaAssetType type = getWsaaAssetType(typeName);
		return type.getRelationshipNames();
	}

	@Override
	protected String invokeGetAttributeValue(Object key, String attributeName) throws Exception {
		try
		{
			return WsaaExternalEngine.getAttributeValue(token, (WsaaAssetKey)key, attributeName);
		}
		catch (Exception e)
		{
			WsedWsaaPlugin.getDefault().writeMsg(Level.SEVERE, "WsaaExternalEngine.getAttributeValue failed for attributeName " + attributeName, e);
			throw e;
		}
	}

	/**
	 * Replaces the shared token field, so every call after this one uses the token from this
	 * login.
	 */
	@Override
	protected Object invokeImpactAnalysis(Object[] assetKeys) throws Exception {
		try
		{
		   // log in again to get a fresh token before running the analysis
			token = WsaaExternalEngine.login(connection.getUserId(), connection.getPassword());
			return WsaaExternalEngine.impactAnalysis(token, (WsaaAssetKey[])assetKeys);
		}
		catch (Exception e)
		{
			WsedWsaaPlugin.getDefault().writeMsg(Level.SEVERE, "RAAI internal error", e);
			throw e;
		}
	}

	/**
	 * Re-initializes direct access before the read, unlike invokeGetAttributeValue, which uses the
	 * current state as it is.
	 */
	@Override
	protected String invokeGetAttributeValueInit(Object key, String attributeName) throws Exception {
		initDirectAccess();
		return invokeGetAttributeValue(key, attributeName);
	}

	/**
	 * Returns a key array of the same length, in the same order as the assets.
	 */
	@Override
	protected Object[] createKeys(Asset[] assets) {
		WsaaAssetKey[] keys = new WsaaAssetKey[assets.length];
		for (int i = 0; i < assets.length; i++)
		{
			keys[i] = (WsaaAssetKey)createKey(assets[i]);
		}
		return keys;
	}

	@Override
	public com.ibm.dmh.external.wsed.Connection getConnection() {
		return connection;
	}
	
	/**
	 * Always true for this implementation.
	 */
	@Override
	public boolean isLocal() {
	   return true;
	}
	
	/**
	 * Does not call beginMethod and depends on the token already held; failures are logged but not
	 * rethrown.
	 */
	public void clearQueue() {
		try {
			WsaaExternalEngine.clearMvsAnalysisQueue(token);
		} catch (Exception e) {
			WsedWsaaPlugin.getDefault().writeMsg(Level.SEVERE, "RAAI internal error", e);
		}
	}
	
	/**
	 * The key is built from the program's id and type alone, and the engine's Integer array is
	 * returned unchanged.
	 */
	public Integer[] getDeadCode(Asset program) throws Exception
	{
		beginMethod("getDeadCode");
		WsaaAssetKey key = (WsaaAssetKey)createKey(program);
						
		try
		{
			return WsaaExternalEngine.getDeadCode(token, key);
		}
		catch (Exception e)
		{
			WsedWsaaPlugin.getDefault().writeMsg(Level.SEVERE, "RAAI internal error", e);
			throw e;
		}					
	}
	
	/**
	 * Only checks whether the variable is set; it does not check that the directory exists or that
	 * the default path is used.
	 */
	public static boolean isLocalRaaInstalled() {
		if (System.getenv(WSAA_HOME_VARIABLE) == null) return false;
		else return true;
	}
}
