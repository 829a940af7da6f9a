package com.ibm.dmh.model;

import com.ibm.dmh.db.DbAdmin;
import com.ibm.dmh.uiview.DmhTable;
import com.ibm.dmh.util.DmhException;
import com.ibm.dmh.util.DmhIManagedResource;
import com.ibm.dmh.util.DmhLog;
import com.ibm.dmh.util.DmhMessageText;
import com.ibm.dmh.util.DmhRequest;
import com.ibm.dmh.util.DmhStack;
import com.ibm.dmh.util.DmhString;
import com.ibm.dmh.util.DmhThreadInfo;
import com.ibm.wsaa.util.ConfigMgr;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.StringTokenizer;

/**
 * Methods to interact with the database.
 * This class is intended to be a convenience layer above the JDBC driver.
 * It provides concise ways to do common operations.
 * <p>
 * In order to complete any physical DB interaction, requests
 * are made against the current connection.  It is important
 * to note that a commit is NOT automatically performed.  The
 * DmhDatabase.commit method must be called prior to the end of
 * processing the request.  This ensures that all DB functionality that
 * occurs in a single request is considered an 'atomic' unit of work.
 * If a failure occurs and the commit is not invoked, the unit of work
 * is effectively 'rolled back' and the DB remains unchanged.
 *
 */
public class DmhDatabase {

	// how many times the current statement has been retried after an exception like
	// StaleConnectionException or ConnectionPreemptedException occurred.
	int numberOfRetries = 0;
	
	int retryType = 0; 
	/** Retry of type RETRY_STALE_CONNECTION: a type of retry that is a stale connection retry */
	public final static int RETRY_STALE_CONNECTION = 1;
	
	/**
	 * The copy right notice - for this code.
	 */
	
	static final String copyright =
		"Licensed Material - Property of Example Corp\n"
			+ "5655-D92\n"
			+ "(C) Copyright Example Corp. 2000, 2001\n"
			+ "The source code for this program is not published or otherwise\n"
			+ "divested of its trade secrets, irrespective of what has been\n"
			+ "deposited with the U.S. Copyright Office.";

	private DmhThreadInfo threadInfo = DmhThreadInfo.currentThreadInfo();
		
	/**
	 * Constructs a DmhDatabase for the current thread.
	 */
	public DmhDatabase() {
		if (DmhLog.isEnabled) DmhLog.write("DmhDatabase() started thread=" + threadInfo);
		if (DmhLog.isEnabled) DmhLog.write("DmhDatabase() ended"); }

	/**
	 * Closes the database connection of the current thread.
	 */
	public static synchronized void  releaseConnectionForThread() {
		DbAdmin.closeThreadConnection(); }
	
	/**
	 *	Returns the connection of the current thread, or null if it
	 *	cannot be obtained.
	 */
	public static synchronized Connection getConnectionForThread() {
		try {
			return DbAdmin.getThreadConnection(); }
		
		catch (SQLException e) {
			DmhLog.write("Exception caught while attempting to get thread connection.  Exception=[" +
						 e.getLocalizedMessage() + "]");

			return null; }}

	
	/**<p> Queries the userid on the 390.
	 * <p>Any Throwable is caught, so that also a possible driver error
	 * (such as a stack overflow) is only logged.</p>
	 * <p>The returned string is trimmed with "trim".  On failure, null is returned.</p>
	 *  
	 */
	public static String getUseridFor390() {
		String result = null;
		
		try {
			result = querySingleString ("SELECT user FROM SYSIBM.SYSDUMMY1");
			if (result == null) throw new DmhException("No result rows when querying the userid on 390.");
			result = result.trim();
			return result; }

		catch (Throwable e) { DmhLog.writeAlways("Getting userid on 390", e); }
		
		return result; }
	
	public Connection connection() {
		return getConnectionForThread(); }

	/**
	 * This returns a DmhPreparedStatement object, which the user can
	 * store for later use.
	 * @param sql a prepared statement
	 * @return a prepared statement object, contained as a DmhPreparedStatement object
	 */
	public static DmhPreparedStatement prepareQuery(String sql) {
		return new DmhPreparedStatement (sql);
	}


