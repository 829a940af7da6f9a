/*
 * Builds SQL text from DbTable metadata and column-to-value maps or PersistencyFilter objects, and
 * runs it through a DBExecutorManager that the constructor creates from configured lock retry,
 * sleep time and tolerated error codes. Saves, updates and map-based selects use executors from
 * static DBExecutorManager factories. Deletes, counts, joins and filter selects are built here as
 * plain strings and run through executeSql. The single-row read methods call their all-rows
 * counterparts and throw when a second row exists. Transactions work on the thread connection from
 * DbAdmin: startTransaction turns auto-commit off, and commit or rollback turn it back on.
 */
package com.ibm.assetlocator.persistency;

import com.ibm.assetlocator.persistency.dbExecutor.DBExecutor;
import com.ibm.assetlocator.persistency.dbExecutor.DBExecutorManager;
import com.ibm.assetlocator.util.AssertUtil;
import com.ibm.assetlocator.util.OrderedPair;
import com.ibm.assetlocator.util.Util;
import com.ibm.assetlocator.util.pathaccess.PathAccess;
import com.ibm.dmh.db.DbAdmin;
import com.ibm.dmh.db.DbColumn;
import com.ibm.dmh.db.DbTable;
import com.ibm.dmh.db.DbUtil;
import com.ibm.dmh.logger.Logger;
import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.dmh.msg.MsgMgr;
import com.ibm.wsaa.util.ConfigMgr;
import com.ibm.wsaa.util.ConfigRuntimeException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;

/**
 * Database backed persistency helper: builds SQL statements for DbTable
 * objects and runs them through a DBExecutorManager.
 */

public class DBPersistencyHelper implements PersistencyHelper
{

	/**
	 * Used when the configured retry count is missing or not an integer; it reaches
	 * DBExecutorManager through mLockRetryCount.
	 */
	protected static final int LockRetryCountDefault = 10;
	/**
	 * Set by initLockRetryCount, which the constructor runs before it builds mDBExecutorManager,
	 * so the manager receives the configured value.
	 */
	private int mLockRetryCount = 0;
	/**
	 * storeRecordUniquely compares a failed save's SQLException error code with this value to
	 * decide whether to retry with the next id.
	 */
	protected static final int SQL_DUPLICATE_ID_ERROR_NUM = -803;

	Logger logger = null;
	private String SCHEMA;

	/**
	 * Integer error codes from configuration; the TreeSet drops duplicates. The constructor must
	 * create it before initConfigValues fills it, and the same Set is handed to the manager.
	 */
	private Set mSQLErrorForTolerance = null;
	
	/**
	 * Kept at zero or above by initSleepTime and passed to the manager.
	 */
	private int mSleepTime = 0;
	
	/**
	 * Passed to getSaveExecutor on every saveRecord; it becomes true only when the configured flag
	 * equals "true", ignoring case.
	 */
	private boolean mShouldGenerateDefualt = false;
	
	
	/**
	 * Order matters here. SCHEMA is read first because every statement builder prefixes table
	 * names with it, the tolerance set exists before configuration fills it, and the manager is
	 * created last so it sees the final config values.
	 */
	public DBPersistencyHelper() throws PersistencyHelperException
	{
		logger = LoggerMgr.getMainLogger();
		SCHEMA = DbAdmin.getSchemaName();
		mSQLErrorForTolerance = new TreeSet(); 
		initConfigValues();
		mDBExecutorManager = new DBExecutorManager(this.mLockRetryCount, mSleepTime,mSQLErrorForTolerance);
		
	}

	private void initConfigValues()
	{
		mShouldGenerateDefualt=false;
        try
        {
           // A missing key raises ConfigRuntimeException, which is swallowed and leaves the flag
           // false.
           mShouldGenerateDefualt=ConfigMgr.get("InternalConfiguration.Database.addDefualts").equalsIgnoreCase("true");
        }
        catch (ConfigRuntimeException ret)
        {
        	
        }
		// These three calls fill mLockRetryCount, mSQLErrorForTolerance and mSleepTime, which the
		// constructor passes on right after this method returns.
		initLockRetryCount();
		initSQLError();
		initSleepTime();
	}
	
	public void reset()throws PersistencyHelperException
	{
		logger.log(3,"Called PersistencyHelper.reset() ***");
		// The manager is reset before the thread connection is closed, so its state is dropped
		// before the connection goes away.
		mDBExecutorManager.reset();
		DbAdmin.closeThreadConnection();
	}
	
	public void saveRecord(DbTable pTable, java.util.Map pValues, boolean pAllowTruncate) throws PersistencyHelperException
	{
		DBExecutor executor = null;
		try		
		{
			// The executor builds and binds the INSERT itself; an SQLException is turned into a
			// PersistencyHelperException by that same executor.
			executor = DBExecutorManager.getSaveExecutor(pTable,pValues,pAllowTruncate,mShouldGenerateDefualt);
			mDBExecutorManager.startExecution(executor); 
		}
		catch (SQLException sqle)
		{
			throw executor.getPersistencyHelperException(sqle);
		}
	}


