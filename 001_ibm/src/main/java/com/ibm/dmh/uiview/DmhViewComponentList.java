package com.ibm.dmh.uiview;

import com.ibm.dmh.model.DmhComponent;
import com.ibm.dmh.model.DmhComponentKey;
import com.ibm.dmh.model.DmhComponentType;
import com.ibm.dmh.model.DmhHTMLLink;
import com.ibm.dmh.model.DmhHTMLLinkManager;
import com.ibm.dmh.model.DmhIResultRowHandler;
import com.ibm.dmh.model.DmhMetaComponent;
import com.ibm.dmh.model.DmhModel;
import com.ibm.dmh.model.DmhResultSet;
import com.ibm.dmh.model.DmhScope;
import com.ibm.dmh.uiview.wizard.ia.DmhIAWizard;
import com.ibm.dmh.util.DmhException;
import com.ibm.dmh.util.DmhLog;
import com.ibm.dmh.util.DmhMessageText;
import com.ibm.dmh.util.DmhRequest;
import com.ibm.dmh.util.DmhURL;
import com.ibm.wsaa.util.StringUtils;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
* This is a base class for rendering a set of MetaComponents, and supports
* column wrapping, scoped rows, column headers and paging.
* It can also render details links.
* 
*/
public class DmhViewComponentList {
	static final String copyright = "Licensed Material - Property of Example Corp\n5655-D92\n(C) Copyright Example Corp. 2000, 2001\nThe source code for this program is not published or otherwise\ndivested of its trade secrets, irrespective of what has been\ndeposited with the U.S. Copyright Office.";
	
	private static final int DEFAULT_PAGE_SIZE = 15;
	/** Set of columns that will be hidden.   By default, all columns will be displayed. */
	private HashSet hiddenColumns = null;
	/** the top caption text that will be displayed just above the table. */
	private String titleText = null;
	/** HTML table properties */
	private String tableProperties = null;
	/** search form to include at top of page */
	private DmhViewSearchForm searchToolbar = null;
	/** transient message to display on navigation toolbars */
	private String transientMessage = null;	
	private boolean wasEmpty = false;
	/** count the number of Group by ids that are created */
	private int groupByIds = 0;
	private boolean isCurrentlyPaging = false;
	/** 
	 * Set the table border and/or bgcolor properties.
	 * Don't forget to include the standard HTML TABLE
	 * attributes like width, cellpadding, cellspacing, etc. here.
	 * @param e properties - e.g. " class=\"table_border\"" or " style=\"table{border="1";width="300";}\" " 
	 */
	public void setTableProperties(String e) {
		tableProperties = e;
	}
	
	public String getTableProperties() {
		return tableProperties;
	}
	
	private boolean showTopBorder = true; // shows top, sides and bottom border
	private boolean isCountInHeading = true;
		
	/** Tells if the heading is the count in the heading eg. Manufacturer (5)*/
	public void setCountInHeading(boolean v) {
		this.isCountInHeading = v;
	}
	
	public boolean isCountInHeading() {
		return this.isCountInHeading;
	}
	
	/** the text that will be displayed just above the table. */
	public void setTitleText(String t) { 
		titleText = t; 
	}
	
	/**
	 * Type-safe enumerated type for the initial view of the list:
	 * paged or showing all rows.
	 */
	public final static class InitialView {
 		/**
 		 * Values are compared by identity; the private constructors keep PAGED and SHOW_ALL the
 		 * only instances.
 		 */
 		boolean value = true;
 		private InitialView() {}
 		private InitialView(boolean b) { value = b; }
 		public final static InitialView PAGED = new InitialView(true);
 		public final static InitialView SHOW_ALL = new InitialView(false);
	};
	
	/**
	 * The default initial view for all component lists. 
	 * see DmhViewComponentList#setInitialViewType 
	 */
	private InitialView viewType = InitialView.PAGED;
	
	/** number of rows to display on the screen. */
	private int pageSize = DEFAULT_PAGE_SIZE;
	/** page that started displaying on the screen. */
	private int startPage = 1;
	/** maximum number of pages available */
	private int maxPages = -1;
	/**
	 * Default Constructor
	 */
	public DmhViewComponentList() {}

	/**
	 * Look at this enumeration as to whether to show all components in
	 * one long list, or to break it into pages that can be traversed
	 * with a navigation toolbar. 
	 * @param t - PAGED or SHOW_ALL.  PAGED is the default.
	 */
	public void setInitialViewType(InitialView t) {
		viewType = t;
	}
	
	/**
	 * Rounds the row count up to whole pages. With 31 rows and a page size of 15, (30 / 15) + 1 =
	 * 3; with 30 rows, (29 / 15) + 1 = 2. Zero rows gives (-1 / 15) + 1 = 1, because Java integer
	 * division truncates toward zero, so an empty list still reports one page.
	 */
	private int calculateNumberOfPages() {
		int r = getResultSet().getRowCount() - 1;
		r = (r / pageSize) + 1; // round up
		return (r);
	}
	
	/**
	 * @return the maximum number of pages.
	 */
	public int getMaximumPages() {
		// -1 means not yet computed. The count is taken from the result set on the first call and
		// then reused until the next render loads a new result set, so a result set must be set
		// before the first call.
		if (maxPages == -1) {
			maxPages = calculateNumberOfPages();
		}
		return maxPages;
	}

	/**
	 * Builds the pg value that getURLPagingInfo parses back. The size is left off when it equals
	 * the default: page 3 at 15 rows gives "3", and page 3 at 50 rows gives "3-50".
	 */
	private String createPagingInfo(int startPg, int pgSize) {
		String pgInfo = Integer.toString(startPg);
		if (pgSize == DEFAULT_PAGE_SIZE)
			return pgInfo;
		else
			return pgInfo + "-" + Integer.toString(pgSize);
	}
	
	private void renderLinkWithStartPage(
		DmhRequest dmhRequest, PrintWriter w, int page, String text, boolean testRange) {
		int maxPage = getMaximumPages();

		// With testRange, a target page outside 1..maximum pages is written as plain text with no
		// anchor. On page 1 the previous target is page 0, so the disabled image is shown
		// unlinked.
		boolean writeAsUrl = !testRange || (page >= 1 && page <= maxPage);

		if (writeAsUrl) {
			String pageInfo = createPagingInfo(page, pageSize);
			DmhURL url = DmhURL.getRequestURL();
			// Submit is dropped because getURLPagingInfo forces page 1 whenever Submit is present,
			// which would send every paging link back to the first page.
			url.removeQueryItem("Submit");
			url.addQueryItem("pg", pageInfo);
			url.addQueryItem("scope", dmhRequest.getScope().toString());
					
			String datatypes = dmhRequest.getParameters("datatype");

			if (datatypes != null && datatypes.length() > 0) { // if we have a datatype parm, keep it in the array for now.
				url.addQueryItem("datatype", datatypes);
			}

			// write the link tag
			w.print("<a href='");
			// The href value is wrapped in single quotes, so the URL is attribute-encoded first.
			w.print(htmlAttr(url.toString()));
			w.print("'>");
		}

		// write the link text (without link information)
		w.print(text);

		// terminate the link.
		if (writeAsUrl) {
			w.println("</a>");
		}
	}
	