	/**
	 * Executes a query of the passed type.
	 * This method is used when you have a single parm, and allows you
	 * to reuse the SQL so you don't have to pass it.
	 *
	 * @param sql the query string
	 * @param parm a parm as an Integer
	 * @return A (closable) result set
	 */
	public static DmhResultSet executeReusableQuery(String sql, int parm) {
		if (DmhLog.isEnabled) DmhLog.write("executeQuery() starting sql="+sql+" parm="+parm);
		DmhPreparedStatement stmt = new DmhPreparedStatement(sql);
		return executeQueryInternal(stmt, new Object[]{new Integer(parm)});
	}

	/**
	 * Executes a query using a String passed in.  This is used
	 * to substitute in a Date, a Timestamp or another String in
	 * as the parm.
	 *
	 * @param sql the query string
	 * @param parm a parm as a String
	 * @return A (closable) result set
	 */
	public static DmhResultSet executeReusableQuery(String sql, String parm) {
		if (DmhLog.isEnabled) DmhLog.write("executeQuery() starting sql="+sql+" parm="+parm);
		DmhPreparedStatement stmt = new DmhPreparedStatement(sql);
		return executeQueryInternal(stmt, new Object[]{parm});
	}
	
	/**
	 * <P>Executes a query using a particular set of Parameter in the form of an <b>Object[]</b>
	 * array.
	 * <P>The <b>Object[]</b> array handles  a mixed set of types of objects.</p>
	 * <p>Note that the caller of this method should call the <b>close()</b> method of the result set --
	 * that is important.</p>
	 * </P>
	 *
	 * @param sql the query string
	 * @param parms the parms as an Object[] array.
	 * @return A (closable) result set
	 */
	public static DmhResultSet executeReusableQuery(String sql, Object[] parms) {
		if (DmhLog.isEnabled) DmhLog.write("executeQuery() starting sql="+sql+" parms="+parms);
		DmhPreparedStatement stmt = new DmhPreparedStatement(sql);
		return executeQueryInternal(stmt, parms);
	}	
	/**
	 * Executes a reusable query of the passed type.
	 *
	 * @param stmt the prepared statement
	 * @param parms the parms as an Object[] array
	 * @return A (closable) result set
	 */
	static DmhResultSet executeQueryInternal(DmhPreparedStatement stmt, Object[] parms) {
		if (DmhLog.isEnabled) DmhLog.write("executeQuery() starting stmt="+stmt+" parms="+parms);
	    DmhDatabase db = null;
	    
		DmhResultSet rs = null;
	    	    
	    
	    db = new DmhDatabase();
		rs = db.executeQuery(stmt, parms);

		return rs;		
	}

	public DmhResultSet executeQuery(DmhPreparedStatement stmt, Object[] parms) {
		if (DmhLog.isEnabled) DmhLog.write("executeQuery(prepared) starting stmt="+stmt);
				
		DmhResultSet dmhrs = null;
		ResultSet rs = null;
		PreparedStatement pstmt = null;
		boolean success = false;
		numberOfRetries = 0;			
				
		// replace substrings with certain function
		String sql = replaceVariables(stmt.getSQL());
				
		// build a simple string showing the call and the parameters at the end of the call
		if (DmhLog.isEnabled) DmhLog.write("req.parm="+ threadInfo.isSqlTracingEnabled());		
		String parmstr = "";
		if (threadInfo.isSqlTracingEnabled() && parms != null && parms.length > 0) {
			parmstr = " (parms=";			
			
			for (int p = 0; p < parms.length; p++) {
				parmstr += parms[p];
				if (p+1 < parms.length)
					parmstr += ",";
			}
			
			parmstr += ")";
		}
			
		// we want to build a complete SQL statement including the parms before writing 
		// (as opposed to calling the simpler form of writing sql which does not include
		// the parms).
		if (threadInfo.isSqlTracingEnabled())
			writeDebugIntoPage(threadInfo, sql + parmstr);

		do {
			try {
				if (numberOfRetries > 0) {
					if (DmhLog.isEnabled) DmhLog.write ("Retry because of a StaleConnectionException or ConnectionPreemptedException");
				}

				pstmt = stmt.getStatement();

				pstmt.clearParameters();

				// set the parms
				if (parms != null && parms.length > 0) {
					for (int p = 0; p < parms.length; p++) {
						Object o = parms[p];

						if (DmhLog.isEnabled)
							DmhLog.write("parameter " + (p+1) + "=" + o + " class=" +
										 o.getClass().getName());

						if (o instanceof String) pstmt.setString(p+1, (String) o);
						else if (o instanceof Integer) {
							Integer intValue = (Integer) o;
							pstmt.setInt(p+1, intValue.intValue());
						}
						else pstmt.setObject(p+1, o); }}

				threadInfo.checkIfCanceled();
				rs = pstmt.executeQuery();
				threadInfo.checkIfCanceled();

				dmhrs = new DmhResultSet(pstmt, rs, sql);
				if (DmhLog.isEnabled) dmhrs.dump();			
				success = true;
			} // end of try
			
			catch (SQLException e) {
				if (DmhLog.isEnabled) DmhLog.write("Executing query " + sql, e);
	
				if (!shouldRetry(e))
					throw new DmhException(e); }
			
			finally {
				if (!success && numberOfRetries > 0 && retryType == RETRY_STALE_CONNECTION) {
					// reset all of the prepared statements for this thread since none of them will
					// be any good
					DmhPreparedStatement.resetCacheForThread();

					DmhIManagedResource cleanup = null;
					cleanup = new DmhConnectionCleanup();
					cleanup.releaseResources();
				}
			} // end of finally
		} while (!success);

		return dmhrs;
	}

