package com.ibm.dmh.uiview;

import com.ibm.dmh.model.DmhResultSet;
import com.ibm.dmh.model.DmhScope;
import com.ibm.dmh.model.DmhSqlQuery;
import com.ibm.dmh.util.DmhRequest;
import com.ibm.wsaa.util.OrderedMap;

import java.io.PrintWriter;

/**
 * Implemented by views whose content is shown as a paged, scoped table with optional summary tabs.
 */
public interface DmhViewIPagable {

	/**
	 *  return qualified SQL query for displaying data 
	 *  in paged table format for this instance 
	 */
	public String getQueryScoped(DmhRequest req, DmhScope scope);
	
	/**
	 * retrieves query result based on input scope
	 */
	public DmhResultSet getResultsScoped(DmhRequest req, DmhScope scope); 
			
	/**
	 * returns SQL query used to retrieve row data for a list
	 */
	public String getListRowQuery(DmhRequest req);
	/**
	 * returns header column names and widths for table being displayed
	 * @return String []
	 */
	public String [] getTableRowHeaderData(DmhRequest req);
	
	/**
	 * Get Row Renderer 
	 */
	public DmhTableRowRenderer getRowRenderer(DmhTable table);
	
	/**
   * Get Level 3 component description
	 */
	public String getDescription(DmhRequest dmhRequest);
	
	/**
	 * store modifier for query pagable instance
	 */
	public void setQueryModifier(DmhSqlQuery mod);
	
	/**
	 * Get comment explaining current pagable summary returned by 
	 * getQueryScope()
	 */
	public String getSummaryComment(DmhRequest req);

	/**
	 * Is action button column visible in table summary?
	 */
	public boolean isActionColumnVisible(DmhRequest req);

	/**
	 * Get tabs for current paged summary table 
	 */
	public OrderedMap getSummaryTabs();

  /**
   * Render summary tab content
   */
	public void renderSummaryTabContent(int idx, PrintWriter out);
}
