package com.ibm.assetlocator.persistency.dbExecutor;

import com.ibm.assetlocator.persistency.PersistencyHelperException;
import com.ibm.dmh.db.DbTable;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class is responsible for running the execution of sql (handling re-try and tolerance)
 *
 */
public class DBExecutorManager {
	/** The lock used to sleep. */
	private static final Object sSleepLock = new Object();

	/** The number of retries to do. */
	private int mRetryCount = 0;

	/** The time to sleep between retries. */
	private int mSleepTime = 0;

	/** The list of sql error codes to re-try form */
	private Set mSQLErrorList = null;
	
	/**
	 * One supplier is shared by every manager and every SaveExecutor, so a reset from any of them
	 * affects all.
	 */
	private static IStatementSupplier sStatementSupplier = null;
	
	static {
		sStatementSupplier = new StatementSupplier();
	}
	
   /**
    * The Constructor.
    * @param pRetryCount The number of retries to do
    * @param pSleepTime The time to sleep in-between retries
    * @param pSQLErrorList The list of sql error codes to re-try for.
    */
   public DBExecutorManager(int pRetryCount, int pSleepTime, Set pSQLErrorList) {
      // The retry count is the total number of attempts, not the number of extra ones. For
      // example, 3 allows at most 3 calls to execute.
      mRetryCount = pRetryCount;
      mSleepTime = pSleepTime;
      mSQLErrorList = pSQLErrorList;
   }
   
   public static IStatementSupplier getStatementSupplier() {
	   return sStatementSupplier;
   }
   
   public static DBExecutor getSaveExecutor(DbTable pTable, Map pValues, boolean pAllowTruncate, boolean pShouldGenerateDefualt) {
	   return new SaveExecutor(sStatementSupplier,pTable, pValues, pAllowTruncate, pShouldGenerateDefualt);
   }
   
   public static DBExecutor getSQLExecutor(String pSQL) {
	   return new SQLExecutor(pSQL);
   }
   
   public static DBExecutor getGeneralExecutor(DbTable pTable, List pColumns, 
		   Map pValues, String[] pColumnsName,boolean pUseEquals) {
	   return new GeneralExecutor(pTable, pColumns, pValues, pColumnsName, pUseEquals);
   }

   public static DBExecutor getUpdateExecutor(DbTable pTable, Map pValuesMap, Map pWhereMap, 
		   boolean pAllowTruncate) {
	   return new UpdateExecutor(pTable, pValuesMap, pWhereMap, pAllowTruncate);
   }
   
   /**
    * This is the main call for executing a DMHExecutor
    * @param pDBExecutor The DMHExecutor to execute
    * @return The value from the query.
    * @throws PersistencyHelperException Will be thrown in case of a re-occurring exception
    * @throws SQLException Will be thrown in case of a re-occurring sqlexception
    */
   public List startExecution(DBExecutor pDBExecutor) throws PersistencyHelperException, SQLException {
      //run the pre settings code
	   pDBExecutor.preExecutionSettings();
	   List result = null;
      // If the retry count is 0 or less, execute is never called and handleTotalFailure runs at
      // once.
      for (int i = mRetryCount; i > 0; --i) {
         try {
        	 pDBExecutor.execute();
         } catch (SQLException eSql) {
            // Only error codes in the configured set are retried, after a pause. Any other
            // SQLException is rethrown on the first occurrence.
            if (dealWithSQLException(eSql)) {
            	pDBExecutor.handleConnectionException(eSql);
            	// The last tolerated exception is kept so handleTotalFailure can report it.
            	pDBExecutor.setLastException(eSql);
               continue; // Skips to the next iteration
            } else {
            	pDBExecutor.handleRegularException(eSql);
               throw eSql;
            }
         } catch (Exception phe) {
            //handleException is expected to throw the correct exception
            pDBExecutor.handleException(phe);
         }
         //If we got here everything worked fine and we can quit
         result = pDBExecutor.handleSuccess();
         return result;
      }
      //If we got here we have re-tryed and failed.
      pDBExecutor.handleTotalFailure(mRetryCount);
      return result;
   }

   /**
    * This method will compute if the exception should be tolerated and the re-try should be done
    * @param pSqlEx The SQLException that was caught.
    * @return true if the re-try should be done
    */
   private boolean dealWithSQLException(SQLException pSqlEx) {
      boolean res = false;
      int code = pSqlEx.getErrorCode();
      if (isSQLToleranceError(code)) {
         res = true;
         //Go to sleep
         if (mSleepTime > 0) {
            // A timed wait on the static lock gives a pause of mSleepTime milliseconds. Nothing in
            // this class notifies the lock, so the wait ends on timeout or interrupt. An interrupt
            // only shortens the pause.
            synchronized (sSleepLock) {
               try {
                  sSleepLock.wait(mSleepTime);
               } catch (InterruptedException e1) {
                  //ignore
               }
            }
         }
      }
      return res;
   }

   /**
    * This method will return true if the error should be tolerated.
    * @param pError the error code to be tested
    * @return true if the re-try should be done
    */
   private boolean isSQLToleranceError(int pError) {
      // Codes are looked up as Integer, so the configured set must hold Integer values.
      Integer errorCode = new Integer(pError);
      //The configured list of error codes which should be tolerated
      return mSQLErrorList.contains(errorCode);
   }

	/**
	 * Reset the statement supplier.
	 */
	public void reset() {
		// This acts on the static supplier, so it affects every manager, not only this one.
		sStatementSupplier.reset();
	}

}
