package com.ibm.assetlocator.crawler.persistencyObjects;

import com.ibm.assetlocator.crawler2analyzer.AnalysisContext;
import com.ibm.assetlocator.crawler2analyzer.AnalysisContextExistenceException;
import com.ibm.assetlocator.crawler2analyzer.IDsMapping;
import com.ibm.assetlocator.persistency.PersistencyHelper;
import com.ibm.assetlocator.persistency.PersistencyHelperException;
import com.ibm.assetlocator.persistency.PersistencyHelperManager;
import com.ibm.assetlocator.persistency.ResourceDOException;
import com.ibm.assetlocator.resource.FinalResource;
import com.ibm.assetlocator.util.PathManipulator;
import com.ibm.assetlocator.util.pathaccess.PathAccess;
import com.ibm.dmh.db.DbTable;
import com.ibm.dmh.msg.MsgMgr;
import com.ibm.wsaa.util.ConfigMgr;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Superclass bean for all physical resources such as files and archives.
 */
public abstract class PhysicalResourceDO extends CrawlerResourceDO {
	private boolean lastUpdateDirty = false;
	protected Timestamp lastUpdate = null;
	private boolean crawlRootDirty = false;
	protected CrawlRootResourceDO crawlRoot = null;
	private boolean createdDirty = false;
	protected Timestamp created = null;
	private boolean pathNameDirty = false;
	protected PathAccess pathName = null;
	private boolean parentIdDirty = false;
	protected Integer parentId = null;
	private boolean crawlerInstanceDirty = false;
	protected CrawlerInstanceDO crawlerInstance = null;
	private boolean siteDirty = false;
	protected SiteResourceDO site = null;
	private boolean versionDirty = false;
	protected String version = null;
	private boolean applicationsDirty = false;
	protected ApplicationResourceDO[] applications = null;
	protected boolean applicationsInitialized = false;
	private boolean analyzedDirty = false;
	protected boolean analyzed = false;
	
	private boolean hashMdDirty = false;
	protected String hashMD = null;
	
	private boolean fileSizeDirty=false;
	/**
	 * -1 means no size has been set yet. setFileSize uses it to fill noFileSizeBefore.
	 */
	protected int fileSize=-1;
	/**
	 * This stays true until setFileSize is called while a size is already present. A size given
	 * through the constructor counts as present, so the first setFileSize after such a constructor
	 * clears the flag.
	 */
	protected boolean noFileSizeBefore=true;
	
	private boolean lineCountDirty=false;
	/**
	 * -1 means no line count has been set yet. It plays the same role for noLineCountBefore as
	 * fileSize does for noFileSizeBefore.
	 */
	protected int lineCount=-1;
	protected boolean noLineCountBefore=true;
	