	private void addPagingToToolbar(DmhRequest dmhRequest, PrintWriter w) {
		// Only PAGED lists get previous/next controls and the row range; SHOW_ALL writes nothing
		// here.
		if(viewType == InitialView.PAGED) {
			String gif = startPage > 1 ? "backward_nav.gif" : "backward_nav_disabled.gif";
			String gifAltText = startPage > 1 ? "Backward navigation enabled" : "Backward navigation disabled";
			String text = DmhMessageText.getText("viewComponentList_previous");
			String img = "<img src=\"landf/images/summary_table/" + gif + "\" alt=\"" + gifAltText + "\" width=\"16\" height=\"16\" title=\"" + text + "\" border=\"0\" />"; 	
			w.print("<td nowrap>");
			renderLinkWithStartPage(dmhRequest, w, (startPage - 1), img, true);
			w.println("</td>");
			w.println("<td nowrap>|</td>");
			w.println("<td nowrap>" + DmhMessageText.getText("viewComponentList_Page") + "</td>");
			w.println("<td nowrap><strong>" + startPage + "</strong></td>");	
			w.println("<td nowrap>" + DmhMessageText.getText("viewComponentList_of") + "</td>");
			w.println("<td nowrap><strong>" + getMaximumPages() + "</strong></td>");
			w.println("<td nowrap>|</td>");					
			w.print("<td nowrap>");
			gif = startPage < getMaximumPages() ? "forward_nav.gif" : "forward_nav_disabled.gif";
			gifAltText = startPage < getMaximumPages() ? "Forward navigation enabled" : "Forward navigation disabled";
			text = DmhMessageText.getText("viewComponentList_next");
			img = "<img src=\"landf/images/summary_table/" + gif + "\" alt=\"" + gifAltText + "\" width=\"16\" height=\"16\" title=\"" + text + "\" border=\"0\" />"; 
			renderLinkWithStartPage(dmhRequest, w, (startPage + 1), img, true);
			w.println("</td>");
			w.println("<td width=\"100%\">&nbsp;</td>"); // hit the right margin, so other toolbar has something to use if it can.									
			renderGroupByInfo(dmhRequest, w);
		}
	}
	
	/** sizes to allow the users */
	private int[] pageSizes = {15, 50, 100, 200, 500, 1000, 10000};
	
	private void renderPageSizeSelectionOptions(DmhRequest dmhRequest, PrintWriter w) {
		DmhURL url = DmhURL.getRequestURL();
		// pg is dropped here and appended by the script below from the chosen option. Every option
		// value comes from createPagingInfo(1, size), for example "1-50", so changing the size
		// always returns to page 1.
		url.removeQueryItem("pg");
		String datatypes = dmhRequest.getParameters("datatype");
		if (datatypes != null && datatypes.length() > 0) { // if we have a datatype parm, keep it in the array for now.
			url.addQueryItem("datatype", datatypes);
		}

		w.println("<SCRIPT type=\"text/javascript\" language=\"JavaScript1.1\">");
		w.println("function handlePageSizeChange(sel) {");
		w.print("   window.location.href = \"");
		// The URL sits inside a double-quoted JavaScript literal, so it is escaped with jsString
		// rather than htmlAttr.
		w.print(jsString(url.toString()));
		w.println("\" + \"&pg=\" + sel.options[sel.selectedIndex].value;");
		w.println("}");
		w.println("</SCRIPT>");
		
		// renderGroupByInfo increments groupByIds just before calling this method, so this id
		// matches the label written there. Reordering those two steps would break the label
		// pairing.
		String id = "groupBy_"+groupByIds;
		w.println("<select id=\"" + id + "\" name='pg' class='nav_rowsets' isNoFocus='true' onChange='handlePageSizeChange(this)'>");
		
		for (int i=0; i < pageSizes.length; i++) {
			int iPageSize = pageSizes[i];
			String iPageSizeStr = Integer.toString(iPageSize);
			w.print("<option ");
			// If the current page size is not in pageSizes, no option is marked selected.
			if (iPageSize == pageSize)
				w.print("selected ");
			w.print("value=\"");
			w.print(createPagingInfo(1, iPageSize));
			w.print("\">");
			w.print(iPageSizeStr);
			w.println("</option>");
		}
		w.println("</select>");
	}
	
	private void renderGroupByInfo(DmhRequest dmhRequest, PrintWriter w) {
		int count = getResultSet().getRowCount();
		int first = 1;
		int last = count;
		if(viewType == InitialView.PAGED){
			count = getResultSet().getRowCount();
			// Example: page 2 at 15 rows per page with 20 rows gives first 16 and last 30, which
			// is then clamped to 20.
			first = ((startPage - 1) * pageSize) + 1;		
			last = (startPage * pageSize);
			last = (last > count) ? count : last;
			w.println("<td nowrap>" + first + "</td>");
			w.println("<td nowrap>" + DmhMessageText.getText("viewComponentList_to") + "</td>");
			w.println("<td nowrap>" + last + "</td>");
			w.println("<td nowrap>" + DmhMessageText.getText("viewComponentList_of") + "</td>");
			w.println("<td nowrap>" + count + "</td>");								
			w.println( "<td nowrap>|</td>");
	
			// if more than one group-by appears on a page, the id needs to be unique.
			groupByIds++;
			String id = "groupBy_" + groupByIds;
			w.println("<td nowrap><label for=\"" + id + "\">" + DmhMessageText.getText("viewComponentList_showGroupsOf") + "</label></td>");
			w.println("<td nowrap>");		
			renderPageSizeSelectionOptions(dmhRequest, w);
			w.println("</td>");
		}
	}
	
	/**
	 * 
	 * get the paging information from the URL.  In this case, we should
	 * treat the pg value as startPage and pageSize concatenated with
	 * a "-".
	 * 
	 * Several error cases are handled gracefully.  If the pageSize
	 * is omitted, then the DEFAULT_PAGE_SIZE will be substituted.
	 * If the number format is wrong, startPage will be 1 and pageSize the default.
	 * If the Submit button was pressed on the page, then startPage will be 1.
	 * 
	 * @param dmhRequest current HTTP request
	 * @return array with 2 elements: [0] is startPage, [1] is pageSize
	 */
			
