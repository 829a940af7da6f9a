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
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Inserts one row built from mValues into mTable, using a statement taken from the shared
 * supplier.
 */
public class SaveExecutor extends PreparedStatementExecutor {

	/** The table to save the values into. */
	private DbTable mTable = null;

	/** The values to save into the table. */
	private Map mValues = null;

	/** If truncate is allowed or not. */
	private boolean mAllowTruncate = false;

	/** The prepared statement to use. */
	private PreparedStatement mPs = null;

	/** The values prepared for print. */
	private List mValuesForPrint = null;
	
	/** The statement supplier to pull the statement from. */
	private IStatementSupplier mStatementSupplier = null;
	
	private boolean mShouldGenerateDefualt;

	/** The logger to use */
	private Logger mLogger = null;
	
	/**
	 * The constructor
	 * @param pStatementSupplier The statement supplier to pull the statement from
	 * @param pTable The table to save the values into.
	 * @param pValues The values to save into the table.
	 * @param pAllowTruncate If truncate is allowed or not.
	 * @param pShouldGenerateDefualt should the default be used
	 */
	protected SaveExecutor(IStatementSupplier pStatementSupplier,DbTable pTable, Map pValues, boolean pAllowTruncate, boolean pShouldGenerateDefualt) {
		mStatementSupplier = pStatementSupplier;
		mTable = pTable;
		mValues = pValues;
		mAllowTruncate = pAllowTruncate;
		mShouldGenerateDefualt = pShouldGenerateDefualt;
		mLogger = LoggerMgr.getMainLogger();
	}
	
	/**
	 * This method verifies that all the column of the map exist in the table
	 * @param table The table to use
	 * @param values The values to check
	 * @throws PersistencyHelperException if one of the columns is missing
	 */
	private void verifyColumnsExists(DbTable table, Map values) throws PersistencyHelperException {
		Iterator it = values.keySet().iterator();
		while (it.hasNext()) {
			String column = (String)it.next();
			if (table.getColumn(column) == null) {
				//We have a problem - the column doesn't exist
				throw new PersistencyHelperException(MsgMgr.dmh6052e(column, table.getName()));
			}
		}

	}

	public void preExecutionSettings() throws PersistencyHelperException {
		AssertUtil.pre(mTable != null, "table=null");
		AssertUtil.pre(mValues != null, "values==null");
		
		// Unknown columns are rejected before any database work, so this error is never retried.
		verifyColumnsExists(mTable, mValues);
		mLastException = null;
		mValuesForPrint = null;
		mPs = null;
	}
	
	public List execute() throws SQLException, PersistencyHelperException {
		// The statement comes from the supplier for this table. Clearing its parameters keeps
		// values from any earlier row from remaining bound.
		mPs = mStatementSupplier.getStatement(mTable);
		mPs.clearParameters();
		
		// mAllowTruncate is passed along, but strings are truncated to the column size in every
		// case.
		mValuesForPrint = setPreparedStatementValue( mPs,
			mTable,
			mValues,
			mAllowTruncate,
			mShouldGenerateDefualt);

		Util.executeUpdate(mLogger, mPs, mValuesForPrint);
	
		// An insert returns no rows, and the inherited handleSuccess also returns null.
		return null;
	}
	
	public void handleException(Exception pException)
			throws PersistencyHelperException {
		// No cleanup is done here, so the statement stays with the supplier.
		throw getPersistencyHelperException(pException);
	}

	public void handleTotalFailure(int pRetryCount)
			throws PersistencyHelperException, SQLException {
		cleanup();
		mStatementSupplier.reset();
		DbAdmin.closeThreadConnection();
		// Unlike the other executors, this one wraps the last SQLException in a
		// PersistencyHelperException.
		throw getPersistencyHelperException(mLastException);
	}

	public PersistencyHelperException getPersistencyHelperException(
			Exception pException) {
		// The message holds the supplier's SQL text with the bound values. mValuesForPrint is null
		// if the failure came before binding finished.
		String statementAsString = mStatementSupplier.getStatementAsString(mTable);
		String queryWithValues = Util.preparedStatementToString(statementAsString,
				mValuesForPrint);
		return new PersistencyHelperException(MsgMgr.dmh5342e(),
				queryWithValues, pException);
	}

	public void handleConnectionException(SQLException pSqlException) {
		cleanup();
		// The shared supplier is reset together with the thread's connection.
		mStatementSupplier.reset();
		DbAdmin.closeThreadConnection();
	}

	public void handleRegularException(SQLException pSqlException) {
		cleanup();
	}
	
	public void cleanup() {
		mStatementSupplier.closeStatement(mTable);
		mPs = null;
	}
}
