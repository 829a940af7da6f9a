/*
 * Runs one fixed SQL string through a plain Statement under DBExecutorManager's retry loop. Each
 * attempt gets a statement from DbAdmin, copies any rows into Object arrays and closes the
 * statement. handleSuccess logs the elapsed time and returns those rows. Failure handlers log the
 * SQL and close resources. Connection errors and total failure also close the thread's connection,
 * and total failure rethrows the last retryable SQLException.
 */
package com.ibm.assetlocator.persistency.dbExecutor;

import com.ibm.assetlocator.persistency.PersistencyHelperException;
import com.ibm.dmh.db.DbAdmin;
import com.ibm.dmh.logger.Logger;
import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.dmh.msg.MsgMgr;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

public class SQLExecutor extends StatementExecutor {

	private long mStartTime = 0;
	private Statement mStatement = null;
	private String mSQL = null;
	private ResultSet mRs = null;
	private List mRreturnedValues = null;
	private Logger mLogger = null;

	/**
	 * Instances are created through DBExecutorManager.getSQLExecutor.
	 */
	protected SQLExecutor(String pSQL) {
		mSQL = pSQL;
		mLogger = LoggerMgr.getMainLogger();
	}

	public void preExecutionSettings() throws PersistencyHelperException {
		mStartTime = System.currentTimeMillis();
		mLastException = null;
	}

	public List execute() throws SQLException {
		//Reset return values
		mRs = null;
		mRreturnedValues = null;
		
		// Execute the statement
		mStatement = DbAdmin.getStatement();		
		mStatement.execute(mSQL);

		// Get the resultset and return the values
		mRs = mStatement.getResultSet();
		// getResultSet is null when the statement produced an update count, as an INSERT does, and
		// the returned list then stays null.
		if (mRs != null) {
			mRreturnedValues = extractValuesFromResultSet(mRs);
		}

		cleanup();

		return mRreturnedValues;
	}

	public void handleException(Exception pException)
			throws PersistencyHelperException {
		mLogger.logErr(1,
				"Exception of type [" + pException.getClass().getName()
						+ "] caught while trying to execute the following statement:  \n"
						+ mSQL, pException);
		cleanup();
		// This throw is needed because the manager calls handleSuccess whenever handleException
		// returns normally.
		throw getPersistencyHelperException(pException);
	}

	public void handleTotalFailure(int pRetryCount)
			throws PersistencyHelperException, SQLException {
		mLogger.logErr(1,
				"Exception of type ["	+ mLastException.getClass().getName()
				+ "] caught while trying to execute the following statement:  \n"
				+ mSQL + " After " + pRetryCount + " Retries", mLastException);
		cleanup();
		DbAdmin.closeThreadConnection();
		throw mLastException;
	}

	public void handleFinally() {
	}

	/**
	 * The elapsed time counts from preExecutionSettings, so it includes failed attempts and retry
	 * sleeps.
	 */
	public List handleSuccess() {
		mLogger.log(3, "Executed the following query in "
				+ (System.currentTimeMillis() - mStartTime) + "ms:  " + mSQL);
		return mRreturnedValues;
	}

	public PersistencyHelperException getPersistencyHelperException(
			Exception pException) {
		return new PersistencyHelperException(MsgMgr.dmh6056e(), mSQL,
				pException);
	}

	public void handleConnectionException(SQLException pSqlException) {
		mLogger
				.logErr(
						1,
						"Exception of type ["
								+ pSqlException.getClass().getName()
								+ "] caught while trying to execute the following statement:  \n"
								+ mSQL, pSqlException);
		cleanup();
		// Drops the thread's connection before the manager retries.
		DbAdmin.closeThreadConnection();
	}

	public void handleRegularException(SQLException pSqlException) {
		mLogger
				.logErr(
						1,
						"Exception of type ["
								+ pSqlException.getClass().getName()
								+ "] caught while trying to execute the following statement:  \n"
								+ mSQL, pSqlException);
		cleanup();
	}

	private void cleanup() {
		DbAdmin.close(mRs);
		mRs = null;
		DbAdmin.close(mStatement);
		mStatement = null;
	}
}
