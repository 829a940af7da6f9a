/*
 * Models one stored procedure component for web pages. Its name, language, external name,
 * subsystem and site come from one query in getInfo, which the getters run on first use.
 * getDetailsHeader builds its rows from those getters. renderDetails registers a single tab, id
 * 41. renderContent draws that tab by calling getReferences, then renderReferences, which rewrites
 * some cells and hands the rows to a paged table. deleteComponent removes the procedure row, and
 * getDeleteLink offers deletion only while no SQL procedure row refers to it.
 */
package com.ibm.dmh.model;

import com.ibm.dmh.uiview.DmhViewComponentList;
import com.ibm.dmh.uiview.DmhViewGenericTable;
import com.ibm.dmh.uiview.DmhViewITabbedContent;
import com.ibm.dmh.uiview.DmhViewTabbedContent;
import com.ibm.dmh.util.DmhException;
import com.ibm.dmh.util.DmhLog;
import com.ibm.dmh.util.DmhMessageText;
import com.ibm.dmh.util.DmhRequest;
import com.ibm.dmh.util.DmhURL;

import java.io.PrintWriter;
import java.sql.SQLException;

public class DmhComponentDB2StoredProcedure extends DmhComponent implements DmhViewITabbedContent {

	static final String copyright = "Licensed Material - Property of Example Corp\n5655-D92\n(C) Copyright Example Corp. 2000, 2002\nThe source code for this program is not published or otherwise\ndivested of its trade secrets, irrespective of what has been\ndeposited with the U.S. Copyright Office.";

	/**
	 * Stays null until getInfo runs; afterwards it is never null, because empty values become
	 * "&nbsp;", so getLanguage queries at most once.
	 */
	private String language = null;
	/**
	 * Same lazy rule as language: null means not yet loaded, and empty database values are stored
	 * as "&nbsp;".
	 */
	private String external_name = null;
	/**
	 * Null until getInfo runs; getInfo always assigns a new site object, so getSite triggers the
	 * query only the first time.
	 */
	protected DmhComponentSite site = null;
	protected DmhComponentDB2Subsystem db2Subsystem = null;

	@SuppressWarnings("unused")
	private DmhComponentDB2StoredProcedure() {
		super(null, null, (DmhComponentKey) null);
	}

	/**
	 * Each public constructor fixes the component type to stored procedure; the variants differ
	 * only in how the key is built.
	 */
	public DmhComponentDB2StoredProcedure(DmhRequest dmhRequest, DmhComponentKey key) {
		super(dmhRequest, DmhComponentType.DB2_STORED_PROCEDURE, key);
	}
	public DmhComponentDB2StoredProcedure(DmhRequest dmhRequest, int id) {
		super(dmhRequest, DmhComponentType.DB2_STORED_PROCEDURE, new DmhComponentKey(id));
	}

	public DmhComponentDB2StoredProcedure(DmhRequest dmhRequest, String key) {
		super(dmhRequest, DmhComponentType.DB2_STORED_PROCEDURE, new DmhComponentKey(key));
	}

	/**
	 * Presets the name so pages can show it without a query; the other lazy fields still load
	 * through getInfo.
	 */
	public DmhComponentDB2StoredProcedure(DmhRequest dmhRequest, String key, String componentName) {
		super(dmhRequest, DmhComponentType.DB2_STORED_PROCEDURE, new DmhComponentKey(key));
		this.name = componentName; // init lazy-loaded instance vars, too
	}

	/**
	 * Loads database info by key and returns the name.
	 */
	public String getNameFromDB() {
		getInfo();
		return name;
	}

	public void renderPageInstructions(PrintWriter out) {
	}

	String getKeySqlPhrase() {
		// Builds the key predicate from the key's string form by delegating to the meta component
		// class.
		return DmhMetaComponentDB2StoredProcedure.getKeySqlPhrase(getKey().toString());
	}

	//------------------------------------------------------------------

