package com.ibm.assetlocator.pp.javaProcessor.bridge.j2ee.assembled;

import com.ibm.assetlocator.crawler.persistencyObjects.CrawlRootResourceDO;
import com.ibm.assetlocator.javaProcessor.JavaProcessorException;
import com.ibm.assetlocator.javaProcessor.bridge.BridgeManager;
import com.ibm.assetlocator.persistency.PersistencyFilter;
import com.ibm.assetlocator.persistency.PersistencyFilterException;
import com.ibm.assetlocator.persistency.PersistencyFilterUnit;
import com.ibm.assetlocator.persistency.PersistencyHelper;
import com.ibm.assetlocator.persistency.PersistencyHelperException;
import com.ibm.assetlocator.persistency.PersistencyHelperManager;
import com.ibm.assetlocator.pp.javaProcessor.bridge.j2ee.BridgeManagerImpl;
import com.ibm.assetlocator.pp.javaProcessor.runtimeEnvironment.AssembledRuntimeEnvironmentConfig;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 * The Assembled application bridge manager implementation.
 */
public class AssembledBridgeManagerImpl extends BridgeManagerImpl {

    /** The crawl root of the ear file being processed */
    private CrawlRootResourceDO crawlRoot = null;
    
	/** The configuration of the runtime environment */
	private AssembledRuntimeEnvironmentConfig arte = null;
	
	/** A map containing only the the ids of the Ears that exist in the crawl root mapped teir asset ids */
	private Map earFiles = null;
	
	/**
	 * Ctor
	 * @param crawlRoot
	 * @param rte
	 * @throws JavaProcessorException
	 * @throws PersistencyHelperException
	 */
	public AssembledBridgeManagerImpl(CrawlRootResourceDO crawlRoot, AssembledRuntimeEnvironmentConfig rte) throws JavaProcessorException, PersistencyHelperException {
		// The bridge name joins the crawler instance name and the crawl root name with a dash, so
		// instance "c1" and root "r1" give "c1-r1". crawlRoot must not be null because it is read
		// here before any field is set.
		super(crawlRoot, "Assembled", crawlRoot.getCrawlerInstance().getName() + "-" + crawlRoot.getName());
		this.arte = rte;
		this.crawlRoot = crawlRoot;
        // This map is created before any early return, so getEarFiles never returns null. When no
        // EARs match, the map is simply empty.
        earFiles = new HashMap();
        
        //get all the crawled EAR files
        PersistencyHelper ph = PersistencyHelperManager.getPersistencyHelper();
        Iterator allResults = ph.getAllTableValues(ph.getTableByName("DMH_EAR"), 
                null, 
                new String[] {"PHYSICAL_ID", "ASSET_ID"}, 
                true);
        if (allResults == null || !allResults.hasNext()) {
            //an odd case, there are no crawled ears !?!?
            return;
        }
        //put them all in a map
        Map earIDs = new Hashtable();
        while (allResults.hasNext()) {
            Object[] result = (Object[])allResults.next();
            // The column order in the request fixes the row layout: index 0 is PHYSICAL_ID and
            // index 1 is ASSET_ID. Hashtable rejects null keys and values. If a physical id
            // appears twice, the later row wins.
            earIDs.put(result[0], result[1]);
        }
        
        // "AND" means a container must be one of the crawled EARs and also belong to this crawl
        // root.
        PersistencyFilter filter = new PersistencyFilter("AND");
        try {
            //make sure we are only searching for the ids we are interested in (relevant to our ears only)
            filter.add(
                    new PersistencyFilterUnit("CONTAINER_ID", "IN", earIDs.keySet())
                    );
            //only those specific to crawl root
            filter.add(
                    new PersistencyFilterUnit("CRAWL_ROOT_ID", "=", new Integer(crawlRoot.getId()))
                    );
        }
        catch(PersistencyFilterException e) {
            // The filter error is wrapped so the constructor only throws the exceptions it
            // declares.
            throw new PersistencyHelperException(e);
        }

        // The CONTAINER_ID values returned here are EAR physical ids, because the IN filter limits
        // them to the keys of earIDs.
        allResults = ph.getAllTableValues(ph.getTableByName("DMH_CONTAINER"), 
                filter, new String[] {"CONTAINER_ID"}, true);
        if (allResults == null || !allResults.hasNext()) {
            //there are not ears that are relevant for our crawl root
            return;
        }
        //put the relevant EARs in a map stored in this class
        while(allResults.hasNext()) {
            Object[] result = (Object[])allResults.next();
            // Each key is a physical id, and its value is the asset id read from DMH_EAR.
            earFiles.put(result[0], earIDs.get(result[0]));
        }
	}
	
	
	/* (non-Javadoc)
	 * @see com.ibm.assetlocator.javaProcessor.bridge.BridgeManager#getAnalyzableUnits()
	 */
	public BridgeManager.AnalyzableUnitsIterator getAnalyzableUnits() throws JavaProcessorException {
		// A new iterator is made on each call. Every iterator reads the state of this same
		// manager.
		return new AssembledIteratorImpl(this);
	}
	
    /**
     * There is only one analyzable unit, return one
     * @return The number of analyzable units in this bridge manager implementation.
     * @throws JavaProcessorException
     */
    public int getAnalyzableUnitsCount() throws JavaProcessorException {
        // This stays 1 to match AssembledIteratorImpl, which yields a single unit.
        return 1;
    }
	
	//**********FRIENDLY METHOD
	
	/**
	 * Gets arte.
	 * @return Returns the arte.
	 */
	AssembledRuntimeEnvironmentConfig getArte() {
		return arte;
	}
	
    /**
	 * Gets the crawlRoot.
	 * @return Returns the crawlRoot.
	 */
	CrawlRootResourceDO getCrawlRoot() {
		return crawlRoot;
	}

	/**
     * Gets the application EARs persistency IDs mapped to their asset IDs.
     * @return Returns a map of persistency IDs mapped to their asset IDs
     */
    Map getEarFiles() {
        return earFiles;
    }
}
