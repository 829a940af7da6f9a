package com.ibm.dmh.uiview;

import com.ibm.dmh.model.DmhDatabase;
import com.ibm.dmh.model.DmhResultSet;
import com.ibm.dmh.model.DmhScope;
import com.ibm.dmh.model.DmhSqlQuery;
import com.ibm.dmh.util.DmhLog;
import com.ibm.dmh.util.DmhRequest;
import com.ibm.wsaa.util.OrderedMap;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;

/* 
 * This class is used to render a table based on an SQL query or a given result set
 */

public class DmhViewGenericTable
	extends DmhViewComponentList
	implements DmhViewIPagable {
	static final String copyright =
		"Licensed Material - Property of IBM\n"
			+ "5655-D92\n"
			+ "(C) Copyright IBM Corp. 2000, 2001\n"
			+ "The source code for this program is not published or otherwise\n"
			+ "divested of its trade secrets, irrespective of what has been\n"
			+ "deposited with the U.S. Copyright Office.";
	String description;
	DmhRequest dmhRequest;
	ArrayList headings = new ArrayList();
	String sql;
	
	public DmhViewGenericTable(DmhRequest dmhRequest, DmhResultSet rs) {
		this(dmhRequest, (String) null);
		setResultSet(rs);
	}
	public DmhViewGenericTable(DmhRequest dmhRequest, String sql) {
		super();
		this.dmhRequest = dmhRequest;
		this.sql = sql;
		// This is a generic table - we don't render selection check boxes.
		setRenderSelection(false);
	}
	public String getDescription(DmhRequest request) {
		return description;
	}
	/**
	 * Returns the heading of the given 1-based column, or "" if none is set.
	 */
	public String getHeading(int col) {
		if (DmhLog.isEnabled)
			DmhLog.write(
				"Getting heading for col=" + col);
		String text = "";
		if (headings == null)
			headings = new ArrayList();
		try {
			text = (String) headings.get(col - 1);
		} catch (IndexOutOfBoundsException e) {
			// no heading for this column
		}
		if (DmhLog.isEnabled)
			DmhLog.write(
				"heading=" + text);
		return text;
	}
	String[] getHeadingsArray() {
		DmhResultSet rs = getResultSet();
		if (rs != null && headings.size() < rs.getColumnCount())
			setHeading(rs.getColumnCount(), "");

		// Empty headings fall back to the result set's column names.
		String[] h = new String[headings.size()];
		Iterator i = headings.iterator();
		int c = 0;
		while (i.hasNext()) {
			String heading = (String) i.next();
			if ((heading == null || heading.equals(""))
				&& rs != null) {
				if (c < rs.getColumnCount())
					heading = rs.getColumnName(c + 1);
			}
			h[c++] = heading;
		}
		if (DmhLog.isEnabled)
			DmhLog.write(
				"Returning "
					+ h.length
					+ " headings.");
		return h;
	}
	public String getListRowQuery(DmhRequest dmhRequest) {
		//table is populated from given result set
		return null;
	}
	public String getQueryScoped(
		DmhRequest dmhRequest,
		DmhScope scope) {
		return sql;
	}
	/**
	 * @see com.ibm.dmh.uiview.DmhViewComponentList#getResultSet()
	 */
	protected DmhResultSet getResultSet() {
		if (sql != null)
			getResultsScoped(dmhRequest, null);
		return super.getResultSet();
	}
	/**
	 * Runs the query once if no result set is present yet.
	 */
	public DmhResultSet getResultsScoped(
		DmhRequest dmhRequest,
		DmhScope scope) {
		DmhResultSet rs = super.getResultSet();
		if (rs == null) {
			rs = DmhDatabase.executeQuery(sql);
			setResultSet(rs);
		}
		return rs;
	}
	public DmhTableRowRenderer getRowRenderer(DmhTable table) {
		return new DmhTableRowRenderer(table);
	}
	public String getSummaryComment(DmhRequest dmhRequest) {
		return "";
	}
	public String[] getTableRowHeaderData(DmhRequest dmhRequest) {
		return getHeadingsArray();
	}
	
	/**
	 * @see com.ibm.dmh.uiview.DmhViewComponentList#isActionColumnVisible(DmhRequest)
	 */
	public boolean isActionColumnVisible(DmhRequest dmhRequest) {
		return true;
	}
	
	public void render(PrintWriter out) {		
		render(out, InitialView.SHOW_ALL);		
	}
	
	public void render(PrintWriter out, InitialView iView) {
		renderScoped(dmhRequest, out, this, iView);
	}
	
	public void renderPaged(PrintWriter out) {
		render(out, InitialView.PAGED);
	}
	/**
	 * Sets the description.
	 * @param description The description to set
	 */
	public void setDescription(String description) {
		this.description = description;
	}
	/**
	 * Sets the heading of the given 1-based column, padding with empty headings.
	 */
	public void setHeading(int col, String heading) {
		if (DmhLog.isEnabled)
			DmhLog.write(
				"Setting heading for col="
					+ col
					+ " text="
					+ heading);
		if (headings == null)
			headings = new ArrayList();
		while (col > headings.size())
			headings.add("");

		try {
			headings.set(col - 1, heading);
			if (DmhLog.isEnabled)
				DmhLog.write(
					"Set heading successfully.");
		} catch (IndexOutOfBoundsException e) {
			DmhLog.writeAlways("DmhTable.setHeading", e);
		}
	}
	/**
	 * @see com.ibm.dmh.uiview.DmhViewComponentList#setQueryModifier(DmhSqlQuery)
	 */
	public void setQueryModifier(DmhSqlQuery sq) {
	}
	
	public OrderedMap getSummaryTabs() {
		// none
		return null;
	}
	
	public void renderSummaryTabContent(int tab, PrintWriter out) {
		// none
	}
}
