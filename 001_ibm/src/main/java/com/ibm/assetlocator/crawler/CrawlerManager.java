package com.ibm.assetlocator.crawler;

import com.ibm.assetlocator.AssetLocatorApplication;
import com.ibm.assetlocator.IScanRootQueueManager;
import com.ibm.assetlocator.ScanRootQueueManager;
import com.ibm.assetlocator.crawler.persistencyObjects.CrawlRootResourceDO;
import com.ibm.assetlocator.crawler.persistencyObjects.CrawlerInstanceDO;
import com.ibm.assetlocator.crawler.persistencyObjects.SiteResourceDO;
import com.ibm.assetlocator.crawler.retriever.Retrieval;
import com.ibm.assetlocator.persistency.PersistencyHelper;
import com.ibm.assetlocator.persistency.PersistencyHelperException;
import com.ibm.assetlocator.persistency.PersistencyHelperManager;
import com.ibm.assetlocator.persistency.ResourceDOException;
import com.ibm.assetlocator.tables.crawler.CrawlRootTable;
import com.ibm.assetlocator.util.AssetLocatorException;
import com.ibm.assetlocator.util.ConfigException;
import com.ibm.assetlocator.util.OrderedPair;
import com.ibm.dmh.db.DbTable;
import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.dmh.msg.MsgMgr;
import com.ibm.wsaa.util.ConfigMgr;

import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * CrawlerManager is responsible for loading the crawler and 
 * retrievers, as well as handling the interaction with the different crawlers. 
 * 
 */
public class CrawlerManager { 
	// A map of crawlers and retrievers. Will have one of each type.
	private Map crawlers = null;
	private Map retrievers = null;
    /**
     * Not synchronized; createSingleton must run before any getSingleton call, and a constructor
     * that throws leaves this null.
     */
    private static CrawlerManager singleton;
    private SiteResourceDO site = null;
    
	/**
	 * Returns the singleton object.
	 * @return the singleton object.
	 * @throws AssetLocatorException Is thrown in case there is no existing CrawlerManager object.
	 */
    public static CrawlerManager getSingleton() throws AssetLocatorException {
        // Throws until createSingleton has completed successfully.
        if (singleton == null) {
        	throw new AssetLocatorException(MsgMgr.dmh5150e());
        }
        return singleton;
    }
    
    
    /**
     * Creates a crawler manager object for the specified site.
     * 
     * @param site Site for which the crawler manager will be created. 
     * @return the created crawler manager.
     * @throws ConfigException Is thrown in case there is a problem with the crawler configuration.
     * @throws SQLException Is thrown in case there is a failure in using the database.
     * @throws ResourceDOException Is thrown if there resource manipulation failed.
     * @throws PersistencyHelperException Is thrown if the database persistency mechanism failed.
     */
    public static CrawlerManager createSingleton(SiteResourceDO site) throws ConfigException, SQLException, ResourceDOException, PersistencyHelperException {
        // Once created, later calls return the existing manager and ignore their site argument.
        if (singleton == null) {
            singleton = new CrawlerManager(site);
        }
        return singleton;
    }

