/*
 * Exposes a filesystem location of developed classes as a Java server bridge: the analyzable
 * classes are the location string itself, and the system class loader is built once, in the
 * constructor, from the supplied classpath. getClass maps a class file location to its
 * bytecode-class asset in two lookups: the file is first resolved to a physical resource id
 * through the crawl root's crawler instance and site, then that id selects a row index in
 * DMH_BYTECODE_CLASS. Each lookup failure surfaces as AssetNotFoundException.
 */
package com.ibm.assetlocator.pp.javaProcessor.bridge.java.developed;

import com.ibm.assetlocator.crawler.persistencyObjects.CrawlRootResourceDO;
import com.ibm.assetlocator.crawler.persistencyObjects.CrawlerInstanceDO;
import com.ibm.assetlocator.crawler.persistencyObjects.PhysicalResourceDO;
import com.ibm.assetlocator.javaProcessor.JavaProcessorException;
import com.ibm.assetlocator.javaProcessor.bridge.Component;
import com.ibm.assetlocator.javaProcessor.bridge.j2eeBridge.AssetNotFoundException;
import com.ibm.assetlocator.javaProcessor.bridge.javaBridge.JavaServerBridge;
import com.ibm.assetlocator.javaProcessor.javaLayer.scope.Scope;
import com.ibm.assetlocator.javaProcessor.javaLayer.scope.impl.ScopeFactory;
import com.ibm.assetlocator.javaProcessor.utils.FileLocation;
import com.ibm.assetlocator.pp.AssetID;
import com.ibm.assetlocator.pp.javaProcessor.bridge.j2ee.BaseImpl;
import com.ibm.assetlocator.pp.javaProcessor.bridge.j2ee.ClassBridgeImpl;
import com.ibm.assetlocator.tablemanagers.TablesManager;
import com.ibm.assetlocator.util.AssertUtil;
import com.ibm.assetlocator.util.AssetLocatorException;
import com.ibm.assetlocator.util.PathManipulator;
import com.ibm.assetlocator.util.Util;
import com.ibm.assetlocator.util.pathaccess.PathAccess;
import com.ibm.dmh.db.DbUtil;
import com.ibm.dmh.msg.MsgMgr;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class DevelopServerBridgeImpl extends BaseImpl implements JavaServerBridge{

  private Scope.ClassLoaderInfo classLoader=null;
  private String location=null;
  private CrawlRootResourceDO crawlRoot=null;

	/**
	 * Created a new DevelopServerBridgeImpl with CrawlRootResourceDO information
	 */
  public DevelopServerBridgeImpl(String location,String[] classPath, CrawlRootResourceDO crawlRoot) 
  																	throws JavaProcessorException{
    this.location = location;
    // The location is stored before it is validated, but a blank or null value still aborts
    // construction.
    if(location == null || location.trim().equals( "" ) ) throw new DevelopBridgeException(MsgMgr.dmh6024e() );
    if(classPath == null) throw new DevelopBridgeException(MsgMgr.dmh6030e() );
    // Classpath entries are joined with ';' into a single string before the class loader info is
    // created.
    classLoader=ScopeFactory.createClassLoaderInfo(Util.getArrayAsString( classPath, ';' ), false, true);
    this.crawlRoot = crawlRoot;
    // This precondition is checked after the class loader is built; getClass dereferences
    // crawlRoot, so it must be set.
    AssertUtil.pre( crawlRoot != null, "crawlRoot==null" );

  }

  /* (non-Javadoc)
   * @see com.ibm.assetlocator.javaProcessor.bridge.javaBridge.JavaServerBridge#getAnalyzableClasses()
   */
  public String getAnalyzableClasses() {
    return location;
  }

  /* (non-Javadoc)
   * @see com.ibm.assetlocator.javaProcessor.bridge.javaBridge.JavaServerBridge#getSystemClassLoader()
   */
  public Scope.ClassLoaderInfo getSystemClassLoader() {
    return classLoader;
  }

  /* (non-Javadoc)
   * @see com.ibm.assetlocator.javaProcessor.bridge.javaBridge.JavaServerBridge#getClass(FileLocation)
   */
  public Component getClass(FileLocation file) throws AssetNotFoundException {
    Integer classPhysicalId=null;
  	try{
	    CrawlerInstanceDO crawlerDO = crawlRoot.getCrawlerInstance();
	    String fileLoc=file.getFileLocation();
	    // The file location is relative to its classpath element, so the two are concatenated and
	    // the result is split into path name and file name for the physical resource lookup.
	    PathManipulator pm = (new PathManipulator(file.getClassPathElementLocation())).concatenate(new PathManipulator(fileLoc));
		PathAccess resourcePathName = new PathAccess(pm.getPathName());
		String resourceFileName = pm.getFileName();
		classPhysicalId=PhysicalResourceDO.getResourceId( crawlerDO.getSite(), crawlerDO, resourcePathName, resourceFileName, false);
	}catch (AssetLocatorException e) {
		throw new AssetNotFoundException(e);
	}
	// A null id means no physical resource was recorded for this file, which is reported as not
	// found rather than as an error.
	if(classPhysicalId==null)
		throw new AssetNotFoundException(MsgMgr.dmh5950e(file.toString()) );
	Map columns = new HashMap();
	// The id is matched as its decimal string in the PHYSICAL_ID column.
	columns.put("PHYSICAL_ID", Integer.toString( classPhysicalId.intValue() ) );
	try{
		// The asset id pairs the table's key with the row index found for that physical id.
		return new ClassBridgeImpl( new AssetID(TablesManager.getKeyForTable( "DMH_BYTECODE_CLASS" ), DbUtil.getAssetIndex(columns, "DMH_BYTECODE_CLASS") ) );
	}catch (AssetLocatorException e) {
		// Both lookup failures report the same message and keep the original cause.
		throw new AssetNotFoundException(MsgMgr.dmh5951e(file.toString()), e );
	}catch (SQLException e) {
		throw new AssetNotFoundException(MsgMgr.dmh5951e(file.toString()), e );
	}
	
  }

}
