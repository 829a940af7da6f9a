/*
 * Loads, caches, changes and writes back one crawl root record from table DMH_CRAWL_ROOT, plus its
 * key/value auxiliary data kept through DataTableMgr. A lookup by id checks the class-level cache
 * first and queries only on a miss, while a lookup by name and crawler reads every matching row.
 * Each setter sets a matching dirty flag. update() sends only the dirty columns for an existing
 * record and then clears the flags, and store() inserts a new row whose id is a hash of name and
 * crawler id. Source encodings are parsed from one auxiliary property on first use and then kept
 * in the object.
 */
package com.ibm.assetlocator.crawler.persistencyObjects;

import com.ibm.assetlocator.persistency.PersistencyHelper;
import com.ibm.assetlocator.persistency.PersistencyHelperException;
import com.ibm.assetlocator.persistency.PersistencyHelperManager;
import com.ibm.assetlocator.persistency.ResourceDOException;
import com.ibm.assetlocator.util.AssetLocatorException;
import com.ibm.assetlocator.util.HashX;
import com.ibm.assetlocator.util.pathaccess.PathAccess;
import com.ibm.dmh.db.DataTableMgr;
import com.ibm.dmh.msg.MsgMgr;
import com.ibm.dmh.msg.WsaaException;
import com.ibm.wsaa.util.StringUtils;

import java.sql.Timestamp;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Every stored field is paired with a private dirty flag that only its setter sets and only
 * setClean() clears; update() uses these flags to pick which columns to write.
 */
public class CrawlRootResourceDO extends CrawlerResourceDO
{
	
	///////////// Object variables
	
	// Crawler instace
	private boolean							crawlerInstanceDirty	= false;
	protected CrawlerInstanceDO				crawlerInstance			= null;

	// Crawl root name
	private boolean							nameDirty 				= false;
	protected String						name					= null;

	// Crawl root description
	private boolean                         descriptionDirty        = false;
	protected String                        description             = null;
	
	// Crawl root status
	private boolean                        	statusDirty         	= false;
	/**
	 * -1 stands for "not loaded or set". getAllInstances never reads STATUS, so its objects keep
	 * -1.
	 */
	protected int                        	status             	= -1;
	
	// Crawl root last scanned
	private boolean                        	lastScannedDirty     	= false;
	/**
	 * LAST_SCANNED is not among the columns either loader reads, so this stays null until
	 * setLastScanned() is called.
	 */
	protected Timestamp                     lastScanned             = null;
	
	// Crawl root user name
	private boolean                        	userNameDirty     		= false;
	protected String                      	userName             	= null;
	
	// Crawl root runtime environment
	private boolean                        	runtimeEnvironmentDirty = false;
	protected RuntimeEnvDO                  runtimeEnv             	= null;
	
	// Crawl root auxiliary data
	private boolean                         auxDataDirty            = false;
	/**
	 * Starts as an empty map from the constructor. getSingleInstance(int) replaces it with the
	 * stored data, while getAllInstances leaves it empty.
	 */
	protected Map                         	auxData                 = null;


    // Parsed source encodings per file extension, built lazily
    private Map                             sourceEncodings         = null;
	//////////// Constructors

	private CrawlRootResourceDO() throws PersistencyHelperException
	{
		// Creating the map here lets getProperty and setProperty work on objects whose auxiliary
		// data was never loaded.
		auxData = new HashMap();
	}

