/*
 * Persists archive-like file resources and everything extracted from inside them as rows of the
 * container table. storeInstance stores the archive row and then walks the extracted tree. Each
 * entry becomes a plain container, a nested archive or a file record. Each entry is parented to
 * the id of the row above it, registered in the IDsMapping under its unique ID, and queued with
 * the crawler once its own subtree is stored. restoreInnerResources deletes an existing archive's
 * child rows and repeats the same walk. The lookup methods rebuild archives from generic container
 * rows and split the stored full path into a directory part and a file name.
 */
package com.ibm.assetlocator.crawler.persistencyObjects;

import com.ibm.assetlocator.analyzer.AnalyzerManager;
import com.ibm.assetlocator.crawler.Crawler;
import com.ibm.assetlocator.crawler2analyzer.AnalysisContext;
import com.ibm.assetlocator.crawler2analyzer.AnalysisContextExistenceException;
import com.ibm.assetlocator.crawler2analyzer.IDsMapping;
import com.ibm.assetlocator.extractor.ExtractedResource;
import com.ibm.assetlocator.persistency.PersistencyFilter;
import com.ibm.assetlocator.persistency.PersistencyFilterException;
import com.ibm.assetlocator.persistency.PersistencyFilterUnit;
import com.ibm.assetlocator.persistency.PersistencyHelper;
import com.ibm.assetlocator.persistency.PersistencyHelperException;
import com.ibm.assetlocator.persistency.PersistencyHelperManager;
import com.ibm.assetlocator.persistency.ResourceDOException;
import com.ibm.assetlocator.resource.FinalResource;
import com.ibm.assetlocator.resource.ResourceIterator;
import com.ibm.assetlocator.util.ConfigException;
import com.ibm.assetlocator.util.PathManipulator;
import com.ibm.assetlocator.util.pathaccess.PathAccess;
import com.ibm.dmh.msg.MsgMgr;
import com.ibm.wsaa.util.ConfigMgr;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * All searchable file resources that may contain other files in them. 
 */
public class ExtractableFileResourceDO extends ContainerResourceDO {

	protected String fileName = null;
	protected PathAccess pathNameOnly = null;

	/**
	 * Sets the archive type code and splits pathName into directory and file name, so it must run
	 * after the superclass constructor has set pathName; getPathName and getFileName return these
	 * split values, not the full path.
	 */
	private void initInternals(String ver) {
		containerType = "ARC";
		version = ver;
		PathManipulator path = new PathManipulator(pathName.toString());
		pathNameOnly = new PathAccess(path.getPathName());
		fileName = path.getFileName();
	}

	/**
	 * Only getAllNonInnerInstances uses this constructor, and it then fills every field directly
	 * from a query row.
	 */
	private ExtractableFileResourceDO() throws PersistencyHelperException {
		super();
	}

	private ExtractableFileResourceDO(SiteResourceDO site, CrawlerInstanceDO crawler, CrawlRootResourceDO crawlRoot, PathAccess pathName, Timestamp created, String archiveVersion, String hash, long pFileSize, long pPhysicalLineOfCode) throws ResourceDOException, PersistencyHelperException {
		super(site, crawler, crawlRoot, pathName, created, hash, pFileSize, pPhysicalLineOfCode);
		initInternals(archiveVersion);
	}

	/**
	 * Wraps a generic container row as an archive. It copies the id, timestamps, parent and
	 * analysis flag that the superclass constructor does not take, and passes -1 for file size and
	 * line count because those are not read from the container.
	 */
	private ExtractableFileResourceDO(ContainerResourceDO con) throws ResourceDOException, PersistencyHelperException {
		super(con.site, con.crawlerInstance, con.crawlRoot, con.pathName, con.created, con.hashMD, -1, -1);
		id = con.getId();
		lastUpdate = con.getLastUpdate();
		parentId = con.getParentId();
		analyzed = con.analyzed;
		initInternals(con.version);
	}

	/**
	 * Returns null when no container row exists with this id.
	 */
	public static ExtractableFileResourceDO getInstanceById(int id) throws ResourceDOException, PersistencyHelperException {
		ContainerResourceDO con = ContainerResourceDO.getSingleInstance(id);
		if (con == null) return null;
		return new ExtractableFileResourceDO(con);
	}


