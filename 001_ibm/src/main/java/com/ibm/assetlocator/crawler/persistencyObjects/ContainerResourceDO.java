package com.ibm.assetlocator.crawler.persistencyObjects;

import com.ibm.assetlocator.persistency.PersistencyFilter;
import com.ibm.assetlocator.persistency.PersistencyFilterException;
import com.ibm.assetlocator.persistency.PersistencyFilterUnit;
import com.ibm.assetlocator.persistency.PersistencyHelper;
import com.ibm.assetlocator.persistency.PersistencyHelperException;
import com.ibm.assetlocator.persistency.PersistencyHelperManager;
import com.ibm.assetlocator.persistency.ResourceDO;
import com.ibm.assetlocator.persistency.ResourceDOException;
import com.ibm.assetlocator.tables.crawler.ContainerTable;
import com.ibm.assetlocator.tables.crawler.PhysicalResourceToApplicationTable;
import com.ibm.assetlocator.util.AssetLocatorException;
import com.ibm.assetlocator.util.HashX;
import com.ibm.assetlocator.util.OrderedPair;
import com.ibm.assetlocator.util.PathManipulator;
import com.ibm.assetlocator.util.pathaccess.PathAccess;
import com.ibm.dmh.db.DbAdmin;
import com.ibm.dmh.db.DbTable;
import com.ibm.dmh.msg.MsgMgr;

import java.io.File;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

 /**
 * This class represents a directory.
 * A directory is a container of files and sub-directories.
 */
public class ContainerResourceDO extends PhysicalResourceDO {
	
	private boolean containerTypeDirty = false;
	
	protected String containerType = null;
	
	private static DbTable table = null;
	
	private static String[] singleColumnNames = null; 
	
	private static String[] allColumnNames = null; 

	
	/**
	 * Get the database table for this class.
	 */
	protected static DbTable getTable() throws PersistencyHelperException {
		// The table is resolved on first use and then kept for all instances.
		if(table == null) {
			table = PersistencyHelperManager.getPersistencyHelper().getTableByName("DMH_CONTAINER");
		}
		return table;
	}

	/**
	 * Complete the initialization of an object.
	 * This is actually a part of the Constructor.
	 */
	private void init() {
		// Every new object starts as "DIR". Objects built from database rows overwrite this with
		// the stored type.
		containerType = "DIR";
	}

	/**
	 * Empty constructor for creating uninitilized objects of this type.
	 * @throws PersistencyHelperException 
	 */
	protected ContainerResourceDO() throws PersistencyHelperException {
		super();
		init();
	}

	/**
	 * Initialize a ContainerDO with given values.
	 * 
	 * @param site the site.
	 * @param crawler the crawler in charge of this record.
	 * @param crawlRoot the crawl root.
	 * @param pathName Full path name of the directory.
	 * @param created Creation timestamp of this record.
	 * @param hash md hash value
	 * @param pFileSize Physical size of file
	 * @param pPhysicalLineOfCode Physical lines of code
	 */
	protected ContainerResourceDO(SiteResourceDO site, CrawlerInstanceDO crawler,
	  CrawlRootResourceDO crawlRoot, PathAccess pathName, Timestamp created, 
	  String hash, long pFileSize, long pPhysicalLineOfCode) 
	  throws ResourceDOException, PersistencyHelperException {
		super(site, crawler, crawlRoot, pathName, created, new String(),
		  hash, pFileSize, pPhysicalLineOfCode);
		init();
	}

	/**
	 * Get the single Directory Data Object that matches to this site, crawler-instance
	 * and full path name.
	 * 
	 * @param site site to check.
	 * @param crawler crawler-instance to check.
	 * @param pathName full path-name to check.
	 * @return ContainerDO matching those arguments.
	 * @throws ResourceDOException Thrown if there are more than one record that
	 * 	matches to the arguments.
	 * @throws PersistencyHelperException
	 */
	public static ContainerResourceDO getSingleInstance(SiteResourceDO site,
		CrawlerInstanceDO crawler, PathAccess pathName) 
		throws ResourceDOException, PersistencyHelperException {

		ContainerResourceDO[] containers = getAllInstances(site, crawler, pathName);
		
		// Both a null and an empty result mean "not found" and return null. Two or more matches
		// throw, reporting the path and the crawler id.
		if (containers == null || containers.length == 0) {
			return null;
		} else if (containers.length > 1) {
			throw new ResourceDOException(MsgMgr.dmh5640e(pathName.toString(), Integer.toString(crawler.getId())));
		} else {
			return containers[0];
		}
	}

	/**
	 * Get column names for getSingleInstance.
	 * Take the column names from the cache. 
	 * If it does not exists, calculate them and update the cache.
	 */
	private static String[] getSingleResultColumnNames() {
	
		// The column order must match the reads in getSingleInstance(int): parent, site, crawler,
		// crawl root, created, last changed, type, name, status, hash. Changing either side shifts
		// every later field.
		if (singleColumnNames != null) {
			return singleColumnNames;
	}
	
		ArrayList columns = new ArrayList();
		columns.add( "DMH_CONTAINER.PAR_CONTAINER_ID");
		columns.add( "DMH_CONTAINER.SITE_ID");
		columns.add( "DMH_CONTAINER.RESOURCE_MNGR_ID");
		columns.add( "DMH_CONTAINER.CRAWL_ROOT_ID");
		columns.add( "DMH_CONTAINER.CREATE_TIMESTAMP");
		columns.add( "DMH_CONTAINER.LAST_CHANGED");
		columns.add( "DMH_CONTAINER.CONTAINER_TYPE_CD");
		columns.add( "DMH_CONTAINER.CONTAINER_NAME");
		columns.add( "DMH_CONTAINER.ANALYSIS_STATUS_CD");
		columns.add( "DMH_CHAR_PROPERTY.CHAR_VALUE");
	
		singleColumnNames = (String[])columns.toArray(new String[columns.size()]);
		return singleColumnNames;
	}
	
