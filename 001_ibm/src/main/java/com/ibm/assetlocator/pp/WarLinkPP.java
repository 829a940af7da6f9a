/*
 * For each War asset row under a crawl root, turns the stored tag library, welcome file and error
 * page lists into reference links from the War asset to the assets of the files they name, then
 * links the War's EJB references through the inherited linkAllEjbRef. EJBs are loaded into maps
 * once before the row loop. One pair of AssetID objects is reused for every row and every link, so
 * each link's table and index are set just before RefsManager.addRef. A reference whose file,
 * analyzer or asset can't be found is counted as broken in the statistics, and processing moves on
 * to the next reference.
 */
package com.ibm.assetlocator.pp;

import com.ibm.assetlocator.LinksTypes;
import com.ibm.assetlocator.analyzer.AnalyzerInfo;
import com.ibm.assetlocator.analyzer.AnalyzerManager;
import com.ibm.assetlocator.crawler.persistencyObjects.CrawlRootResourceDO;
import com.ibm.assetlocator.crawler.persistencyObjects.PhysicalResourceDO;
import com.ibm.assetlocator.tablemanagers.RefsManager;
import com.ibm.assetlocator.tablemanagers.TablesManager;
import com.ibm.assetlocator.util.AssetLocatorException;
import com.ibm.assetlocator.util.pathaccess.PathAccess;
import com.ibm.dmh.db.DbAdmin;
import com.ibm.dmh.db.DbTable;
import com.ibm.dmh.db.DbUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Post processor for the War analyzer 
 * 
 */
public class WarLinkPP extends EjbRefAbstractLinkPP implements PostProcessor {

	/**
	 * The order of these columns fixes the read order in doPostProcessing, which takes values from
	 * each row by a running index, so reordering here needs the same change there.
	 */
	private static final String[] warSelectColumns =
			{
				"ASSET_ID",
				"PHYSICAL_ID",
				"TAGLIBS",
				"CONTEXT_ROOT",
				"WELCOME_FILES",
				"ERROR_PAGES_PATH"
			};
			
	/**
	 * Per-run counters: flushed at the start of every doPostProcessing call and reported at its
	 * end.
	 */
	private PPStatistics stat;
	
	public WarLinkPP()
	{
		super();
		stat = new PPStatistics("War");
	}
	
	/**
	 * Reassigned on every doPostProcessing call and used to find tag library assets by their
	 * PHYSICAL_ID.
	 */
	protected DbTable tagLibTable = null;
	