	/**
	 * The attribute type ids below are read from ConfigMgr on first use and cached for the
	 * lifetime of the class. -1 marks "not read yet".
	 */
	private static int versionExtensionId = -1;
	private static int mdHashExtensionId = -1;
	private static int fileSizeExtensionId=-1;
	private static int lineCountExtensionId=-1;
	
/**
 * Gets the full PathName attribute of the PhysicalResourceDO object
 */
public static PathAccess getPathName(int id, boolean isArchive) throws ResourceDOException, PersistencyHelperException {
	// When nothing is found, this returns a PathAccess wrapping null, not null, so callers always
	// get an object.
	PhysicalResourceDO physicalResource = getResourceDO(id, isArchive);
	if (physicalResource == null)
		return new PathAccess(null);
		
	return physicalResource.getFullPathName();
}
/**
 * Gets the full PathName attribute of the PhysicalResourceDO object
 */
public static PathAccess getPathName(int id) throws ResourceDOException, PersistencyHelperException {
	PhysicalResourceDO physicalResource = getResourceDO(id);
	if (physicalResource == null)
		return new PathAccess(null);
			
	return physicalResource.getFullPathName();
}
/**
 * 
 * Finds PhysicalResourceDO according to site, crawlerInstance, PhysicalResPath and PhysicalResId. isArchive specify if we look for archive or simple file.
 * @return PhysicalResourceDO. If none exists returns null.
 */
public static PhysicalResourceDO getResourceDO(SiteResourceDO site, CrawlerInstanceDO crawler, PathAccess basePathname, String fileName, boolean isArchive) throws ResourceDOException, PersistencyHelperException {
	if (isArchive){
		return ExtractableFileResourceDO.getSingleInstance(site, crawler, basePathname, fileName);
	}else{
		return FileResourceDO.getSingleInstance(site, crawler, basePathname, fileName);			
		}
	}
/**
 * A plain file is tried first, and the extractable lookup runs only when none is found. If both
 * kinds match, the plain file wins.
 */
public static PhysicalResourceDO getResourceDO(SiteResourceDO site, CrawlerInstanceDO crawler, PathAccess basePathname, String fileName) throws ResourceDOException, PersistencyHelperException {
	FileResourceDO file = FileResourceDO.getSingleInstance(site, crawler, basePathname, fileName);
	if (file == null){
		return ExtractableFileResourceDO.getSingleInstance(site, crawler, basePathname, fileName);
	}else
		return file;
	}

/**
 * 
 * Finds PhysicalResourceDO entity according to the stated ID
 * 
 * This method has to ask the isArchive parameter.
 * @return PhysicalResourceDO. or null if nothing is found
 */
public static PhysicalResourceDO getResourceDO(int id, boolean isArchive) throws ResourceDOException, PersistencyHelperException {
	if (isArchive){
		return ExtractableFileResourceDO.getInstanceById(id);
	}else{
		return FileResourceDO.getSingleInstance(id);			
			}
}
/**
 * 
 * Finds PhysicalResourceDO entity according to the stated ID without asking
 * if it is archive first
 * @return PhysicalResourceDO. or null if nothing is found
 */
public static PhysicalResourceDO getResourceDO(int id) throws ResourceDOException, PersistencyHelperException {
	// Same order as the lookup by path: a plain file with this id is returned before any
	// extractable resource with the same id is considered.
	FileResourceDO file = FileResourceDO.getSingleInstance(id);
	if (file == null){
		return ExtractableFileResourceDO.getInstanceById(id);
	}else
		return file;
}
/**
 * Finds the resource according to the stated relativePath under the given path.
 * @return Integer with the id of the resource (may return Null)
 */
private static Integer getResourceId(SiteResourceDO site, CrawlerInstanceDO crawler,String path, boolean isArchive, String relativePath) throws ResourceDOException, PersistencyHelperException {
	
	// Only one leading "/" or extractor separator is removed, so the relative path is appended
	// under the base path instead of being read as absolute. A second leading separator stays.
	if ((relativePath.startsWith("/")) || (relativePath.startsWith((ConfigMgr.get("InternalConfiguration.SeparatingChars.EXTRACTOR_SEPARATOR"))))){
			relativePath=relativePath.substring(1);
		}
	
	//split relativePath to path and file name.
	PathManipulator pm = new PathManipulator(path).concatenate(new PathManipulator(relativePath));
	
	PathAccess resourcePathName = new PathAccess(pm.getPathName());
	String resourceFileName = pm.getFileName();
	return getResourceId(site,crawler,resourcePathName,resourceFileName, isArchive);
}
	
/**
 * 
 * Finds the id of a resource relative to the PhysicalResourceDO with the stated id, using its site, crawlerInstance and path.
 * 
 * The relativePath holds the path + filename of the required PhysicalResource.
 * @return Integer id of the resource, or null if nothing is found
 */
public static Integer getRelatedResourceId(int id, boolean isArchive, PathAccess relativePath, boolean isRelativeArchive) throws ResourceDOException, PersistencyHelperException {
	PhysicalResourceDO physicalResource = getResourceDO(id, isArchive);
	if (physicalResource == null)
		return null;
		
	// The relative path is resolved against the resource's own directory (getPathName, not the
	// full path name), so it names a sibling or a path below that directory.
	return getResourceId(physicalResource.getSite(), physicalResource.getCrawlerInstance(), 
					physicalResource.getPathName().toString(), isRelativeArchive, 
					relativePath.toString());
}
/**
 * Finds the site instance related to the stated resource.
 * Combination of stated resource-id and it's type (extractable or not)
 * @return SiteResourceDO, Or null if resource was not found.
 */
public static SiteResourceDO getSite(int id, boolean isExtractable) throws ResourceDOException, PersistencyHelperException {
	PhysicalResourceDO physicalResource = getResourceDO(id, isExtractable);
	if (physicalResource == null)
		return null;
		
	return physicalResource.getSite();
}
/**
 * Finds the crawler instance related to the stated resource.
 * Combination of stated resource-id and it's type (extractable or not)
 * @return CrawlerInstanceDO, Or null if resource was not found.
 */
public static CrawlerInstanceDO getCrawlerInstance(int id, boolean isExtractable) throws ResourceDOException, PersistencyHelperException {
	PhysicalResourceDO physicalResource = getResourceDO(id, isExtractable);
	if (physicalResource == null)
		return null;
		
	return physicalResource.getCrawlerInstance();
}
/**
 * 
 * Finds PhysicalResourceDO according to an absolute file path, site & crawlerInstance. isExtractable specify if we look for archive or simple file.
 * @return Integer id of the resource, or null if nothing is found
 */
public static Integer getResourceId(SiteResourceDO site, CrawlerInstanceDO crawler, PathAccess basePathname, String fileName, boolean isExtractable) throws ResourceDOException, PersistencyHelperException {
	PhysicalResourceDO physicalResource = getResourceDO(site, crawler, basePathname, fileName, isExtractable);
	if (physicalResource == null)
		return null;
		
	return new Integer(physicalResource.getId());
}
/**
 * Finds the resource according to the stated relativePath inside the ExtractableFileResourceDO
 * with the stated id.
 * @return Integer id of the resource, or null if nothing is found
 */
public static Integer getInnerResourceId(int id, PathAccess relativePath, boolean isRelativeArchive) throws ResourceDOException, PersistencyHelperException {
	ExtractableFileResourceDO arc = ExtractableFileResourceDO.getInstanceById(id);
	
 	if (arc == null)
 		return null;
 		
	// This uses the archive's full path name, so the relative path is resolved inside the archive
	// rather than next to it.
	return getResourceId(arc.getSite(), arc.getCrawlerInstance(), 
					arc.getFullPathName().toString(), isRelativeArchive, relativePath.toString());
}
	/**
	 * Delete all resources under the crawlRoot
	 * 
	 */
public static void deleteResources(CrawlRootResourceDO crawlRoot) throws PersistencyHelperException, ResourceDOException {
	
	ContainerResourceDO.deleteInstancesUnderCrawlRoot(crawlRoot);	
	}
/**
 * This deletes depth first and returns the collected ids. Files directly under the container go
 * first. Then, for each child container, its whole subtree is deleted before the child itself, and
 * the child's id is added after its contents.
 */
public static List deleteResourcesWithContainerParentId(int id) throws PersistencyHelperException, ResourceDOException {
		ArrayList result = new ArrayList();
		
		result.addAll(FileResourceDO.deleteInstancesWithContainerId(id));
		
		Iterator sons = ContainerResourceDO.getIDsWithParentId(new Integer(id));
		// A null iterator means there are no child containers, so only the directly contained
		// files are reported.
		if (sons == null)
			return result;
		
		while (sons.hasNext()) {
			Integer sonId = (Integer) sons.next();
			result.addAll(deleteResourcesWithContainerParentId(sonId.intValue()));
			ContainerResourceDO.deleteInstance(sonId);
			result.add(sonId);
		}	
		
		return result;
}
public static PhysicalResourceDO[] getResourcesWithParent(ContainerResourceDO container) throws PersistencyHelperException, ResourceDOException {
		
		ContainerResourceDO[] containers = ContainerResourceDO.getAllRecurseInstancesWithParent(container);
		
		FileResourceDO[] directFiles = FileResourceDO.getAllInstancesUnderContainer(container);
		FileResourceDO[] files = FileResourceDO.getAllInstancesUnderContainers(containers);
		
		// The result holds all containers in the subtree first, then the files inside them, then
		// the files directly under the given container.
		PhysicalResourceDO[] result = new PhysicalResourceDO [containers.length + files.length + directFiles.length];
		
		System.arraycopy(containers, 0, result, 0, containers.length);
		System.arraycopy(files, 0, result, containers.length, files.length);
		System.arraycopy(directFiles, 0, result, containers.length + files.length, directFiles.length);
		
		return result;
}
 private void init(SiteResourceDO site, CrawlerInstanceDO crawler, CrawlRootResourceDO crawlRoot, PathAccess pathName,
 			Timestamp created, String version, ApplicationResourceDO application, String hash, 
 			long pFileSize, long pPhysicalLineOfCode) {
 	
 	crawlerInstance = crawler;
	this.site = site;
	this.crawlRoot = crawlRoot;
	this.pathName = pathName;
	this.created = created;
	this.version = version;
	// applications always becomes a one-element array, even when application is null.
	this.applications = new ApplicationResourceDO[] {application};
	this.hashMD = hash;
	this.fileSize=(int)pFileSize;
	this.lineCount=(int)pPhysicalLineOfCode;
 }
protected PhysicalResourceDO() throws PersistencyHelperException {
	super();
}
protected PhysicalResourceDO(SiteResourceDO site, CrawlerInstanceDO crawler, CrawlRootResourceDO crawlRoot, PathAccess pathName, Timestamp created, String version, ApplicationResourceDO application, String hash,
								long pFileSize, long pPhysicalLineOfCode) throws PersistencyHelperException {
			
	super();
	init(site, crawler, crawlRoot, pathName, created, version, application, hash,
		pFileSize, pPhysicalLineOfCode);
}
/**
 * Same as the constructor above, except the single application is the default one looked up for
 * crawlRoot.
 */
protected PhysicalResourceDO(SiteResourceDO site, CrawlerInstanceDO crawler, CrawlRootResourceDO crawlRoot, PathAccess pathName, 
										Timestamp created, String version, String hash,
										long pFileSize, long pPhysicalLineOfCode) throws ResourceDOException, PersistencyHelperException {
	
	super();
	init(site, crawler, crawlRoot, pathName, created, version, ApplicationResourceDO.getDefault(crawlRoot), hash,
		 pFileSize, pPhysicalLineOfCode);
}
public CrawlRootResourceDO getCrawlRoot() {
	return crawlRoot;
}
public Timestamp getCreated() {
	return created;
}
public String getHashMD() {
	return hashMD;
}
public long getFileSize() {
	return fileSize;
}
public long getPhysicalNumOfLines() {
	return lineCount;
}
/**
 * Set the new hash value for a PhysicalResourceDO
 * @param hash the new hash
 */ 
public void setHashMD(String hash) {
	hashMD = hash;
	// The hash flag is reported only through isHashMdDirty. isDirty and setClean do not include
	// it.
	hashMdDirty = true;
}
/**
 * @return java.sql.Timestamp
 */
public java.sql.Timestamp getLastUpdate() {
	return lastUpdate;
}
public Integer getParentId() {
	return parentId;
}
public abstract PathAccess getFullPathName();
public PathAccess getPathName() {
	return pathName;
}
public void setCrawlRootId(CrawlRootResourceDO crawlRoot) {
	this.crawlRoot = crawlRoot;
	crawlRootDirty = true;
}
public void setCreated(Timestamp created) {
	this.created = created;
	createdDirty = true;
}
public void setLastUpdate(java.sql.Timestamp lastUpdate) {
	this.lastUpdate = lastUpdate;
	lastUpdateDirty = true;
}
public void setParentId(Integer parentId) {
	this.parentId = parentId;
	parentIdDirty = true;
}
public void setPathName(PathAccess pathName) {
	this.pathName = pathName;
	pathNameDirty = true;
}
/**
 * Return true when the field crawlRoot was changed since the last reading
 * from the repository.
 */
public boolean isCrawlRootDirty() {
	return crawlRootDirty;
}
/**
 * Return true when the field created was changed since the last reading
 * from the repository.
 */
public boolean isCreatedDirty() {
	return createdDirty;
}
/**
 * Return true when the field lastUpdate was changed since the last reading
 * from the repository.
 */
public boolean isLastUpdateDirty() {
	return lastUpdateDirty;
}
/**
 * Return true when the field parentId was changed since the last reading
 * from the repository.
 */
public boolean isParentIdDirty() {
	return parentIdDirty;
}
/**
 * Return true when the field pathName was changed since the last reading
 * from the repository.
 */
public boolean isPathNameDirty() {
	return pathNameDirty;
}
public CrawlerInstanceDO getCrawlerInstance() {
	return crawlerInstance;
}
public boolean isCrawlerInstanceDirty() {
	return crawlerInstanceDirty;
}
public void setCrawlerInstance(CrawlerInstanceDO crawlerInstance) {
	this.crawlerInstance = crawlerInstance;
	crawlerInstanceDirty = true;
}
public SiteResourceDO getSite() {
	return site;
}
/**
 * Return true when the field site was changed since the last reading
 * from the repository.
 */
public boolean isSiteDirty() {
	return siteDirty;
}
public void setSite(SiteResourceDO site) {
	this.site = site;
	siteDirty = true;
}
/**
 * @param resource Represents analyzerResource from the DB.
 * @param idMap The current (analysis context's) id-mapping.
 */
public void restoreInnerResources(FinalResource resource, IDsMapping idMap, AnalysisContext context) 
			throws ResourceDOException, PersistencyHelperException, AnalysisContextExistenceException {
	// does nothing by default.
}
	