	/**
	 * Get the ContainerDO represented by this ID.
	 * 
	 * @param id id of thw directory to get.
	 * @return object represented by this DB ID or null if not found.
	 * @throws ResourceDOException Thrown if the operation failed.
	 * @throws PersistencyHelperException
	 */
	public static ContainerResourceDO getSingleInstance(int id)
		throws ResourceDOException, PersistencyHelperException {

		PersistencyHelper ph = PersistencyHelperManager.getPersistencyHelper();
		try {

			// Get the general description of the Container
			// together with its MD hash value.
			//
			ContainerResourceDO dbInfo = null;

			HashMap containerQuery = new HashMap(1);
			containerQuery.put("CONTAINER_ID", new Integer(id));
		
			HashMap charPropQuery = new HashMap(2);
			// Component type 23 must match the value passed to storeMdHash, updateMdHashValue and
			// the application link in this class. Otherwise the hash rows would not join.
			charPropQuery.put("CMPNT_TYPE_ID", new Integer(ContainerTable.CONTAINER_CMPNT_TYPE_ID));
			charPropQuery.put("ATTR_TYPE_ID", new Integer(getMdHashExtensionID()));
	
			// The join needs both CONTAINER_ID = RELATED_ID_1 and PAR_CONTAINER_ID = RELATED_ID_2.
			// The hash property row must therefore carry the same parent id value that is stored
			// in the container row.
			OrderedPair identicalColumns = new OrderedPair("CONTAINER_ID", "RELATED_ID_1");
		OrderedPair extraIdenticalColumns = new OrderedPair("PAR_CONTAINER_ID", "RELATED_ID_2");
			
			Iterator allResults = ph.getAllJoinedTableValues(containerQuery, charPropQuery,
		  ph.getTableByName("DMH_CONTAINER"), ph.getTableByName("DMH_CHAR_PROPERTY"), 
			  new OrderedPair[] {identicalColumns, extraIdenticalColumns}, 
			  getSingleResultColumnNames());
	
		if (allResults != null && allResults.hasNext()) {
		
				// Populate the DO.
			//
			dbInfo = new ContainerResourceDO();
		
			if (allResults.hasNext()) {
					Object[] result = (Object[]) allResults.next();
					int i = 0;
				
			dbInfo.id = id;

			dbInfo.parentId = (Integer) result[i++];
		// store writes 0 for "no parent", so 0 is turned back into null here. Objects read and
		// written this way then keep a null parentId.
		if (dbInfo.parentId != null && dbInfo.parentId.intValue() == 0) {
		    dbInfo.parentId = null;
		}
		   
            dbInfo.site = SiteResourceDO.getSingleInstance((Integer) result[i++]);
            dbInfo.crawlerInstance = CrawlerInstanceDO.getSingleInstance(((Integer) result[i++]).
              intValue(), dbInfo.site);
            dbInfo.crawlRoot = CrawlRootResourceDO.getSingleInstance(((Integer) result[i++]).
              intValue());
			
			dbInfo.created = (Timestamp) result[i++];
			dbInfo.lastUpdate = (Timestamp) result[i++];
		
			dbInfo.containerType = (String) result[i++];
			dbInfo.pathName = new PathAccess((String) result[i++]);	
				
					// Only "C", in any case, means analyzed; update and store write "C" or "E". A
					// null status code would throw a NullPointerException.
					dbInfo.analyzed = ((String) result[i++]).equalsIgnoreCase(
				"C");
		
					dbInfo.hashMD = (String) result[i++];
		
					// The version is read by a separate query for each object.
					dbInfo.version = getVersion(id);
			}

				// Check that there is only one row.
		if (allResults.hasNext()) {
			throw new ResourceDOException(MsgMgr
			  .dmh5640e(dbInfo.pathName.toString(), Integer.toString(id)));
				}
            return dbInfo;
        }
			}
			catch (PersistencyHelperException e) {
				throw new ResourceDOException(e);
			}
		// This is reached only when no joined row exists for the id.
		return null;
	}

	/**
	 * Reads a physical resource version number
	 * 
	 * @return version number
	 * @param containerId objectid
	 * @throws ResourceDOException
	 * @throws PersistencyHelperException
	 */
	protected static String getVersion(int containerId) throws ResourceDOException,
			PersistencyHelperException {
		DbTable table = PersistencyHelperManager.getPersistencyHelper().getTableByName("DMH_CONT_CHAR_ATTR");
		return PhysicalResourceDO.getVersion(table, "CONTAINER_ID", containerId);
	}

	/**
	 * Get column names for getAllInstances.
	 * Take the column names from the cache. If it does not exists,
	 * calculate them and update the cache.
	 */
	private static String[] getAllResultColumnNames() {

		// The column order must match the reads in getAllInstances(site, crawler, path). Site,
		// crawler and name are left out because they are taken from the arguments.
		if (allColumnNames != null) {
			return allColumnNames;
		}

		ArrayList columns = new ArrayList();
		columns.add("DMH_CONTAINER.CONTAINER_ID");
		columns.add("DMH_CONTAINER.PAR_CONTAINER_ID");
		columns.add("DMH_CONTAINER.CREATE_TIMESTAMP");
		columns.add("DMH_CONTAINER.CRAWL_ROOT_ID");
		columns.add("DMH_CONTAINER.LAST_CHANGED");
		columns.add("DMH_CONTAINER.CONTAINER_TYPE_CD");
		columns.add("DMH_CONTAINER.ANALYSIS_STATUS_CD");
		columns.add("DMH_CHAR_PROPERTY.CHAR_VALUE");

		allColumnNames = (String[]) columns.toArray(new String[columns.size()]);

		return allColumnNames;
	}

