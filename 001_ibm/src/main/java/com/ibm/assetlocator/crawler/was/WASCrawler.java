/*
 * Crawls a WAS configuration. init builds a WASRoot from the crawl root's properties, runs the
 * subclass's createXMLConfig unless the root reuses an existing XML config file, and wraps that
 * file through the subclass's getResource as the root resource. getResource(URL, root) maps an
 * application archive URL to a local path, using the root's host-to-path list, and returns it as a
 * resource. list yields no children and isDepthOK accepts any depth. performOperation deletes
 * stored resource trees, and doLifeCycleCheck drops a root's stored resources when its XML config
 * path changes.
 */
package com.ibm.assetlocator.crawler.was;

import com.ibm.assetlocator.BadResourceException;
import com.ibm.assetlocator.Resource;
import com.ibm.assetlocator.analyzer.AnalyzerManager;
import com.ibm.assetlocator.crawler.Crawler;
import com.ibm.assetlocator.crawler.CrawlerInfo;
import com.ibm.assetlocator.crawler.persistencyObjects.CrawlRootResourceDO;
import com.ibm.assetlocator.crawler.persistencyObjects.FileResourceDO;
import com.ibm.assetlocator.crawler.persistencyObjects.PhysicalResourceDO;
import com.ibm.assetlocator.crawler2analyzer.AnalysisContext;
import com.ibm.assetlocator.gui.AssetLocatorFrame;
import com.ibm.assetlocator.persistency.PersistencyHelper;
import com.ibm.assetlocator.persistency.PersistencyHelperException;
import com.ibm.assetlocator.persistency.PersistencyHelperManager;
import com.ibm.assetlocator.persistency.ResourceDO;
import com.ibm.assetlocator.persistency.ResourceDOException;
import com.ibm.assetlocator.resource.CollectionResource;
import com.ibm.assetlocator.resource.ResourceIterator;
import com.ibm.assetlocator.resource.ResourceReference;
import com.ibm.assetlocator.util.AssertUtil;
import com.ibm.assetlocator.util.AssetLocatorException;
import com.ibm.assetlocator.util.PathManipulator;
import com.ibm.assetlocator.util.Util;
import com.ibm.assetlocator.util.pathaccess.PathAccess;
import com.ibm.assetlocator.util.xml.XMLParser;
import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.dmh.msg.MsgMgr;
import com.ibm.dmh.util.DmhCSVTokenizer;
import com.ibm.wsaa.util.ConfigMgr;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

public abstract class WASCrawler extends Crawler {
	private final String APPL_SECTION1 = "ApplArchives/";

	private final String APPL_NAME_SECTION = "[@Name=\"";

	private final String APPL_NODE_SECTION = "Nodes/Node";

	private final String APPL_CLUSTER_SECTION = "Clusters/Cluster";

	private final String APPL_SECTION2 = "\"]/@ApplArchive";

	public WASCrawler(CrawlerInfo ci) {
		super(ci);
	}

	protected abstract void createXMLConfig(
		String xmlConfigFileName,
		WASRoot wasRoot,
		String wasBin)
		throws IOException, BadResourceException, InterruptedException;

	protected abstract WASRoot getWasRoot(
		CrawlRootResourceDO crawlRoot,
		AnalysisContext context)
		throws AssetLocatorException;

	protected abstract WASResource getResource(
		String domainName,
		File xmlConfig,
		boolean reuseXmlConfig)
		throws BadResourceException;

	public abstract String getResourceContentType();

	/**
	 * Crawl-root property key that holds the canonical XML config path last recorded by
	 * doLifeCycleCheck.
	 */
	protected static final String XML_CONFIG_FILE_LOCATION = "XML Config";

