package com.ibm.assetlocator.crawler;

import com.ibm.assetlocator.crawler.persistencyObjects.CrawlerInstanceDO;
import com.ibm.assetlocator.util.ConfigException;
import com.ibm.dmh.msg.MsgMgr;
import com.ibm.wsaa.util.ConfigMgr;

/**
 * This class encapsulates the data relating to a single crawler that exists in the system.
 * 
 */
public class CrawlerInfo {
	private String name = null;
	private String type = null;
	private CrawlerInstanceDO dbResource;
	private boolean autoDeleteEnabled=false;
	private String implementingClass=null;
	/**
	 * Constructor.
	 * 
	 * @param pName
	 *            - Name of the crawler.
	 * @param pType
	 *            - Type of the crawler.
	 * @param pDbResource
	 *            Crawler instance resource (representing the data of the instance in the database).
	 *            May be <code>null</code>.
	 * @throws ConfigException Is thrown in case there is a problem with the crawler configuration.           
	 */
	CrawlerInfo(String pName, String pType, CrawlerInstanceDO pDbResource) throws ConfigException {
		type = pType;
		dbResource = pDbResource;
		name = pName;		
		// Boolean.valueOf yields true only for "true", in any letter case; a missing or other
		// value leaves auto delete off. This lookup is outside the try below, so its failures
		// propagate unwrapped.
		autoDeleteEnabled= Boolean.valueOf(ConfigMgr.get("Scanners."+pName+".autoDeleteEnabled")).booleanValue();
		
		// Only this lookup is wrapped: any exception is rethrown as ConfigException naming the
		// crawler, with the original as cause.
		try {
			implementingClass= ConfigMgr.get("Scanners."+pName+".implementingClass");
		} catch (Exception e) {
		   throw new ConfigException(MsgMgr.dmh7645e(pName),e);
		}
		
		
	}
	/**
	 * Returns whether or not auto delete is enabled or not for this crawler. 
	 * @return <code>true</code> if a database entry for this crawler that is deleted in the config file can be automatically deleted from the database, 
	 * <code>false</code> if not 
	 */
	public boolean isAutoDeleteEnabled() {
		return autoDeleteEnabled;
	}
	
	/**
	 * Returns an object encapsulating this crawler in the database.
	 * 
	 * @return An object encapsulating this crawler in the database. May return <code>null</code> if 
	 * this crawler has no representation in the database.
	 */
	public CrawlerInstanceDO getDbResource() {
		return dbResource;
	}

	/**
	 * Returns this crawler's type.
	 * @return this crawler's type.
	 */
	public String getType() {
		return type;
	}

	/**
	 * Returns the name of this crawler. 
	 * @return the name of this crawler.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Sets this object's database resource.
	 * @param dbResource the object encapsulating this crawler in the database.
	 */
	public void setDbResource(CrawlerInstanceDO dbResource) {
		this.dbResource = dbResource;
	}

	/**
	 * Returns the class implementing this crawler.
	 * @return the class implementing this crawler.
	 */
	public String getImplementingClass() {
		// Fully qualified class name; CrawlerManager loads it reflectively and calls its public
		// constructor taking one CrawlerInfo.
		return implementingClass;
	}


}