	/**
	 * Executes a query of the passed type into and an unbounded result set object.
	 *
	 * @param sql the query string
	 * @return A (closable) result set
	 */
	public static DmhResultSet executeQuery(String sql) {
		if (DmhLog.isEnabled) DmhLog.write("executeQuery() starting sql="+sql);
	    DmhDatabase db = null;
		DmhResultSet rs = null;

	    db = new DmhDatabase();
		rs = db.executeQueryInternal(sql);

		return rs;		
	}

	/**
	 * Executes a query of the passed type into and an unbounded result set object.
	 * <p>
	 * @param sql the query string
	 * @return A (closable) result set
	 */
	DmhResultSet executeQueryInternal(String sql) {
		if (DmhLog.isEnabled) DmhLog.write("executeQuery() starting sql="+sql);
		DmhResultSet dmhrs = null;
		Statement stmt = null;
		ResultSet rs = null;
		boolean success = false;
		numberOfRetries = 0;			
		
		// replace substrings with certain function
		sql = replaceVariables(sql);
		
		if (DmhLog.isEnabled) DmhLog.write("req.parm="+ threadInfo.isSqlTracingEnabled());
		if (threadInfo.isSqlTracingEnabled()) {
			writeDebugIntoPage(threadInfo, sql);
		}

		do {
			try {
				if (numberOfRetries > 0) {
					if (DmhLog.isEnabled) DmhLog.write ("Retry because of a StaleConnectionException or ConnectionPreemptedException");
				}
			     stmt = connection().createStatement();
					threadInfo.checkIfCanceled();
			     rs = stmt.executeQuery(sql);
					threadInfo.checkIfCanceled();

			     dmhrs = new DmhResultSet(stmt, rs, sql);

					if (DmhLog.isEnabled) dmhrs.dump();			
					if (numberOfRetries > 0) {
						if (DmhLog.isEnabled) DmhLog.write("Retry was successful");
					}
					success = true;
				} // end of try
				
				catch (SQLException e) {
					if (DmhLog.isEnabled) DmhLog.write("Executing query " + sql, e);	
					try { if (stmt != null) stmt.close(); }
					catch (SQLException e2) { }
					stmt = null;
					if (!shouldRetry(e))
						throw new DmhException(e);
				}
				finally {
					if (!success && numberOfRetries > 0 && retryType == RETRY_STALE_CONNECTION) {
						
						DmhIManagedResource cleanup = null;
						cleanup = new DmhConnectionCleanup();
						cleanup.releaseResources();
					}
				}
		} while (!success);

		return dmhrs;		
	}
	
	boolean shouldRetry(SQLException e) {
		boolean shouldRetry= false;
		String className = e.getClass().getName();

		if (className.endsWith(".StaleConnectionException") ||
		    className.endsWith(".ConnectionPreemptedException")) {
			if (DmhLog.isEnabled) DmhLog.write(className + " occurred.  retries=" +
											   numberOfRetries);
			retryType = RETRY_STALE_CONNECTION;
			
			if (numberOfRetries < 5) shouldRetry = true; }
					
		if (shouldRetry) numberOfRetries++;
	
		return shouldRetry; }
	
	/**
	 * Executes an update of the passed type.
	 * This method is used when you have a single parm, and allows you
	 * to reuse the SQL so you don't have to pass it.
	 *
	 * @param sql the update string
	 * @param parm a parm as an Integer
	 * @return the number of rows affected
	 */
	public static int executeReusableUpdate(String sql, int parm) {
		if (DmhLog.isEnabled) DmhLog.write("executeUpdate() starting sql="+sql+" parm="+parm);
		DmhPreparedStatement stmt = new DmhPreparedStatement(sql);
		return executeUpdateInternal(stmt, new Object[]{new Integer(parm)});
	}

