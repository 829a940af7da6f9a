package com.ibm.dmh.ui.custom.listview;

import com.ibm.dmh.ui.SqlUtil;
import com.ibm.dmh.util.matchers.DateMatcher;
import com.ibm.dmh.util.matchers.NumberMatcher;
import com.ibm.dmh.util.matchers.StringMatcher;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * In-memory table whose rows are Object[] indexed in the order columns were added. search,
 * groupBy, sort and page each replace the rows list, so calling order matters.
 */
public class CustomResultSet {

	// Variable declarations...................................................

	ArrayList columnNames;
	ArrayList colTypes;
	Map columnIndexMap = new HashMap(); // speed up for getObject(String) method
	ArrayList rows; // of Object[] of column values in equal number as the
					// columnNames added previously
	Object[] currentRow;
	int currentRowNum;

	/**
	 * Only these four java.sql.Types codes are accepted by addColumn; ARRAY columns hold
	 * comma-joined Strings, not arrays.
	 */
	private static Set supportedSqlTypes = new HashSet();

	// Get bootstrapped.................................................

	static {
		// The only supported types for this implementation of a ResultSet:
		supportedSqlTypes.add(new Integer(Types.INTEGER));
		supportedSqlTypes.add(new Integer(Types.CHAR));
		supportedSqlTypes.add(new Integer(Types.TIMESTAMP));
		supportedSqlTypes.add(new Integer(Types.ARRAY));
	}

	// Constructors..................................................

	public CustomResultSet(int estNumColumns, int estNumRows) {
		columnNames = new ArrayList(estNumColumns);
		colTypes = new ArrayList(estNumColumns);
		rows = new ArrayList(estNumRows);
	}

	// Public methods...................................................

	public void addColumn(String columnName, int sqlType) {
		// A column's index is its position at the time it was added. Unsupported types and
		// repeated names are rejected, so every name maps to exactly one index.
		if (!supportedSqlTypes.contains(
				new Integer(sqlType)))
			throw new RuntimeException(
					"Unsupported SQL column type in CustomResultSet:  ["
							+ SqlUtil.getSqlTypeString(sqlType) + "]");
		if (columnIndexMap.containsKey(columnName))
			throw new RuntimeException(
					"Duplicate column specified in CustomResultSet:  ["
							+ columnName + "]");
		columnIndexMap.put(columnName, new Integer(
				columnNames.size()));
		columnNames.add(columnName);
		colTypes.add(new Integer(sqlType));
	}

	public void addRow() {
		// The new row becomes the target of addValue, and all of its cells start as null. Columns
		// must all be added first, because the row's length is fixed here.
		currentRow = new Object[columnNames.size()];
		rows.add(currentRow);
	}

	public void addValue(int columnIndex, Object value) {
		// Verify that the type of the object matches the column type in terms
		// of supported types
		int colType = ((Integer) colTypes.get(columnIndex)).intValue();

		boolean typeOk = true;
		if (colType == Types.INTEGER)
			typeOk = value instanceof Integer
					|| value == null;
		else if (colType == Types.CHAR || colType == Types.ARRAY)
			typeOk = value instanceof String
					|| value == null;
		else if (colType == Types.TIMESTAMP)
			typeOk = value instanceof Date || value == null;
		// A null value always passes the check above, so value is never null when getClass is
		// called.
		if (!typeOk)
			throw new RuntimeException("SQL type mismatch.  Object type=["
					+ value.getClass().getName() + "], column type=["
					+ SqlUtil.getSqlTypeString(colType) + "]");

		// Add it to the current row
		currentRow[columnIndex] = value;
	}

	/**
	 * Each search column filters the rows left by the previous one, so different columns combine
	 * as AND. Several values for the same column go to one matcher together. A name that is not a
	 * column fails at the columnIndexMap lookup.
	 */
	public void search(String[] searchColumns, String[] searchVals,
			boolean ignoreCase) {
		Map m = getSearchMap(searchColumns, searchVals);

		LinkedList newRows = new LinkedList();

		for (Iterator i = m.keySet().iterator(); i.hasNext();) {
			String colName = (String) i.next();
			List l = (List) m.get(colName);
			String[] sva = (String[]) l.toArray(new String[l.size()]);

			int colIndex = ((Integer) columnIndexMap.get(colName)).intValue();
			int sqlType = ((Integer) colTypes.get(colIndex)).intValue();

			// Now do the search and modify the rows data member with what is
			// returned
			if (sqlType == Types.INTEGER) {
				NumberMatcher matcher = new NumberMatcher(sva);
				for (Iterator j = rows.iterator(); j.hasNext();) {
					Object[] row = (Object[]) j.next();
					if (matcher.matches((Integer) row[colIndex]))
						newRows.add(row);
				}
			} else if (sqlType == Types.CHAR || sqlType == Types.ARRAY) {
				StringMatcher matcher = new StringMatcher(sva, ignoreCase);
				for (Iterator j = rows.iterator(); j.hasNext();) {
					Object[] row = (Object[]) j.next();
					if (matcher.matches((String) row[colIndex]))
						newRows.add(row);
				}
			} else if (sqlType == Types.TIMESTAMP) {
				// Date:
				DateMatcher matcher = new DateMatcher(sva);

				for (Iterator j = rows.iterator(); j.hasNext();) {
					Object[] row = (Object[]) j.next();
					if (matcher.matches((Date) row[colIndex]))
						newRows.add(row);
				}
			}

			// Rows that survive keep their relative order.
			rows = new ArrayList(newRows);
			newRows.clear();
		}

	}