	/**
	 * The file is looked up by directory plus file name. No match returns null, and more than one
	 * match under this crawler is raised as an error rather than resolved by picking one.
	 */
	public static ExtractableFileResourceDO getSingleInstance(SiteResourceDO site, CrawlerInstanceDO crawler, PathAccess pathName, final String fileName) throws ResourceDOException, PersistencyHelperException {
		ExtractableFileResourceDO[] files = ExtractableFileResourceDO.getAllInstances(site, crawler, pathName, fileName);
		if (files == null || files.length == 0) return null;
		if (files.length > 1) throw new ResourceDOException(MsgMgr.dmh5660e(fileName, pathName.toString(), Integer.toString(crawler.getId())));
		return files[0];
	}

	/**
	 * Returns the non-directory containers of the crawl root that are not nested inside an extracted resource.
	 */
	public static ExtractableFileResourceDO[] getAllNonInnerInstances(CrawlRootResourceDO crawlRoot) throws ResourceDOException, PersistencyHelperException {
		PersistencyHelper ph = PersistencyHelperManager.getPersistencyHelper();
		ExtractableFileResourceDO dbInfo = null;
		
		try {
			// All four conditions are ANDed: same crawl root, same crawler instance, not a
			// directory, and a name that does not contain the configured extractor separator
			// anywhere, which is how entries stored from inside another archive are left out.
			PersistencyFilter filter = new PersistencyFilter("AND");
            try {
                filter.add(new PersistencyFilterUnit("CRAWL_ROOT_ID", "=", new Integer(crawlRoot.getId())));
                filter.add(new PersistencyFilterUnit("RESOURCE_MNGR_ID", "=", new Integer(crawlRoot.getCrawlerInstance().getId())));
				filter.add(new PersistencyFilterUnit("CONTAINER_TYPE_CD", "<>", "DIR"));
				filter.add(new PersistencyFilterUnit("CONTAINER_NAME", "NOT LIKE", "%" + ConfigMgr.get("InternalConfiguration.SeparatingChars.EXTRACTOR_SEPARATOR") + "%"));
            } catch (PersistencyFilterException e) {
                throw new ResourceDOException(e);
            }
				
            // The order of these columns must match the order in which the row fields are read
            // below through the running index i.
            ArrayList columns = new ArrayList();
            columns.add("CONTAINER_ID");
            columns.add("PAR_CONTAINER_ID");
            columns.add("CREATE_TIMESTAMP");
            columns.add("LAST_CHANGED");
            columns.add("CONTAINER_TYPE_CD");
            columns.add("ANALYSIS_STATUS_CD");
            columns.add("CONTAINER_NAME");
            columns.add("SITE_ID");

			Iterator allResults = ph.getAllTableValues(ContainerResourceDO.getTable(),filter, (String[]) columns.toArray(new String[]{}), false);
			if (allResults != null && allResults.hasNext()) {
				ArrayList dbInfoCollection = new ArrayList();
								
				while (allResults.hasNext()) {
					Object[] result = (Object[]) allResults.next();
					dbInfo = new ExtractableFileResourceDO();
					int i = 0;
				
					dbInfo.id = ((Integer) result[i++]).intValue();
					dbInfo.parentId = ((Integer) result[i++]);
					// A stored parent id of 0 means the row has no parent, so it is normalized to
					// null.
					if (dbInfo.parentId != null && dbInfo.parentId.intValue() == 0) dbInfo.parentId = null;
					dbInfo.created = ((Timestamp) result[i++]);
					dbInfo.crawlRoot = crawlRoot;
					dbInfo.lastUpdate = ((Timestamp) result[i++]);
					dbInfo.containerType = (String) result[i++];
					// Only analysis status code "C", in any case, counts as analyzed; every other
					// code gives false.
					dbInfo.analyzed = ((String) result[i++]).equalsIgnoreCase("C");
					dbInfo.pathName = new PathAccess((String) result[i++]);
					// The version is not among the selected columns, so it is fetched with one
					// extra lookup per row.
					dbInfo.version = ContainerResourceDO.getVersion(dbInfo.id);
					PathManipulator path = new PathManipulator(dbInfo.pathName.toString());
					dbInfo.pathNameOnly = new PathAccess(path.getPathName());
					dbInfo.fileName = path.getFileName();
												
					dbInfo.site = SiteResourceDO.getSingleInstance((Integer) result[i++]);
					dbInfo.crawlerInstance = crawlRoot.getCrawlerInstance();

					dbInfoCollection.add(dbInfo);
				}
				return (ExtractableFileResourceDO[]) dbInfoCollection.toArray(new ExtractableFileResourceDO[dbInfoCollection.size()]);
			} else {
				// Returns an empty array rather than null when nothing matches.
				return new ExtractableFileResourceDO[]{};
			}
		}
		catch (PersistencyHelperException e) {
			throw new ResourceDOException(e);
		}
	}

