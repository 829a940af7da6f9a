package com.ibm.dmh.model;

import com.ibm.dmh.uiview.DmhView;
import com.ibm.dmh.util.DmhException;
import com.ibm.dmh.util.DmhLog;
import com.ibm.dmh.util.DmhThreadInfo;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

/**
 * A result set that stores all the data in an internal array.
 */
public class DmhResultSetArray extends DmhResultSet 
{
	static final String copyright = "Licensed Material - Property of Example Corp\n" +
        "5655-D92\n" +
        "(C) Copyright Example Corp. 2000, 2001\n" +
        "The source code for this program is not published or otherwise\n" +
        "divested of its trade secrets, irrespective of what has been\n" +
        "deposited with the U.S. Copyright Office.";

	ArrayList data = new ArrayList();
	HashMap colName2Number = new HashMap();

	public DmhResultSetArray() 
	{
		// No live JDBC result set backs this object; all values live in data.
		super(null, null, null);
	}

	/**
	 * Returns the connection bound to the current thread.
	 */
	Connection getConnection() 
	{
		return DmhDatabase.getConnectionForThread(); 
	}
	
	
	/** 
	 * This gets called to create an array result set instance from a regular JDBC resultset.
	 * Be sure to call this while the current connection is still open as this will just copy
	 * out all the data from the existing rs without regard to the type or other properties
	 * of the ResultSet.
	 */
	public static DmhResultSetArray create(DmhResultSet rs) 
	{
		return create(rs.getResultSet());
	}
	

	/**
	 * Runs the query through DmhDatabase.executeReusableQuery() and copies the results.
	 */
	public static DmhResultSetArray createWithReusableQuery(String sql, Object[] parms) 
	{
		DmhResultSetArray rsa = null;
		DmhResultSet rs = null;
		try
		{
			rs = DmhDatabase.executeReusableQuery(sql, parms);
			rsa = create(rs);
		}
		finally
		{
			// create() has already copied every row into memory, so the returned array is still
			// usable after this close.
			if (rs != null) rs.close();
		}

		return rsa;
	}
	

	public static DmhResultSetArray create(String sql) 
	{
		if (DmhLog.isEnabled) DmhLog.write("DmhResultSetArray.create() starting sql=" + sql);
			
		PreparedStatement stmt = null;
		ResultSet rs = null;
		DmhResultSetArray rsa = null;
		DmhThreadInfo threadInfo = DmhThreadInfo.currentThreadInfo();
		
		try
		{
		   	// Variables are replaced before tracing, so the page trace shows the SQL that is
		   	// actually prepared.
		   	sql = DmhDatabase.replaceVariables(sql);
			if (threadInfo.isSqlTracingEnabled()) DmhDatabase.writeDebugIntoPage(threadInfo, sql);
			Connection conn = DmhDatabase.getConnectionForThread();
			if (DmhLog.isEnabled) DmhLog.write("Got connection: " + conn);
			stmt = conn.prepareStatement(sql);
			if (DmhLog.isEnabled) DmhLog.write("Prepared statement: " + stmt);
			rs = stmt.executeQuery();
			if (DmhLog.isEnabled) DmhLog.write("Executed query: " + rs);
			rsa = create(rs);
		}
		catch (SQLException e) 
		{
			DmhLog.write("DmhResultSetArray.create()", e);
			throw new DmhException(e);
		}
		finally
		{
			// Close failures are ignored so they cannot replace the SQLException being reported;
			// the result set is closed before its statement.
			try { if (rs != null) rs.close(); } catch (Exception e2) {}
			try { if (stmt != null) stmt.close(); } catch (Exception e2) {}
		}
		
		if (DmhLog.isEnabled) DmhLog.write("DmhResultSetArray.create() ending");
		
		return rsa;
	}
	
