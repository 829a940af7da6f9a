package com.ibm.dmh.ui;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 *  This class simply holds a list of SqlQueryInfo's.  Limited functionality 
 *  exists; add(), coalesce(), toString(), and toXml().
 */
public class SqlQueryInfoList {
	
	
	/** List of SqlQueryInfo's */
	public List list = new LinkedList();

	/** Whether or not errors occurred on any of the queries */
	boolean errorsOccurred;

	
	/**
	 *  Add a SqlQueryInfo to the list
	 * 
	 *  @param  queryInfo to add
	 */
	public void add(SqlQueryInfo queryInfo) {
		list.add(queryInfo);
		// The flag only ever goes from false to true here: any added query with an exception marks
		// the whole list as having errors.
		if (queryInfo.exception != null) {
			errorsOccurred = true;
		}
	}
	

	/**
	 *  Add all entries in passed in queryInfoList to this one
	 * 
	 *  @param  queryInfoList to add
	 */
	public void coalesce(SqlQueryInfoList queryInfoList) {
		// The other list's entries are appended after this list's entries, in their own order, and
		// the error flags are ORed so errors recorded on either side survive.
		list.addAll(queryInfoList.list);
		errorsOccurred = errorsOccurred || queryInfoList.errorsOccurred;
	}
	
	
	/**
	 * Emits one Query element per entry in list order; an empty list yields only the QueryInfo
	 * open and close tags.
	 */
	public String toXml() {
		StringBuffer sb = new StringBuffer();
		sb.append("<QueryInfo>\n");
		Iterator i = list.iterator();
		while (i.hasNext()) {
			SqlQueryInfo x = (SqlQueryInfo)i.next();
			sb.append("\t<Query"
					+ " execTime='" + x.executionTime + "ms'"
					+ " retrieveTime='" + x.retrieveTime + "ms'"
					+ " rowCount='" + x.numRows + "'"
					+ (x.exception == null ? "" : 
						" exceptionMsg='" 
						+ SqlUtil.toValidHtml(x.exception.getClass().getName()
								+ "," + x.exception.getMessage()) 
						+ "'")
					+ ">\n");
			sb.append("\t\t" + SqlUtil.toValidHtml(x.queryString) + "\n");
			sb.append("\t</Query>\n");
		}
		sb.append("</QueryInfo>\n");
		return sb.toString();
	}

	
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("SQL queries performed: [" + list.size() + "]\n");
		
		Iterator i = list.iterator();
		while (i.hasNext()) {
			SqlQueryInfo x = (SqlQueryInfo)i.next();
			sb.append("\t--------------------------------------------------------------------------------");
			sb.append("\tQUERY:  " + SqlUtil.toValidHtml(x.queryString) + "\n");
			sb.append("\tINFO:  execTime='" + x.executionTime + "ms'"
					+ " retrieveTime='" + x.retrieveTime + "ms'"
					+ " rowCount='" + x.numRows + "'"
					+ (x.exception == null ? "" : 
						" exceptionMsg='" 
						+ SqlUtil.toValidHtml(x.exception.getMessage()) 
						+ "'")
					+ "\n");
			sb.append("\t--------------------------------------------------------------------------------");
		}
		sb.append("\n");
		return sb.toString();
	}

}