	public static int[] getURLPagingInfo(DmhRequest dmhRequest) {
		int		startPage = 0;
		int		pageSize = 0;
		try {
			String pgParm = dmhRequest.getParameter("pg");

			// set a default.
			if (pgParm == null) {
				pgParm = "1";
			}
			String	startPageStr = null;
			String	pageSizeStr = null;
			int		sepPos = pgParm.indexOf("-");
			// A "-" at position 0 is not treated as a separator, so "-5" is parsed whole as page
			// -5 and reset to 1 below. "3-" leaves an empty size that fails to parse and falls
			// into the catch.
			if (sepPos <= 0) {
				startPageStr = pgParm;
				pageSizeStr = Integer.toString(DEFAULT_PAGE_SIZE);
			} else {
				startPageStr = pgParm.substring(0,sepPos);
				pageSizeStr = pgParm.substring(sepPos + 1);
			}
			// in some cases, pageSize may be omitted if not different than default.
			startPage = Integer.parseInt(startPageStr);
			pageSize = Integer.parseInt(pageSizeStr);
		} catch (NumberFormatException e) {
			// Any unparseable part resets both values, not only the bad one, giving page 1 at the
			// default size.
			startPage = 1;
			pageSize = DEFAULT_PAGE_SIZE;
		}

		// if this is part of an onSubmit, force back to page 1.
		if (dmhRequest.getParameter("Submit") != null) {
			startPage = 1;
		}

		// program defense
		if (startPage < 0) {
			startPage = 1;
		}
		int[] pageInfo = {startPage, pageSize};
		return pageInfo;
	}
	
	
	/**
	 * get the paging information from the URL.  In this case, we should
	 * treat the pg value as startPage and pageSize concatenated with
	 * a "-".
	 * @param dmhRequest current HTTP request
	 * @return current startPage
	 */
	private int readPagingInfo(DmhRequest dmhRequest) {
		int[] pagingInfo = getURLPagingInfo(dmhRequest);
		startPage = pagingInfo[0];
		pageSize = pagingInfo[1];
		// Any pg in the URL, even "1", counts as paging. This keeps the PAGED view in renderScoped
		// even when all rows fit on one page.
		isCurrentlyPaging = (dmhRequest.getUrlParameterString("pg").length() > 0);

		return startPage;
	}

	/**
	 * start the form needed to make the page size select GUI work.
	 */
	private void renderPagingFormStart(PrintWriter w) {
		w.print("<form name=\"pgSizeForm\" method=\"GET\" action=\"\" style=\"margin: 0px;\">");
	}
	
	/** stores the result set for a call to render. */
	protected void setResultSet(DmhResultSet rs) {
		this.rs = rs;
	}
		
	/**
	 * Retrieve the current result set.
	 * @return the current result set, allowing paging.
	 */
	protected DmhResultSet getResultSet() {
		return this.rs;
	}

 
	/** Stores the result set of the current render. */
	private DmhResultSet rs = null;


	
	/** Fetches the data and renders it out to the writer parm.  This is based on the current Request's Scope.
	 * @param dmhRequest current HTTP request for defaults that are not likely to change every loop.
	 * @param w writer object which text will be rendered
	 * @param cmp component type to be rendered
	 * @param viewType DmhViewComponentList.InitialView.PAGED or SHOW_ALL
	 */
	public void renderScoped(DmhRequest dmhRequest, PrintWriter w, DmhViewIPagable cmp, InitialView viewType) {
		renderScoped(dmhRequest, dmhRequest.getScope(), w, cmp, viewType);
	}
	
