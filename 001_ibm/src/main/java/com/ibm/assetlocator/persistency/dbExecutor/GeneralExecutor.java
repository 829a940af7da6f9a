/*
 * Runs a parameterised SELECT over one table and returns the rows as Object arrays.
 * DBExecutorManager calls preExecutionSettings once, then execute on each attempt, then
 * handleSuccess, which returns the rows that execute stored; the manager ignores execute's own
 * return value. The success path and every error path end in cleanup. The connection-error and
 * total-failure paths also close the thread's connection.
 */
package com.ibm.assetlocator.persistency.dbExecutor;

import com.ibm.assetlocator.persistency.PersistencyHelperException;
import com.ibm.assetlocator.util.Util;
import com.ibm.dmh.db.DbAdmin;
import com.ibm.dmh.db.DbTable;
import com.ibm.dmh.logger.Logger;
import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.dmh.msg.MsgMgr;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class GeneralExecutor extends PreparedStatementExecutor {

	private DbTable mTable;
	private List mColumns;
	private Map mValues;
	private String[] mColumnsName;
	private boolean mUseEquals;
	private long mStartTime;
	private List mSqlForPrint = null;
	private PreparedStatement mPst = null;
	private ResultSet mRs = null;
	private List mRreturnedValues = null;
	private String mQueryAsString = null;
	private Logger mLogger = null;

	public GeneralExecutor(DbTable pTable, List pColumns, Map pValues,
			String[] pColumnsName, boolean pUseEquals) {
		mTable = pTable;
		mColumns = pColumns;
		mValues = pValues;
		mColumnsName = pColumnsName;
		mUseEquals = pUseEquals;
		mLogger = LoggerMgr.getMainLogger();
	}

	/**
	 * Runs once per startExecution, before any retry, so the time logged in execute includes
	 * failed attempts and retry sleeps.
	 */
	public void preExecutionSettings() {
		mStartTime = System.currentTimeMillis();
		mSqlForPrint = null;
		mPst = null;
		mLastException = null;
		mRs = null;
		mRreturnedValues = null;
	}

	public List execute() throws PersistencyHelperException, SQLException {
		mSqlForPrint = new LinkedList();
		// Unless mUseEquals is set, String or PathAccess values get LIKE and other values get =.
		// For example, columns [NAME, ID] with NAME "a%" and ID 5 give WHERE NAME LIKE ?  AND ID =
		// ?.
		mQueryAsString = createSelectPreparedStatementString(mTable, mColumns,
				mValues, mColumnsName, mUseEquals);
		mPst = DbAdmin.getPreparedStatement(mQueryAsString);
		setPreparedStatementValues(mPst, mTable, mColumns, mValues);
		// Values are collected in mColumns order, the order the placeholders were bound in, so the
		// logged query lines up with them.
		for (int i = 0; i < mColumns.size(); i++) {
			mSqlForPrint.add(mValues.get(mColumns.get(i)));
		}
		mPst.execute();
		mRs = mPst.getResultSet();
		mRreturnedValues = extractValuesFromResultSet(mRs);

		//Log the query if logging on
		if (mLogger.isLogged(3)) {
			String queryWithValues = Util.preparedStatementToString(
					mQueryAsString, mSqlForPrint);
			mLogger.log(3, "Executed the following query in "
					+ (System.currentTimeMillis() - mStartTime) + "ms:  "
					+ queryWithValues);
		}
		
		// Closing here does not lose data, because extractValuesFromResultSet has already copied
		// every row and read any CLOBs into strings.
		cleanup();
		
		return mRreturnedValues;
	}

	public void handleException(Exception pException)
			throws PersistencyHelperException {
		mLogger.logErr(
				1,
				"Exception of type ["
						+ pException.getClass().getName()
						+ "] caught while trying to execute the following Prepared Statement:  \n"
						+ mQueryAsString, pException);
		cleanup();
		// This throw is needed because DBExecutorManager goes on to handleSuccess after
		// handleException returns. Returning normally would report the failed query as a success.
		throw getPersistencyHelperException(pException);
	}

	public void handleTotalFailure(int pRetryCount)
			throws PersistencyHelperException, SQLException {
		mLogger.logErr(
				1,
				"Exception of type ["
						+ mLastException.getClass().getName()
						+ "] caught while trying to execute the following Prepared Statement:  \n"
						+ mQueryAsString + " After " + pRetryCount + " Retries",
				mLastException);
		cleanup();
		DbAdmin.closeThreadConnection();
		// Rethrows the last retryable SQLException as is, without wrapping it.
		throw mLastException;
	}

	public void handleFinally() {
	}

	public PersistencyHelperException getPersistencyHelperException(
			Exception pException) throws PersistencyHelperException {
		return new PersistencyHelperException(MsgMgr.dmh6056e(), mQueryAsString,
				pException);
	}

	public List handleSuccess() {
		return mRreturnedValues;
	}

	public void handleConnectionException(SQLException pSqlException) {
		mLogger
				.logErr(
						1,
						"Exception of type ["
								+ pSqlException.getClass().getName()
								+ "] caught while trying to execute the following Prepared Statement:  \n"
								+ mQueryAsString, pSqlException);
		cleanup();
		// Unlike handleRegularException, a retryable error also closes the thread's connection
		// before the manager tries again.
		DbAdmin.closeThreadConnection();
	}

	public void handleRegularException(SQLException pSqlException) {
		mLogger
				.logErr(
						1,
						"Exception of type ["
								+ pSqlException.getClass().getName()
								+ "] caught while trying to execute the following Prepared Statement:  \n"
								+ mQueryAsString, pSqlException);
		cleanup();
	}

	/**
	 * The fields are nulled after closing, so a later call does not close the same objects again.
	 */
	private void cleanup() {
		DbAdmin.close(mRs);
		mRs = null;

		DbAdmin.close(mPst);
		mPst = null;
	}
}