	/**
	 * Get all the instances that matches the given situation.
	 * 
	 * @param site object of site.
	 * @param crawler object of crawler instance.
	 * @param pathName full path name of container to check.
	 * @return array of objects which matches to the arguments.
	 */
	public static ContainerResourceDO[] getAllInstances(SiteResourceDO site,
	  CrawlerInstanceDO crawler, PathAccess pathName) 
	  throws ResourceDOException, PersistencyHelperException {

		PersistencyHelper ph = PersistencyHelperManager.getPersistencyHelper();
		try {

			// Get the general description of the Container
			// together with its MD hash value.
			//
			ContainerResourceDO dbInfo = null;

			HashMap containerQuery = new HashMap(3);
			containerQuery.put("SITE_ID", new Integer(site.getId()));
	containerQuery.put("RESOURCE_MNGR_ID", new Integer(crawler.getId()));
	containerQuery.put("CONTAINER_NAME", pathName);

			HashMap charPropQuery = new HashMap(2);
	charPropQuery.put("CMPNT_TYPE_ID", new Integer(
	  ContainerTable.CONTAINER_CMPNT_TYPE_ID));
	charPropQuery.put("ATTR_TYPE_ID", new Integer(getMdHashExtensionID()));

	OrderedPair identicalColumns = new OrderedPair("CONTAINER_ID", "RELATED_ID_1");
	OrderedPair extraIdenticalColumns = new OrderedPair("PAR_CONTAINER_ID", "RELATED_ID_2");

			Iterator allResults = ph.getAllJoinedTableValues(containerQuery,
	  charPropQuery, ph.getTableByName("DMH_CONTAINER"), 
	  ph.getTableByName("DMH_CHAR_PROPERTY"), 
	  new OrderedPair[] {identicalColumns, extraIdenticalColumns}, 
	  getAllResultColumnNames());

	if (allResults != null && allResults.hasNext()) {

		ArrayList dbInfoCollection = new ArrayList();

				// There is(are) a result row(s). Fill the data objects.
			//
			while (allResults.hasNext()) {
					Object[] result = (Object[]) allResults.next();

				// Populate the DO.
				//
				dbInfo = new ContainerResourceDO();
		
						int i = 0;
			dbInfo.id = ((Integer) result[i++]).intValue();

			dbInfo.parentId = (Integer) result[i++];
		if (dbInfo.parentId != null && dbInfo.parentId.intValue() == 0) {
		    dbInfo.parentId = null;
		}

			dbInfo.created = (Timestamp) result[i++];

						dbInfo.crawlRoot = CrawlRootResourceDO
						  .getSingleInstance(((Integer) result[i++]).intValue());
	        
			dbInfo.lastUpdate = (Timestamp) result[i++];

						dbInfo.containerType = (String) result[i++];
	        
			dbInfo.analyzed = ((String) result[i++])
						  .equalsIgnoreCase("C");

						dbInfo.hashMD = (String) result[i++];

			dbInfo.version = getVersion(dbInfo.id);

			// These fields are not in the column list, so they are taken from the arguments. Every
			// result shares the same objects.
			dbInfo.pathName = pathName;
            dbInfo.crawlerInstance = crawler;
            dbInfo.site = site;

					// add the container object to a collection.
						dbInfoCollection.add(dbInfo);
			}

				// Convert the collection to an array.
					return (ContainerResourceDO[]) dbInfoCollection
					    .toArray(new ContainerResourceDO[dbInfoCollection.size()]);
		}
        // No rows gives an empty array, not null.
        return new ContainerResourceDO[0];
		} catch (PersistencyHelperException e) {
			throw new ResourceDOException(e);
		}
	}

	/**
	 * Get all the instances in the database that belong to the crawl root.
	 * 
	 * @param crawlRoot crawl root to check.
	 * @return array of objects which match to the arguments.
	 */
	public static ContainerResourceDO[] getAllInstances(CrawlRootResourceDO crawlRoot)
	  throws ResourceDOException, PersistencyHelperException {

		PersistencyHelper ph = PersistencyHelperManager.getPersistencyHelper();
		try {

			// Get the general description of the Container
			// together with its MD hash value.
			//
	        ContainerResourceDO dbInfo = null;
		HashMap containerQuery = new HashMap(3);
	        containerQuery.put("CRAWL_ROOT_ID", new Integer(crawlRoot.getId()));
	        containerQuery.put("RESOURCE_MNGR_ID", new Integer(crawlRoot.getCrawlerInstance().getId()));
	        containerQuery.put("SITE_ID", new Integer(crawlRoot.getCrawlerInstance().getSite().getId()));
	        // This order differs from the cached lists, with the name read before the hash. It
	        // must match the reads below.
	        ArrayList columns = new ArrayList();
			columns.add("DMH_CONTAINER.CONTAINER_ID");
			columns.add("DMH_CONTAINER.PAR_CONTAINER_ID");
			columns.add("DMH_CONTAINER.CREATE_TIMESTAMP");
	        columns.add("DMH_CONTAINER.LAST_CHANGED");
			columns.add("DMH_CONTAINER.CONTAINER_TYPE_CD");
			columns.add("DMH_CONTAINER.ANALYSIS_STATUS_CD");
		columns.add("DMH_CONTAINER.CONTAINER_NAME");
			columns.add("DMH_CHAR_PROPERTY.CHAR_VALUE");
		HashMap charPropQuery = new HashMap(2);
			charPropQuery.put("CMPNT_TYPE_ID", new Integer(
	  ContainerTable.CONTAINER_CMPNT_TYPE_ID));
			charPropQuery.put("ATTR_TYPE_ID", new Integer(getMdHashExtensionID()));

	    OrderedPair identicalColumns = new OrderedPair("CONTAINER_ID", "RELATED_ID_1");
		OrderedPair extraIdenticalColumns = new OrderedPair("PAR_CONTAINER_ID", "RELATED_ID_2");
        Iterator allResults = ph.getAllJoinedTableValues(containerQuery,
        charPropQuery, ph.getTableByName("DMH_CONTAINER"),
        ph.getTableByName("DMH_CHAR_PROPERTY"),
        new OrderedPair[] {identicalColumns, extraIdenticalColumns},
        (String[])columns.toArray(new String[0]));

			if (allResults != null && allResults.hasNext()) {

				ArrayList dbInfoCollection = new ArrayList();

				// There is(are) a result row(s). Fill the data objects.
				//
				while (allResults.hasNext()) {
					Object[] result = (Object[]) allResults.next();

					// Populate the DO.
					//
					dbInfo = new ContainerResourceDO();

					int i = 0;
					dbInfo.id = ((Integer) result[i++]).intValue();
					dbInfo.parentId = (Integer) result[i++];
			if (dbInfo.parentId != null && dbInfo.parentId.intValue() == 0) {
				dbInfo.parentId = null;
			}
                dbInfo.created = (Timestamp) result[i++];
                dbInfo.lastUpdate = (Timestamp) result[i++];
                dbInfo.containerType = (String) result[i++];
				dbInfo.analyzed = ((String) result[i++])
				  .equalsIgnoreCase("C");
				dbInfo.pathName = new PathAccess((String) result[i++]);
                dbInfo.hashMD = (String) result[i++];
                dbInfo.version = getVersion(dbInfo.id);

                // Assign the stable members with the correct values
                dbInfo.crawlerInstance = crawlRoot.getCrawlerInstance();
                dbInfo.site = crawlRoot.getCrawlerInstance().getSite();
				dbInfo.crawlRoot = crawlRoot;
				
				// add the container object to a collection.
				dbInfoCollection.add(dbInfo);
			}

				// Convert the collection to an array.
				return (ContainerResourceDO[]) dbInfoCollection
				    .toArray(new ContainerResourceDO[dbInfoCollection.size()]);
			}
        return new ContainerResourceDO[0];
		} catch (PersistencyHelperException e) {
			throw new ResourceDOException(e);
		}
	}