	/**
	 * Executes an update using a String passed in.  This is used
	 * to substitute in a Date, a Timestamp or another String in
	 * as the parm.
	 *
	 * @param sql the update string
	 * @param parm a parm as a String
	 * @return the number of rows affected
	 */
	public static int executeReusableUpdate(String sql, String parm) {
		if (DmhLog.isEnabled) DmhLog.write("executeUpdate() starting sql="+sql+" parm="+parm);
		DmhPreparedStatement stmt = new DmhPreparedStatement(sql);
		return executeUpdateInternal(stmt, new Object[]{parm});
	}

	/**
	 * <P>Executes an update using a particular set of Parameter in the form of an <b>Object[]</b>
	 * array.
	 * <P>The <b>Object[]</b> array handles  a mixed set of types of objects.</p>
	 * </P>
	 *
	 * @param sql the update string
	 * @param parms the parms as an Object[] array.
	 * @return the number of rows affected
	 */
	public static int executeReusableUpdate(String sql, Object[] parms) {
		if (DmhLog.isEnabled) DmhLog.write("executeUpdate() starting sql="+sql+" parms="+parms);
		DmhPreparedStatement stmt = new DmhPreparedStatement(sql);
		return executeUpdateInternal(stmt, parms);
	}	
	/**
	 * Executes a reusable update of the passed type.
	 *
	 * @param stmt the prepared statement
	 * @param parms the parms as an Object[] array
	 * @return the number of rows affected
	 */
	static int executeUpdateInternal(DmhPreparedStatement stmt, Object[] parms) {
		if (DmhLog.isEnabled) DmhLog.write("executeUpdate() starting stmt="+stmt+" parms="+parms);
	    DmhDatabase db = null;
		int result = 0;

		db = new DmhDatabase();

		// replace substrings with certain function
		String sql = replaceVariables(stmt.getSQL());

		// build a simple string showing the call and the parameters at the end of the call
		if (DmhLog.isEnabled) DmhLog.write("req.parm="+ db.threadInfo.isSqlTracingEnabled());		
		String parmstr = "";
		if (db.threadInfo.isSqlTracingEnabled() && parms != null && parms.length > 0) {
			parmstr = " (parms=";			
			
			for (int p = 0; p < parms.length; p++) {
				parmstr += parms[p];
				if (p+1 < parms.length)
					parmstr += ",";
			}
			
			parmstr += ")";
		}

		result = db.executeUpdate(stmt, parms);

		return result;		
	}

public int executeUpdate(DmhPreparedStatement stmt, Object[] parms) {
		if (DmhLog.isEnabled) DmhLog.write("executeUpdate(prepared) starting stmt="+stmt);
		int result = 0;
		PreparedStatement pstmt = null;
		boolean success = false;
		numberOfRetries = 0;			

		// replace substrings with certain function
		String sql = replaceVariables(stmt.getSQL());
		
		// build a simple string showing the call and the parameters at the end of the call
		if (DmhLog.isEnabled) DmhLog.write("req.parm="+ threadInfo.isSqlTracingEnabled());		
		String parmstr = "";
		if (threadInfo.isSqlTracingEnabled() && parms != null && parms.length > 0) {
			parmstr = " (parms=";			

			for (int p = 0; p < parms.length; p++) {
				parmstr += parms[p];
				if (p+1 < parms.length)
					parmstr += ",";
			}

			parmstr += ")";
		}

		if (threadInfo.isSqlTracingEnabled())
			writeDebugIntoPage(threadInfo, sql + parmstr);		

		do {
			try	{
				if (numberOfRetries > 0) {
					if (DmhLog.isEnabled) DmhLog.write ("Retry because of a StaleConnectionException or ConnectionPreemptedException");
				}				
				pstmt = stmt.getStatement();

				pstmt.clearParameters();

				// set the parms
				if (parms != null && parms.length > 0) {
					for (int p = 0; p < parms.length; p++) {
						Object o = parms[p];

						if (DmhLog.isEnabled)
							DmhLog.write("parameter " + (p+1) + "=" + o + " class=" +
										 o.getClass().getName());

						if (o instanceof String) pstmt.setString(p+1, (String) o);
						else if (o instanceof Integer) {
							Integer intValue = (Integer) o;
							pstmt.setInt(p+1, intValue.intValue());
						}
						else pstmt.setObject(p+1, o); }}

				threadInfo.checkIfCanceled();
				result = pstmt.executeUpdate();
				threadInfo.checkIfCanceled();
				success = true;
			}
			catch (SQLException e) {
				if (DmhLog.isEnabled) DmhLog.write("Executing update " + sql, e);	
				if (!shouldRetry(e))
					throw new DmhException(e);
			}
			finally {
				if (!success && numberOfRetries > 0 && retryType == RETRY_STALE_CONNECTION) {
					// reset all of the prepared statements for this thread since none of them will
					// be any good
					DmhPreparedStatement.resetCacheForThread();

					DmhIManagedResource cleanup = null;
					cleanup = new DmhConnectionCleanup();
					cleanup.releaseResources();
				}
			}
		} while (!success);

		return result;
	}

