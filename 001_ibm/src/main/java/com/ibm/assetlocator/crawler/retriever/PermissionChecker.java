/*
 * Decides whether a user may read a scanned resource, based on the Permission configuration.
 * getAccess reloads the configuration, asks shouldDoSecurity whether checking is switched on, then
 * maps the resource to its crawl root name and looks the trimmed user up in the comma-separated
 * list under Permission.allow.<root name>. The result is one of the three ACCESS_ codes, and a
 * missing allow entry gives ACCESS_NOT_DEFINED.
 */
package com.ibm.assetlocator.crawler.retriever;

import com.ibm.assetlocator.crawler.persistencyObjects.ContainerResourceDO;
import com.ibm.assetlocator.crawler.persistencyObjects.CrawlRootResourceDO;
import com.ibm.assetlocator.crawler.persistencyObjects.PhysicalResourceDO;
import com.ibm.assetlocator.persistency.PersistencyHelperException;
import com.ibm.assetlocator.persistency.ResourceDOException;
import com.ibm.assetlocator.util.AssertUtil;
import com.ibm.assetlocator.util.AssetLocatorException;
import com.ibm.dmh.CommonInitializer;
import com.ibm.dmh.logger.Logger;
import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.dmh.msg.WsaaException;
import com.ibm.wsaa.util.ConfigMgr;
import com.ibm.wsaa.util.ConfigRuntimeException;
import com.ibm.wsaa.util.PasswordUtil;

import java.io.IOException;
import java.util.StringTokenizer;

public class PermissionChecker
{
	public static final int ACCESS_ALLOW=0;
	public static final int ACCESS_DENIED=1;
	public static final int ACCESS_NOT_DEFINED=2;
	
	private static final String PERMISSION_CFG = "Permission";
	private static final String ALLOW_SECTION = "allow";
	private static final String ACTIVE_SECURITY = "ActivateSecurity";

    /**
     * The logger is assigned at the start of getAccess and must be set before shouldDoSecurity
     * runs, which getAccess ensures.
     */
    public static Logger logger;

	/**
	 * Security is on only when Permission.ActivateSecurity equals true, ignoring case, and a
	 * missing key counts as off. The user flag here affects only logging.
	 */
	private static  boolean shouldDoSecurity(boolean pHasUserID) {
		boolean res=false;
		if(!pHasUserID){
			logger.log(3,"userID is null or empty");
		}
		boolean activeSecurity=false;
		try{
			activeSecurity = ConfigMgr.get(PERMISSION_CFG + "." + ACTIVE_SECURITY).equalsIgnoreCase("true");
		}catch (ConfigRuntimeException ex){
			logger.log(3,"ActivateSecurity parameter is not defined in the " + PERMISSION_CFG + " config file");
			return res;
			
		}
		res = activeSecurity;
		logger.log(3,"ActivateSecurity has value " + activeSecurity);
		return res;
	}

	private static String getScannRootName(String pTable, int pPhysicalId) 
			throws ResourceDOException, PersistencyHelperException
	{
		// obtain resource DO from the persistency manager
		String scannRootName = null;
		// DMH_CONTAINER, in any case, means the id names a container. Any other table means a
		// file, whose parent id names its container. Either way the crawl root comes from that
		// container.
		boolean isArchive = pTable.equalsIgnoreCase("DMH_CONTAINER");
		ContainerResourceDO containerDO= null;
		PhysicalResourceDO physicalDO = PhysicalResourceDO.getResourceDO(pPhysicalId, isArchive);
		if(!isArchive){
			int containerID = physicalDO.getParentId();
			containerDO = ContainerResourceDO.getSingleInstance(containerID);	
		}else{
			containerDO = (ContainerResourceDO)physicalDO;
		}
		
		CrawlRootResourceDO crawlRootDO = containerDO.getCrawlRoot(); 
		scannRootName = crawlRootDO.getName();
		return scannRootName;
	}
	
