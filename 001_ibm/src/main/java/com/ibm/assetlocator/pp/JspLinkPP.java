package com.ibm.assetlocator.pp;

import com.ibm.assetlocator.BadResourceException;
import com.ibm.assetlocator.LinksTypes;
import com.ibm.assetlocator.crawler.persistencyObjects.CrawlRootResourceDO;
import com.ibm.assetlocator.persistency.PersistencyHelperException;
import com.ibm.assetlocator.scopespace.JavaClassScopeSpace;
import com.ibm.assetlocator.scopespace.ScopeSpace;
import com.ibm.assetlocator.tablemanagers.RefsManager;
import com.ibm.assetlocator.tablemanagers.TablesManager;
import com.ibm.assetlocator.tablemanagers.UrlMappingManager;
import com.ibm.assetlocator.util.AssetLocatorException;
import com.ibm.assetlocator.util.ConfigException;
import com.ibm.assetlocator.util.OrderedPair;
import com.ibm.assetlocator.util.ResourceIdentifier;
import com.ibm.dmh.db.DbAdmin;
import com.ibm.dmh.db.DbMetaData;
import com.ibm.dmh.db.DbTable;
import com.ibm.dmh.db.DbUtil;
import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.dmh.msg.MsgMgr;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Post Processor for jsp resources
 */
public class JspLinkPP extends AbstractHyperLinkPP implements PostProcessor {
	String currentAnalyzedFile = null;

	public JspLinkPP() {
		super();
	}

	/**
	 * These field initializers run during construction, so each table is looked up once per
	 * instance.
	 */
	DbMetaData dbMetaData = DbAdmin.getMetaData();

	DbTable tagTable = dbMetaData.getTable("DMH_TAG");

	DbTable taglibTable = dbMetaData.getTable("DMH_TAGLIB");

	DbTable jspTaglibTable = dbMetaData.getTable("DMH_JSP_TAGLIBS");

	DbTable containerTable = dbMetaData.getTable("DMH_CONTAINER");

	/**
	 * Read by position in doPostProcessing. CUSTOM_TAGS is the last column and is read only after
	 * the external lists are fetched.
	 */
	private static final String[] selectColumns1 = { "ASSET_ID", "PHYSICAL_ID",
			"NAME", "BASE_URL", "URL_SPACE", "TAGLIB_SPACE", "CUSTOM_TAGS" };

	PPStatistics stat = new PPStatistics("Jsp");

