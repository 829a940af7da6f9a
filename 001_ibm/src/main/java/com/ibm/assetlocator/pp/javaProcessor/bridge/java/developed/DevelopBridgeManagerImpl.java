/*
 * Turns a crawl root that points at developed code on the filesystem into a bridge with exactly
 * one analyzable unit. The constructor checks, in order, the crawl root, its "filesystem path"
 * property, the runtime config and its classpath, the logger and the configured temp directory,
 * and throws DevelopBridgeException at the first one missing. getAnalyzableUnits then wraps a
 * single DevelopServerBridgeImpl built from that location and classpath. flush drops every
 * reference, so afterwards the getters return null and getAnalyzableUnits fails the server's
 * location check.
 */
package com.ibm.assetlocator.pp.javaProcessor.bridge.java.developed;

import com.ibm.assetlocator.crawler.persistencyObjects.CrawlRootResourceDO;
import com.ibm.assetlocator.javaProcessor.JavaProcessorException;
import com.ibm.assetlocator.javaProcessor.bridge.BridgeManager;
import com.ibm.assetlocator.javaProcessor.bridge.ResultsBridge;
import com.ibm.assetlocator.pp.javaProcessor.bridge.j2ee.LinkBridgeImpl;
import com.ibm.assetlocator.pp.javaProcessor.runtimeEnvironment.DevelopedRuntimeEnvironmentConfig;
import com.ibm.assetlocator.util.AssetLocatorException;
import com.ibm.dmh.logger.Logger;
import com.ibm.dmh.msg.MsgMgr;
import com.ibm.wsaa.util.ConfigMgr;

import java.util.LinkedList;
import java.util.List;

public class DevelopBridgeManagerImpl implements BridgeManager {

  private static final String TEMP_DIR_PROPERTY = "Common.tempDir";
  private Logger logger = null;
  private String tempDir = null;
  
  private String location = null;
  private String[] classpath = null;
  private ResultsBridge resultsBridge=null;
  private CrawlRootResourceDO crawlRoot=null;

  public DevelopBridgeManagerImpl(CrawlRootResourceDO crawlRoot, DevelopedRuntimeEnvironmentConfig config, Logger logger)
    throws DevelopBridgeException, JavaProcessorException {
    if(crawlRoot==null)
    	throw new DevelopBridgeException(MsgMgr.dmh6022e());
    this.crawlRoot=crawlRoot;
    // The results bridge name joins the crawler instance and crawl root names; for instance "inst"
    // and root "app" it is "Developed_inst-app".
    resultsBridge = new LinkBridgeImpl(crawlRoot,  new StringBuffer().append( "Developed_").append( crawlRoot.getCrawlerInstance().getName() ).append(
	    "-").append( crawlRoot.getName() ).toString() );
    location = crawlRoot.getProperty( "filesystem path" );
    // A path that is null, empty or only whitespace is rejected; the server bridge repeats this
    // check on the same value.
    if(location == null || location.trim().equals( "" ) ) throw new DevelopBridgeException(MsgMgr.dmh6024e() );
    if(config == null) throw new DevelopBridgeException(MsgMgr.dmh6023e() );
    try {
      classpath = config.getClasspath();
    } catch(AssetLocatorException e) {
      // Config failures are rewrapped so callers only see the bridge's own exception type.
      throw new DevelopBridgeException(e);
    }

    //use the given logger
    this.logger=logger;
    // The field is assigned before the check, but a null logger still aborts construction, so no
    // instance ever holds a null logger before flush.
    if(logger == null) throw new DevelopBridgeException(MsgMgr.dmh6020e() );

    // Read from the global configuration key Common.tempDir rather than from the crawl root.
    tempDir = ConfigMgr.get(TEMP_DIR_PROPERTY);
    if(tempDir == null) throw new DevelopBridgeException(MsgMgr.dmh6021e() );
  }

  /* (non-Javadoc)
   * @see com.ibm.assetlocator.javaProcessor.bridge.BridgeManager#getAnalyzableUnits()
   */
  public BridgeManager.AnalyzableUnitsIterator getAnalyzableUnits() throws JavaProcessorException {
    List list = new LinkedList();
    // One unit per crawl root, which keeps this list in step with the constant returned by
    // getAnalyzableUnitsCount.
    list.add(new DevelopServerBridgeImpl(location, classpath, crawlRoot));
    return new ServerItImpl(list);
  }

  /* (non-Javadoc)
   * @see com.ibm.assetlocator.javaProcessor.bridge.BridgeManager#getAnalyzableUnitsCount()
   */
  public int getAnalyzableUnitsCount() throws JavaProcessorException {
	  return 1;
  }

  /* (non-Javadoc)
   * @see com.ibm.assetlocator.javaProcessor.bridge.BridgeManager#getLogger()
   */
  public Logger getLogger() {
    return logger;
  }

  /* (non-Javadoc)
   * @see com.ibm.assetlocator.javaProcessor.bridge.BridgeManager#getTempDirectory()
   */
  public String getTempDirectory() {
    return tempDir;
  }

  /* (non-Javadoc)
   * @see com.ibm.assetlocator.javaProcessor.bridge.BridgeManager#getResultsBridge()
   */
  public ResultsBridge getResultsBridge() throws JavaProcessorException {
    return resultsBridge;
  }

  /* (non-Javadoc)
   * @see com.ibm.assetlocator.javaProcessor.bridge.BridgeManager#flush()
   */
  public void flush() {
    // Clears all state; the manager must not be used for further analysis after this call.
    logger=null;
    tempDir=null;
    location = null;
    classpath = null;
    resultsBridge=null;
    crawlRoot=null;
  }

}