	/****************************** handling delete statements ******************************************/
	private String createDeleteStatementString(DbTable table, Map whereClause) throws PersistencyHelperException
	{
		StringBuffer sqlString = new StringBuffer();

		// With a null or empty whereClause no WHERE is added, so every row of SCHEMA.TABLE is
		// deleted.
		sqlString.append(new StringBuffer().append("DELETE FROM ").append(SCHEMA).append(".").append(table.getName()).toString());

		if (whereClause != null) {
			if (whereClause.size() > 0)
		{
				sqlString.append(" WHERE ") ;
				// Each key becomes "COL = value", joined by AND in map iteration order. For
				// example {ID=3, NAME="a"} gives "ID = 3 AND NAME = 'a'".
				sqlString.append(buildStringFromMap(table, whereClause, "AND")) ;
			}

		}
		return sqlString.toString();
	}
	private String buildInQueySQL(String type, DbTable table, String columnName, List values) throws PersistencyHelperException
	{
		// type is put in front verbatim. For example "DELETE", table T, column ID and [1, 2] give
		// "DELETE FROM SCHEMA.T WHERE ID IN (1,2)".
		AssertUtil.pre (table != null, "table=null");
		if (columnName == null)
			throw new PersistencyHelperException(MsgMgr.dmh6053e(table.getName()));

		if (table.getColumn(columnName) == null)
			throw new PersistencyHelperException(MsgMgr.dmh6052e(columnName, table.getName()));

		StringBuffer sqlString = new StringBuffer();
		sqlString.append(type).append(" FROM ").append(SCHEMA).append(".").append(table.getName());

		// An empty list yields a statement with no WHERE that would touch every row, so callers
		// must check for it first, as deleteRecordsWith does.
		if (values.size() == 0)
			return sqlString.toString();

		sqlString.append(" WHERE ").append(columnName).append(" IN (");
		append(sqlString, values);
		sqlString.append(")");
		return sqlString.toString();

	}
	
	private String createDeleteInStatementString(DbTable table, String columnName, List values)throws PersistencyHelperException 
	{
		return buildInQueySQL("DELETE", table, columnName, values);
	}

	/**
	 * Strings and PathAccess values count as text; all other types are written as SQL literals
	 * without quotes.
	 */
	private boolean instanceLikeString(Object o)
	{
		return (o instanceof String || o instanceof PathAccess) ;
	}

	private boolean shouldUseLike(Object o) {
		return instanceLikeString(o);
	}

	/**
	 * Text and Timestamps are quoted; numbers and other objects are written with their toString.
	 */
	private boolean shouldAddQuotations(Object o) 
	{
		return (instanceLikeString(o) || o instanceof Timestamp);
	}

	private String buildStringFromMap(DbTable table, Map map, String seperatingString) throws PersistencyHelperException {
		StringBuffer result = new StringBuffer() ;
		boolean firstTime = true ;

		Iterator iter = map.keySet().iterator() ;
		while (iter.hasNext()) {
			String column = (String)iter.next() ;

			// Every key must name a column of the table; an unknown key throws before any SQL
			// runs.
			if (table.getColumn(column) == null) {
				throw new PersistencyHelperException(MsgMgr.dmh6052e(column, table.getName())) ;
			}

			if (firstTime) {
				result.append(column) ;
				firstTime = false ;
			} else {
				result.append(" ").append(seperatingString).append(" ").append(column) ;
			}

			result.append(" = ") ;

			Object value = map.get(column) ;
			boolean addQuotations = shouldAddQuotations(value) ;
			if (addQuotations) result.append("'") ;
			if (value instanceof Timestamp) {
				// Timestamps take the SQL text form from Util.formatSqlTimeStamp, wrapped in the
				// quotes added above.
				result.append(Util.formatSqlTimeStamp((Timestamp)value)) ;
			} else if (addQuotations) {
				// quotes inside a quoted literal are doubled
				result.append(value.toString().replace("'", "''")) ;
			} else {
				result.append(value) ;
			}
			if (addQuotations) result.append("'") ;
		}
		return result.toString() ;
	}
	/**
	 * Collections and Object arrays expand to comma-separated items, while a single value is
	 * appended directly. For example a list [1, "a", null] gives "1,'a',NULL".
	 */
	private void append(StringBuffer sb, Object o)
	{
		boolean addedAny = false;
		if (o instanceof Collection)
		{
			Collection collection = (Collection)o;
			Iterator iter = collection.iterator();
			while (iter.hasNext())
			{
				appendNonCollection(sb, iter.next());
				sb.append(",");
				addedAny = true;
			}
		}
		else if (o instanceof Object[])
		{
			Object[] array = (Object[])o;
			for (int i=0;i<array.length;i++)
			{
				appendNonCollection(sb, array[i]);
				sb.append(",");
				addedAny = true;
			}
		}
		else
		{
			appendNonCollection(sb, o);
			return ;
		}

		// The guard stops an empty collection from deleting the last character already in the
		// buffer, such as the "(" of an IN list.
		if (addedAny)
			sb.deleteCharAt(sb.length()-1);
	}
	private void appendNonCollection(StringBuffer sb, Object o)
	{
		if (o==null){
			// A null item becomes the bare NULL keyword, without quotes.
			sb.append("NULL");
			return;
		}

		boolean addQuotations = shouldAddQuotations(o);
		if (addQuotations) sb.append("'");
		if (o instanceof Timestamp) {
			sb.append(Util.formatSqlTimeStamp((Timestamp)o));
		} else if (addQuotations) {
			// quotes inside a quoted literal are doubled
			sb.append(o.toString().replace("'", "''"));
		} else {
			sb.append(o.toString());
		}
		if (addQuotations) sb.append("'");
	}