	public static DmhResultSetArray create(ResultSet rs) 
	{
		DmhResultSetArray rsa = new DmhResultSetArray();

		try 
		{
			ResultSetMetaData rsm = rs.getMetaData();
			int columns = rsm.getColumnCount();
			
			for (int i=1; i<= columns; i++) 
			{
				String colName = rsm.getColumnName(i);
				rsa.addColumn(colName);
			}
	
			while (rs.next()) 
			{
				rsa.addRow();
				for (int i=1; i<= columns; i++)  
					rsa.setObject(i, rs.getObject(i));
			}
	
			// Back to 0 so the first next() lands on row 1; addRow() left the cursor on the last
			// row.
			rsa.currentRow = 0;	
		}
		catch (Exception e) 
		{
			throw new DmhException(e);
		}
		
		return rsa;
	}
	
	
	/**
	 * Make the ResultSet "before the first row"
	 */
	public void beforeFirst() 
	{
		isBeforeFirst = true;
		isAfterLast = false;
		currentRow = 0;
	}
	
	public ResultSetMetaData getMetaData() 
	{
		return null;
	}
	
	public Object getObject(int column) 
	{
	    Object obj = null;
	    try 
	    {
	    	obj = trimObjectValue(currentRow().getObject(column));
	    }
	    catch (Exception e) 
	    {
	    	DmhLog.writeAlways("getObject(" + column + ")", e);
	    	throw new DmhException(e);
	    }
	    return obj;
	}
	
	public Object getObject(String columnName) 
	{
	    Object obj = null;
	    try 
	    {
	    	obj = trimObjectValue(currentRow().getObject(columnName));
	    }
	    catch (Exception e) 
	    {
	    	DmhLog.writeAlways("getObject(" + columnName + ")", e);
	    	throw new DmhException(e);
	    }
	    return obj;
	}
	

	public String getString(int column) 
	{
	    String value = null;
	    try 
	    {
	    	value = trimStringValue(currentRow().getString(column));
	    }
	    catch (Exception e) 
	    {
	    	DmhLog.writeAlways("getString(" + column + ")", e);
	    	throw new DmhException(e);
	    }
	    return value;
	    
	}
	public String getString(String columnName) 
	{
	    String value = null;
		try 
	    {
	    	value = trimStringValue(currentRow().getString(columnName));
	    }
	    catch (Exception e) 
	    {
	    	DmhLog.writeAlways("getString(" + columnName + ")", e);
	    	throw new DmhException(e);
	    }
	    return value;
	}
		
	public int getInt(int column) 
	{
		try 
		{
			return currentRow().getInt(column);
	    }
	    catch (Exception e) 
	    {
	    	DmhLog.writeAlways("getInt(" + column + ")", e);
	    	throw new DmhException(e);
	    }
	}
	
	public int getInt(String columnName) 
	{
		try 
		{
			return currentRow().getInt(columnName);
	    }
	    catch (Exception e) 
	    {
	    	DmhLog.writeAlways("getInt(" + columnName + ")", e);
	    	throw new DmhException(e);
	    }
	}

	private Row currentRow() 
	{
		Row aRow = null;
		// currentRow is 1-based with 0 meaning before the first row; outside 1..size this returns
		// null and callers fail with a wrapped exception.
		if (currentRow > 0 && currentRow <= data.size())
			aRow = (Row) data.get(currentRow - 1);
		return aRow;
	}

	public boolean next() 
	{
		// Cancellation is checked when the cursor is at row 0, 50, 100 and so on, so a long scan
		// can be stopped without checking on every row.
		if ((currentRow % 50) == 0) threadInfo.checkIfCanceled();
		
		try 
		{
			if (isBeforeFirst) currentRow = 0;
			
			boolean result = false;
			if (currentRow < data.size()) 
				result = true;
			isBeforeFirst = false;
			isAfterLast = false;
			
			if (result == false) 
			{
				isAfterLast = true;
				// Resetting to 0 without setting isBeforeFirst means a further call to next()
				// starts again at the first row.
				currentRow = 0;
			}
			else 
			{
				currentRow++;
			}

			return result;
		}
		catch (Exception e) 
		{
			throw new DmhException(e);
		}
	}


	public int getColumnCount() 
	{
		return columnNames.size();
	}

	public void addColumn(String columnName) 
	{
		insertColumn(getColumnCount(), columnName);
	}
	