	public static ExtractableFileResourceDO[] getAllInstances(SiteResourceDO site, CrawlerInstanceDO crawler, PathAccess pathName, final String fileName) throws ResourceDOException, PersistencyHelperException {
		// Joins the directory and file name into one full path so the lookup matches the single
		// path column the rows are stored under.
		PathManipulator pm = new PathManipulator(pathName.toString());
		pm = pm.concatenate(new PathManipulator(fileName));
		PathAccess fullPathName = new PathAccess(pm.getFullPathName());
		ContainerResourceDO[] files = ContainerResourceDO.getAllInstances(site, crawler, fullPathName);
		ExtractableFileResourceDO[] result = new ExtractableFileResourceDO[files.length];
		for (int i=0; i<files.length; i++) {
			result[i] = new ExtractableFileResourceDO(files[i]);
		}
		return result;
	} 

	/**
	 * Reuses any existing container row with this unique name for the same site and crawler, so
	 * walking the same tree again does not create a duplicate archive; only a missing row is
	 * stored, under parId.
	 */
	private PhysicalResourceDO storeArchive(int parId, String name, Timestamp create, String ver, String hash) throws ResourceDOException, PersistencyHelperException { 
		ContainerResourceDO arcDb = ContainerResourceDO.getSingleInstance(site, crawlerInstance, new PathAccess(name));
		if (arcDb != null) return arcDb;

		ExtractableFileResourceDO archive = new ExtractableFileResourceDO(site, crawlerInstance, crawlRoot, new PathAccess(name), create, ver, hash, -1, -1);
		archive.setParentId(new Integer(parId));
		archive.store();
		return archive;
	} 

	/**
	 * Same reuse rule as storeArchive, but a missing row is stored as a plain container with no
	 * version.
	 */
	private PhysicalResourceDO storeContainer(int parId, String name, Timestamp create, String hash) throws ResourceDOException, PersistencyHelperException {
		ContainerResourceDO container = ContainerResourceDO.getSingleInstance(site, crawlerInstance, new PathAccess(name));
		if (container == null) {
			container = new ContainerResourceDO(site, crawlerInstance, crawlRoot, new PathAccess(name), create, hash, -1, -1);
			container.setParentId(new Integer(parId));
			container.store();
		}
		return container;
	}

	/**
	 * Unlike the container helpers, files are matched by parent id and name, not by a full path.
	 */
	private PhysicalResourceDO storeFile(int parId, String name, Timestamp create, String ver, String hash, long pFileSize, long pPhysicalNumOfLines) throws ResourceDOException, PersistencyHelperException {
		FileResourceDO file = FileResourceDO.getSingleInstance(site, crawlerInstance, crawlRoot, parId, name);		
		if (file == null) {
			file = FileResourceDO.storeInstance(site, crawlerInstance, crawlRoot, parId, name, create, ver, hash, pFileSize, pPhysicalNumOfLines);
		}					
		return file;
	}