	/**
	 * Executes an update of the passed type.
	 *
	 * @param sql the update string
	 * @return the number of rows affected
	 */
	public static int executeUpdate(String sql) throws DmhException {
		if (DmhLog.isEnabled) DmhLog.write("executeUpdate() starting sql="+sql);
	    DmhDatabase db = null;

	    db = new DmhDatabase();

		return db.executeUpdateInternal (sql);
	}

	/**
 	 * Executes an update of the passed SQL statement.
	 *
	 * @param sql the update string
	 * @return the row count, or, zero if it is not executed
	 */
	int executeUpdateInternal(String sql) throws DmhException {
		if (DmhLog.isEnabled) DmhLog.write("executeUpdate() starting sql="+sql);
		Statement stmt = null;
		int result = 0;
		boolean success = false;
		numberOfRetries = 0;			

		
		sql = replaceVariables(sql);
		
		if (threadInfo.isSqlTracingEnabled())
			writeDebugIntoPage(threadInfo, sql);

		do { 
			try {
				if (numberOfRetries > 0) {
					if (DmhLog.isEnabled) DmhLog.write ("Retry because of a StaleConnectionException or ConnectionPreemptedException");
				}				
				stmt = connection().createStatement();
				threadInfo.checkIfCanceled();
				result = stmt.executeUpdate(sql);
				threadInfo.checkIfCanceled();
				if (DmhLog.isEnabled) DmhLog.write("result=" + result);
				success=true;
			}
			catch (SQLException e) {
				if (DmhLog.isEnabled) DmhLog.write("Executing update " + sql, e);	
				if (!shouldRetry(e))
					throw new DmhException (e); }

			finally {
				try { if (stmt != null) stmt.close(); }
				catch (SQLException e2) { throw new DmhException (e2); }	
				if (!success && numberOfRetries > 0 && retryType == RETRY_STALE_CONNECTION) {
					DmhIManagedResource cleanup = new DmhConnectionCleanup();
					cleanup.releaseResources();
				}
			}
		} while (!success);
		
		return result; }

	/**
	 * Rollback the current active transaction.
	 */
		public static void rollback() { 
	        
		if (DmhLog.isEnabled) DmhLog.write("rollback() starting");
	    DmhDatabase db = null; 
	    db = new DmhDatabase(); 
		db.rollbackInternal();		
	}

	void rollbackInternal() { 
		if (DmhLog.isEnabled) DmhLog.write("rollback() starting");		
		
		try { connection().rollback(); } 
		catch (SQLException e) { throw new DmhException (e); }		
	}

	/**
	 * Commit the current active transaction.
	 */
	public static void commit() {	
		if (DmhLog.isEnabled) DmhLog.write("commit() starting");
	    DmhDatabase db = null; 
	    db = new DmhDatabase();
		db.commitInternal();
	}
	
	public void commitInternal() {
		if (DmhLog.isEnabled) DmhLog.write ("commit() starting");		
		try { connection().commit(); }
		catch (SQLException e) { throw new DmhException (e); }
	}

	/**
	 * Queries a single timestamp value from the database.
	 *
	 * @param query a string query which should only
	 *        return a single data value.
	 * @return Timestamp or null
	 */
	public static java.sql.Timestamp querySingleTimestamp(String query) {
		java.sql.Timestamp ts = null; 
		DmhResultSet rs = null; 
		
		try {
			if (query != null) {
				rs = executeQuery (query);
				if (rs.next()) ts = rs.getTimestamp(1); }} 
		
		finally { if (rs != null) rs.close(); }
		
		return ts; }