	/**
	 * Inserts this column into position "column".  column is 0-based.
	 * Warning: this will be slow if you do this after many rows have been added.
	 */
	public void insertColumn(int column, String columnName) 
	{
		if (column < 0 || column > getColumnCount()) 
			throw new DmhException("Column number " + column + " is not valid.  It must be 0-" + getColumnCount());
		
		// Names are stored upper-cased and trimmed, so lookups by name are case-insensitive only
		// if getColumnNumber normalizes the same way.
		columnName = columnName.toUpperCase().trim();
		columnNames.add(column, columnName);
		colName2Number.clear();
		for (Iterator iterator = columnNames.iterator(); iterator.hasNext(); ) 
		{
			String name = (String) iterator.next();
			// Numbers are rebuilt from scratch in list order and are 1-based, so after inserting
			// at position 1 of A,B,C the map becomes A=1, X=2, B=3, C=4.
			colName2Number.put(name, new Integer(colName2Number.size()+1));
		}
		
		if (getRowCount() > 0) 
		{
			int columns = getColumnCount();
			int rows = getRowCount();
			for (int rowIndex=0; rowIndex < rows; rowIndex++) 
			{
				Row row = (Row) data.get(rowIndex);
				// Each row grows by one slot with the new column left null. Example: 3 old
				// columns, insert at column=1, so columns=4: old slot 0 stays at 0, old slots 1..2
				// move to 2..3 (4-1-1=2 values), and slot 1 is null.
				Object[] newData = new Object[columns];
				if (column > 0) 
					System.arraycopy(row.data, 0, newData, 0, column);
				if (column < columns) 
					System.arraycopy(row.data, column, newData, column+1, columns-column-1);
				row.data = newData;
			}
		}
		
	}
	
		
	/**
	 * Forces all of the data for the specified column into an xml safe string.
	 */
	public void toXMLSafeString(String colName) 
	{
		toXMLSafeString(getColumnNumber(colName));
	}
	
	/**
	 * Forces all of the strings in the specified column into an xml safe string.
	 */
	public void toXMLSafeString(int column) 
	{
		int rows = getRowCount();
		for (int i=0; i<rows; i++) 
		{
			Row row = (Row) data.get(i);
			String value = row.getString(column);
			if (value != null) 
				value = DmhView.toXMLSafeString(value);
			// Null or blank values become "&nbsp;" so that no cell is rendered empty.
			if (value == null || value.trim().length() == 0) value = "&nbsp;";
			row.setString(column, value);
		}
		
	}
	
	
	
	public void dump() 
	{
		if (DmhLog.isEnabled) 
		{
			try 
			{
				// dump() walks the rows with next() from the current position, so the cursor state
				// is saved here and restored afterwards.
				boolean saveIsBefore = isBeforeFirst;
				boolean saveIsAfter = isAfterLast;
				int saveRow = currentRow;
					
				int columns = getColumnCount();
				if (DmhLog.isEnabled) DmhLog.write("**** sql=" + sql);
				if (DmhLog.isEnabled) DmhLog.write("columns=" + columns);
				while (next()) 
				{
					StringBuffer buf = new StringBuffer();
					for (int col = 1; col <= columns; col++) 
					{
						buf.append("val=" + getObject(col) + " ");
					}
					if (DmhLog.isEnabled) DmhLog.write(buf.toString());
				}
				DmhLog.write("****");
				
				currentRow = saveRow;
				isBeforeFirst = saveIsBefore;
				isAfterLast = saveIsAfter;
			}
			catch (Exception e) 
			{
				DmhLog.writeAlways(e);
			}
		}
	}
	
	public int getRowCount() 
	{
		return data.size();
	}
	public void setNestedQuery(String query) 
	{
		super.setNestedQuery(query);
	}
	
	
	//=================================================
	// Ops to change contents of the resultset
	//=================================================
	
	
	/**
	 * Remove the current row from the data.  Will not be able to use the removed
	 * row after this call.
	 */
	public void removeRow() 
	{
		if (currentRow > 0 && currentRow <= data.size()) 
		{
			Row row = currentRow();
			data.remove(row);
			// Stepping back one lets the next call to next() land on the row that followed the
			// removed one.
			currentRow--;
		}
	}

