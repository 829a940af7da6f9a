package com.ibm.assetlocator.crawler.persistencyObjects;

import com.ibm.assetlocator.persistency.PersistencyHelperException;
import com.ibm.assetlocator.persistency.ResourceDO;
import com.ibm.assetlocator.persistency.ResourceDOException;
import com.ibm.dmh.db.DbTable;
import com.ibm.wsaa.util.ConfigMgr;
import com.ibm.wsaa.util.ConfigRuntimeException;

import java.util.HashMap;
import java.util.Map;

/**
 * Class represent root resource for crawler info (element type)
 * The substance of the class is members that should be
 * save in the resource HashTable
 */
public abstract class CrawlerResourceDO extends ResourceDO{

    /**
     * Suffix appended in toString output after a value whose flag is dirty.
     */
    protected static final String DIRTY_MARK = " D";

	// The user ID to use for all created / updated entries
	private static String wsaaUserName;
	
	// The tool ID to use for all created entries
	protected static Integer wsaaToolID;
	
	private boolean idDirty = false;
	
	// Map for all known resources which are stored in the DB an represented in memory.
	private static Map cache;
	
	// Static initializer to retrieve the user ID and the tool ID to use
	static {
		// A missing setting or a tool id that Integer.decode cannot parse (decimal, 0x hex or
		// leading-0 octal) falls back to an empty user name and tool id 2000000. The user name is
		// reset even if it was read successfully.
		try {
			wsaaUserName = ConfigMgr.get("Common.Database.username");
			wsaaToolID = Integer.decode(ConfigMgr.get("InternalConfiguration.Database.DISTRIBUTED_TOOL_ID"));
		} catch (NumberFormatException e) {
			wsaaUserName = "";
			wsaaToolID = new Integer(2000000);
		} catch (ConfigRuntimeException e) {
			wsaaUserName = "";
			wsaaToolID = new Integer(2000000);
		}
		// The cache is created lazily on the first add.
		CrawlerResourceDO.cache = null;
	}
	
	/**
	 * Method to add a DO to the in-memory cache.
	 * Adds the object to the DO specific cache escorted within the global cache.
	 * 
	 * @param r - The DO to save in the global cache
	 */
	protected static void addToChache(CrawlerResourceDO r) {
		if(r==null) return;
		if(CrawlerResourceDO.cache==null){
			CrawlerResourceDO.cache = new HashMap();
		}
		// One CacheDOs is kept per concrete class, so lookups must pass the runtime class, for
		// example CrawlerInstanceDO.class.
		if(!CrawlerResourceDO.cache.containsKey(r.getClass())){
			CrawlerResourceDO.cache.put(r.getClass(), new CacheDOs(r.getClass()));
		}
		((CacheDOs)CrawlerResourceDO.cache.get(r.getClass())).add(r);
	}
	
	/**
	 * Method to retrieve a DO from the cache using an integer key. 
	 * 
	 * @param type - The CrawlerResourceDO implementation type. If no class specific cache is present will return null.
	 * @param id - the key currently supported is integers only.
	 * @return matching DOs found, null if none found.
	 */
	protected static CrawlerResourceDO getFromCache(Class type, int id) {
		if(type == null || CrawlerResourceDO.cache==null || !CrawlerResourceDO.cache.containsKey(type)) return null;
		// The int is boxed to Integer to match the key type that isCachedUsing accepts.
		return ((CacheDOs)CrawlerResourceDO.cache.get(type)).get(new Integer(id));
	}
	
	/**
	 * Method to retrieve a DO from the cache using an object key. 
	 * 
	 * @param type - The CrawlerResourceDO implementation type. If no class specific cache is present will return null.
	 * @param key - the key to look up.
	 * @return matching DOs found, null if none found.
	 */
	protected static CrawlerResourceDO getFromCache(Class type, Object key) {
		if(key==null||type==null || CrawlerResourceDO.cache==null || !CrawlerResourceDO.cache.containsKey(type)) return null;
		return ((CacheDOs)CrawlerResourceDO.cache.get(type)).get(key);
	}
	
	/**
	 * Method to remove a DO from the cache. 
	 * Typically should be called when the object was deleted from the DB.
	 * 
	 * @param r - the DO to remove from the cache.
	 */
	protected static void removeFromCache(CrawlerResourceDO r) {
		// Unlike addToChache, r must not be null here.
		if(CrawlerResourceDO.cache==null || !CrawlerResourceDO.cache.containsKey(r.getClass())) return;
		((CacheDOs)CrawlerResourceDO.cache.get(r.getClass())).remove(r);
	}
	