    /**
     * Constructor for creating the crawler manager. Has been intentionally made private,
     * so this class knows and controls how many instances of it exist.
     *
     * @param site The site for which this crawler manger operates.
     * @throws ConfigException Is thrown in case there is a problem with 
     * the crawler configuration.
     * @throws PersistencyHelperException Is thrown if the database persistency mechanism failed.
     * @throws ResourceDOException Is thrown if there resource manipulation failed. 
     */
    private CrawlerManager(SiteResourceDO site) throws ConfigException, PersistencyHelperException, ResourceDOException {
		this.site = site;
		// Names are separated by whitespace. The empty default means no crawlers and no
		// retrievers, so every scan root later fails to load its crawler and is skipped.
		String crawlersList = ConfigMgr.get("AssetLocator.General.Scanners", "");

		crawlers = new HashMap();
		retrievers = new HashMap();
		
		// Check for existing crawlers that share the same type name (scannerUniqueLetter).
		Map crawlersTypes = new HashMap();
		
        StringTokenizer stk = new StringTokenizer(crawlersList);
		String crawlerName;
		String crawlerClassName;
		String crawlerType;
		CrawlerInfo ci;
		CrawlerInstanceDO dbResource = null;
		Retrieval currentRetriever = null;
		// This map holds entries of crawlers that already exist in the database. 
		// After reading the configuration, the ones not read from the config file are candidates for deletion.
		Map dbCrawlerInstancesHash = new HashMap();
		// With a null site nothing is read from or written to the database, and every CrawlerInfo
		// gets a null resource.
		if (this.site != null) {
			CrawlerInstanceDO dbCrawlerInstances[] = CrawlerInstanceDO.getAllInstances(site);
			for (int i = 0; i < dbCrawlerInstances.length; i++) {
				// Keyed by name; if two stored instances share a name, only the last one read is
				// kept here.
				dbCrawlerInstancesHash.put(dbCrawlerInstances[i].getName(), dbCrawlerInstances[i]);
			}
		}

		while (stk.hasMoreTokens()) {
			crawlerName = stk.nextToken();
			crawlerType = ConfigMgr.get("Scanners." + crawlerName + ".scannerUniqueLetter");
			// Reset per crawler so a previous crawler's resource is never reused.
			dbResource = null;
			// Store each crawler in the database, if needed.
			if (this.site != null) {
				// If this crawler instance has an entry in the database,
				// remove it from the hash of instances that exist in the database,
				// so later on it won't be considered for deletion.
				dbResource = (CrawlerInstanceDO) dbCrawlerInstancesHash.remove(crawlerName);
				if (dbResource == null) {
					// Stored only if the crawler instance doesn't already exist in the database.
					dbResource = CrawlerInstanceDO.storeInstance(this.site,crawlerName, crawlerType);
				}
			}
			// Reads this crawler's autoDeleteEnabled and implementingClass; a ConfigException here
			// aborts the whole manager construction.
			ci = new CrawlerInfo(crawlerName, crawlerType, dbResource);
            // Check if we have a collision between crawler types.
            if(crawlersTypes.get(ci.getType()) != null) {
                // The type is the key of the retrievers map, so two crawlers with the same
                // scannerUniqueLetter abort construction; instances already stored in the database
                // stay there.
                throw new ConfigException(MsgMgr.dmh5035e(crawlerName));
            }
            else{
                crawlersTypes.put(ci.getType(), crawlerName);
            }
            
			// Now that we have the crawler name, we can store it into the map.
			crawlers.put(crawlerName, ci);
			// Create the corresponding retriever.
			crawlerClassName = "com.ibm.assetlocator.crawler.retriever." + crawlerName + "Retrieval";
			// The retriever is found by name: crawler X needs
			// com.ibm.assetlocator.crawler.retriever.XRetrieval with a public no-argument
			// constructor. Any failure is only printed, so the crawler stays registered and
			// getRetriever returns null for its type.
			try {
				currentRetriever = (Retrieval) Class.forName(crawlerClassName).newInstance();
				if (currentRetriever == null) {
					throw new AssetLocatorException(MsgMgr.dmh5151e(crawlerClassName));
				}
				retrievers.put(ci.getType(), currentRetriever);
			} catch (Exception e1) {
				System.err.println(e1);
				e1.printStackTrace();
			}
		}
		//Here, we delete the crawler instances that don't exist in the config file anymore,
		//if the crawler instance is flagged as auto-deletable.
		Iterator iter = dbCrawlerInstancesHash.values().iterator();
		CrawlerInstanceDO deletedCrawlerInstance;
		while (iter.hasNext()) {
			deletedCrawlerInstance = (CrawlerInstanceDO) iter.next();
			CrawlerInfo dci = (CrawlerInfo) crawlers.get(deletedCrawlerInstance.getName());
			if (dci != null) {
				if (dci.isAutoDeleteEnabled()) {					
					deletedCrawlerInstance.delete();		
				}				
			}
		}
	}
    
