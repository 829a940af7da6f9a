/*
 * Links each custom tag asset of a crawl root to its tag handler class and its TEI class, both
 * resolved in the tag's class scope. Each DMH_TAG row supplies the asset ID plus the CLASS and
 * TEICLASS names. Each non-blank name becomes one connectBytecodeClass call with its own link
 * type, and the counts are reported when the loop ends.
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

public class TagLinkPP extends AbstractPP implements PostProcessor {

    /* (non-Javadoc)
     * @see com.ibm.assetlocator.pp.PostProcessor#doPostProcessing(CrawlRootResourceDO)
     */
    public void doPostProcessing(CrawlRootResourceDO crawlRoot)
    	throws AssetLocatorException {
    	
   PPStatistics stat = new PPStatistics("Tag");
   stat.startPP();
   
   short tagTableKey = TablesManager.getKeyForTable("DMH_TAG");
   // Shared by all rows; each record only sets its index.
   AssetID tagAssetId = new AssetID(tagTableKey, 0);
   DbTable tagTable = DbAdmin.getMetaData().getTable("DMH_TAG");
   // Read by position below: 0 is the asset ID, 1 the handler class and 2 the TEI class.
   String[] columns = { "ASSET_ID", "CLASS", "TEICLASS" };
   Iterator resultsIter1 = getAllAssetsForCrawlRoot(tagTable,
	                                                null,
                                                    columns,
                                                    crawlRoot);
   // status 3: post processing is being aborted
   while (resultsIter1.hasNext() &&
   		PostProcessorManager.getPostProcessorStatus() != 3) {
   	Object[] TagRecord = (Object[]) resultsIter1.next();
   	stat.filesProcessed++;
   		
   	int index = ((Integer) TagRecord[0]).intValue();
   	String clazz = (String) TagRecord[1];
   	String tie = (String) TagRecord[2];
            
            
   	tagAssetId.index = index;

   	try {
		ScopeSpace scsp = JavaClassScopeSpace.findScope(tagAssetId);
   		// Blank names are skipped and not counted; a null scope with a non-blank class throws,
   		// which also skips the TEI link of the same tag.
   		if (clazz != null && !clazz.trim().equals("")) {
    		if (scsp == null)
   				throw new BadResourceException(MsgMgr.dmh7612e(clazz));
   			// Success counts as a processed link, and failure only as a broken one.
   			if (connectBytecodeClass(scsp, clazz, tagAssetId, LinksTypes.LINK_TAG_BYTECODE_CLASS))
	    			stat.linksProcessed++;
   			else
   				stat.brokenRefs++;	
    	}
   		if (tie != null && !tie.trim().equals("")) {
   			if (connectBytecodeClass(scsp, tie, tagAssetId, LinksTypes.LINK_TAG_TEI_CLASS))
	   			stat.linksProcessed++;
   			else
   				stat.brokenRefs++;
 	    } 
   	} catch (BadResourceException e) {
  	    // The failure is logged and the loop moves on to the next tag.
  	    LoggerMgr.getMainLogger().logErr(2, e);
   	}
   }
   stat.reportStatistics();
    }

    public List getHandledLinks() {
        List linksList = new LinkedList();
      linksList.add(new Short(LinksTypes.LINK_TAG_BYTECODE_CLASS));
        linksList.add(new Short(LinksTypes.LINK_TAG_TEI_CLASS));
        return linksList;
    }

    /**
     * this PP can be run incrementally.
     */
    public boolean supportIncremental(){
        return true;
    }
}