	public boolean isDirty() {
		// This covers every field flag except hashMdDirty. The subclass state comes through
		// super.isDirty().
		return super.isDirty() || crawlerInstanceDirty || crawlRootDirty || createdDirty
					|| lastUpdateDirty || parentIdDirty || pathNameDirty
					|| siteDirty || versionDirty || applicationsDirty || analyzedDirty
					|| fileSizeDirty || lineCountDirty;
	}

	protected void setClean() {
		super.setClean();
		crawlerInstanceDirty = false;
		crawlRootDirty = false;
		createdDirty = false;
		lastUpdateDirty = false;
		parentIdDirty = false;
		pathNameDirty = false;
		siteDirty = false;
		versionDirty = false;
		applicationsDirty = false;
		analyzedDirty = false;
		fileSizeDirty = false;
		lineCountDirty= false;
	}

public String getVersion() {
	return version;
}
public boolean isVersionDirty() {
	return versionDirty;
}
public void setVersion(String version) {
	this.version = version;
	versionDirty = true;
}
	
public abstract ApplicationResourceDO[] getApplications() throws ResourceDOException, PersistencyHelperException;

public boolean isApplicationsDirty() {
	return applicationsDirty;
}
/**
 * Answer if the file completed analysis.
 * @return boolean (true) the Element was complete analysis
 */
public boolean isAnalyzed() {
	return analyzed;
}
/**
 * @return boolean (true) the Element analyzed state was changed.
 */
public boolean isAnalyzedDirty() {
	return analyzedDirty;
}
/**
 * This method receives boolean indication to file complete analyze.
 * The dirty flag is set only when the state actually changes.
 */
public void setAnalyzed(boolean analyzed) {
	// Unlike the other setters, re-setting the same value leaves the object clean, which avoids a
	// needless write.
	if (this.analyzed != analyzed){
		this.analyzed = analyzed;
		analyzedDirty = true;
	}
	  
}
/**
 * toString method comment.
 */
public String toString(String prefix) {
	// crawlRoot, crawlerInstance and site must be non-null here, because their toString is called
	// directly.
	return super.toString(prefix) + "\n" + prefix +
		
		"Path=" + pathName + (isPathNameDirty() ? " D" : "") + "\n" + prefix +
		"Parent ID=" + parentId + (isParentIdDirty() ? " D" : "") + "\n" + prefix +
		"Created=" + created + (isCreatedDirty() ? " D" : "") + "\n" + prefix +
		"Last Upadted=" + lastUpdate + (isLastUpdateDirty() ? " D" : "") + "\n" + prefix + 
		"Version="+version + (isVersionDirty() ? " D" : "") + "\n" + prefix +
		"Crawl Root=" + crawlRoot.toString(prefix + "\t") + (isCrawlRootDirty() ? " D" : "") + "\n" + prefix +
		"Crawler=" + crawlerInstance.toString(prefix + "\t") + (isCrawlerInstanceDirty() ? " D" : "") + "\n" + prefix +
		"Site=" + site.toString(prefix + "\t") + (isSiteDirty() ? " D" : "");
}
/**
 * Returns the versionExtensionID
 * @return Id of extension that supplies the version attribute.
 * 
 */
protected static int getVersionExtensionID() {
	if (versionExtensionId == -1) {
		// A missing or non-numeric config value makes the Integer constructor throw
		// NumberFormatException. The field then stays -1, so the next call reads the config again.
		versionExtensionId = new Integer(ConfigMgr.get("InternalConfiguration.Database.VERSION_ATTR_TYPE_ID")).intValue();
	}
	return versionExtensionId;
}
/**
 * Returns the md-hash ID
 * @return Id of extension that supplies the hash value.
 * 
 */
protected static int getMdHashExtensionID() {
	if (mdHashExtensionId == -1) {
		mdHashExtensionId = new Integer(ConfigMgr.get("InternalConfiguration.Database.MD_HASH_ATTR_TYPE_ID")).intValue();
	}
	return mdHashExtensionId;
}
/**
 * Returns the fileSizeExtensionID
 * @return Id of extension that supplies the file size attribute.
 * 
 */
protected static int getFileSizeExtensionID() {
	if (fileSizeExtensionId == -1) {
		fileSizeExtensionId = new Integer(ConfigMgr.get("InternalConfiguration.Database.FILE_SIZE_ATTR_TYPE_ID")).intValue();
	}
	return fileSizeExtensionId;
}
/**
 * Returns the lineCountExtensionID
 * @return Id of extension that supplies the line count attribute.
 * 
 */
protected static int getLineCountExtensionID() {
	if (lineCountExtensionId == -1) {
		lineCountExtensionId = new Integer(ConfigMgr.get("InternalConfiguration.Database.LINE_COUNT_ATTR_TYPE_ID")).intValue();
	}
	return lineCountExtensionId;
}
/**
 * Gets the version of the specified file
 * @param extentionTable The data extension table for this resource type.
 * @param IdColumnName The name of the ID column in the data extension table.
 * @param id Id of resource.
 * @return String version value or null if not found.
 * 
 */
protected static String getVersion(DbTable extentionTable, String IdColumnName, int id) throws ResourceDOException, PersistencyHelperException {
	PersistencyHelper ph = PersistencyHelperManager.getPersistencyHelper();
	try {
		HashMap query = new HashMap(2);
		query.put(IdColumnName, new Integer(id));
		query.put("ATTR_TYPE_ID", new Integer(getVersionExtensionID()));
		// Rows are matched by resource id plus the version attribute type. Only the
		// ATTR_CHAR_VALUE column is fetched.
		Iterator allResults = ph.getAllTableValues(query,extentionTable, new String[] {"ATTR_CHAR_VALUE"},true);
		
		//null if the version attribute of this resource was not found.
		if (allResults == null || !allResults.hasNext())
			return null;
		
		String version = null;
		
		// Take the first matching version value
		if (allResults.hasNext()){ 
			Object[] result = (Object[])allResults.next();
			version = (String)result[0];
		}
		
		// Only one record may match by Id and Type
		if(allResults.hasNext()) 																			 
			throw new ResourceDOException(MsgMgr.dmh5610e(Integer.toString(id),extentionTable.getName()));						 
		
		return version;
	} catch (PersistencyHelperException e) {
		// Repository failures reach callers as ResourceDOException, the same type as the
		// duplicate-row case above.
		throw new ResourceDOException(e);
	}
}
/**
 * 
 * Store the current version into the repository.
 */