	public void doPostProcessing(CrawlRootResourceDO crawlRoot) throws AssetLocatorException
	{
		stat.flush();
		stat.startPP();
		
		DbTable warTable = DbAdmin.getMetaData().getTable("DMH_War");
		tagLibTable = DbAdmin.getMetaData().getTable("DMH_TAGLIB");
		
		// Only the index changes from row to row; the table key stays that of DMH_War.
		AssetID warAssetId = new AssetID (TablesManager.getKeyForTable("DMH_War"),0);
		// Shared by all three link loops; both table and index are set before each addRef, and an
		// index of 0 marks a missing asset.
		AssetID targetAssetId = new AssetID ((short)0,0);
		
		// load Ejbs to maps
		loadEjbsToMaps(crawlRoot);

		
		Iterator warResultsIterator = getAllAssetsForCrawlRoot(warTable, null, warSelectColumns, crawlRoot);
		
		while (warResultsIterator.hasNext())
		{
			stat.filesProcessed++;
			// Checked once per row, so when the status is 3 the loop ends before this row is
			// processed; links already added for earlier rows stay in place.
			if (PostProcessorManager.getPostProcessorStatus() == 3)
				break; //Just stop the PP
			
			int columnIndex=0;
			Object[] currentColumns = (Object[])warResultsIterator.next();
			warAssetId.index = ((Integer)currentColumns[columnIndex++]).intValue();
			Integer warPhysical = ((Integer)currentColumns[columnIndex++]);
			String warTaglibs = (String) currentColumns[columnIndex++]; 
			String warContextRoot = (String) currentColumns[columnIndex++];
			// Normalized to end in a slash: null becomes "/" and " shop " becomes "shop/".
			if(warContextRoot == null) {
				warContextRoot = "/";
			} else {
				warContextRoot = warContextRoot.trim() + "/";
			}
			String welcomeFiles = (String) currentColumns[columnIndex++];
			String errorPages = (String) currentColumns[columnIndex++];
			
			//create tag lib refs
			if(warTaglibs!=null) {
				String[] taglibs = DbUtil.getValuesSeperatedByValueSeperator(warTaglibs);
				for (int taglibIndex = 0; taglibIndex< taglibs.length; taglibIndex++)
				{	
					stat.linksProcessed++;
					String token = taglibs[taglibIndex];
					
					// Resolves the token as a path inside the War's own physical resource; null
					// means no such entry exists in it.
					Integer filePhysicalId = PhysicalResourceDO.getInnerResourceId(warPhysical, new PathAccess(token), false);
					if(filePhysicalId == null) {
						//The file is not found
						stat.brokenRefs++;
						continue;
					}
					Map fileSelectMap = new HashMap();
					fileSelectMap.put("PHYSICAL_ID", filePhysicalId);
					String[] fileSelectColumns =
						{	//These are the columns to select
							"ASSET_ID"
						};
			
					// Finds the tag library asset with the matching physical id; both a null
					// result and an asset id of 0 are counted below as broken refs.
					Object[] fileAssetId = persistencyHelper.getTableValues(fileSelectMap,tagLibTable, fileSelectColumns);
				
					targetAssetId.table = TablesManager.getKeyForTable("DMH_TAGLIB");
					if(fileAssetId !=null){
						targetAssetId.index = ((Integer)fileAssetId[0]).intValue();
					}else{
						targetAssetId.index = 0;
					}
					if(targetAssetId.index == 0){
						//No asset found for the referenced file
						stat.brokenRefs++;
						continue;
						
					}

					RefsManager.addRef(warAssetId, targetAssetId, LinksTypes.LINK_TAG_LIBRARY);

				}
			}

			//create the welcome files refs
			if(welcomeFiles!=null) {
				String[] welcomeFilesStrings = DbUtil.getValuesSeperatedByValueSeperator(welcomeFiles);
				for (int welcomeIndex = 0; welcomeIndex< welcomeFilesStrings.length; welcomeIndex++)
				{	
					stat.linksProcessed++;
					String token = welcomeFilesStrings[welcomeIndex];
					
					//Get the physical resource corresponding to this reference
					Integer filePhysicalId = PhysicalResourceDO.getInnerResourceId(warPhysical, new PathAccess(token), false);
					
					//Get the reference analyzer for this file
					String extension = token.substring(token.lastIndexOf('.')+1);
					// The extension is the text after the last dot, so "index.jsp" gives "jsp"; a
					// token with no dot gives lastIndexOf -1 and the whole token, "index" staying
					// "index".
					List drefAnalyzers = AnalyzerManager.getSingleton().getAnalyzerInfosForExtension(extension);
					
					// The physical id is resolved before this test, so a missing file and a
					// missing analyzer each add one broken ref.
					if(filePhysicalId == null || drefAnalyzers == null || (drefAnalyzers.size() == 0)) {
						// file or analyzer not found, this is a broken ref.
						stat.brokenRefs++;
						continue;
					}
					
					//Use the first analyzer found
					AnalyzerInfo info = ((AnalyzerInfo)(drefAnalyzers.get(0)));
					DbTable fileTable = info.getAnalyzerTable();
					
					Map fileSelectMap = new HashMap();
					fileSelectMap.put("PHYSICAL_ID", filePhysicalId);
					String[] fileSelectColumns =
						{	//These are the columns to select
							"ASSET_ID"
						};
			
					Object[] fileAssetId = persistencyHelper.getTableValues(fileSelectMap,fileTable, fileSelectColumns);
				
					// The target table key comes from that analyzer's table, so the link points
					// into whichever asset table handles the file's extension.
					targetAssetId.table = TablesManager.getKeyForTable(fileTable.getName());
					if(fileAssetId !=null){
						targetAssetId.index = ((Integer)fileAssetId[0]).intValue();
					}else{
						targetAssetId.index = 0;
					}
					if(targetAssetId.index == 0){
						//No asset found for the referenced file
						stat.brokenRefs++;
						continue;
						
					}

					RefsManager.addRef(warAssetId, targetAssetId, LinksTypes.LINK_WELCOME_FILE);

				}
			}

			//create the error page refs
			if(errorPages!=null) {
				String[] errorPagesStrings = DbUtil.getValuesSeperatedByValueSeperator(errorPages);
				for (int errorIndex = 0; errorIndex< errorPagesStrings.length; errorIndex++)
				{	
					stat.linksProcessed++;
					String token = errorPagesStrings[errorIndex];
					
					//Get the physical resource corresponding to this reference
					Integer filePhysicalId = PhysicalResourceDO.getInnerResourceId(warPhysical, new PathAccess(token), false);
					
					//Get the reference analyzer for this file
					String extension = token.substring(token.lastIndexOf('.')+1);
					List drefAnalyzers = AnalyzerManager.getSingleton().getAnalyzerInfosForExtension(extension);
					
					if(filePhysicalId == null || drefAnalyzers == null || (drefAnalyzers.size() == 0)) {
						// file or analyzer not found, this is a broken ref.
						stat.brokenRefs++;
						continue;
					}
					
					//Use the first analyzer found
					AnalyzerInfo info = ((AnalyzerInfo)(drefAnalyzers.get(0)));
					DbTable fileTable = info.getAnalyzerTable();

					Map fileSelectMap = new HashMap();
					fileSelectMap.put("PHYSICAL_ID", filePhysicalId);
					String[] fileSelectColumns =
						{	//These are the columns to select
							"ASSET_ID"
						};
			
					Object[] fileAssetId = persistencyHelper.getTableValues(fileSelectMap,fileTable, fileSelectColumns);
					// Unlike the tag library and welcome file loops, this one also treats a null
					// ASSET_ID value as not found instead of casting it.
					if(fileAssetId !=null && fileAssetId[0] !=null){
						targetAssetId.index = ((Integer)fileAssetId[0]).intValue();
					}else{
						targetAssetId.index = 0;
					}
					targetAssetId.table = TablesManager.getKeyForTable(fileTable.getName());
					

					if(targetAssetId.index == 0){
						//No asset found for the referenced file
						stat.brokenRefs++;
						continue;

					}

					RefsManager.addRef(warAssetId, targetAssetId, LinksTypes.LINK_ERROR_PAGE);

				}
			}

			// create refs to non-home ejbs
			linkAllEjbRef(persistencyHelper.getTableByName("DMH_W_EJB_RF_NHRTL"),
					LinksTypes.LINK_WAR_EJB_REF, persistencyHelper.getTableByName("DMH_WAR_LCL_EJBREF"), 
					LinksTypes.LINK_WAR_EJB_LOCAL_REF, warAssetId);
		}
		// Runs after the loop ends normally or through the status break.
		stat.reportStatistics();
	}

	
	protected PPStatistics getStatObject(){
		return stat;
	}
	
    /**
     * These are the link types this processor creates: three from the loops above and two through
     * linkAllEjbRef.
     */
    public List getHandledLinks() {
        List linksList = new LinkedList();
    	linksList.add(new Short(LinksTypes.LINK_WELCOME_FILE));
    	linksList.add(new Short(LinksTypes.LINK_ERROR_PAGE));
    	linksList.add(new Short(LinksTypes.LINK_TAG_LIBRARY));
        linksList.add(new Short(LinksTypes.LINK_WAR_EJB_REF));
        linksList.add(new Short(LinksTypes.LINK_WAR_EJB_LOCAL_REF));
        return linksList;
    }



	public boolean supportIncremental() {
		return true;
	}
}
