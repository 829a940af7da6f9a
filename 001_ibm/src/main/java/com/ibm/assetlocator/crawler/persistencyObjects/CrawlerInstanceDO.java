package com.ibm.assetlocator.crawler.persistencyObjects;

import com.ibm.assetlocator.persistency.PersistencyHelper;
import com.ibm.assetlocator.persistency.PersistencyHelperException;
import com.ibm.assetlocator.persistency.PersistencyHelperManager;
import com.ibm.assetlocator.persistency.ResourceDOException;
import com.ibm.assetlocator.util.AssetLocatorException;
import com.ibm.assetlocator.util.HashX;
import com.ibm.dmh.db.DbTable;
import com.ibm.dmh.msg.MsgMgr;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Class represent crawler entry in crawler
 */
public class CrawlerInstanceDO extends CrawlerResourceDO {
    private boolean siteDirty = false;
	protected SiteResourceDO site=null;
    private boolean nameDirty = false;
	protected String name=null;
    private boolean typeDirty = false;
	protected String type=null;
	
	/**
	 * Used only by the factory methods, which fill id, name, type and site straight from query
	 * results.
	 */
	private CrawlerInstanceDO() throws PersistencyHelperException{
	    super();
	}
    /**
     * private constructor - used for creating a new instance of Crawler.
     * @param site
     *            -The site instance in which the crawler is defined in
     * @param name
     *            -The name of the crawler
     * @param type
     *            -The type of the crawler
     */
	private CrawlerInstanceDO (SiteResourceDO site, String name,String type) throws PersistencyHelperException{
	    super();
	    this.name = name;
	    this.site = site;
	    this.type = type;
	}
	
	
	/**
	 * static factory method for CrawlerInstanceDO.
	 * Returns a single instance of the object, if such exists
	 * @param site - The site the crawler is defined in
	 * @param name - The name of the crawler
	 * @param type - The type of the crawler; site, name and type must be able
	 * to uniquely identify the crawler
	 * @return The matching crawler instance, if such exist, null otherwise
	 * @throws ResourceDOException, if more than one crawler with the above parameters exist
	 */
	public static CrawlerInstanceDO getSingleInstance (SiteResourceDO site, String name, String type) throws ResourceDOException, PersistencyHelperException{
	    // Duplicates are not excluded by the query; they are detected here by counting the rows
	    // returned.
	    CrawlerInstanceDO[] crawlers = CrawlerInstanceDO.getAllInstances(site, name, type);
	    // No matching crawler yields null rather than an exception.
	    if(crawlers == null || crawlers.length == 0){
	        return null;
	    }
	    // Site, name and type together must identify one crawler; two or more rows are an error
	    // reporting all three.
	    if(crawlers.length > 1){
	        throw new ResourceDOException(MsgMgr.dmh5650e(name, Integer.toString(site.getId()), type)); 
	    }
	    return crawlers[0];
	}
	