	public void doPostProcessing(CrawlRootResourceDO crawlRoot)
			throws AssetLocatorException {
		stat.flush();
		stat.startPP();
		
		List jspIncludeFiles;
		List jspForwardFiles;
		List jspBeanClasses;
		Map jspTagLibraries;
		List jspJavaFieldTypes;
		String jspAbsoluteUrl;	
		
		short jspTable = TablesManager.getKeyForTable("DMH_JSP");
		DbTable jspTableStruct = DbAdmin.getMetaData().getTable("DMH_JSP");
		AssetID sourceAssetId = new AssetID(jspTable, 0);
		// A shared target holder is passed to every add call for this JSP.
		AssetID targetAssetId = new AssetID((short) 0, 0);

		// get all jsp assets from table "DMH_JSP"
		Iterator resultIterator1 = getAllAssetsForCrawlRoot(jspTableStruct,null, selectColumns1,crawlRoot);

		// status 3 means post processing was canceled
		while (resultIterator1.hasNext()
				&& PostProcessorManager.getPostProcessorStatus() != 3) {
			Object[] jspRecord = (Object[]) resultIterator1.next();
			int l = 0;
			sourceAssetId.index = ((Integer) jspRecord[l++]).intValue();
			Integer physicalId = (Integer) jspRecord[l++];
			String name = (String) jspRecord[l++];
			String jspBaseUrl = (String) jspRecord[l++];
			short jspUrlSpace = ((Integer) jspRecord[l++]).shortValue();
			short jspTaglibSpace = ((Integer) jspRecord[l++]).shortValue();

			// The include files, tag libraries and bean classes are `root'
			// references and therefore they can hold more than one value.
			jspIncludeFiles = getExternalList("DMH_JSP_INCL_FILES", "INCLUDE_FILES", sourceAssetId.index);
			jspTagLibraries = getTagLibraries(sourceAssetId);
			jspBeanClasses = getExternalList("DMH_JSP_BEANS", "BEAN_CLASS", sourceAssetId.index);
			jspJavaFieldTypes = getExternalList("DMH_JSP_JAVA_FLD_T","JAVA_FIELDS_TYPE",sourceAssetId.index);
			jspForwardFiles = getExternalList("DMH_JSP_FWRD_FILES","FORWARD_FILES",sourceAssetId.index);
			// CUSTOM_TAGS is trimmed and split into the individual tag entries that getTagsMapping
			// parses.
			String[] customTags = DbUtil.getValuesSeperatedByValueSeperator(((String) jspRecord[l++])
							.trim());
			String path = getContainerPath(physicalId);

			// For example, a path "/web" and name "index" give "/web/index.jsp".
			currentAnalyzedFile = path + "/" + name + ".jsp";
			// URL space 0 uses the file path, and any other value uses the mapped URL.
			jspAbsoluteUrl = (jspUrlSpace == 0) ? currentAnalyzedFile
					: UrlMappingManager.getUrlForAsset(sourceAssetId);


			// strip the file name from the jspAbsoluteUrl, leaving its directory
			jspAbsoluteUrl = jspAbsoluteUrl.replaceAll("[/\\\\][^/\\\\]+$", "");

			stat.filesProcessed++;

			if (jspBaseUrl.length() > 0 && jspBaseUrl.charAt(jspBaseUrl.length() - 1) != '/')
				jspBaseUrl = jspBaseUrl + "/";
			
			OrderedPair result = iterateFrefsHyperLinks("DMH_JSP_HYPER_LNKS",
					"DMH_JSP_FREFS", sourceAssetId, physicalId, jspUrlSpace, jspAbsoluteUrl,
					jspBaseUrl);
			
			stat.brokenRefs += ((Integer)result.getFirst()).intValue();
			stat.linksProcessed += ((Integer)result.getSecond()).intValue();

			// Handle the Include Files
			for (Iterator iter = jspIncludeFiles.iterator();iter.hasNext();) {
				String includeFile = (String) iter.next();

				// Blank include entries are skipped and are not counted as links.
				if (includeFile.trim().equals("")) {
					continue;
				}
				stat.linksProcessed++;
				if (!addHyperlinkRef(sourceAssetId, targetAssetId, jspUrlSpace,
						jspAbsoluteUrl, jspBaseUrl, includeFile,LinksTypes.LINK_JSP_INCLUDE, physicalId))
					stat.brokenRefs++;
			}

			// Handle the Forward Files
			for (Iterator iter = jspForwardFiles.iterator(); iter.hasNext();) {
				// The WAR path is null when the JSP has no hard container. It is passed in place
				// of the JSP URL as the base for forward files.
				String warPath = getWarPath(sourceAssetId);
				String forwardFile = (String) iter.next();
				stat.linksProcessed++;
				if (!addHyperlinkRef(sourceAssetId, targetAssetId,jspUrlSpace, warPath, jspBaseUrl,
						forwardFile,LinksTypes.LINK_JSP_FORWARD, physicalId)) 
					stat.brokenRefs++;

				
			}

			// Handle the Bean Classes. It is unlikely that there will be more
			// than one reference to the same bean class within the jsp so this
			// may not be very likely to happen (it is just a low cost
			// performance improvement measure), but it can't hurt to check for
			// multiple references to the same bean class.
			Map checkMap = new HashMap();
			for (Iterator iter = jspBeanClasses.iterator(); iter.hasNext();) {
				String beanClass = (String) iter.next();
				// A repeated bean class is looked up only once per JSP.
				if (checkMap.containsKey(beanClass)) {
					continue;
				}
				checkMap.put(beanClass, beanClass);
				if (!addBytecodeRef(sourceAssetId, targetAssetId,
						beanClass,LinksTypes.LINK_JSP_USEBEAN))
					stat.brokenRefs++;

			}

			// Handle the Tag Libraries
			Map tagsMapping = getTagsMapping(customTags);
			for (Iterator iter = jspTagLibraries.entrySet().iterator(); iter
					.hasNext();) {
				Map.Entry entry = (Map.Entry) iter.next();
				try {
					String url = (String) entry.getValue();
					// A taglib with a null URI is resolved as an empty URL.
					url = (url == null) ? "" : url;
					// The result is not checked, so an unresolved taglib does not add to broken
					// refs.
					addHyperlinkRef(sourceAssetId, targetAssetId,
							jspTaglibSpace, jspAbsoluteUrl, jspBaseUrl, url,
							LinksTypes.LINK_JSP_TAGLIB, physicalId);
					// A null mapping means the JSP has no custom tags to link.
					if (tagsMapping == null)
						continue;

					// Get the prefix;
					String prefix = (String) entry.getKey();

					// An index of 0 in the shared target, or a missing prefix, skips tag linking
					// for this taglib.
					if (targetAssetId.index == 0 || prefix == null
							|| prefix.equals(""))
						continue;

					// Add links (reference type 906) to all custom tags
					addTaglinkRefs(sourceAssetId, targetAssetId,(Set)tagsMapping.get(prefix));
				} catch (BadResourceException e) {
					// A failure is logged and processing moves on to the next taglib.
					LoggerMgr.getMainLogger().logErr(2, e);
				}
			}
			// Handle Java Field Types
			for (Iterator iter = jspJavaFieldTypes.iterator(); iter.hasNext();) {
				// Field types that do not resolve are not counted as broken.
				addBytecodeRef(sourceAssetId, targetAssetId,(String) iter.next(),LinksTypes.LINK_JSP_SCRIPTLET);
			}
			
		}
		stat.reportStatistics();

	}// end of " void doPostProcessing(CrawlRootResourceDO crawlRoot) "

