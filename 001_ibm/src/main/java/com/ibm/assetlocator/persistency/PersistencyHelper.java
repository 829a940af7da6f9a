package com.ibm.assetlocator.persistency;

import com.ibm.assetlocator.util.OrderedPair;
import com.ibm.dmh.db.DbTable;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This is a utilty interface which contains DB utility methods.
 * Instances are obtained through {@link PersistencyHelperManager}.
 * The instances of this class know how to access specific tables
 * and records under this tables.
 */
public interface PersistencyHelper {

	/**
	 * Gets a table representing the table in the DB with a given name.
	 * If no table exists for the given name the method returns null.
	 * @param tableName table to retrieve.
	 * @return table with given name null if the table does not exist.
	 */
	public DbTable getTableByName(String tableName);
	/**
	 * Stores a record into a database. For each entry add the value for the column name.
	 * @param table to store the record in.
	 * @param table_values array of values to store where each entry maps to the table columns defined for the table.
	 * @param allowTruncate - if set to true a long value that is stored in the DB is truncated to fit required DB length. 
	 * @exception PersistencyHelperException
	 */
	public void saveRecord(DbTable table, Map table_values, boolean allowTruncate) throws PersistencyHelperException;
	/**
	 * Delete from a table all those rows whose values are equal to the values in the array 'values'.
	 * @param table table which we delete rows from.
	 * @param colName the table's column name which we compare its values to those values in 'values' array.
	 * @param values the values we use for the 'equals to' comparison.
	 * @exception PersistencyHelperException
	 */
	public void deleteRecordsWith(DbTable table, String colName, List values) throws PersistencyHelperException;
	/**
	 * Delete records from a table. The records are selecetd according to
	 * a given WHERE clauce - key and values. 
	 * The records that are actually deleted are returned as a list of 
	 * arrays of Objects - entrances to the arrays correspond to the fieldsName
	 * values. Notice that the returned iterator is actually a DB iterator.
	 * @param table table to period delete from.
	 * @param table_values values used in the where clause (key corresponds to column name in "table" and a value for where clause).
	 * @param fieldsName names of colomns to get (imoirtant for records that got deleted)
	 * @exception PersistencyHelperException
	 */
	public Iterator deleteRecords(DbTable table, Map table_values, String[] fieldsName) throws PersistencyHelperException;
	/**
	 * Deletes from the given table the records where table_names value is mapped to the DB column name accessing column values.
	 * @param table which to delete from.
	 * @param table_names key is the name of a field in the table. value is the value of that field we want to locate
	 * @exception PersistencyHelperException
	 */
	public void deleteRecord(DbTable table, Map table_names) throws PersistencyHelperException;
	/**
	 * Gets to the given table and select just one value where table_names value is mapped to the DB column name accessing column values.
	 * @param table which to query with the table names configured for the project.
	 * @param table_names key is the name of a field in the table. value is the value of that field we want to locate
	 * @param fieldsName names of the fields to get from the table.
	 * @exception PersistencyHelperException
	 */
	public Object[] getTableValues(Map table_names, DbTable table, String[] fieldsName) throws PersistencyHelperException;
	/**
	 * Gets two objects from a one-to-one association. 
	 * Gets to the given 2 tables and selcts several fields where table_names value is mapped to the DB column name accessing column values.
	 * @param table_names_1 key is the name of a field in the table. value is the value of that field we want to locate
	 * @param table_names_2 key is the name of a field in the table. value is the value of that field we want to locate
	 * @param table1 first table
	 * @param table2 second table 
	 * @param joinFields pairs of fields used to join the two tables
	 * @param fieldsNames1 fields names of the fields to get
	 * @exception PersistencyHelperException
	 */
	public Iterator getAllJoinedTableValues(Map table_names_1, Map table_names_2, DbTable table1, DbTable table2, OrderedPair[] joinFields, String[] fieldsNames1) throws PersistencyHelperException;
	/**
	 * Takes the same parameters as getAllJoinedTableValues but returns an Object[] instead of an
	 * Iterator, as getTableValues does for a single table.
	 */
	public Object[] getJoinedTableValues(Map table_names_1, Map table_names_2, DbTable table1, DbTable table2, OrderedPair[] joinFields, String[] fieldsNames1) throws PersistencyHelperException;
	/**
	 * Gets to the given table and select the records where table_names value is mapped to the DB column name accessing column values.
	 * @param table which to query with the table names configured for the project.
	 * @param table_names key is the name of a field in the table. value is the value of that field we want to locate
	 * @param fieldsName names of the fields to get from the table.
	 * @param forDelete - true if we want to get a result set for deleting records, false otherwise 
	 * @exception PersistencyHelperException Thrown when there was an internal error reading the DB.
	 */
	public Iterator getAllTableValues(Map table_names, DbTable table, String[] fieldsName, boolean forDelete) throws PersistencyHelperException;
	/**
	 * Gets to the given table and select records that match the values for the filter.
	 * The records that are returned by the result set are only those with the given 
	 * fieldsName to DB column.
	 * @param table the table name may be one of the table in the DB or an alais for a complex query (depends on implementation).
	 * @param filter used to filter that records that will be returned by the DatabaseIterator (e.g. the select sql).
	 * @param fieldsName names of the fields to get from the table (in order of table's columns).
	 * @return iterator over the records matching the filter
	 * @exception PersistencyHelperException
	 * @param forDelete - true if we want to get a result set for deleting records, false otherwise 
	 */
	public Iterator getAllTableValues(DbTable table, PersistencyFilter filter, String[] fieldsName,boolean forDelete) throws PersistencyHelperException;
	/**
	 * will only use the filter to find the records to remove.
	 * @param table
	 * @param f
	 * @exception PersistencyHelperException
	 */
	public void deleteRecords(DbTable table, PersistencyFilter f) throws PersistencyHelperException;
	/**
	 * Will delete the values and return an iterator to those records.
	 * @param table
	 * @param fieldsName
	 * @param f
	 * @return iterator that will "return" records values (e.g. the columns in fieldsNames of the records deleted)
	 * @exception PersistencyHelperException
	 */
	public Iterator deleteRecords(DbTable table, PersistencyFilter f, String[] fieldsName) throws PersistencyHelperException;
	/**
	 * Gets to the given table and select just one value where table_names value is mapped to the DB column name, and update its values with table_values.
	 * @param table which to query with the table names configured for the project.
	 * @param table_values key is the name of a field in the table. value is the value of that field we want to locate
	 * @param table_names the values for an ID clause.
	 */
	public void updateTableValues(DbTable table, Map table_names, Map table_values, boolean allowTruncate) throws PersistencyHelperException;
	/**
	 * Reset persistency for ending process.
	 * @exception PersistencyHelperException
	 */
	public void reset() throws PersistencyHelperException;
	