	public Resource getResource(URL path, CrawlRootResourceDO root)
		throws AssetLocatorException {
		String host = path.getHost();
		Map applArchives = new HashMap();
		// The root must carry an applArchives property, or the call fails with a message naming
		// the root and the URL's file part.
		String applArchivesString = root.getProperty("applArchives");
		if (applArchivesString == null)
			throw new AssetLocatorException(
				MsgMgr.dmh5762i(
					new StringBuffer()
						.append(root.getName())
						.append("-")
						.append(path.getFile())
						.toString()));

		//fill the applArchives Hashmap
		DmhCSVTokenizer tokenizer = new DmhCSVTokenizer(applArchivesString);
		// One tokenizer is reused to split each host=path entry of the list.
		DmhCSVTokenizer pairTokenizer = new DmhCSVTokenizer(0);
		for (Iterator pi = tokenizer.getTokens().iterator();
			pi.hasNext();
			) {
			String pairString = (String) pi.next();
			// Turning '=' into ',' splits an entry such as "nodeA=/apps" into [nodeA, /apps],
			// keyed by host; a later entry for the same host overwrites an earlier one.
			List tokens = pairTokenizer.getTokens(pairString.replace('=', ','));
			applArchives.put(tokens.get(0), tokens.get(1));
		}
		// The URL's host picks the local archive directory, and a host missing from the list fails
		// the same way as a missing property.
		String localPath = (String) applArchives.get(host);
		if (localPath == null) {
			throw new AssetLocatorException(
				MsgMgr.dmh5762i(
					new StringBuffer()
						.append(root.getName())
						.append("-")
						.append(path.getFile())
						.toString()));
		} else {
			localPath = localPath + File.separator;
		}
		// Only the last path component of the URL's file part is kept as the application name.
		String appName =
			new File(new PathAccess(path.getFile()).toString()).getName();
		// A trailing double quote is stripped, while a leading one is left in place.
		if (appName.endsWith("\"")) {
			appName = appName.substring(0, appName.length() - 1);
		}

		String mappedName = new String(new StringBuffer().append(localPath).append(appName).toString());
		// Any wasHome variable in the mapped path is replaced with the configured application
		// server home.
		mappedName = Util.replaceVarsIn(mappedName, WASContextParams.WAS_HOME, ConfigMgr.get("Common.AppServer.home")).toString();
		String crawlerNode = "";
		URL mappedUrl = null;
		try {
			// The crawler's own host name becomes the URL host, with "localhost" used if the
			// lookup fails.
			InetAddress localIp = InetAddress.getLocalHost();
			crawlerNode = localIp.getHostName();
		} catch (UnknownHostException e) {
			crawlerNode = "localhost";
		}
		try {
			// Port -1 means the protocol's default port.
			mappedUrl =
				new URL("ftp", // protocol
		crawlerNode, // host
		-1, // port
		mappedName);
		} catch (MalformedURLException e) {
			// do nothing
		}
		return new WASAEEarResource(mappedUrl);
	}

	/**
	 * The precondition rejects null or blank contents, and getBytes encodes them with the platform
	 * default charset before parsing.
	 */
	private Element getXmlElement(String contents) throws AssetLocatorException{
		AssertUtil.pre(contents!=null && !contents.trim().equals(""));
		InputStream is = new ByteArrayInputStream(contents.getBytes());
		XMLParser parser = new XMLParser(is);
		// Validating parser; DTDs are resolved through this class's entity resolver
		parser.setValidating(true);
		parser.configEntityResolver(this.getClass(), "");
		return parser.getRootElement();
	}

	/**
	 * A WASResource that super rejects is still analysed when its XML config was regenerated in
	 * this run rather than reused.
	 */
	protected boolean shouldAnalyze(PhysicalResourceDO resourceDO, ResourceReference resource, AnalysisContext context) throws PersistencyHelperException, BadResourceException {
		if (!super.shouldAnalyze(resourceDO, resource, context)) {
			if (resource instanceof WASResource)
				return !((WASResource) resource).isReuseXmlConfig();
			return false;
		}
		return true;
	}

	/**
	 * Reads the XML config name, the reuse flag, the name service port and the WAS home from the
	 * crawl root, and publishes the raw path settings as context overrides.
	 */
	public static abstract class WASRoot implements WASContextParams {
		protected String xmlConfigFileName;

		private Integer nameServicePort;

