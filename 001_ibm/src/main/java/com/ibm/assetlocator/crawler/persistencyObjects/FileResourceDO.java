/*
 * Stores, loads, updates and deletes file records that a crawler finds. Each file is a DMH_FILE
 * row linked to its container through DMH_FILE_TO_CONT, with its version in DMH_MEM_CHAR_ATTR, its
 * MD hash in DMH_CHAR_PROPERTY, and size and line count as additional attributes. Lookups either
 * join by container id and file name, or load the core row by file id in getCoreOnly and then take
 * site, crawler, crawl root and path from the parent container. The storeInstance factories build
 * an instance and call store(), and update() writes only dirty fields before clearing the flags
 * through setClean. Deletion notifies delete visitors first, then removes container links before
 * the file rows.
 */
package com.ibm.assetlocator.crawler.persistencyObjects;

import com.ibm.assetlocator.persistency.PersistencyFilter;
import com.ibm.assetlocator.persistency.PersistencyFilterException;
import com.ibm.assetlocator.persistency.PersistencyFilterUnit;
import com.ibm.assetlocator.persistency.PersistencyHelper;
import com.ibm.assetlocator.persistency.PersistencyHelperException;
import com.ibm.assetlocator.persistency.PersistencyHelperManager;
import com.ibm.assetlocator.persistency.ResourceDO;
import com.ibm.assetlocator.persistency.ResourceDOException;
import com.ibm.assetlocator.tables.crawler.FileTable;
import com.ibm.assetlocator.tables.crawler.PhysicalResourceToApplicationTable;
import com.ibm.assetlocator.util.AssetLocatorException;
import com.ibm.assetlocator.util.HashX;
import com.ibm.assetlocator.util.OrderedPair;
import com.ibm.assetlocator.util.PathManipulator;
import com.ibm.assetlocator.util.pathaccess.PathAccess;
import com.ibm.dmh.db.DbTable;
import com.ibm.dmh.msg.MsgMgr;
import com.ibm.wsaa.util.ConfigMgr;

import java.io.File;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Fields used but not declared here, such as id, parentId, created, lastUpdate, hashMD, fileSize,
 * lineCount, applications and the other dirty flags, are inherited from the superclass chain.
 */
public class FileResourceDO extends PhysicalResourceDO {

    /**
     * Set by setFileName, read by isDirty and update(), and reset by setClean after a successful
     * update.
     */
    private boolean fileNameDirty = false;
    protected String fileName = null;
    /**
     * Set only by setFileName and read only through isFileExtentionDirty; update() writes no
     * extension column, and setClean does not reset this flag.
     */
    private boolean fileExtentionDirty = false;
    protected String fileExtention = null;
    /**
     * Column lists are built once and cached for every instance; the order of each list fixes the
     * result[i++] reads in the method that uses it.
     */
    private static String[] singleColumnNames = null;
    private static String[] allColumnNames = null;

    /**
     * Used for instances filled field by field from query results, and for the bare instance that
     * deleteInstance builds around an id.
     */
    private FileResourceDO() throws PersistencyHelperException {
    }

    /**
     * Builds a new, not yet stored file; pathName may be null, as storeInstance passes it. The
     * extension is taken from the file name through PathManipulator.
     */
    private FileResourceDO(SiteResourceDO site, CrawlerInstanceDO crawler,
                           CrawlRootResourceDO crawlRoot, PathAccess pathName, String fileName,
                           Timestamp created, String fileVersion, String hash, long pFileSize,
                           long pPhysicalNumOfLines)
            throws ResourceDOException, PersistencyHelperException {

        super(site, crawler, crawlRoot, pathName, created, fileVersion, hash, pFileSize,
              pPhysicalNumOfLines);
        this.fileName = fileName;
        PathManipulator file = new PathManipulator(fileName);

        fileExtention = file.getFileExtention();
    }

    /**
     * Returns null when no file of that name sits under the container, and throws when the lookup
     * yields more than one, so callers get at most one match.
     */
    public static FileResourceDO getSingleInstance(SiteResourceDO site, CrawlerInstanceDO crawler,
                                                   CrawlRootResourceDO crawlRoot, int parentId,
                                                   String fileName)
            throws ResourceDOException, PersistencyHelperException {

        FileResourceDO[] files =
                getAllInstances(site, crawler, crawlRoot, parentId, fileName);

        if (files == null || files.length == 0) {
            return null;
        }

        if (files.length > 1) {
            throw new ResourceDOException(MsgMgr.dmh5620e(fileName,
                                                          Integer.toString(crawler.getId()),
                                                          String.valueOf(parentId)));
        }

        return files[0];
    }