	/**
	 * Returns the cached object when there is one. Otherwise it reads one DMH_CRAWL_ROOT row by id
	 * and resolves the crawler and runtime environment through their own getSingleInstance calls.
	 * If no row matches, no object is built and null is returned.
	 */
	public static CrawlRootResourceDO getSingleInstance(int id) throws ResourceDOException,
			PersistencyHelperException
	{
		// The Class object is looked up by name once and kept in the static field, so later calls
		// skip Class.forName.
		CrawlRootResourceDO c = (CrawlRootResourceDO) getFromCache(crawlRootResourceDOClass == null ? crawlRootResourceDOClass = classForName("com.ibm.assetlocator.crawler.persistencyObjects.CrawlRootResourceDO") 
				: crawlRootResourceDOClass, id);

		if (c != null) {
			return c;
		}
		else
		{
			PersistencyHelper ph = PersistencyHelperManager.getPersistencyHelper();
			try
			{
				CrawlRootResourceDO dbInfo = null;

				// The order of these names must match the result[i++] reads below. Adding or
				// moving a column shifts every later index.
				ArrayList columns = new ArrayList();
				columns.add("CRAWL_ROOT_NAME");
				columns.add("DESCRIPTION");
				columns.add("STATUS");
				columns.add("USERNAME");
				columns.add("RESOURCE_MNGR_ID");
				columns.add("RUNTIME_ENV_ID");
				HashMap query = new HashMap(3);

				query.put("CRAWL_ROOT_ID", new Integer(id));

				Object[] result = ph.getTableValues(query, ph
						.getTableByName("DMH_CRAWL_ROOT"), (String[]) columns
						.toArray(new String[columns.size()]));

				if (result != null)
				{

					dbInfo = new CrawlRootResourceDO();

					// The index walks the columns in order: 0 name, 1 description, 2 status, 3
					// username, 4 resource manager id, 5 runtime env id.
					int i = 0;
					dbInfo.name = (String) result[i++];
					dbInfo.description = (String) result[i++];
					// Unboxing assumes STATUS comes back as an Integer.
					dbInfo.status = ((Integer) result[i++]).intValue();
					dbInfo.userName = (String) result[i++];
					
					dbInfo.crawlerInstance = CrawlerInstanceDO
							.getSingleInstance(((Integer) result[i++]).intValue());
					
					dbInfo.id = id;		
					// Aux data is read from its own table by the same id, not from the row just
					// fetched.
					dbInfo.auxData = DataTableMgr.getData(DataTableMgr.DMH_CRAWL_ROOT_DAT, id);
					Integer runtimeEnvID = (Integer) result[i++]; 
					// A null RUNTIME_ENV_ID leaves the object without a runtime environment.
					if (runtimeEnvID == null){
						dbInfo.runtimeEnv = null;
					}
					else {
						dbInfo.runtimeEnv = RuntimeEnvDO.getSingleInstance(runtimeEnvID);
					}
				}
				CrawlerResourceDO.addToChache(dbInfo);
				return dbInfo;
			}
			catch (WsaaException e)
			{
				throw new ResourceDOException(e);
			}
		}
	}

	/**
	 * Zero matches give null and one match gives that root. More than one throws, with a message
	 * built from the name, the crawler id and accessPath, which is used only for that message.
	 */
	public static CrawlRootResourceDO getSingleInstance(String name, PathAccess accessPath, CrawlerInstanceDO crawler) throws ResourceDOException,
		PersistencyHelperException {
			CrawlRootResourceDO[] roots = getAllInstances(name, crawler);
			if (roots == null || roots.length == 0) {
				return null;
			}
			else if (roots.length > 1) {
				throw new ResourceDOException(MsgMgr.dmh5670e(name, Integer.toString(crawler.getId()), accessPath.toString()));
			}
			else {
				return roots[0];
			}
	}

