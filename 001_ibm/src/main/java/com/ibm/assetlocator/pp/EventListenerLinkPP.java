/*
 * Links each event listener declaration found for a crawl root to its Java class, recording a
 * LINK_EVENT_LISTENER_CLASS reference. Rows are read from DMH_EVENT_LISTENER, and each class name
 * is resolved through the scope space of the listener asset. Counts of processed rows, links made
 * and broken references are reported when the pass ends. The class declares incremental support
 * and a single handled link type.
 */
package com.ibm.assetlocator.pp;

import com.ibm.assetlocator.BadResourceException;
import com.ibm.assetlocator.LinksTypes;
import com.ibm.assetlocator.crawler.persistencyObjects.CrawlRootResourceDO;
import com.ibm.assetlocator.scopespace.JavaClassScopeSpace;
import com.ibm.assetlocator.scopespace.ScopeSpace;
import com.ibm.assetlocator.tablemanagers.TablesManager;
import com.ibm.assetlocator.util.AssetLocatorException;
import com.ibm.dmh.db.DbAdmin;
import com.ibm.dmh.db.DbTable;
import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.dmh.msg.MsgMgr;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 This PostProcessor makes the reference from event listener declaration to
 the corresponding class.
 */
public class EventListenerLinkPP extends AbstractPP implements PostProcessor{

    /**
        Do the actual job of creating the links.
        @param crawlRoot the crawlRoot to process.
    */
    public void doPostProcessing(CrawlRootResourceDO crawlRoot) throws
            AssetLocatorException {
        PPStatistics stat = new PPStatistics("Event Listener");
        stat.startPP();        
                
    	// temps
        short eventListenerTableKey = TablesManager.getKeyForTable("DMH_EVENT_LISTENER");
    	// One AssetID is reused for every row, and only its index is overwritten per record, so it
    	// must not be kept past the current iteration.
    	AssetID listenerAssetId = new AssetID(eventListenerTableKey,0);
    	
    	// init the DbTables
    	DbTable eventListenerTable = DbAdmin.getMetaData().getTable("DMH_EVENT_LISTENER");
    	
    	String[] columns = {"ASSET_ID","CLASS_NAME"};
    	Iterator resultsIter1 = getAllAssetsForCrawlRoot(eventListenerTable, null, columns, crawlRoot);
    	
    	while (resultsIter1.hasNext()) 
    	{
    		// Status 3 from the manager ends the pass early, and the reported statistics then
    		// cover only the rows read so far.
    		if(PostProcessorManager.getPostProcessorStatus() == 3){
    			break;
    		}
    		
    		Object[] listenerRecord = (Object[])resultsIter1.next();
    		stat.filesProcessed++;
    		int index = ((Integer)listenerRecord[0]).intValue();
    		String listener_Class = (String)listenerRecord[1];
    		listenerAssetId.index = index;
    		
    		ScopeSpace scsp = JavaClassScopeSpace.findScope(listenerAssetId);

    		try{
	    		// Rows with a null or blank class name are skipped without counting as a link or
	    		// as a broken reference.
	    		if(listener_Class != null && !listener_Class.trim().equals("")){
		    		if(scsp != null){
		                if(connectBytecodeClass(scsp, listener_Class, listenerAssetId, LinksTypes.LINK_EVENT_LISTENER_CLASS))
		                  stat.linksProcessed++;
		                else
		                  stat.brokenRefs++;
		              }
		  			else{
	    		        // A missing scope space is logged at level 2 by the catch below instead of
	    		        // being counted as broken, so one bad row does not stop the loop.
	    		        throw new BadResourceException(MsgMgr.dmh7612e(listener_Class));
		  			}
	        	}	                        
    		}
    		catch (BadResourceException e){
				LoggerMgr.getMainLogger().logErr(2,e);
			}
    	}
    	

        stat.reportStatistics();
    }

    /**
        Finds out what link types this PostProcessor handles.
        @return the list of handled link types.
    */
    public List getHandledLinks() {
        List linksList = new LinkedList();
        linksList.add(new Short(LinksTypes.LINK_EVENT_LISTENER_CLASS));

        return linksList;
    }
    
    public boolean supportIncremental(){
    	return true;
    }

}