	public static void flushCrawlRootCach(){
		if(cache != null){
			// Only the CrawlRootResourceDO cache is flushed; the caches of other classes are kept.
			CacheDOs cacheDOs = (CacheDOs)cache.get(CrawlRootResourceDO.class);
			if(cacheDOs != null){
				cacheDOs.flush();
			}
		}
	}
	/**
	 * protected constructor - used for creating a new instance of crawler info object. 
	 */
	protected CrawlerResourceDO() throws PersistencyHelperException{
	}
	
    /**
     * Updates the DB according to the in-memory object's state
     */
    public abstract void update() throws ResourceDOException, PersistencyHelperException;
    
    public abstract void delete() throws PersistencyHelperException;
    
    public boolean isDirty(){
        return idDirty;
    }
    
    public void setId(int id){
        this.id = id;
        // Setting the id always marks it dirty, even when the value is unchanged.
        idDirty = true;
    }
    
    public boolean isIdDirty(){
        return idDirty;
    }
    
    protected void setClean(){
        idDirty = false;
    }
    
    /* (non-Javadoc)
     * @see com.ibm.assetlocator.persistency.ResourceDO#toString(java.lang.String)
     */
    public String toString(String prefix){
        return this.getClass().getName() + "\n" + prefix + "ID=" + getId() + (isIdDirty()?DIRTY_MARK:"");
    }
    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    public String toString() {
    	return toString("");
    }

    /* (non-Javadoc)
     * @see com.ibm.assetlocator.persistency.ResourceDO#isCachedUsing(java.lang.Object)
     */
    public boolean isCachedUsing(Object o){
    	// Only Integer keys can match; a key of any other type never does.
    	if(o instanceof Integer){
    		return ((Integer)o).intValue()==getId();
    	}
    	return false;
    }

    /* (non-Javadoc)
     * @see com.ibm.assetlocator.persistency.ResourceDO#delete(com.ibm.dmh.db.DbTable, java.lang.String[])
     */
    protected void delete(DbTable table, String[] fieldsName) throws PersistencyHelperException {
        super.delete(table, fieldsName);
        // The cache entry is removed only after the database delete returns, so a failed delete
        // leaves the object cached.
        CrawlerResourceDO.removeFromCache(this);
    }

    /**
     * Method to add fields common to all CrawlerResourceDO objects to the list of fields to set as part of the add.
     * This is done to ensure consistency between all such objects and conceal the details from inheriting entities.
     * 
     * @param table - The table to add the common fields to
     * @param query - The map of fields to SQL statement
     */
    protected static void addCommonFields(DbTable table, Map query) {
    	// Creator columns are added only when the table has them, so this also works for tables
    	// without them.
    	if(table.getColumn("CREATE_TOOL_ID")!=null){
    		query.put("CREATE_TOOL_ID", CrawlerResourceDO.wsaaToolID);
    	}
    	if(table.getColumn("CREATE_USER_ID")!=null){
    		query.put("CREATE_USER_ID", CrawlerResourceDO.wsaaUserName);
    	}
    }

    /* (non-Javadoc)
     * @see com.ibm.assetlocator.persistency.ResourceDO#storeNewRecord(com.ibm.dmh.db.DbTable, java.lang.String, int, java.util.Map, boolean)
     */
    protected int storeNewRecord(DbTable table, String idFieldName, int initId, Map query, boolean allowTruncate) throws ResourceDOException, PersistencyHelperException {
    	// The common fields are written into the caller's map, which changes it.
    	CrawlerResourceDO.addCommonFields(table, query);
    	return super.storeNewRecord(table, idFieldName, initId, query, allowTruncate);
    }

    /* (non-Javadoc)
     * @see com.ibm.assetlocator.persistency.ResourceDO#storeNewRecord(com.ibm.dmh.db.DbTable, java.lang.String, java.lang.String, int, java.util.Map, boolean)
     */
    protected int storeNewRecord(DbTable table, String idFieldName, String extraFieldName,
    		int initId, Map query, boolean allowTruncate) throws ResourceDOException, PersistencyHelperException {
    	CrawlerResourceDO.addCommonFields(table, query);
    	return super.storeNewRecord(table, idFieldName, extraFieldName, initId, query, allowTruncate);
    }
}
