/*
 * Loads one DMH_RUNTIME_ENV row by id into a cached read-side data object. The object carries its
 * owning site, resolved through SiteResourceDO, and auxiliary string properties from DataTableMgr.
 * getSingleInstance returns a cached instance when present. Otherwise it reads name, description,
 * type and site id, builds the object and hands it to the CrawlerResourceDO cache. update, delete
 * and store have empty bodies, so nothing is written back from here.
 */
package com.ibm.assetlocator.crawler.persistencyObjects;

import com.ibm.assetlocator.persistency.PersistencyHelper;
import com.ibm.assetlocator.persistency.PersistencyHelperException;
import com.ibm.assetlocator.persistency.PersistencyHelperManager;
import com.ibm.assetlocator.persistency.ResourceDOException;
import com.ibm.dmh.db.DataTableMgr;
import com.ibm.dmh.msg.WsaaException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 *  The class instance represents a single object in the database 
 * 	table DMH_RUNTIME_ENV.
 * */
public class RuntimeEnvDO extends CrawlerResourceDO {
	
	protected String name = null;
	protected String description = null;
	/**
	 * Stays -1 until a row has been read.
	 */
	protected int type = -1;
	protected SiteResourceDO site = null;
	protected Map mAuxData=null;
				 
	/**
	 * Class constructor
	 */	
	protected RuntimeEnvDO() throws PersistencyHelperException {
		super();
	}

	public void update() throws ResourceDOException, PersistencyHelperException {	
	}

	public void delete() throws PersistencyHelperException {
	}

	protected void store() throws ResourceDOException, PersistencyHelperException {		
	}

	/**
	 * The Class object used as part of the cache key is resolved once and kept in
	 * runtimeEnvDOClass.
	 */
	public static RuntimeEnvDO getSingleInstance(int id) throws PersistencyHelperException,ResourceDOException {		
		//first check cache
		RuntimeEnvDO c = (RuntimeEnvDO)CrawlerResourceDO.getFromCache(runtimeEnvDOClass==null ? (runtimeEnvDOClass = classForName("com.ibm.assetlocator.crawler.persistencyObjects.RuntimeEnvDO")): runtimeEnvDOClass,id);
		if (c != null) return c;
	
		//pull some information from db via the persistency helper
		PersistencyHelper ph = PersistencyHelperManager.getPersistencyHelper();
	
		try {
			RuntimeEnvDO dbInfo = null;
			ArrayList columns = new ArrayList();
			columns.add("NAME");
			columns.add("DESCRIPTION");
			columns.add("TYPE");
			columns.add("SITE_ID");
		
			HashMap query = new HashMap(3);
			query.put("RUNTIME_ENV_ID", new Integer(id));	
			
			// Values come back in the order of columns, which the index i below relies on: name,
			// description, type, then site id.
			Object[] result = ph.getTableValues(query,ph.getTableByName("DMH_RUNTIME_ENV"),(String[])columns.toArray(new String[columns.size()]));
			if (result != null) {
				dbInfo = new RuntimeEnvDO();			
				int i=0;
				dbInfo.name = (String)result[i++];
				dbInfo.description = (String)result[i++];
				dbInfo.type = ((Integer)result[i++]).intValue();
				dbInfo.id = id;
				
				// The site goes through its own cache-backed lookup, so many runtime environments
				// can share one SiteResourceDO instance.
				dbInfo.site = SiteResourceDO.getSingleInstance(((Integer)result[i++]).intValue());			
				// get the data. Key on this object's type, and this id, since each object type may contain a table with the same key
				dbInfo.mAuxData=DataTableMgr.getData(DataTableMgr.DMH_RE_DAT,id);
			}
			//add to cache
			CrawlerResourceDO.addToChache(dbInfo);
		
			return dbInfo;
		
		} catch (WsaaException e) {
			// WsaaException from the lookups is rethrown as ResourceDOException, so callers deal
			// only with the declared exceptions.
			throw new ResourceDOException(e);
		}
	}
	
	public String getProperty(String propertyName){
		return (String)mAuxData.get(propertyName);
	
	}
	/**
	 * Unlike getProperty, this tells a key that is absent from a key that is stored with a null
	 * value.
	 */
	boolean isPropertyExist(String propertyName){
		return mAuxData.containsKey(propertyName);
	
	}

	public int getType()
	{
		return type;
	}
	static Class runtimeEnvDOClass;		
	/**
	 * A missing class becomes NoClassDefFoundError, an unchecked Error, so getSingleInstance does
	 * not need to declare it.
	 */
	static Class classForName(String className) {
		try { return Class.forName(className); } 
		catch(ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); } 	
	}
	
}
