/*
 * Resolves the URLs stored for a source asset's hyperlinks and frefs into target assets, and
 * records a ref for each one that resolves. iterateFrefsHyperLinks reads the rows and passes each
 * to handleFref, which builds the URL and calls addHyperlinkRef. addHyperlinkRef uses
 * getUrlContainmentType, which walks the hard-container chain, to pick a lookup strategy. That
 * strategy tries URL mappings and servlet mappings, and prefixes a scan-root path or a WAR context
 * root when the plain lookup misses. The container helpers join DMH_FILE_TO_CONT to DMH_CONTAINER
 * on CONTAINER_ID, using the table fields that are set when an instance is created.
 */
package com.ibm.assetlocator.pp;

import com.ibm.assetlocator.LinksTypes;
import com.ibm.assetlocator.persistency.PersistencyHelperException;
import com.ibm.assetlocator.persistency.ResourceDOException;
import com.ibm.assetlocator.tablemanagers.RefsManager;
import com.ibm.assetlocator.tablemanagers.ServletMappingManager;
import com.ibm.assetlocator.tablemanagers.TablesManager;
import com.ibm.assetlocator.tablemanagers.UrlMappingManager;
import com.ibm.assetlocator.util.AssetLocatorException;
import com.ibm.assetlocator.util.ConfigException;
import com.ibm.assetlocator.util.OrderedPair;
import com.ibm.assetlocator.util.PathManipulator;
import com.ibm.assetlocator.util.ResourceIdentifier;
import com.ibm.assetlocator.util.Util;
import com.ibm.dmh.db.DbAdmin;
import com.ibm.dmh.db.DbTable;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AbstractHyperLinkPP extends AbstractPP {

	/**
	 * Selects the container name of the container holding file physicalId, matching
	 * DMH_FILE_TO_CONT to DMH_CONTAINER on CONTAINER_ID, and returns the first value.
	 */
	protected String getContainerPath(Integer physicalId) throws PersistencyHelperException {
		Map selectMap3FileToCont = new HashMap();
		Map selectMap3Container = new HashMap();

		selectMap3FileToCont.put("FILE_ID",physicalId);
		OrderedPair identicalColumns[] = {	new OrderedPair("CONTAINER_ID", "CONTAINER_ID")};
		String[] selectColumns = {"DMH_CONTAINER.CONTAINER_NAME"}  ;
		Object[] result3 = persistencyHelper.getJoinedTableValues( selectMap3FileToCont, selectMap3Container, fileToContainerTable, containerTable, identicalColumns, selectColumns);
		
		return (String) result3[0];
	}
	
	
	/**
	 * Finds the asset's table from its table ID through TablesManager, then reads PHYSICAL_ID from
	 * the row whose ASSET_ID is the asset's id.
	 */
	public static Integer getPhysicalId(AssetID assetId) throws PersistencyHelperException, SQLException {
		DbTable assetTable = DbAdmin.getMetaData().getTable( TablesManager.getTableForKey( assetId.getTableID()));
		Map selectMap = new HashMap();
		selectMap.put("ASSET_ID",new Integer( assetId.getId()));
		String[] selectColumns = {"PHYSICAL_ID"}  ;

		Object[] results = persistencyHelper.getTableValues( selectMap,assetTable,selectColumns);
		return (Integer) results[0];
	}

	/**
	 * Returns the text after the last dot, so "a.b.jsp" gives "jsp"; a name with no dot, such as
	 * "README", comes back whole.
	 */
	protected static String getExtension(String file) {
		int index = file.lastIndexOf('.');
		if (index > -1)
			{return file.substring(index+1);}
		return file;
	}

	/**
	 * Uses the same join as getContainerPath but returns the container's CONTAINER_ID.
	 */
	protected Integer getContainerId(Integer physicalId) throws PersistencyHelperException {
		Map selectMap3FileToCont = new HashMap();
		Map selectMapContainer = new HashMap();
		selectMap3FileToCont.put("FILE_ID",physicalId);
        OrderedPair[] identicalColumns = {	new OrderedPair("CONTAINER_ID", "CONTAINER_ID")   };
		String[] selectColumns = {"DMH_CONTAINER.CONTAINER_ID"} ;
		Object[] result = persistencyHelper.getJoinedTableValues( selectMap3FileToCont, selectMapContainer, fileToContainerTable, containerTable,  identicalColumns, selectColumns);
		return (Integer) result[0];
	}

	/**
	 * Returns true, and adds a ref of linkType cast to short, only when one of the lookups fills
	 * targetAssetId. targetAssetId serves as an output argument of getIdForUrl.
	 */
	protected boolean addHyperlinkRef(AssetID sourceAssetId, AssetID targetAssetId, short urlSpace, String sourceDir, String baseUrl, String url, int linkType, Integer physicalId) throws ConfigException, PersistencyHelperException,ResourceDOException, AssetLocatorException {
		// Clears the caller's shared target ID so that a match left over from the previous link
		// cannot carry over.
		targetAssetId.table = 0;
		targetAssetId.index = 0;
		String sourceUrl = UrlMappingManager.getUrlForAsset(sourceAssetId);
		String targetUrl, contextRoot;
		boolean foundIt = false;
		short urlContainmentType = getUrlContainmentType(sourceAssetId);
		// Type 3 covers assets with no WAR above them, and also assets that reach an EAR before
		// any WAR.
		if (urlContainmentType == 3) { // not contained in a war
			if (!url.startsWith("/")) {  //TODO - should we really do this here - what about reading in java code strings - they don't have a leading slash //
					// A relative URL is joined onto the source asset's own URL, after
					// Util.stripFilename has removed the file name.
					PathManipulator urlPathManip = new PathManipulator(url);
					PathManipulator targetPathManip = new PathManipulator(Util.stripFilename(sourceUrl));
					targetPathManip = targetPathManip.concatenate(urlPathManip);
					targetUrl = targetPathManip.getFullPathName();
					foundIt = UrlMappingManager.getIdForUrl(urlSpace, targetUrl, targetAssetId);
					if (!foundIt) {
						foundIt = ServletMappingManager.getIdForUrl(urlSpace, targetUrl, targetAssetId);
					}
			} else {
								
				// An absolute URL is tried as given, and then only through URL mappings, with the
				// scan-root path prefixed.
				targetUrl = url;
				foundIt = UrlMappingManager.getIdForUrl(urlSpace, targetUrl, targetAssetId);
				if (!foundIt) {
					String contextRoot2 = getScanRoot(sourceAssetId,physicalId)   ;     //TODO - bad naming -should be getWebFolder
					if (contextRoot2 != null) { //if a scan root path was found, prefix it and try again
						// For example, scan root "C:/web" and url "/a.html" give "C:/web/a.html".
						targetUrl = new StringBuffer().append(contextRoot2).append(url).toString();
						foundIt = UrlMappingManager.getIdForUrl(urlSpace, targetUrl, targetAssetId);
					}
				}
			}
		} else if  (urlContainmentType == 1 || urlContainmentType == 2) { // contained in an ear or a war
			// Inside an EAR or WAR, a relative URL gets only the URL-mapping lookup, with no
			// servlet-mapping fallback.
			if (!url.startsWith("/")) {
				PathManipulator urlPathManip = new PathManipulator(url);
				PathManipulator targetPathManip = new PathManipulator(Util.stripFilename(sourceUrl));
				targetPathManip = targetPathManip.concatenate(urlPathManip);
				targetUrl = targetPathManip.getFullPathName();
				foundIt = UrlMappingManager.getIdForUrl(urlSpace, targetUrl, targetAssetId);
			}  else {
							
				targetUrl = url;
				foundIt = UrlMappingManager.getIdForUrl(urlSpace, targetUrl, targetAssetId);
				if (!foundIt) {
					foundIt = ServletMappingManager.getIdForUrl(urlSpace, targetUrl, targetAssetId);
				}
				// The context root comes from the last WAR met while walking outward, and is
				// prefixed for a second pair of lookups.
				if (!foundIt) {
					contextRoot = getContextRoot(sourceAssetId);       //get the context root for the source asset, add it on to make a url and try again

					targetUrl = new StringBuffer().append(contextRoot).append(url).toString();
					foundIt = UrlMappingManager.getIdForUrl(urlSpace, targetUrl, targetAssetId);
					if (!foundIt) {
						foundIt = ServletMappingManager.getIdForUrl(urlSpace, targetUrl, targetAssetId);
					}
				
				}
			}
		}
		// getUrlContainmentType returns only 1, 2 or 3, so one of the branches above always runs.
		if (foundIt) {
			RefsManager.addRef(sourceAssetId, targetAssetId, (short) linkType);
		}
		return foundIt;
	}
 



	/**
	 * Returns null when the file's container has no crawl root. Otherwise backslashes become
	 * forward slashes, and a leading pair of backslashes is kept: "\\host\share\web" becomes
	 * "\\host/share/web", and "C:\web" becomes "C:/web".
	 */
	String getScanRoot(AssetID sourceAssetId,Integer physicalId) throws PersistencyHelperException, AssetLocatorException {

		// get the scan root ID
		Integer scanRootId = getScanRootId(physicalId);
		if (scanRootId == null ){
			System.out.println("   >> getScanRoot: path=null");
			return null;
		}
		String path = getPathForScanRoot(scanRootId)   ;
		if (path!=null)
		{
             if (path.startsWith("\\\\"))
			 	path = new StringBuffer().append("\\\\").append(path.substring(2).replaceAll("\\\\" , "/")).toString(); 
             else path =  path.replaceAll("\\\\" , "/");
			 
		}
		
		return path; 
	}


	
	
	/**
	 * Returns the CRAWL_ROOT_ID of the container holding the file, or null when the join finds no
	 * row.
	 */
	protected Integer getScanRootId(Integer physicalId) throws PersistencyHelperException {
		Map selectMapFileToCont = new HashMap();
		Map selectMapContainer = new HashMap();
		selectMapFileToCont.put("FILE_ID",physicalId);
        OrderedPair[] identicalColumns = {	new OrderedPair("CONTAINER_ID", "CONTAINER_ID")   };
		String[] selectColumns = {"DMH_CONTAINER.CRAWL_ROOT_ID"}  ;
		Object[] result = persistencyHelper.getJoinedTableValues( selectMapFileToCont, selectMapContainer, fileToContainerTable, containerTable,  identicalColumns, selectColumns);
		if (result==null)return null;
		return (Integer) result[0];
	}
	

	/**
	 * Reads DATA from the DMH_CRAWL_ROOT_DAT row with this CRAWL_ROOT_ID and FIELD "filesystem
	 * path", or returns null when there is none.
	 */
	protected String getPathForScanRoot(Integer scanRootId) throws PersistencyHelperException {
		Map selectMapScanRootDat = new HashMap();
		selectMapScanRootDat.put("CRAWL_ROOT_ID",scanRootId);
		selectMapScanRootDat.put("FIELD","filesystem path");
        OrderedPair[] identicalColumns = {	new OrderedPair("CONTAINER_ID", "CONTAINER_ID")   };
		String[] selectColumns = {"DATA"}  ;
		Object[] result = persistencyHelper.getTableValues(selectMapScanRootDat, DbAdmin.getMetaData().getTable("DMH_CRAWL_ROOT_DAT"),selectColumns);
		if (result==null)return null;
		return (String) result[0];
	}


	/**
	 * These tables are looked up in DbAdmin metadata when each instance is created, and the query
	 * helpers above depend on them.
	 */
	DbTable fileToContainerTable = DbAdmin.getMetaData().getTable( "DMH_FILE_TO_CONT");
	DbTable containerTable = DbAdmin.getMetaData().getTable( "DMH_CONTAINER");
	DbTable warTable = DbAdmin.getMetaData().getTable( "DMH_War");


	/**
	 * Every WAR met on the walk outward overwrites the result, so the outermost WAR's CONTEXT_ROOT
	 * wins. The result is null when the chain holds no WAR.
	 */
	String getContextRoot(AssetID sourceAssetId) throws PersistencyHelperException, AssetLocatorException{
		ResourceIdentifier current;
		short warId = TablesManager.getKeyForTable("DMH_War");
		String foundContextRoot = null;
		current = RefsManager.getHardContainer(sourceAssetId);
		while (current != null) {
			if (current.getTableID() == warId) {
					Map valuesMap = new HashMap();
					valuesMap.put("ASSET_ID", new Integer(current.getId()));	
					Object[] result = persistencyHelper.getTableValues(valuesMap,warTable,new String[]{"CONTEXT_ROOT"});			
					foundContextRoot = (String) result[0];
			}
		 current = RefsManager.getHardContainer(current);
		}
		return foundContextRoot;
	}
	

	/**
	 * Walks the hard containers outward. It returns 1 for a WAR with an EAR further out, such as
	 * file→WAR→EAR, and 2 for a WAR with no EAR above it. It returns 3 when there is no WAR, or
	 * when an EAR comes first.
	 */
	short getUrlContainmentType(AssetID assetID) throws AssetLocatorException {
		boolean inWar = false;
		boolean inEar = false;
		short warId = TablesManager.getKeyForTable("DMH_War");
		short earId = TablesManager.getKeyForTable("DMH_EAR");
		ResourceIdentifier current = RefsManager.getHardContainer(assetID);
		while (current != null) {
			if (current.getTableID() == warId) {
				inWar = true;
			}
			// Stops at the first EAR above a WAR, because anything further out cannot change the
			// result.
			if (inWar && current.getTableID() == earId) {
				inEar = true;
				break;
			}
			if (!inWar && current.getTableID() == earId) {
				return 3; // ear without an enclosing war
			}
			current = RefsManager.getHardContainer(current);
		}
		if (inEar) {
			return 1;
		}
		if (inWar) {
			return 2;
		}
		return 3;
	}


	//needed for handling url refs      from jsps

	static final String FREF_URL_FIELDS[] = { "FREF_URL", "FREF_URL_2", "FREF_KEY" };
	/**
	 * The column order matters: handleFref reads index 0 as the URL, index 1 as the prefix for
	 * class references, and fref index 2 as the link type.
	 */
	static final String HYPER_LNKS_URL_FIELDS[] = { "HYPER_LINK", "ANCHOR_TEXT" };

	 /**
	 * @param hyperLinksTableName
	 * @param frefTableName
	 * @param sourceAssetId
	 * @param physicalId
	 * @param urlSpace
	 * @param absoluteUrl
	 * @param baseUrl
	 * @throws ConfigException
	 * @throws PersistencyHelperException
	 * @throws ResourceDOException
	 * @throws AssetLocatorException
	 */
	OrderedPair iterateFrefsHyperLinks(String hyperLinksTableName, String frefTableName, AssetID sourceAssetId,Integer physicalId, short urlSpace, String absoluteUrl, String baseUrl) throws ConfigException, PersistencyHelperException, ResourceDOException, AssetLocatorException {
		// The counts are returned as the pair (broken, links).
		int broken = 0;
		int links = 0;
		// One target ID object is reused for every row; addHyperlinkRef clears it before each
		// lookup.
		AssetID targetAssetId = new AssetID((short)0,0);
		

		// get all rows: each row of the page is one link, so a page keeps all its links of one
		// type. An fref's link type is its FREF_KEY, and every hyperlink is handled as type 801.
		Map query = new HashMap();
		// Both queries match ASSET_ID against the source's index field.
		query.put("ASSET_ID", new Integer(sourceAssetId.index));
		// Both iterators are fetched before any row is processed, and frefs are handled before
		// hyperlinks.
		Iterator hyperLinks = persistencyHelper.getAllTableValues(query, persistencyHelper.getTableByName(hyperLinksTableName), HYPER_LNKS_URL_FIELDS, true);
		Iterator frefs = persistencyHelper.getAllTableValues(query, persistencyHelper.getTableByName(frefTableName), FREF_URL_FIELDS, true);
		
		while (frefs.hasNext()) {
			Object[] urlPatterns = (Object[]) frefs.next();
			// The third fref column, FREF_KEY, supplies the link type.
			int linkType = ((Integer) urlPatterns[2]).intValue();
			links++;
			if (!handleFref(linkType,  urlPatterns,  sourceAssetId,  targetAssetId,  urlSpace, absoluteUrl, baseUrl, physicalId)) {
				broken++;
			}
		}
		while (hyperLinks.hasNext()) {
			// Every hyperlink row uses LinksTypes.LINK_HTML_A_HREF, whatever the row holds.
			int linkType = LinksTypes.LINK_HTML_A_HREF;
			Object[] urlPatterns = (Object[]) hyperLinks.next();
			links++;
			if (!handleFref(linkType,  urlPatterns,  sourceAssetId,  targetAssetId,  urlSpace, absoluteUrl, baseUrl,physicalId)) {
				broken++;
			}
		}      
		// For example, five rows with two unresolved give (2, 5).
		return new OrderedPair(new Integer(broken), new Integer(links));
	}	

	
	
	/**
	 * Returns false only when addHyperlinkRef cannot resolve the URL it is given; the caller
	 * counts that row as broken.
	 */
	boolean handleFref(int linkType, Object[] urlPatterns,  AssetID sourceAssetId,  AssetID targetAssetId, short jspUrlSpace, String jspAbsoluteUrl,  String jspBaseUrl,Integer physicalId) throws ConfigException,
			PersistencyHelperException, ResourceDOException, AssetLocatorException {
		if (linkType == LinksTypes.LINK_HTML_OBJECT_CODEBASE || linkType == LinksTypes.LINK_HTML_EMBED_CODE  || linkType == LinksTypes.LINK_HTML_EMBED_CLASS) {    // class references
			// For class references, column 0 is the class name and column 1 is an optional path
			// prefix. For example, "Applet" with prefix "classes/" becomes "classes/Applet.class",
			// while "Foo.CLASS" keeps its case-insensitive suffix and gains no second one.
			String className = (String) urlPatterns[0];	
			if (!className.toLowerCase().endsWith(".class")) {
				className = new StringBuffer().append(className).append(".class").toString();
			}
			String guessedFileName = urlPatterns[1] == null ? "" : (String) urlPatterns[1];
			guessedFileName = new StringBuffer().append(guessedFileName).append(className).toString();
			if (!addHyperlinkRef(sourceAssetId, targetAssetId, jspUrlSpace, jspAbsoluteUrl, jspBaseUrl, guessedFileName,linkType, physicalId)) {  //TODO this could be context relative
				return false; // broken link
			}
		} else 
		if (linkType > 850 && linkType < 900) {
			return true; //ignore other frefs of refkim_info //TODO why ?
		} else {
			// Every other link type uses column 0 as the URL unchanged.
			if (!addHyperlinkRef(sourceAssetId, targetAssetId, jspUrlSpace, jspAbsoluteUrl, jspBaseUrl, (String) urlPatterns[0],linkType, physicalId)) {
				return false; // broken link
			}
		}
		return true;
	}


}