    /**
     * The version is keyed by MEMBER_ID equal to the file id, the same key that store() uses
     * through storeVersion and that update() uses for ATTR_CHAR_VALUE.
     */
    protected static String getVersion(int fileId)
            throws ResourceDOException, PersistencyHelperException {

        return PhysicalResourceDO.getVersion(PersistencyHelperManager.getPersistencyHelper().getTableByName(
                "DMH_MEM_CHAR_ATTR"), "MEMBER_ID", fileId);
    }

    /**
     * The order is id, update time, create time, status, and must match the four reads in
     * getAllInstances(site, crawler, crawlRoot, parentId, fileName).
     */
    private static String[] getAllResultColumnNames() {
        if (allColumnNames != null) {
            return allColumnNames;
        }

        ArrayList columns = new ArrayList();

        columns.add("DMH_FILE.FILE_ID");
        columns.add("DMH_FILE.UPDATE_TIMESTAMP"); // last update
        columns.add("DMH_FILE.CREATE_TIMESTAMP"); // create

        columns.add("DMH_FILE.ANALYSIS_STATUS_CD"); // analyzed

        allColumnNames = (String[]) columns.toArray(new String[columns.size()]);

        return allColumnNames;
    }

    /**
     * The order is name, create time, update time, status, hash value; create comes before update
     * here, the reverse of the other list, and getCoreOnly reads the columns in this order.
     */
    private static String[] getSingleResultColumnNames() {
        if (singleColumnNames != null) {
            return singleColumnNames;
        }

        ArrayList columns = new ArrayList();

        columns.add("DMH_FILE.FILE_NAME");
        columns.add("DMH_FILE.CREATE_TIMESTAMP");
        columns.add("DMH_FILE.UPDATE_TIMESTAMP"); // last update
        // 4
        columns.add("DMH_FILE.ANALYSIS_STATUS_CD");
        // 5
        columns.add("DMH_CHAR_PROPERTY.CHAR_VALUE"); // hash md

        singleColumnNames = (String[]) columns.toArray(new String[columns.size()]);

        return singleColumnNames;
    }