	/**
	 * Create record of newly created directory.
	 * 
	 * @param site Object of site.
	 * @param crawler Object of crawler instance.
	 * @param crawlRoot Object of crawl root.
	 * @param pathName Full path name of container.
	 * @param parentDO parent directory or null if it has no parent.
	 * @param hash md hash value
	 * @param pFileSize Physical size of file
	 * @param pPhysicalLineOfCode Physical lines of code
	 * @return Record object stored in the database.
	 * @throws ResourceDOException
	 * @throws PersistencyHelperException
	 */
	public static ContainerResourceDO storeInstance(SiteResourceDO site,
	  CrawlerInstanceDO crawler, CrawlRootResourceDO crawlRoot, PathAccess pathName, 
	  ContainerResourceDO parentDO, String hash, long pFileSize, long pPhysicalLineOfCode)
	  throws ResourceDOException, PersistencyHelperException {

		// No modification timestamp is given, so null is passed on.
		return storeInstance(site, crawler, crawlRoot, pathName, null, parentDO, hash, pFileSize, pPhysicalLineOfCode);
	}

	/**
	 * Create record of newly created directory with specified "modified"
	 * timestamp value.
	 * 
	 * @param site Object of site.
	 * @param crawler Object of crawler instance.
	 * @param crawlRoot Object of crawl root.
	 * @param pathName Full path name of container.
	 * @param modified date of last modification.
	 * @param parentDO parent directory or null if it has no parent.
	 * @param hash md hash value
	 * @param pFileSize Physical size of file
	 * @param pPhysicalLineOfCode Physical lines of code
	 * @return Record object stored in the database.
	 * @throws ResourceDOException
	 * @throws PersistencyHelperException
	 */
	public static ContainerResourceDO storeInstance(SiteResourceDO site,
	  CrawlerInstanceDO crawler, CrawlRootResourceDO crawlRoot, PathAccess pathName, 
	  Timestamp modified, ContainerResourceDO parentDO, String hash, long pFileSize,
	  long pPhysicalLineOfCode)
	  throws ResourceDOException, PersistencyHelperException {

		// setParentId must run before store, because store writes PAR_CONTAINER_ID and the hash
		// using parentId. It may also store missing ancestor containers first.
		ContainerResourceDO container = new ContainerResourceDO(site, crawler,
	  crawlRoot, pathName, modified, hash, pFileSize, pPhysicalLineOfCode);
		container.setParentId(parentDO);
		container.store();
		return container;
	}

	/**
	 * Get an iterator of IDs of directories that their parent id matches 
	 * to the given one.
	 * 
	 * @param parentId ID of the parent directory.
	 * @return iterator of IDs of the directories.
	 * @throws PersistencyHelperException
	 */
	public static Iterator getIDsWithParentId(Integer parentId) 
	  throws PersistencyHelperException {
	  
		PersistencyHelper ph = PersistencyHelperManager.getPersistencyHelper();
		HashMap query = new HashMap();
		// For a null parent the value put in the query is the qualified column name
		// schema.DMH_CONTAINER.CONTAINER_ID, not an id. How it is matched is decided by
		// getAllTableValues.
		if(parentId == null) {
			query.put("PAR_CONTAINER_ID",
		  new StringBuffer().append(DbAdmin.getSchemaName()).append(".")
			  .append("DMH_CONTAINER").append(".").append("CONTAINER_ID")
			  .toString());
		} else {
			query.put("PAR_CONTAINER_ID", parentId);
		}
		Iterator allResults = ph.getAllTableValues(query, getTable(), 
		  new String[] {"CONTAINER_ID"}, true);
		ArrayList sons = new ArrayList();
		
		// A null result gives an empty iterator, never null.
		if (allResults == null) {
			return sons.iterator();
		}
		
		while(allResults.hasNext()) {
			Object[] data = (Object[])allResults.next();
			sons.add((Integer )data[0]);
		}
		
		return sons.iterator();
	}

	/**
	 * Delete the directory including all related files and directories,
	 * assuming this is the root of the sub-tree.
	 * @throws PersistencyHelperException
	 */
	public void deleteTree() throws PersistencyHelperException, ResourceDOException {
		// Contained resources are removed before this container's own record.
		PhysicalResourceDO.deleteResourcesWithContainerParentId(id);
		delete();
	}