	/**
	 * Objects built here get their id, description and runtime environment from the row, and their
	 * name and crawler from the arguments. Status stays -1, userName stays null and auxData stays
	 * empty. They are not added to the cache. With no rows the result is an empty array.
	 */
	public static CrawlRootResourceDO[] getAllInstances(String name, CrawlerInstanceDO crawler) throws ResourceDOException,
		PersistencyHelperException {
			PersistencyHelper ph = PersistencyHelperManager.getPersistencyHelper();
			try
			{
				CrawlRootResourceDO dbInfo = null;

				ArrayList columns = new ArrayList();
				columns.add("CRAWL_ROOT_ID");	
				columns.add("DESCRIPTION");	
				columns.add("RUNTIME_ENV_ID");
				HashMap query = new HashMap(4);

				query.put("CRAWL_ROOT_NAME", name);
				// Both conditions must match, so the same name under another crawler is not
				// returned.
				query.put("RESOURCE_MNGR_ID", new Integer(crawler.getId()));

				Iterator allResults = ph.getAllTableValues(query, ph.getTableByName("DMH_CRAWL_ROOT"), (String[]) columns.toArray(new String[columns.size()]), true);

				if ((allResults != null) && (allResults.hasNext()))
				{
					ArrayList dbInfoCollection = new ArrayList();
					while (allResults.hasNext())
					{
						Object[] result = (Object[])allResults.next();

						dbInfo = new CrawlRootResourceDO();
						int i = 0;
						dbInfo.id = ((Integer)result[i++]).intValue();
						dbInfo.description = (String) result[i++];
						dbInfo.name = name;
						dbInfo.crawlerInstance = crawler;					
						dbInfo.runtimeEnv = RuntimeEnvDO.getSingleInstance((Integer) result[i++]);

						dbInfoCollection.add(dbInfo);
					}

					return (CrawlRootResourceDO[]) dbInfoCollection
							.toArray(new CrawlRootResourceDO[dbInfoCollection.size()]);
				}
				return new CrawlRootResourceDO[0];
			}
			catch (PersistencyHelperException e)
			{
				throw new ResourceDOException(e);
			}
		}

	/**
	 * Does nothing when no flag is set, so calling it repeatedly on an unchanged object causes no
	 * database traffic.
	 */
	public void update() throws ResourceDOException, PersistencyHelperException
	{

		// If it's not dirty, don't update it
		if (!isDirty())
		{
			return;
		}

		PersistencyHelper ph = PersistencyHelperManager.getPersistencyHelper();
		// Write ourselves to the DB
		try
		{
			// Writing happens only when isIdDirty() is false; otherwise nothing is written and
			// every flag stays set.
			if (!isIdDirty()){

				// Set up a query selecting this crawl root record

				HashMap query = new HashMap(1);
				query.put("CRAWL_ROOT_ID", new Integer(id));

				HashMap values = new HashMap();

				if (isDescriptionDirty()) 		values.put("DESCRIPTION", description);
				if (isNameDirty()) 				values.put("CRAWL_ROOT_NAME", name);
				if (isCrawlerInstanceDirty())	values.put("RESOURCE_MNGR_ID", new Integer(crawlerInstance.getId()));
				if (isUserNameDirty())			values.put("USERNAME", userName);
				if (isRuntimeEnvironmentDisty())	values.put("RUNTIME_ENV_ID", runtimeEnv == null ? null : new Integer(runtimeEnv.getId()));
				// Auxiliary data goes to its own table before, and apart from, the row update.
				if (isAnyPropertyDirty()) {
					DataTableMgr.putData(DataTableMgr.DMH_CRAWL_ROOT_DAT, id, auxData);
				}
				if (isStatusDirty())			values.put("STATUS", new Integer(status));
				if (isLastScannedDirty())		values.put("LAST_SCANNED", lastScanned);
				
				// setClean() runs only when at least one column changed. If only auxData was
				// dirty, values stays empty and auxDataDirty remains true, so the next update
				// writes the aux data again.
				if (values.size() > 0){
					ph.updateTableValues(ph.getTableByName("DMH_CRAWL_ROOT"), values, query, false);
					setClean();
				}
			}
		}
		catch (WsaaException e)
		{
			throw new ResourceDOException(e);
		}
	}

	/**
	 * Inserts only crawler id, name and description; status, user name, runtime environment and
	 * auxiliary data are not part of the insert. crawlerInstance must be non-null, because its id
	 * feeds both the row and the key.
	 */
	protected void store() throws ResourceDOException, PersistencyHelperException
	{

		PersistencyHelper ph = PersistencyHelperManager.getPersistencyHelper();

		try
		{
			// Set up our initial record data
			HashMap query = new HashMap(5);
			query.put("RESOURCE_MNGR_ID", new Integer(crawlerInstance.getId()));
			query.put("CRAWL_ROOT_NAME", name);
			query.put("DESCRIPTION", description);

			// The new CRAWL_ROOT_ID is derived from name and crawler id, so the same pair always
			// yields the same key.
			storeNewRecord(ph.getTableByName("DMH_CRAWL_ROOT"), "CRAWL_ROOT_ID", HashX.hash(name, crawlerInstance.getId()), query, false);
		}
		catch (AssetLocatorException e)
		{
			throw new ResourceDOException(e);
		}

	}