    /**
     * Joins DMH_FILE to DMH_FILE_TO_CONT, filtered by file name on the first table and container
     * id on the second. Each matching row then costs further queries for version, MD hash, file
     * size and line count. The result is an empty array when nothing matches, never null; a
     * PersistencyHelperException is rethrown as ResourceDOException.
     */
    public static FileResourceDO[] getAllInstances(SiteResourceDO site, CrawlerInstanceDO crawler,
                                                   CrawlRootResourceDO crawlRoot, int parentId,
                                                   String fileName)
            throws ResourceDOException, PersistencyHelperException {
        PersistencyHelper ph = PersistencyHelperManager.getPersistencyHelper();

        try {
            FileResourceDO dbInfo = null;
            HashMap fileQuery = new HashMap(1);

            fileQuery.put("FILE_NAME", fileName);

            HashMap file2ContainerQuery = new HashMap(1);

            file2ContainerQuery.put("CONTAINER_ID", new Integer(parentId));

            // The join condition is DMH_FILE.FILE_ID equal to DMH_FILE_TO_CONT.FILE_ID.
            OrderedPair identicalColumns = new OrderedPair("FILE_ID", "FILE_ID");
            Iterator allResults =
                    ph.getAllJoinedTableValues(fileQuery, file2ContainerQuery,
                                               ph.getTableByName("DMH_FILE"),
                                               ph.getTableByName("DMH_FILE_TO_CONT"),
                                               new OrderedPair[]{identicalColumns},
                                               getAllResultColumnNames());

            if (allResults == null || !allResults.hasNext()) {
                return new FileResourceDO[0];
            }

            ArrayList dbInfoCollection = new ArrayList();

            while (allResults.hasNext()) {
                Object result[] = (Object[]) allResults.next();
                int i = 0;

                dbInfo = new FileResourceDO();
                dbInfo.crawlRoot = crawlRoot;
                dbInfo.parentId = new Integer(parentId);
                dbInfo.id = ((Integer) result[i++]).intValue();
                dbInfo.lastUpdate = (Timestamp) result[i++];
                dbInfo.created = (Timestamp) result[i++];
                dbInfo.version = getVersion(dbInfo.id);
                // Status "C", in any letter case, means analyzed; any other code gives false,
                // matching the "C"/"E" codes that store() and update() write.
                dbInfo.analyzed = (((String) result[i++]).equalsIgnoreCase("C") ? true : false);

                // The type id here is the same value passed as CMPNT_TYPE_ID in getCoreOnly's join and
                // in store() and update().
                dbInfo.hashMD =
                        PhysicalResourceDO.getMdHashValue(ph, FileTable.FILE_CMPNT_TYPE_ID, dbInfo.id, null);

                Integer fileSizeVal =
                        PhysicalResourceDO.getAditionalAttribute(ph, PhysicalResourceDO.getFileSizeExtensionID(),
                                                                 dbInfo.id);

                // A missing attribute or a stored -1 both give fileSize -1, and noFileSizeBefore
                // records that no size value was found for this file.
                if (fileSizeVal == null || fileSizeVal.intValue() == -1) {
                    dbInfo.fileSize = -1;
                    dbInfo.noFileSizeBefore = true;
                } else {
                    dbInfo.fileSize = fileSizeVal;
                    dbInfo.noFileSizeBefore = false;
                }

                Integer lineCountVal =
                        PhysicalResourceDO.getAditionalAttribute(ph, PhysicalResourceDO.getLineCountExtensionID(),
                                                                 dbInfo.id);

                // Same rule as for file size: a null or -1 value gives -1 and sets
                // noLineCountBefore.
                if (lineCountVal == null || lineCountVal.intValue() == -1) {
                    dbInfo.lineCount = -1;
                    dbInfo.noLineCountBefore = true;
                } else {
                    dbInfo.lineCount = lineCountVal;
                    dbInfo.noLineCountBefore = false;
                }

                // Here pathName holds the given file name, not the container's path as in the
                // id-based lookups.
                dbInfo.pathName = new PathAccess(fileName);
                dbInfo.site = site;
                dbInfo.crawlerInstance = crawler;
                dbInfo.crawlRoot = crawlRoot;

                dbInfoCollection.add(dbInfo);
            }

            return (FileResourceDO[]) dbInfoCollection.toArray(new FileResourceDO[dbInfoCollection.size()]);
        } catch (PersistencyHelperException e) {
            throw new ResourceDOException(e);
        }
    }

    /**
     * Loads a file by id in two steps: first the DMH_FILE row joined to its MD hash row in
     * DMH_CHAR_PROPERTY (FILE_ID equal to RELATED_ID_1, restricted to the file component type and
     * the MD hash attribute), then its single container link. Returns null when either step finds
     * nothing, and throws when either finds more than one row. Site, crawler, crawl root and path
     * are left unset for the caller to fill.
     */
    private static FileResourceDO getCoreOnly(int id)
            throws ResourceDOException, PersistencyHelperException {

        PersistencyHelper ph = PersistencyHelperManager.getPersistencyHelper();

        try {
            FileResourceDO dbInfo = null;
            HashMap fileQuery = new HashMap(1);

            fileQuery.put("FILE_ID", new Integer(id));

            HashMap charPropQuery = new HashMap(1);

            charPropQuery.put("CMPNT_TYPE_ID", new Integer(FileTable.FILE_CMPNT_TYPE_ID));
            charPropQuery.put("ATTR_TYPE_ID", new Integer(PhysicalResourceDO.getMdHashExtensionID()));

            OrderedPair identicalColumns = new OrderedPair("FILE_ID", "RELATED_ID_1");

            Iterator allResults =
                    ph.getAllJoinedTableValues(fileQuery, charPropQuery,
                                               ph.getTableByName("DMH_FILE"),
                                               ph.getTableByName("DMH_CHAR_PROPERTY"),
                                               new OrderedPair[]{identicalColumns},
                                               getSingleResultColumnNames());

            if (allResults == null || !allResults.hasNext()) {
                return null;
            }

            dbInfo = new FileResourceDO();

            // This check always holds, since the empty case returned just above.
            if (allResults.hasNext()) {
                Object result[] = (Object[]) allResults.next();
                int i = 0;

                dbInfo.id = id;
                dbInfo.fileName = (String) result[i++];
                dbInfo.created = (Timestamp) result[i++];
                dbInfo.lastUpdate = (Timestamp) result[i++];
                dbInfo.analyzed = (((String) result[i++]).equalsIgnoreCase("C") ? true : false);
                dbInfo.hashMD = (String) result[i++];
                dbInfo.version = getVersion(id);
            }

            // A second joined row for the same id, for example two MD hash rows, is reported as an
            // error rather than ignored.
            if (allResults.hasNext()) {
                throw new ResourceDOException(MsgMgr.dmh5620e(dbInfo.fileName, Integer.toString(id),
                                                              String.valueOf(dbInfo.pathName)));
            }

            // The parent is read from the link table, so a file row without a link makes this
            // method return null even though the file exists.
            HashMap query = new HashMap(1);

            query.put("FILE_ID", new Integer(id));

            allResults =
                    ph.getAllTableValues(query,
                                         ph.getTableByName("DMH_FILE_TO_CONT"),
                                         new String[]{"CONTAINER_ID"}, true);

            if (allResults == null || !allResults.hasNext()) {
                return null;
            }

            if (allResults.hasNext()) {
                Object result[] = (Object[]) allResults.next();
                int i = 0;

                // A container id:
                dbInfo.parentId = (Integer) result[i++];
            }

            // A file linked to more than one container is rejected, so parentId is never a random
            // pick among several.
            if (allResults.hasNext()) {
                throw new ResourceDOException(MsgMgr.dmh5620e(dbInfo.fileName, String.valueOf(dbInfo.pathName),
                                                              Integer.toString(id)));
            }

            return dbInfo;
        } catch (PersistencyHelperException e) {
            throw new ResourceDOException(e);
        }
    }