	/**
	 * Remove the specified row from the data.  Will not be able to use the removed
	 * row after this call.
	 */
	public void removeRow(int rowNumber) 
	{
		if (rowNumber > 0 && rowNumber <= data.size()) 
		{
			Row row = (Row) data.get(rowNumber-1);
			data.remove(row);
			// Keeps the cursor on the same row when an earlier row is removed; when the current
			// row itself is removed it moves to the row before.
			if (rowNumber <= currentRow) currentRow--;
		}
	}
	

	/**
	 * Sort the rowset using the data in the specified column.  
	 * Uses Java Collator to compare the values in the column, so any 
	 * text should sort properly.
	 * This is an ascending sort.
	 */
	public void sortAscending(int column) 
	{
		sort(column, true, false);
	}

	/**
	 * Sort the rowset using the data in the specified column. Values in the column 
	 * are converted to double for sorting. Values that are neither Integer nor String
	 * are treated as 0.
	 * This is an ascending sort.
	 */
	public void sortAscendingNumeric(int column) 
	{
		sort(column, true, true);
	}

	/**
	 * Sort the rowset using the data in the specified column.  
	 * Uses Java Collator to compare the values in the column, so any 
	 * text should sort properly.
	 * This is a descending sort.
	 */
	public void sortDescending(int column) 
	{
		sort(column, false, false);
	}
	
	/**
	 * Sort the rowset using the data in the specified column. Values in the column 
	 * are converted to double for sorting. Values that are neither Integer nor String
	 * are treated as 0.
	 * This is a descending sort.
	 */
	public void sortDescendingNumeric(int column) 
	{
		sort(column, false, true);
	}

	private void sort(int column, boolean ascending, boolean isNumber) 
	{
		if (column < 0 || column > getColumnCount()) 
		{
			throw new DmhException("Column " + column + " is invalid. Must be 1 <= column <= " + getColumnCount() + ".");
		}
		
		// Collections.sort is stable, so rows with equal keys keep their current relative order.
		Collections.sort(data, new RowComparator(column, ascending, isNumber));
	}
	
	class RowComparator implements Comparator 
	{
		/**
		 * The collator uses the default locale, so text order follows the JVM's locale setting.
		 */
		Collator comp = Collator.getInstance(Locale.getDefault());
		int column = 0;
		boolean ascending = true;
		boolean isNumber = true;
		
		RowComparator(int column, boolean ascending, boolean isNumber) 
		{
			this.column = column; 
			this.ascending = ascending; 
			this.isNumber = isNumber;
		}
		
		public int compare(Object o1, Object o2) 
		{
			Row row1 = (Row) o1;
			Row row2 = (Row) o2;
			int result = 0;
			
			if (isNumber) 
			{
				// Values that are neither Integer nor String count as 0; a String that does not
				// parse makes getDouble throw, which aborts the whole sort.
				double d1 = row1.getDouble(column);
				double d2 = row2.getDouble(column);
				if (d1 > d2) 
					result = 1;
				else if (d1 < d2) 
					result = -1;
				// else result will be 0
					
			}
			else 
			{
				String str1 = row1.getString(column);
				String str2 = row2.getString(column);
				// Null sorts before any non-null value and two nulls are equal; a descending sort
				// therefore puts nulls last.
				if (str1 != null && str2 != null) 
				{
					result = comp.compare(str1, str2);
				}
				else if (str1 == str2) 
					result = 0;
				else if (str2 == null) 
					result = 1;
				else 
					result = -1;
			}
			
			//fix the result if a descending sort was wanted
			if (! ascending) 
			{
				if (result > 0) 
					result = -1;
				else if (result < 0) 
					result = 1;
				//else result=0
			}
			return result;
		}
		
	}

	public void addRow() 
	{
		// The new row becomes the current row, so the following set calls fill it;
		// create(ResultSet) depends on this.
		currentRow = data.size() + 1;
		data.add(new Row(getColumnCount()));
	}
	
