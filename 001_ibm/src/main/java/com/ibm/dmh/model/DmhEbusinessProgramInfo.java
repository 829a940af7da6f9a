package com.ibm.dmh.model;

import com.ibm.dmh.uiview.DmhTableAttribute;
import com.ibm.dmh.uiview.DmhViewGenericTable;
import com.ibm.dmh.uiview.DmhViewSearchForm;
import com.ibm.dmh.util.DmhMessageText;
import com.ibm.dmh.util.DmhRequest;
import com.ibm.dmh.util.DmhURL;

import java.io.PrintWriter;

/**
 * Displays the E-business summary table for the whole project.
 */
public class DmhEbusinessProgramInfo extends DmhInfoSorted {
	static final String copyright =
		"Licensed Material - Property of IBM\n5655-D92\n(C) Copyright IBM Corp. 2000, 2002\n"
			+ "The source code for this program is not published or otherwise\n"
			+ "divested of its trade secrets, irrespective of what has been\n"
			+ "deposited with the U.S. Copyright Office.";
	
	/**
	 * Returns a link to the e-business summary filtered on the given program
	 */
	public static String getDetailsLink(DmhComponentProgram program) {
		DmhURL url = new DmhURL(DmhMetaComponentProgram.getEBusinessSummaryUrl());
		url.addQueryItem("CUID", program.getKey().toString());
		url.addQueryItem("CUIDActive", "1");
		url.addQueryItem("iText", program.getNameFromDB());
		url.addQueryItem("adv", "yes");
		url.addQueryItem("Submit", "1");
	
	
		String text = DmhMessageText.getText("ebusiness_program_table_action"); 
		DmhHTMLLink link = new DmhHTMLLink(text, url.toString());
		return link.toString();
	}

    private DmhRequest dmhRequest = null;

	/**
	 * Constructor
	 */
    public DmhEbusinessProgramInfo() {
        dmhRequest = DmhRequest.currentRequest();
	}

	// tab actions 
	public String[] getActions() {
		int i = 0;
		int numOfGenericActions = 1;
		String[] actions = new String[numOfGenericActions];
	
		// Base Table page link
		actions[i++] = DmhEbusinessBaseTable.getDetailsLink(
			DmhMessageText.getText("ebusiness_base_table_action"));
		
		return actions;
	}

	/**
	 *  Renders the program table
	 */
	public void render(PrintWriter out) {
		renderProgramTable(out);
	}
	/**
	 * Renders the program table
	 * Rows are based on the current scope
	 */
	private void renderProgramTable(PrintWriter out) {
		// Query Parameters
		int orderCol =
			Math.min(Math.max(1, dmhRequest.getUrlParameterInt("orderCol")), 7);

		String orderDir = dmhRequest.getUrlParameterString("orderDir");
		if (!"asc".equals(orderDir) && !"desc".equals(orderDir)) {
			orderDir = "asc";
		}
	
		// CUID Filter Parameters
		int cuid = dmhRequest.getUrlParameterInt("CUID");
		boolean cuidActive =
			dmhRequest.getUrlParameterInt("CUIDActive") == 1;
	
		StringBuffer sql = getEbusnessVeluesQuery(cuid, cuidActive);
		sql.append(" ORDER BY ").append(orderCol).append(" ").append(orderDir)
			.append(", 1 asc, 8 asc");
	
	
		// Set up the search form
		DmhViewSearchForm searchForm = new DmhViewSearchForm();
		searchForm.setSearchTextRequired(true);
		searchForm.setAttachedToTable(true);
		searchForm.setSearchLabel(
			DmhMessageText.getText(
				"viewPageSummary_searchAssets",
				DmhComponentType.PROGRAM.getDescription(dmhRequest)));
	
		// Add CUID to the form if a value is circulating
		if (cuid != 0) {
			DmhComponentProgram pgm =
				new DmhComponentProgram(
					dmhRequest,
					dmhRequest.getUrlParameterInt("CUID"));
			searchForm.addCheckboxCriteria(
				"CUIDActive",
				DmhMessageText.getText(
					"ebusiness_program_only",
					DmhComponentType.PROGRAM.getDescription(dmhRequest),
					"<strong>" + pgm.getDetailsLink() + "</strong>"),
				dmhRequest.getParameter("CUIDActive"),
				"1");
			searchForm.setAdvanced(true);
		}
	
		// Set up the column headings of the table
		String programHeading =
			DmhComponentType.PROGRAM.getDescription(dmhRequest);
		programHeading =
			programHeading + getSortLink(orderCol, orderDir, 1);
	
		DmhViewGenericTable table = new DmhViewGenericTable(dmhRequest, sql.toString());
		table.setRenderMessageNotFound(true);
		table.setSearchToolbar(searchForm);
		table.setShowTopBorder(false);

		DmhScope scope = DmhRequest.currentRequest().getScope();

		// without a search pattern, ask the user to enter one
		if (scope == null 
			|| (scope.getPattern() == null || scope.getPattern().equals(""))
		)
			table.setTitleText(DmhMessageText.getText("ebusiness_enter_search_pattern"));
	
		table.renderNameAsDetailsLink(
			DmhComponentType.PROGRAM,
			programHeading,
			"COMP_UNIT_ID");
		table.setHeading(1, programHeading);
		table.setHeading(2, DmhMessageText.getText("ebusiness_language") + getSortLink(orderCol, orderDir, 2));
		table.setHeading(3, DmhMessageText.getText("ebusiness_number_of_lines") + getSortLink(orderCol, orderDir, 3));
		table.setHeading(4, DmhMessageText.getText("ebusiness_screen_ios") + getSortLink(orderCol, orderDir, 4));
		table.setHeading(5, DmhMessageText.getText("ebusiness_external_transfers") + getSortLink(orderCol, orderDir, 5));
		table.setHeading(6, DmhMessageText.getText("ebusiness_data_ios") + getSortLink(orderCol, orderDir, 6));
		table.setHeading(7, DmhMessageText.getText("ebusiness_ebusiness_index") + getSortLink(orderCol, orderDir, 7));
	
		table.setColumnWrapped(5, true);
		table.setColumnWrapped(7, true);

		for (int i = 3; i <= 8; i++) {
			table.setColumnJustification(i, DmhTableAttribute.RIGHT_JUSTIFY);
		}
	
		table.renderPaged(out);
	} // end of method renderProgramTable()