	/****************************** handling select statements ******************************************/
	private String createSelectPreparedStatementString(DbTable table, List whereColumns, Map whereMap, String columns[], boolean useEquals)throws PersistencyHelperException{
		// Produces a statement with ? placeholders in whereColumns order, so values must be bound
		// in that same list order; whereMap only decides LIKE versus =. For example columns {A},
		// whereColumns [ID, NAME], NAME="x%" and useEquals false give "SELECT A FROM SCHEMA.T
		// WHERE ID = ?  AND NAME LIKE ? ".
		StringBuffer sqlString = new StringBuffer();
		boolean firstTime = true;
		sqlString.append("SELECT ");
		for (int i=0; i<columns.length; i++)
		{
			if (!firstTime)
				sqlString.append(",");
			else
				firstTime = false;
			sqlString.append(columns[i]);
		}
		sqlString.append(new StringBuffer().append(" FROM ").append(SCHEMA).append(".").append(table.getName()).toString());
		firstTime = true;
		for( Iterator it=whereColumns.iterator(); it.hasNext(); )
		{
			String column = (String)it.next();
			if (firstTime)
			{
				sqlString.append(" WHERE ");
				sqlString.append(column);
				firstTime = false;
			}
			else
				sqlString.append(new StringBuffer().append(" AND ").append(column).toString());

			// A null or non-text value, or useEquals true, always gives "=".
			if (shouldUseLike(whereMap.get(column)) && !useEquals)
				sqlString.append(" LIKE ? ") ;
			else
				sqlString.append(" = ? ");
		}
		return sqlString.toString();
	}
	
	
	/**
	 * Every result column gets the SCHEMA prefix and a dot, so a name given as T1.ID becomes
	 * SCHEMA.T1.ID. The WHERE conditions come from both maps and the column pairs, all joined by
	 * AND.
	 */
	private String createJoinedSelectStatementString(DbTable table1, DbTable table2,
														Map whereClause1, Map whereClause2,
														OrderedPair[] identicalColumnsNames,
														String[] columns)
	{
		StringBuffer sqlString = new StringBuffer();
		boolean firstTime = true;
		sqlString.append("SELECT ");
		for (int i=0; i<columns.length; i++)
		{
			if (!firstTime)
				sqlString.append(",");
			else
				firstTime = false;
			sqlString.append(new StringBuffer().append(SCHEMA).append(".").append(columns[i]).toString());
		}
		sqlString.append(" FROM ");
		sqlString.append(new StringBuffer().append(SCHEMA).append(".").append(table1.getName()).toString());
		sqlString.append(new StringBuffer().append(",").append(SCHEMA).append(".").append(table2.getName()).toString());
		sqlString.append(" WHERE ");
		firstTime = true;

		String tableName1 = new StringBuffer().append(SCHEMA).append(".").append(table1.getName()).toString();
		if (whereClause1 != null )
		{
			// Conditions follow the table's 1-based column order, not map order. Map keys that are
			// not columns of the table are silently ignored here.
			for (int i=1;i<=table1.getNumColumns();++i)
			{
				String column = table1.getColumn(i).getName();
				if (whereClause1.containsKey(column))
				{
				  if (firstTime)
					 firstTime = false;
				  else
					 sqlString.append(" AND ");

				  sqlString.append(new StringBuffer().append(tableName1).append(".").append(column).toString());
				  // Note, that before appending the actual value, we must append the opperator.
				  if (table1.getColumn(column).getType() == java.sql.Types.CLOB)
					 sqlString.append(" like ");
				  else
					sqlString.append(" = ");

				  append(sqlString, whereClause1.get(column));
				}
			}
		}

		String tableName2 = new StringBuffer().append(SCHEMA).append(".").append(table2.getName()).toString();
		if (whereClause2 != null )
		{
			for (int i=1;i<=table2.getNumColumns();++i)
			{
				String column = table2.getColumn(i).getName();
				if (whereClause2.containsKey(column))
				{
					if (firstTime)
						firstTime = false;
					else
						sqlString.append(" AND ");

					// The qualified SCHEMA.TABLE.COLUMN form keeps same-named columns of the two
					// tables apart.
					sqlString.append(new StringBuffer().append(tableName2).append(".").append(column).toString());
					// Note, that before appending the actual value, we must append the opperator.
					if (table2.getColumn(column).getType() == java.sql.Types.CLOB)
						sqlString.append(" like ");
					else
						sqlString.append(" = ");

					append(sqlString, whereClause2.get(column));
				}
			}
		}
		
		// values of identical columns must be equal
		for (int i=0;i<identicalColumnsNames.length;i++)
		{
	 		String column1 = (String)identicalColumnsNames[i].getFirst();
	 		String column2 = (String)identicalColumnsNames[i].getSecond();
			
			if (firstTime)
			   firstTime = false;
			else
			   sqlString.append(" AND ");

			sqlString.append(new StringBuffer().append(tableName1).append(".").append(column1).toString());
			sqlString.append(" = ");
			sqlString.append(new StringBuffer().append(tableName2).append(".").append(column2).toString());
		}
		
		return sqlString.toString();
	}

	
	public Iterator deleteRecords(DbTable table, Map whereClause, String[] columnsName)throws PersistencyHelperException
	{
	
		// Rows are read with equality matching and the same where map that the delete uses, so the
		// iterator holds the rows as they were before deletion.
		Iterator recordsIterator = getAllTableValues(whereClause, table, columnsName,true);
		deleteRecord(table,whereClause);
		
		return recordsIterator;
	}
	
