/*
 * Links each RAR asset of a crawl root to the five connector classes named in its row, resolving
 * them in the class scope of the RAR's manifest. doPostProcessing walks the DMH_RAR rows and finds
 * the single manifest asset through getRarManifestId. It takes that asset's scope and passes each
 * class name to connectBytecodeClass with its own link type. Counts of records, attempted links
 * and broken links go into a PPStatistics that reports once the loop ends.
 */
package com.ibm.assetlocator.pp;

import com.ibm.assetlocator.BadResourceException;
import com.ibm.assetlocator.LinksTypes;
import com.ibm.assetlocator.crawler.persistencyObjects.CrawlRootResourceDO;
import com.ibm.assetlocator.persistency.PersistencyHelperException;
import com.ibm.assetlocator.scopespace.JavaClassScopeSpace;
import com.ibm.assetlocator.scopespace.ScopeSpace;
import com.ibm.assetlocator.tablemanagers.RefsManager;
import com.ibm.assetlocator.tablemanagers.TablesManager;
import com.ibm.assetlocator.util.AssetLocatorException;
import com.ibm.assetlocator.util.ConfigException;
import com.ibm.assetlocator.util.ResourceIdentifier;
import com.ibm.dmh.db.DbAdmin;
import com.ibm.dmh.db.DbTable;
import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.dmh.msg.MsgMgr;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class RarLinkPP extends AbstractPP implements PostProcessor {
    /**
     * doPostProcessing reads each result row by position, so ASSET_ID must stay first and the
     * class columns must keep this order to match their link types.
     */
    private static final String[] rarColumns = {
                "ASSET_ID",  
                "MNG_CON_FACT", 
                "CON_FACT_IMPL", 
                "CON_FACT_ITFC", 
                "CON_IMPL", 
                "CON_ITFC" };
        
                
    public void doPostProcessing(CrawlRootResourceDO crawlRoot)
        throws AssetLocatorException {
        PPStatistics stat = new PPStatistics("Rar");
        stat.startPP();

        short rarTableKey = TablesManager.getKeyForTable("DMH_RAR");
        // One AssetID serves every row; each record only overwrites its index.
        AssetID rarAssetId = new AssetID(rarTableKey, 0);
        AssetID manifestAssetId = null;
                
        DbTable rarTable = DbAdmin.getMetaData().getTable("DMH_RAR");
        
        // The loop tests the abort status before taking each record, so an abort stops between
        // records, never in the middle of one.
        Iterator resultsIter1 = getAllAssetsForCrawlRoot(rarTable,
            			                                 null,
                                                         rarColumns,
                                                         crawlRoot);
        
        // status 3: post processing is being aborted
        while (resultsIter1.hasNext() &&
        		PostProcessorManager.getPostProcessorStatus() != 3) {
            Object[] RarRecord = (Object[]) resultsIter1.next();
            stat.filesProcessed++;
                                                            	
//            Get new values
            	
            int i = 0;
            // i++ walks the row in rarColumns order: index 0 is the asset ID, and index 3, for
            // example, is CON_FACT_ITFC, read into connectionFactoryInterClass.
            int index = ((Integer) RarRecord[i++]).intValue();
            String managedConnectionFactoryClass = (String) RarRecord[i++];
            String connectionFactoryImplClass = (String) RarRecord[i++];
            String connectionFactoryInterClass = (String) RarRecord[i++];
            String connectionImplClass = (String) RarRecord[i++];
            String connectionInterClass = (String) RarRecord[i++];

            rarAssetId.index = index;

            try {
                // More than one manifest candidate throws BadResourceException, which skips all
                // five links of this RAR; the catch below logs it.
                manifestAssetId = getRarManifestId(rarAssetId);
                ScopeSpace scsp = JavaClassScopeSpace.findScope(manifestAssetId);
                				
    //			MNG_CON_FACT
                stat.linksProcessed++;
                // linksProcessed rises before each attempt, so it counts every link tried;
                // brokenRefs counts those that connectBytecodeClass reports as not made.
                if (!connectBytecodeClass(scsp, managedConnectionFactoryClass,
                                          rarAssetId, LinksTypes.LINK_RAR_MANAGED_CONNECTION_FACTORY_CLASS)) {
                    stat.brokenRefs++;
                }
    //      CON_FACT_IMPL
                stat.linksProcessed++;
                if (!connectBytecodeClass(scsp, connectionFactoryImplClass,
                                          rarAssetId, LinksTypes.LINK_RAR_CONNECTION_FACTORY_IMPLEMENTATION_CLASS)) {
                    stat.brokenRefs++;
                }
    //      CON_FACT_ITFC
                stat.linksProcessed++;
                if (!connectBytecodeClass(scsp, connectionFactoryInterClass,
                                          rarAssetId, LinksTypes.LINK_RAR_CONNECTION_FACTORY_INTERFACE_CLASS)) {
                    stat.brokenRefs++;
                }
    //			CON_IMPL
                stat.linksProcessed++;
                if (!connectBytecodeClass(scsp, connectionImplClass,
                                          rarAssetId, LinksTypes.LINK_RAR_CONNECTION_IMPLEMENTATION_CLASS)) {
                    stat.brokenRefs++;
                }
    //			CON_ITFC
                stat.linksProcessed++;
                if (!connectBytecodeClass(scsp, connectionInterClass,
                                          rarAssetId, LinksTypes.LINK_RAR_CONNECTION_INTERFACE_CLASS)) {
                    stat.brokenRefs++;
                }
            } catch (BadResourceException e) {
                // Only this record is abandoned and the loop goes on with the next RAR; links
                // attempted before the failure are not undone here.
                LoggerMgr.getMainLogger().logErr(2, e);
            }    			
        }	
        stat.reportStatistics();
    }
            
    /**
     * Gets the manifest assetID for a given RAR assetID from the assets the
     * RAR references with link subtype 1802. If more than one such asset is
     * found, an exception is thrown. Null is returned when there is none.
     */
    private AssetID getRarManifestId(AssetID rarId)
                        throws BadResourceException, PersistencyHelperException,
                               ConfigException {
        ResourceIdentifier res = null;
        AssetID manifestId = null;
        Iterator possibleDescriptors =
            RefsManager.getTargetAssetsForLinkSubType(rarId,
                        LinksTypes.CONTAINMENT_RAR_METAINF).iterator();
        // The first pass stores the one candidate; a second pass finds res already set and throws,
        // so two or more targets are an error rather than a choice.
        while (possibleDescriptors.hasNext()) {
            if (res != null) {
                    throw new BadResourceException(MsgMgr.dmh7622e(rarId.toString()));
            }
            res = (ResourceIdentifier) possibleDescriptors.next();
        }
        // With no candidate, res stays null, and so does the returned ID.
        if (res != null) {
            manifestId = new AssetID(res.getTableID(), res.getId());
        }
        return manifestId;
    }
    
    /**
     * (non-Javadoc)
     * @see com.ibm.assetlocator.pp.PostProcessor#getHandledLinks()
     */
    public List getHandledLinks() {
        // The five link types doPostProcessing can write, boxed as Short.
        List linksList = new LinkedList();
        linksList.add(new Short(LinksTypes.LINK_RAR_CONNECTION_FACTORY_IMPLEMENTATION_CLASS));
        linksList.add(new Short(LinksTypes.LINK_RAR_CONNECTION_FACTORY_INTERFACE_CLASS));
        linksList.add(new Short(LinksTypes.LINK_RAR_CONNECTION_IMPLEMENTATION_CLASS));
        linksList.add(new Short(LinksTypes.LINK_RAR_CONNECTION_INTERFACE_CLASS));
        linksList.add(new Short(LinksTypes.LINK_RAR_MANAGED_CONNECTION_FACTORY_CLASS));
        return linksList;
    }

    /**
     * this PP can be run incrementally.
     */
    public boolean supportIncremental(){
        return true;
    }
}