	public boolean isNameDirty()
	{
		return nameDirty;
	}

	public boolean isCrawlerInstanceDirty()
	{
		return crawlerInstanceDirty;
	}

	public boolean isDescriptionDirty()
	{
		return descriptionDirty;
	}

	public boolean isStatusDirty()
	{
		return statusDirty;
	}

	public boolean isLastScannedDirty()
	{
		return lastScannedDirty;
	}
	
	public boolean isUserNameDirty()
	{
		return userNameDirty;
	}
	
	public boolean isRuntimeEnvironmentDisty()
	{
		return runtimeEnvironmentDirty;
	}

	/**
	 * Covers only auxData; the other flags have their own getters.
	 */
	public boolean isAnyPropertyDirty()
	{
		return auxDataDirty;
	} 

	/**
	 * True if the superclass or any of the eight flags here is dirty.
	 */
	public boolean isDirty()
	{
		return (super.isDirty() ||
				crawlerInstanceDirty ||
				descriptionDirty ||
				nameDirty ||
				lastScannedDirty ||
				runtimeEnvironmentDirty ||
				statusDirty ||
				userNameDirty ||
				auxDataDirty);
	}

	boolean isPropertyExist(String propertyName)
	{
		return auxData.containsKey(propertyName);
	} 

	public CrawlerInstanceDO getCrawlerInstance()
	{
		return crawlerInstance;
	}

	public String getDescription()
	{
		return description;
	}

	public String getName()
	{
		return name;
	}

	public String getProperty(String propertyName) 
	{
		return (String) auxData.get(propertyName);
	}
	
	public int getStatus()
	{
		return status;
	}

    public static final String FILESYSTEM_PATH_PROPERTY= "filesystem path";

    private static final String SOURCE_ENCODING_PROPERTY = "sourceEncoding";
    private static final String SOURCE_ENCODING_DEFAULT = "*";

    /**
     * Lowercases the sourceEncoding property and turns it into a map, then looks up the lowercased
     * extension and falls back to the "*" entry. For example, with entries java→utf-8 and
     * *→cp1252, "JAVA" gives utf-8 and "cbl" gives cp1252.
     */
    public String getSourceEncoding(String extension)
        throws ParseException
    {
        if (sourceEncodings == null) {
            String sourceEncoding = getProperty(SOURCE_ENCODING_PROPERTY);
            // When the property is absent, nothing is cached, so a later call checks the property
            // again.
            if (sourceEncoding == null) {
                return null;
            }
            // Once built, the map is kept, so a later setProperty on sourceEncoding does not
            // change what this method returns.
            sourceEncodings = StringUtils.getMap(sourceEncoding.toLowerCase());
        }

        // extension must be non-null because it is lowercased.
        String encoding = (String) sourceEncodings.get(extension.toLowerCase());
        if (encoding == null) {
            encoding = (String) sourceEncodings.get(SOURCE_ENCODING_DEFAULT);
        }

        return encoding;
    }

	public void setCrawlerInstance(CrawlerInstanceDO crawlerInstance)
	{
		this.crawlerInstance = crawlerInstance;
		this.crawlerInstanceDirty= true;		
	}

	public void setDescription(String description)
	{
		this.description = description;
		this.descriptionDirty= true;		
	}

	public void setName(String name)
	{
		this.name = name;
		this.nameDirty= true;		
	}

	public void setStatus(int status)
	{
		this.status = status;
		this.statusDirty= true;		
	}

