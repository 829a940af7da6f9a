package com.ibm.assetlocator.persistency;

import com.ibm.assetlocator.crawler.persistencyObjects.DeleteVisitor;
import com.ibm.assetlocator.util.AssetLocatorException;
import com.ibm.dmh.db.DbTable;
import com.ibm.wsaa.util.ConfigMgr;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Base class for data objects that are stored in the DB under a numeric id.
 */
public abstract class ResourceDO {
	/**
	 * Add a visitor that defines an operation that is performmed before each
	 * delete.
	 * 
	 * @param visitor
	 */
	public static void addDeleteVisitor(DeleteVisitor visitor)
	{
		// The list is static and shared by every ResourceDO subclass. It is created on the first
		// add.
		if(deleteVisitors == null)
			deleteVisitors = new LinkedList();
		
		deleteVisitors.add(visitor);
	}
	/**
	 * Remove this visitor if it is part of the before delete visitor list. 
	 * This method should be called in a matching operation to the add method.
	 * note that the calling class should keep a reference to the visitor it added
	 * in order to know what it can remove. 
	 * @param visitor the vistor instance to remove from the visitor list
	 * 
	 */
	public static void removeDeleteVisitor(DeleteVisitor visitor)
	{
		if(deleteVisitors == null)
			return;
		// Removes the first element equal to visitor. A visitor added twice needs two removes.
		deleteVisitors.remove(visitor);
	}
	
	/**
	 * @return number of delete visitors (helpful when removing visitors)
	 */
	public static int getDeleteVisitorsNumber() {
		if(deleteVisitors == null)
			return 0;
		else
			return deleteVisitors.size();
	}
	/**
	 * Visit before deleting value. The behavior depends on the visitor
	 * that was added.
	 * @param value value that is going to be deleted and should be visited.
	 * @return values that are truly going to be deleted. 
	 */
	protected static Iterator visitBeforeDelete(Object[] value)
		throws AssetLocatorException {
		
		List temp = new LinkedList();
		// With no visitors, the value is not passed through. The result is empty.
		if(deleteVisitors == null)
			return temp.iterator();
		
		temp.add(value);		
		return visitBeforeDelete(temp.iterator());
	}
	
	/**
	 * Visit before deleting value. The behavior depends on the visitor
	 * that was added.
	 * @param values iterator of values that are going to be deleted and should be visited.
	 * @return iterator of values that are truly going to be deleted.
	 */
	protected static Iterator visitBeforeDelete(Iterator values)
		throws AssetLocatorException {
		if(deleteVisitors == null)
			return new LinkedList().iterator();
		Iterator result = new LinkedList().iterator();		
		Iterator iter = deleteVisitors.iterator();
		DeleteVisitor visitor;
		List rows = new LinkedList();
		while(values.hasNext())
			rows.add(values.next());
		
		// Every visitor gets its own iterator over the same rows. Only the last visitor's result
		// is returned. An empty list also returns an empty iterator.
		while(iter.hasNext()) {
			visitor = (DeleteVisitor)iter.next();
			result = visitor.performOperation(rows.iterator());
		}
		
		return result;
	}
	
	/**
	 * Get the retry count for inserting new record into
	 * database table (retry means different ID to use for inserting).
	 * @return retry count for inserting
	 */
	private int getInsertRetry() {
		// The count is read from configuration once and cached in a static field shared by all
		// instances. A non-numeric setting throws NumberFormatException.
		if (insertRetryCount == null) {
			insertRetryCount = new Integer(ConfigMgr.get("InternalConfiguration.Database.maxInsertRetryCount"));
		}
		return insertRetryCount.intValue();
	}

	
	/**
	 * Only subclasses may be instantiated.
	 */
	protected ResourceDO() {
		super();
	}
	
	/**
	 * Store the contents of the DO into the DB.
	 * In order to create a stored record which can be retrieved using
	 * the getId() we need to override subclass using the storeNewRecord method.
	 * @exception ResourceDOException thrown when the object could not be stored.
	 * @exception PersistencyHelperException Thrown when there was an internal error using the DB.
	 */
	protected abstract void store() throws ResourceDOException, PersistencyHelperException;

