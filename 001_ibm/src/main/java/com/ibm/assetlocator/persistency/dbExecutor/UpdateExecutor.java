package com.ibm.assetlocator.persistency.dbExecutor;

import com.ibm.assetlocator.persistency.PersistencyHelperException;
import com.ibm.assetlocator.util.AssertUtil;
import com.ibm.assetlocator.util.Util;
import com.ibm.dmh.db.DbAdmin;
import com.ibm.dmh.db.DbTable;
import com.ibm.dmh.logger.Logger;
import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.dmh.msg.MsgMgr;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

/**
 * Executes update query
 */
public class UpdateExecutor extends PreparedStatementExecutor {
	private PreparedStatement mPst = null;
	private DbTable mTable = null;
	private Map mValuesMap = null;
	private Map mWhereMap = null;
	boolean mAllowTruncate = false;
	
	private List mValues;
	private List mWhere;
	private List mAllColumns;
	private Map mAllValues;
	private List mValuesToPrint;
	
	private String mQueryAsString = null;
	private Logger mLogger = null; 

	protected UpdateExecutor(DbTable pTable, Map pValuesMap,
					         Map pWhereMap, boolean pAllowTruncate) {		
		mTable = pTable;
		mValuesMap = pValuesMap;
		mWhereMap = pWhereMap;
		mAllowTruncate = pAllowTruncate;
		mLogger = LoggerMgr.getMainLogger();
	}

	public void preExecutionSettings() throws PersistencyHelperException {
		AssertUtil.pre(mTable != null,"table=null");		
		// Drops any statement left from an earlier attempt before this execution.
		mPst = null;
	}

	/**
	 * Builds the update sql statement.
	 * For example, valuesClause consists of ["ROWS_INSERTED"] and
	 * whereClause consists of ["TABLE_NAME"], the returned string is of the form:
	 * UPDATE schema.tableName 
	 *    SET ROWS_INSERTED = ? 
	 *  WHERE TABLE_NAME = ?
	 * @param table the table
	 * @param valuesClause the columns for the set clause
	 * @param whereClause conditions in the where clause
	 * @return a String representing the SQL update command
	 */
	private String createUpdatePreparedStatementString(DbTable table, List valuesClause, List whereClause) throws PersistencyHelperException {
		StringBuffer sqlString = new StringBuffer();
		String SCHEMA = DbAdmin.getSchemaName();
		
		sqlString.append("UPDATE ").append(SCHEMA).append(".").append(table.getName()).append(" SET ");
		sqlString.append(buildStringFromList(table, valuesClause, ",")).append(" WHERE ");
		sqlString.append(buildStringFromList(table, whereClause, "AND"));
		return sqlString.toString();		
	}

	/**
	 * Builds the clause correctly.
	 * If seperatingString is "AND" and list consists of ["TABLE_NAME"], the 
	 * just the column names are added to the statement.
	 * @param table the table to check if the column exist in it.
	 * @param list the list to use for building the string 
	 * @param seperatingString the string that separates between statements
	 * @return the string containing only columns
	 * @throws PersistencyHelperException is throws when the column is not 
	 * 			defined in this table.
	 * 
	 */
	private String buildStringFromList(DbTable table, List list, String seperatingString) throws PersistencyHelperException {
		StringBuffer result = new StringBuffer();
		boolean firstTime = true;
		ListIterator iter = list.listIterator();
		while (iter.hasNext()) {
			String column = (String)iter.next();
			// An unknown column throws before any statement is prepared. An empty list gives an
			// empty string.
			if (table.getColumn(column) != null) {
				if (firstTime) {
					result.append(column);
					firstTime = false;
				} else {
					// With separator "," the columns A and B give "A = ?  , B = ? ". With "AND"
					// they give "A = ?  AND B = ? ".
					result.append(" " + seperatingString + " " + column);	
				}
				result.append(" = ? ");						
			} else {
				throw new PersistencyHelperException(MsgMgr.dmh6052e(column, table.getName()));
			}							
		}
		return result.toString();
	}

    /**
     * Updates a row in the table. The values to update are determined by the
     * entries provided in the values map, and the constraints in the WHERE
     * clause are determined by the entries provided in the where map. If the
     * where clause contains more than one condition, they are joined with AND.
     */

	public List execute() throws PersistencyHelperException, SQLException {
		mValuesToPrint = new LinkedList();
		mValues = new LinkedList(mValuesMap.keySet());
		mWhere = new LinkedList(mWhereMap.keySet());

		mQueryAsString = createUpdatePreparedStatementString(mTable, mValues, mWhere);
		mPst = DbAdmin.getPreparedStatement(mQueryAsString);

		// SET columns come first, then WHERE columns, matching the order of the ? marks in the
		// SQL. Parameter i is bound to column i, so both lists must keep the key order used to
		// build the query.
		mAllColumns = new LinkedList(mValues);
		mAllColumns.addAll(mWhere);
		
		// If a column is in both maps, putAll keeps the where value for both of its placeholders;
		// the SET placeholders are then bound again from the values map, so the column gets its
		// new value.
		mAllValues = new HashMap(mValuesMap);
		mAllValues.putAll(mWhereMap);

		setPreparedStatementValues(mPst, mTable, mAllColumns, mAllValues);
		setPreparedStatementValues(mPst, mTable, mValues, mValuesMap);

		Util.executeUpdate(mLogger, mPst, mValuesToPrint);
		// This cleanup runs only on success. On failure the handle methods close the statement
		// instead.
		cleanup();
		// An update has no result rows, so null is returned.
		return null;
	}

	public void handleException(Exception pException) throws PersistencyHelperException {
		cleanup();
		throw getPersistencyHelperException(pException); 
	}

	public void handleTotalFailure(int pRetryCount) throws PersistencyHelperException {
		cleanup();
		// Unlike handleException, this also closes the thread's connection.
		DbAdmin.closeThreadConnection();		
		throw getPersistencyHelperException(mLastException); 	
	}	

	public PersistencyHelperException getPersistencyHelperException(Exception sqle) throws PersistencyHelperException {

		return new PersistencyHelperException(sqle, mQueryAsString);

	}

	public void handleConnectionException(SQLException eSql) {
		// A connection error closes the thread's connection as well as the statement.
		cleanup();
		DbAdmin.closeThreadConnection();
	}

	public void handleRegularException(SQLException eSql) {
		cleanup();
	}
	private void cleanup() {
		DbAdmin.close(mPst);
		mPst = null;
	}
}
