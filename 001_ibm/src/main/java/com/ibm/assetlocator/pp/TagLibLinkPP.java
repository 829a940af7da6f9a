/*
 * Links each tag library asset of a crawl root to the listener classes recorded for it.
 * doPostProcessing walks the DMH_TAGLIB asset IDs and reads each library's listener class names
 * from DMH_TAGLIB_LSTNR through getListenersList. It connects each non-blank name in the library's
 * class scope under LINK_TAGLIB_LISTENER_CLASS. Results are tallied in a PPStatistics that is
 * reported at the end.
 */
package com.ibm.assetlocator.pp;

import com.ibm.assetlocator.BadResourceException;
import com.ibm.assetlocator.LinksTypes;
import com.ibm.assetlocator.crawler.persistencyObjects.CrawlRootResourceDO;
import com.ibm.assetlocator.persistency.PersistencyHelperException;
import com.ibm.assetlocator.scopespace.JavaClassScopeSpace;
import com.ibm.assetlocator.scopespace.ScopeSpace;
import com.ibm.assetlocator.tablemanagers.TablesManager;
import com.ibm.assetlocator.util.AssetLocatorException;
import com.ibm.dmh.db.DbAdmin;
import com.ibm.dmh.db.DbTable;
import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.dmh.msg.MsgMgr;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class TagLibLinkPP extends AbstractPP implements PostProcessor {

    /* (non-Javadoc)
     * @see com.ibm.assetlocator.pp.PostProcessor#doPostProcessing(CrawlRootResourceDO)
     */
    public void doPostProcessing(CrawlRootResourceDO crawlRoot)
    	throws AssetLocatorException {
        PPStatistics stat = new PPStatistics("Taglib");
        stat.startPP();

        short taglibTableKey = TablesManager.getKeyForTable("DMH_TAGLIB");

        // Reused for every row; each record only sets its index.
        AssetID taglibAssetId = new AssetID(taglibTableKey, 0);
        DbTable taglibTable = DbAdmin.getMetaData().getTable("DMH_TAGLIB");
        String[] columns = { "ASSET_ID" };
        Iterator resultsIter1 = getAllAssetsForCrawlRoot(taglibTable,
			                                             null,
                                                          columns,
                                                          crawlRoot);
        // status 3: post processing is being aborted
        while (resultsIter1.hasNext() &&
        		PostProcessorManager.getPostProcessorStatus() != 3) {
            Object[] TagLibRecord = (Object[]) resultsIter1.next();
            stat.filesProcessed++;

            int index = ((Integer) TagLibRecord[0]).intValue();
                    
            taglibAssetId.index = index;

            // The query runs before the try block, so the BadResourceException handler below does
            // not cover it.
            List listeners = getListenersList(taglibAssetId.index);

            try {
                ScopeSpace scsp = JavaClassScopeSpace.findScope(taglibAssetId);
                if (listeners != null ) {
                    Iterator iter = listeners.iterator();
                    while(iter.hasNext()) {
                        String listener = (String)iter.next();
	                    if (listener != null && !listener.trim().equals("")) {
    	            	    // The scope is checked only when there is a name to resolve, so a
    	            	    // library with no scope and no listeners passes silently; a throw here
    	            	    // drops the rest of this library's listeners.
    	            	    if (scsp == null)
                    	    	throw new BadResourceException(MsgMgr.dmh7612e(listener));
	                        // Here only successful connections raise linksProcessed, and failures
	                        // raise only brokenRefs.
	                        if (connectBytecodeClass(scsp, listener, taglibAssetId, LinksTypes.LINK_TAGLIB_LISTENER_CLASS))
	                            stat.linksProcessed++;
	                        else {
	                            stat.brokenRefs++;
	                            }
	                    }
                    }

                }
            } catch (BadResourceException e) {
                // The error is logged and the loop goes on with the next library.
                LoggerMgr.getMainLogger().logErr(2, e);
            }
        }
        stat.reportStatistics();
    }

    public List getHandledLinks() {
        List linksList = new LinkedList();
        linksList.add(new Short(LinksTypes.LINK_TAGLIB_LISTENER_CLASS));
        return linksList;
    }
//	look for listeners tags according to taglib id 
    private List getListenersList(int assetId) throws PersistencyHelperException {
    	// Builds an equality query on ASSET_ID and collects the LISTENER value of every matching
    	// row in result order; with no rows, the list is empty rather than null.
    	String[] columns={ "LISTENER"};
    	Hashtable query = new Hashtable();    		
    	query.put("ASSET_ID",new Integer(assetId));
    	Iterator class_iter = persistencyHelper.getAllTableValues(
    		query,
            persistencyHelper.getTableByName("DMH_TAGLIB_LSTNR"), columns,true);	 
    	ArrayList result = new ArrayList();	
    	while (class_iter.hasNext()) {
    		Object[] record = (Object[]) class_iter.next();
    		result.add((String)record[0]);	
    	}
    	return result;
    }

    /**
     * this PP can be run incrementally.
     */
    public boolean supportIncremental(){
        return true;
    }

}
