package com.ibm.dmh.qp.work;

import com.ibm.dmh.db.DbAdmin;
import com.ibm.dmh.qp.AbstractWork;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.LinkedList;
import java.util.List;

/**
 * Executes a SQL query and returns the results from the specified "page" of 
 * the result set.
 */
public class SqlQuery extends AbstractWork {
	private String query;
	private int pageSize; 
	private int pageNum;
	private String[] columnNames;
	private int[] columnTypes;
	private String[][] results;
	
	
	
	public SqlQuery (String query, int pageSize, int pageNum) {
		this.query = query; 
		this.pageSize = pageSize;
		this.pageNum = pageNum;
	}
	
	
	
	public void run () {
		Statement st = null;
		ResultSet rs = null;
		
		try {
			// Execute the query
			setCurrentActivity("Running query");
			st = DbAdmin.getStatement();
			rs = st.executeQuery(query);
			
			// Get the columns' metadata
			setCurrentActivity("Getting column data");
			ResultSetMetaData rsmd = rs.getMetaData();
			int numCols = rsmd.getColumnCount();
			columnNames = new String[numCols];
			columnTypes = new int[numCols];
			for (int i=0; i<numCols; i++) {
				// JDBC columns are numbered from 1 while the arrays start at 0.
				columnNames[i] = rsmd.getColumnName(i+1);
				columnTypes[i] = rsmd.getColumnType(i+1);
			}

			// Scroll to the page within the result set that this application wants rows from. 
			setCurrentActivity("Scrolling to page in result set");
			// Pages are numbered from 1; pageSize 20 and pageNum 3 give rows 41 to 60.
			int startRowNum = pageSize*(pageNum-1) + 1;
			int endRowNum = pageSize*pageNum;
			int currentRow = 1;
			// Stops early when the result has fewer rows than the page start, leaving the page
			// empty.
			while (currentRow<startRowNum && rs.next()) {
				currentRow++;
			}

			// Retrieve results according to specified page
			setCurrentActivity("Retrieving results");
			List rows = new LinkedList();
			// Reads at most pageSize rows; a short last page yields fewer.
			while (currentRow<=endRowNum && rs.next()) {
				currentRow++;
				String[] row = new String[numCols];
				for (int i=0; i<numCols; i++) {
					// SQL NULL values come back as null entries.
					row[i] = rs.getString(i+1);
				}
				rows.add(row);
			}

			// Put results in array -- easier to deal with downstream
			results = (String[][]) rows.toArray(new String[rows.size()][]);
			
			setCurrentActivity("Finished");
		} catch (Exception e) {
			addException(e);
			setCurrentActivity("Error encountered");
		} finally {
			DbAdmin.close(st, rs);
		}
	}
	
	
	
	public String[] getColumnNames () {
		return columnNames;
	}
	
	
	
	public int[] getColumnTypes () {
		return columnTypes;
	}
	
	


	public int getPageSize () {
		return pageSize;
	}
	
	
	
	public int getPageNum () {
		return pageNum;
	}
	
	
	
	public int getRowCount () {
		// Throws NullPointerException before a successful run.
		return results.length; 
	}
	
	
	
	public String[][] getResults () {
		return results;
	}
}