	/** 
	 * Check to see if the render ended up rendering an empty, but non-null page.
	 * @return true if the last render produced no table rows
	 */
	public boolean wasEmpty() {
		return this.wasEmpty;
	}
	
	
	/**Fetches the data and renders it out to the writer parm.  This is based on the Scope parm
	 * @param dmhRequest current HTTP request for defaults that are not likely to change every loop.
	 * @param scope a special scope to use for looking up data.
	 * @param w writer object which text will be rendered
	 * @param pagableMetaCompOrGenTable component type to be rendered.   This can be a MetaComponent, or just provide a table and query.
	 * @param vType DmhViewComponentList.InitialView.PAGED or SHOW_ALL
	 */
	public void renderScoped(DmhRequest dmhRequest, DmhScope scope, PrintWriter w, DmhViewIPagable pagableMetaCompOrGenTable, InitialView vType) {
		
		// This must run first. It sets selectable and renderSelection, and the forms, buttons and
		// heading count below depend on both.
		setSelectionDefaults(dmhRequest, pagableMetaCompOrGenTable);

		if (!pagableMetaCompOrGenTable.isActionColumnVisible(dmhRequest)) {
			// Hiding works by heading text, so this must equal the heading the component supplies
			// exactly.
			hideColumnWithHeading(DmhMessageText.getText("metaComponent_action"));
		}
		
		this.viewType = vType;
		String sqlRow = pagableMetaCompOrGenTable.getListRowQuery(dmhRequest);
		
		try { 

			// process the Find Toolbar.
			DmhViewSearchForm searchForm = getSearchToolbar();
			// if we're searching, do not render the table until the 
			// component list requires it.
			if (searchForm != null && searchForm.isSearchTextRequired() && !searchForm.hasSearchText()) {
				// Only the div tags depend on isShowTopBorder; the indented lines below always
				// run. The same holds in the two blocks further down.
				if (isShowTopBorder())
					w.println("<div class=\"table_top\">");
					if (titleText != null) {
						renderCaptionToolbar(w, titleText);
					}
					renderSearchToolbar(dmhRequest, w);
				if (isShowTopBorder())
					w.println("</div>");

				// No query has run yet. The finally block still closes any result set and clears
				// it.
				wasEmpty = true;
				
				return;
			}
			// calculate details links and hidden columns.
			calculateDetailsLink(dmhRequest, pagableMetaCompOrGenTable);

			setResultSet(pagableMetaCompOrGenTable.getResultsScoped(dmhRequest, scope));
			maxPages = -1;

			// show all rows if they fit on one page and the user is not paging.
			readPagingInfo(dmhRequest);
			// A list that fits on one page switches to SHOW_ALL unless pg was in the URL.
			// readPagingInfo must come first because it sets both pageSize and isCurrentlyPaging.
			if (getResultSet().getRowCount() <= pageSize && !isCurrentlyPaging) {
				viewType = InitialView.SHOW_ALL;
			}

			// The result set is reset to all rows first, so SHOW_ALL is never limited by earlier
			// paging; PAGED then narrows it.
			getResultSet().setPageSizeToAll();
			if(viewType == InitialView.PAGED) {
				// startPage is kept within 1..maximum pages, so a link past the end shows the last
				// page and page 0 shows the first.
				pageSize  = pageSize  <= 0 ? 1 : pageSize;
				startPage = startPage <= 0 ? 1 : startPage;
				if (startPage > getMaximumPages()) {
					startPage = getMaximumPages();
				}				
				pageSize  = pageSize  <= 0 ? 1 : pageSize;					 
				getResultSet().setFirstPage(startPage);
				getResultSet().setPageSize(pageSize);
			}

			getResultSet().setNestedQuery(sqlRow);

			// if no rows were found, just put in a line to that effect.
			if (getResultSet().getRowCount() <= 0) {

				// When renderMessageNotFound is false, an empty result writes nothing at all.
				if (renderMessageNotFound) {  // check to see if the by default we need to show messages 
					if (isShowTopBorder())
						w.println("<div class=\"table_top\">");
						if (titleText != null) {
							renderCaptionToolbar(w, titleText);
						}
						renderSearchToolbar(dmhRequest, w);
						// use renderMessageNotFound only in this case to ensure backwards compatability for emptyTableMessage
						String text = getEmptyTableMessage();
						if (text == null)
							text =	DmhMessageText.getText("metaComponent_none");
						renderCaptionToolbar(w, text);
					if (isShowTopBorder())
						w.println("</div>");
					wasEmpty = true;
				}
				
			} else { // render a result set.

				wasEmpty = false;
				String preText = null;

				if (isShowTopBorder())
					w.println("<div class=\"table_top\">");
					if (titleText != null) {
						renderCaptionToolbar(w, titleText);
					}
					renderSearchToolbar(dmhRequest, w);
			
					preText = getSubmitPreText();
					if (preText != null && preText.length() > 0) {
						renderCaptionToolbar(w, preText);

					}
				// let the row renderer do the high-level work
				DmhTable tbl = new DmhTable(w);
				tbl.setData(getResultSet());

				tbl.setHiddenColumns(hiddenColumns);
				tbl.setTableProperties(tableProperties);
				String[] headings = pagableMetaCompOrGenTable.getTableRowHeaderData(dmhRequest);
				
				// cheap hack to prefer a column other than Action to have the record count when actions are present.
				if (headings.length > 0 && viewType == InitialView.SHOW_ALL) {
					// c1 and c2 become the first two headings that are not hidden. When selection
					// is rendered, the count goes on the second visible heading instead of the
					// first. Example: headings A, B, C with A hidden and 20 rows gives c1 = 1, c2
					// = 2, and without selection B becomes "B&nbsp;(20)".
					int c1=-1, c2=-1;
					for(int c = 0; c < headings.length && (c1==-1 || c2==-1); c++) {
						if(!isHiddenColumn(headings[c])) {
							if(c1==-1) {
								c1 = c;
							} else {
								c2 = c;
							}
						}
					}
					if(isCountInHeading()) {
						if(getRenderSelection()) {
							headings[c2] += "&nbsp;("+getResultSet().getRowCount()+")";
						} else {
							headings[c1] += "&nbsp;("+getResultSet().getRowCount()+")";
						}
					}
				}		
				tbl.setHeadings(headings);
	
				// this removes details link processing to another class which provides
				// wrapper renderer methods.
				DmhIResultRowHandler rowHandler = new DetailLinkFilter(tbl, pagableMetaCompOrGenTable.getRowRenderer(tbl));
				tbl.setRowHandler(rowHandler);
				renderSelectionFormStart(w);
			
				// PAGED view with massChange needs two different forms.
				// we need to hide the page size selection when we are doing an onSelect.
				boolean selFormRendered = isSelectionBeingRendered();
				// An HTML form cannot contain another form, so the page-size form is opened only
				// when the selection form is not. The size select works through its onChange
				// script either way.
				boolean needPageSizeForm = !selFormRendered && (viewType == InitialView.PAGED);
			
				if (viewType == InitialView.PAGED && needPageSizeForm) {
					renderPagingFormStart(w);
				}
								
				renderNavigationToolbar(dmhRequest, w, true);

				// if we are doing a select, apply the appropriate justification.
				if (selFormRendered) {
					// Column numbers count from 1, so this centers the first column and keeps it
					// narrow.
					tbl.setJustification(1, DmhTableAttribute.CENTER_JUSTIFY);
					tbl.setColumnWidth(1, 1);
				}
				
				tbl.setTABLEClass("table_border");
				tbl.setTableProperties(" cellspacing=\"0\" cellpadding=\"3\" width=\"100%\" border=\"0\"");
				tbl.setTDClass("table_data"); 	
				tbl.setTHClass("column_heading");	
				
				// turn off wrapping by default, then apply the per-column settings.
				tbl.setDefaultColumnWrapping(false);
				// Both this list and the table count columns from 1, hence c + 1.
				for (int c=0; columnWrapping != null && c < columnWrapping.size(); c++) {
					tbl.setColumnWrapped(c + 1, isColumnWrapped(c +1));
				}
				
				// apply column justification in the table object.
				if (columnJustification != null) {
					Iterator iter = columnJustification.keySet().iterator();

					while (iter.hasNext()) {
						// a column number is stored as an Integer in the columnJustification
						Integer column = (Integer) iter.next();
						DmhTableAttribute justAttr = (DmhTableAttribute) columnJustification.get(column);
						tbl.setJustification(column, justAttr);
					}
				}
				
				// do the row renderin'
				tbl.writeHTMLTable();
						
				// Closing runs in reverse of opening: bottom toolbar, then selection form, then
				// page-size form.
				renderNavigationToolbar(dmhRequest, w, false);
				// close the form, if any exists.
				renderSelectionFormEnd(w);

				// close the form for the page size selection controls, if one was opened.
				if (needPageSizeForm) {
					w.println("</form>");
				}
				
				w.println("<br>");
				if (isShowTopBorder())
					w.println("</div>");
			}  		
		} finally {  // make sure to always close the result set when done with data handling.
			// This runs on every exit, including the early return for search and any DmhException
			// from calculateDetailsLink. It clears rs so a later render cannot reuse a closed set.
			if (rs != null) {
				rs.close();
			}			
			setResultSet(null);
		}
	}

	private void renderSearchToolbar(DmhRequest dmhRequest, PrintWriter w) {
	
		if (getSearchToolbar() != null) {
			getSearchToolbar().setAttachedToTable(true);
			getSearchToolbar().render(dmhRequest, w);
		}
	}

	
	/**
	 * text is written as-is with no escaping, so it may carry markup.
	 */
	public static void renderCaptionToolbar(PrintWriter out, String text) {
		out.println(
			"<table cellspacing=\"0\" cellpadding=\"5\" width=\"100%\" border=\"0\" class=\"caption_toolbar\">");
		out.println("<tr>");
		out.println("<td width=\"100%\">" + text + "</td>");
		out.println("</tr>");
		out.println("</table>");
	}
	