	private void delete(String statment) throws PersistencyHelperException{
		try
		{
			// Any exception, including a PersistencyHelperException from executeSql, is wrapped
			// again together with the statement text.
			executeSql(statment);
		}
		catch(Exception e)
		{
			throw new PersistencyHelperException(e,statment);
		}
	}

	/************************** constructor task *********************************************************************/

	// initialize the lock retry count
	// if no value is found we use LockRetryCountDefault
	private void initLockRetryCount()
	{
		mLockRetryCount=LockRetryCountDefault;

		try
		{
			// trim lets " 5 " parse. A missing key or a non-integer value such as "abc" leaves the
			// default.
			mLockRetryCount = Integer.parseInt(ConfigMgr.get("InternalConfiguration.Database.LockRetryCount").trim());
		}
		catch (NumberFormatException ret)
		{}
		catch (ConfigRuntimeException crt)
		{}
	}
	
	/************************** constructor tasks *********************************************************************/
	
	// initialize the set of tolerated SQL error codes
	// if there is no meaningful value the set stays empty
	private void initSQLError(){
		// get the data from configuration
		String errorCodeList = null;
		try
		{
			// A missing key leaves the set empty, so no error codes are tolerated.
			errorCodeList = ConfigMgr.get("InternalConfiguration.Database.Errors").trim();
		}
		catch (ConfigRuntimeException crt)
		{
			// empty set of errors
			return;
		}
		
		// if there is no errors, return
		if (errorCodeList == null)
		{
			// empty set of errors
			return;
		}
		
		// add the error to the list
		// errors separated by a comma, space or tab
		StringTokenizer tokenizer = new StringTokenizer(errorCodeList,", \t");
		// Tokens are split on comma, space or tab, and non-numeric tokens are skipped. For example
		// "5, 7\tabc" adds 5 and 7.
		while(tokenizer.hasMoreTokens())
		{
			Integer code=null;
			try
			{
				code=Integer.valueOf(tokenizer.nextToken());
			}
			catch (NumberFormatException ex2)
			{
				continue;
			}
			if(code==null)
			{
				continue;
			}
			mSQLErrorForTolerance.add(code);
		}
	}
	
	// intialize sleepTime value, if the propery value does not exist
	// put 0 as default
	private void initSleepTime()
	{
		mSleepTime=0;

		try
		{
			// A non-integer value keeps 0.
			mSleepTime = Integer.parseInt(ConfigMgr.get("InternalConfiguration.Database.SleepTime").trim());
		}
		catch (NumberFormatException ret)
		{}
		catch (ConfigRuntimeException crt)
		{}
		
		//Just to be sure that we do not have negative values in sleepTime
		
		mSleepTime=Math.max(mSleepTime,0);
	}
	
	/************************** end - constructor tasks *********************************************************************/

	/************************** execute and return iterator ***************************************************************/

	// throw an exception if SQL has problem
	private List executeSql(String pSQL) throws PersistencyHelperException
	{
		// Raw SQL goes through a generic executor. Callers read the returned list as one Object[]
		// per row, and a SQLException is converted by the executor that ran it.
		DBExecutor executor = DBExecutorManager.getSQLExecutor(pSQL);
		try
		{
			return mDBExecutorManager.startExecution(executor);
		}
		catch (SQLException sqlE)
		{
			throw executor.getPersistencyHelperException(sqlE);
		}
	}

	private List executePreparedStatement(DbTable pTable, List pColumns, Map pValues, String[] pColumnsName, boolean pUseEquals) throws PersistencyHelperException
	{
		// The executor gets the ordered key list together with the value map, so placeholders can
		// be bound in key order.
		DBExecutor executor = DBExecutorManager.getGeneralExecutor(pTable,pColumns,pValues,pColumnsName,pUseEquals);
		try
		{
			return mDBExecutorManager.startExecution(executor);
		}
		catch (SQLException sqlE)
		{
			throw executor.getPersistencyHelperException(sqlE);
		}
	}
	/***************************** end of execute and return iterator ****************************************************/

	public void deleteRecord(DbTable table, Map whereClause) throws PersistencyHelperException
	{
		AssertUtil.pre (table != null, "table=null");
		// A null or empty whereClause deletes every row in the table.
		delete(createDeleteStatementString(table, whereClause));
	}
	
	public void deleteRecordsWith(DbTable table, String columnName, List values) throws PersistencyHelperException 
	{
		AssertUtil.pre(table != null, "table=null");
		// Without this return, buildInQueySQL would produce a DELETE with no WHERE and remove
		// every row.
		if (values.size() == 0)
			return;
		delete(createDeleteInStatementString(table, columnName, values));
	}