	protected void storeVersion(DbTable extensionTable, String idFieldName) throws PersistencyHelperException, ResourceDOException {
	PersistencyHelper ph = PersistencyHelperManager.getPersistencyHelper();
	HashMap query = new HashMap(3);
	// The row is keyed the same way getVersion looks it up: id column plus version attribute type.
	query.put(idFieldName, new Integer(this.id));
	query.put("ATTR_TYPE_ID", new Integer(getVersionExtensionID()));
	query.put("ATTR_CHAR_VALUE", this.version);
	try {
		ph.saveRecord(extensionTable,query,false);
	} catch (PersistencyHelperException e) {
		throw new ResourceDOException(e);
	}
}

/**
 * The key written here (resource id, component type, attribute type and an optional RELATED_ID_2)
 * must match the keys used by getMdHashValue and updateMdHashValue, or the stored hash will not be
 * found.
 */
protected void storeMdHash(int cmpntId,Integer extraId) throws PersistencyHelperException, ResourceDOException {
	PersistencyHelper ph = PersistencyHelperManager.getPersistencyHelper();
	HashMap query = new HashMap(4);
	
	// Record keyed by resource + component + attribute IDs.
	query.put("RELATED_ID_1", new Integer(this.id));					
	query.put("ATTR_TYPE_ID", new Integer(getMdHashExtensionID()));
	query.put("CMPNT_TYPE_ID", new Integer(cmpntId));

	query.put("CHAR_VALUE",this.hashMD);
	// RELATED_ID_2 is written only when extraId is given. Reads and updates add it under the same
	// condition.
	if (extraId != null)
		query.put("RELATED_ID_2", extraId);

	try {
		DbTable table = ph.getTableByName("DMH_CHAR_PROPERTY");
		// Common fields are added only when inserting. Lookups and updates match on the key
		// columns alone.
		addCommonFields(table, query);
		ph.saveRecord(table,query,false);
	} catch (PersistencyHelperException e) {
		throw new ResourceDOException(e);
	}
}
	
/**
 * @return True when the hash value of this object was changed.
 */
public boolean isHashMdDirty() {
	return hashMdDirty;
}
protected static String getMdHashValue(PersistencyHelper ph,int cmpntId,int id,Integer extraId) 
	throws PersistencyHelperException {
		
	//Search for hash value 
	HashMap charPropQuery = new HashMap(4);
	charPropQuery.put("RELATED_ID_1", new Integer(id));
	if (extraId != null)
		charPropQuery.put("RELATED_ID_2", extraId);
	charPropQuery.put("CMPNT_TYPE_ID", new Integer(cmpntId));
		
	// Ask for the md-hash attribute from DMH_CHAR_PROPERTY.
	charPropQuery.put("ATTR_TYPE_ID", new Integer(getMdHashExtensionID()));
	
	// A single row is expected. Its first column is the hash, and null means no row was found.
	Object[] result = ph.getTableValues(charPropQuery,ph.getTableByName("DMH_CHAR_PROPERTY"), new String[] {"CHAR_VALUE"});
		
	if (result != null)
		return (String)result[0];
	
	return null;
}
	
/**
 * This changes CHAR_VALUE in place for the row with the same key that storeMdHash writes. It does
 * not insert a row when none exists.
 */
protected void updateMdHashValue(PersistencyHelper ph,int cmpntId,Integer extraId) throws PersistencyHelperException {
		
	HashMap query = new HashMap();
		
	query.put("RELATED_ID_1", new Integer(this.id));
	if (extraId != null)
		query.put("RELATED_ID_2", extraId);
	query.put("CMPNT_TYPE_ID", new Integer(cmpntId));
	query.put("ATTR_TYPE_ID", new Integer(getMdHashExtensionID()));
		
	HashMap values = new HashMap();
	values.put("CHAR_VALUE",this.hashMD);
		
	ph.updateTableValues(ph.getTableByName("DMH_CHAR_PROPERTY"),values, query,false);				 
}
/**
 * Search for additional attribute (complete analysis ,number of logical nationals). 
 * @param pTypeId the additional attribute it (defined in configuration manager)
 * @return Integer if exist else return null
 * @throws PersistencyHelperException - to be thrown when the search fails.
 * 
 */
protected static Integer getAditionalAttribute(PersistencyHelper ph, int pTypeId, int pId) throws PersistencyHelperException {
	//Search for additional attribute.
	HashMap whereMap = new HashMap(4);
	whereMap.put("MEMBER_ID", new Integer(pId));
	whereMap.put("ATTR_TYPE_ID", new Integer(pTypeId));
	// Lookups are limited to rows written with wsaaToolID. storeAdditionalAttribute and
	// updateAdditionalAttributesValue use the same tool id, so they hit the same row.
	whereMap.put("CREATE_TOOL_ID", wsaaToolID);
		
	//Ask the attribute of additional-Attribute from DMH_MEM_NUM_ATTR Table.
	Object[] result = ph.getTableValues(whereMap,ph.getTableByName("DMH_MEM_NUM_ATTR"), 
				new String[] {"ATTR_NUM_VALUE"});
		
	if (result != null){
		// The first column is ATTR_NUM_VALUE. null means no row matched the member, type and tool
		// id.
		return (Integer)result[0];
	}else{
		return null;
	}
}
	
/**
 * Save the additional attribute(complete analysis\number of logical nationals)
 * @param pTypeId the additional attribute it (defined in configuration manager)
 * @param pValue the value of DMH_MEM_NUM_ATTR.ATTR_NUM_VALUE
 * @throws PersistencyHelperException - to be thrown when save is not succeed.
 * 
 */
protected void storeAdditionalAttribute(int pTypeId,int pValue) 
		throws PersistencyHelperException, ResourceDOException {
	PersistencyHelper ph = PersistencyHelperManager.getPersistencyHelper();		
		HashMap values = new HashMap(4);
		values.put("MEMBER_ID", new Integer(this.id));
		values.put("ATTR_TYPE_ID", new Integer(pTypeId));
		values.put("ATTR_NUM_VALUE", new Integer(pValue));
		values.put("CREATE_TOOL_ID", wsaaToolID);
		 
	try{
		DbTable table =  ph.getTableByName("DMH_MEM_NUM_ATTR");
		ph.saveRecord(table,values,true);
	} catch (PersistencyHelperException e) {
		throw new ResourceDOException(e);
	}			
}
	