	/**
	 * After this call, the columns are the group-by columns in the given order plus an INTEGER
	 * "Count". A row with null in any group-by column is not counted. Group order follows HashMap
	 * iteration, so a sort is needed for a stable display. Example: Status values 1, 1, 2 give the
	 * rows [1, 2] and [2, 1].
	 */
	public void groupBy(String[] groupByColumns) {
		// Algorithm:
		// 1. multi-nested HashMaps are built (the nesting depth matches the number of effective group by columns)
		// 2. traverse the multi-nested HashMaps where each key+value pair traversed from the current position in the
		// tree means a new row
		// is added with an extra column called "Count" (i.e. the value)
		// 3. the rows (List of List) is remastered from the step before that traversal of the HashMaps
		// 4. the ResultsSet is remastered to modify current columns and add the "Count" column


		// 1. Build the map of a map of a map of...
		int[] gbColIdx = new int[groupByColumns.length];
		for (int i=0; i<groupByColumns.length; i++) 
			gbColIdx[i] = ((Integer)columnIndexMap.get(groupByColumns[i])).intValue();

		Map map = new HashMap();
		for (int i=0; i<rows.size(); i++) {
			Object[] row = (Object[])rows.get(i);
			recursiveGbCalc(row, gbColIdx, 0, map);
		}

		// 2. Traverse the Map to build the new rows
		LinkedList newRows = recursiveGbJoin(map);

		// 3. Remaster the rows data member
		rows = new ArrayList(newRows.size());
		for (Iterator i=newRows.iterator(); i.hasNext(); ) {
			LinkedList row = (LinkedList)i.next();
			rows.add(row.toArray(new Object[row.size()]));
		}

		// 4. Remaster the ResultsSet
		ArrayList newColTypes = new ArrayList(groupByColumns.length+1);
		ArrayList newColNames = new ArrayList(groupByColumns.length+1);
		columnIndexMap = new HashMap();
		for (int i=0; i<groupByColumns.length; i++) {
			newColTypes.add(colTypes.get(gbColIdx[i]));
			newColNames.add(groupByColumns[i]);
			columnIndexMap.put(groupByColumns[i], new Integer(i));
		}
		newColTypes.add(new Integer(Types.INTEGER));
		newColNames.add("Count");
		columnIndexMap.put("Count", new Integer(groupByColumns.length));
		colTypes = newColTypes;
		columnNames = newColNames;
	}

	/**
	 * Inner levels map a value to the next HashMap, and the last level maps a value to its Integer
	 * count.
	 */
	private void recursiveGbCalc(Object[] row, int[] gbColIdx, int recursion, Map m) {
		Object colVal = row[gbColIdx[recursion]];
		if (colVal == null) 
			// do not add nulls to the group by'ed dataset:
			return;
		if (recursion + 1 == gbColIdx.length) {
			if (!m.containsKey(colVal))
				m.put(colVal,  new Integer(1));
			else
				m.put(colVal,  new Integer(((Integer)m.get(colVal)).intValue()+1));
		} else {
			if (!m.containsKey(colVal))
				m.put(colVal, new HashMap());
			recursiveGbCalc(row, gbColIdx, recursion + 1, (Map)m.get(colVal));
		}
	}

	/**
	 * Only leaf values are Integers, so instanceof tells a count from a nested map. Keys are
	 * prepended while the recursion unwinds, so each row's columns come out in group-by order with
	 * the count last.
	 */
	private LinkedList recursiveGbJoin(Object o) {
		LinkedList rows = new LinkedList();
		if (!(o instanceof Integer)) {
			Map m = (Map)o;
			for (Iterator i=m.keySet().iterator(); i.hasNext(); ) {
				Object key = i.next();
				Object val = m.get(key);
				LinkedList prevRows = recursiveGbJoin(val);
				for (Iterator j=prevRows.iterator(); j.hasNext(); ) {
					LinkedList l = (LinkedList)j.next();
					l.addFirst(key);
					rows.add(l);
				}
			}
			// here we recursed deeper
			return rows;
		} else {
			// here we reached the bottom of the tree -- just add one row with a single column of count info		
			LinkedList cols = new LinkedList();
			cols.add(o);
			rows.add(cols);
			return rows;
		}
	}