	/**
	 * Sets the parameter at the given index according to the value's type,
	 * falling back to the column's default value or NULL when value is null.
	 */
	protected static void setAccordingToType(PreparedStatement preparedStatement, int index, DbColumn fi, Object value, String tableName) throws PersistencyHelperException 
	{
		// The chosen setter depends on the value's type: Timestamps become formatted strings and
		// PathAccess becomes its string. A collection is joined into one string only for CHAR,
		// CLOB, VARCHAR or type code -1 columns, and for any other column type it throws. A null
		// value uses the column default, NULL, or an error.
		try
		{
			if (value != null)
			{
				//
				// if the value is not null, we check its type to see which setWhateverType method to use.
				//
				if (value instanceof Timestamp)
					preparedStatement.setString(index, Util.formatSqlTimeStamp((Timestamp)value));
				else if (value instanceof PathAccess)
					preparedStatement.setString(index, value.toString());
				else
				{
					Object storedValue = null ;
					if (value instanceof Collection && (fi.getType()== java.sql.Types.CHAR 
													|| fi.getType()== java.sql.Types.CLOB
													|| fi.getType()== java.sql.Types.VARCHAR
													|| fi.getType()== -1))
					{ // in this case we must get a string as the list of values separated by comma
						StringBuffer sb = new StringBuffer() ;
						Iterator iter = ((Collection)value).iterator() ;
						while (iter.hasNext()) 
						{
							Object item = iter.next();
							// Each item is added through DbUtil.addValueSeparatedToField, and the
							// final string is trimmed before binding.
							DbUtil.addValueSeparatedToField(sb, item.toString());
						}
						storedValue = sb.toString().trim();
					} 
					else if (value instanceof Collection)
						throw new PersistencyHelperException(MsgMgr.dmh7628e(fi.getName(), tableName, value.toString())) ;
					else
					{
						storedValue = value ;
					}
					// take care of path access
					preparedStatement.setObject(index, (storedValue instanceof PathAccess) ? storedValue.toString() : storedValue);
	
				}
			} 
			else if (fi.getDefaultValue() == null)
			{
				// A null value for a column with no default and no NULL allowed is refused before
				// the statement runs.
				if (!fi.isAllowNull())
					throw new PersistencyHelperException(MsgMgr.dmh6050e(fi.getName(), tableName));
				else
					preparedStatement.setNull(index, fi.getType());
			}
			else if (fi.getType() == java.sql.Types.TIMESTAMP && ((String)fi.getDefaultValue()).compareToIgnoreCase("CURRENT TIMESTAMP")==0)
			{
				preparedStatement.setObject(index, new Timestamp((new Date()).getTime()));
			}
			else
			{
				//
				// if we got here, it means value is null and we have a non-null defaultValue
				// so we set the defaultValue of this column.
				//
				preparedStatement.setObject(index, fi.getDefaultValue());
			}
		}
		catch (SQLException e)
		{
			// The message carries the column, table, value and the value's class name, or "null"
			// when the value is null.
			throw new PersistencyHelperException(MsgMgr.dmh5351e(fi.getName(), tableName, String.valueOf(value),
					value == null ? "null" : value.getClass().getName()), e);
		}
	}


	public void updateTableValues(DbTable pTable, Map pValuesMap, Map pWhereMap, boolean pAllowTruncate) throws PersistencyHelperException
	{
		// The executor builds the SET part from pValuesMap and the condition from pWhereMap.
		DBExecutor executor = DBExecutorManager.getUpdateExecutor(pTable,pValuesMap,pWhereMap,pAllowTruncate);
		try
		{
			mDBExecutorManager.startExecution(executor);
		}
		catch(SQLException e)
		{
			throw executor.getPersistencyHelperException(e);
		}
	}
	
	public Object[] getTableValues(Map nameValueMap, DbTable table, String[] columnsName) throws PersistencyHelperException
	{
		// Equality matching. No row gives null; a second row raises an exception that carries the
		// rebuilt statement text.
		Iterator allResultsIterator = getAllTableValues(nameValueMap, table, columnsName,true);
		
		// only the first row will be written to resultValues		
		Object[] resultValues = allResultsIterator.hasNext() ? 
								(Object[]) allResultsIterator.next() : null;
		
		if (allResultsIterator.hasNext())
		{
			// The statement is rebuilt only to put its text into the exception. A null map is
			// replaced by empty collections, so the text has no WHERE.
			throw new PersistencyHelperException(
				createSelectPreparedStatementString(table, 
						(nameValueMap == null) ? new LinkedList() : 
							Arrays.asList(nameValueMap.keySet().toArray()), 
						(nameValueMap == null) ? new HashMap() : nameValueMap, columnsName, true),
							MsgMgr.dmh6051e());
		}
		return resultValues;

	}
	