	/**
	 * Returns the ID assigned when the record was stored. A DO that was
	 * not stored into the DB yet has no ID.
	 * @return ID of resource.
	 */
	public int getId() {
		// Returns DEFAULT_ID (-1) until storeNewRecord succeeds.
		return id;
	}

	/**
	 * Stores a new record into the DB so that it will be assigned
	 * a unique ID by the DB.
	 * Assumes no extra fields are used for uniqness.
	 * @param table table to store into
	 * @param idFieldName name of the ID returned by the operation
	 * @param initId first ID to check for an available ID to insert
	 * @param allowTruncate - allows truncation of record fields if they are too long
	 * @return ID of newly added record.
	 * @throws ResourceDOException the record could not be stored.
	 */
	protected int storeNewRecord(DbTable table, String idFieldName, int initId, Map query, boolean allowTruncate) throws ResourceDOException, PersistencyHelperException{
		// A null extra field means the ID column alone has to be unique.
		return storeNewRecord(table, idFieldName, null, initId, query, allowTruncate);
	}
	
	/**
	 * Stores a new record into the DB so that it will be assigned
	 * a unique ID by the DB.
	 * @param table table to store into
	 * @param idFieldName name of the ID returned by the operation
	 * @param extraFieldName extra field name that is used for uniqueness of entries.
	 * @param initId first ID to check for an available ID to insert
	 * @param allowTruncate - allows truncation of record fields if they are too long
	 * @return ID of newly added record.
	 * @throws ResourceDOException the record could not be stored.
	 */
	protected int storeNewRecord(DbTable table, String idFieldName, String extraFieldName, int initId, Map query, boolean allowTruncate) throws PersistencyHelperException, ResourceDOException {
		PersistencyHelper ph = PersistencyHelperManager.getPersistencyHelper();
		try{
			// The id changes only when the store succeeds. A failed store keeps the previous id,
			// and its exception is rethrown as ResourceDOException.
			this.id = ph.storeRecordUniquely(table,idFieldName, extraFieldName, initId,query, allowTruncate);
		} catch(PersistencyHelperException e ){
			throw new ResourceDOException(e);
		}
		return this.id;
	}
	
	/**
	 * Deletes the record of this object from the given table, where the
	 * first of fieldsName holds the id.
	 * This method <b> does not reset the internal id</b>(!!!)
	 * @exception PersistencyHelperException Thrown when there was an internal error using the DB.
	 */
	protected void delete(DbTable table, String[] fieldsName) throws PersistencyHelperException {
		PersistencyHelper ph = PersistencyHelperManager.getPersistencyHelper();
		Map query = new HashMap(1);
		// fieldsName[0] must be the id column. An empty array throws
		// ArrayIndexOutOfBoundsException.
		query.put(fieldsName[0], new Integer(id));
		//we may have visitors doing something before we delete 
		//(so lets get the values before the delete)
		if(getDeleteVisitorsNumber() > 0) {
			// Rows are read before deleteRecord, because afterwards they are gone. The visitors'
			// returned iterator is not used here.
			Iterator results = ph.getAllTableValues(query, table, fieldsName, true);
			try {
				visitBeforeDelete(results);
			}  catch (AssetLocatorException e) {
			   throw new PersistencyHelperException(e);
			}
		}//if
		// The id is not reset, so getId() still returns the deleted record's id.
		ph.deleteRecord(table,query);
	}

	/**
	 * -1 marks an object that has never been stored.
	 */
	private static final int DEFAULT_ID = -1; 
	/**
	 * ID of object which is set by the DB.
	 */
	protected int id = DEFAULT_ID;
	/**
	 * Number of times to retry inserting record into database.
	 */
	protected static Integer insertRetryCount = null;
	/**
	 * SQL error code for inserting a key or a key tuple that already exists in the DB table. 
	 */
	protected static final int SQL_DUPLICATE_ID_ERROR_NUM = -803;
	/**
	 * Visitors that define an operation that is performmed before each
	 * delete. Each visitor is asked to perform the operation before the DO
	 * is deleted (they are perfomed inorder).
	 */
	protected static List deleteVisitors = null;
}