    /**
     * Gets a resource via its id
     *
     * @param id     the resource id
     * @param parent the parent container; it must match the stored parent of the resource.
     */
    public static FileResourceDO getSingleInstance(int id, ContainerResourceDO parent)
            throws ResourceDOException, PersistencyHelperException {

        // Loads the core record, then checks that the caller's container is the stored parent
        // before taking context from it.
        FileResourceDO dbInfo = getCoreOnly(id);

        if (dbInfo == null) {
            return null;
        }

        // A null parent is accepted only when the file has no stored parent.
        if (parent == null && dbInfo.parentId != null) {
            throw new ResourceDOException(MsgMgr.dmh5621e(Integer.toString(id),
                                                          dbInfo.parentId.toString()));
        }

        // Example: with parent id 7 and stored parentId 9 the method throws, so a file is never
        // given the context of a container it is not linked to.
        if (dbInfo.parentId == null || parent.getId() != dbInfo.parentId.intValue()) {
            throw new ResourceDOException(MsgMgr.dmh5622e(Integer.toString(id),
                                                          dbInfo.parentId.toString(),
                                                          Integer.toString(parent.getId())));
        }

        // pathName becomes the parent's full path, so getFullPathName yields that path joined with
        // fileName.
        dbInfo.site = parent.getSite();
        dbInfo.crawlerInstance = parent.getCrawlerInstance();
        dbInfo.crawlRoot = parent.getCrawlRoot();
        dbInfo.pathName = parent.getFullPathName();

        return dbInfo;
    }

    /**
     * Like the variant above, but the parent is looked up from the stored container id instead of
     * being supplied and checked.
     */
    public static FileResourceDO getSingleInstance(int id)
            throws ResourceDOException, PersistencyHelperException {

        FileResourceDO dbInfo = getCoreOnly(id);

        if (dbInfo == null) {
            return null;
        }

        // getCoreOnly returns an instance only after reading a container link, which is where
        // parentId comes from.
        ContainerResourceDO parent =
                ContainerResourceDO.getSingleInstance(dbInfo.parentId.intValue());

        dbInfo.site = parent.getSite();
        dbInfo.crawlerInstance = parent.getCrawlerInstance();
        dbInfo.crawlRoot = parent.getCrawlRoot();
        dbInfo.pathName = parent.getFullPathName();

        return dbInfo;
    }

    /**
     * Resolves the container by path, then the file by name inside it; more than one match throws,
     * and no match returns null.
     */
    public static FileResourceDO getSingleInstance(SiteResourceDO site, CrawlerInstanceDO crawler,
                                                   PathAccess pathName, String fileName)
            throws ResourceDOException, PersistencyHelperException {

        FileResourceDO[] files = getAllInstances(site, crawler, pathName, fileName);

        if (files == null || files.length == 0) {
            return null;
        }

        if (files.length > 1) {
            throw new ResourceDOException(MsgMgr.dmh5620e(fileName, pathName.toString(),
                                                          Integer.toString(crawler.getId())));
        }

        return files[0];
    }