	public Iterator getAllTableValues(Map nameValueMap, DbTable table, String[] columnsName, boolean useEquals) throws PersistencyHelperException
	{
		AssertUtil.pre(table != null, "table=null");
		AssertUtil.pre(columnsName != null, "columnsName==null");

		List returnedValues = null;

		// A null map selects every row. Keys are copied into a list so that placeholder order and
		// binding order agree.
		Map checkedMap = (nameValueMap == null) ? new HashMap() : nameValueMap ;

		List keys = new LinkedList();
		for( Iterator it=checkedMap.keySet().iterator(); it.hasNext(); )
		{
			Object key = it.next();
			keys.add(key); 
		}

		try
		{
			returnedValues=executePreparedStatement(table, keys, checkedMap, columnsName, useEquals);
		}
		catch (Exception e)
		{
			// Failures, including executor exceptions, are wrapped again with the rebuilt prepared
			// statement text.
			throw new PersistencyHelperException(MsgMgr.dmh6056e(), 
							createSelectPreparedStatementString(table, keys, checkedMap, columnsName, useEquals), e);
		}
		return returnedValues.iterator();
	}

	public Iterator getAllJoinedTableValues( Map nameValueMap1, Map nameValueMap2, DbTable table1, DbTable table2,
                                       OrderedPair identicalColumnsNames[], String[] resultColumnsNames) throws PersistencyHelperException
	{
		List returnedValues=null;

		// Null maps are replaced with empty ones, so only the column pairs restrict the join.
		Map checkedMap1 = (nameValueMap1 == null) ? new HashMap() : nameValueMap1 ;
		Map checkedMap2 = (nameValueMap2 == null) ? new HashMap() : nameValueMap2 ;

		try
		{
			returnedValues = executeSql(createJoinedSelectStatementString(table1, table2, checkedMap1, checkedMap2, 
																		 identicalColumnsNames, resultColumnsNames));
		}
		catch (Exception e)
		{
			// The join string is built a second time just for the exception text.
			throw new PersistencyHelperException(MsgMgr.dmh6056e(), 
				createJoinedSelectStatementString(table1, table2, checkedMap1, checkedMap2, 
												  identicalColumnsNames, resultColumnsNames), e);
		}

		return returnedValues.iterator();
		
	}
	
	/**
	 *        get the single row of joined tables
	 * @param nameValueMap1 the criteria for selection from the first table
	 * @param nameValueMap2 the criteria for selection from the second table
	 * @param table1 the first table
	 * @param table2 the second table
	 * @param identicalColumnsNames pairs of column that should hold the same value in order for a row to be select
	 * @param resultColumnsName the names of the columns to extract from the tables.
	 * @exception PersistencyHelperException returns the database specific messages as well as other parsing errors,
	 *            or when more than one row matches
	 * @return the matching row, or null if no row matches
	 */
	public Object[] getJoinedTableValues(Map nameValueMap1, Map nameValueMap2, DbTable table1, DbTable table2,
										 OrderedPair[] identicalColumnsNames, String[] resultColumnsName)
										throws PersistencyHelperException
	{
		Iterator allResultsIterator = getAllJoinedTableValues(nameValueMap1, nameValueMap2, table1, table2, 
																identicalColumnsNames, resultColumnsName);
		
		// A single-row variant: null when nothing matches, and an exception when more than one row
		// joins.
		Object[] resultValues = allResultsIterator.hasNext() ? (Object[]) allResultsIterator.next() : null;
		
		if (allResultsIterator.hasNext())
		{
			throw new PersistencyHelperException(
				createJoinedSelectStatementString(table1, table2, 
												(nameValueMap1==null)?new HashMap():nameValueMap1,
												(nameValueMap2==null)?new HashMap():nameValueMap2, 
												identicalColumnsNames, resultColumnsName),
												MsgMgr.dmh6051e());
		}
		
		return resultValues;
	}
	
	
	/***************************** transaction wrapping methods ***************************************************************************/
	public void commitTransaction() throws PersistencyHelperException
	{
		logger.log(3, "Calling PersistencyHelper.commitTransaction()");

		Connection con = getConnection() ;
		try
		{
			// Commits only when auto-commit is off, which means a transaction was started. Turning
			// auto-commit back on makes later statements commit one by one; with auto-commit
			// already on this is a no-op.
			if (!con.getAutoCommit())
			{
				logger.log(3, "*** Performing Commit ***");
				con.commit();
				con.setAutoCommit(true);
			}
		}
		catch (SQLException e)
		{
			throw new PersistencyHelperException(e);
		}
	}

	public void rollbackTransaction() throws PersistencyHelperException
	{
		logger.log(3, "Calling PersistencyHelper.rollbackTransaction()");
		
		Connection con = getConnection() ;
		try
		{
			// Same guard as commitTransaction: rollback happens only inside a started transaction,
			// and auto-commit is restored afterwards.
			if (!con.getAutoCommit())
			{
				logger.log(3, "**** Performing RollBack ***");
				con.rollback();
				con.setAutoCommit(true);
			}
		}
		catch (SQLException e)
		{
			throw new PersistencyHelperException(e);
		}
	}

	public boolean startTransaction(boolean useExisting) throws PersistencyHelperException
	{
		logger.log(3, new StringBuffer().append("Calling PersistencyHelper.startTransaction(").append(useExisting).append(")").toString());

		Connection con = getConnection() ;
		try
		{
			// If a transaction is already open, useExisting false throws, while true returns
			// false. The return value therefore tells whether this call started the transaction;
			// for example a nested call with true gets false.
			if (!con.getAutoCommit())
				if (!useExisting)
					throw new PersistencyHelperException(MsgMgr.dmh6055e()) ;
				else
					return false ;
			
			logger.log(3, "*** Starting a transaction ***");
			con.setAutoCommit(false);
		}
		catch (SQLException e)
		{
			throw new PersistencyHelperException(e);
		}
		return true ;
	}

