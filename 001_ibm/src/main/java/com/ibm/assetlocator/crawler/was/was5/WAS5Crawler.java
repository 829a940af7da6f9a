/*
 * Produces an XML configuration for a version-5 root by running createWas5XmlConfig with the
 * script path, host, port, user, password and output file, each normalised by
 * correctParamForBatch. Optional debug settings read from ConfigMgr add a debug file and a level.
 * The run succeeds only if the exit code is zero, the standard output has no "Exception received",
 * and the success banner appears; otherwise BadResourceException carries both output streams and
 * the exit code. getWasRoot supplies the WAS5Root that createXMLConfig requires, and getResource
 * wraps the file in a WAS5Resource.
 */
package com.ibm.assetlocator.crawler.was.was5;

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
import com.ibm.wsaa.util.ConfigMgr;
import com.ibm.wsaa.util.ConfigRuntimeException;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

public class WAS5Crawler extends WASCrawler implements WASContextParams {
	private final static String XML_CONFIG_COMMAND = "createWas5XmlConfig";
	/**
	 * The script's directory is built in createXMLConfig from Common.wsaaHome plus
	 * "/assetloc/bin".
	 */
	private final static String JACL_SCRIPT_NAME = "generateXMLConfig.jacl"; //We assume the internal default that the JACL is in the bin directory of our rollout
	
	public WAS5Crawler(CrawlerInfo ci) throws ConfigException {
		super(ci);
	}
	
	/**
	 * Doubles each backslash between path parts, e.g. C:\a\b gives tokens C:, a and b and becomes
	 * C:\\a\\b. StringTokenizer skips empty tokens, so leading, trailing or repeated backslashes
	 * are not kept as they are. Null or empty input becomes a pair of quote characters, so the
	 * positional argument slot is still filled.
	 */
	private String correctParamForBatch(String param) {
		if (param != null && !param.equals("")) {
			StringTokenizer stk = new StringTokenizer(param, "\\");
			StringBuffer sb = new StringBuffer();
			while (stk.hasMoreTokens()) {
				sb.append(stk.nextToken());
				if (stk.hasMoreTokens())
					sb.append("\\\\");
			}
			return sb.toString();
		}
		return "\"\"";
		
	}
	
	/**
	 * Null and zero both yield "0"; any other value yields its decimal text, e.g. 9809 becomes
	 * "9809".
	 */
	private String correctParamForBatch(Integer param) {
		if (param != null && param != 0) {
			StringBuffer sb = new StringBuffer();
			sb.append(param);
			return sb.toString();
		}
		return "0";
		
	}

	protected void createXMLConfig(String outputFile, WASRoot root,
								   String wasBin) throws IOException, BadResourceException, InterruptedException {
		AssertUtil.pre(root instanceof WAS5Root);
		WAS5Root was5root = (WAS5Root) root;
		
		String jaclScriptLocation = ConfigMgr.get("Common.wsaaHome") + "/assetloc/bin";
		// The argument order is bin, script path, host, port, user, password and output file, then
		// the optional debug file and level.
		List params = new LinkedList();
		
		params.add(wasBin);
		params.add(jaclScriptLocation + File.separator + JACL_SCRIPT_NAME);
		params.add(correctParamForBatch(was5root.getHostName()));
		params.add(correctParamForBatch(was5root.getNameServicePort()));
		params.add(correctParamForBatch(was5root.getUserName()));
		params.add(correctParamForBatch(was5root.getPassword()));
		params.add(correctParamForBatch(outputFile));
		
		// If a debug lookup throws ConfigRuntimeException, it is logged and the command runs with
		// whatever debug arguments were already added. The level is added only after a debug file
		// and is not passed through correctParamForBatch.
		try {
			String debugFile = ConfigMgr.get("InternalConfiguration.General.DebugJaclScript");
			if (debugFile != null) {
				params.add(correctParamForBatch(debugFile));
				String debugLevel = ConfigMgr.get("InternalConfiguration.General.DebugJaclLevel");
				if (debugLevel != null)
					params.add(debugLevel);
			}
		} catch (ConfigRuntimeException cre) {
			LoggerMgr.getMainLogger().logErr(3, cre);
		}
	
		
		ProcessRunResult prr = runBatch(XML_CONFIG_COMMAND, (String[]) params.toArray(new String[0]));
	
		
		// A zero exit code alone is not enough: the standard output is also searched for the text
		// "Exception received".
		if (prr.getExitCode() != 0 || prr.getInputMessages().indexOf("Exception received") != -1){
			throw new BadResourceException(prr.getInputMessages()+prr.getErrorMessages()+"Exit Code: "+prr.getExitCode());
		} else {
			
			// The success banner must appear in the standard output; without it the run is treated
			// as failed even when the exit code is zero.
			if (prr.getInputMessages().indexOf("--** Successfully passed & Created the XML Config file output from the WAS **--") == -1) {
				throw new BadResourceException(prr.getInputMessages()+prr.getErrorMessages()+"Exit Code: "+prr.getExitCode());
			}
		}
	}

	protected WASRoot getWasRoot(CrawlRootResourceDO crawlRoot,
								 AnalysisContext context) throws AssetLocatorException {
		return new WAS5Root(crawlRoot, context);
	}

	protected WASResource getResource(String domainName, File xmlConfig,
									  boolean reuseXmlConfig) throws BadResourceException {
		return new WAS5Resource(domainName, xmlConfig, reuseXmlConfig);
	}
	public String getResourceContentType(){
		return WAS5Resource.WSADMIN5;
	}
	
	public class WAS5Root extends WASRoot {
		private String userName;
		private String password;
		private String hostName;
		public WAS5Root(CrawlRootResourceDO root, AnalysisContext context)
							throws AssetLocatorException {
			super(root, context);
			// When the inherited reuseXMLConfig is set, the connection properties are not read
			// from the crawl root and each field is set to "na".
			if (!reuseXMLConfig) {
				userName = root.getProperty("user");
				password = root.getProperty("pw");
				hostName = root.getProperty("hostName");
			} else {
				userName = "na";
				password = "na";
				hostName = "na";
			}
		}
		public String getPassword() {
			return password;
		}
		public String getUserName() {
			return userName;
		}

		public String getHostName() {
			return hostName;
		}

		/**
		 * The password is printed as "****", so the output looks like "<base> host1 admin ****"
		 * and never contains the password.
		 */
		public String toString(){
			StringBuffer result = new StringBuffer(super.toString());
			result.append(" ");
			result.append(hostName);
			result.append(" ");
			result.append(userName);
			result.append(" ");
			result.append("****");
			return result.toString();
		}
	}
}