	/**
	 * Queries a single string value from the database
	 * and returns the default value passed in if the
	 * query does not result in a best possible value.
	 *
	 * @param query a string query which should only
	 *        return a single data value.
	 * @param defValue a default value.
	 * @return String as queried or the default value.
	 */
	public static String querySingleString(String query, String defValue) {
		String s = defValue;
		DmhResultSet rs = null; 

		try {
			if (query != null) {
				rs = executeQuery(query);
				if (rs.next())
					s = rs.getString(1); }}

		finally { if (rs != null) rs.close(); }

		return s; }
	
	/**
	 * Queries a single string value from the database.
	 * A null will be returned if no value is found.
	 *
	 * @param query a string query which should only
	 *        return a single data value.
	 * @return String as queried or the null value.
	 */
	public static String querySingleString(String query) {
		return querySingleString(query, (String)null);
		}

	/**
	 * Queries a single integer value from the database
	 * and returns the 0 if the query does not result
	 * in a best possible value.
	 *
	 * @param query a query which should only
	 *        return a single data value.
	 * @return int the value from the database or zero.
	 */
	public static int querySingleInt(String query) {
		return querySingleInt(query, 0); }	
	
	/**
	 * Queries a single integer value from the database
	 * and returns the default value if the
	 * query does not result in a best possible value.
	 *
	 * @param query a query which should only
	 *        return a single data value.
	 * @param defaultValue a default value.
	 * @return int the value from the database or default value.
	 */
	public static int querySingleInt(String query, int defaultValue) {
		String s = querySingleString(query);
		int i = defaultValue;

		try { i = Integer.parseInt(s); }
		catch (NumberFormatException e) { }
		return i; }


	/**
	 * Queries a single integer value from the database
	 * and returns 0 if the query returns no rows.
	 *
	 * @param sql a query which should only
	 *        return a single data value.
	 * @param vars the parms of the query.
	 * @return int the value from the database or zero.
	 */
	public static int executeReusableQueryForSingleInt(String sql, Object[] vars) {
		return executeReusableQueryForSingleInt(sql, vars, 0);
	}

	/**
	 * Queries a single integer value from the database
	 * and returns the default value if the
	 * query returns no rows.
	 *
	 * @param sql a query which should only
	 *        return a single data value.
	 * @param vars the parms of the query.
	 * @param defaultValue a default value.
	 * @return int the value from the database or default value.
	 */
	public static int executeReusableQueryForSingleInt(String sql, Object[] vars,
														 int defaultValue) {
		DmhResultSet rs = null;
		int result = defaultValue;
		try {
			rs = executeReusableQuery(sql, vars);
			if (rs.next()) {
				result = rs.getInt(1);
			} // end inner-if
		} // end of try
		finally {
			if (rs != null) rs.close();
		} // end finally
		
		return result;
	}


	/**
	 * Queries a single string value from the database
	 * and returns the default value if the
	 * query returns no rows.
	 *
	 * <p>Invoking this method opens a ResultSet, and then the method closes that
	 * ResultSet.
	 * </p>
	 *
	 * @param sql a query which should only
	 *        return a single data value.
	 * @param vars the parms of the query.
	 * @param defValue a default value.
	 * @return String the value from the database or default value.
	 */
	public static String executeReusableQueryForSingleString(String sql, Object[] vars,
															   String defValue) {
		DmhResultSet rs = null;
		String result = defValue;
		try {
			rs = executeReusableQuery(sql, vars);
			if (rs.next())
				result = rs.getString(1);
		} // end of try
		finally {
			if (rs != null) rs.close();
		} // end finally
		
		return result;
	}	
	
