/*
 * Links servlet filter declarations to their Java classes and to the URL and servlet mappings they
 * apply to, for one crawl root or, when the crawl root is null, for all rows. doPostProcessing
 * makes two passes that share one statistics object and one reused AssetID. The first pass reads
 * DMH_FILTER rows and links each to its bytecode class. The second reads DMH_FLTRMAP rows and,
 * through connectFilterTarget, resolves each pattern within its URL space and adds a filtered-by
 * reference from the filter.
 */
package com.ibm.assetlocator.pp;

import com.ibm.assetlocator.LinksTypes;
import com.ibm.assetlocator.crawler.persistencyObjects.CrawlRootResourceDO;
import com.ibm.assetlocator.persistency.PersistencyHelperException;
import com.ibm.assetlocator.scopespace.JavaClassScopeSpace;
import com.ibm.assetlocator.scopespace.ScopeSpace;
import com.ibm.assetlocator.tablemanagers.RefsManager;
import com.ibm.assetlocator.tablemanagers.ServletMappingManager;
import com.ibm.assetlocator.tablemanagers.TablesManager;
import com.ibm.assetlocator.tablemanagers.UrlMappingManager;
import com.ibm.assetlocator.tables.FilterMapTable;
import com.ibm.assetlocator.util.AssetLocatorException;
import com.ibm.assetlocator.util.ConfigException;
import com.ibm.assetlocator.util.OrderedPair;
import com.ibm.assetlocator.util.mix.ResourceIdentifierImpl;
import com.ibm.dmh.db.DbAdmin;
import com.ibm.dmh.db.DbTable;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 This PostProcessor makes the reference from Filter declaration to
 the corresponding class.
 beside the link to the actual class, the pp links the filter to the
 url and servlet mappings
 
 */
public class FilterLinkPP extends AbstractPP implements PostProcessor{
	
	private HashMap contextRoots = null;
	private static final String[] filterColumns = {"ASSET_ID","CLASS_NAME"};
	/**
	 * Column order matters, because the mapping loop reads the filter index, pattern, pattern type
	 * and URL space by position.
	 */
	private static final String[] filterMapColumns = {"T_INDEX","PATTERN","PATTERN_TYPE","URL_SPACE"};