	/**
	 * Get list of IDs of directories that are sons of this directory, but not
	 * appear in the list given as a parameter.
	 * 
	 * @param existingIDs forbidden IDs.
	 * @return iterator of object IDs.
	 * @throws PersistencyHelperException
	 */
	public Iterator getAllContainerSonsIDsExcept(List existingIDs)
	  throws PersistencyHelperException {
	  
		PersistencyHelper ph = PersistencyHelperManager.getPersistencyHelper();
		PersistencyFilter parentExceptFilter = new PersistencyFilter("AND");

		// Above 1000 ids the NOT IN list is not sent to SQL. The children are fetched and filtered
		// in Java instead. Exactly 1000 ids still goes to the database, and 1001 takes the
		// in-memory path.
		if( existingIDs.size()  > 1000) {
			return getAllContainerSonsIDsExceptMemory( existingIDs ); // the filter is too big for SQL, do it in java  
		}
		// Filter in the database
		try {
			// An empty list adds no NOT IN unit, so every child container is returned.
			if( existingIDs.size() > 0 ) {
				parentExceptFilter.add( new PersistencyFilterUnit("CONTAINER_ID",
			  "NOT IN", existingIDs));
			}
			parentExceptFilter.add( new PersistencyFilterUnit("PAR_CONTAINER_ID",
		  "=", new Integer(id) ));
				
		
			} catch (PersistencyFilterException e) {
					throw new PersistencyHelperException(e);
			}
		return extractIdFromArray( ph.getAllTableValues(
		  getTable(), parentExceptFilter, 
		  new String[]{ "CONTAINER_ID" }, true));

	}
	
	/**
	 * Gets array of one dimensional arrays (as returned from JDBC)
	 * and return an iterator on the first element of the internal
	 * arrays.
	 */
    private Iterator extractIdFromArray ( Iterator arrayIter ) {
        
        List result = new LinkedList();

        while (arrayIter.hasNext()) {
            result.add(((Object[])arrayIter.next())[0]);
        }

        return result.iterator();
        
    }

	/**
	 * Get list of IDs of files that are sons of this directory, but not
	 * appear in the list given as a parameter.
	 * 
	 * @param existingIDs forbidden IDs.
	 * @return iterator of object IDs.
	 * @throws PersistencyHelperException
	 */
	public Iterator getAllFileSonsIDsExcept(List existingIDs)
	  throws PersistencyHelperException {

        PersistencyHelper ph = PersistencyHelperManager.getPersistencyHelper();
		PersistencyFilter parentExceptFilter = new PersistencyFilter("AND");

		if( existingIDs.size() > 1000) {
			return getAllFileSonsIDsExceptMemory( existingIDs );  // the filter is too big for SQL, do it in java       
		}
		// Filter in the database
		try {
			// An empty list adds no NOT IN unit, so every file in this container is returned.
			if( existingIDs.size() > 0 ) {
				parentExceptFilter.add( new PersistencyFilterUnit("FILE_ID",
			  "NOT IN", existingIDs));
			}
			parentExceptFilter.add(new PersistencyFilterUnit("CONTAINER_ID", "=", new Integer(id)));
					
			} catch (PersistencyFilterException e) {
				throw new PersistencyHelperException(e);
			}
    
    return extractIdFromArray( ph.getAllTableValues( 
      ph.getTableByName("DMH_FILE_TO_CONT"), parentExceptFilter, 
    new String[]{ "FILE_ID" }, true));
	
	}

	/**
	 * Gets the files not in the given parameter, as a simple java process.
	 * Used when the given parameter is too large for SQL execution which
	 * will fail otherwise.
	 * 
	 * @param existingIDs forbidden IDs.
	 * @return iterator of object IDs.
	 */
	public Iterator getAllFileSonsIDsExceptMemory( List existingIDs )
		  throws PersistencyHelperException {

		PersistencyHelper ph = PersistencyHelperManager.getPersistencyHelper();

		HashMap query = new HashMap();
		Iterator allResults = null;

		query.put("CONTAINER_ID", new Integer(id));
		allResults = ph.getAllTableValues(query, 
		  ph.getTableByName("DMH_FILE_TO_CONT"), new String[]{ "FILE_ID" }, true);
			
		List fileIDs = new LinkedList();
		while (allResults.hasNext()) {
			Object[] data = (Object[])allResults.next();
			// List.contains uses equals, so the ids must have the same wrapper type the database
			// returns. An Integer never equals a Long of the same value. The check is linear in
			// the list size for each row.
			if( ! existingIDs.contains( data[0] ) ) {
				fileIDs.add( data[0] );
			}
		}
					
		return fileIDs.iterator();
	}
	
	/**
	 * Gets the directories not in the given parameter, as a simple java process.
	 * Used when the given parameter is too large for SQL execution which
	 * will fail otherwise.
	 * 
	 * @param existingIDs forbidden IDs.
	 * @return iterator of object IDs.
	 */
	public Iterator getAllContainerSonsIDsExceptMemory( List existingIDs )
		  throws PersistencyHelperException {

		PersistencyHelper ph = PersistencyHelperManager.getPersistencyHelper();

		HashMap query = new HashMap();
		Iterator allResults = null;

		query.put("PAR_CONTAINER_ID", new Integer( id ) );
		allResults = ph.getAllTableValues( query, ph.getTableByName("DMH_CONTAINER"),
		  new String[]{ "CONTAINER_ID" }, true );
		
		List containersIDs = new LinkedList();
		while (allResults.hasNext()) {
			Object[] data = (Object[])allResults.next();
			// Same rule as for files: equals-based lookup, so the id types must match the database
			// values.
			if( ! existingIDs.contains( data[0] ) ) {
				containersIDs.add( data[0] );
			}
		}
			
		return containersIDs.iterator();
	}
	
	/**
	 * Delete all the directories with root as parent
	 * and all their sons, grandsons and so on, and all the 
	 * files that are connected to each deleted container.
	 * 
	 * @param crawlRoot crawl root to delete all its containers.
	 * @throws ResourceDOExcpetion if the operation failed.
	 * @throws PersistencyHelperException if the operation failed.
	 */
	public static void deleteInstancesUnderCrawlRoot( CrawlRootResourceDO crawlRoot )
		throws ResourceDOException, PersistencyHelperException {
		PersistencyHelper ph = PersistencyHelperManager.getPersistencyHelper();

		try {
			HashMap query = new HashMap();
			
			// Retrieves all the records
			query.put( "CRAWL_ROOT_ID", new Integer( crawlRoot == null ? 0 : crawlRoot.getId() ) );
			// Only top-level containers of the crawl root, those stored with parent 0, are
			// selected and removed by the final delete. Their descendants go through
			// deleteResourcesWithContainerParentId.
			query.put( "PAR_CONTAINER_ID", new Integer( 0 ));
			Iterator allResults = ph.getAllTableValues( query, getTable(), 
			  new String[]{ "CONTAINER_ID", "CONTAINER_NAME" }, true );
			
			// Validates that we got something returned from the DB.
			if (allResults == null) {
				// Nothing to delete. Exiting!
				return;               
			}
			List visiting = new LinkedList();
			
			// Iterates the results, deleting each row and the associated rows from all the rest of the tables.
			while (allResults.hasNext()) {
				Object[] data = (Object[])allResults.next();
				PhysicalResourceDO.deleteResourcesWithContainerParentId((Integer)data[0]);
				visiting.add( data );
			}

            // The visitors get every [CONTAINER_ID, CONTAINER_NAME] row before any container
            // record is removed. The row order matches the column order requested above.
            ResourceDO.visitBeforeDelete( visiting.iterator() );

			// Deletes all the records with the given criteria.  
            ph.deleteRecord(getTable(),query);
		} catch(AssetLocatorException e) {
				throw new ResourceDOException(e);
		} 
	}

