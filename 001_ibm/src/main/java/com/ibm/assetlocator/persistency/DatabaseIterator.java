package com.ibm.assetlocator.persistency;

import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ListIterator;

/**
 * This class implements an Iterator for a give DB statement
 * the iterator goes over the result set that is attached
 * to the statement.
 */
public class DatabaseIterator implements ListIterator {
	/**
	 * Create an iterator for a given statement.
	 * If the statement has no result set an
	 * exception is thrown the first time we use
	 * a method that returns(/uses) a result set.
	 * @param statement statement to iterate over.
	 * @param auto_close when set to true the statement would
	 * be closed automatically when a "hasNext()" would return
	 * false and the iteration is over.
	 */
	public DatabaseIterator(Statement statement,boolean auto_close) {
		this.statement = statement;
		autoClose = auto_close;
	}

	/**
	 * @return whether there are more records after the current one.
	 */
	public boolean hasNext() {
		boolean result = false;
		try {
			// A first call to getResultSet has already moved the cursor onto a row, so this checks
			// the cursor position rather than calling next(). With autoClose, the result set and
			// statement are closed the first time this is false.
			ResultSet rs = getResultSet();
			result = rs.getRow() != 0 && (!started || !rs.isLast());
			if (autoClose && !result) {
				closeStatement();
			}
		} catch (SQLException e) {
			throw new RuntimeException("failed in hasNext in DatabaseIterator: " + e.getMessage());
		}
		return result;
	}

	/**
	 * @return next record using the defined order of the result set.
	 */
	public Object next() {
		try {
			if (started) {
				getResultSet().next();
			}
			started = true;
			return getCurrentRecord();
		} catch (SQLException e) {
			throw new RuntimeException("failed in next() in DatabaseIterator: " + e.getMessage());
		}
	}

	/**
	 * Return the current record we are pointing at.
	 * The record values are in order of the columns in the result set.
	 * @return current record.
	 * @throws SQLException
	 */
	public Object[] getCurrentRecord() throws SQLException {
		// JDBC column indexes start at 1 and the array starts at 0, so column index+1 fills slot
		// index.
		int count = getResultSet().getMetaData().getColumnCount();
		Object[] table_values = new Object[count];
		Clob clob = null;
			for (int index = 0; index < count; index++) {
				// resultSet is non-null here because getResultSet() was called just above.
				if ( resultSet.getMetaData().getColumnType(index+1) == java.sql.Types.CLOB) {
					// CLOB columns are read as strings; a missing or empty CLOB becomes ""
					clob = resultSet.getClob(index + 1);
					if (clob==null || clob.length()==0) {
						table_values[index] = "";
					}
					else {
						// getSubString positions start at 1, so this reads the whole CLOB in one
						// call.
						table_values[index] = clob.getSubString(1,(int)clob.length());
					}// if
				} else {
					table_values[index] = resultSet.getObject(index + 1);
					// Only non-CLOB strings are trimmed, e.g. a blank-padded CHAR value "ab   "
					// becomes "ab". CLOB text is kept as stored.
					if (table_values[index] instanceof String) {
						table_values[index]=((String)table_values[index]).trim();
					}
				}
			}// for
		return table_values;
	}

	/**
	 * Returns true if this iterator has more elements when traversing the list in the reverse direction. (In other words, returns true if previous() would return an element rather than throwing an exception.)
	 * @return boolean
	 */
	public boolean hasPrevious() {
		boolean result = false;
		try {
			// With autoClose, reaching the start of the rows also closes the statement, just as
			// hasNext does at the end.
			result = getResultSet().getRow() > 1;
			if (autoClose && !result) {
				closeStatement();
			}
		} catch (SQLException e) {
			throw new RuntimeException("failed in hasPrevious in DatabaseIterator: " + e.getMessage());
		}
		return result;
	}

	/**
	 * Closes the result set and the statement.
	 * @throws SQLException
	 */
	public void closeStatement() throws SQLException {
		// Clearing the field makes the next getResultSet() ask the statement again instead of
		// using the closed set.
		resultSet.close();
		resultSet = null;
		statement.close();
	}

	/**
	 * @return previous record usinf the defined order of the result set.
	 */
	public Object previous() {
		try {
			getResultSet().previous();
			return getCurrentRecord();
		} catch (SQLException e) {
			throw new RuntimeException("failed in next() in DatabaseIterator: " + e.getMessage());
		}
	}

	/**
	 * @return row index of the record returned by next.
	 */
	public int nextIndex() {
		int pos;
		try {
			// Steps forward to read the row number and then steps back, so the cursor ends where
			// it started. JDBC getRow gives 0 when there is no current row.
			getResultSet().next();
			pos = getResultSet().getRow();
			getResultSet().previous();
			return pos;
		} catch (SQLException e) {
			throw new RuntimeException("failed in nextIndex() in DatabaseIterator: " + e.getMessage());
		}
	}

	/**
	 * @return row index of the record returned by a current previous() call.
	 */
	public int previousIndex() {
		int pos;
		try {
			// This is the mirror of nextIndex: it steps back, reads the row number, then steps
			// forward again.
			getResultSet().previous();
			pos = getResultSet().getRow();
			getResultSet().next();
			return pos;
		} catch (SQLException e) {
			throw new RuntimeException("failed in nextIndex() in DatabaseIterator: " + e.getMessage());
		}
	}

	/**
	 * Removes the current row from the result set.
	 */
	public void remove() {
		try {
			// deleteRow works only on an updatable result set. Otherwise the driver's SQLException
			// comes out as a RuntimeException.
			getResultSet().deleteRow();
		} catch (SQLException e) {
			throw new RuntimeException("failed in remove() in DatabaseIterator: " + e.getMessage());
		}
	}

	/**
	 * Not supported.
	 * @param o
	 */
	public void set(java.lang.Object o) {
		throw new RuntimeException("Unsupported operation DatabaseIterator.set(Object) called.");
	}

	/**
	 * Not supported.
	 * @param o
	 */
	public void add(java.lang.Object o) {
		throw new RuntimeException("Unsupported operation DatabaseIterator.add(Object) called.");
	}

	/**
	 * @return result set
	 */
	private ResultSet getResultSet() {
		// The result set is fetched on first use, not in the constructor. The cursor is moved onto
		// a row unless it is already on the last one.
		if (resultSet == null) {
			try {
				resultSet = statement.getResultSet();
					if (!resultSet.isLast()) {
						resultSet.next();
					}
			} catch (SQLException e) {
				// The field is reset after a failure so a later call tries the statement again.
				resultSet = null;
				throw new RuntimeException("failed in getting result set for DatabaseIterator: " + e.getMessage());
			}
		}
		return resultSet;
	}



	private boolean autoClose;
	private Statement statement;
	private ResultSet resultSet = null;
	private boolean started = false;
}