	/**
	 * Get assoicated statement type values of each of the applicable component units within scope
	 * in a string buffer to view at the program and base table route
	 *
	 * @param cuid program id of the program  
	 * @param cuidActive whether the rows are restricted to the program with that id
	 */
	public static StringBuffer getEbusnessVeluesQuery(int cuid, boolean cuidActive) {
		// Adds a filter for component program
		String where = "";
		if (cuid != 0 && cuidActive) {
			where = " AND cu.comp_unit_id = " + cuid;
		}
	
		// Build the list of component programs
		DmhSqlQuery mod =
			new DmhSqlQuery(", cu.comp_unit_name, cu.member_id", "", where, "");
	
		DmhMetaComponentProgram mc = new DmhMetaComponentProgram();
		String pgmSQL =
			mc.buildcmpntBuildScopedSql(
				false,
				DmhRequest.currentRequest().getScope(),
				mod);
		int i = pgmSQL.indexOf("ORDER BY");
		if (i > -1) {
			pgmSQL = pgmSQL.substring(0, i);
		}
	
		// Query to generate the table
		StringBuffer sql = new StringBuffer();
		sql
			.append("SELECT")
			.append("  cu.comp_unit_name")
			.append(", mem.language_cd")
			.append(", cuna.attr_num_value AS num_lines")
			.append(", SUM(VALUE(wg.screen_wg, 0)) AS screen")
			.append(", SUM(VALUE(wg.flow_wg, 0)) AS flow")
			.append(", SUM(VALUE(wg.data_wg, 0)) AS data")
			.append(", SUM(VALUE(wg.ebusiness_wg, 0)) AS eb")
			.append(", cu.comp_unit_id")
		
			.append(" FROM $(SCHEMA).dmh_member mem")
			.append(", $(SCHEMA).dmh_cu_num_attr cuna")
			.append(", (" + pgmSQL + ")" + " as cu(comp_unit_id, comp_unit_name, member_id)")
			.append(", $(SCHEMA).dmh_cu_stmt stmt")
			.append(
				" LEFT OUTER JOIN $(SCHEMA).dmh_ebusiness_wght wg ON wg.stmt_type_id = stmt.stmt_type_id")
		
			.append(" WHERE stmt.comp_unit_id = cu.comp_unit_id")
			.append(" AND mem.member_id = cu.member_id")
			.append(" AND cuna.attr_type_id = 26")
			.append(" AND cuna.comp_unit_id = cu.comp_unit_id")
			.append( " AND mem.analysis_status_cd ='C'")
			.append(" GROUP BY cu.comp_unit_name")
			.append(", mem.language_cd")
			.append(", cuna.attr_num_value")
			.append(", cu.comp_unit_id");

		return sql;
	}

} // End of class DmhEbusinessProgramInfo