	/**
	 * Recursively stores one extracted entry and its subtree. Non-file entries become containers,
	 * files with children become nested archives stored with an empty version, and leaf files
	 * become file records. The row id is registered under the entry's unique ID before the
	 * children are stored, and the entry is queued for completion only after all of its
	 * descendants.
	 */
	private void storeArchiveRec(int parId, ExtractedResource res, IDsMapping idMap, AnalysisContext context) throws ResourceDOException, PersistencyHelperException, AnalysisContextExistenceException {
		PhysicalResourceDO resDO;
		String fullName = res.getUniqueID();	
				
		if (!res.isFileResource()) {
			resDO = storeContainer(parId, fullName, res.getLastUpdatedOn(), res.getMD());
		} else if (res.hasChildren()) {
			resDO = storeArchive(parId, fullName, res.getLastUpdatedOn(), new String(), res.getMD());
		} else {
			long fileSize = res.length();
			// -1 marks an unknown line count; it stays -1 when the resource is not text or the
			// analyzer configuration lookup fails.
			long numOfPhysicalLines = -1;
			try {
				if (AnalyzerManager.getSingleton().isTextResource(res)) numOfPhysicalLines = res.getNumOfPhysicalLines();
			} catch (ConfigException e) {
				numOfPhysicalLines = -1;
			}
			
			// Leaf files are stored under their plain file name, while the mapping below still
			// keys them by their unique ID.
			resDO = storeFile(parId, res.getFileName(), res.getLastUpdatedOn(), res.getVersion(), res.getMD(), fileSize, numOfPhysicalLines);
		}
		
		try {
			// Children need this id as their parent, and other resources can look the entry up by
			// unique ID through idMap; a failure to register is rethrown as a ResourceDOException.
			idMap.setContext(fullName, new Integer(resDO.getId()));
		} catch (AnalysisContextExistenceException exception) {
			throw new ResourceDOException(exception);
		}
		ResourceIterator iter = res.getChildren();
		while (iter.hasNext()) {
			storeArchiveRec(resDO.getId(), (ExtractedResource) iter.getNextResource(), idMap, context);
		}
		Crawler.addDOtoBeCompleted(resDO, context);
	}

	/**
	 * The top-level entries are parented to this archive's own id, so the archive must already be
	 * stored.
	 */
	private void storeInnerArchives(ExtractedResource resource, IDsMapping idMap, AnalysisContext context) throws ResourceDOException, PersistencyHelperException, AnalysisContextExistenceException {
		ResourceIterator iter = resource.getChildren();
		while (iter.hasNext()) {
			storeArchiveRec(id, (ExtractedResource) iter.getNextResource(), idMap, context);
		}
	}

	/**
	 * Create a new extractable resource and add its children (if any)
	 */
	public static ExtractableFileResourceDO storeInstance(SiteResourceDO site, CrawlerInstanceDO crawler, CrawlRootResourceDO crawlRoot, PathAccess pathName, Timestamp created, String version, ExtractedResource resource, ContainerResourceDO parentDO, IDsMapping idMap, String hash, long pFileSize, long pPhysicalLineOfCode, AnalysisContext context) throws ResourceDOException, PersistencyHelperException, AnalysisContextExistenceException {
		// The order matters: store gives the archive its id, which storeInnerArchives then uses as
		// the parent id of the top-level entries.
		ExtractableFileResourceDO archive = new ExtractableFileResourceDO(site, crawler, crawlRoot, pathName, created, version, hash, pFileSize, pPhysicalLineOfCode);
		archive.setParentId(parentDO);
		archive.store();
		archive.storeInnerArchives(resource, idMap, context);
		return archive;  
	}

	public void restoreInnerResources(FinalResource resource, IDsMapping idMap, AnalysisContext context) throws ResourceDOException, PersistencyHelperException, AnalysisContextExistenceException {
		 // Only an ExtractedResource carries the child tree needed here; any other resource type
		 // is rejected before anything is deleted.
		 if (!(resource instanceof ExtractedResource)) {
		 	throw new ResourceDOException(MsgMgr.dmh7639e(resource.getClass().toString(), ExtractedResource.class.toString()));
		 }
		 // Child rows are removed before the tree is stored again, because the store helpers reuse
		 // a matching existing row instead of replacing it.
		 PhysicalResourceDO.deleteResourcesWithContainerParentId(id);
		 storeInnerArchives((ExtractedResource) resource, idMap, context);
	}

	/**
	 * Returns only the file name (not with full path)
	 */
	public String getFileName() {
		return fileName;
	}

	/**
	 * Returns only the directory part; the full path stays in pathName.
	 */
	public PathAccess getPathName() {
		return pathNameOnly;
	}

}