	/**
	 * Delete the directory with all related files and directories.
	 * 
	 * @param id ID of directory to delete.
	 * @throws PersistencyHelperException
	 * @throws ResourceDOException
	 */
	public static void deleteInstanceTree(int id)
	  throws PersistencyHelperException, ResourceDOException {

		// Only the id is set on this temporary object. deleteTree needs nothing else from it.
		ContainerResourceDO c = new ContainerResourceDO();
		c.id = id;
		c.deleteTree();
	}

	/**
	 * Delete the directory. Not with all its sons.
	 * 
	 * @param id ID of directory to delete.
	 * @throws PersistencyHelperException
	 */
	public static void deleteInstance(int id)
	  throws PersistencyHelperException { 
	  
		// Only the id is set; any contained files and sub-directories are left in place.
		ContainerResourceDO c = new ContainerResourceDO();
		c.id = id;
		c.delete();
	}
	
	/**
	 * Get the list of all the descendants of the given container
	 * This include all the sons, sons of the sons, and so on...
	 * 
	 * @param container if the container to analyze.
	 * @return array of the descendants, can be empty.
	 * @throws ResourceDOException	if one of the descendants could not
	 * 								be retrieved. 
	 * @throws PersistencyHelperException
	 */	
	public static ContainerResourceDO[] getAllRecurseInstancesWithParent(ContainerResourceDO container)
	  throws ResourceDOException, PersistencyHelperException {
		ArrayList result = new ArrayList();
		ArrayList sons = new ArrayList();
		ContainerResourceDO[] level = getAllInstancesWithParent(container);
		for (int i=0;i<level.length;i++) {
			result.add(level[i]);
			sons.add(level[i]);
		}
		// This is a breadth-first walk with sons used as a queue. Results come out level by level.
		// It assumes the parent links form a tree; a parent cycle would keep the loop running.
		// Each level costs one query per container.
		while (!sons.isEmpty()) {
			ContainerResourceDO son = (ContainerResourceDO)sons.remove(0);
			level = getAllInstancesWithParent(son);
			for (int i=0;i<level.length;i++) {
				result.add(level[i]);
				sons.add(level[i]);
			}
		}
		return (ContainerResourceDO[])result.toArray(new ContainerResourceDO[result.size()]);
	}


	/**
	 * Get all the sons of the input directory.
	 * 
	 * @return array of children.
	 * @throws ResourceDOException if one of the children cannot be retrieved.
	 * @throws PersistencyHelperException
	 */
	public static ContainerResourceDO[] getAllInstancesWithParent(ContainerResourceDO container)
	  throws ResourceDOException, PersistencyHelperException {
		
		PersistencyHelper ph = PersistencyHelperManager.getPersistencyHelper();
		try {

			// Get the general description of the Container
			// together with its MD hash value.
			//
			ContainerResourceDO dbInfo = null;

			HashMap containerQuery = new HashMap(3);
			// A null container puts a null PAR_CONTAINER_ID into the query.
			Integer containerId = container == null ? null : new Integer(container.getId());
			containerQuery.put("PAR_CONTAINER_ID", containerId);

			ArrayList columns = new ArrayList();
			// The column order must match the reads below: id, created, site, crawler, crawl root,
			// last changed, type, status, name, hash.
			columns.add("DMH_CONTAINER.CONTAINER_ID");
			columns.add("DMH_CONTAINER.CREATE_TIMESTAMP");
			columns.add("DMH_CONTAINER.SITE_ID");
			columns.add("DMH_CONTAINER.RESOURCE_MNGR_ID");
			columns.add("DMH_CONTAINER.CRAWL_ROOT_ID");
			columns.add("DMH_CONTAINER.LAST_CHANGED");
			columns.add("DMH_CONTAINER.CONTAINER_TYPE_CD");
			columns.add("DMH_CONTAINER.ANALYSIS_STATUS_CD");
			columns.add("DMH_CONTAINER.CONTAINER_NAME");
			columns.add("DMH_CHAR_PROPERTY.CHAR_VALUE");
		
			HashMap charPropQuery = new HashMap(2);
			charPropQuery.put("CMPNT_TYPE_ID", new Integer(
			ContainerTable.CONTAINER_CMPNT_TYPE_ID));
			charPropQuery.put("ATTR_TYPE_ID", new Integer(getMdHashExtensionID()));

            OrderedPair identicalColumns = new OrderedPair("CONTAINER_ID", "RELATED_ID_1");
			OrderedPair extraIdenticalColumns = new OrderedPair("PAR_CONTAINER_ID", "RELATED_ID_2");
			Iterator allResults = ph.getAllJoinedTableValues(containerQuery,
			  charPropQuery, ph.getTableByName("DMH_CONTAINER"),
			  ph.getTableByName("DMH_CHAR_PROPERTY"),
				  new OrderedPair[] {identicalColumns, extraIdenticalColumns},
				  (String[])columns.toArray(new String[0]));

			if (allResults != null && allResults.hasNext()) {

				ArrayList dbInfoCollection = new ArrayList();

				// There is(are) a result row(s). Fill the data objects.
				//
				while (allResults.hasNext()) {
					Object[] result = (Object[]) allResults.next();

					// Populate the DO.
					//
					dbInfo = new ContainerResourceDO();

					int i = 0;
					dbInfo.id = ((Integer) result[i++]).intValue();
					// The parent id comes from the argument rather than the row, so no 0-to-null
					// mapping happens here. A null container leaves parentId null in every result.
					dbInfo.parentId = containerId;

					dbInfo.created = (Timestamp) result[i++];

					dbInfo.site = SiteResourceDO.getSingleInstance((Integer) result[i++]);

					dbInfo.crawlerInstance = CrawlerInstanceDO.getSingleInstance(((Integer) result[i++]).intValue(), dbInfo.site);

					dbInfo.crawlRoot = CrawlRootResourceDO.getSingleInstance(((Integer) result[i++]).intValue());

					dbInfo.lastUpdate = (Timestamp) result[i++];

					dbInfo.containerType = (String) result[i++];

					dbInfo.analyzed = ((String) result[i++])
					  .equalsIgnoreCase("C");

					dbInfo.pathName = new PathAccess((String) result[i++]);

					dbInfo.hashMD = (String) result[i++];

					dbInfo.version = getVersion(dbInfo.id);

					// add the container object to a collection.
					dbInfoCollection.add(dbInfo);
				}

				// Convert the collection to an array.
				return (ContainerResourceDO[]) dbInfoCollection
				    .toArray(new ContainerResourceDO[dbInfoCollection.size()]);
			}
					return new ContainerResourceDO[0];
		} catch (PersistencyHelperException e) {
			throw new ResourceDOException(e);
		}
	}