	/**
	 * Does all needed variables substitutions in the passed SQL
	 * It replaces:
	 * "$(DEFAULT_SCHEMA)" with the configured default schema (defaults to "dmh")
	 * "$(SCHEMA)" and "${tschema}" with the schema of the current DmhThreadInfo
	 * " 1=1 AND", " 1=1  AND", " 1=1 and", and " 1=1  and"  with null string ("");
	 * Finally it returns the updated SQL string
	 *
	 * @param sql the query string
	 * @return the updated SQL string
	 */
	public static String replaceVariables(String sql) {
		
		if (sql.indexOf("$(DEFAULT_SCHEMA)") != -1) {
			String schema = ConfigMgr.get("Common.Database.schema", "dmh");
			sql = DmhString.replace(sql, "$(DEFAULT_SCHEMA)", schema);
		}
		
		if (sql.indexOf("$(SCHEMA)") != -1) {
			DmhThreadInfo threadInfo = DmhThreadInfo.currentThreadInfo();
			String schema = threadInfo.getSchema();
			sql = DmhString.replace(sql, "$(SCHEMA)", schema);
		}
		
		if (sql.indexOf("${tschema}") != -1) {
			DmhThreadInfo threadInfo = DmhThreadInfo.currentThreadInfo();
			String schema = threadInfo.getSchema();
			sql = DmhString.replace(sql, "${tschema}", schema);
		}
		
		sql = DmhString.replace(sql, " 1=1 AND", "");
		sql = DmhString.replace(sql, " 1=1  AND", "");
		sql = DmhString.replace(sql, " 1=1 and", "");
		sql = DmhString.replace(sql, " 1=1  and", "");
		return sql; }

	public static void writeDebugIntoPage(DmhThreadInfo threadInfo, String text, String sql) {
       	StringBuffer sb = new StringBuffer(500);

           if (threadInfo.isSqlTimingEnabled()) {
               long j;
               long t;
               
               j = threadInfo.getTimeOfLastDatabaseAccess();
               t = (new Date()).getTime();
               if (j == -1) j = t;
               sb.append("<p>Milliseconds: "); //$NON-NLS-1$
               sb.append(t);
               sb.append(" delta = "); //$NON-NLS-1$
               sb.append(t - j);               
               
               threadInfo.setTimeOfLastDatabaseAccess(t);
               
           }  // end if
           sb.append("<p>"); //$NON-NLS-1$

			if (text != null)
				sb.append(text);
                    
           sb.append(escapeHtml(String.valueOf(sql)));
           sb.append("<br>"); //$NON-NLS-1$          

        	if (threadInfo.getSqlTraceWriter() != null)
        		threadInfo.getSqlTraceWriter().println(sb);
        	else {
				DmhLog.writeAlways("writeDebugIntoPage: (threadInfo.getSqlTraceWriter() == null).  Logging instead:");
				DmhLog.writeAlways(sb.toString());
        	}
	}
	public static void writeDebugIntoPage(DmhThreadInfo threadInfo, String sql) {
		writeDebugIntoPage(threadInfo, "", sql);
	}
	