	/** 
	 * Render the navigation toolbar.  Show paging, or at the very 
	 * least, the action buttons.
	 * @param isTop whether this is the top navigation toolbar.
	 */
	protected void renderNavigationToolbar(DmhRequest dmhRequest, PrintWriter w, boolean isTop ) {
		
		// A toolbar is written only if the list is paged, has action buttons, or has a non-empty
		// transient message.
		if (viewType == InitialView.PAGED || getSelectionFormButtons() != null || (getTransientMessage() != null && getTransientMessage().length() > 0) ) { // check to see if we should render page numbers
			String cssClass = isTop ? "nav_toolbar_top" : "nav_toolbar_bottom";
			w.println("<table cellspacing=\"0\" cellpadding=\"3\" width=\"100%\" border=\"0\" class=\""+cssClass+"\">");
			w.println("<tr>");		
			addButtonsToToolbar(w);
			// The transient message appears only on the top toolbar.
			if (isTop) addTransientMessageToToolbar(w);
			addPagingToToolbar(dmhRequest, w);
			if (viewType != InitialView.PAGED) {
				// If there is no paging toolbar section, then we need to simulate
				// the empty <TD> tag that the paging stuff creates as a side effect, 
				// so let's create a place-holding object called an &nbsp;
				w.println("<td nowrap width=\"100%\">&nbsp;</td>");				
			}					
			w.println("</tr></table>");	
		}		
	}
	
	/** set the user defined notes, text, etc that can be put into the top navigation toolbar. */
	protected void addTransientMessageToToolbar(PrintWriter w) {
		String msg = getTransientMessage();
		if (msg != null && msg.length() > 0) {
			w.print("<td nowrap>");
			w.print(msg);		
			w.println("</td>");
		}		
	}
	
	/** set the user defined buttons that can be put near the left of the navigation toolbar. */
	protected void addButtonsToToolbar(PrintWriter w) {
		String buttons = getSelectionFormButtons();
		if(buttons != null) {
			w.print("<td nowrap>");
			w.print(buttons);
			w.println("</td>");
		}
	}
	
	/** 
	 * Column justification and wrapping settings.
	 */
	
	private Map columnJustification = null;
	ArrayList columnWrapping;
	
	/** 
	 * set the justification for a column.
	 * @param column column number to set justification for. Begins at 1.
	 * @param justification DmhTableAttribute.{LEFT,CENTER,RIGHT}_JUSTIFY
	 */		
	public void setColumnJustification(int column, DmhTableAttribute justification) {
		if (columnJustification == null) {
			columnJustification = new HashMap();
		}
		// Keys are Integer column numbers counted from 1; setting a column again replaces its
		// value.
		columnJustification.put(new Integer(column), justification);
	}
		
	/**
	 * set the value of wrapping for a column.  
	 * @param column column to alter.   Counted from 1.
	 * @param wrap true to allow wrapping, false to disallow wrapping. 
	 */
		
	public void setColumnWrapped(int column, boolean wrap) {
		if (DmhLog.isEnabled)
			DmhLog.write("Set column wrapping for col=" + column + " wrap=" + wrap);
		if (columnWrapping == null) {
			columnWrapping = new ArrayList();
		}
		// Pads with FALSE so that index column - 1 exists. Setting column 3 on an empty list
		// creates three entries and then sets the last. A column of 0 or less skips the loop, and
		// set throws; the exception is logged and ignored.
		while (column > columnWrapping.size()) {  // fill with false
			columnWrapping.add(Boolean.FALSE);			
		}
		try {
			columnWrapping.set(column-1, wrap ? Boolean.TRUE :Boolean.FALSE); 
		} catch (IndexOutOfBoundsException e) {
			DmhLog.writeAlways( "DmhTable.setColumnWrap", e);	
		}		
	}
	
	/**
	 * get the column wrap
	 * 
	 * @param column column to check.   Counted from 1.
	 * @return false - wrapping is off, true - wrapping is allowed.
	 */
	
	boolean isColumnWrapped(int column) {
		if (DmhLog.isEnabled)
			DmhLog.write("Getting column wrapping for col=" + column);

		boolean result = false;
		try {
			// Columns past the end of the list read as not wrapped. A column of 0 or less throws
			// inside get and also yields false.
			if (columnWrapping != null && column <= columnWrapping.size()) {
				Boolean wrap = (Boolean)columnWrapping.get(column - 1);
				result = wrap.booleanValue();
			}
		} catch (IndexOutOfBoundsException e) { }
		if (DmhLog.isEnabled)
			DmhLog.write("wrapping=" + result);
		return result;
	}	
	
	/**
	 * Most columns will be shown on the screen.  However, in the case
	 * where we add a hidden column, we need to have a way to hide
	 * it from the screen.
	 * @param heading heading of the column to hide.
	 */
	public void hideColumnWithHeading(String heading) {
		if (hiddenColumns == null) {
			hiddenColumns = new HashSet();
		}
		// Matching is by exact heading text, and adding the same heading twice has no extra
		// effect.
		hiddenColumns.add(heading);	
	}
	
    /**
     * Checks if a specific column is hidden or not.
     * @param heading - Column heading to be checked.
     * @return True if the column is hidden else false.
     */
    public boolean isHiddenColumn(String heading) {
    	boolean result = false;
    	if(hiddenColumns != null){
    		result = hiddenColumns.contains(heading);
    	}
    	return result;
    }

	/**
	 * Sometimes work which has been done previously will require
	 * showing a hidden column.  Add the method here.
	 * @param heading column heading to display
	 */
	public void showColumnWithHeading(String heading) {
		if (hiddenColumns != null) 
			hiddenColumns.remove(heading);
	}

	
	/**
	 * Details links are done by taking a primary key column and a
	 * corresponding name column.   Go through the list of renderNameAsDetailsLink
	 * calls and figure out what details links were used.
	 */
	ArrayList detailsLinkInfo = null;
	
	/** Call this routine when you are rendering a table.  Instead of the name being
	 * displayed in the table, we will create a link to that component.	 
	 * @param type type of the component.  Usually, this will be a constant from DmhComponentType.
	 * @param nameColumn a column heading to be replaced with a details link
	 * @param idColumn a column that contains the primary key for the corresponding name column
	 */
		
	public void renderNameAsDetailsLink(DmhComponentType type, String nameColumn, String idColumn) {
		if (detailsLinkInfo == null) {
			detailsLinkInfo = new ArrayList();
		}
		// Each call adds an entry, so duplicates are processed twice.
		detailsLinkInfo.add(new DetailsLinkInfo(type, nameColumn, idColumn));
	}
	

