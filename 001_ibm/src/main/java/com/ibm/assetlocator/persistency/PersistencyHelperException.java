package com.ibm.assetlocator.persistency;

import com.ibm.assetlocator.util.AssetLocatorException;
import com.ibm.assetlocator.util.Util;
import com.ibm.dmh.msg.WsaaMessage;

import java.sql.PreparedStatement;
import java.util.List;

/**
 * The class is thrown when some kind of error has occured between
 * the application and the persistent data store.
 */
public class PersistencyHelperException extends AssetLocatorException {

	/**
	 * Create a persistency exception.
	 * @param message an informative message that can be used for a stack trace.
	 * @param cause of exception (for stack trace purposes)
	 * @param ps a prepared statement related to the exception.
	 * @param values array with values of the prepared statement.
	 * (see method {@link Util#preparedStatementToString(PreparedStatement, List)})
	 */
	public PersistencyHelperException(WsaaMessage message, Throwable cause, PreparedStatement ps, List values) {
		super(message,cause);
		// The SQL text is built once, when the exception is created, from the statement and its
		// bound values. getMessage and toString then append it.
		sqlString = Util.preparedStatementToString(ps,values);
	}
	
	/**
	 * Create a persistency exception.
	 * @param cause of exception (for stack trace purposes)
	 * @param ps a prepared statement related to the exception.
	 * @param values array with values of the prepared statement.
	 * (see method {@link Util#preparedStatementToString(PreparedStatement, List)})
	 */
	public PersistencyHelperException(Throwable cause, PreparedStatement ps, List values) {
		super(cause);
		sqlString = Util.preparedStatementToString(ps,values);
	}
	
	//Constructors that set the sql that caused the exception:
	public PersistencyHelperException(WsaaMessage message, String sql, Throwable cause) {
		super(message,cause);
		sqlString = sql;
	}
	
	public PersistencyHelperException(String sql, WsaaMessage message) {
		super(message);
		sqlString = sql;
	}
	
	public PersistencyHelperException(Throwable cause, String sql) {
		super(cause);
		sqlString = sql;
	}
	
	public String getMessage() {
		// When SQL is known, it is appended as " - SQL: " plus the SQL text, e.g. "msg - SQL:
		// SELECT ...". Without SQL, the base message is returned unchanged.
		if(sqlString == null)
			return super.getMessage();
		else
			return new StringBuffer().append(super.getMessage()).append(" - SQL: ").append(sqlString).toString();
	}
	
	public String toString() {
		if(sqlString == null)
			return super.toString();
		else
			return new StringBuffer().append(super.toString()).append(" - SQL: ").append(sqlString).toString();
	}

	/**
	 * The sql string which produced the exceptiona.
	 */
	private String sqlString;
	
	/**
	 * These constructors leave sqlString null, so getMessage and toString add nothing.
	 */
	public PersistencyHelperException(WsaaMessage message, Throwable cause) {
		super(message,cause);
	}
	
	public PersistencyHelperException(WsaaMessage message) {
		super(message);
	}
	
	public PersistencyHelperException(Throwable cause) {
		super(cause);
	}
}
