package com.ibm.assetlocator.crawler.persistencyObjects;

import com.ibm.assetlocator.persistency.PersistencyHelper;
import com.ibm.assetlocator.persistency.PersistencyHelperException;
import com.ibm.assetlocator.persistency.PersistencyHelperManager;
import com.ibm.assetlocator.persistency.ResourceDOException;
import com.ibm.dmh.db.DbAdmin;
import com.ibm.dmh.msg.MsgMgr;
import com.ibm.wsaa.util.ConfigMgr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 *  The class instance represents a single object in the database 
 * 	table DMH_SITE.
 * */
public class SiteResourceDO extends CrawlerResourceDO {
	
	protected String ipAddress;
	protected String name;
	protected String description;
		
	/**
	* Class constructor
	*/	
	private SiteResourceDO() throws PersistencyHelperException {
		super();
	}

	public void update() throws ResourceDOException, PersistencyHelperException {
	}

	/**
	* This method gets a single site instance internal id and creates a SiteResourceDO 
	* instance for it.
	* A cache of all instances is maintained, if the requested instance is found
	* in there is is taken from the cache otherwise db activity will take place 
	* and will populate the object with information from the database 
	*/	
	public static SiteResourceDO getSingleInstance(int id) throws ResourceDOException,PersistencyHelperException {
		
		//first check cache
		SiteResourceDO s = (SiteResourceDO)CrawlerResourceDO.getFromCache(siteResourceDOClass == null ? (siteResourceDOClass = classForName("com.ibm.assetlocator.crawler.persistencyObjects.SiteResourceDO")): siteResourceDOClass,id);
		if (s != null) return s;	//found object in cache
		
		//pull information from db
		PersistencyHelper ph = PersistencyHelperManager.getPersistencyHelper();		
		try {
			SiteResourceDO dbInfo = null;		
			ArrayList columns = new ArrayList();		
			columns.add("DESCRIPTION");
			columns.add("HTTP_IP_NAME");
			columns.add("NAME");
		
			HashMap query = new HashMap(1);
			query.put("SITE_ID", new Integer(id));	
			// All matching rows are fetched, not just one, so that duplicate SITE_IDs can be
			// detected below.
			Iterator allResults = ph.getAllTableValues(query,ph.getTableByName("DMH_SITE"),(String[])columns.toArray(new String[columns.size()]),true);
		
			// No matching row returns null, and nothing is added to the cache.
			if (allResults != null && allResults.hasNext()) {
				dbInfo = new SiteResourceDO();
			} else {
				return null;
			}
			// Values are read by position in the column order DESCRIPTION, HTTP_IP_NAME, NAME.
			if (allResults.hasNext()) {
				Object[] result = (Object[])allResults.next();	
				int i=0;
				dbInfo.id = id;
				dbInfo.description = (String)result[i++];
				dbInfo.ipAddress = (String)result[i++];
				dbInfo.name = (String)result[i++];			
			}
			// A second row for the same SITE_ID raises an error naming the first row's address and
			// name. The instance is then not cached.
			if (allResults.hasNext()) 			
				throw new ResourceDOException(MsgMgr.dmh5630e(dbInfo.ipAddress,dbInfo.name));		
			//add to cache
			CrawlerResourceDO.addToChache(dbInfo);
			return dbInfo;
		} catch (PersistencyHelperException e) {
			throw new ResourceDOException(e);
		}        	 
	}
	
	/**
	 * Finds the site whose NAME equals the configured distributed site name. Returns null if no
	 * row matches.
	 */
	public static SiteResourceDO getDistributedSite() throws ResourceDOException, PersistencyHelperException
	{
		// escape quotes so the configured name cannot break out of the SQL literal
		String siteName = String.valueOf(ConfigMgr.get("Common.Site_distributed.name")).replaceAll("'", "''");
		String DMH = ConfigMgr.get("Common.Database.schema").replaceAll("'", "''");
		String sql = "select SITE_ID from " + DMH + ".DMH_SITE where NAME='"+siteName+"'";
		// Only the first column, SITE_ID, is used, and it is read as an Integer.
		Object[] rs = DbAdmin.runQuerySingleRow(sql);
		SiteResourceDO site=null;
		if(rs!=null)		
			site = SiteResourceDO.getSingleInstance(((Integer)rs[0]).intValue());
		
		return site;
	}

	protected void store() throws ResourceDOException, PersistencyHelperException {
	}	

	public void delete() throws PersistencyHelperException {
	}

	static Class siteResourceDOClass;
	/**
	 * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError.
	 */
	static Class classForName(String className) {
		try { return Class.forName(className); } 
		catch(ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); }	
	}
}