	/**
	 * Escapes characters that have a special meaning in HTML.
	 */
	private static String escapeHtml(String s) {
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '&': sb.append("&amp;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
	/**
	 * Executes ad-hoc SQL.
	 */
	public static void executeAdHocSQL(DmhRequest dmhRequest) {
		DmhThreadInfo threadInfo = DmhThreadInfo.currentThreadInfo();
		PrintWriter out = threadInfo.getWriter();
		String showSQL;      
		String showTime;      
		
		showSQL = (threadInfo.isSqlTracingEnabled()) ? "1" : null;
		if (showSQL == null) showSQL = "";
		else showSQL="&SHOWSQL=" + showSQL;
		
		showTime = (threadInfo.isSqlTimingEnabled()) ? "1" : null;
		if (showTime == null) showTime = ""; 
		else showTime="&SHOWTIME=" + showTime;

		String sql = dmhRequest.getParameter("sql");
		if (sql == null) sql = "";

		String rows = dmhRequest.getParameter("rows");
		if (rows == null) rows = "";
		
		String method = dmhRequest.getParameter("method");

		String submitString = DmhMessageText.getText("database_submit");
		String resetString = DmhMessageText.getText("database_reset");
		
		if (method == null) method = "GET";		

		out.println(new StringBuffer().append("<form name=query method=\"").append(escapeHtml(method)).append("\" ACTION=\"DmhPageServlet?pagetype=sql").
					append(showSQL).append(showTime).append("\">").toString());
		out.println("<input type=hidden name=\"pagetype\" value=\"sql\">");            
		out.println(new StringBuffer().append("<input type=hidden name=\"method\"   value=\"").append(escapeHtml(method)).append("\">").toString());            
		out.println("<table BORDER=0 CELLSPACING=0 CELLPADDING=2>");            
		out.println(new StringBuffer().append("<textarea name=\"sql\" rows=8 cols=100>").append(escapeHtml(sql)).append("</textarea>").toString());            
		out.println("<br>");
		out.println(new StringBuffer().append("Max rows to return:  <INPUT type=\"text\" name=\"rows\" value=\"").append(escapeHtml(rows)).append("\"/>").toString());
		out.println("<p>");
		out.println(new StringBuffer().append("<input type=submit name=\"SubmitSQL\" value=\"").append(submitString).append("\">").toString());
		out.println(new StringBuffer().append("<input type=reset name=\"Reset\" value=\"").append(resetString).append("\">").toString());
		out.println("</table></form>");

		if (sql != null && !sql.equals("")) {
			String fixedSQL = sql;
			String uSQL = fixedSQL.toUpperCase();			
			int i = 0;
			// indent every "ORDER BY" that starts a line by one blank
			while ((i = uSQL.lastIndexOf("\nORDER BY")) > -1) {
				StringBuffer temp = new StringBuffer(fixedSQL);
				temp.insert(i+1, ' ');
				fixedSQL = temp.toString();
				uSQL = fixedSQL.toUpperCase();
			}
			
			PreparedStatement stmt = null;						
			DmhResultSet rs = null;
			try {
				Connection con = getConnectionForThread();
				stmt = con.prepareStatement(replaceVariables(fixedSQL));			

				boolean isSelect = true;
				try {
					stmt.getMetaData().getColumnCount();
				}
				catch (Throwable e) {
					// Idea here if that if this does *not* have metaData, then it's probably not
					// a 'select'.  If this shows up as not being a 'select', then we don't
					// bother calling with executeQuery
					StringTokenizer tokens = new StringTokenizer(fixedSQL);
					if (tokens.hasMoreTokens()) {
						String verb = tokens.nextToken().toUpperCase();
						if (verb.equals("SELECT"))
							isSelect=true;
						else
							isSelect=false;
						}
				}
						
				if (isSelect) {					
					rs = executeQuery(replaceVariables(fixedSQL));

					int rowsNum = -1;
					
					
					if (rows != null) {
						try {						
							rowsNum = Integer.valueOf(rows).intValue();
							rs.setPageSize(rowsNum);
						}
						catch (NumberFormatException e) {
							// nothing to do here...
						}
					}						
					if (rowsNum == -1)
						out.println(new StringBuffer().append("Number of rows:&nbsp;&nbsp;<b>").append(rs.getRowCount()).append("</b>").toString());
					else
						out.println(new StringBuffer().append("Number of rows:&nbsp;&nbsp;<b>").append(Math.min(rowsNum, rs.getRowCount())).append(" of ").append(rs.getRowCount()).append("</b>").toString());
					
					DmhTable table = new DmhTable(out, rs);
					table.setHeadingsFromResultSet();
					table.setLookList();
					out.println("<br><br><font face=\"Courier, Fixed\">");
					table.writeHTMLTable();
					out.println("</font>");
				}
				else {
					stmt.execute();
					int rowsUpdated = stmt.getUpdateCount();
					out.println(new StringBuffer().append("Number of rows affected:&nbsp;&nbsp;<b>").append(rowsUpdated).append("</b>").toString());
					commit();
				}
			}
			catch (Throwable e) {
				String msg = e.getMessage();
				if (msg == null)
					msg = e.getClass().getName();
				out.println(new StringBuffer().append("<font size=\"+1\"><code><b>").append(escapeHtml(msg)).append("</b></code><font size=\"-1\">").toString());
				out.println("<br>");					
				out.println("<pre>");
				out.println(escapeHtml(String.valueOf(DmhStack.toString(e))));
				out.println("</pre>");
				return;
			}
			finally {
				if (stmt != null) try { stmt.close();} catch (Exception e) {};
				if (rs != null) rs.close();
			}
		}		
			
	}
	
		
	/**
	 * Tests the connection to see if it is still working.  To do this, it
	 * performs a simple query sees if it returns any results
	 */
	public static boolean isConnectionWorking(Connection conn) {
		Statement st = null;
		ResultSet rs = null;

		try {
			st = conn.createStatement();
			rs = st.executeQuery("SELECT 1 FROM SYSIBM.SYSDUMMY1");

			return rs.next(); }
		
		catch (Throwable t) {
			return false; }

		finally {
			try { if (rs != null) rs.close(); }
			catch (Throwable t) { }

			try { if (st != null) st.close(); }
			catch (Throwable t) { }}}	
	
	/**
	 * Get if the SIT uses hash sums.
	 * 
	 * @return hashsum in use?
	 */
	public static boolean hasHashsums() {
		boolean hs = false;
		if (DbAdmin.getMetaData().getColumn("DMH_FILE", "HASHSUM") != null) {
			hs = true;
		}
		return hs;
	}
}
