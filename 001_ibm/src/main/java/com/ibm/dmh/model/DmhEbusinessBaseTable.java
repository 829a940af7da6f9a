package com.ibm.dmh.model;

import com.ibm.dmh.uiview.DmhView;
import com.ibm.dmh.uiview.DmhViewGenericTable;
import com.ibm.dmh.util.DmhMessageText;
import com.ibm.dmh.util.DmhRequest;
import com.ibm.dmh.util.DmhURL;

import java.io.PrintWriter;

/**
 * Displays the Default E-business Weight Matrix.
 */
public class DmhEbusinessBaseTable {
	static final String copyright =
		"Licensed Material - Property of IBM\n5655-D92\n(C) Copyright IBM Corp. 2000, 2002\n"
			+ "The source code for this program is not published or otherwise\n"
			+ "divested of its trade secrets, irrespective of what has been\n"
			+ "deposited with the U.S. Copyright Office.";

	/**
	 * Returns a link to the base table page, with the given label
	 */
	public static String getDetailsLink(String text) {
		DmhURL url = DmhURL.getServletURL();
		url.addQueryItem("pagetype", "DmhEbusinessBaseTable");
		url.addQueryItem("scope", DmhRequest.currentRequest().getScope().toString());

		DmhHTMLLink link = new DmhHTMLLink(text, url.toString());
		return link.toString();
	}

	/**
	 * Returns the page's title
	 */
	public static String getPageTitle() {
		return DmhMessageText.getText("ebusiness_base_table_title");
	}

    private DmhRequest dmhRequest = null;

	/**
	 * Constructor
	 */
    public DmhEbusinessBaseTable() {
        dmhRequest = DmhRequest.currentRequest();
	}

	// tab actions 
	public String[] getActions() {
		int i = 0;
		int numOfGenericActions = 1;
		String[] actions = new String[numOfGenericActions];
	
		// link back to the e-business program summary
		actions[i++] = DmhView.makeLink(
			DmhRequest.currentRequest(),
			DmhMetaComponentProgram.getEBusinessSummaryUrl(),
			DmhMessageText.getText("ebusiness_program_table_action"));
		
		return actions;
	}

	/**
	 *  Renders the Weight Matrix
	 */
	public void render(PrintWriter out) {
		String pgmLinkText = DmhView.makeLink(
				DmhRequest.currentRequest(), 
				DmhMetaComponentProgram.getEBusinessSummaryUrl(), 
				DmhMessageText.getText("ebusiness_title"));

		out.println(DmhMessageText.getText("ebusiness_base_table_instructions", pgmLinkText));

		renderBaseTable(out);
	}
	/**
	 * Renders the base table
	 * Associated statement types and corresponding weight factors
	 * implement the default E-business index score for a single occurrence of the
	 * given statement type
	 *
	 * param PrintWriter out  the output stream that the table will be rendered to.
	 */
	private void renderBaseTable(PrintWriter out) {
		StringBuffer sql = new StringBuffer();
		sql
			.append("SELECT")
			.append("  description")
			.append(", CASE screen_wg WHEN 0 THEN '' ELSE CHAR(screen_wg) END AS screen_wg")
			.append(", CASE flow_wg WHEN 0 THEN '' ELSE CHAR(flow_wg) END AS flow_wg")
			.append(", CASE data_wg WHEN 0 THEN '' ELSE CHAR(data_wg) END AS data_wg")
			.append(", CASE ebusiness_wg WHEN 0 THEN '' ELSE CHAR(ebusiness_wg) END AS ebusiness_wg")
		
			.append(" FROM")
		 	.append("  $(SCHEMA).dmh_ebusiness_wght wg")
		 	.append(", $(SCHEMA).dmh_stmt_type st")
		
			.append(" WHERE wg.STMT_TYPE_ID = st.STMT_TYPE_ID")
			.append(" ORDER BY 1")
			;
		

		DmhViewGenericTable table = new DmhViewGenericTable(dmhRequest, sql.toString());
		table.setShowTopBorder(true);
		table.setTitleText(DmhMessageText.getText("ebusiness_base_table_label"));
		table.setHeading(1, DmhMessageText.getText("ebusiness_statement_type"));
		table.setHeading(2, DmhMessageText.getText("ebusiness_screen_ios"));
		table.setHeading(3, DmhMessageText.getText("ebusiness_external_transfers"));
		table.setHeading(4, DmhMessageText.getText("ebusiness_data_ios"));
		table.setHeading(5, DmhMessageText.getText("ebusiness_ebusiness_index"));
	
		table.setColumnWrapped(3, true);
		table.setColumnWrapped(5, true);
		table.render(out);
	} // end of method renderBaseTable()

} // End of class DmhEbusinessBaseTable