	/**
	 * This updates only ATTR_NUM_VALUE of the row keyed by member id, type and tool id, the same
	 * key storeAdditionalAttribute writes.
	 */
	protected void updateAdditionalAttributesValue(PersistencyHelper ph, int pTypeId,int pValue) throws PersistencyHelperException {
		
		HashMap whereMap = new HashMap();
		whereMap.put("MEMBER_ID", new Integer(this.id));						
		whereMap.put("ATTR_TYPE_ID", new Integer(pTypeId));
		whereMap.put("CREATE_TOOL_ID", wsaaToolID);
		
		HashMap values = new HashMap();
		values.put("ATTR_NUM_VALUE", new Integer(pValue));
		
		ph.updateTableValues(ph.getTableByName("DMH_MEM_NUM_ATTR"),values,whereMap,true);				 
	}
	/**
	 * Sets the file size; remembers whether a size was already set before.
	 */
	public void setFileSize(long pFileSize) {
			// The flag only ever moves from true to false and is never set back to true, so it
			// records whether any earlier value existed.
			if (fileSize!=-1)
				noFileSizeBefore=false;
			fileSize=(int)pFileSize;
			fileSizeDirty=true;
	}
	/**
	 * @return boolean
	 */
	public boolean isFileSizeDirty() {
		return fileSizeDirty;
	}
	/**
	 * @return boolean
	 */
	public boolean isLineCountDirty() {
		return lineCountDirty;
	}
	/**
	 * Sets the physical line count; remembers whether a count was already set before.
	 * @param pNumOfPhysicalLines long
	 */
	public void setNumOfPhysicalLines(long pNumOfPhysicalLines) {
			// Works like setFileSize: noLineCountBefore becomes false once a count was already
			// present.
			if (lineCount!=-1)
				noLineCountBefore=false;
			lineCount=(int)pNumOfPhysicalLines;
			lineCountDirty=true;
	}
}