	public DbTable getTableByName(String tableName)
	{
		// The table is looked up in the metadata that DbAdmin holds.
		return DbAdmin.getMetaData().getTable(tableName);
	}

	private Connection getConnection() throws PersistencyHelperException
	{
		try
		{
			Connection con = DbAdmin.getThreadConnection() ;
			// A null thread connection is reported as a PersistencyHelperException rather than
			// left to fail later.
			if (con == null)
				throw new PersistencyHelperException(MsgMgr.dmh6054e());

			return con ;
		}
		catch (SQLException e)
		{
			throw new PersistencyHelperException(e);
		}
	}

	public Iterator getAllTableValues(DbTable table, PersistencyFilter filter, String[] resultColumnsName, boolean isDistinct)throws  PersistencyHelperException
	{
		AssertUtil.pre(table != null, "table=null");
		AssertUtil.pre(resultColumnsName != null, "resultColumnsName==null");
		
		List returnedValues=new LinkedList();
		List lst = null;
		
		
		// A null filter is replaced by an empty AND filter, which adds no WHERE and so selects all
		// rows.
		if (filter == null) 
			filter = new PersistencyFilter("AND");
		try
		{
			PersistencyFilter[] filters = filter.getMultiFilters();
			// One SELECT runs for each sub-filter, and the results are concatenated in order.
			// DISTINCT works inside each statement only, so the same row can appear more than once
			// across sub-filters.
			for (int i=0; i < filters.length; i++){
				lst = executeSql(createSelectStatementString(table,filters[i], resultColumnsName, isDistinct));
				returnedValues.addAll(lst);
			}
		}
		catch (Exception e)
		{
			throw new PersistencyHelperException(MsgMgr.dmh6056e(), filter.toString(), e);
		}
		return returnedValues.iterator();
	}
	

	public void deleteRecords(DbTable table, PersistencyFilter filter)throws  PersistencyHelperException{
		AssertUtil.pre(table != null, "table=null");
		if (filter == null) 
			filter = new PersistencyFilter("AND");
		try{
			PersistencyFilter[] filters = filter.getMultiFilters();
			// Each sub-filter runs its own DELETE. A failure stops the loop, and the earlier
			// deletes have already been executed.
			for (int i=0; i < filters.length; i++){
				executeSql(createDeleteStatementString(table,filters[i] ));
			}
		}catch (Exception e){
			throw new PersistencyHelperException(MsgMgr.dmh6056e(), filter.toString() , e);
		}
		
	}
	
	
	public Iterator deleteRecords(DbTable table, PersistencyFilter filter, String[] resultColumnsName)throws PersistencyHelperException{
		
		// The select uses isDistinct false so it returns every row the deletes will remove.
		Iterator recordsIterator = getAllTableValues(table,filter,resultColumnsName,false);	
		deleteRecords(table,filter);	
		return recordsIterator;
	}
	
	
	public int countRecords(Map whereClause, DbTable table, boolean useEquals) throws PersistencyHelperException{

		// The value map is written into the SQL text as literals; no prepared statement is used
		// here.
		String sql = createCountStatementString(whereClause,table, useEquals);
		int count = 0;
		List lst = null;
		try{
			lst = executeSql(sql);
			if (lst != null && lst.size() > 0)
			{
				// The count is read from the first column of the first row as an Integer. A
				// non-Integer value raises ClassCastException, which the catch wraps; an empty
				// result gives 0.
				Object[] result = (Object[])lst.get(0);
				if (result != null && result.length > 0)
					count = ((Integer)(result[0])).intValue();
			}
		}catch (Exception e){
			throw new PersistencyHelperException(MsgMgr.dmh6056e(), sql , e);
		}
		
		return count;		
	}
	
	private  String createCountStatementString(Map whereClause, DbTable table, boolean useEquals){
		
		StringBuffer sqlString = new StringBuffer();
		boolean firstTime=true;

		sqlString.append("SELECT COUNT(*) ");
		sqlString.append(new StringBuffer().append(" FROM ").append(SCHEMA).append(".").append(table.getName()).toString());
		// A null map gives an unfiltered count.
		if (whereClause==null)
			return sqlString.toString();
	
		firstTime = true;
		// Only keys that are columns of the table are used, in table column order. For example
		// {NAME="ab%"} with useEquals false gives "... WHERE NAME LIKE 'ab%'".
		for (int i=1;i<=table.getNumColumns();++i)
		{
			String column = table.getColumn(i).getName();
			if (whereClause.containsKey(column))
			{
				Object value = whereClause.get(column);

				if (firstTime)
				{
					sqlString.append(" WHERE ");
					sqlString.append(column);
					firstTime = false;
				}
				else
					sqlString.append(new StringBuffer().append(" AND ").append(column).toString());


				if (shouldUseLike(value) && !useEquals)
					sqlString.append(" LIKE ");
				else
					sqlString.append(" = ");

				append(sqlString, value);
			}
		}
		return sqlString.toString();
	}
	