    /**
        Do the actual job of creating the links.
        @param crawlRoot the crawlRoot to process.
    */
    public void doPostProcessing(CrawlRootResourceDO crawlRoot) throws
            AssetLocatorException {
        PPStatistics stat = new PPStatistics("Filter");
        stat.startPP();        
                
		contextRoots = new HashMap();        
        
    	// temps
        short filterTableKey = TablesManager.getKeyForTable("DMH_FILTER");
    	// Its table stays the filter table for both passes, and only the index changes per row.
    	AssetID filterAssetId = new AssetID(filterTableKey,0);
    	int i;
    	
    	// init the DbTables
    	DbTable filterTable = DbAdmin.getMetaData().getTable("DMH_FILTER");
    	
    	
    	Iterator resultsIter1 = getAllAssetsForCrawlRoot(filterTable, null, filterColumns, crawlRoot);
    	
    	while (resultsIter1.hasNext()) 
    	{
    		// Status 3 breaks out of this first pass only, so the mapping pass below still runs.
    		if(PostProcessorManager.getPostProcessorStatus() == 3){
    			break;
    		}
    		
    		Object[] filterRecord = (Object[])resultsIter1.next();
    		stat.filesProcessed++;
    		
    		i = 0;
    		int index = ((Integer)filterRecord[i++]).intValue();
    		String filterClass = (String)filterRecord[i++];
    		
    		filterAssetId.index = index;
    		
    		ScopeSpace scsp = JavaClassScopeSpace.findScope(filterAssetId);

    		
    		// linksProcessed counts every attempt, so the number of successful links is
    		// linksProcessed minus brokenRefs.
    		stat.linksProcessed++;
	        if(!connectBytecodeClass(scsp, filterClass, filterAssetId, LinksTypes.LINK_FILTER_BYTECODE_CLASS))
	   		{
	        	stat.brokenRefs++;
	        }
    	}

    	Iterator resultsIter2 = getAllFilterMapsForCrawlRoot(crawlRoot);
    	
    	while (resultsIter2.hasNext()) 
    	{
    		Object[] mappingRecord = (Object[])resultsIter2.next();
    		stat.filesProcessed++;
    		
    		
    		i = 0;
    		// The T_INDEX value becomes the index of the filter AssetID, which makes that filter
    		// the source of the mapping link.
    		int index = ((Integer)mappingRecord[i++]).intValue();
    		String pattern = (String)mappingRecord[i++];
    		Integer patternType = (Integer)mappingRecord[i++];
    		Integer urlSpace = (Integer)mappingRecord[i++];
    		
    		filterAssetId.index = index;
    		
    		
    		stat.linksProcessed++;
    		if(!connectFilterTarget(patternType,pattern, urlSpace, filterAssetId))
    		{
    			stat.brokenRefs++;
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
        linksList.add(new Short(LinksTypes.LINK_FILTER_BYTECODE_CLASS));
        linksList.add(new Short(LinksTypes.LINK_URL_FILTERED_BY));
        linksList.add(new Short(LinksTypes.LINK_SERVLET_FILTERED_BY));
        return linksList;
    }
    
    /**
     * Resolves the mapped target and adds the filter-to-target reference, with getIdForUrl filling
     * result as an out parameter. It returns false only when that lookup fails; a pattern type
     * that is neither URL nor servlet adds nothing and still returns true, so it is never counted
     * as broken.
     */
    private boolean connectFilterTarget(Integer patternType, String pattern, Integer urlSpace, AssetID filterAssetId) throws PersistencyHelperException, ConfigException
	{
		AssetID result = new AssetID((short)0,0);
    	if(patternType.equals(FilterMapTable.URL_PATTERN)){
	    	if(!UrlMappingManager.getIdForUrl(urlSpace.shortValue(),pattern,result)){
	    		return false;
	    	}
	    	RefsManager.addRef(new ResourceIdentifierImpl(filterAssetId.table,filterAssetId.index),new ResourceIdentifierImpl(result.table,result.index),LinksTypes.LINK_URL_FILTERED_BY);
    	}
    	else if (patternType.equals(FilterMapTable.SERVLET_PATTERN)){
    		if(!ServletMappingManager.getIdForUrl(urlSpace.shortValue(),pattern,result)){
    			return false;
    		}
    		RefsManager.addRef(new ResourceIdentifierImpl(filterAssetId.table,filterAssetId.index),new ResourceIdentifierImpl(result.table,result.index),LinksTypes.LINK_SERVLET_FILTERED_BY);
    	}
		
    	return true; 

	}
    
    /**
     * With no crawl root, this returns every DMH_FLTRMAP row. Otherwise it joins that table with
     * the assets table on TABLE_ID=T_TABLE and INDEX_IN_TABLE=T_INDEX and keeps the rows whose
     * CRAWL_ROOT_ID matches. Each row is an Object array in filterMapColumns order.
     */
    public static Iterator getAllFilterMapsForCrawlRoot(CrawlRootResourceDO crawlRoot)throws PersistencyHelperException{
    	
		DbTable filterMapTable = DbAdmin.getMetaData().getTable("DMH_FLTRMAP");
    	
	    if (crawlRoot == null) 
	    {
	      return persistencyHelper.getAllTableValues(null, filterMapTable, filterMapColumns, false);
	    }
	    else 
	    {
			Map assetsMap = new HashMap();   
	        assetsMap.put("CRAWL_ROOT_ID", new Integer(crawlRoot.getId()));
	        
	        // The columns are prefixed with the table name so that they stay unambiguous in the
	        // join.
	        String[] changedColumnNames = new String[filterMapColumns.length];
	        for(int i=0; i<filterMapColumns.length; i++){
	            changedColumnNames[i] = "DMH_FLTRMAP." + filterMapColumns[i];
	        }
	        
			OrderedPair[] orderedPairs = new OrderedPair[]
	        { new OrderedPair("TABLE_ID", "T_TABLE"),
	          new OrderedPair("INDEX_IN_TABLE", "T_INDEX") };
	
	        return persistencyHelper.getAllJoinedTableValues(assetsMap, null, assetsTable,
	                                                		filterMapTable, orderedPairs,
	                                                		changedColumnNames);
	    }
	}
    
    public boolean supportIncremental(){
    	return true;
    }
}