	/**
	 * Update all the properties of a stored Data Object to DB.
     * @throws ResourceDOException if the operation failed.
     * @throws PersistencyHelperException if the operation failed.
	 */
	public void update() throws ResourceDOException, PersistencyHelperException {

		// A clean object causes no database access.
		if (!isDirty()) {
			return;
	}

		PersistencyHelper ph = PersistencyHelperManager.getPersistencyHelper();
		try {

			HashMap query = new HashMap();
			query.put("CONTAINER_ID", new Integer(id));

			HashMap values = new HashMap();

			if (isCreatedDirty()) {
				values.put("CREATE_TIMESTAMP", created);
			}

			if (isPathNameDirty()) {
				values.put("CONTAINER_NAME", pathName);
		}

			if (isLastUpdateDirty()) {
				values.put("LAST_CHANGED", lastUpdate);
		}

			if (isAnalyzedDirty()) {
				values.put("ANALYSIS_STATUS_CD",
			  analyzed ? "C" : "E");
		}
		
			if (isCrawlRootDirty()) {
				values.put("CRAWL_ROOT_ID", new Integer(crawlRoot == null ? 0 :
			  crawlRoot.getId()));
		    }

		if (isContainerTypeDirty()) {
			values.put("CONTAINER_TYPE_CD", containerType);
		}

		// The container row is not touched when only the hash or the version changed.
		if (values.size() > 0) {
			ph.updateTableValues(ph.getTableByName("DMH_CONTAINER"),
			  values, query, false);
		}

			if(isHashMdDirty()) {
				// The hash row is keyed by parentId, which must match what was stored.
				updateMdHashValue( ph, ContainerTable.CONTAINER_CMPNT_TYPE_ID, parentId);
			}

			if (isVersionDirty()) {
				// The maps are reused, so they are cleared first. Otherwise earlier container
				// columns would be sent to the attribute table.
				values.clear();
				query.clear();
				query.put("CONTAINER_ID", new Integer(id));
				query.put("ATTR_TYPE_ID", new Integer(
			  PhysicalResourceDO.getVersionExtensionID()));
				values.put("ATTR_CHAR_VALUE", version);
				ph.updateTableValues(ph.getTableByName("DMH_CONT_CHAR_ATTR"),
			  values, query, false);
		}

			// Flags are cleared only after all writes succeed. On an exception they stay dirty, so
			// a later update retries them.
			setClean();
			
		} catch (PersistencyHelperException e) {
			throw new ResourceDOException(e);
		}
		}

	/**
	 * Check if a path lies under another path, comparing the cleaned
	 * path names.
	 * 
	 * @param parentPath full path name of the container to check.
	 * @param accessPath full path name to check against.
	 *
	 * @return true if parentPath starts with accessPath.
	 */
	private boolean isContaining(String parentPath, String accessPath) {
		// This is a plain string prefix test on the cleaned paths, not a test of whole path
		// segments. For example, if the cleaned forms are "/a/bc" and "/a/b", the result is true.
		return new PathManipulator(parentPath).getClean().startsWith(
		  new PathManipulator(accessPath.toString()).getClean());
	}

	/**
	 * This routine sets the parentId for an existing directory.
	 * If no parent is given, the parent directory is looked up by path
	 * and stored if it lies under the crawl root path and is not yet stored.
	 * 
	 * @param parent parent directory.
	 * 
	 * @throws ResourceDOException if the operation failed.
	 * @throws PersistencyHelperException if the operation failed.
	 */
	protected void setParentId(ContainerResourceDO parent)
		throws ResourceDOException, PersistencyHelperException {

		// A null parent means the parent is found from this object's own path, so pathName,
		// crawlRoot, site and crawlerInstance must already be set. A path with no parent component
		// leaves parentId unchanged.
		if (parent == null) {
			File file = new File(pathName.toString());
			
			// Checks if this file has a parent.
			String parentPathName = file.getParent();
			if (parentPathName != null ) {
				PathAccess parentPath = new PathAccess(parentPathName);
                String accessPath = crawlRoot.getProperty("path");
				// Parents outside the crawl root path are never looked up or created, and parentId
				// is left as it was. The top container under the root therefore ends up with a
				// null parent, which store writes as 0.
				if (isContaining(parentPath.toString(), accessPath)) {
					parent = getSingleInstance(site, crawlerInstance, parentPath);
					if(parent==null){
						// No stored parent exists yet, so one is created here. storeInstance calls
						// setParentId(null) on that new parent, so missing ancestors are created
						// recursively, stopping at the first one already stored or outside the
						// crawl root path. The new parent copies this container's hash and gets -1
						// for size and lines. File.lastModified returns 0 for a path that does not
						// exist, which gives an epoch timestamp.
						parent = storeInstance(site, crawlerInstance, crawlRoot, parentPath,
							  new Timestamp(file.lastModified()), null, getHashMD(), -1, -1);
					}
					parentId = new Integer(parent.id);
				}
			}
		} else {
	        parentId = new Integer(parent.id);
		}
	}

