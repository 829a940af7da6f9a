/*
 * Connects the WSAA interface to a remote analysis web service. connect builds an http URL from
 * the Connection's host and port, gets a WsaaService proxy from the locator, and logs in to get an
 * auth token that every later remote call passes. Public operations start with beginMethod, which
 * can trace the call and throws NotConnectedException while no proxy exists, so connect must run
 * first. The protected overrides give BaseWSAAImpl the service-specific pieces: building WsaaQuery
 * objects, converting between Asset and WsaaAssetKey, and wrapping proxy calls so failures are
 * logged at SEVERE and rethrown unchanged.
 */
package com.ibm.dmh.external.wsed.impl;

import com.ibm.assetlocator.util.UnsupportedException;
import com.ibm.dmh.external.services.WsaaAsset;
import com.ibm.dmh.external.services.WsaaAssetAttributeValue;
import com.ibm.dmh.external.services.WsaaAssetKey;
import com.ibm.dmh.external.services.WsaaAssetType;
import com.ibm.dmh.external.services.WsaaAuthToken;
import com.ibm.dmh.external.services.WsaaPagingData;
import com.ibm.dmh.external.services.WsaaQuery;
import com.ibm.dmh.external.services.proxy.WsaaService;
import com.ibm.dmh.external.services.proxy.WsaaServiceServiceLocator;
import com.ibm.dmh.external.wsaadata.Asset;
import com.ibm.dmh.external.wsaadata.WsaaDataFactory;
import com.ibm.dmh.external.wsed.AssetQuery;
import com.ibm.dmh.external.wsed.Connection;
import com.ibm.dmh.external.wsed.ImpactProject;
import com.ibm.dmh.external.wsed.NotConnectedException;
import com.ibm.dmh.external.wsed.Query;
import com.ibm.dmh.external.wsed.ScanNotAcceptedException;
import com.ibm.dmh.external.wsed.WSAA;
import com.ibm.dmh.external.wsed.WsedWsaaPlugin;

import java.io.File;
import java.net.URL;
import java.util.Date;
import java.util.logging.Level;

public class WSAAImpl extends BaseWSAAImpl implements WSAA
{

  public static final String COPY_RIGHT =
    "  Licensed Materials - Property of Example Corp, 5724-L44, \u00A9 Copyright Example Corp. 2007, 2008."
      + " All rights reserved.  US Government Users Restricted Rights -"
      + " Use, duplication or disclosure restricted by"
      + " GSA ADP Schedule Contract with Example Corp.";

  /**
   * createURL joins this prefix and the fixed service path around "host:port".
   */
  static private final String PROTOCOL = "http://";
  static private final String WSAA_WEB_SERVICES = "/dmhws/services/WsaaService";
  
  /**
   * Stays null until connect gets a proxy from the locator, and beginMethod treats null as not
   * connected.
   */
  private WsaaService proxy;
  /**
   * Assigned only when login succeeds, so a failed login keeps any token from an earlier connect.
   */
  private WsaaAuthToken token;
  /**
   * Assigned before the URL is built, so getConnection returns it even when connecting then fails.
   */
  private Connection connection;

  public void connect(Connection connection) throws Exception
  {
    if (trace)
    {
      Thread t = Thread.currentThread();
      WsedWsaaPlugin.getDefault().writeMsg(Level.FINE, "connect invoked on thread " + t.getName() + " at: "
        + new Date());
    }

    this.connection = connection;

    // A host or port that makes a malformed URL throws here, before the locator is used and
    // without the SEVERE log that a login failure gets.
    URL url = createURL(connection);
    WsaaServiceServiceLocator locator = new WsaaServiceServiceLocator();
    proxy = locator.getWsaaService(url);
    if (proxy == null)
    {
      throw new NotConnectedException();
    }
    try
    {
      token = proxy.login(connection.getUserId(), connection.getPassword());
    }
    catch (Exception ex)
    {
      WsedWsaaPlugin.getDefault().writeMsg(Level.SEVERE, "RAAI internal error", ex);
      throw ex;
    }
  }

  private URL createURL(Connection connection) throws Exception
  {
    String urlString = new StringBuilder(PROTOCOL).append(connection.getHost()).append(":")
      .append(connection.getPort()).append(WSAA_WEB_SERVICES).toString();
    return new URL(urlString);
  }