	/**
	 * figure out which column indexes contain the details link info.
	 * @param dmhRequest
	 * @param cmp component row manager
	 */
	private void calculateDetailsLink(DmhRequest dmhRequest, DmhViewIPagable cmp) {
		// we need this many times.  Call it one time.
		String[] headings = cmp.getTableRowHeaderData(dmhRequest);
		if (detailsLinkInfo != null && headings != null) {
			if (DmhLog.isEnabled){
				DmhLog.write("calculateDetailsLink ...");				
			}
						
			for(Iterator it = detailsLinkInfo.iterator(); it.hasNext();){
				DetailsLinkInfo linkInfo = (DetailsLinkInfo)it.next();
				if (DmhLog.isEnabled) {
					DmhLog.write("DetailsLinkInfo name=" + linkInfo.nameColumn + " id=" + linkInfo.idColumn);
				}
				// calc name column
				int n = 0;
				// The first heading equal to the name wins.
				while (n < headings.length && !headings[n].equals(linkInfo.nameColumn)) {
					n++;
				}
				if (n >= headings.length)
					throw new DmhException("DmhViewComponentList.calculateDetailsLink error.  name col (" + linkInfo.nameColumn+") was not found.");
				int i = 0;
				while (i < headings.length && !headings[i].equals(linkInfo.idColumn)) {
					i++;
				}
				if (i >= headings.length)
					throw new DmhException("DmhViewComponentList.calculateDetailsLink error.  name col (" + linkInfo.nameColumn+") was found.  id col (" + linkInfo.idColumn + ") was not.");					
				if (DmhLog.isEnabled)
					DmhLog.write("both name and id cols were found.");
				linkInfo.nameColumnIdx = n;
				linkInfo.idColumnIdx = i;
				// The id column is hidden from display, but DetailLinkFilter still reads its
				// value.
				hideColumnWithHeading(linkInfo.idColumn);				
			}
		} else if (detailsLinkInfo != null && headings == null) { // safeguard: links requested but no headings
			throw new DmhException("DmhViewComponentList.calculateDetailsLink error.  No headings were found, but we needed to create details links.");
		}
	}

	/**
	 * This filter is responsible for replacing names with links, since the
	 * row renderer doesn't know anything about links.
	 * 
	 */
	class DetailLinkFilter extends DmhTableRowRenderer {
		/**
		 * The request is captured when the filter is built, which happens inside renderScoped.
		 */
		DmhRequest dmhRequest = DmhRequest.currentRequest();  
		DmhTableRowRenderer nextRenderer;
		
		DetailLinkFilter(DmhTable table, DmhTableRowRenderer nextRenderer) {
			super(table);
			this.nextRenderer = nextRenderer;
		}
		
		public Object[] getData(DmhResultSet rs) throws DmhException {
			Object[] data = nextRenderer.getData(rs);
			if (DmhViewComponentList.this.detailsLinkInfo != null) {
				for (Iterator d = DmhViewComponentList.this.detailsLinkInfo.iterator(); d.hasNext();) {
					DetailsLinkInfo linkInfo = (DetailsLinkInfo)d.next();
					// only for links whose name and id columns were found.
					if (linkInfo.nameColumnIdx > -1 && linkInfo.idColumnIdx > -1) {
						if (DmhLog.isEnabled) {
							DmhLog.write("Change data into a link for name=" + linkInfo.nameColumn);
						}
					
						String linkData = "";
						String id = "";
						if (data[linkInfo.nameColumnIdx] != null) {
							linkData = data[linkInfo.nameColumnIdx].toString();
						}
						if (data[linkInfo.idColumnIdx] != null) {
							id = data[linkInfo.idColumnIdx].toString();
						}
				
						// skip empty or zero ids.
						if (id != null && !id.equals("") && !id.equals("0")) {
							DmhComponentKey key = new DmhComponentKey(id);						
							DmhComponent component = DmhModel.makeComponent(dmhRequest,key, linkInfo.type);
							component.setName(linkData);
							String link = component.getDetailsLink();
							if (DmhLog.isEnabled) {
								DmhLog.write("  link=" + link);
							}
							// The link replaces the name in the array returned by the next
							// renderer, and that same array is what renderRow then receives.
							data[linkInfo.nameColumnIdx] = link;
						} // else leave the name where it is.
					}
				} // more details links to calculate?	
				return data;
			} else {	
				return data;
			}
		}
		
		public void renderRow(Object[] data) throws DmhException {
			nextRenderer.renderRow(data);
		}
		
	}
	
	/** internal data structure to store information on details links. */
	class DetailsLinkInfo {
		DmhComponentType type;
		String nameColumn, idColumn;
		
		// internal book keeping.  determine once, and substitute many times.
		int nameColumnIdx = -1, idColumnIdx = -1; 

		DetailsLinkInfo(DmhComponentType type, String nameColumn, String idColumn) {
			this.type = type;
			this.nameColumn = nameColumn;
			this.idColumn = idColumn;
		}
	}
		

	/*******************************************************************************
	 * Use these properties and methods to turn on selection for a component type.
	 *
	 */
	
	boolean selectable = true;
	String emptyTableMessage = null;
    /**
     * Method indicating the if the component will be selectable
     * @return a boolean flag indicating whether or not the
     * 			component is selectable
     */
	public boolean getSelectable() {
		return selectable;
	}
	
	
	boolean renderSelection = false;
	
	/**
	 *	Message to be rendered when the current link has no records
	 *  e.g. the linked descendentGrid object
	 *
	 * @param emptyTableMessage
	 */
	public void setEmptyTableMessage (String emptyTableMessage) {
		// A non-empty message switches renderMessageNotFound on, and null or "" switches it off.
		// Whichever of this and setRenderMessageNotFound is called last decides.
		if (emptyTableMessage != null && !emptyTableMessage.equals(""))
			setRenderMessageNotFound(true);
		else	
			setRenderMessageNotFound(false);
		this.emptyTableMessage = emptyTableMessage;
	}
	
	
	/**
	 *	Method indicating the message to be rendered when the current link has no records
	 *  e.g. the linked descendentGrid object
	 *
	 * @return the empty table message
	 */
	public String getEmptyTableMessage () {
		return emptyTableMessage;
	}
	
	
    /**
     * Determine whether or not the selection column will be
     * rendered.  It will only be rendered if the object is both 
     * selectable and rendering the selection.
     * @return return boolean indicating whether the selection column
     * 			of the table will be rendered.
     */
	public boolean getRenderSelection() {
		boolean sel = renderSelection;
		if (!getSelectable()) sel = false; // safeguard.  It should not hurt to ask for this.
		return sel;
	}
	
	boolean renderMessageNotFound = false;

	/**
	 *	Determine if the selection column should be rendered.
	 */

	public void setRenderSelection(boolean selectable) { 
		renderSelection = selectable; 
	}
	
	
    /**
     * Determine if the message should be rendered even if there are no records returned.
     */
	public void setRenderMessageNotFound(boolean s) {
		renderMessageNotFound=s;
	}
	