    public static FileResourceDO[] getAllInstances(SiteResourceDO site, CrawlerInstanceDO crawler,
                                                   PathAccess pathName, String fileName)
            throws ResourceDOException, PersistencyHelperException {

        // An unknown container path yields an empty array, not an error.
        ContainerResourceDO parentDbInfo =
                ContainerResourceDO.getSingleInstance(site, crawler, pathName);

        if (parentDbInfo == null) {
            return new FileResourceDO[0];
        }

        return getAllInstances(site, crawler, parentDbInfo.crawlRoot, parentDbInfo.getId(),
                               fileName);
    }

    /**
     * Stores a new file under an already known container id; pathName stays null, so
     * getFullPathName cannot be used on the result.
     */
    public static FileResourceDO storeInstance(SiteResourceDO site, CrawlerInstanceDO crawler,
                                               CrawlRootResourceDO crawlRoot, int parentId,
                                               String fileName, Timestamp created, String fileVersion,
                                               String hash, long pFileSize, long pPhysicalNumOfLines)
            throws ResourceDOException, PersistencyHelperException {

        FileResourceDO file =
                new FileResourceDO(site, crawler, crawlRoot, null, fileName, created, fileVersion,
                                   hash, pFileSize, pPhysicalNumOfLines);

        // parentId must be set before store(), which hashes it into the new id and writes it into
        // the container link.
        file.parentId = new Integer(parentId);

        file.store();

        return file;
    }

    /**
     * Stores a new file with a path. setParentId takes parentDO, or when that is null finds or
     * creates the container at pathName before store() runs.
     */
    public static FileResourceDO storeInstanceIntoDb(SiteResourceDO site, CrawlerInstanceDO crawler,
                                                     CrawlRootResourceDO crawlRoot,
                                                     PathAccess pathName, String fileName,
                                                     Timestamp created, String fileVersion,
                                                     ContainerResourceDO parentDO, String hash,
                                                     long pFileSize, long pPhysicalNumOfLines)
            throws ResourceDOException, PersistencyHelperException {

        FileResourceDO file =
                new FileResourceDO(site, crawler, crawlRoot, pathName, fileName, created, fileVersion,
                                   hash, pFileSize, pPhysicalNumOfLines);

        file.setParentId(parentDO);
        file.store();

        return file;
    }

    /**
     * Removes every file linked to a container and returns the FILE_ID values read from the link
     * table, or an empty list when the container has no files. Delete visitors, when any are
     * registered, get the id and name rows before anything is deleted.
     */
    public static List deleteInstancesWithContainerId(int containerId)
            throws ResourceDOException, PersistencyHelperException {

        PersistencyHelper ph = PersistencyHelperManager.getPersistencyHelper();
        ArrayList idCollection = new ArrayList();

        try {
            Map conQuery = new HashMap(1);

            conQuery.put("CONTAINER_ID", new Integer(containerId));

            DbTable conTable = ph.getTableByName("DMH_FILE_TO_CONT");

            Iterator allResults =
                    ph.getAllTableValues(conQuery, conTable, new String[]{
                                                 "FILE_ID"}, true);

            if (allResults == null || !allResults.hasNext()) {
                return idCollection;
            }

            while (allResults.hasNext()) {
                idCollection.add(((Object[]) allResults.next())[0]);
            }

            DbTable table = ph.getTableByName("DMH_FILE");

            // The extra id and name query runs only when visitors are registered.
            if (getDeleteVisitorsNumber() > 0) {
                PersistencyFilter filter = new PersistencyFilter("AND");

                try {
                    filter.add(new PersistencyFilterUnit("FILE_ID", "IN", idCollection));
                } catch (PersistencyFilterException e) {
                    throw new ResourceDOException(e);
                }

                allResults = ph.getAllTableValues(table, filter, new String[]{"FILE_ID", "FILE_NAME"}, false);

                try {
                    ResourceDO.visitBeforeDelete(allResults);
                } catch (AssetLocatorException e) {
                    throw new ResourceDOException(e);
                }
            }

            // container->file connections first, then the files themselves
            ph.deleteRecord(conTable, conQuery);
            // Removes the file rows for all collected ids in one call.
            ph.deleteRecordsWith(table, "FILE_ID", idCollection);
        } catch (PersistencyHelperException e) {
            throw new ResourceDOException(e);
        }

        return idCollection;
    }