	/**
	 * Get the stored procedure's name, language, external name, DB2 subsystem and site by key.
	 *
	 * This private routine should only be called when retrieval is really needed.
	 */
	private void getInfo()
	{
		String sql =
		  new StringBuffer()
		 .append("SELECT   symsp.symbol_text as name")
		 .append(", db2sp.language ")
		 .append(", db2sp.external_name ")
		 .append(", db2sub.db2_subsystem_id ")
		 .append(", db2sub.name as db2_subsystem_name ")
		 .append(", site.site_id ")
		 .append(", site.name as site_name ")
		 .append("FROM   $(SCHEMA).dmh_db2_proc db2sp ")
		 .append("  JOIN $(SCHEMA).dmh_symbol symsp ON symsp.symbol_id = db2sp.fullname_sym_id ")
		 .append(", $(SCHEMA).dmh_db2_subsystem db2sub ")
		 .append(", $(SCHEMA).dmh_site site ")
		 .append("WHERE  db2sp.db2_proc_id = ? ")
		 .append(" and db2sub.db2_subsystem_id = db2sp.db2_subsystem_id ")
		 .append(" and db2sub.site_id = site.site_id ")
		 .toString();

		DmhResultSet rs = null;
		try {
			rs = DmhDatabase.executeReusableQuery(sql, new Object[] { new Integer(getKey().getId1()) });
			rs.next();
			// Auto-trim is switched on before any column is read, so padding is removed from every
			// value fetched below.
			rs.setAutoTrim(true);
			this.name             = convertHTMLSpecialCharacters(rs.getString("name"));
			this.language         = convertHTMLSpecialCharacters(rs.getString("language"));
			this.external_name    = convertHTMLSpecialCharacters(rs.getString("external_name"));
			// The site and subsystem are built from their ids and names in this row, so later
			// detail links need no extra lookup here.
			this.site             = new DmhComponentSite(dmhRequest, rs.getString("site_id"), rs.getString("site_name"));
			this.db2Subsystem = new DmhComponentDB2Subsystem(dmhRequest, rs.getString("db2_subsystem_id"), rs.getString("db2_subsystem_name"));

			// Blank language or external name becomes a non-breaking space, so table cells still
			// render and the null check in the getters stops repeating the query.
			if (language == null || language.length() == 0)
				language = "&nbsp;";
			if (external_name == null || external_name.length() == 0)
				external_name = "&nbsp;";
		}
		finally {
			// Closing in finally releases the result set even when a read or the constructors
			// above throw.
			if (rs != null)
				rs.close();
		}
	}

	//------------------------------------------------------------------

	public String getLanguage() {
		if (language == null)
			getInfo();
		return language;
	}

	//------------------------------------------------------------------

	public String getExternalName() {
		if (external_name == null)
			getInfo();
		return external_name;
	}

	//------------------------------------------------------------------

	public DmhComponentDB2Subsystem getDB2Subsystem() {
		if (db2Subsystem == null)
			getInfo();
		return db2Subsystem;
	}

	//------------------------------------------------------------------

	public DmhComponentSite getSite() {
		if (site == null)
			getInfo();
		return site;
	}

	//------------------------------------------------------------------

	public String[] getActions() {
		int numOfGenericActions = 1;
		// Holds exactly one generic action, the annotate link; raise numOfGenericActions before
		// adding more entries.
		String actions[] = new String[numOfGenericActions];
		int i = 0;
		actions[i++] = getAnnotateLink("annotationText_manage_text");
		return actions;
	}

	//------------------------------------------------------------------

	public void deleteComponent() {
		String delSql = "";
		int rowsAffected = 0;

		try {
			// Deletes by the first key id and commits at once, so the delete is not left pending
			// for the caller's transaction.
			delSql = "DELETE FROM $(SCHEMA).dmh_db2_proc db2proc WHERE db2proc.db2_proc_id = ?";
			rowsAffected = DmhDatabase.executeReusableUpdate(delSql, getKey().getId1());
			DmhDatabase.commit();
		}
		catch (DmhException e) {
			// Any DmhException is rolled back, logged and rethrown. A cause that is an
			// SQLException is logged with its SQLCODE and SQLSTATE.
			DmhDatabase.rollback();
			if (e.getSourceException() instanceof SQLException) {
				SQLException sqlExc = (SQLException) e.getSourceException();
				int sqlCode = sqlExc.getErrorCode();
				String sqlState = sqlExc.getSQLState();
				DmhLog.writeAlways("Deleting DB2 stored procedure. SQL=" + delSql);
				DmhLog.writeAlways("SQLCODE=" + sqlCode + " SQLSTATE=" + sqlState, e);
			}
			else
				DmhLog.writeAlways("Deleting DB2 stored procedure. SQL=" + delSql, e);
			// Rethrows the same exception after rollback and logging, so callers still see the
			// failure.
			throw e;
		}
	}