	/**
	 * add java class reference
	 *
	 */
	private boolean addBytecodeRef(AssetID sourceAssetId, AssetID targetAssetId, String packageClass, int linkType) {
		// Any failure below, whether there is no scope, no match or a negative id, makes the
		// method return false instead of throwing.
		stat.linksProcessed++;
		try {
			ScopeSpace scsp = JavaClassScopeSpace.findScope(sourceAssetId);
			if (scsp == null) {
				throw new BadResourceException(MsgMgr.dmh6093e());
			}
			// TODO: check to see if export exists in scsp.lookup(...)
			List assetsFound = scsp.lookup(packageClass);
			if (assetsFound == null || assetsFound.isEmpty()) {
				throw new AssetLocatorException();
			}
			// Only the first class found for the name is linked.
			JavaClassScopeSpace.ClassElement e = (JavaClassScopeSpace.ClassElement) assetsFound.iterator().next();
			// Reassigning the parameter leaves the caller's holder object unchanged.
			targetAssetId = e.getLogicalId();
			// A negative logical id is treated as unresolved.
			if (targetAssetId.getId() < 0) {
				throw new BadResourceException(MsgMgr.dmh6092e(packageClass));
			}
			RefsManager
					.addRef(sourceAssetId, targetAssetId,(short)linkType);
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * Adds the logical reference between the JSP and the relevant custom-tag asset.
	 * This is done by searching the DMH_TAG table, comparing the NAME field with the tags.
	 * 
	 * @param sourceAssetId The JSP resource asset id
	 * @param taglibAssetId The (taglib) asset id of the library
	 * @param tags The custom tags (without prefix)
	 * @throws ConfigException
	 */
	private final void addTaglinkRefs(AssetID sourceAssetId,
			AssetID taglibAssetId, Set tags) throws ConfigException,BadResourceException{

		// A prefix with no tags in the JSP adds no refs.
		if (tags == null) { 
			return;
		}		
		for (Iterator iter = tags.iterator();iter.hasNext();) {
			String tag = (String)iter.next();
		
			// find all rows in the DMH_TAG table that match the taglib and the
			// tag keys in the maps
			Map select2TaglibMap = new HashMap();
			select2TaglibMap.put("ASSET_ID", new Integer(taglibAssetId.getId()));
			Map select2TagsMap = new HashMap();
			// The NAME constraint is the tag with one space on each side, so "table" becomes "
			// table ".
			select2TagsMap.put("NAME", new StringBuffer().append(" ")
					.append(tag).append(" ").toString());
	
			// these the columns to be compared in the joined tables
			OrderedPair[] select2IdenticalColumns = { new OrderedPair("PHYSICAL_ID","PHYSICAL_ID") };
	
			try {
				// this line gets the DMH_TAG table ssociated with the
				// taglibAssetID identified earlier
				stat.linksProcessed++;
				// DMH_TAGLIB and DMH_TAG are joined on PHYSICAL_ID. The first result column is the
				// tag's ASSET_ID.
				Object[] result2 = persistencyHelper.getJoinedTableValues(
						select2TaglibMap, select2TagsMap, taglibTable, tagTable,
						select2IdenticalColumns, new String[] { "DMH_TAG.ASSET_ID" });
	
				if (!(result2 == null || result2[0] == null)) {
					RefsManager.addRef(sourceAssetId, new AssetID(TablesManager
							.getKeyForTable(tagTable.getName()), ((Integer) result2[0])
							.intValue()),LinksTypes.LINK_JSP_TAG);
				}
				else {
					stat.brokenRefs++;
				}
			} catch (PersistencyHelperException e) {
				// One persistency failure aborts the rest of this tag set. The caller logs it and
				// moves on.
				throw new BadResourceException(MsgMgr.dmh6090e());
			}
		}
	}



	/** 
	 * Returns a mapping of each namespace prefix to a set of tags that exists for the taglib in the JSP
	 * 
	 * @param customTags Array of all unvalidated tags (tags that still contain 'aliases' I.e. containing the resolved namespaces)
	 * @return Map of prefixed namsepaced to the taglib tags under this namespace, or null if there are no tags
	 */
	private final Map getTagsMapping(String[] customTags){
		// Returns null only for an empty array. Entries without a ':' are dropped, so the result
		// can still be an empty map.
		if (customTags.length == 0)
			return null;
		
		Map map = new HashMap();
		String tag;
		String prefix;
		String suffix;
		int index1;
		Set set = null;
		for (int i = 0; i < customTags.length; i++) {
			
			tag = customTags[i];
			// The split is at the first colon. For example, "c:forEach" maps prefix "c" to
			// "forEach", and "a:b:c" maps "a" to "b:c".
			if ((index1 = tag.indexOf(':')) != -1) {
				prefix = tag.substring(0, index1).trim();
				suffix = tag.substring(index1 + 1).trim();	
				
				if ((set = (Set)map.get(prefix)) == null){
					set = new HashSet();
					map.put(prefix,set);
				}
				
				set.add(suffix);
			}
		}
		return map;
	}


	/**
	 * Computes the path from the parent WAR container if it exists
	 * 
	 * @param resId
	 * @return the container name of the WAR, or null
	 * @throws AssetLocatorException
	 */
	protected String getWarPath(
			com.ibm.assetlocator.util.ResourceIdentifier resId)
			throws AssetLocatorException {
		// Returns null when the JSP has no hard container or the join finds no row.
		ResourceIdentifier warId = RefsManager.getHardContainer(resId);
		if (warId == null){
			return null; // jsp does not belong to any container
		}

		Map warConstraint = new HashMap();

		// these are the columns to be compared in the joined
		// take the NAME field from the CONTAINER table DMH_CONTAINER.CONTAINER_NAME,
		// by matching with a PHYSICAL_ID field in the DMH_WAR table.
		OrderedPair[] pairing = { new OrderedPair("CONTAINER_ID","PHYSICAL_ID") }; 

		warConstraint.put("ASSET_ID", new Integer(warId.getId()));
		Object[] result = persistencyHelper.getJoinedTableValues(
				null, warConstraint, containerTable, warTable, pairing
						, new String[] { "DMH_CONTAINER.CONTAINER_NAME" });
		if (result == null) {
			return null;
		}

		return (String) result[0];
	} 
	
	public List getHandledLinks() {
		List linksList = new LinkedList();
		linksList.add(new Short(LinksTypes.LINK_JSP_FORWARD));
		linksList.add(new Short(LinksTypes.LINK_JSP_INCLUDE));
		linksList.add(new Short(LinksTypes.LINK_JSP_SCRIPTLET));
		linksList.add(new Short(LinksTypes.LINK_JSP_TAG));
		linksList.add(new Short(LinksTypes.LINK_JSP_TAGLIB));
		linksList.add(new Short(LinksTypes.LINK_JSP_USEBEAN));
	
		return linksList;
	}
	
	protected Map getTagLibraries(AssetID jspAssetId) throws PersistencyHelperException{
		Map result = new HashMap();
		Map values = new HashMap();
		values.put("ASSET_ID", new Integer(jspAssetId.getId()));
		Iterator resIter=persistencyHelper.getAllTableValues(values,jspTaglibTable,new String[]{"TAGLIB_PREFIX","TAGLIB_URI"},false);
		while (resIter.hasNext()){
			Object[] taglib = (Object[])resIter.next();
			// If two rows share a prefix, the later URI replaces the earlier one. A null prefix is
			// kept here and skipped by the caller.
			result.put(taglib[0],taglib[1]);
		}
		return result;
	}
	
  	public boolean supportIncremental() {
		return true; 
	}

} // end of class