    /**
     * Concatenates the files of each container in the order of the input array.
     */
    public static FileResourceDO[] getAllInstancesUnderContainers(ContainerResourceDO[] containers)
            throws ResourceDOException, PersistencyHelperException {
        ArrayList result = new ArrayList();

        for (int i = 0; i < containers.length; i++) {
            FileResourceDO sons[] = getAllInstancesUnderContainer(containers[i]);

            for (int j = 0; j < sons.length; j++) {
                result.add(sons[j]);
            }
        }

        return (FileResourceDO[]) result.toArray(new FileResourceDO[result.size()]);
    }

    /**
     * Lists the file ids linked to the container and loads each through getSingleInstance(id,
     * container), one lookup per file. A file linked to more than one container makes getCoreOnly
     * throw, which aborts the whole listing.
     */
    public static FileResourceDO[] getAllInstancesUnderContainer(ContainerResourceDO container)
            throws ResourceDOException, PersistencyHelperException {

        PersistencyHelper ph = PersistencyHelperManager.getPersistencyHelper();

        try {
            HashMap query = new HashMap(1);

            query.put("CONTAINER_ID", new Integer(container.getId()));

            Iterator allResults =
                    ph.getAllTableValues(query,
                                         ph.getTableByName("DMH_FILE_TO_CONT"),
                                         new String[]{"FILE_ID"}, true);

            if (allResults == null || !allResults.hasNext()) {
                return new FileResourceDO[0];
            }

            ArrayList dbInfoCollection = new ArrayList();

            while (allResults.hasNext()) {
                dbInfoCollection.add(getSingleInstance(((Integer) ((Object[]) allResults.next())[0]).intValue(),
                                                       container));
            }

            return (FileResourceDO[]) dbInfoCollection.toArray(new FileResourceDO[
                    dbInfoCollection.size()]);
        } catch (PersistencyHelperException e) {
            throw new ResourceDOException(e);
        }
    }

    /**
     * Returns at once when nothing is dirty. DMH_FILE columns are written first, then version, MD
     * hash, file size and line count in separate calls. setClean runs only after all of them
     * succeed, so after an exception the flags stay set and a later call writes the fields again.
     */
    public void update() throws ResourceDOException, PersistencyHelperException {
        if (!isDirty()) {
            return;
        }

        PersistencyHelper ph = PersistencyHelperManager.getPersistencyHelper();

        if (isParentIdDirty()) {
        }

        try {
            HashMap query = new HashMap(1);

            query.put("FILE_ID", new Integer(id));

            HashMap values = new HashMap();

            if (isCreatedDirty()) {
                values.put("CREATE_TIMESTAMP", created);
            }

            if (isFileNameDirty()) {
                values.put("FILE_NAME", fileName);
            }

            if (isLastUpdateDirty()) {
                values.put("UPDATE_TIMESTAMP", lastUpdate);
            }

            if (isAnalyzedDirty()) {
                // "C" marks analyzed and "E" not analyzed; getAllInstances and getCoreOnly read
                // "C" as true.
                values.put("ANALYSIS_STATUS_CD", (analyzed ? "C" : "E"));
            }

            // No DMH_FILE update is issued when only the version, hash, size or line count
            // changed.
            if (values.size() > 0) {
                ph.updateTableValues(ph.getTableByName("DMH_FILE"), values, query, false);
            }

            if (isVersionDirty()) {
                // query and values are reused: both are cleared so the version update does not
                // carry the FILE_ID filter or the DMH_FILE columns.
                values.clear();
                query.clear();
                query.put("MEMBER_ID", new Integer(id));
                query.put("ATTR_TYPE_ID", new Integer(PhysicalResourceDO.getVersionExtensionID()));
                values.put("ATTR_CHAR_VALUE", version);
                ph.updateTableValues(ph.getTableByName("DMH_MEM_CHAR_ATTR"), values, query,
                                     false);
            }

            if (isHashMdDirty()) {
                updateMdHashValue(ph, FileTable.FILE_CMPNT_TYPE_ID, null);
            }

            if (isFileSizeDirty()) {
                updateAdditionalAttributesValue(ph,
                                                PhysicalResourceDO.getFileSizeExtensionID(),
                                                fileSize);
            }

            if (isLineCountDirty()) {
                updateAdditionalAttributesValue(ph,
                                                PhysicalResourceDO.getLineCountExtensionID(),
                                                lineCount);
            }

            setClean();
        } catch (PersistencyHelperException e) {
            throw new ResourceDOException(e);
        }
    }

