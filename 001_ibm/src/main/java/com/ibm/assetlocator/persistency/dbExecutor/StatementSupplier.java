package com.ibm.assetlocator.persistency.dbExecutor;

import com.ibm.dmh.db.DbAdmin;
import com.ibm.dmh.db.DbTable;
import com.ibm.dmh.logger.Logger;
import com.ibm.dmh.logger.LoggerMgr;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Creates and stores PreparedStatements for a given Object.
 */
public class StatementSupplier implements IStatementSupplier {

	/**
	 * Prepared statements used for inserting new rows to the database
	 */
	protected Map preparedInsertStatementsMap = null;
	/**
	 * SQL text per table. reset() does not clear it, so built queries survive a reset.
	 */
	protected Map mQueryStringMap = null;

	private Logger mLogger = null;
	/**
	 * Creates a statement supplier with empty statement and query caches
	 */
	public StatementSupplier ( ) {
		mLogger = LoggerMgr.getMainLogger();
		preparedInsertStatementsMap = new HashMap();
		mQueryStringMap = new HashMap();
	}
	
	/**
	 * Returns the cached insert statement for the given table, preparing a new
	 * one if none is cached or its connection has been closed.
	 */
	public PreparedStatement getStatement(Object pKey) throws SQLException {		
		// The key must be a DbTable; any other type throws ClassCastException.
		DbTable table = (DbTable) pKey;
		
		PreparedStatement ps = (PreparedStatement)preparedInsertStatementsMap.get(table);
		// A statement whose connection has closed is re-prepared from the cached SQL text, so only
		// the statement is rebuilt, never the query string.
		if (ps == null || ps.getConnection().isClosed()) {
			final String query = getStatementAsString(pKey);
			ps = DbAdmin.getPreparedStatement( query);
			preparedInsertStatementsMap.put(table, ps);
		}
		return ps;		
	}
	
	/**
	 * Closes and forgets all cached prepared statements
	 */
	public void reset() {	
		mLogger.log(3,"Called PersistencyHelper.reset() ***");
		clearPreparedStatmentMap();		
	}
	
	/**
	 * Closes all prepared statements in PreparedStatement Map
	 * and clears map
	 */
	private void clearPreparedStatmentMap() {
		Iterator iter= preparedInsertStatementsMap.entrySet().iterator();
		while (iter.hasNext()) {
			// A failed close is ignored so that the remaining statements are still closed.
			PreparedStatement ps = (PreparedStatement)((Map.Entry)iter.next()).getValue();			
			try {
				// here to allow fall through to cycle through entire loop
				ps.close();
			} catch (SQLException e) {				
			}
		}
		mLogger.log(3,"Calling clear for PreparedStatement Map");
		// The map is emptied after every close has been tried, including failed ones.
		preparedInsertStatementsMap.clear();
	}

		
	
	/**
	 * Create an insert command statement for the given table.
	 * @param table the table
	 * @return a String representing the SQL insert command
	 */
	private String createSqlInsertStatement (DbTable table) {	
		StringBuffer sqlString = new StringBuffer();
		sqlString.append("INSERT INTO " + 
					 DbAdmin.getSchemaName() + "." + 
						table.getName() + " (");

		boolean firstTime = true;
		// Columns are numbered from 1 through getNumColumns().
		for (int i = 1; i <= table.getNumColumns(); i++) {
			final String column = table.getColumn(i).getName();
			// Both loops must skip exactly the same columns, or the number of ? marks would no
			// longer match the column list. Columns A, ROW_ID, B give "INSERT INTO schema.T (A, B)
			// VALUES (?, ?) ".
			if (!column.equalsIgnoreCase("ROW_ID")) {
				if (firstTime) {
					sqlString.append(column);
					firstTime = false;
				} else {
					sqlString.append(", " + column);
				}
			}
		}

		sqlString.append(") VALUES (");
		firstTime = true;
		for (int i = 1; i <= table.getNumColumns(); i++) {
			final String column = table.getColumn(i).getName();
			if (!column.equalsIgnoreCase("ROW_ID")) {
				if (firstTime) {
					sqlString.append("?");
					firstTime = false;
				} else {
					sqlString.append(", ?");
				}
			}
		}
		sqlString.append(") ");
		return sqlString.toString();
	}

	/**
	 * Returns the cached insert SQL for the given table, building it on first use.
	 */
	public String getStatementAsString(Object pKey) {
		String query = null;
		DbTable table = (DbTable) pKey;

		query = (String)mQueryStringMap.get(table);
		if (query == null) {
			query = createSqlInsertStatement(table);
			mQueryStringMap.put(table, query);
		}	
		return query;
	}



	/**
	 * closes and remove PreparedStatement from map
	 * @param pKey the table
	 */
	public void closeStatement(Object pKey) {
		DbTable table = (DbTable) pKey;
		PreparedStatement ps = (PreparedStatement)preparedInsertStatementsMap.get(table);
		// Closing a table with no cached statement does nothing.
		if (ps != null) {
			DbAdmin.close(ps);
			preparedInsertStatementsMap.remove(table);	
		}		
	}

}