	/**
	 * static factory method for CrawlerInstanceDO.
	 * Returns a single instance of the object, if such exists
	 * @param id - The id of the crawler 
	 * @param site - the site resource containing the crawler
	 * @return The matching crawler instance, if such exist, null otherwise
	 * @throws ResourceDOException, if more than one crawler with the above parameters exist
	 */
	public static CrawlerInstanceDO getSingleInstance (int id, SiteResourceDO site) throws ResourceDOException, PersistencyHelperException{
		// A cache hit is returned without reading the database, and the site argument is not
		// compared with the cached object's site.
		CrawlerInstanceDO c = (CrawlerInstanceDO) CrawlerResourceDO.getFromCache(CrawlerInstanceDO.class, id);
		if(c!=null){
			return c;
		}
	    PersistencyHelper ph = PersistencyHelperManager.getPersistencyHelper();
	    try {
		    CrawlerInstanceDO dbInfo = null;
		    DbTable table = ph.getTableByName("DMH_RESOURCE_MNGR");
		    // The order is significant: values are read from result by position, so RESOURCE_NAME
		    // is index 0 and RESOURCE_TYPE index 1.
		    ArrayList columns = new ArrayList();
		    columns.add("RESOURCE_NAME");
		    columns.add("RESOURCE_TYPE");
		    HashMap query = new HashMap(2);
	        query.put("SITE_ID", new Integer(site.getId()));
	        query.put("RESOURCE_MNGR_ID", new Integer(id));
		    Iterator allResults = ph.getAllTableValues(query, table, (String[])columns.toArray(new String[columns.size()]), true );
		    
		    // No row means null is returned and nothing is cached.
		    if(allResults == null || !allResults.hasNext()) return null;
		    
		    dbInfo = new CrawlerInstanceDO();
	        Object[] result;
	        int i;
		    if(allResults.hasNext()){
		        result = (Object[])allResults.next();
		        i = 0;
		        
		        // The id comes from the argument, because only name and type were selected.
		        dbInfo.id = id;
		        dbInfo.name = (String) result[i++];
		        dbInfo.type = (String) result[i++];
		        dbInfo.site = site;
		    }
		    
		    // Verify that the result is one and only result.
		    if(allResults.hasNext()){
		        throw new ResourceDOException(MsgMgr.dmh5650e(dbInfo.name, Integer.toString(site.getId()), dbInfo.type)); 
		    }
		    // Only a single checked row is cached, so later lookups by id return this same object.
		    CrawlerResourceDO.addToChache(dbInfo);
		    return dbInfo;
	    }catch (PersistencyHelperException e) {
	        throw new ResourceDOException(e);
		}
	}
	/**
	 * static factory method for CrawlerInstanceDO.
	 * Returns a single instance of the object, if such exists
	 * @param id - The id of the crawler 
	 * @return The matching crawler instance, if such exist, null otherwise
	 * @throws ResourceDOException, if more than one crawler with the above parameters exist
	 */
	public static CrawlerInstanceDO getSingleInstance (int id) throws ResourceDOException, PersistencyHelperException{
		CrawlerInstanceDO c = (CrawlerInstanceDO) CrawlerResourceDO.getFromCache(CrawlerInstanceDO.class, id);
		if(c!=null){
			return c;
		}
		
	    PersistencyHelper ph = PersistencyHelperManager.getPersistencyHelper();
	    try {
		    CrawlerInstanceDO dbInfo = null;
		    DbTable table = ph.getTableByName("DMH_RESOURCE_MNGR");
		    // SITE_ID is selected third so that result[2] holds the site id to resolve below.
		    ArrayList columns = new ArrayList();
		    columns.add("RESOURCE_NAME");
		    columns.add("RESOURCE_TYPE");
		    columns.add("SITE_ID");
		    HashMap query = new HashMap();
		    query.put("RESOURCE_MNGR_ID", new Integer(id));
		    Iterator allResults = ph.getAllTableValues(query, table, (String[])columns.toArray(new String[columns.size()]), true );
		    
		    if(allResults == null || !allResults.hasNext()) return null;
		    
		    dbInfo = new CrawlerInstanceDO();
	        Object[] result;
	        int i;
		    if(allResults.hasNext()){
		        result = (Object[])allResults.next();
		        i = 0;
		        
		        dbInfo.id = id;
		        dbInfo.name = (String) result[i++];
		        dbInfo.type = (String) result[i++];
		        // This assumes the helper returns SITE_ID as an Integer; the site object is
		        // fetched through its own lookup.
		        dbInfo.site = SiteResourceDO.getSingleInstance((Integer)result[i++]);
		    }
		    
		    // Verify that the result is one and only result.
		    if(allResults.hasNext()){
		        throw new ResourceDOException(MsgMgr.dmh5651e(dbInfo.name, dbInfo.type)); 
		    }
		    CrawlerResourceDO.addToChache(dbInfo);
		    return dbInfo;
	    }catch (PersistencyHelperException e) {
	        throw new ResourceDOException(e);
		}
	}
	