    /**
     * Writes the link row between id and parentId; both must be set, so store() calls this after
     * the file row is written.
     */
    private void connectContainerToFile()
            throws PersistencyHelperException {

        PersistencyHelper ph = PersistencyHelperManager.getPersistencyHelper();
        HashMap query = new HashMap();

        query.put("FILE_ID", new Integer(id));
        query.put("CONTAINER_ID", parentId);
        ph.saveRecord(ph.getTableByName("DMH_FILE_TO_CONT"), query, false);
    }

    /**
     * With no parent given, looks up the container at pathName and creates it when missing. The
     * new container's time is the path's last-modified time on disk (0, the epoch, when the path
     * does not exist), it takes this file's MD hash, and its size and line count are -1.
     */
    private void setParentId(ContainerResourceDO parent)
            throws ResourceDOException, PersistencyHelperException {

        if (parent == null) {
            parent = ContainerResourceDO.getSingleInstance(site, crawlerInstance, pathName);

            if (parent == null) {
                parent = ContainerResourceDO.storeInstance(site, crawlerInstance, crawlRoot,
                                                           pathName, new Timestamp(new File(
                        pathName.toString()).lastModified()), null,
                                                                                          getHashMD(),
                                                                                          -1L, -1L);
            }
        }

        this.parentId = new Integer(parent.getId());
    }

    /**
     * Writes the DMH_FILE row, then the rows that refer to its id: MD hash, size and line count
     * (skipped when -1), version (skipped when null or blank), the container link, and one link
     * per application in the inherited applications array. storeNewRecord is given
     * HashX.hash(fileName, parentId) as the id value, so parentId must already be set.
     */
    protected void store() throws ResourceDOException, PersistencyHelperException {
        PersistencyHelper ph = PersistencyHelperManager.getPersistencyHelper();

        try {
            HashMap query = new HashMap();
            DbTable table = ph.getTableByName("DMH_FILE");

            query.put("FILE_NAME", fileName);
            // The created time is written to UPDATE_TIMESTAMP; no CREATE_TIMESTAMP value is put
            // here.
            query.put("UPDATE_TIMESTAMP", created);
            query.put("FILE_TYPE_CD", getStorableStringValue(table, "FILE_TYPE_CD", fileExtention));
            query.put("ANALYSIS_STATUS_CD", (analyzed ? "C" : "E"));

            // The language comes from a config key built from the lowercased extension, for
            // example "Admin.ResourceMapping.cbl" for a ".CBL" file. A missing key gives
            // "Unknown", which is then cut to the column size and upper-cased.
            String language =
                    ConfigMgr.get(new StringBuffer().append("Admin.ResourceMapping.").append(
                    fileExtention.toLowerCase()).toString(), (String) null);

            if (language == null) {
                language = "Unknown";
            }

            query.put("LANGUAGE_CD", getStorableStringValue(table, "LANGUAGE_CD", language).toUpperCase());

            storeNewRecord(table, "FILE_ID", HashX.hash(fileName, parentId.intValue()), query, false);
            storeMdHash(FileTable.FILE_CMPNT_TYPE_ID, null);

            if (fileSize != -1) {
                storeAdditionalAttribute(PhysicalResourceDO.getFileSizeExtensionID(), fileSize);
            }

            if (lineCount != -1) {
                storeAdditionalAttribute(PhysicalResourceDO.getLineCountExtensionID(), lineCount);
            }

            if (version != null && !"".equals(version.trim())) {
                storeVersion(ph.getTableByName("DMH_MEM_CHAR_ATTR"), "MEMBER_ID");
            }

            connectContainerToFile();

            for (int i = 0; i < applications.length; i++) {
                connectToApplication(applications[i]);
            }
        } catch (PersistencyHelperException e) {
            throw new ResourceDOException(e);
        }
    }