	public void setString(int column, String value) 
	{
		currentRow().setString(column, value);
	}
	
	public void setString(String column, String value) 
	{
		currentRow().setString(column, value);
	}
	
	public void setInt(int column, int value) 
	{
		currentRow().setInt(column, value);
	}
	
	public void setInt(String column, int value) 
	{
		currentRow().setInt(column, value);
	}
	
	public void setObject(int column, Object value) 
	{
		currentRow().setObject(column, value);
	}
	
	public void setObject(String column, Object value) 
	{
		currentRow().setObject(column, value);
	}
	
	
	//=================================================
	// Inner class to store each row
	//=================================================
	
	class Row 
	{
		/**
		 * Callers pass 1-based column numbers, which are shifted down by one to index this array.
		 */
		Object[] data; // zero based
		
		Row(int columns) 
		{
			data = new Object[columns];
		}
		
		void setObject(int column, Object value) 
		{
			if (column >= 0 && column <= data.length)
				data[column-1] = value;
			else 
				throw new DmhException("Column number " + column + " is not in this result set");
		}
		
		void setString(int column, String value) 
		{
			if (column >= 0 && column <= data.length)
				data[column-1] = value;
			else 
				throw new DmhException("Column number " + column + " is not in this result set");
		}
		
		void setInt(int column, int value) 
		{
			if (column >= 0 && column <= data.length)
				data[column-1] = new Integer(value);
			else 
				throw new DmhException("Column number " + column + " is not in this result set");
		}
		
		void setObject(String column, Object value) 
		{
			data[getColumnNumber(column) -1] = value;
		}
		
		void setString(String column, String value) 
		{
			data[getColumnNumber(column) -1] = value;
		}
		
		void setInt(String column, int value) 
		{
			data[getColumnNumber(column) -1] = new Integer(value);
		}
		
		Object getObject(String colName) 
		{
			return getObject(getColumnNumber(colName));
		}
		
		Object getObject(int column) 
		{
			if (column >= 0 && column <= data.length)
				return data[column-1];
			else 
				throw new DmhException("Column number " + column + " is not in this result set");
		}

		String getString(String colName) 
		{
			return getString(getColumnNumber(colName));
		}
		
		String getString(int column) 
		{
			String value = null;
			if (column >= 0 && column <= data.length) 
			{
				try
				{
					if (data[column-1] instanceof Integer)
						value = ((Integer) data[column-1]).toString();
					else if (data[column-1] instanceof String)
						value = (String) data[column-1];
					// Any non-null value, whatever its type, is returned through toString().
					if (data[column-1] != null) value = data[column-1].toString();
				}
				catch (Exception e)
				{
					throw new DmhException(e);
				}
			}
			else 
				throw new DmhException("Column number " + column + " is not in this result set");
			return value;
		}
		
		int getInt(String colName) 
		{
			return getInt(getColumnNumber(colName));
		}
		
		int getInt(int column) 
		{
			int value = 0;
			if (column >= 0 && column <= data.length)
			{
				try
				{
					// Null and types other than Integer or String give 0; a String that is not an
					// integer raises a DmhException.
					if (data[column-1] instanceof Integer)
						value = ((Integer) data[column-1]).intValue();
					else if (data[column-1] instanceof String)
						value = Integer.parseInt((String) data[column-1]);
				}
				catch (Exception e)
				{
					throw new DmhException(e);
				}
			}
			else 
				throw new DmhException("Column number " + column + " is not in this result set");
			return value;
		}
		
		double getDouble(int column) 
		{
			double value = 0;
			if (column >= 0 && column <= data.length)
			{
				try
				{
					if (data[column-1] instanceof Integer)
						value = ((Integer) data[column-1]).doubleValue();
					else if (data[column-1] instanceof String)
						value = Double.parseDouble((String) data[column-1]);
				}
				catch (Exception e)
				{
					throw new DmhException(e);
				}
			}
			else 
				throw new DmhException("Column number " + column + " is not in this result set");
			return value;
		}
		
	}

}