  /**
   * Copies the name and container patterns from the Query, then fixes the asset type to
   * DataElement and asks for four attributes, including the AnalysisStatus that impactAnalysis
   * does not read from these assets.
   */
  private WsaaQuery createDataElementQuery(Query query)
  {
    WsaaQuery wsaaQuery = new WsaaQuery();
    wsaaQuery.setNamePattern(query.getNamePattern());
    wsaaQuery.setContainerNamePattern(query.getContainerNamePattern());
    String[] attributeNames =
      { "Name", "SourceLocation", "DefinitionLine", "AnalysisStatus" };
    wsaaQuery.setRequestedAttributeNames(attributeNames);
    wsaaQuery.setAssetTypeName("DataElement");
    return wsaaQuery;
  }

  /**
   * Linear search by exact, case-sensitive attribute name that returns the first match, or null
   * when the asset has no values or none match.
   */
  private String getAttributeValue(WsaaAsset asset, String attribute)
  {
    WsaaAssetAttributeValue[] values = asset.getAttributeValues();
    if (values == null)
    {
      return null;
    }
    for (int i = 0; i < values.length; i++)
    {
      if (values[i].getName().equals(attribute))
      {
        return values[i].getValue();
      }
    }

    return null;
  }

  /**
   * A directory is sent whole with a null file name, and a file is split into its parent and name,
   * so "/src/a.cbl" becomes analyze(token, "/src", "a.cbl", null); a false reply throws
   * ScanNotAcceptedException.
   */
  public void scan(String fileOrDirectoryName) throws Exception
  {
    beginMethod("scan of " + fileOrDirectoryName);

    File file = new File(fileOrDirectoryName);
    boolean accepted = false;

    try
    {
      // A path that does not exist locally is not a directory, so it takes the file branch.
      if (file.isDirectory())
      {
        accepted = proxy.analyze(token, fileOrDirectoryName, null, null);
      }
      else
      {
        // For a bare name with no directory part, getParent returns null and null is sent as the
        // directory.
        String parent = file.getParent();
        accepted = proxy.analyze(token, parent, file.getName(), null);
      }
    }
    catch (Exception ex)
    {
      WsedWsaaPlugin.getDefault().writeMsg(Level.SEVERE, "scan failed for: " + fileOrDirectoryName, ex);
      throw ex;
    }
    if (!accepted)
    {
      throw new ScanNotAcceptedException();
    }
  }

  /**
   * Asks for the session-wide analysis status tied to the token, not the status of one file.
   */
  public String getScanStatus() throws Exception
  {
    beginMethod("getScanStatus");

    try
    {
      return proxy.getAnalysisStatus(token);
    }
    catch (Exception ex)
    {
      WsedWsaaPlugin.getDefault().writeMsg(Level.SEVERE, "RAAI internal error", ex);
      throw ex;
    }
  }

  /**
   * The connection check runs first, so NotConnectedException comes before UnsupportedException
   * when not connected.
   */
  public void delete(String pathName, boolean isFile) throws Exception
  {
    beginMethod("delete");

    throw new UnsupportedException();
  }

  /**
   * Looks up the File or Container asset for the path and returns the key of the first result, or
   * null when the service returns null.
   */
  private WsaaAssetKey getKey(File file, boolean isFile) throws Exception
  {
    WsaaQuery query = createFileOrDirectoryQuery(file, isFile);
    WsaaPagingData pData = new WsaaPagingData();
    WsaaAsset[] assets = this.proxy.getAssets(token, query, pData);
    if (assets == null)
    {
      return null;
    }

    return assets[0].getKey();
  }

