package com.ibm.assetlocator.pp.javaProcessor.bridge.j2ee.ws5;

import com.ibm.dmh.db.DbUtil;
import com.ibm.dmh.logger.LoggerMgr;

/**
 * The <code>Was5Util</code> class contains some useful constants and static functions.
 */
public class Was5Util 
{
	
	/** Default value for the delegation model. */
	private static final boolean defaultDelegation = true;
	
	/** Default value for the isolation policy. */
	private static final boolean defaultIsolation = true;
	
	/** Class path separator. */
	public static final String cpSeparator = ";";
	

	/**
	 * Verify if delegation mode value is correct.
	 * @param delStr The delegation mode value to be parsed.
	 * @return Boolean corresponding to the parsed value (true = parent first, false = parent last).	 	 
	 */
	public static boolean parseDelegation(String delStr)
	{
		// Values are decoded, then matched case-insensitively, so "parent_last" gives false. Null
		// or anything else logs at level 3 and returns true.
		if (delStr != null) {
			delStr = DbUtil.decode2String(delStr);
			if (delStr.equalsIgnoreCase("PARENT_FIRST") || delStr.equalsIgnoreCase("true"))
				return true;
			else if (delStr.equalsIgnoreCase("PARENT_LAST") || delStr.equalsIgnoreCase("false"))
				return false;
		}

		// Delegation not defined well in the configuration. Return default delegation mode.
		LoggerMgr.getMainLogger().
		log(
			3,
			   "Delegation mode not defined correctly. Using default mode");
	
		return defaultDelegation;			
	}
	
	/**
	 * Verify if isolation policy value is correct.
	 * @param isolationStr The isolation policy value to be parsed.
	 * @return Boolean corresponding to the parsed value (true = modules isolation, false = app isolation).	 	 
	 */
	public static boolean parseIsolationPolicy(String isolationStr)
	{
		if (isolationStr != null) {
			isolationStr = DbUtil.decode2String(isolationStr);
			// MODULE or MULTIPLE gives module isolation (true), and APPLICATION or SINGLE gives
			// application isolation (false). Null or anything else logs and returns true.
			if ( isolationStr.equalsIgnoreCase("MODULE") ||
			        isolationStr.equalsIgnoreCase("MULTIPLE") )
				return true;
			else if ( isolationStr.equalsIgnoreCase("APPLICATION") ||
			        isolationStr.equalsIgnoreCase("SINGLE") )
				return false;
		}
		
		// Isolation policy not defined well in the configuration. Return default isolation policy.
		LoggerMgr.getMainLogger().
		log(
		3,
	      "Isolation policy not defined correctly. Using default mode");
	  
		return defaultIsolation;
		
	}

}