	boolean showReset = false;

	/**
	 * 
	 * 	Determine if the the reset button should be shown on the 
	 * 	html page.
	 * @param showReset defaults to false
	 */
	public void setShowReset(boolean showReset) {
		this.showReset = showReset;
	}

	String checkboxName = "components";
	
    /**
     * Set the name of the checkbox for the form.
     * @param checkboxName the checkbox name
     */
	public void setCheckboxName(String checkboxName) {
		this.checkboxName = checkboxName;
	}

	String formName = "impact";
	
    /**
     * Set the form name for the form.
     * @param formName the form name
     * 
     */
	public void setFormName(String formName) {
		this.formName = formName;
	}

	/** Represents the URL that will run after the user hits submit.   If there are
	 * both targetURL and at least 1 addAction, only the actions will be rendered
	 * in the buttons.
	 */
	String targetUrl = null;

	/** 
	 * 
	 * 
	 * @param targetUrl The default is to create new Impact Analysis Definition.
	 * <br> It is used as the action of the selection form.
	 * <br> If there are no addActions defined, it will also be used for the submit button.
	 * 
	 */
	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}

	String submitPreText = null;
	
    /**
     * Set the text to be displayed prior to the submission
     * of the form.
     * @param submitText the text to be displayed
     * 
     */
	public void setSubmitPreText(String submitText) {
		this.submitPreText = submitText;
	}
	
	public String getSubmitPreText() {
		return this.submitPreText;
	}
	
	String submitText = null;
    /**
     * Set the submit text for the form.
     * @param submitText the submit text
     * 
     */
	public void setSubmitText(String submitText) {
		this.submitText = submitText;
	}

	/**
	 * Initialize the state of this object to defaults for the meta component being rendered.
	 * @param dmhRequest current HTTP Request
	 * @param cmp component row data management.
	 */
	void setSelectionDefaults(DmhRequest dmhRequest, DmhViewIPagable cmp) {
		// For a non-selectable component this returns before selectableComponent, targetUrl and
		// the auto-off below are touched.
		if (!(cmp instanceof DmhViewISelectable)) { // defensive
			selectable = false;  
			return;
		} else {			
			selectable = true;
		}
		// do this cast once.  It will be used in several places.
		selectableComponent = (DmhViewISelectable)cmp; 		
		selectableComponent.setRenderSelection(renderSelection);
		selectableComponent.setCheckboxName(this.checkboxName);
		 
		// set meta component's defaults  (we can't go through the base table for this)
		if (targetUrl == null) {
			// targetUrl is filled in only while null, so later renders on this instance keep the
			// first value.
			String cmpntType = dmhRequest.getUrlParameterString("cmpntType");
			targetUrl = DmhIAWizard.getCreateNewIAURLMulti(cmpntType, "_", "components");
		}
		
		// if there are no actions and no submit text, turn off the selection.
		if (getActionCount()==0 && (StringUtils.isEmpty(submitText))) {
			this.setRenderSelection(false);
			if(cmp instanceof DmhMetaComponent){
				DmhMetaComponent mc = (DmhMetaComponent)cmp;
				mc.setRenderSelection(false); 
			}
		} 			
	}
	
	DmhViewISelectable selectableComponent = null;
	
    /**
     * Tells whether the selection form is being rendered.
     * @return true if selectable, a selectable component is set and selection is rendered.
     */
	public boolean isSelectionBeingRendered() {
		// All three must hold; setSelectionDefaults sets the first two.
		return (this.selectable && selectableComponent != null && renderSelection);
	}

	/** Add a link specification and target to a List.  If needed, we sort it alphabetically. */
	List actions = new ArrayList();
	
	/** Add the action to a sorted queue.  This allows actions to be 
	 * alphabetized at run time
	 * @param linkText text to be displayed on button
	 * @param url url to open when clicked.
	 * @param target HTML target of the url.  If null, it will default to _self.
	 */	 
	public void addAction(String linkText, String url, String target) { 
		actions.add(new DmhHTMLLink(linkText,url, target)); 
	}
	
	/** Add the action to a sorted queue.  This allows actions to be 
	 * alphabetized at run time
	 * @param linkText text to be displayed on button
	 * @param url url to open when clicked.
	 */
	public void addAction(String linkText, String url) {
		actions.add(new DmhHTMLLink(linkText,url, null));
	}

    /**
     * Number of actions that can be taken on this component.
     * @return number of actions to take.
     */
	public int getActionCount() { 
		return actions.size(); 
	}
	
	/** get HTML required to render action buttons that are one
	 * this form.
	 */
	protected String getSelectionFormButtons() {		
		if (!isSelectionBeingRendered()) {
			return null;
		}
		// create an action from the submit text if no actions were added.
 	 	if (actions.size() == 0 && submitText != null && submitText.length() > 0) {	
 	 		// if the target URL is a dialog, open the action in a named window.
 	 		String dialogParm = new DmhURL(targetUrl).getQueryItem("dialog");
 	 		
			// dialog=1 in the target URL makes the action open in a window named after the form.
			this.addAction(submitText, targetUrl, "1".equals(dialogParm) ? formName : null); // use the form name as the name of the window.
		}
				
		// skip doing any actions when we don't have any.
		if(actions.size() == 0)
			return null;
		
		DmhHTMLLinkManager.sort(actions);
 				
		String buttons = "";
		// go over the list of action. create HTML buttons out of each item.
		for (Iterator i = actions.iterator(); i.hasNext(); ) {
			DmhHTMLLink link = (DmhHTMLLink)i.next();
			String newWindow = "";
			// if we have a new window, generate a unique target name for the window that will get generated by popping up the URL.
			if (link.getTarget() != null && link.getTarget().length() > 0) {
				// The time is appended to the window name so each click opens a fresh window
				// rather than reusing an earlier one.
				newWindow = "var targetName='"+ link.getTarget() + "'+(new Date().getTime());" +
					" document."+ formName +".target=targetName;  " +
					DmhView.makeDialogURL("about:blank", "'+targetName+'");
			}
		
			DmhHTMLLink tempLink = new DmhHTMLLink(link.getLinkText()," ");
			// The click sets the form's action from the button and its target to _self. When the
			// link has a target, newWindow then points the form at the new window before
			// submitting. Returning false stops the link itself from navigating.
			tempLink.setOnClick(
				"var s=findSelected(); " + 
 				"document."+ formName +".action='" + jsString(link.getURL()) + "'; " +
				"document."+ formName +".target='_self';" +
				" if (s) {" +
					newWindow +  // if there is an open window initiated here, execute it before proceeding.
					"document."+ formName +".submit();" +
					// clear out the list of selections after a submit.
					" setSelected('selectAllCheckBox', false);" +
				"}" +
				" return false;");							
			if (buttons.length() > 0) {
				buttons += ",&nbsp;&nbsp;";
			}
			buttons += tempLink.toString();
		}
		return buttons;
	}
	/** create the HTML Form and write it to the writer */
	public void renderSelectionFormStart(PrintWriter w) {
		if (!isSelectionBeingRendered())
			return;
		if (DmhLog.isEnabled) {
			DmhLog.write("renderSelectionFormStart:targetUrl=" + targetUrl);
		}
		w.print(" <form style=\"margin-top: 0px;\" name='"+ formName + "' method='POST' ");
		w.print(" action=\""+ htmlAttr(targetUrl) + "\" ");
		// Submission is blocked when nothing is checked, using findSelected from
		// renderSelectionJavaScripts.
		w.println(" onsubmit='return findSelected();'>");
		// set cmpntType for subsequent create new if necessary.
		w.println(" <input type=\"hidden\" name=\"cmpntType\" value=\""+
				selectableComponent.getType().getId() + 
			"\">");
		
		// always return to where you came from
		String currentURL = DmhURL.getCurrentServletURL().toString();
		w.println(" <input type=\"hidden\" name=\"returnURL\" value=\""+ htmlAttr(currentURL) + "\">");
	}

	/** encode text for use inside an HTML attribute value. */
	private static String htmlAttr(String s) {
		if (s == null) {
			return "";
		}
		StringBuffer sb = new StringBuffer(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/** encode text for use inside a quoted JavaScript string literal. */
	private static String jsString(String s) {
		if (s == null) {
			return "";
		}
		StringBuffer sb = new StringBuffer(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\') {
				sb.append("\\\\");
			} else if (c < 0x20 || c == '\'' || c == '"' || c == '<' || c == '>' || c == '&' || c == '/') {
				String hex = Integer.toHexString(c);
				sb.append("\\u");
				for (int p = hex.length(); p < 4; p++) {
					sb.append('0');
				}
				sb.append(hex);
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	public void renderSelectionFormEnd(PrintWriter w) {
		if (!isSelectionBeingRendered())
			return;		
		w.println("</form>");
		// The scripts are written after </form> because initSelection runs at once and counts the
		// form's checkboxes, which must already be on the page.
		renderSelectionJavaScripts(w);
	}
	
	/** put the Javascripts needed on this page. These are used to handle the on-click event of the checkbox */
	public void renderSelectionJavaScripts(PrintWriter w) {
		w.println("<SCRIPT type=\"text/javascript\" language=\"JavaScript\">");
		w.println("<!-- hide from old browsers");
		
		w.println("");
		
		// The selected count is only changed by selectOne and setSelected. setSelected resets it
		// to all or none, and findSelected relies on it being above zero.
		w.println("var numSelectedCkBx = 0;");
		w.println("var numTotalCkBx = 0;");
		
		w.println("");
		
		w.println("// Initialize the count of checkboxes");
		w.println("function initSelection() {");
		w.println("  numSelectedCkBx = 0;");
		w.println("  numTotalCkBx = 0;");
		
		w.println("  var e = document." + formName + ".elements;");
		w.println("  var count = e.length;");
		
		w.println("  for(var i=0; i < count; i++) {");
		w.println("     if (e[i].name ==\"" +
			checkboxName +
			"\")");		
 		w.println("         numTotalCkBx++;");
		w.println("  }");
		w.println("}");
		
		w.println("");
		
		w.println("// Call the initialization");
		w.println("initSelection();");
		
		w.println("");
		
		w.println("// Toggle all the selection states");
		w.println("function selectAll(mainCkBx) {");
		w.println("  setSelected(mainCkBx.name, mainCkBx.checked);");
		w.println("  return true;");
		w.println("}");
		
		w.println("");
		
		w.println("// Set all the checkboxes to the specified state");
		w.println("function setSelected(mainCkBxName, selected) {");
		w.println("  var e = document." + formName + ".elements;");
		w.println("  var count = e.length;");
		
		w.println("  for(var i=0; i < count; i++) {");
		w.println("     if (e[i].name ==\"" +
			checkboxName +
			"\")");		
		w.println("         e[i].checked = selected;");
		w.println("  }");
			
		w.println("  var mainCkBx = document.getElementById(mainCkBxName);");
		w.println("  if (mainCkBx != null)");
		w.println("     mainCkBx.checked = selected;");
		w.println("  numSelectedCkBx = (selected == true) ? numTotalCkBx : 0;");
		
		w.println("  return true;");
		w.println("}");
		
		w.println("");
		
		w.println("// Toggle one checkbox and set the main checkbox state");
		w.println("function selectOne(mainCkBxName, CkBx) {");
		
		w.println("");
		
		w.println("  numSelectedCkBx += (CkBx.checked == true) ? 1 : -1;");
		
		w.println("");
		
		w.println("  var mainCkBx = document.getElementById(mainCkBxName);");
		w.println("  if (mainCkBx != null)");
		w.println("     mainCkBx.checked = (numTotalCkBx == numSelectedCkBx) ? 1 : 0;");
		
		w.println("");
		
		w.println("  return true;");
		w.println("}");
		
		w.println("");
		
		w.println("// Return true if any assets are selected.   Otherwise, a message.");
		w.println("function findSelected() {");
		w.println("  var result = false;");
		w.println("  if (numSelectedCkBx > 0)");
		w.println("    result = true;");
		w.println("  else");
		w.println("    alert(\"" + DmhMessageText.getText("metaComponent_selectcomponent") + "\")");
		w.println("  return result;");
		w.println("}");

		w.println("// end hide from old browsers -->");
		w.println("</SCRIPT>");
	}

	/**
	 * get the find toolbar
	 * @return the searchToolbar
	 */
	public DmhViewSearchForm getSearchToolbar() {
		return searchToolbar;
	}

	/**
	 * set the search toolbar's options. 
	 * @param searchToolbar the searchToolbar to set
	 */
	public void setSearchToolbar(DmhViewSearchForm searchToolbar) {
		this.searchToolbar = searchToolbar;
	}

	/**
	 * get additional message text to display in the container. 
	 * @return the transientMessage
	 */
	public String getTransientMessage() {
		return transientMessage;
	}

	/**
	 * set additional message text to display in the container. 
	 * @param string the transientMessage to set
	 */
	public void setTransientMessage(String string) {
		transientMessage = string;
	}
	
	/**
	 * Indicates whether the table is wrapped in the top border container.
	 * @return true if the top border container should be rendered
	 */
	public boolean isShowTopBorder() {
		return showTopBorder;
	}

	/**
	 * @param b whether to render the top border container.
	 */
	public void setShowTopBorder(boolean b) {
		showTopBorder = b;
	}
	

}