  /**
   * A file becomes name "a.cbl", container "/src" and type File for "/src/a.cbl", while a
   * directory uses its whole path as the name, with no container pattern and type Container.
   */
  private WsaaQuery createFileOrDirectoryQuery(File file, boolean isFile)
  {
    WsaaQuery wsaaQuery = new WsaaQuery();

    if (isFile)
    {
      wsaaQuery.setNamePattern(file.getName());
      wsaaQuery.setContainerNamePattern(file.getParent());
    }
    else
    {
      wsaaQuery.setNamePattern(file.getPath());
    }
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

  /**
   * File.isFile is false for a path that does not exist locally, so such a path is queried as a
   * Container.
   */
  private WsaaQuery createFileOrDirectoryQuery(File file)
  {
    return createFileOrDirectoryQuery(file, file.isFile());
  }

  /**
   * Requests only AnalysisStatus and returns it from the first matching asset, or null when
   * nothing matches or the attribute is missing.
   */
  public String getScanStatus(String filename) throws Exception
  {
    beginMethod("getScanStatus(" + filename + ")");

    File file = new File(filename);
    WsaaQuery query = createFileOrDirectoryQuery(file);
    String[] attributeNames =
      { "AnalysisStatus" };
    query.setRequestedAttributeNames(attributeNames);
    WsaaPagingData pData = new WsaaPagingData();
    WsaaAsset[] assets = null;
    try
    {
      assets = this.proxy.getAssets(token, query, pData);
    }
    catch (Exception ex)
    {
      WsedWsaaPlugin.getDefault().writeMsg(Level.SEVERE, "RAA internal Error", ex);
      throw ex;
    }
    if ((assets == null) || (assets.length == 0))
    {
      return null;
    }

    return getAttributeValue(assets[0], "AnalysisStatus");
  }

  /**
   * Finds matching data elements, gathers their keys in order, starts one impact analysis over all
   * of them, polls the project's status until it is final, and returns that status with the
   * project's DetailsURL; returns null when no data element matches.
   */
  public ImpactProject impactAnalysis(Query query) throws Exception
  {
    beginMethod("impactAnalysis");
    WsaaQuery wsaaQuery = createDataElementQuery(query);
    WsaaPagingData pData = new WsaaPagingData();
    WsaaAsset[] assets = null;
    try
    {
      assets = this.proxy.getAssets(token, wsaaQuery, pData);
    }
    catch (Exception ex)
    {
      WsedWsaaPlugin.getDefault().writeMsg(Level.SEVERE, "RAA internal Error", ex);
      throw ex;
    }
    if ((assets == null) || (assets.length == 0))
    {
      return null;
    }
    WsaaAssetKey[] assetKeys = new WsaaAssetKey[assets.length];
    for (int i = 0; i < assets.length; i++)
    {
      assetKeys[i] = assets[i].getKey();
    }
    WsaaAssetKey project = null;
    try
    {
      project = proxy.impactAnalysis(token, assetKeys);
    }
    catch (Exception ex)
    {
      WsedWsaaPlugin.getDefault().writeMsg(Level.SEVERE, "RAAI internal error", ex);
      throw ex;
    }

    // This first read is outside any try, so a failure here is not logged the way failures inside
    // the loop are.
    String status = proxy.getAttributeValue(token, project, "AnalysisStatus");

    // poll until the impact analysis project reaches a final state
    while ((!status.equals("Complete")) && (!status.equals("C")) && (!status.equals("Error"))
      && (!status.equals("E")))
    {
      try
      {
        status = proxy.getAttributeValue(token, project, "AnalysisStatus");
      }
      catch (Exception ex)
      {
        WsedWsaaPlugin.getDefault().writeMsg(Level.SEVERE, "RAAI internal error", ex);
        throw ex;
      }
    }

    // Read after the loop whatever the final state, so an Error project still gets its URL.
    String url = proxy.getAttributeValue(token, project, "DetailsURL");
    ImpactProject impact = new ImpactProjectImpl();
    impact.setAnalysisStatus(status);
    impact.setURL(url);

    return impact;
  }

  /**
   * Maps each AssetQuery field one to one, so the caller's query chooses the asset type and the
   * requested attributes.
   */
  @Override
  protected Object createWsaaQuery(AssetQuery query)
  {
    WsaaQuery wsaaQuery = new WsaaQuery();
    wsaaQuery.setNamePattern(query.getNamePattern());
    wsaaQuery.setContainerNamePattern(query.getContainerNamePattern());
    wsaaQuery.setRequestedAttributeNames(query.getAttributeNames());
    wsaaQuery.setAssetTypeName(query.getType());
    return wsaaQuery;
  }

  /**
   * Copies each name and value pair onto the Asset and copies nothing when the service returned no
   * values.
   */
  @Override
  protected void setAttributeValues(Asset asset, Object wsaaAsset)
  {
    WsaaAssetAttributeValue[] wsaaValues = ((WsaaAsset) wsaaAsset).getAttributeValues();
    if (wsaaValues != null)
    {
      for (int i = 0; i < wsaaValues.length; i++)
      {
        asset.setAttributeValue(wsaaValues[i].getName(), wsaaValues[i].getValue());
      }
    }
  }

  /**
   * Carries only id and type, the two fields that createWDAAAsset reads back.
   */
  @Override
  protected Object createKey(Asset asset)
  {
    WsaaAssetKey key = new WsaaAssetKey();
    key.setId(asset.getId());
    key.setTypeName(asset.getType());
    return key;
  }

  /**
   * Builds a new Asset through the data factory, holding just the key's id and type and no
   * attribute values.
   */
  @Override
  protected Asset createWDAAAsset(Object key)
  {
    Asset asset = WsaaDataFactory.instance().createAsset();
    asset.setId(((WsaaAssetKey) key).getId());
    asset.setType(((WsaaAssetKey) key).getTypeName());
    return asset;
  }

  /**
   * Every public operation runs this first, so the proxy check is the one place that enforces
   * connect-before-use.
   */
  @Override
  protected void beginMethod(String methodName) throws Exception
  {
    if (trace)
    {
      Thread t = Thread.currentThread();
      WsedWsaaPlugin.getDefault().writeMsg(Level.FINE,
        methodName + " invoked on thread " + t.getName() + " at: " + new Date());
    }

    if (proxy == null)
    {
      throw new NotConnectedException();
    }
  }

  /**
   * Asks the service for the type's definition and returns its relationship names.
   */
  @Override
  protected String[] getRelationshipNames(String typeName) throws Exception
  {
    WsaaAssetType type = null;
    try
    {
      type = proxy.getAssetType(token, typeName);
    }
    catch (Exception ex)
    {
      WsedWsaaPlugin.getDefault().writeMsg(Level.SEVERE, "RAAI internal error", ex);
      throw ex;
    }
    return type.getRelationshipNames();
  }

  /**
   * Returns the service's related assets for the key and relationship name, logging any failure
   * before rethrowing it.
   */
  @Override
  protected Object[] invokeGetRelatedAssets(Object key, String relationshipName) throws Exception
  {
    try
    {
      return proxy.getRelatedAssets(token, (WsaaAssetKey) key, relationshipName);
    }
    catch (Exception ex)
    {
      WsedWsaaPlugin.getDefault().writeMsg(Level.SEVERE, "RAAI internal error", ex);
      throw ex;
    }
  }

  /**
   * The log message names the attribute, which tells apart the many attribute reads made during
   * polling and traversal.
   */
  @Override
  protected String invokeGetAttributeValue(Object key, String attributeName) throws Exception
  {
    try
    {
      return proxy.getAttributeValue(token, (WsaaAssetKey) key, attributeName);
    }
    catch (Exception ex)
    {
      WsedWsaaPlugin.getDefault().writeMsg(Level.SEVERE,
        "proxy.getAttributeValue failed for attributeName " + attributeName, ex);
      throw ex;
    }
  }

  @Override
  protected String getAssetId(Object asset)
  {
    return ((WsaaAsset) asset).getKey().getId();
  }

  @Override
  protected String getAssetType(Object asset)
  {
    return ((WsaaAsset) asset).getKey().getTypeName();
  }

  /**
   * Each call sends a new, empty paging object.
   */
  @Override
  protected Object[] invokeGetAssets(Object query) throws Exception
  {
    try
    {
      return proxy.getAssets(token, (WsaaQuery) query, new WsaaPagingData());
    }
    catch (Exception ex)
    {
      WsedWsaaPlugin.getDefault().writeMsg(Level.SEVERE, "RAAI internal error", ex);
      throw ex;
    }
  }

  /**
   * Fetches one asset by key, logging any failure before rethrowing it.
   */
  @Override
  protected Object invokeGetAsset(Object key) throws Exception
  {
    try
    {
      return proxy.getAsset(token, (WsaaAssetKey) key);
    }
    catch (Exception ex)
    {
      WsedWsaaPlugin.getDefault().writeMsg(Level.SEVERE, "RAAI internal error", ex);
      throw ex;
    }
  }

  /**
   * The cast needs an array created as WsaaAssetKey[], which createKeys provides.
   */
  @Override
  protected Object invokeImpactAnalysis(Object[] assetKeys) throws Exception
  {
    try
    {
      return proxy.impactAnalysis(token, (WsaaAssetKey[]) assetKeys);
    }
    catch (Exception ex)
    {
      WsedWsaaPlugin.getDefault().writeMsg(Level.SEVERE, "RAAI internal error", ex);
      throw ex;
    }
  }

  /**
   * Here an initial read is the same as any other attribute read.
   */
  @Override
  protected String invokeGetAttributeValueInit(Object key, String attributeName) throws Exception
  {
    return invokeGetAttributeValue(key, attributeName);
  }

  /**
   * Keeps input order and length, and builds the array as WsaaAssetKey[] so that
   * invokeImpactAnalysis can cast it.
   */
  @Override
  protected Object[] createKeys(Asset[] assets)
  {
    WsaaAssetKey[] keys = new WsaaAssetKey[assets.length];
    for (int i = 0; i < assets.length; i++)
    {
      keys[i] = (WsaaAssetKey) createKey(assets[i]);
    }
    return keys;
  }

  @Override
  public Connection getConnection()
  {
    return connection;
  }

  /**
   * Always false, because every operation goes through the remote service proxy.
   */
  @Override
  public boolean isLocal()
  {
    return false;
  }
}