	/**
	 * Invoked when a transaction should be started.
	 * @return a boolean value indicating success or failure 
	 * @throws PersistencyHelperException
	 */
	public boolean startTransaction(boolean isAutoCommit) throws PersistencyHelperException;
	/**
	 * Invoked when a transaction should be commited
	 * @throws PersistencyHelperException
	 */
	public void commitTransaction() throws PersistencyHelperException;
	/**
	 * Invoked when the working transaction-context should be put back to the state it was prior to a transaction start
	 * @throws PersistencyHelperException
	 */
	
	public void rollbackTransaction() throws PersistencyHelperException;
	/**
	 * Using the given table will look for the number of records that match the clause.
	 * @param table_names
	 * @param table
	 * @param distinct
	 * @throws PersistencyHelperException
	 * @return number of records in the given table(s) (using the same format as table_names to specify the effect)
	 */
	public int countRecords(Map table_names, DbTable table, boolean distinct) throws PersistencyHelperException;
	
	/**
	 * This method executes the given sql. The sql can be any type of sql.
	 * @param sql
	 */
	public Iterator execSQL(String sql) throws PersistencyHelperException;
	/**
	 * Used to save a record in the DB when you need a unique ID for the object being put in the DB.
	 * we know how to make it unique by using the uiniqueIdFieldName.
	 * This method will asume that the given id fields are an SMALLINT.<br>
	 * This method will first try to insert a record in the DB using "+1" to the given id (if one exists).
	 * If the insertion failed because the record already exists we will use "+1" to the id we tried... etc'
	 * If the insertion succeeded we will return the ID that got inserted.
	 * 
	 * IMPORTANT: the table may have more then one column and the given uniqueIdFieldName 
	 * will be used as part of the key as will the extraIdFieldName (e.g. two columns form a composite key)<br>
	 *  
	 * min and max for parameters expect SMALLINT values.
	 * 
	 * @param table table to query and insert values from (the only fields that will be selected are the
	 *              one mentioned by key names in newRecordData)
	 * @param uniqueIdFieldName name of field that uniquely identifies records together with the extraIdFieldName (if exists).
	 *                          This field name should be kept as short as possible so the statements will be short as a result. 
	 * @param extraIdFieldName an extra unique field that uniquely identifies records togther with the uniqueIdFieldName. 
	 * @param minId minimum value to start the search from (inclusive)
	 * @param newRecordData key is the name of the field in the record, value is the value for the field. Note that all values except the uniqueIdFieldName are used to identify the record in the table.
	 * @param allowTruncate - if set to true a long value that is stored in the DB is truncated to fit required DB length.
	 * @return newly inserted id for the data
	 * @throws PersistencyHelperException
	 */
	public int storeRecordUniquely(DbTable table, String uniqueIdFieldName, String extraIdFieldName, int minId, Map newRecordData, boolean allowTruncate) throws PersistencyHelperException;
}
