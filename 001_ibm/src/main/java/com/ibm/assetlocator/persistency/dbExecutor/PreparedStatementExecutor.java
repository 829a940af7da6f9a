package com.ibm.assetlocator.persistency.dbExecutor;

import com.ibm.assetlocator.persistency.PersistencyHelperException;
import com.ibm.assetlocator.util.Util;
import com.ibm.assetlocator.util.pathaccess.PathAccess;
import com.ibm.dmh.db.DbColumn;
import com.ibm.dmh.db.DbTable;
import com.ibm.dmh.db.DbUtil;
import com.ibm.dmh.msg.MsgMgr;
import com.ibm.dmh.ui.SqlUtil;
import com.ibm.wsaa.util.ConfigMgr;
import com.ibm.wsaa.util.StringUtils;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

/**
 * Base for executors that bind values into a PreparedStatement.
 */
public abstract class PreparedStatementExecutor extends DBExecutor {

	/**
	 * This method sets the parameters into a PreparedStatement
	 * 
	 * @param ps
	 *            The PrepardStatement.
	 * @param table
	 *            The DbTable associated with the PreparedStatement.
	 * @param columns
	 *            The List holding the column names to set the values for.
	 * @param values
	 *            The Map containing the values associated with each column.
	 * @throws PersistencyHelperException
	 *             If something goes wrong while setting the vales.
	 */
	protected void setPreparedStatementValues(PreparedStatement ps,
			DbTable table, List columns, Map values)
			throws PersistencyHelperException {
		// JDBC parameter indexes start at 1. A column missing from the map binds null and goes
		// through the null rules.
		int index = 1;
		ListIterator iter = columns.listIterator();
		while (iter.hasNext()) {
			String column = (String) iter.next();
			setAccordingToType(ps, index++, table.getColumn(column), values
					.get(column), table.getName());
		}
	}

	/**
	 * This method sets the parameters into a PreparedStatement
	 * 
	 * @param ps
	 *            The PrepardStatement.
	 * @param table
	 *            The DbTable associated with the PreparedStatement.
	 * @param values
	 *            The Map containing the values associated with each table
	 *            column.
	 * @param shouldGenerateDefualt
	 *            Indicates if missing values should be defaulted.
	 * @param allowTruncate
	 *            Not used; string values are always truncated to the column
	 *            size.
	 * @return The values set, in column order, for printing.
	 * @throws PersistencyHelperException
	 *             If something goes wrong while setting the vales.
	 */
	protected List setPreparedStatementValue(PreparedStatement ps,
			DbTable table, Map values, boolean allowTruncate,
			boolean shouldGenerateDefualt) throws PersistencyHelperException {
		// Binds every table column except ROW_ID, in table order. The statement's placeholders
		// must follow that order. For example, columns ROW_ID, NAME, SIZE bind NAME at 1 and SIZE
		// at 2.
		List valuesForPrint = new LinkedList();
		int columnNum = 1;
		for (int i = 1; i <= table.getNumColumns(); i++) {
			DbColumn fi = table.getColumn(i);
			if (!fi.getName().equalsIgnoreCase("ROW_ID")) {
				Object val = null;
				// A key that is present with a null value counts as present. No default is
				// generated and the null rules apply.
				if (values.containsKey(table.getColumn(i).getName())) {
					val = values.get(fi.getName());
				} else if (shouldGenerateDefualt) {
					val = fi.getGeneratedDefaultValue();
				}

				// Strings are cut to the column size in bytes of the configured encoding, which is
				// UTF-8 if unset. This happens whatever allowTruncate says.
				if (val instanceof String) {
					try {
						String dbEncoding = ConfigMgr.get(
								"Common.Database.encoding", "UTF-8");
						String v = val.toString();
						val = StringUtils.truncateBytes(((String) val), (int) fi
								.getSize(), dbEncoding);
					} catch (Exception e) {
						e.printStackTrace(System.err);
						throw new PersistencyHelperException(e);
					}
				}
				setAccordingToType(ps, columnNum++, fi, val, table.getName());
				// The print list records the value after truncation.
				valuesForPrint.add(val);
			}
		}
		return valuesForPrint;
	}

	/**
	 * Binds one value by type. Timestamp and PathAccess values are bound as strings. Collections
	 * are joined into one string for character columns and rejected for any other column. A null
	 * value gets the column default. When there is no default, it gets SQL NULL if the column
	 * allows it, or else a placeholder. A TIMESTAMP column whose default is CURRENT TIMESTAMP gets
	 * the client's current time.
	 */
	protected static void setAccordingToType(
			PreparedStatement preparedStatement, int index, DbColumn fi,
			Object value, String tableName) throws PersistencyHelperException {

		try {
			// the value is not null
			if (value != null) {
				// if the value is a timstamp
				if (value instanceof Timestamp) {
					// we just need to put in the string representation of it
					preparedStatement.setString(index, Util
							.formatSqlTimeStamp((Timestamp) value));
				} else if (value instanceof PathAccess) {
					preparedStatement.setString(index, value.toString());
				}

				else {
					// the value is not a time stamp
					Object storedValue = null;
					// the value is a collection and the column type is
					// character based
					if (value instanceof Collection
							&& (fi.getType() == Types.CHAR
									|| fi.getType() == Types.CLOB
									|| fi.getType() == Types.VARCHAR || fi
									.getType() == Types.LONGVARCHAR)) {
						StringBuffer sb = new StringBuffer();
						Iterator i = ((Collection) value).iterator();
						// loop over the collcetion
						while (i.hasNext()) {
							Object item = i.next();
							DbUtil.addValueSeparatedToField(sb, item
									.toString());
						}
						storedValue = sb.toString().trim();
					} else if (value instanceof Collection) {
						throw new PersistencyHelperException(MsgMgr.dmh7628e(
								fi.getName(), tableName, value.toString()));
					} else {
						storedValue = value;
					}
					// setObject is the best route to take here because we don't
					// have to make a decision on how to handle and it can be
					// handle by the driver
					preparedStatement.setObject(index,
							storedValue instanceof PathAccess ? storedValue
									.toString() : storedValue);

				}
			} else {
				// the value is null
				// there is no default value
				if (fi.getDefaultValue() == null) {
					// if nulls are allowed
					if (fi.isAllowNull()) {
						// a null is set
						preparedStatement.setNull(index, fi.getType());
					} else {
						// A non-nullable column with no default gets 0 if its type is numeric, or
						// the four-character string "null" otherwise.
						Object o = (SqlUtil.dataTypeIsNumeric(fi.getType())) ? new Integer(
								0)
								: (Object) new String("null");
						preparedStatement.setObject(index, o);
					}
				} else if (fi.getType() == Types.TIMESTAMP
						&& ((String) fi.getDefaultValue())
								.compareToIgnoreCase("CURRENT TIMESTAMP") == 0) {
					// we need to set the value of the timestamp to now.
					// we could have set to null ( if it allowed nulls), but
					// chose to set the current time
					preparedStatement.setObject(index, new Timestamp(
							(new Date()).getTime()));
				} else {
					preparedStatement.setObject(index, fi.getDefaultValue());
				}
			}
		} catch (SQLException e) {
			// Binding failures are wrapped with the column, table, value and value class.
			throw new PersistencyHelperException(MsgMgr.dmh5351e(fi.getName(),
					tableName, String.valueOf(value),
					value == null ? "null" : value.getClass().getName()), e);
		}
	}
}