	//------------------------------------------------------------------

	public String getDeleteLink() {
		// A null link from the superclass means deletion is not offered at all, and the reference
		// check below is skipped.
		String link = super.getDeleteLink();
		if (link != null) {
			// Only deletable when no SQL procedure refers to it
			String sql =
				"SELECT db2sp.db2_proc_id " +
				"FROM $(SCHEMA).dmh_db2_proc db2sp " +
				"WHERE db2sp.db2_proc_id = ? " +
				" AND db2sp.db2_proc_id NOT IN " +
				"(SELECT sqlsp.db2_proc_id " +
				"FROM $(SCHEMA).dmh_sql_proc sqlsp)";
			// The query returns this procedure's id only when no dmh_sql_proc row points at it;
			// with no row the default 0 comes back. Example: if procedure 12 is referenced, the
			// subquery contains 12, no row matches, id is 0 and the link is dropped.
			int id = DmhDatabase.executeReusableQueryForSingleInt(sql, new Object[] {new Integer(getKey().getId1())}, 0);
			if (id == 0)
				link = null;
		}
		return link;
	}

	//------------------------------------------------------------------

	public String getSummaryActionLinks() {
		// Joins the available links with ", " and always ends with "&nbsp;", so the cell is never
		// empty. Example: both links present gives "delete, annotate&nbsp;"; neither present gives
		// just "&nbsp;".
		StringBuffer links = new StringBuffer(128);
		String link = null;

		link = getDeleteLink();
		if (link != null) {
			if (links.length() > 0)
				links.append(", ");
			links.append(link);
		}

		link = getAnnotateLink("component_annotate");
		if (link != null) {
			if (links.length() > 0)
				links.append(", ");
			links.append(link);
		}

		links.append("&nbsp;");
		return links.toString();
	}

	//------------------------------------------------------------------

	public String[][] getDetailsHeader() {
		int DETAILS_COUNT = 6;
		// Six label/value rows are allocated. Without program scoping only five are filled and the
		// sixth pair stays null. With scoping, the name row becomes a details link and the sixth
		// row shows the scoping program.
		String h[][] = new String[DETAILS_COUNT][2];
		int i = 0;
		h[i][0] = DmhMessageText.getText("component_colon", getType().getDescription(dmhRequest).trim());

		if (!DmhMetaComponentProgram.isScopedByProgram())
			h[i++][1] = getName();
		else
			h[i++][1] = getDetailsLink();

		h[i][0] = DmhMessageText.getText("component_colon", DmhMessageText.getText("componentDB2_language_cd"));
		h[i++][1] = getLanguage();

		h[i][0] = DmhMessageText.getText("component_colon", DmhMessageText.getText("componentDB2_external_name"));
		h[i++][1] = getExternalName();

		h[i][0] = DmhComponentType.DB2_SUBSYSTEM.getDescription(dmhRequest) + ":&nbsp;";
		// getDB2Subsystem and getSite below trigger getInfo if needed, so this header may cause
		// the database load.
		h[i++][1] = getDB2Subsystem().getDetailsLink();

		h[i][0] = DmhComponentType.SITE.getDescription(dmhRequest) + ":&nbsp;";
		h[i++][1] = getSite().getDetailsLink();

		if (DmhMetaComponentProgram.isScopedByProgram()) {
			h[i][0] = DmhMessageText.getText("component_colon", DmhComponentType.PROGRAM.getDescription(dmhRequest));
			int cuId = DmhMetaComponentProgram.getScopingProgramId();
			// The scoping program is built from its id only; its details link supplies the
			// display.
			DmhComponentProgram cu = (DmhComponentProgram) DmhModel.makeComponent(dmhRequest, new DmhComponentKey(cuId), DmhComponentType.PROGRAM);
			h[i++][1] = cu.getDetailsLink();
		}

		return h;
	}

