/*
 * Builds an XML configuration for a version-4 root by running the createWas4XmlConfig batch
 * command through the inherited runBatch, then wraps the result in a WAS4AEResource. getWasRoot
 * supplies the WAS4Root that createXMLConfig requires, and the root carries the admin node and
 * name-service node read from the crawl root. The command's exit code is the only success check.
 */
package com.ibm.assetlocator.crawler.was.was4;

import com.ibm.assetlocator.BadResourceException;
import com.ibm.assetlocator.crawler.CrawlerInfo;
import com.ibm.assetlocator.crawler.persistencyObjects.CrawlRootResourceDO;
import com.ibm.assetlocator.crawler.was.WASContextParams;
import com.ibm.assetlocator.crawler.was.WASCrawler;
import com.ibm.assetlocator.crawler.was.WASResource;
import com.ibm.assetlocator.crawler2analyzer.AnalysisContext;
import com.ibm.assetlocator.util.AssertUtil;
import com.ibm.assetlocator.util.AssetLocatorException;
import com.ibm.assetlocator.util.ConfigException;
import com.ibm.assetlocator.util.ProcessRunResult;
import com.ibm.dmh.logger.LoggerMgr;

import java.io.File;
import java.io.IOException;

public class WAS4AECrawler extends WASCrawler implements WASContextParams {
	private static final String XML_CONFIG_COMMAND = "createWas4XmlConfig";
	
	public WAS4AECrawler(CrawlerInfo ci) throws ConfigException{
		super(ci);
	}
	
	protected void createXMLConfig(String outputFile, WASRoot root, String wasBin) throws IOException, InterruptedException {
		// Precondition: root must be the WAS4Root built by getWasRoot; any other WASRoot would
		// fail the cast below.
		AssertUtil.pre(root instanceof WAS4Root);
		WAS4Root was4root = (WAS4Root) root;
		// The arguments are positional and go in this order: bin directory, output file, admin
		// node, name-service node, port. The order must match what the batch command expects.
		String[] params = new String[5];
		int i=0;
		params[i++] = wasBin;
		params[i++] = outputFile;
		params[i++] = was4root.getAdminNode();
		params[i++] = was4root.getNameServiceNode();
		// The port is turned into text with toString, so a null port throws NullPointerException
		// before the command runs.
		params[i++] = was4root.getNameServicePort().toString();
		ProcessRunResult prr = runBatch(XML_CONFIG_COMMAND, params);
		// The exit code is logged at level 3. A non-zero exit code is reported as an IOException.
		LoggerMgr.getMainLogger().log(3, "%%%Exit: " +prr.getExitCode());
		// The command's output text is not inspected; only a non-zero exit code counts as failure.
		if (prr.getExitCode() != 0) {
			throw new IOException(XML_CONFIG_COMMAND + " failed with exit code " + prr.getExitCode());
		}
	}

	protected WASRoot getWasRoot(CrawlRootResourceDO crawlRoot, AnalysisContext context) throws AssetLocatorException {
		return new WAS4Root(crawlRoot, context);
	}

	protected WASResource getResource(String domainName, File xmlConfig,
									  boolean reuseXmlConfig) throws BadResourceException {
		return new WAS4AEResource(domainName, xmlConfig, reuseXmlConfig);
	}
	public String getResourceContentType(){
		// This is the same constant that WAS4AEResource.getContentType returns, so the crawler and
		// its resources report one content type.
		return WAS4AEResource.XMLCONFIG;
	}
	
	/**
	 * Both properties are read once, in the constructor. toString appends them after the base
	 * text, separated by spaces, e.g. "<base> nodeA nsNode".
	 */
	public class WAS4Root extends WASRoot {
		private String adminNode;
		private String nameServiceNode;
		public WAS4Root(CrawlRootResourceDO root, AnalysisContext context) throws AssetLocatorException {
			super(root, context);
			adminNode = root.getProperty("adminNodeName");
			nameServiceNode = root.getProperty("nameServiceNode");
		}
		public String getAdminNode() {
			return adminNode;
		}

		public String getNameServiceNode() {
			return nameServiceNode;
		}
		
		public String toString(){
			StringBuffer result = new StringBuffer(super.toString());
			result.append(" ");
			result.append(adminNode);
			result.append(" ");
			result.append(nameServiceNode);
			return result.toString();
		}
	}
}