    /**
     * Delete All Scan Root that are marked for deletion.
     * @throws PersistencyHelperException Is thrown if database persistency mechanism fails.
     * @throws ResourceDOException Is thrown if scan root DO object creation failed. 
     */
    private void deleteAllMarkedScanRoot(int pSiteId) throws ResourceDOException, PersistencyHelperException{
        new TreeSet();
        PersistencyHelper ph = PersistencyHelperManager.getPersistencyHelper();
    
        // Only the crawl root id is selected, so each result row holds that one value at index 0.
        String[] columns = new String[] {"DMH_CRAWL_ROOT.CRAWL_ROOT_ID"};
        
        Map resourceMngrQuery = new TreeMap();
        resourceMngrQuery.put("SITE_ID",new Integer(pSiteId));
        
        // Status 7 marks scan roots to be deleted.
        Map crawlRootQuery = new TreeMap();
        crawlRootQuery.put("STATUS", new Integer(CrawlRootTable.CRAWL_ROOT_STATUS_MARKED_FOR_DELETE));
        
        OrderedPair identicalColumns = new OrderedPair("RESOURCE_MNGR_ID", "RESOURCE_MNGR_ID");
        
        DbTable resourceMngrTable = ph.getTableByName("DMH_RESOURCE_MNGR");
        DbTable crawlRootTable = ph.getTableByName("DMH_CRAWL_ROOT");
        
        // Selects roots with status 7 under any resource manager of the given site, joined on
        // RESOURCE_MNGR_ID.
        Iterator iter = ph.getAllJoinedTableValues(resourceMngrQuery, crawlRootQuery, resourceMngrTable, crawlRootTable, new OrderedPair[] {identicalColumns}, columns);
        
        while (iter.hasNext() == true) {
            Object[] result = (Object[]) iter.next();
            Integer crawlRootId = (Integer) result[0];
            CrawlRootResourceDO crawlRoot = CrawlRootResourceDO.getSingleInstance(crawlRootId.intValue());
            Crawler currentScanner = null;
            String scannerName = crawlRoot.getCrawlerInstance().getName();
            LoggerMgr.getMainLogger().log(1, MsgMgr.dmh5413i(scannerName));

            try {
                // A root whose crawler name is not configured gets a null CrawlerInfo; loadCrawler
                // then throws, and the root is logged and left in place.
                currentScanner = loadCrawler( (CrawlerInfo) crawlers.get(scannerName));
            }
            catch (Exception exp) {
                LoggerMgr.getMainLogger().log(2, MsgMgr.dmh5037e(exp.toString()));
                continue;
            }
            
            // Each root is handed to removeOldCrawlRoots alone, as both key and value of a fresh
            // map.
            Map scanRootMap = new HashMap();
            scanRootMap.put(crawlRoot, crawlRoot);
            
            currentScanner.removeOldCrawlRoots(scanRootMap);
        }
    }
	