	/**
	 * Lists distinct source statements in compile units that reference this procedure through
	 * dmh_sql_proc. cuPredicate is spliced into the derived table right after "WHERE 1=1", so it
	 * must be empty or start with "and". The one placeholder takes the procedure id. The select
	 * list order matters to renderReferences, which sets headings by position.
	 */
	public final static String getReferencesQuery(DmhRequest dmhRequest) {
		StringBuffer sql = new StringBuffer(1024);
		String cuPredicate = DmhMetaComponentDB2StoredProcedure.getCUScopingPredicate(dmhRequest);

		sql.append("SELECT DISTINCT ")
		.append("  cu.comp_unit_name ")
		.append(", sqlsp.comp_unit_id ")
		.append(", sqlsp.db2_proc_id ")
		.append(", sqlsp.sql_proc_id ")
		.append(", lib.library_id ")
		.append(", lib.library_name ")
		.append(", mem.member_id ")
		.append(", mem.member_name ")
		.append(", stype.description ")
		.append(", site.site_id ")
		.append(", site.name as site_name ")
		.append(", cdu.file_line_no ")
		.append(", cdu.source_line_no ")
		.append(", cdu.modified_flag ")
		.append(", stype.stmt_type_id ")

		.append("FROM (SELECT * FROM $(SCHEMA).dmh_sql_proc WHERE 1=1 ").append(cuPredicate).append(") sqlsp ")
		.append(", $(SCHEMA).dmh_db2_proc db2sp")
		.append(", $(SCHEMA).dmh_library lib ")
		.append(", $(SCHEMA).dmh_member mem ")
		.append(", $(SCHEMA).dmh_compile_unit cu ")
		.append(", $(SCHEMA).dmh_site site ")
		.append(", $(SCHEMA).dmh_cu_data_use cdu ")
		.append(", $(SCHEMA).dmh_cu_stmt cstmt ")
		.append(", $(SCHEMA).dmh_stmt_type stype ")

		.append("WHERE db2sp.db2_proc_id = ? ")
		.append("and db2sp.db2_proc_id = sqlsp.db2_proc_id ")
		.append("and sqlsp.comp_unit_id = cu.comp_unit_id ")
		.append("and mem.member_id = cdu.member_id ")
		.append("and mem.library_id = lib.library_id ")
		.append("and lib.site_id = site.site_id ")
		.append("and sqlsp.comp_unit_id = cdu.comp_unit_id ")
		.append("and sqlsp.sql_proc_id = cdu.related_id ")
		.append("and cdu.cmpnt_type_id = ").append(DmhComponentType.ID_SQL_STORED_PROCEDURE_REFERENCE).append(" ")
		.append("and cstmt.comp_unit_id = cdu.comp_unit_id ")
		.append("and cstmt.source_line_no = cdu.source_line_no ")
		.append("and cstmt.verb_column_no = cdu.verb_column_no ")
		.append("and stype.stmt_type_id = cstmt.stmt_type_id ")
		// Leave out statement type 7030
		.append("and stype.stmt_type_id <> 7030 ")

		.append("ORDER BY ")
		.append(" comp_unit_name, source_line_no ");

		return sql.toString();
	}

	/**
	 * Copies the whole result into an in-memory array before the result set is closed, so callers
	 * can scan it more than once.
	 */
	public DmhResultSetArray getReferences() {
		DmhResultSet rs = null;
		DmhResultSetArray rsa = null;
		String sql = getReferencesQuery(dmhRequest);
		try {
			rs = DmhDatabase.executeReusableQuery(sql, new Object[] { new Integer(getKey().getId1()) });
			rsa = DmhResultSetArray.create(rs);
		}
		finally {
			if (rs != null)
				rs.close();
		}
		return rsa;
	}