	/**
	 * A token is "Column" or "Column-Dir". Only a direction of "D" (any case) sorts descending;
	 * anything else sorts ascending. Example: ["Status", "Name-D"] sorts by Name descending first
	 * and then by Status, so rows with equal Status stay in descending Name order.
	 */
	public void sort(String[] sortTokens) {
		// Stably sort by every token, starting with the last one, so that the first
		// item of the array ends up as the most significant sort; the row numbers
		// grouped under each value in the TreeMap keep the order of the previous pass
		for (int i = sortTokens.length - 1; i >= 0; i--) {
			// Grab this iteration of rows
			ArrayList oldRows = new ArrayList(rows.size());
			oldRows.addAll(rows);

			// Sort on those rows
			String tok = sortTokens[i];
			String columnName = tok.indexOf('-') == -1 ? tok : tok.substring(0,
					tok.indexOf('-'));
			String colDir = tok.indexOf('-') == -1 ? "A" : tok
					.substring(tok.indexOf('-') + 1);
			int columnIndex = ((Integer) columnIndexMap.get(columnName))
					.intValue();

			TreeMap m = new TreeMap(new NullSensitiveComparator());
			for (int j = 0; j < oldRows.size(); j++) {
				Object[] row = (Object[]) oldRows.get(j);
				Object val = row[columnIndex];
				// Row positions are appended in current order, so equal values keep the order from
				// the previous pass.
				if (!m.containsKey(val))
					m.put(val, new LinkedList());
				((List) m.get(val)).add(new Integer(j));
			}

			// Sort it by the current sort direction
			List valList = new LinkedList(m.keySet());
			// Reversing the distinct keys also moves nulls from first to last.
			if (colDir.equalsIgnoreCase("D"))
				Collections.reverse(valList);

			// Update the rows data member
			LinkedList newRows = new LinkedList();
			for (Iterator j = valList.iterator(); j.hasNext();) {
				Object val = j.next();
				List indexes = (LinkedList) m.get(val);
				for (Iterator k = indexes.iterator(); k.hasNext();)
					newRows.add(oldRows.get(((Integer) k.next()).intValue()));
			}
			rows = new ArrayList(newRows);
		}
	}

	/**
	 * pageNum is 1-based. Example: pageSize 10 and pageNum 3 keep rows 21..30, taken as
	 * subList(20, 30). The last page may be short. A start past the end of the rows, or a pageNum
	 * below 1, makes subList throw.
	 */
	public void page(int pageSize, int pageNum) {
		int startRowNum = pageSize * (pageNum - 1) + 1;
		int endRowNum = pageSize * pageNum;
		endRowNum = Math.min(endRowNum, rows.size());
		rows = new ArrayList(rows.subList(startRowNum - 1, endRowNum));
	}

	public void reset() {
		// next() must be called before getObject, because next() moves to position 0 first.
		currentRowNum = -1;
	}

	public boolean next() {
		currentRowNum++;
		if (currentRowNum >= rows.size())
			return false;
		else {
			currentRow = (Object[]) rows.get(currentRowNum);
			return true;
		}
	}

	public Object getObject(int index) {
		return currentRow[index];
	}

	/**
	 * An unknown name always throws, unlike a plain map lookup that would return null.
	 */
	public Object getObject(String columnName) {
		Integer i = (Integer) columnIndexMap.get(columnName);
		if (i == null)
			throw new RuntimeException("Column not found in CustomResultSet:  ["+columnName+"]");
		return getObject(((Integer) columnIndexMap.get(columnName)).intValue());
	}

	
	// Return the number of rows currently held
	public int getSize() {
		return rows.size();
	}

	// Private methods...................................................

	// Groups the search values by their column name
	private Map getSearchMap(String[] searchCols, String[] searchVals) {
		Map m = new HashMap();
		for (int i = 0; i < searchCols.length; i++) {
			String searchCol = searchCols[i];
			String searchVal = searchVals[i];
			if (!m.containsKey(searchCol))
				m.put(searchCol, new LinkedList());
			((List) m.get(searchCol)).add(searchVal);
		}
		return m;
	}

	// Private classes...................................................

	private class NullSensitiveComparator implements Comparator {
		/**
		 * Nulls sort before any value. Non-null values must be mutually Comparable, which holds
		 * inside one column because addValue checks the types.
		 */
		public int compare(Object o1, Object o2) {
			if (o1 == null && o2 == null)
				return 0;
			else if (o1 == null)
				return -1;
			else if (o2 == null)
				return 1;
			else
				return ((Comparable) o1).compareTo(o2);
		}
	}
}