	/**
	 * The operator and the join word between conditions come verbatim from the filter. For example
	 * units ID IN [1,2] and NAME = "x" with AND give "WHERE ID IN (1,2) AND NAME = 'x'", in table
	 * column order.
	 */
	private String createSelectStatementString( DbTable table, PersistencyFilter filters, String[] columns, boolean isDistinct ){
		StringBuffer sqlString = new StringBuffer();
		boolean firstTime=true;

		sqlString.append("SELECT ");
		if (isDistinct == true)
			sqlString.append("DISTINCT ");
		for (int i=0; i<columns.length; i++){
			if (!firstTime){
				sqlString.append(",");		
			}else{
				firstTime=false;
			}
			sqlString.append(columns[i]);
		}

		sqlString.append(new StringBuffer().append(" FROM ").append(SCHEMA).append(".").append(table.getName()).toString());

		firstTime = true;
		for (int i=1;i<=table.getNumColumns();++i)
		{
			String column = table.getColumn(i).getName();
			PersistencyFilterUnit filter = filters.get(column);
			if (filter != null)
			{
				if (firstTime){
					sqlString.append(" WHERE ").append(column) ;
					firstTime = false;
				}
				else {
					sqlString.append(" ").append(filters.getConcatOp()).append(" " ).append(column);
				}	
				
				sqlString.append(" ").append(filter.getOp()).append(" ");
				boolean isInOp = filter.getOp().equals("IN") || filter.getOp().equals("NOT IN");
				if (isInOp){
					sqlString.append("(");
					// An IN or NOT IN value must be a Collection. Anything else fails this cast,
					// and callers wrap the error as PersistencyHelperException.
					append(sqlString, (Collection)(filter.getValue()));
					sqlString.append(")");
				}else{
					append(sqlString, filter.getValue());
				}
			}
		}
		
		return sqlString.toString();
	}
	
	/**
	 * Matches createSelectStatementString condition by condition. A filter that names none of the
	 * table's columns produces no WHERE and deletes every row.
	 */
	private String createDeleteStatementString( DbTable table, PersistencyFilter filters ){
		StringBuffer sqlString = new StringBuffer();
		boolean firstTime=true;

		sqlString.append("DELETE ");

		sqlString.append(new StringBuffer().append(" FROM ").append(SCHEMA).append(".").append(table.getName()).toString());

		firstTime = true;
		for (int i=1;i<=table.getNumColumns();++i)
		{
			String column = table.getColumn(i).getName();
			PersistencyFilterUnit filter = filters.get(column);
			if (filter != null)
			{
				if (firstTime){
					sqlString.append(" WHERE ").append(column) ;
					firstTime = false;
				}
				else {
					sqlString.append(" ").append(filters.getConcatOp()).append(" " ).append(column);
				}	
				
				sqlString.append(" ").append(filter.getOp()).append(" ");
				boolean isInOp = filter.getOp().equals("IN") || filter.getOp().equals("NOT IN");
				if (isInOp){
					sqlString.append("(");
					append(sqlString, (Collection)(filter.getValue()));
					sqlString.append(")");
				}else{
					append(sqlString, filter.getValue());
				}
			}
		}
		
		return sqlString.toString();
	}


	public Iterator execSQL(String sqlQuery) throws PersistencyHelperException
	{
		List returnedValues = null;
	
		try
		{
			returnedValues = executeSql(sqlQuery);
			// A null result from the executor becomes an empty iterator, so callers can always
			// iterate.
			if (returnedValues == null)
				return new LinkedList().iterator();
		}
		catch (Exception e)
		{
			throw new PersistencyHelperException(MsgMgr.dmh6056e(), sqlQuery, e);
		}
		return returnedValues.iterator();
	}
	
	public int storeRecordUniquely(DbTable table, String idFieldName, String extraFieldName, int initId, Map query, boolean allowTruncate) throws PersistencyHelperException
	{
		// The method tries up to 100 ids starting at initId. It writes each candidate into the
		// caller's map, under extraFieldName as well when one is given, so the map keeps the last
		// id tried.
		int candidateId = initId;
		for (int i = 100; i > 0; i--)
		{
			query.put(idFieldName, new Integer(candidateId));
			if (extraFieldName != null)
				query.put(extraFieldName, new Integer(candidateId));
			try
			{
				saveRecord(table, query, allowTruncate);
				return candidateId;
			}
			catch (PersistencyHelperException e)
			{
				Throwable parent = e.getCause();
				if (parent instanceof SQLException)
				{
					// Only the duplicate-id error code moves on to the next id, and every other
					// failure is rethrown at once. For example with initId 7 and ids 7 and 8
					// taken, the method returns 9.
					if (((SQLException)parent).getErrorCode() == SQL_DUPLICATE_ID_ERROR_NUM)
					{
						candidateId++;
						continue;
					}
				}
				throw e;
			}
		}
		// Reached after 100 duplicates; for example initId 7 reports candidate 107.
		throw new PersistencyHelperException(MsgMgr.dmh6070e(Integer.toString(candidateId), Integer.toString(initId), table.getName())); 
	}
	
	/**
	 * Assigned once in the constructor. Every executor-based call in this class runs through this
	 * manager.
	 */
	private DBExecutorManager mDBExecutorManager = null;
}