	public static int getAccess(String pTable, int pPhysicalId, String pUserName) throws AssetLocatorException
	{
		int res=ACCESS_NOT_DEFINED;
		logger = LoggerMgr.getMainLogger();
		try{
			// Reloading on each call makes every check see the current settings. A reload failure
			// is rethrown as AssetLocatorException.
			ConfigMgr.reload();
		}catch (ConfigRuntimeException e){
			throw new AssetLocatorException(e);
		}
		
		boolean hasUser = pUserName!=null && pUserName.trim().length()>0;
		// Order matters here. With security off everyone is allowed, even with no user. Only with
		// security on does a null or blank user get ACCESS_DENIED.
		if(!shouldDoSecurity(hasUser)){
			 logger.log(3,"permission checekr is disabled");
				res=ACCESS_ALLOW; //ACCESS_ALLOW=0
		}else if(!hasUser){
			logger.log(3,"user name was not supplied");
			res = ACCESS_DENIED;
		}else{
			AssertUtil.doAssert(pUserName  != null) ;
			
			logger.log(3, "getAccess::  table:" + pTable + "'" + " pPhysicalId=" + "'" + pPhysicalId +"'" 
					+ " pUserName="+"'"+pUserName+"'");
		
			
			// the config key is "Permission.allow.<scan root name>",
			// where the scan root is looked up from the CrawlRootResourceDO of the resource
			String applicationName = getScannRootName(pTable, pPhysicalId);
			logger.log(3, "appName = " + applicationName);
			AssertUtil.doAssert(applicationName != null);
			
			String userName = pUserName.trim();
			String list = null;
			// A missing allow key returns res, which is still ACCESS_NOT_DEFINED, instead of
			// denying.
			try{
				list =  ConfigMgr.get(PERMISSION_CFG + "." + ALLOW_SECTION + "." + applicationName);
			}catch (ConfigRuntimeException ex){
				logger.log(3,PERMISSION_CFG  + " is missing,  or  allow section is not defined");
				logger.log(3, "access = " + res);
				return res;
				
			}
			// Both the user and the list entries are trimmed, so " bob" matches the list "ann, bob
			// ,carl". Matching is case-sensitive.
			if(isUSerNameInList(userName, list)){
				logger.log(3,"user name was found under the applciation section");
				res = ACCESS_ALLOW;
			}else{
				logger.log(3,"user name was not found ");
				res = ACCESS_DENIED;
			}
		}
		logger.log(3, "access = " + res);
		return res;
	}

    private static String decodeString(String pEncodedName) throws AssetLocatorException
    {
        // fix the string which we should decode. (in case some one did not add the {xor} or did not remove the '=')
        StringBuffer fixEncodedString = new StringBuffer();
        if(!pEncodedName.startsWith("{xor}"))
        	fixEncodedString.append("{xor}");
        fixEncodedString.append(pEncodedName);
        if(!pEncodedName.endsWith("="))
            fixEncodedString.append("=");
        String dec= null;
        
        try {
			dec = PasswordUtil.decode(fixEncodedString.toString());
		} catch (com.ibm.wsaa.util.SecurityException e) {

			throw new AssetLocatorException(e);
		}
		return dec;
	}

	private static boolean isUSerNameInList(String pUserName, String list) {
		boolean found = false;
		// StringTokenizer skips empty tokens from ",,", and an empty list gives no tokens, so no
		// user matches.
		StringTokenizer tokenizer = new StringTokenizer(list, ",");
		while(tokenizer.hasMoreTokens()){
			String currentToken = tokenizer.nextToken().trim();
			if(currentToken.equals(pUserName)){
				found = true;
				break;
			}
		}
		return found;
	}
	
	/**
	 * Initializes the common environment and prints the getAccess codes of two file ids as a
	 * manual check.
	 */
	public static void main(String[] args) throws WsaaException, IOException, com.ibm.wsaa.util.SecurityException
	{
		CommonInitializer.init(null,"WsaaDistScanWar");
		System.out.println("get Access code = "+ getAccess("DMH_FILE", 318080186, "NjEsK247PW0" ));
		
		System.out.println("get Access code = "+ getAccess("DMH_FILE", 1312470183, "NjEsK247PW0" ));
	}
	
}