	/**
	 * First pass rewrites description and library_name cells in place, then beforeFirst rewinds so
	 * the table renders every row from the start. Counted from 1, headings 1, 6, 9 and 11 fall on
	 * comp_unit_name, library_name, description and site_name, so reordering the select list
	 * shifts these headings.
	 */
	void renderReferences(PrintWriter out, DmhResultSetArray rsa, boolean isShowTopBorder) {
		// For each row in array
		while(rsa.next()) {
			// Wrap the statement type in a div to color based on modified flag.
			String modifiedFlag = rsa.getString("modified_flag");
			String description = rsa.getString("description");
			// Flag "F" marks a statement as read styling unless it is one of the three excluded
			// types; any other flag value gets update styling.
			if (modifiedFlag.equals("F")) {
				int stmtTypeId = rsa.getInt("stmt_type_id");
				// Statement types 7030, 7031 and 7032 get no color formatting
				if (stmtTypeId != DmhComponentDB2Table.STMT_TYPE_SQL_DECLARE_CURSOR && stmtTypeId != 7031 && stmtTypeId != DmhComponentDB2Table.STMT_TYPE_SQL_DECLARE_TABLE)
					description = "<div class=\"SQL_READ\">" + description + "</div>";
			}
			else
				description = "<div class=\"SQL_UPDATE\">" + description + "</div>";
			rsa.setObject("description", description);

			// Update library_name field to detail link, based on library and member names, etc., and member line number
			DmhComponentLibrary lib = new DmhComponentLibrary(dmhRequest, rsa.getInt("library_id"), rsa.getString("library_name"));
			DmhComponentMember mem = new DmhComponentMember(dmhRequest, rsa.getInt("member_id"), rsa.getString("member_name"));
			DmhSourceLocation src = new DmhSourceLocation(dmhRequest, lib, mem);
			int fileLineNo = rsa.getInt("file_line_no");
			src.setMemberLine(fileLineNo);
			// The library column becomes a source-location link that opens the member at the
			// statement's file line.
			rsa.setObject("library_name", src.getDetailsLink());
		}

		rsa.beforeFirst();
		String siteHeading = DmhMessageText.getText("viewSearchForm_site");
		String programHeading = DmhMessageText.getText("component_program");
		String srclocHeading = DmhMessageText.getText("metaComponent_sourceLocation");
		String typeHeading = DmhMessageText.getText("metaComponent_type");

		DmhViewGenericTable table = new DmhViewGenericTable(dmhRequest, rsa);
		table.setShowTopBorder(isShowTopBorder);
		table.setTitleText(DmhMessageText.getText("component_sqlprocReferences"));
		table.setHeading(1, programHeading);
		table.setHeading(6, srclocHeading);
		table.setHeading(9, typeHeading);
		table.setHeading(11, siteHeading);
		table.hideColumnWithHeading("DB2_PROC_ID");
		table.hideColumnWithHeading("SQL_PROC_ID");
		table.hideColumnWithHeading("LIBRARY_ID");
		table.hideColumnWithHeading("MEMBER_ID");
		table.hideColumnWithHeading("MEMBER_NAME");
		table.hideColumnWithHeading("FILE_LINE_NO");
		table.hideColumnWithHeading("SOURCE_LINE_NO");
		table.hideColumnWithHeading("MODIFIED_FLAG");
		table.hideColumnWithHeading("STMT_TYPE_ID");

		// When scoped by a program, hide the program column.
		if (DmhMetaComponentProgram.isScopedByProgram())
			table.hideColumnWithHeading(programHeading);

		// Program and site names become details links keyed by the hidden COMP_UNIT_ID and SITE_ID
		// columns.
		table.renderNameAsDetailsLink(DmhComponentType.PROGRAM, programHeading, "COMP_UNIT_ID");
		table.renderNameAsDetailsLink(DmhComponentType.SITE, siteHeading, "SITE_ID");
		table.renderPaged(out);
	}

	public void renderContent(PrintWriter out, DmhViewTabbedContent tabbedContent) {
		// Only tab 41 produces output; any other selected id renders nothing.
		int tab = tabbedContent.getSelectedTabId();
		DmhViewComponentList cl = null;
		DmhSqlQuery mod = null;

		// Tab 41: references
		if (tab == 41) {
			boolean isNone = true;

			DmhResultSetArray rsa = getReferences();
			// An empty result shows a "none" caption instead of an empty table.
			if (rsa.getRowCount() > 0) {
				isNone = false;
				renderReferences(out, rsa, false);
			}

			if (isNone)
				DmhViewComponentList.renderCaptionToolbar(out, DmhMessageText.getText("metaComponent_none"));
		}
	}

	public void renderDetails(PrintWriter out) {
		DmhViewTabbedContent tabbedContent = new DmhViewTabbedContent(this);
		DmhURL url = tabbedContent.getBaseURL();
		// The pg query item is dropped from the tab base URL before the tabs render.
		url.removeQueryItem("pg");
		// Tab id 41 must match the id renderContent checks, or the references tab renders empty.
		tabbedContent.add(41, DmhMessageText.getText("metaComponent_references"));
		tabbedContent.render(out);
	}
}
