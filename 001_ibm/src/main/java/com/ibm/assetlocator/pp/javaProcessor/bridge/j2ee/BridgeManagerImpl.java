/*
 * Base for bridge managers. Construction reads the temp directory and the application server home
 * from configuration, prepares the shared ResourceOrganizer, builds a combined name, and creates
 * one LinkBridgeImpl that serves as both the link bridge and the results bridge. flush releases
 * the static EAR cache, the organizer, and this manager's bridge and logger. After a flush,
 * getLinkBridge, getResultsBridge and getLogger return null.
 */
package com.ibm.assetlocator.pp.javaProcessor.bridge.j2ee;

import com.ibm.assetlocator.crawler.persistencyObjects.CrawlRootResourceDO;
import com.ibm.assetlocator.javaProcessor.JavaProcessorException;
import com.ibm.assetlocator.javaProcessor.JavaProcessorRuntimeException;
import com.ibm.assetlocator.javaProcessor.bridge.ResultsBridge;
import com.ibm.assetlocator.javaProcessor.bridge.j2eeBridge.J2eeBridgeManager;
import com.ibm.assetlocator.javaProcessor.bridge.j2eeBridge.LinkBridge;
import com.ibm.assetlocator.util.AssetLocatorException;
import com.ibm.dmh.logger.Logger;
import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.dmh.msg.MsgMgr;
import com.ibm.dmh.msg.WsaaMessage;
import com.ibm.wsaa.util.ConfigMgr;

public abstract class BridgeManagerImpl extends BaseImpl implements
		J2eeBridgeManager {
	protected LinkBridgeImpl linkBridge;
	protected Logger logger;
	protected String name;

	private void init(CrawlRootResourceDO crowRootRes, String analysisName,
			String uniqueName) throws JavaProcessorException {
		String appServHome = null;
		try {
			// The home is read before ResourceOrganizer.init, which needs it together with the
			// temp directory.
			appServHome = getWASHome();
		} catch (AssetLocatorException e) {
			throw new JavaProcessorException(e);
		}
		ResourceOrganizer.init(getTempDirectory(), appServHome);
		// uniqueName must not be null. Analysis "A" with " u " gives "A_u"; with a blank
		// uniqueName it gives just "A".
		uniqueName = uniqueName.trim();
		String name = analysisName;
		if (!uniqueName.equals("")) {
			name = name + "_" + uniqueName;
		}
		this.name = name;
		linkBridge = new LinkBridgeImpl(crowRootRes, name);
		logger = LoggerMgr.getMainLogger();
	}

	/**
	 * flush temporary data
	 */
	public void flush() {
		// The EAR cache is static, so flushing here clears it for every manager.
		EarBridgeImpl.flushEarCache();
		ResourceOrganizer.flush();
		linkBridge = null;
		logger = null;
	}

	public BridgeManagerImpl(CrawlRootResourceDO crowRootRes,
			String analysisName, String uniqueName)
			throws JavaProcessorException {
		init(crowRootRes, analysisName, uniqueName);
	}

	public LinkBridge getLinkBridge() {
		return linkBridge;
	}

	public ResultsBridge getResultsBridge() {
		return linkBridge;
	}

	/**
	 * get the temporary directory
	 */
	public String getTempDirectory() {
		String toret = ConfigMgr.get("Common.tempDir");
		if (toret == null) {
			WsaaMessage errm = MsgMgr.dmh5870e();
			// the logger is not set yet while init() runs
			Logger log = (logger != null) ? logger : LoggerMgr.getMainLogger();
			log.log(1, errm);
			// A missing Common.tempDir setting is logged and then fails with an unchecked
			// exception, which aborts construction.
			throw new JavaProcessorRuntimeException(errm);
		}
		return toret;
	}

	private String getWASHome() throws AssetLocatorException {
		return ConfigMgr.get("Common.AppServer.home");
	}

	public Logger getLogger() {
		return logger;
	}

	public String getName() {
		return name;
	}

}
