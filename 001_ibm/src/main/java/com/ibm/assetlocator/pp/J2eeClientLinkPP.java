/*
 * Links each J2EE client asset of a crawl root to the EJBs it references. The statistics object is
 * a field, so it is flushed at the start of each run and handed to the inherited code through
 * getStatObject. loadEjbsToMaps runs once before any client row is handled. Each DMH_J2EECLIENT
 * row then gets linkEjbRemoteRef on DMH_JC_REF_NHRTL with the client-EJB reference link type.
 */
package com.ibm.assetlocator.pp;

import com.ibm.assetlocator.LinksTypes;
import com.ibm.assetlocator.crawler.persistencyObjects.CrawlRootResourceDO;
import com.ibm.assetlocator.tablemanagers.TablesManager;
import com.ibm.assetlocator.util.AssetLocatorException;
import com.ibm.dmh.db.DbTable;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Post Processor for J2EE Client resources 
 */
public class J2eeClientLinkPP extends EjbRefAbstractLinkPP implements PostProcessor
{
    private PPStatistics stat = new PPStatistics("J2EE Client");
	public void doPostProcessing(CrawlRootResourceDO crawlRoot) throws AssetLocatorException
	{
		// The counts carry over between runs on the same instance, so they are cleared here before
		// timing starts.
		stat.flush();
		stat.startPP();
        short J2eeClient_TABLE = TablesManager.getKeyForTable("DMH_J2EECLIENT");
		loadEjbsToMaps(crawlRoot);
	    
	    
        // One AssetID is reused for all rows, and only its index changes per client.
        AssetID j2EEClientAssetId = new AssetID(J2eeClient_TABLE, 0);
        Iterator resultsIterator2;
        String[] selectColumns2 = {"ASSET_ID"};
        // get all J2EE client assets from table "DMH_J2EECLIENT"
        DbTable ejbClientTable = persistencyHelper.getTableByName("DMH_J2EECLIENT"); 
        resultsIterator2 = getAllAssetsForCrawlRoot(ejbClientTable, null, selectColumns2, crawlRoot);
        
        while(resultsIterator2.hasNext()){
	        Object[] j2eeClientRecord=(Object[])resultsIterator2.next();
	        int k = 0;
	        j2EEClientAssetId.index = ((Integer)j2eeClientRecord[k++]).intValue();

	        // The reference table is looked up by name again for every client row.
	        linkEjbRemoteRef(persistencyHelper.getTableByName("DMH_JC_REF_NHRTL"),LinksTypes.LINK_J2EE_CLIENT_EJB_REF,j2EEClientAssetId);
        }
        
		stat.reportStatistics();
	}
	
    /**
     * Returns the same instance that doPostProcessing resets and reports.
     */
    protected PPStatistics getStatObject() {
    	return stat;
    }
    
    public List getHandledLinks() {
    	List linksList = new LinkedList();
    	linksList.add(new Short(LinksTypes.LINK_J2EE_CLIENT_EJB_REF));
    	return linksList;
    }
    
    public boolean supportIncremental() {
    	return true;
    }
}