	public void setLastScanned(Timestamp lastScanned)
	{
		this.lastScanned = lastScanned;
		this.lastScannedDirty= true;		
	}
	
	public void setRuntimeEnv(RuntimeEnvDO runtimeEnv)
	{
		this.runtimeEnv = runtimeEnv;
		this.runtimeEnvironmentDirty = true;		
	}

	public RuntimeEnvDO getRuntimeEnv() {
		return this.runtimeEnv;
	}
	
	/**
	 * Returns the previous value, or null if there was none, and marks aux data dirty even when
	 * the value is unchanged.
	 */
	public String setProperty(String propertyName, String value) 
	{
		auxDataDirty = true;
		return (String) auxData.put(propertyName, value);
	}

	protected void setClean()
	{
		super.setClean();
		crawlerInstanceDirty = false;
		descriptionDirty = false;
		nameDirty = false;
		lastScannedDirty = false;
		runtimeEnvironmentDirty = false;
		statusDirty = false;
		userNameDirty = false;
		auxDataDirty = false;
	}

	/**
	 * Removes the crawl root row, then its auxiliary rows, both selected by CRAWL_ROOT_ID.
	 */
	public void delete() throws PersistencyHelperException {


		// Do we clean the delete? No, it makes for confusing results.
		// If you
		// don't want it to be written back out, don't update it.
		super.delete(PersistencyHelperManager.getPersistencyHelper()
				.getTableByName("DMH_CRAWL_ROOT"),
				new String[] { "CRAWL_ROOT_ID" });
		// with its auxiliary data
		super.delete(PersistencyHelperManager.getPersistencyHelper()
				.getTableByName("DMH_CRAWL_ROOT_DAT"),
				new String[] { "CRAWL_ROOT_ID" });
	}

	/**
	 * Each field is followed by " D" when its dirty flag is set, and nested objects are printed
	 * with one more tab. crawlerInstance must be non-null here, while a null runtimeEnv prints as
	 * "null".
	 */
	public String toString(String prefix) {
		return (super.toString(prefix) + "\n" + prefix + "Name=" + name
				+ (isNameDirty() ? " D" : "") + "\n" + prefix + "Crawler="
				+ crawlerInstance.toString(prefix + "\t")
				+ (isCrawlerInstanceDirty() ? " D" : "") + "\n" + prefix
				+ "Description=" + description
				+ (isDescriptionDirty() ? " D" : "") + "\n" + prefix
				+ "Status=" + status
				+ (isStatusDirty() ? " D" : "") + "\n" + prefix
				+ "Last Scanned=" + lastScanned
				+ (isLastScannedDirty() ? " D" : "") + "\n" + prefix
				+ "User Name=" + userName
				+ (isUserNameDirty() ? " D" : "") + "\n" + prefix
				+ "Runtime Environemnt=" + (runtimeEnv != null? runtimeEnv.toString(prefix + "\t"): "null")
				+ (isRuntimeEnvironmentDisty() ? " D" : ""));
	}
	/**
	 * Two roots are equal when name and crawler are equal, whatever their ids. The argument's name
	 * and crawler must be non-null.
	 */
	public boolean equals(Object obj) 
	{
		if (!(obj instanceof CrawlRootResourceDO)) {
			return false;
		}
		CrawlRootResourceDO param = (CrawlRootResourceDO) obj;
		return param.name.equals(name) && param.crawlerInstance.equals(crawlerInstance);
	}

	/**
	 * A null name hashes to 0.
	 */
	public int hashCode()
	{
		// Uses the name only, so roots that are equal always hash alike.
		return name == null ? 0 : name.hashCode();
	}

	/**
	 * Filled on the first cache lookup in getSingleInstance(int) and reused afterwards.
	 */
	static Class crawlRootResourceDOClass = null;

    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError, so callers
     * need no catch block.
     */
    static Class classForName(String className)
    {
       try
       {
          return (Class.forName(className));
       }    	   
       catch (ClassNotFoundException e) {        	  
       	throw new NoClassDefFoundError( e .getMessage( )  ); 
       }            
    }	
}