    /**
     * static factory method for CrawlerInstanceDO.
     * Returns a list of instances of the object, if such exists
     * @param site - The site the crawlers are defined in
     * @param name - The name of the crawler
     * @param type - The type of the crawler
     * @return The matching crawler instances, if such exist, empty list otherwise
     * @throws ResourceDOException if a problem accessing persistency occurred
     */
    public static CrawlerInstanceDO[] getAllInstances (SiteResourceDO site, String name, 
    		String type ) throws ResourceDOException,PersistencyHelperException {
        PersistencyHelper ph = PersistencyHelperManager.getPersistencyHelper();
        try {
		    CrawlerInstanceDO dbInfo = null;
		    ArrayList columns = new ArrayList();
		    columns.add("RESOURCE_MNGR_ID");
		    HashMap query = new HashMap(3);
	        query.put("SITE_ID", new Integer(site.getId()));
	        query.put("RESOURCE_NAME", name);
	        query.put("RESOURCE_TYPE", type);
	        DbTable table = ph.getTableByName("DMH_RESOURCE_MNGR");
	    	// Only rows created under this tool ID are returned; the id lookups above apply no
	    	// such filter.
	    	query.put("CREATE_TOOL_ID", CrawlerResourceDO.wsaaToolID);
		    Iterator allResults = ph.getAllTableValues(query, table, (String[])columns.toArray(new String[columns.size()]), true );
		    // No match gives an empty array, never null.
		    if(allResults == null || !allResults.hasNext())  return new CrawlerInstanceDO[0];
		    List dbInfoCollection = new ArrayList();
		    Object[] result;
		    int i;
		    while(allResults.hasNext()){
		        result = (Object[])allResults.next();
            	// A fresh object is built for each row and none is added to the cache, so it may
            	// differ from a cached object with the same id.
            	dbInfo = new CrawlerInstanceDO();
		        i = 0;
		        
		        dbInfo.id = ((Integer) result[i++]).intValue();
		        // Name and type are copied from the arguments because only the id column was
		        // selected.
		        dbInfo.name = name;
		        dbInfo.type = type;
		        
		        dbInfo.site = site;
		        
		        dbInfoCollection.add(dbInfo);
		    }
		
		    return (CrawlerInstanceDO[]) dbInfoCollection.toArray(new CrawlerInstanceDO[dbInfoCollection.size()]);
        }catch (PersistencyHelperException e) {
            throw new ResourceDOException(e);
        }
    }
    /**
     * static factory method for CrawlerInstanceDO.
     * Returns a list of instances of the object, if such exists
     * @param site - The site instance it is attached to
     * @return The matching crawler instances, if such exist, empty list otherwise
     * @throws ResourceDOException if a problem accessing persistency occurred
     */
    public static CrawlerInstanceDO[] getAllInstances (SiteResourceDO site) throws ResourceDOException,PersistencyHelperException {
        PersistencyHelper ph = PersistencyHelperManager.getPersistencyHelper();
        try {
		    CrawlerInstanceDO dbInfo = null;
		    ArrayList columns = new ArrayList();
	        // The column order id, name, type must match the positional reads in the loop below.
	        columns.add("RESOURCE_MNGR_ID");
	        columns.add("RESOURCE_NAME");
	        columns.add("RESOURCE_TYPE");
		    HashMap query = new HashMap(3);
	        query.put("SITE_ID", new Long(site.getId()));
	        DbTable table = ph.getTableByName("DMH_RESOURCE_MNGR");
	    	query.put("CREATE_TOOL_ID", CrawlerResourceDO.wsaaToolID);
		    Iterator allResults = ph.getAllTableValues(query, table, (String[])columns.toArray(new String[columns.size()]), true );
		    if(allResults == null || !allResults.hasNext())  return new CrawlerInstanceDO[0];
		    List dbInfoCollection = new ArrayList();
		    Object[] result;
		    int i;
		    while(allResults.hasNext()){
		        result = (Object[])allResults.next();
            	dbInfo = new CrawlerInstanceDO();
		        i = 0;
		        
		        dbInfo.id = ((Integer) result[i++]).intValue();
		        dbInfo.name = (String) result[i++];
		        dbInfo.type = (String) result[i++];
		        
		        dbInfo.site = site;
		        
		        dbInfoCollection.add(dbInfo);
		    }
		
		    return (CrawlerInstanceDO[]) dbInfoCollection.toArray(new CrawlerInstanceDO[dbInfoCollection.size()]);
        }catch (PersistencyHelperException e) {
            throw new ResourceDOException(e);
        }
    }
    
    
	/**
	 * static factory method for CrawlerInstanceDO.
	 * Returns a single instance of the object
	 * @return A new crawler instance
	 */
	public static CrawlerInstanceDO storeInstance (SiteResourceDO site, String name, String type) throws ResourceDOException,PersistencyHelperException {
		// This always inserts a new row; an existing crawler with the same site, name and type is
		// not looked for first.
		CrawlerInstanceDO crawler = new CrawlerInstanceDO(site, name, type);
		crawler.store();
		return crawler;
	}
	/**
     * Updates the DB according to the in-memory object's state
     */
    public void update(){
		if(!isDirty()){
			return;
		}
    }
	
