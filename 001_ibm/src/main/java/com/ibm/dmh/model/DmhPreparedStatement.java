/*
 * Caches prepared statements per thread, keyed by their SQL text, so each thread reuses one
 * statement for the same SQL on its own connection. The constructor prepares the statement at once
 * through getStatement. Later getStatement calls prepare it again when the cached statement's
 * connection is not the thread's current one or has been closed. The first cache made for a thread
 * registers a cleanup resource with the thread resource manager, and resetCacheForThread runs that
 * same cleanup directly.
 */
package com.ibm.dmh.model;

import com.ibm.dmh.util.DmhException;
import com.ibm.dmh.util.DmhIManagedResource;
import com.ibm.dmh.util.DmhLog;
import com.ibm.dmh.util.DmhThreadResourceManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.HashMap;

public class DmhPreparedStatement {
	static final String copyright = "Licensed Material - Property of Acme\n"
							  + "5655-D92\n"
							  + "(C) Copyright Acme Inc. 2000, 2001, 2002\n"
							  + "The source code for this program is not published or otherwise\n"
							  + "divested of its trade secrets, irrespective of what has been\n"
							  + "deposited with the U.S. Copyright Office.";
	/**
	 * Maps each Thread to its own map from raw SQL text to PreparedStatement, guarded by
	 * synchronizing on this map.
	 */
	static HashMap caches = new HashMap(); //cache per thread
	String sql;
	public DmhPreparedStatement(String sql) {
		if ( DmhLog.isEnabled ) DmhLog.write(new StringBuffer("DmhPreparedStatement(sql) started sql=").append(sql).toString());
		this.sql = sql;
		this.getStatement();
		if ( DmhLog.isEnabled ) DmhLog.write("DmhPreparedStatement(sql) ended");
	}
	public String getSQL() {
		return sql;
	}
	PreparedStatement getStatement() {
		Connection con = DmhDatabase.getConnectionForThread();
		HashMap cache = null;
		synchronized(caches) {
			Thread thread = Thread.currentThread();
			cache = (HashMap)caches.get(thread);
			if ( cache == null ) {
				cache = new HashMap();
				caches.put(thread, cache);
				DmhThreadResourceManager.registerResource(new DmhPreparedStatementCleanup());
				if ( DmhLog.isEnabled ) DmhLog.write("Creating stmt cache for request " + thread.hashCode() + " caches.size()=" + caches.size());
			}
		}
		PreparedStatement stmt = (PreparedStatement)cache.get(sql);
		try {
			boolean doReopen = (stmt == null);
			if ( !doReopen ) {
				// A cached statement is reused only while it belongs to this thread's current
				// connection, compared by reference, and that connection is still open.
				doReopen = stmt.getConnection() != con || stmt.getConnection().isClosed();
			}
			if ( doReopen ) {
				// The cache key stays the raw SQL; only the text sent to prepareStatement has its
				// variables replaced, so lookups match what callers passed in.
				String sql1 = DmhDatabase.replaceVariables(sql);
				stmt = con.prepareStatement(sql1);
				cache.put(sql, stmt);
				if ( DmhLog.isEnabled ) DmhLog.write(new StringBuffer("Created PreparedStatement stmt=").append(stmt.hashCode()).append(". Cache size=").append(cache.size()).toString());
			}
		} catch (SQLException e) {
			throw new DmhException(e);
		}
		return stmt;
	}
	static void close(PreparedStatement stmt) {
		try {
			if ( DmhLog.isEnabled ) DmhLog.write(new StringBuffer("Closing PreparedStatement stmt=").append(stmt.hashCode()).toString());
			if ( stmt != null ) stmt.close();
		} catch (SQLException e) {
			if ( DmhLog.isEnabled ) DmhLog.write("Closing PreparedStatement", e);
		}
	}
    /**
     * Get rid of the statement cache for the current thread.
     */
	public static void resetCacheForThread() {
		DmhIManagedResource cleanup = new DmhPreparedStatementCleanup();
		cleanup.releaseResources();
	}
}
