package com.ibm.dmh.uiview;

import com.ibm.dmh.model.DmhDatabase;
import com.ibm.dmh.model.DmhResultSet;
import com.ibm.dmh.msg.MsgMgr;
import com.ibm.dmh.msg.WsaaMessage;
import com.ibm.dmh.util.DmhLog;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.StringTokenizer;

/**
 * Enables an "ad hoc" SELECT statement to be run against the DMH repository database.
 */
public class DmhViewAdHocQueryBean extends DmhViewDialogBean {
	
	static final String copyright = "Licensed Material - Property of IBM\n" +
	"5655-D92\n" +
	"(C) Copyright IBM Corp. 2000, 2001\n" +
	"The source code for this program is not published or otherwise\n" +
	"divested of its trade secrets, irrespective of what has been\n" +
	"deposited with the U.S. Copyright Office.";
	
	/**
	 * By default this is false. It indicates whether executeQuery()
	 * has been run or not.
	 */
	boolean executed = false;
	
	/**
	 * See setSQL(String).
	 */
	String sql;
	
	/**
	 * See setMaximumRows(int).
	 */
	int rows = -1;

	/**
	 * The resultset that is gotten from running the
	 * SQL.
	 */
	DmhResultSet rs = null;

	/**
	 * The statement that gets built and executed.
	 */
	PreparedStatement stmt = null;
	
	/**
	 * Constructor sets properties from HTTP post parameters.
	 */
	public DmhViewAdHocQueryBean() {
		setSQL(getRequest().getUrlParameterString("sql"));
		String rowsString = getRequest().getUrlParameterString("rows");
		setMaximumRows(-1);
		try {
			int maxRows = -1;
			if (rowsString != null && rowsString.length() > 0) {
				maxRows = Integer.valueOf(rowsString).intValue();
			}
			setMaximumRows(maxRows);
		}
		catch (NumberFormatException e) {
			// ignore any bad number they sent us, default to -1
		}
	}
	
	/**
	 * Updates the SQL string used to generate
	 * the result set.
	 * @param sql java.lang.String
	 */
	public void setSQL(String sql) {
		this.sql = sql;
		reset();
	}
	
	/**
	 *  Gets the SQL string used to generate
	 * the result set.
	 * @return String to use as sql
	 */
	public String getSQL() {
		return sql;
	}
	
	/**
	 * Returns the encoded SQL
	 * string. This is the SQL string with
	 * all of the non-alphabetic characters
	 * escaped out so it can be safely output
	 * into an XSL doc
	 * @return String
	 */
	public String getEncodedSQL() {
		return DmhView.toXMLSafeString(getSQL());
	}
	
	/**
	 * Sets the maximum number of rows
	 * to return.  A negative value
	 * will give all the rows available.
	 * @param rows int maximum number of rows to display
	 */
	public void setMaximumRows(int rows) {
		this.rows = rows;
		reset();
	}
	
	/**
	 * Returns the maximum number of rows
	 * that will be returned.
	 * @return int maximum rows to show
	 */
	public int getMaximumRows() {
		return rows;
	}
	
	/**
	 * Gets the maximum rows but returns it
	 * to be an empty string if
	 * the return from getMaximumRows()
	 * is negative. This string is
	 * handy for rendering within form
	 * input fields.
	 * @return String value to render
	 */
	public String getMaximumRowsString() {
		String result = "";
		if (getMaximumRows() > -1) {
			result = String.valueOf(getMaximumRows());
		}
		return result;
	}
	
	/**
	 * Only logs; the query is executed when
	 * its results are requested.
	 */
	protected void validate() {
		if (DmhLog.isEnabled) {
			DmhLog.write("DmhViewAdHocQueryBean validate() called");
		}
		if (DmhLog.isEnabled) {
			DmhLog.write("DmhViewAdHocQueryBean validated ok");
		}
	}
	
	/**
	 * Not used. Processing is done when
	 * resultsets get extracted.
	 */
	protected void process() {
	}
	
	/**
	 * Resets the statement and result set if it were previously
	 * executed and prepares to execute it again..
	 */
	void reset() {
		try {
			if (stmt != null) {
				stmt.close();
			}
			if (rs != null) {
				rs.close();
			}
		}
		catch (Exception e) {
		}
		stmt = null;
		rs = null;
		executed = false;
	}
	