	/**
	 * Store record of this data object in the database, together with
	 * its MD hash, version and application connections.
	 * 
	 * @throws ResourceDOException if the operation failed.
	 * @throws PersistencyHelperException if the operation failed.
	 */
	protected void store() throws ResourceDOException, PersistencyHelperException {

		PersistencyHelper ph = PersistencyHelperManager.getPersistencyHelper();

		HashMap query = new HashMap();
		// These values become the columns of the new container record.
		query.put("CRAWL_ROOT_ID", new Integer(crawlRoot.getId()));
	query.put("RESOURCE_MNGR_ID", new Integer(crawlerInstance
	  .getId()));
	query.put("LAST_CHANGED", created);
		query.put("CONTAINER_NAME", pathName);
		query.put("SITE_ID", new Integer(site.getId()));
		query.put("CONTAINER_TYPE_CD", containerType);
		query.put("ANALYSIS_STATUS_CD", analyzed ? "C"
		  : "E");
		if(parentId == null) {
			// A root container is stored with parent id 0, never NULL. The readers map 0 back to
			// null, and connectToApplication uses the same 0.
			query.put("PAR_CONTAINER_ID", new Integer(0));
		} else {
			query.put("PAR_CONTAINER_ID", parentId);
		}

		try {
			// The candidate key is derived from the path and the crawler id. The same pair always
			// yields the same value.
			storeNewRecord(ph.getTableByName("DMH_CONTAINER"), "CONTAINER_ID", 
			  HashX.hash(pathName.toString(), crawlerInstance.getId()), query, 
			  false);
		} catch (ResourceDOException e) {
			// The failure is rewrapped with a container-specific message, and the original is kept
			// as the cause.
			throw new ResourceDOException(MsgMgr.dmh5348e(), e);
		}

		// The hash is stored after the container record, because it is keyed by this container's
		// id and parentId.
		storeMdHash(ContainerTable.CONTAINER_CMPNT_TYPE_ID, parentId );

		// A null or blank version is not written.
		if (version != null && !version.trim().equals("")) {
			storeVersion(ph.getTableByName("DMH_CONT_CHAR_ATTR"), "CONTAINER_ID");
		}
		
		// Every application held in applications is linked, using the id set by the store above.
		for (int i = 0; i < applications.length; i++) {
			connectToApplication(applications[i]);
		}
	}

	/**
	 * Get type of the directory, taken from type domain.
	 * 
	 * @return the container type.
	 */
	public String getContainerType() {
		return containerType;
	}

	/**
	 * Check if the type of the container has been changed.
	 * @return true if the type is not the type in the database.
	 */
	public boolean isContainerTypeDirty() {
	return containerTypeDirty;
	}

	/**
	 * Update type of the container.
	 * @param containerType new container type - taken from
	 * 						domain "container_types" 
	 */
	public void setContainerType(String containerType) {
		this.containerType = containerType;
		containerTypeDirty = true;
	}

	/**
	 * @see PhysicalResourceDO#isDirty()
	 */
	public boolean isDirty() {
		return super.isDirty()
	 || containerTypeDirty;
	}
	
	/**
	 * The superclass flags are reset first, then this class's own flag.
	 */
	protected void setClean() {
		super.setClean();
		containerTypeDirty = false;
	}

	/**
	 * Get Related/Associated applications.
	 * @return application associated with the container.
	 * @throws ResourceDOException if the operation failed.
	 * @throws PersistencyHelperException if the operation failed.
	 */
	public ApplicationResourceDO[] getApplications() throws ResourceDOException, PersistencyHelperException {

		// The applications are loaded once and then cached. Later database changes are not seen by
		// this object.
		if (applicationsInitialized) {
			return applications;
		}
		
		// The lookup uses the same id, parentId and type 23 that connectToApplication writes.
		applications = ApplicationResourceDO.getAllInstances(id, parentId, PhysicalResourceToApplicationTable.RELATIONSHIP_CODE_CONTAINER_VALUE);
		applicationsInitialized = true;
		return applications;
	}

	/**
	 * Connect the container with an application.
	 * 
	 * @param application 
	 * @throws ResourceDOException if the operation failed.
	 * @throws PersistencyHelperException if the operation failed.
	 */
	private void connectToApplication(ApplicationResourceDO application) 
		throws ResourceDOException, PersistencyHelperException {
		
		PersistencyHelper ph = PersistencyHelperManager.getPersistencyHelper();
		try {
			HashMap query = new HashMap();
			query.put("APPLICATION_ID", new Integer(application.getId()));
			query.put("RELATED_ID_1", new Integer(id));
			// A null parent is written as 0, the same way store writes PAR_CONTAINER_ID.
			if(parentId == null) {
				query.put("RELATED_ID_2", new Integer(0));
			} else {
				query.put("RELATED_ID_2", parentId);
			}
			query.put("RELATIONSHIP_CD", new Integer(PhysicalResourceToApplicationTable.RELATIONSHIP_CODE_CONTAINER_VALUE));
			query.put("CMPNT_TYPE_ID", new Integer(ContainerTable.CONTAINER_CMPNT_TYPE_ID));
			ph.saveRecord(ph.getTableByName("DMH_APPL_CMPNT"), query, false);
		} catch (PersistencyHelperException e) {	
			throw new ResourceDOException(e);
		}
	}

    /**
     * Gets the Full Path Name of the Container.
     * 
     * @return PathAccess object with the Full Path
     */
    public PathAccess getFullPathName () {
        return this.pathName;
    }

  /**
   * Delete a resource recrod from the data base
   * @throws PersistencyHelperException
   */
  public void delete() throws PersistencyHelperException {
    delete(getTable(),new String[]{"CONTAINER_ID", "CONTAINER_NAME"});
  }
}