    /**
     * persistency method - stores the new data in the data-base.
     * @throws ResourceDOException 
     * @throws PersistencyHelperException 
     */
    protected void store() throws ResourceDOException, PersistencyHelperException{
        PersistencyHelper ph = PersistencyHelperManager.getPersistencyHelper();
        try {
            HashMap query = new HashMap(4);
	        query.put("SITE_ID", new Integer(site.getId()));
	        query.put("RESOURCE_NAME", name);
	        query.put("RESOURCE_TYPE", type);
            query.put("CREATE_TIMESTAMP", new Timestamp((new Date()).getTime()));
			// The initial id is derived from the name and site id; type is not passed to the hash.
			// CREATE_TOOL_ID and CREATE_USER_ID are added by CrawlerResourceDO.storeNewRecord.
			storeNewRecord(ph.getTableByName("DMH_RESOURCE_MNGR"),"RESOURCE_MNGR_ID",HashX.hash(name, site.getId()),query,false);
        } catch (AssetLocatorException e) {
            throw new ResourceDOException(e);
        }
    }
    
    public String getName(){
        return name;
    }
    public boolean isNameDirty(){
        return nameDirty;
    }
    public SiteResourceDO getSite(){
        return site;
    }
    public boolean isSiteDirty(){
        return siteDirty;
    }
    public String getType(){
        return type;
    }
    public boolean isTypeDirty(){
        return typeDirty;
    }
    
    public void setName(String name){
        this.name = name;
        nameDirty = true;
    }
    public void setSite(SiteResourceDO site){
        this.site = site;
        siteDirty = true;
    }
    public void setType(String type){
        this.type = type;
        typeDirty = true;
    }
    
    /**
     * The id flag from the superclass or any field flag makes the object dirty.
     */
    public boolean isDirty(){
        return super.isDirty() || nameDirty || siteDirty || typeDirty;
    }
    protected void setClean(){
        // This clears the superclass id flag as well as the flags of this class.
        super.setClean();
        siteDirty = false;
        nameDirty = false;
        typeDirty = false;
    }
    /* (non-Javadoc)
     * @see com.ibm.assetlocator.persistency.ResourceDO#delete()
     */
    public void delete() throws PersistencyHelperException {
        PersistencyHelper ph = PersistencyHelperManager.getPersistencyHelper();
        // The row is matched on RESOURCE_MNGR_ID only; CrawlerResourceDO.delete also evicts the
        // object from the cache.
        delete(ph.getTableByName("DMH_RESOURCE_MNGR"),new String[]{"RESOURCE_MNGR_ID"});
    }
    /* (non-Javadoc)
     * @see com.ibm.assetlocator.persistency.ResourceDO#toString(java.lang.String)
     */
    public String toString(String prefix){
        // Site must be non-null; its own output is indented by one more tab.
        return super.toString(prefix) + "\n" + prefix + "Name=" + name + (isNameDirty()?DIRTY_MARK:"") + "\n" + prefix + "Type=" + type + (isTypeDirty()?DIRTY_MARK:"") + "\n" + prefix + "Site=" + site.toString(prefix + "\t");
    }
    
    public boolean equals(Object obj){
        if(!(obj instanceof CrawlerInstanceDO)){
            return false;
        }
        CrawlerInstanceDO param = (CrawlerInstanceDO)obj;
        // Only name and type are compared, so crawlers with the same name and type on different
        // sites or with different ids count as equal; both fields must be non-null.
        return param.name.equals(name) && param.type.equals(type);
    }
}