    /**
     * Cuts a value to the column's declared size, for example a column size of 3 turns "UNKNOWN"
     * into "UNK"; shorter values pass unchanged.
     */
    private String getStorableStringValue(DbTable table, String name, String value) {

        int size = (int) table.getColumn(name).getSize();

        return value.length() <= size ? value : value.substring(0, size);
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * Joins pathName and fileName through PathManipulator; pathName must be non-null, as it is
     * after the id-based lookups.
     */
    public PathAccess getFullPathName() {

        return new PathAccess(new PathManipulator(pathName.toString()).concatenate(new PathManipulator(
                fileName.toString())).getFullPathName());
    }

    /**
     * The extension is the text after the last dot: "a.tar.gz" gives "gz", "README" gives "", and
     * "notes." gives "". Both dirty flags are set.
     */
    public void setFileName(String fileName) {
        this.fileName = fileName;
        fileNameDirty = true;

        int index = fileName.lastIndexOf('.');

        fileExtention = (index == -1 ? new String() : fileName.substring(index + 1));
        fileExtentionDirty = true;
    }

    public boolean isFileNameDirty() {
        return fileNameDirty;
    }

    public String getFileExtention() {
        return fileExtention;
    }

    /**
     * Only the name flag is added to the inherited check; an extension change alone does not make
     * the object dirty.
     */
    public boolean isDirty() {
        return super.isDirty() || fileNameDirty;
    }

    protected void setClean() {
        super.setClean();
        this.fileNameDirty = false;
    }

    /**
     * Loads the application links once and caches them through applicationsInitialized, so later
     * link changes in the database are not seen by this instance.
     */
    public ApplicationResourceDO[] getApplications()
            throws ResourceDOException, PersistencyHelperException {
        if (applicationsInitialized) {
            return applications;
        }

        applications = ApplicationResourceDO.getAllInstances(id, null, PhysicalResourceToApplicationTable.RELATIONSHIP_CODE_FILE_VALUE);
        applicationsInitialized = true;

        return applications;
    }

    /**
     * Links the file to an application in DMH_APPL_CMPNT, with RELATED_ID_2 fixed at 0 and the
     * file relationship and component type codes that getApplications uses.
     */
    private void connectToApplication(ApplicationResourceDO application)
            throws ResourceDOException, PersistencyHelperException {

        PersistencyHelper ph = PersistencyHelperManager.getPersistencyHelper();

        try {
            HashMap query = new HashMap();

            query.put("APPLICATION_ID", new Integer(application.getId()));
            query.put("RELATED_ID_1", new Integer(id));
            query.put("RELATED_ID_2", new Integer(0));
            query.put("RELATIONSHIP_CD", new Integer(PhysicalResourceToApplicationTable.RELATIONSHIP_CODE_FILE_VALUE));
            query.put("CMPNT_TYPE_ID", new Integer(FileTable.FILE_CMPNT_TYPE_ID));
            ph.saveRecord(ph.getTableByName("DMH_APPL_CMPNT"), query, false);
        } catch (PersistencyHelperException e) {
            throw new ResourceDOException(e);
        }
    }

    /**
     * Builds a bare instance around the id. The file name is read from DMH_FILE only when delete
     * visitors are registered; otherwise fileName stays null when delete() passes it on.
     */
    public static void deleteInstance(int id)
            throws PersistencyHelperException {
        FileResourceDO f = new FileResourceDO();

        f.id = id;

        if (getDeleteVisitorsNumber() > 0) {

            // Find out the file name for the delete visitors
            PersistencyHelper ph = PersistencyHelperManager.getPersistencyHelper();
            Map query = new HashMap(1);

            query.put("FILE_ID", new Integer(id));

            Iterator results = ph.getAllTableValues(query, ph.getTableByName("DMH_FILE"),
                                                    new String[]{
                                                            "FILE_NAME"}, true);

            if (results != null && results.hasNext()) {

                f.setFileName((String) ((Object[]) results.next())[0]);
            }
        }

        f.delete();
    }

    /**
     * Visitors are called before any row is removed, and an AssetLocatorException from them is
     * rethrown as PersistencyHelperException, so no rows are deleted. The container link is
     * removed before the DMH_FILE row.
     */
    public void delete()
            throws PersistencyHelperException {
        try {
            ResourceDO.visitBeforeDelete(new Object[]{new Integer(id), fileName});
        } catch (AssetLocatorException e) {
            throw new PersistencyHelperException(e);
        }

        PersistencyHelper ph = PersistencyHelperManager.getPersistencyHelper();
        HashMap query = new HashMap(1);

        query.put("FILE_ID", new Integer(id));
        ph.deleteRecord(ph.getTableByName("DMH_FILE_TO_CONT"), query);
        query.clear();
        query.put("FILE_ID", new Integer(id));
        ph.deleteRecord(ph.getTableByName("DMH_FILE"), query);
    }

    public boolean isFileExtentionDirty() {
        return fileExtentionDirty;
    }
}