	/**
	 * Creates an instance of each crawler defined in the configuration and 
	 * passes each individually a crawl root to process, obtained from the ScanRootQueueManager.
	 * This call will return when all the crawl roots from the ScanRootQueueManager have been 
	 * processed.
	 * 
	 * @return A list of the scan roots that have been scanned.
	 * @throws PersistencyHelperException Is thrown in case there is a database error while dealing with
	 * the crawl root versions.
	 * @throws ResourceDOException Is thrown in case there is an error with the scan roots data.
	 */
	public List invokeAllCrawlers() throws PersistencyHelperException, ResourceDOException {
		List scanRootList = new ArrayList();
		// Marked roots are handled before the queue is read. The site id comes from the
		// application, while the queue below is asked with this manager's site.
		deleteAllMarkedScanRoot(AssetLocatorApplication.getInstance().getSite().getId());

		IScanRootQueueManager scanRootQueueManager = ScanRootQueueManager.getInstance();
		CrawlRootResourceDO scanRoot = scanRootQueueManager.getNextScanRootForScanning(this.site);
		
		while(scanRoot != null) {
		    Crawler currentScanner = null;
		    String scannerName = scanRoot.getCrawlerInstance().getName();
		    
	        LoggerMgr.getMainLogger().log(1, MsgMgr.dmh5413i(scanRoot.getName()));

			try {
				currentScanner = loadCrawler( (CrawlerInfo) crawlers.get(scannerName));
			}
			catch(Exception exp) {
	            LoggerMgr.getMainLogger().log(2, MsgMgr.dmh5037e(exp.toString()));
				// The root is skipped with its status untouched and is not added to the returned
				// list.
				scanRoot = scanRootQueueManager.getNextScanRootForScanning(this.site);
				continue;
			}

			try {
				// Status 3 marks the scan root as being scanned.
				scanRoot.setStatus(CrawlRootTable.CRAWL_ROOT_STATUS_SCANNING);
				// The status is persisted before scanning starts and is not reset here if the scan
				// throws.
				scanRoot.update(); 
				currentScanner.scan(scanRoot);
				scanRootList.add(scanRoot);
			}
			catch(PersistencyHelperException phe) {
				// A database failure from update or scan ends the whole run and propagates; roots
				// already scanned are not returned.
				throw phe;
			}
			catch (Exception exp){
			    // Any other failure is logged and the loop moves on; this root is left out of the
			    // returned list.
			    LoggerMgr.getMainLogger().log(1, MsgMgr.dmh5414e(scanRoot.getName(), scannerName, exp.getLocalizedMessage()));
	            LoggerMgr.getMainLogger().logErr(1, exp);
			}
			
			// Checked only between roots, so a scan in progress always completes; roots finished
			// so far are returned.
			if(AssetLocatorApplication.getInstance().shouldStop()) {
				break;
			}

			// Do the next scan root
			scanRoot = scanRootQueueManager.getNextScanRootForScanning(this.site);
		}

		return scanRootList;
	}

    /**
     * Lazily cached; concurrent first calls may each look it up, which yields the same Class.
     */
    static Class crawlerInfoClass;
    
    
	/**
	 * Builds a new crawler for every scan root. implementingClass must name a Crawler with a
	 * public constructor taking exactly one CrawlerInfo; a null ci throws NullPointerException.
	 */
	private Crawler loadCrawler( CrawlerInfo ci)
			throws IllegalArgumentException, com.ibm.wsaa.util.SecurityException, InstantiationException, IllegalAccessException,
			InvocationTargetException, NoSuchMethodException, ClassNotFoundException {
		Class[] paramTypes = {
			crawlerInfoClass == null ? (crawlerInfoClass = loadClass("com.ibm.assetlocator.crawler.CrawlerInfo")) : crawlerInfoClass
		};
		Object[] params = {ci};
		return (Crawler) Class.forName(ci.getImplementingClass()).getConstructor(paramTypes).newInstance(params);
	}
    
    

	/**
	 * Returns the retriever for the specified type.
	 * @param type The type, for which the appropriate retriever is searched.
	 * @return the retriever for the specified type.
	 */
	public Retrieval getRetriever(String type) {
		// Keys come untrimmed from configuration but the argument is trimmed, so " A " finds "A".
		// A null type throws NullPointerException.
		Object obj = retrievers.get(type.trim());
		if (obj != null) {
			return (Retrieval) obj;
		}
		return null;
	}

    /**
     * Converts the checked ClassNotFoundException into NoClassDefFoundError, an Error that catch
     * (Exception) blocks, such as those around loadCrawler, do not catch.
     */
    static Class loadClass(String className)
    {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }    
}
