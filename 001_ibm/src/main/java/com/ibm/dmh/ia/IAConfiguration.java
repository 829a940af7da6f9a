/*
 * Loads impact-analysis settings from wsaa-impact-analysis.xml into static state: a registry
 * mapping each AssetType to its IAAssetConfig, plus general tuning values read from the General
 * element. init() must run before lookups find anything. It clears the registry, builds one
 * IAAssetConfig per AssetTypes/AssetType element, then reads each General attribute. Problems are
 * collected in a Status and logged at the end rather than thrown. IAAssetConfig creates its
 * factory object and impact-analysis class on first request and reuses them afterwards.
 */
package com.ibm.dmh.ia;

import com.ibm.assetlocator.util.xml.XPathAPI;
import com.ibm.dmh.logger.Logger;
import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.dmh.model2.AssetType;
import com.ibm.dmh.msg.MsgMgr;
import com.ibm.dmh.msg.WsaaMessage;
import com.ibm.dmh.ui.Status;
import com.ibm.wsaa.util.ConfigMgr;
import com.ibm.wsaa.util.StringUtils;
import com.ibm.wsaa.util.XmlLoader;
import com.ibm.wsaa.util.vars.VarResolver;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class IAConfiguration {

	static final String copyright = "Licensed Material - Property of Example Company\n5655-D92\n(C) Copyright Example Company 2004\nThe source code for this program is not published or otherwise\ndivested of its trade secrets, irrespective of what has been\ndeposited with the U.S. Copyright Office.";


	/**
	 * Meta information about an Asset Type.
	 */
	public static class IAAssetConfig {

		/**
		 * Can be null when the name attribute matches no known AssetType; the error goes to
		 * status, but the config is still built and registered under a null key.
		 */
		public final AssetType asset;
		private final boolean isSeed;
		public final boolean isBoundary;
		private final String factoryClassName;
		/**
		 * Filled by the first successful getFactoryObject call and returned unchanged afterwards.
		 */
		private ImpactAssetFactory factoryClass;
		private final String impactAnalysisClassName;
		private Class impactAnalysisClass;

		/**
		 * Never throws for bad input; each problem is added to status so that init can report all
		 * of them together.
		 */
		IAAssetConfig(Element e, Status status) {
			/* this <asset name='xyz' ...> must exist in the metadata */
			asset = AssetType.lookup(StringUtils.getString(e.getAttribute("name"), ""), null);
			if (asset == null) {
				status.addErrorMsg("<AssetType name='".concat(e.getAttribute("name")).concat("'>"), "No suitable AssetType Exists");
			}
			factoryClassName = StringUtils.getString(e.getAttribute("impactAssetFactoryClass"), "");
			if (factoryClassName == null || factoryClassName.trim().equals(""))
				status.addErrorMsg("<AssetType name='".concat(e.getAttribute("name")).concat("'>"), "No suitable fasctory class");
			String isSeedString = StringUtils.getString(e.getAttribute("isSeed"), "true");
			// Case-insensitive after trimming, so " TRUE " gives true, while "yes" or "1" gives
			// false.
			isSeed = (isSeedString.trim().equalsIgnoreCase("true"));
			String isBoundaryString = StringUtils.getString(e.getAttribute("isBoundary"), "true");
			isBoundary = (isBoundaryString.trim().equalsIgnoreCase("true"));
			// Stays null when the attribute is not given, which makes getImpactAnalysisClass
			// return null.
			impactAnalysisClassName = StringUtils.getString(e.getAttribute("impactAssetClass"), null);
		}

		/**
		 * On the first call, the configured class is created through its no-argument constructor
		 * and checked to be an ImpactAssetFactory. Every failure is logged to the impact-analysis
		 * log and rethrown as ImpactAnalysisException. On success, the factory is told its owning
		 * config before it is returned, and later calls reuse it.
		 */
		public ImpactAssetFactory getFactoryObject() throws ImpactAnalysisException {
			if (factoryClass == null) {
				Object o = null;
				try {
					o = Class.forName(factoryClassName).newInstance();
				} catch (Exception e) {
					Logger l = LoggerMgr.getLogger(ImpactAnalysisConsts.IA_LOG_NAME);
					WsaaMessage msg = MsgMgr.dmh5249e(factoryClassName);
					l.log(1, msg);
					l.logErr(1, e);
					throw new ImpactAnalysisException(msg, e);
				}
				if (o == null) {
					Logger l = LoggerMgr.getLogger(ImpactAnalysisConsts.IA_LOG_NAME);
					WsaaMessage msg = MsgMgr.dmh5249e(factoryClassName);
					l.log(1, msg);
					throw new ImpactAnalysisException(msg);
				}
				// A class that loads but does not implement ImpactAssetFactory gets its own
				// message, distinct from a load failure.
				if (!(o instanceof ImpactAssetFactory)) {
					Logger l = LoggerMgr.getLogger(ImpactAnalysisConsts.IA_LOG_NAME);
					WsaaMessage msg = MsgMgr.dmh5314e(factoryClassName);
					l.log(1, msg);
					throw new ImpactAnalysisException(msg);
				}
				factoryClass = (ImpactAssetFactory) o;
				factoryClass.setAssetType(this);
			}
			return factoryClass;
		}


		/**
		 * A ClassNotFoundException propagates and nothing is cached, so the next call tries the
		 * load again.
		 */
		public Class getImpactAnalysisClass() throws ClassNotFoundException {
			if (impactAnalysisClassName == null)
				return null;
			if (impactAnalysisClass == null) {
				impactAnalysisClass = Class.forName(impactAnalysisClassName);
			}
			return impactAnalysisClass;
		}

		/**
		 * Requires all three conditions: configured as a seed, the asset type resolved, and that
		 * type enabled. An unresolved type is never a seed.
		 */
		public boolean isSeed() { return isSeed && asset != null && asset.isEnabled(); }

	}

	/**
	 * Keyed by AssetType and filled only by init; entries are IAAssetConfig.
	 */
	private static Map _iaRegistry = new HashMap();
	/**
	 * These initial values apply until init runs. init does not reset them, so an attribute that
	 * cannot be read leaves whatever value is already held.
	 */
	private static int _iaDBCommitThreshold = 1000;
	private static boolean _iaLimitBackTrace = false;
	private static int _iaLookUpMax = 0;
	private static boolean _iaSaveInterruptedResults = false;
	private static boolean _iaMultiIncomingImpacts = true;
	private static int _iaDEDepthLimit = 100;
	private static int _iaGCFactor = 0;
	private static boolean _iaDataObjectCaching = true;
	
	private static final String _configFileName = "wsaa-impact-analysis.xml";


	/**
	 * Throws when the type was never registered, for example because init has not run or the file
	 * omitted it.
	 */
	public static IAAssetConfig lookup(AssetType type) throws ImpactAnalysisException {
		IAAssetConfig asset = (IAAssetConfig) _iaRegistry.get(type);
		if (asset == null) {
			throw new ImpactAnalysisException(MsgMgr.dmh5248e(type.name));
		}
		return asset;
	}

	/**
	 * Returns defaultIAAsset, which may itself be null, instead of throwing for an unregistered
	 * type.
	 */
	public static IAAssetConfig lookup(AssetType type, IAAssetConfig defaultIAAsset) {
		IAAssetConfig asset = (IAAssetConfig) _iaRegistry.get(type);
		if (asset == null) {
			asset = defaultIAAsset;
		}
		return asset;
	}


	/**
	 * Order follows HashMap iteration and is not defined.
	 */
	public static AssetType[] getAllSeedTypes() {
		List list = new LinkedList();
		Iterator it = _iaRegistry.values().iterator();
		while (it.hasNext()) {
			IAAssetConfig element = (IAAssetConfig) it.next();
			if (element.isSeed())
				list.add(element.asset);
		}

		return (AssetType[]) list.toArray(new AssetType[0]);
	}


	/**
	 * Can contain a null element when a configured name matched no AssetType.
	 */
	public static AssetType[] getAllTypes() {
		List list = new LinkedList();
		Iterator it = _iaRegistry.values().iterator();
		while (it.hasNext()) {
			IAAssetConfig element = (IAAssetConfig) it.next();
			list.add(element.asset);
		}

		return (AssetType[]) list.toArray(new AssetType[0]);
	}
	
	static int getDBCommitThreshold() {
		return _iaDBCommitThreshold;
	}
	
	public static boolean limitBackTracing() {
		return _iaLimitBackTrace;
	}
	
	static int lookUpMax() {
		return _iaLookUpMax;
	}
	
	static boolean saveInterruptedResults() {
		return _iaSaveInterruptedResults;
	}
	
	static boolean multiIncomingImpacts() {
		return _iaMultiIncomingImpacts;
	}
	
	public static int aliasDepthLimit() {
		return _iaDEDepthLimit;
	}
	
	public static int gcFactor() {
		return _iaGCFactor;
	}
	
	static boolean useDataObjectCache() {
		return _iaDataObjectCaching;
	}



    public static void init( )
    {
        // initialize loggers
		Logger logger = LoggerMgr.getLogger(ImpactAnalysisConsts.IA_LOG_NAME);
		Logger flogger = LoggerMgr.getLogger(ImpactAnalysisConsts.IA_FRAMEWORK_LOG_NAME);

		// Clearing first keeps configs from an earlier call from surviving a reload.
		_iaRegistry.clear();

		Status status = new Status(_configFileName.concat(" load"));

		try {
			VarResolver vr = new VarResolver();

			XmlLoader xmlLoader = new XmlLoader(_configFileName, ConfigMgr.getConfigSearchPaths(), null, vr);
			// Variable-resolution warnings are recorded as errors, so any of them makes the check
			// below skip all parsing.
			status.addErrorMsgs(_configFileName, vr.getTrackerWarnings());
			Element rootElement = xmlLoader.getRootElement();


			if (!status.errorsOccurred()) {

				logger.log(3, "Iterating through AssetType objects...");
				NodeList nl = XPathAPI.selectNodeList(rootElement, "AssetTypes/AssetType");
				int j;
				for (j = 0; j < nl.getLength(); j++) {
					IAAssetConfig x = new IAAssetConfig((Element) nl.item(j), status);
					// The first entry wins. A second config whose type also failed to resolve
					// collides on the null key and is reported as a duplicate of [null].
					if (_iaRegistry.containsKey(x.asset)) {
						status.addErrorMsg("<AssetType>", "Duplicate name encountered: [" + (x.asset == null ? null : x.asset.name) + "]");
					} else {
						_iaRegistry.put(x.asset, x);
					}
				}
                
				// Null when the file has no General element. Each getAttribute below then throws,
				// the matching catch logs it, and that setting keeps its current value.
				Element general = (Element)(XPathAPI.selectNodeList(rootElement,"General")).item(0);
				
				try
				{
					// Falls back to 1000 when StringUtils.getInt cannot use the attribute.
					_iaDBCommitThreshold = StringUtils.getInt(general.getAttribute("dbCommitThreshold"), 1000);
				}
				catch(Throwable t)
				{
					logger.logErr(2,"Can't access \"dbCommitThreshold\" in \"General\" section of the Impact Analysis Configuration file: <"+_configFileName+">. Default will be used: <"+_iaDBCommitThreshold+">.",t);
				}
				logger.log(3,"Database commit threshold set to: "+_iaDBCommitThreshold);
				flogger.log(2,"Database commit threshold set to: "+_iaDBCommitThreshold);
				
				try
				{
					// Exact, case-sensitive match. This flag can only be switched on here, so a
					// reload without the attribute keeps an earlier true.
					if(general.getAttribute("limitBackTrace").equals("true")) _iaLimitBackTrace = true;
				}
				catch(Throwable t)
				{
					logger.logErr(2,"Can't access \"limitBackTrace\" in \"General\" section of the Impact Analysis Configuration file: <"+_configFileName+">. Default will be used: <"+_iaLimitBackTrace+">.",t);
				}
				logger.log(3,"Backward tracing will be limited?: "+_iaLimitBackTrace);
				flogger.log(2,"Backward tracing will be limited?: "+_iaLimitBackTrace);
				
				try
				{
					_iaLookUpMax = StringUtils.getInt(general.getAttribute("lookUpMax"), 0);
				}
				catch(Throwable t)
				{
					logger.logErr(2,"Can't access \"lookUpMax\" in \"General\" section of the Impact Analysis Configuration file: <"+_configFileName+">. Default will be used: <"+_iaLookUpMax+">.",t);
				}
				// Only a positive value is reported as a maximum; 0 or a negative value is
				// reported as no maximum.
				if(_iaLookUpMax > 0)
				{
					logger.log(3,"Asset look up maximum set to: "+_iaLookUpMax);
					flogger.log(2,"Asset look up maximum set to: "+_iaLookUpMax);
				}
				else
				{
					logger.log(3,"No asset look up maximum set.");
					flogger.log(2,"No asset look up maximum set.");
				}
				
				try
				{
					if(general.getAttribute("saveInterruptedResults").equals("true")) _iaSaveInterruptedResults = true;
				}
				catch(Throwable t)
				{
					logger.logErr(2,"Can't access \"saveInterruptedResults\" in \"General\" section of the Impact Analysis Configuration file: <"+_configFileName+">. Default will be used: <"+_iaSaveInterruptedResults+">.",t);
				}
				logger.log(3,"Save interrupted IA results?: "+_iaSaveInterruptedResults);
				flogger.log(2,"Save interrupted IA results?: "+_iaSaveInterruptedResults);
				
				try
				{
					_iaDEDepthLimit = StringUtils.getInt(general.getAttribute("DEDepthLimit"), 100);
				}
				catch(Throwable t)
				{
					logger.logErr(2,"Can't access \"DEDepthLimit\" in \"General\" section of the Impact Analysis Configuration file: <"+_configFileName+">. Default will be used: <"+_iaDEDepthLimit+">.",t);
				}
				// Three cases: positive sets the depth cap, negative ties it to the analysis
				// level, and 0 means no cap.
				if(_iaDEDepthLimit > 0)
				{
					logger.log(3,"Data element analysis depth maximum set to: "+_iaDEDepthLimit);
					flogger.log(2,"Data element analysis depth maximum set to: "+_iaDEDepthLimit);
				}
				else if(_iaDEDepthLimit < 0)
				{
					logger.log(3,"Data element analysis depth maximum will be set to IA's level");
					flogger.log(2,"Data element analysis depth maximum will be set to IA's level");
				}
				else
				{
					logger.log(3,"No data element analysis depth maximum set.");
					flogger.log(2,"No data element analysis depth maximum set.");
				}
				

				try
				{
					// The default is true, and only the exact string "false" turns it off, so
					// "False" leaves it on.
					if(general.getAttribute("multiIncomingImpacts").equals("false")) _iaMultiIncomingImpacts = false;
				}
				catch(Throwable t)
				{
					logger.logErr(2,"Can't access \"multiIncomingImpacts\" in \"General\" section of the Impact Analysis Configuration file: <"+_configFileName+">. Default will be used: <"+_iaMultiIncomingImpacts+">.",t);
				}
				logger.log(3,"Record multiple incoming impacts on assets?: "+_iaMultiIncomingImpacts);
				flogger.log(2,"Record multiple incoming impacts on assets?: "+_iaMultiIncomingImpacts);
				
				try
				{
					_iaGCFactor = StringUtils.getInt(general.getAttribute("gcFactor"), 0);
				}
				catch(Throwable t)
				{
					logger.logErr(2,"Can't access \"gcFactor\" in \"General\" section of the Impact Analysis Configuration file: <"+_configFileName+">. Default will be used: <"+_iaGCFactor+">.",t);
				}
				logger.log(3,"Garbage collection frequency factor set to: "+_iaGCFactor);
				flogger.log(2,"Garbage collection frequency factor set to: "+_iaGCFactor);
				
				try
				{
					// Same rule as multiIncomingImpacts: caching stays on unless the attribute is
					// exactly "false".
					if(general.getAttribute("dataObjectCaching").equals("false")) _iaDataObjectCaching = false;
				}
				catch(Throwable t)
				{
					logger.logErr(2,"Can't access \"dataObjectCaching\" in \"General\" section of the Impact Analysis Configuration file: <"+_configFileName+">. Default will be used: <"+_iaDataObjectCaching+">.",t);
				}
				logger.log(3,"Use data object caching?: "+_iaDataObjectCaching);
				flogger.log(2,"Use data object caching?: "+_iaDataObjectCaching);

			}
			 
		} catch (Exception e) {
			// Load or XPath failures end up here. Registry entries added before the failure remain
			// in place.
			status.addException(null, null, e);
		}
		// The status summary is logged on every call, even a clean one.
		logger.log(1, status.toString());
		// Failures are announced on both logs, but init still returns normally and whatever was
		// loaded stays in effect.
		if (status.errorsOccurred()) {
			WsaaMessage msg = MsgMgr.dmh5011e(_configFileName);
			LoggerMgr.getLogger(ImpactAnalysisConsts.IA_LOG_NAME).log(1, msg);
			LoggerMgr.getLogger(ImpactAnalysisConsts.IA_FRAMEWORK_LOG_NAME).log(1, msg);
		}
	}
} // end of class