		protected boolean reuseXMLConfig;

		protected String wasHome;

		public WASRoot(CrawlRootResourceDO root, AnalysisContext context)
			throws AssetLocatorException {
			xmlConfigFileName = root.getProperty("XMLConfigFilename");
			// The Boolean(String) constructor yields true only for "true" in any letter case, so a
			// missing property means the config is regenerated.
			reuseXMLConfig = new Boolean(root.getProperty("reuseXMLConfig")).booleanValue();

			if (!reuseXMLConfig) {
				// A port is required only when regenerating, and a missing or non-numeric value
				// throws NumberFormatException; reuse stores 0.
				nameServicePort = new Integer(root.getProperty("nameServicePort"));
			}else
			{
				nameServicePort = new Integer(0);
			}
				
			wasHome = root.getProperty("wasHome");
			// The context receives wasHome before variable replacement, while the field keeps the
			// expanded value that init uses to build the bin path.
			context.setContextOverride(WAS_HOME, wasHome);
			wasHome =
				Util.replaceVarsIn(
					wasHome,
					WASContextParams.WAS_HOME,
					ConfigMgr.get("Common.AppServer.home")).toString();
			context.setContextOverride(JAVA_HOME, root.getProperty("javaHome"));
			context.setContextOverride(WS_EXT_DIRS, root.getProperty("wsExtDirs"));
			context.setContextOverride(DB_DRIVER_PATH, root.getProperty("dbDriverPath"));
		}

		public String toString() {
			StringBuffer str = new StringBuffer();
			str.append(xmlConfigFileName);
			str.append(" ");
			if (reuseXMLConfig)
				str.append("Reuse XMLConfig ");
			return str.toString();
		}

		public Integer getNameServicePort() {
			return nameServicePort;
		}
	}

	/**
	 * Every failure below is logged at level 2 and then rethrown as BadResourceException.
	 */
	public Resource init(CrawlRootResourceDO crawlRoot, AnalysisContext ctx)
		throws BadResourceException {
		WASRoot root = null;
		try {
			// Any Throwable from building the root is wrapped, including runtime exceptions such
			// as a bad port number.
			root = getWasRoot(crawlRoot, ctx);
		} catch (Throwable thr) {
			BadResourceException bre =
				new BadResourceException(
					MsgMgr.dmh5762i(crawlRoot.getName()),
					thr);
			LoggerMgr.getMainLogger().logErr(2, bre);
			throw bre;
		}
		WASResource wasResource = null;

		// Builds the bin directory path with a trailing separator, for example /opt/was + /bin/
		// gives /opt/was/bin/.
		String wasBin =
			root.wasHome + File.separatorChar + "bin" + File.separatorChar;

		if (!root.reuseXMLConfig) {
			try {
				// Any Exception from generating the config is reported with the bin path.
				createXMLConfig(root.xmlConfigFileName, root, wasBin);
			} catch (Exception exc) {
				BadResourceException bre =
					new BadResourceException(
						MsgMgr.dmh5760e(wasBin),
						exc);
				LoggerMgr.getMainLogger().logErr(2, bre);
				throw bre;
			}
		}
		File file = new File(root.xmlConfigFileName);
		// Whether the file was just generated or reused, it must now exist as a regular file;
		// otherwise the error names the expected file.
		if (file.isFile()) {
			try {
				wasResource =
					getResource(
						crawlRoot.getName(),
						file,
						root.reuseXMLConfig);
			} catch (BadResourceException e) {
				BadResourceException bre =
					new BadResourceException(
						MsgMgr.dmh7637e(
							crawlRoot.getName(),
							file.toString()),
						e);
				LoggerMgr.getMainLogger().logErr(2, bre);
				throw bre;
			}
			return wasResource;
		} else {
			BadResourceException bre =
				new BadResourceException(
					MsgMgr.dmh5763e(root.xmlConfigFileName));
			LoggerMgr.getMainLogger().logErr(2, bre);
			throw bre;
		}
	}