	/**
	 * Returns true if the bean is initialized, has no message,
	 * the request was submitted and the SQL is not blank.
	 * This can be called before executing
	 * getMessage(), getRowCount(), getDisplayRowCount(),
	 * or renderTable().
	 * @return boolean true it ready to execute those methods
	 */
	public boolean isReadyToExecuteQuery() {
		boolean result = false;
		if (initialized
			&& !hasMessage()
			&& getRequest().getUrlParameterString("submit").length() > 0
			&& getSQL().trim().length() > 0) {
			result = true;
		}
		return result;
	}
	
	/**
	 * Call's DmhDatabase to execute the query.
	 */
	public void executeQuery() {
		if (DmhLog.isEnabled) {
			DmhLog.write("DmhViewAdHocQueryBean process() called");
		}
		if (!isReadyToExecuteQuery()) {
			return;
		}
		if (executed) {
			// we don't execute twice
			// you must re-assign
			// query to have it
			// re-execute.
			return;
		}
		try {
			reset();
			executed = true;

			// the following code ensures the caller's SQL query
			// has a blank space between a line break and an
			// "ORDER BY" clause.
			String fixedSQL = getSQL();
			String uSQL = fixedSQL.toUpperCase();
			int i = 0;
			while ((i = uSQL.lastIndexOf("\nORDER BY")) > -1) {
				StringBuffer temp = new StringBuffer(fixedSQL);
				temp.insert(i + 1, ' ');
				fixedSQL = temp.toString();
				uSQL = fixedSQL.toUpperCase();
			}

			Connection con = DmhDatabase.getConnectionForThread();
			
			stmt = con.prepareStatement(DmhDatabase.replaceVariables(fixedSQL));
			boolean isSelect = true;
			try {
				// test query, see if I fail
				// if so, this is not a SELECT statement
				stmt.getMetaData().getColumnCount();
			}
			catch (Throwable e) {
				// do a dumb parse
				StringTokenizer tokens = new StringTokenizer(getSQL());
				if (tokens.hasMoreTokens()) {
					String verb = tokens.nextToken().toUpperCase();
					if (verb.equals("SELECT")) {
						isSelect = true;
					}
					else {
						isSelect = false;
					}
				}
			}
			try {
				stmt.close();
			}
			catch (Exception e) {
			}
			stmt = null;
			if (!isSelect) {
				setMessage(MsgMgr.dmh5106e());
			}
			else {
				// execute the query
				rs = DmhDatabase.executeQuery(DmhDatabase.replaceVariables(fixedSQL));
			}
		}
		catch (Throwable e) {
			// don't let this class blow, just report message back to
			// the user.
			String msg = e.getMessage();
			if (msg == null) {
				msg = e.getClass().getName();
			}
			// the page escapes the message text
			setMessage(MsgMgr.dmh5025e(msg));
		}
	}
	
	/**
	 * Lists the number of rows returned from executing the SQL.
	 * @return int
	 */
	public int getRowCount() {
		executeQuery();
		int result = 0;
		if (rs != null) {
			result = rs.getRowCount();
		}
		return result;
	}
	
	/**
	 * This method returns the number of rows that will actually
	 * be generated associated with your SQL after the maximum
	 * rows are factored in.   For example a query might return 24 rows
	 * from the database.  The maximum rows could be something like 10.
	 * Your text could say something like:
	 * <pre>"Showing first 10 rows of query returning 24 rows"<pre>
	 * @return int number of rows to display
	 */
	public int getDisplayRowCount() {
		executeQuery();
		int result = 0;
		if (rs != null) {
			if (getMaximumRows() < 0) {
				// no upper limit in place
				result = rs.getRowCount();
			}
			else {
				result = Math.min(getMaximumRows(), rs.getRowCount());
			}
		}
		return result;
	}
	
	/**
	 * Renders an HTML representation of a table that shows
	 * the SQL results from executing the SQL query.
	 * @param out the writer to render the HTML table into
	 */
	public void renderTable(PrintWriter out) {

		executeQuery();

		if (rs != null) {
			rs.setPageSize(getMaximumRows());
			DmhTable table = new DmhTable(out, rs);
			table.setHeadingsFromResultSet();
			table.setLookList();
			table.writeHTMLTable();
			reset();
		}
	}
	
	/**
	 * Returns messages returned after SQL executes.
	 * This method looks at both "some" message that is
	 * returned from SQL execution and gets it, or
	 * SQL execution might fail in which case it
	 * returns an error message.
	 * <p>
	 * @return WsaaMessage
	 */
	public WsaaMessage getMessage() {
		if (!hasMessage()) {
			executeQuery();
		}
		return super.getMessage();
	}
	
}