	/**
	 * Places no depth limit on crawling.
	 */
	protected boolean isDepthOK(int depth) {
		return true;
	}

	/**
	 * Returns an empty iterator, so no child resources are enumerated through this method.
	 */
	public ResourceIterator list(
		final CollectionResource resource,
		AnalysisContext ctx)
		throws BadResourceException {
		return new ResourceIterator(new LinkedList().iterator());
	}

	/**
	 * These labels are resolved once, when the class loads.
	 */
	private final static String i18n_Analyzing =
		MsgMgr.dmh5397i().getTitle().toString();

	private final static String i18n_Scanning =
		MsgMgr.dmh5398i().getTitle().toString();

	private final static String i18n_Deleting =
		MsgMgr.dmh5399i().getTitle().toString();

	public Iterator performOperation(Iterator objectsArrayIter)
		throws AssetLocatorException {
		List processed = new LinkedList();
		// A null input yields an empty iterator.
		if (objectsArrayIter == null)
			return processed.iterator();

		while (objectsArrayIter.hasNext()) {
			Object[] data = (Object[]) objectsArrayIter.next();

			// Each element must be an Object[] of {Integer resource id, String display name};
			// arrays of any other length are skipped.
			if (data.length != 2)
				continue;

			AssetLocatorFrame.setCurrentActivity(i18n_Deleting + "...");
			AssetLocatorFrame.setCurrentAsset((String)data[1]);
			// Shows progress in the frame, then deletes the resource and its descendants for this
			// crawler's content type.
			AnalyzerManager.getSingleton().deleteResourceDynasty((Integer)data[0], getResourceContentType());
			processed.add(data);
		}

		return processed.iterator();
	}
	
	protected void doLifeCycleCheck(
		CrawlRootResourceDO pCawlRootDO,
		ResourceReference pRootRes)
		throws ResourceDOException, PersistencyHelperException {
		// If the XML config file name differs from the one stored for this
		// root, drop the resources stored for the root and store the new name
		if (pRootRes instanceof WASResource) {
			WASResource rsource = (WASResource) pRootRes;
			String xmlConfigName = rsource.getXmlConfigName();
			// A missing stored value also counts as a change.
			if (!xmlConfigName
				.equals(pCawlRootDO.getProperty(XML_CONFIG_FILE_LOCATION))) {
				// try to find the File path in the DB
				PathManipulator pathManipulator =
					new PathManipulator(xmlConfigName);
				try {
					// The lookup result is discarded, because the call serves only as a check that
					// the old file is known in the database.
					FileResourceDO
						.getSingleInstance(
							pCawlRootDO.getCrawlerInstance().getSite(),
							pCawlRootDO.getCrawlerInstance(),
							new PathAccess(pathManipulator.getPathName()),
							pathManipulator.getFileName());
				} catch (ResourceDOException e) {
					// File not found in the DB so nothing to delete.
					return;
				}
				// remove all AN elements from DB
				ResourceDO.addDeleteVisitor(this);
				// The helper is fetched before deleting so that a failed delete can be rolled
				// back.
				PersistencyHelper ph =
					PersistencyHelperManager.getPersistencyHelper();
				try {
					// A PersistencyHelperException propagates unchanged, while any other
					// AssetLocatorException rolls back, is logged, and returns before the new path
					// is stored.
					PhysicalResourceDO.deleteResources(pCawlRootDO);
				}
				catch (PersistencyHelperException e) {
					throw e;
				}
				catch (AssetLocatorException e) {
					ph.rollbackTransaction();
					// just report it to the log
					logger.logErr(1, e);					
					return;	
				}
				finally {
					// The delete visitor is removed on every exit path, including the early
					// return.
					ResourceDO.removeDeleteVisitor(this);
				}

				//store new File location to the DB
				pCawlRootDO.setProperty(XML_CONFIG_FILE_LOCATION, xmlConfigName);
				// Reached only after a successful delete; both properties get the new path and
				// update persists them.
				pCawlRootDO.setProperty("path", xmlConfigName);
				pCawlRootDO.update();
			}
		}		
	}
	
}
