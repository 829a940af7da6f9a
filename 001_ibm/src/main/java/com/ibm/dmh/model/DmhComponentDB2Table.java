/*
 * Models one DB2 table and renders its detail page. getInfo reads the table name, DB2 subsystem
 * and site with one joined query. The getters call it whenever their field still holds its
 * starting value (-1 or null). Primary-key columns are cached separately in keyCols on first use.
 * getReferencesQuery builds a two-branch UNION that finds program statements using the table,
 * either directly or through a cursor. The statement type can narrow the result, and the query
 * returns either a count or rows that renderReferences styles and pages. renderDetails registers
 * the tabs, and renderContent draws the selected one: references, declarations, columns, views on
 * the table, or related EJBs.
 */
package com.ibm.dmh.model;

import com.ibm.dmh.dataobj.DataObjectKey;
import com.ibm.dmh.dataobj.DataObjectKeyImpl;
import com.ibm.dmh.ia.E2ERelationship;
import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.dmh.model2.AssetType;
import com.ibm.dmh.msg.MsgMgr;
import com.ibm.dmh.uiview.DmhView;
import com.ibm.dmh.uiview.DmhViewComponentList;
import com.ibm.dmh.uiview.DmhViewGenericTable;
import com.ibm.dmh.uiview.DmhViewITabbedContent;
import com.ibm.dmh.uiview.DmhViewTabbedContent;
import com.ibm.dmh.util.DmhException;
import com.ibm.dmh.util.DmhLog;
import com.ibm.dmh.util.DmhMessageText;
import com.ibm.dmh.util.DmhRequest;
import com.ibm.dmh.util.DmhURL;
import com.ibm.wsaa.util.ConfigMgr;

import java.io.PrintWriter;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

/**************************************************************************
 * A DB2 table component.
 *
 */
public class DmhComponentDB2Table extends DmhComponent implements DmhViewITabbedContent
{
	static final String copyright =
	    "Licensed Material - Property of Acme\n" +
	    "5655-D92\n" +
	    "(C) Copyright Acme Corp. 2000, 2004\n" +
	    "The source code for this program is not published or otherwise\n" +
	    "divested of its trade secrets, irrespective of what has been\n" +
	    "deposited with the U.S. Copyright Office.";

	/**
	 * Statement type ids for DECLARE TABLE and DECLARE CURSOR, compared against stmt_type_id in
	 * the reference queries and in renderReferences.
	 */
	public static final int STMT_TYPE_SQL_DECLARE_TABLE        = 7032;
	public static final int STMT_TYPE_SQL_DECLARE_CURSOR       = 7030;

	/**
	 * Reference filters for getStatementTypePredicates: ALL adds no predicate, USE drops both
	 * declaration statement types, DECLARE keeps only them.
	 */
	public static final int REF_TYPE_ALL                       = 0;
	public static final int REF_TYPE_USE                       = 1;
	public static final int REF_TYPE_DECLARE                   = 2;

	/**
	 * Tab ids for the references, declarations and EJB tabs; renderDetails also registers
	 * component type ids as tab ids.
	 */
	public static final int TAB_USAGE                          = 1000;
	public static final int TAB_DECLARATIONS                   = 1001;
	public static final int TAB_EJBS                           = 1002;

	/**
	 * -1 means getInfo has not run yet; getDB2SubsystemId uses that to decide whether to query.
	 */
	protected int db2SubsystemId = -1;
	/**
	 * Null until getInfo fills it; getDB2SubsystemName tests for null to trigger the query.
	 */
	protected String db2SubsystemName = null;
	
	/**
	 * Built by getInfo from the subsystem id and name read in the same row.
	 */
	protected DmhComponentDB2Subsystem db2Subsystem = null;
	/**
	 * Same -1 convention as db2SubsystemId, checked by getSiteId.
	 */
	protected int siteId = -1;
	protected String siteName = null;
	/**
	 * Built by getInfo from the site id and name.
	 */
	protected DmhComponentSite site = null;
	/**
	 * Primary-key columns, loaded on the first getPrimaryKeyColumns call and reused after that;
	 * null means not loaded yet.
	 */
	protected List keyCols = null;

	private DmhComponentDB2Table()
	{
		// Passes null request, type and key to the superclass; it can only be called from inside
		// this class.
		super(null, null, (DmhComponentKey)null);
	}

	public DmhComponentDB2Table(DmhRequest dmhRequest, DmhComponentType type, DmhComponentKey key)
	{
		super(dmhRequest, type, key);
	}

	public DmhComponentDB2Table(DmhRequest dmhRequest, DmhComponentKey key)
	{
		// Fixes the type to DB2_TABLE, as do the id and string-key constructors below.
		super(dmhRequest, DmhComponentType.DB2_TABLE, key);
	}

	public DmhComponentDB2Table(DmhRequest dmhRequest, int id)
	{
		super(dmhRequest, DmhComponentType.DB2_TABLE, new DmhComponentKey(id));
	}

	public DmhComponentDB2Table(DmhRequest dmhRequest, String key)
	{
		super(dmhRequest, DmhComponentType.DB2_TABLE, new DmhComponentKey(key));
	}

	public DmhComponentDB2Table(DmhRequest dmhRequest, String key, String componentName)
	{
		super(dmhRequest, DmhComponentType.DB2_TABLE, new DmhComponentKey(key));
		// Presets the name from the caller instead of reading it from the database.
		this.name = componentName;
	}

	public String getNameFromDB()
	{
		// Always runs the query, even when name is already set, so the result reflects the
		// database row.
		getInfo();
		return name;
	}

	String getKeySqlPhrase()
	{
		// Turns this table's key string into the WHERE fragment that getInfo places ahead of its
		// join conditions.
		return DmhMetaComponentDB2Table.getKeySqlPhrase(getKey().toString());
	}

	protected void getInfo()
	{
		// A single row fills the name, the subsystem id and name, and the site id and name. The
		// table row is matched through getKeySqlPhrase and limited to the DB2 table component
		// type. It joins to its subsystem, and the subsystem joins to its site.
		String sql =
		    "SELECT   " +
		    "symt.symbol_text as name " +
		    ", db2sub.db2_subsystem_id " +
		    ", db2sub.name as db2_subsystem_name " +
		    ", site.site_id " +
		    ", site.name as site_name " +
		    "FROM   " +
		    "$(SCHEMA).dmh_db2_table db2t " +
		    "  JOIN $(SCHEMA).dmh_symbol symt ON symt.symbol_id = db2t.fullname_sym_id " +
		    ", $(SCHEMA).dmh_db2_subsystem db2sub " +
		    ", $(SCHEMA).dmh_site site " +
		    "WHERE " + getKeySqlPhrase() +
		    " and db2t.cmpnt_type_id = " + DmhComponentType.ID_DB2_TABLE +
		    " and db2sub.db2_subsystem_id = db2t.db2_subsystem_id " +
		    " and db2sub.site_id = site.site_id " ;
		DmhResultSet rs = null;
		try
		{
			rs = DmhDatabase.executeQuery(sql);
			// Only the first row is read, since the key identifies a single table.
			rs.next();
			// The name is passed through convertHTMLSpecialCharacters because it is later written
			// into HTML output.
			name = convertHTMLSpecialCharacters(rs.getString("name"));
			db2SubsystemId = rs.getInt("db2_subsystem_id");
			db2SubsystemName = rs.getString("db2_subsystem_name");

			// The subsystem and site components are built from the ids and names in this row, so
			// their getters need no further query.
			db2Subsystem = new DmhComponentDB2Subsystem(dmhRequest, String.valueOf(db2SubsystemId), db2SubsystemName);

			siteId = rs.getInt("site_id");
			siteName = rs.getString("site_name");
			site = new DmhComponentSite(dmhRequest, String.valueOf(siteId), siteName);
		}
		finally
		{
			// Closing in finally releases the result set even when reading a column throws.
			if (rs != null)
				rs.close();
		}
	}

	public int getDB2SubsystemId()
	{
		// A negative id means the fields are not loaded yet; one getInfo call fills all of them.
		if (db2SubsystemId < 0)
		{
			getInfo();
		}
		return db2SubsystemId;
	}

	public String getDB2SubsystemName()
	{
		if (db2SubsystemName == null)
		{
			getInfo();
		}
		return db2SubsystemName;
	}

	public DmhComponentDB2Subsystem getDB2Subsystem()
	{
		if (db2Subsystem == null)
		{
			getInfo();
		}
		return db2Subsystem;
	}

	public int getSiteId()
	{
		if (siteId < 0)
		{
			getInfo();
		}
		return siteId;
	}

	public String getSiteName()
	{
		if (siteName == null)
		{
			getInfo();
		}
		return siteName;
	}

	public DmhComponentSite getSite()
	{
		if (site == null)
		{
			getInfo();
		}
		return site;
	}

	/**
	 * Builds an HTML table with one row per primary-key column, each holding that column's details
	 * link. When the table has no primary key, it returns an empty string.
	 */
	public String getPrimaryKey()
	{
		StringBuffer result = new StringBuffer();
		if (hasPrimaryKey())
		{
			Iterator i = getPrimaryKeyColumns().iterator();
			result.append("<table cellspacing=\"0\" border=\"0\"/>");
			while (i.hasNext())
			{
				DmhComponentDB2Column column = (DmhComponentDB2Column)i.next();
				String link = column.getDetailsLink();
				result.append("<tr><td>").append(link).append("</td></tr>");
			}
			result.append("</table>");
		}
		return result.toString();
	}

	public boolean hasPrimaryKey()
	{
		// Goes through getPrimaryKeyColumns, so the first call loads and caches the column list.
		return getPrimaryKeyColumns().size() > 0;
	}

	public List getPrimaryKeyColumns()
	{
		if (keyCols == null)
		{
			keyCols = DmhMetaComponentDB2Column.getPrimaryKeyColumnsFor(this);
		}

		return keyCols;
	}

	/**
	 * Get an array of actions for this component: annotate and, if impact analysis
	 * is possible, create an impact project.
	 * @return the array of actions
	 */
	public String[] getActions()
	{
		// The array always has two slots. The annotate link fills slot 0, and slot 1 is set only
		// when the meta component allows impact analysis; otherwise it stays null.
		final int numOfGenericActions = 2; //Annotate and create impact project
		String[] actions = new String[numOfGenericActions];
		int i = 0;

		actions[i++] = getAnnotateLink("annotationText_manage_text");

		if (getMetaComponent().canAnalyzeImpact())
		{
			// The create-impact link opens in a new window ("_blank").
			actions[i++] = DmhView.makeLink(
			    dmhRequest,
			    getCreateImpactUrl(),
			    DmhMessageText.getText("metaComponent_createimpactproject"),
			    "_blank");
		}
		return actions;
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see com.ibm.dmh.model.DmhComponent#deleteComponent()
	 */
	public void deleteComponent()
	{
		// delSql starts as an empty string and is assigned inside try, so the catch block can log
		// whatever text was built before the failure.
		String delSql = "";
		try
		{
			delSql =
			    "$(SCHEMA).dmh_db2_table db2t " +
			    "WHERE db2t.db2_table_id = ?";
			delSql = "DELETE FROM " + delSql;
			// Deletes the single table row whose db2_table_id equals the key's first id, then
			// commits.
			DmhDatabase.executeReusableUpdate(delSql, getKey().getId1());
			DmhDatabase.commit();
		}
		catch (DmhException e)
		{
			// Rolls back before logging and rethrowing, so the failed delete leaves no open work
			// behind.
			DmhDatabase.rollback();
			// SQLCODE and SQLSTATE are logged only when the wrapped cause is an SQLException;
			// every DmhException is rethrown either way.
			if ((e.getSourceException() instanceof SQLException))
			{
				SQLException sqlExc = (SQLException)e.getSourceException();
				int sqlCode = sqlExc.getErrorCode();
				String sqlState = sqlExc.getSQLState();
				DmhLog.writeAlways("Deleting DB2 table. SQL=" + delSql);
				DmhLog.writeAlways("SQLCODE=" + sqlCode + " SQLSTATE=" + sqlState, e);
			}
			throw e;
		}
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see DmhComponent#getDeleteLink()
	 */
	public String getDeleteLink()
	{
		// Starts from the superclass link; a null link from there is returned as it is, with no
		// reference check.
		String link = super.getDeleteLink();
		if (link != null)
		{
			// Sums the references to this table from SQL table usages, SQL column usages and view
			// dependencies. The three "?" markers are all bound to the key's first id below.
			String sql =
			    "SELECT SUM(refs) FROM " +
			    "( " +
			    "SELECT COUNT(*) AS refs FROM $(SCHEMA).dmh_sql_table " +
			    "WHERE db2_table_id = ? " +
			    "UNION ALL " +
			    "SELECT COUNT(*) AS refs FROM $(SCHEMA).dmh_sql_column " +
			    "WHERE db2_table_id = ? " +
			    "UNION ALL " +
			    "SELECT COUNT(*) AS refs FROM $(SCHEMA).dmh_db2_view_dep " +
			    "WHERE related_id = ? " +
			    ") REF_TAB ";

			Object[] parms = {new Integer(getKey().getId1()), new Integer(getKey().getId1()), new Integer(getKey().getId1())};
			int refs = DmhDatabase.executeReusableQueryForSingleInt(sql, parms, 0);

			// Any remaining reference hides the delete link. For example, 2 table usages plus 1
			// view dependency sum to 3, so the method returns null.
			if (refs > 0)
			{
				link = null;
			}
		}
		return link;
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see DmhComponent#getSummaryActionLinks()
	 */
	public String getSummaryActionLinks()
	{
		// Each link is appended with a ", " separator whenever the buffer already holds text. The
		// annotate link therefore follows the delete link after a comma only when both are
		// present.
		StringBuffer links = new StringBuffer(128);
		String link = null;

		// Delete link
		link = getDeleteLink();
		if (link != null)
		{
			if (links.length() > 0)
			{
				links.append(", ");
			}
			links.append(link);
		}

		// Annotate link
		link = getAnnotateLink("component_annotate");
		if (link != null)
		{
			if (links.length() > 0)
			{
				links.append(", ");
			}
			links.append(link);
		}

		// The trailing "&nbsp;" keeps the output non-empty even when neither link is available.
		links.append("&nbsp;");
		return links.toString();
	}

	/**
	 * @see com.ibm.dmh.model.DmhComponent#getDetailsHeader()
	 */
	public String[][] getDetailsHeader()
	{
		// @formatter:off
		final int DETAILS_COUNT = 5; //Table, PK, DB2 Subsystem, Site, Program (optional)
		// @formatter:on

		String[][] header = new String[DETAILS_COUNT][2];

		// i counts the filled rows. The array holds up to 5: table, optional primary key,
		// subsystem, site, optional program. Without a primary key or program scope, the last rows
		// stay null.
		int i = 0;

		//Table
		header[i][0] = DmhMessageText.getText("component_colon", getType().getDescription(dmhRequest).trim());

		//table name, shown as a hyperlink when scoped by program
		if (!DmhMetaComponentProgram.isScopedByProgram())
		{
			// Without program scoping the table name is plain text. Under program scope it becomes
			// a details link, and a program row is added at the end.
			header[i++][1] = getName();
		}
		else
		{
			header[i++][1] = getDetailsLink();
		}

		//PK
		if (hasPrimaryKey())
		{
			// The primary-key row holds the HTML table from getPrimaryKey, with one column link
			// per row.
			header[i][0] = DmhMessageText.getText("component_colon", DmhMessageText.getText("componentDB2_primary_key"));
			header[i++][1] = getPrimaryKey();
		}

		//DB2 Subsystem
		header[i][0] = DmhComponentType.DB2_SUBSYSTEM.getDescription(dmhRequest) + ":&nbsp;";
		// getDB2Subsystem and getSite run getInfo if it has not run yet.
		header[i++][1] = getDB2Subsystem().getDetailsLink();

		//Site
		header[i][0] = DmhComponentType.SITE.getDescription(dmhRequest) + ":&nbsp;";
		header[i++][1] = getSite().getDetailsLink();

		//Program
		if (DmhMetaComponentProgram.isScopedByProgram())
		{
			header[i][0] = DmhMessageText.getText("component_colon", DmhComponentType.PROGRAM.getDescription(dmhRequest));
			//get program object based on programId
			int cuId = DmhMetaComponentProgram.getScopingProgramId();
			DmhComponentProgram cu = (DmhComponentProgram)DmhModel.makeComponent(dmhRequest, new DmhComponentKey(cuId), DmhComponentType.PROGRAM);
			header[i++][1] = cu.getDetailsLink();
		}

		return header;
	}

	/**
	 * Returns an extra SQL condition on qualifier.stmt_type_id. For example, qualifier "stype"
	 * with REF_TYPE_USE gives " AND stype.stmt_type_id NOT IN (7032, 7030) ". REF_TYPE_DECLARE
	 * gives the IN form. REF_TYPE_ALL or any other value gives an empty string.
	 */
	public static String getStatementTypePredicates(String qualifier, int referenceType)
	{
		// Suppress references from DECLARE CURSOR and DECLARE TABLE statements, if requested
		String declPredicate = "";
		if (referenceType == REF_TYPE_USE)
		{
			declPredicate = " AND " + qualifier + ".stmt_type_id NOT IN ("
			    + STMT_TYPE_SQL_DECLARE_TABLE
			    + ", " + STMT_TYPE_SQL_DECLARE_CURSOR
			    + ") ";
		}
		else if (referenceType == REF_TYPE_DECLARE)
		{
			declPredicate = " AND " + qualifier + ".stmt_type_id IN ("
			    + STMT_TYPE_SQL_DECLARE_TABLE
			    + ", " + STMT_TYPE_SQL_DECLARE_CURSOR
			    + ") ";
		}
		return declPredicate;
	}

	public int getReferenceCount(int referenceType)
	{
		// The count query has one "?" in each UNION branch, so the table's first id is bound
		// twice.
		String sql = getReferencesQuery(referenceType, true);
		int references = DmhDatabase.executeReusableQueryForSingleInt(sql,
			new Object[] {new Integer(getKey().getId1()), new Integer(getKey().getId1())},
			0);
		return references;
	}

	/**
	 * Two SELECT DISTINCT branches are joined by UNION. One finds direct table references
	 * (ID_SQL_TABLE_REFERENCE) in dmh_sql_table. The other finds cursor references
	 * (ID_SQL_CURSOR_REFERENCE) whose cursor reads the table. Both are limited by the
	 * program-scoping predicate and the statement-type predicate. With isCount, the query wraps
	 * the union in COUNT(*); otherwise it returns display columns ordered by program name and
	 * source line.
	 */
	private static final String getReferencesQuery(int referenceType, boolean isCount)
	{
		StringBuffer sql = new StringBuffer(1024);

		// Suppress references from DECLARE CURSOR and DECLARE TABLE statements, if requested
		String declPredicate = getStatementTypePredicates("stype", referenceType);

		// The program-scoping predicate is appended inside the subqueries on dmh_sql_table or
		// dmh_sql_cursor, so scoping narrows those rows before the joins.
		final String cuPredicate = DmhMetaComponentDB2Table.getCUScopingPredicate();

		// The count branches select the same key columns as the row query, so DISTINCT and UNION
		// remove the same duplicates in both forms and the count matches the rows.
		if (isCount)
		{
			// The direct-reference branch always excludes DECLARE CURSOR statements. With
			// REF_TYPE_DECLARE it therefore returns only DECLARE TABLE rows, while the cursor
			// branch can return either declaration type.
			sql.append(
			    "SELECT COUNT(*) FROM (")
			    .append("SELECT DISTINCT ")
			    .append("  sqlt.comp_unit_id ")
			    .append(", sqlt.db2_table_id ")
			    .append(", sqlt.sql_table_id ")
			    .append(", cdu.file_line_no ")
			    .append(", cdu.source_line_no ")
			    .append(", cdu.modified_flag ")
			    .append(", stype.stmt_type_id ")
			    .append("FROM (SELECT * FROM $(SCHEMA).dmh_sql_table WHERE 1=1 ").append(cuPredicate).append(") sqlt ")
			    .append(", $(SCHEMA).dmh_cu_data_use cdu ")
			    .append(", $(SCHEMA).dmh_cu_stmt cstmt ")
			    .append(", $(SCHEMA).dmh_stmt_type stype ")
			    .append(", $(SCHEMA).dmh_db2_table db2t ")
			    .append("WHERE db2t.db2_table_id = ? ")
			    .append("and sqlt.db2_table_id = db2t.db2_table_id ")
			    .append("and sqlt.comp_unit_id = cdu.comp_unit_id ")
			    .append("and sqlt.sql_table_id = cdu.related_id ")
			    .append("and cdu.cmpnt_type_id = " + DmhComponentType.ID_SQL_TABLE_REFERENCE + " ")
			    .append("and cstmt.comp_unit_id = cdu.comp_unit_id ")
			    .append("and cstmt.source_line_no = cdu.source_line_no ")
			    .append("and cstmt.verb_column_no = cdu.verb_column_no ")
			    .append("and stype.stmt_type_id = cstmt.stmt_type_id ")
			    .append("and stype.stmt_type_id <> " + STMT_TYPE_SQL_DECLARE_CURSOR + " ")
			    .append(declPredicate)
			    .append(" UNION ")
			    .append("SELECT DISTINCT ")
			    .append("  sqlt.comp_unit_id ")
			    .append(", sqlt.db2_table_id ")
			    .append(", sqlt.sql_table_id ")
			    .append(", cdu.file_line_no ")
			    .append(", cdu.source_line_no ")
			    .append(", cdu.modified_flag ")
			    .append(", stype.stmt_type_id ")
			    .append("FROM ")
			    .append("  $(SCHEMA).dmh_sql_table sqlt ")
			    .append(", (SELECT * FROM $(SCHEMA).dmh_sql_cursor WHERE 1=1 ").append(cuPredicate).append(") sqlcur ")
			    .append(", $(SCHEMA).dmh_cu_data_use cdu ")
			    .append(", $(SCHEMA).dmh_cu_stmt cstmt ")
			    .append(", $(SCHEMA).dmh_stmt_type stype ")
			    .append(", $(SCHEMA).dmh_db2_table db2t ")
			    .append("WHERE db2t.db2_table_id = ? ")
			    .append("and sqlt.db2_table_id = db2t.db2_table_id ")
			    .append("and sqlcur.comp_unit_id = cdu.comp_unit_id ")
			    .append("and sqlcur.sql_cursor_id = cdu.related_id ")
			    .append("and cdu.cmpnt_type_id = " + DmhComponentType.ID_SQL_CURSOR_REFERENCE + " ")
			    .append("and cstmt.comp_unit_id = cdu.comp_unit_id ")
			    .append("and cstmt.source_line_no = cdu.source_line_no ")
			    .append("and cstmt.verb_column_no = cdu.verb_column_no ")
			    .append("and stype.stmt_type_id = cstmt.stmt_type_id ")
			    .append("and sqlt.comp_unit_id = sqlcur.comp_unit_id ")
			    .append("and sqlt.sql_table_id = sqlcur.sql_table_id ")
			    .append(declPredicate)
			    .append(") AS COUNT_QUERY");
		}
		else
		{
			// The row form adds the program, library, member and statement description columns for
			// display. Their 1-based positions (1, 6 and 9) are the ones renderReferences
			// retitles.
			sql.append(
			    "SELECT DISTINCT ")
			   .append("  cu.comp_unit_name ")
			   .append(", sqlt.comp_unit_id ")
			   .append(", sqlt.db2_table_id ")
			   .append(", sqlt.sql_table_id ")
			   .append(", lib.library_id ")
			   .append(", lib.library_name ")
			   .append(", mem.member_id ")
			   .append(", mem.member_name ")
			   .append(", stype.description ")
			   .append(", cdu.file_line_no ")
			   .append(", cdu.source_line_no ")
			   .append(", cdu.modified_flag ")
			   .append(", stype.stmt_type_id ")
			   .append("FROM (SELECT * FROM $(SCHEMA).dmh_sql_table WHERE 1=1 ").append(cuPredicate).append(") sqlt ")
			   .append(", $(SCHEMA).dmh_library lib ")
			   .append(", $(SCHEMA).dmh_member mem ")
			   .append(", $(SCHEMA).dmh_compile_unit cu ")
			   .append(", $(SCHEMA).dmh_cu_data_use cdu ")
			   .append(", $(SCHEMA).dmh_cu_stmt cstmt ")
			   .append(", $(SCHEMA).dmh_stmt_type stype ")
			   .append(", $(SCHEMA).dmh_db2_table db2t ")
			   .append("WHERE db2t.db2_table_id = ? ")
			   .append("and sqlt.db2_table_id = db2t.db2_table_id ")
			   .append("and sqlt.comp_unit_id = cu.comp_unit_id ")
			   .append("and mem.member_id = cdu.member_id ")
			   .append("and mem.library_id = lib.library_id ")
			   .append("and sqlt.comp_unit_id = cdu.comp_unit_id ")
			   .append("and sqlt.sql_table_id = cdu.related_id ")
			   .append("and cdu.cmpnt_type_id = " + DmhComponentType.ID_SQL_TABLE_REFERENCE + " ")
			   .append("and cstmt.comp_unit_id = cdu.comp_unit_id ")
			   .append("and cstmt.source_line_no = cdu.source_line_no ")
			   .append("and cstmt.verb_column_no = cdu.verb_column_no ")
			   .append("and stype.stmt_type_id = cstmt.stmt_type_id ")
			   .append("and stype.stmt_type_id <> " + STMT_TYPE_SQL_DECLARE_CURSOR + " ")
			   .append(declPredicate)
			   .append(" UNION ")
			   .append("SELECT DISTINCT ")
			   .append("  cu.comp_unit_name ")
			   .append(", sqlt.comp_unit_id ")
			   .append(", sqlt.db2_table_id ")
			   .append(", sqlt.sql_table_id ")
			   .append(", lib.library_id ")
			   .append(", lib.library_name ")
			   .append(", mem.member_id ")
			   .append(", mem.member_name ")
			   .append(", stype.description ")
			   .append(", cdu.file_line_no ")
			   .append(", cdu.source_line_no ")
			   .append(", cdu.modified_flag ")
			   .append(", stype.stmt_type_id ")
			   .append("FROM ")
			   .append("  $(SCHEMA).dmh_sql_table sqlt ")
			   .append(", (SELECT * FROM $(SCHEMA).dmh_sql_cursor WHERE 1=1 ").append(cuPredicate).append(") sqlcur ")
			   .append(", $(SCHEMA).dmh_library lib ")
			   .append(", $(SCHEMA).dmh_member mem ")
			   .append(", $(SCHEMA).dmh_compile_unit cu ")
			   .append(", $(SCHEMA).dmh_cu_data_use cdu ")
			   .append(", $(SCHEMA).dmh_cu_stmt cstmt ")
			   .append(", $(SCHEMA).dmh_stmt_type stype ")
			   .append(", $(SCHEMA).dmh_db2_table db2t ")
			   .append("WHERE db2t.db2_table_id = ? ")
			   .append("and sqlt.db2_table_id = db2t.db2_table_id ")
			   .append("and sqlt.comp_unit_id = cu.comp_unit_id ")
			   .append("and mem.member_id = cdu.member_id ")
			   .append("and mem.library_id = lib.library_id ")
			   .append("and sqlcur.comp_unit_id = cdu.comp_unit_id ")
			   .append("and sqlcur.sql_cursor_id = cdu.related_id ")
			   .append("and cdu.cmpnt_type_id = " + DmhComponentType.ID_SQL_CURSOR_REFERENCE + " ")
			   .append("and cstmt.comp_unit_id = cdu.comp_unit_id ")
			   .append("and cstmt.source_line_no = cdu.source_line_no ")
			   .append("and cstmt.verb_column_no = cdu.verb_column_no ")
			   .append("and stype.stmt_type_id = cstmt.stmt_type_id ")
			   .append("and sqlt.comp_unit_id = sqlcur.comp_unit_id ")
			   .append("and sqlt.sql_table_id = sqlcur.sql_table_id ")
			   .append(declPredicate)
			   .append("ORDER BY ")
			   .append(" comp_unit_name")
			   .append(", source_line_no ");
		}

		return sql.toString();
	}

	public DmhResultSetArray getReferences(int referenceType)
	{
		DmhResultSet rs = null;
		DmhResultSetArray rsa = null;

		String sql = getReferencesQuery(referenceType, false);

		try
		{
			// Same two-parameter binding as getReferenceCount, one for each UNION branch.
			rs = DmhDatabase.executeReusableQuery(sql,
				new Object[] {new Integer(getKey().getId1()), new Integer(getKey().getId1())});
			// The rows are copied into a DmhResultSetArray before the finally block closes the
			// live result set.
			rsa = DmhResultSetArray.create(rs);
		}
		finally
		{
			if (rs != null)
				rs.close();
		}
		return rsa;
	}

	/**
	 * Makes two passes over the rows. The first wraps each description in a CSS class and turns
	 * library_name into a source-location link. The second renders the rows as a paged table with
	 * the internal id columns hidden.
	 */
	void renderReferences(PrintWriter out, DmhResultSetArray rsa, String titleText, boolean isShowTopBorder)
	{
		//Wrap the statement type value in HTML DIV tags for style-sheet formatting:
		//updating statements get class SQL_UPDATE, reading statements (other than declarations) get class SQL_READ.
		while (rsa.next())
		{
			String modifiedFlag = rsa.getString("modified_flag");
			String description = rsa.getString("description");

			// Flag "F" marks a reading statement. Declarations keep their plain description, other
			// reads get SQL_READ, and every other flag value counts as an update and gets
			// SQL_UPDATE.
			if (modifiedFlag.equals("F"))
			{
				int stmtTypeId = rsa.getInt("stmt_type_id");
				//Declarations are left unstyled...
				if ((stmtTypeId == STMT_TYPE_SQL_DECLARE_CURSOR || stmtTypeId == 7031 || stmtTypeId == STMT_TYPE_SQL_DECLARE_TABLE))
				{
					//Do nothing.
				}
				else
				{
					//Otherwise, for all other reading statements...
					description = "<div class=\"SQL_READ\">" + description + "</div>";
				}
			}
			else
			{
				//Updating statement...
				description = "<div class=\"SQL_UPDATE\">" + description + "</div>";
			}
			rsa.setObject("description", description); //Update the source statement type value with the modified HTML version.

			// The library, member and file line are combined into one link that replaces the
			// library_name value. That single column then shows the whole source location.
			DmhComponentLibrary lib = new DmhComponentLibrary(dmhRequest, rsa.getInt("library_id"), rsa.getString("library_name"));
			DmhComponentMember mem = new DmhComponentMember(dmhRequest, rsa.getInt("member_id"), rsa.getString("member_name"));
			DmhSourceLocation src = new DmhSourceLocation(dmhRequest, lib, mem);
			int fileLineNo = rsa.getInt("file_line_no");
			src.setMemberLine(fileLineNo);
			rsa.setObject("library_name", src.getDetailsLink(true));
		}
		// Rewinds the rows after the styling pass so the table renders them from the start.
		rsa.beforeFirst();

		String programHeading = DmhMessageText.getText("component_program"); //Program
		String srclocHeading = DmhMessageText.getText("metaComponent_sourceLocation"); //Library, member, line
		String typeHeading = DmhMessageText.getText("metaComponent_type"); //Type

		DmhViewGenericTable table = new DmhViewGenericTable(dmhRequest, rsa);
		table.setShowTopBorder(isShowTopBorder);
		table.setTitleText(titleText);
		// Positions 1, 6 and 9 are comp_unit_name, library_name and description in the row query's
		// select list.
		table.setHeading(1, programHeading);
		table.setHeading(6, srclocHeading);
		table.setHeading(9, typeHeading);
		table.hideColumnWithHeading("DB2_TABLE_ID");
		table.hideColumnWithHeading("SQL_TABLE_ID");
		table.hideColumnWithHeading("LIBRARY_ID");
		table.hideColumnWithHeading("MEMBER_ID");
		table.hideColumnWithHeading("MEMBER_NAME");
		table.hideColumnWithHeading("FILE_LINE_NO");
		table.hideColumnWithHeading("SOURCE_LINE_NO");
		table.hideColumnWithHeading("MODIFIED_FLAG");
		table.hideColumnWithHeading("STMT_TYPE_ID");
		// Under program scope every row belongs to the same program, so the program column is
		// hidden.
		if (DmhMetaComponentProgram.isScopedByProgram())
		{
			table.hideColumnWithHeading(programHeading);
		}
		// Program names are rendered as details links keyed by the COMP_UNIT_ID column.
		table.renderNameAsDetailsLink(DmhComponentType.PROGRAM, programHeading, "COMP_UNIT_ID");
		table.renderPaged(out);
	}

	public void renderContent(PrintWriter out, DmhViewTabbedContent tabbedContent)
	{
		// Chooses what to draw from the selected tab id. Any id not matched explicitly, including
		// the columns tab id, falls through to the column list.
		int tab = tabbedContent.getSelectedTabId();
		DmhViewComponentList cl = null;
		DmhSqlQuery mod = null;
		if (tab == TAB_USAGE)
		{
			// When no rows match, only a "None" caption is drawn instead of an empty table.
			boolean isNone = true;
			DmhResultSetArray rsa = getReferences(REF_TYPE_USE);
			if (rsa.getRowCount() > 0)
			{
				isNone = false;
				renderReferences(out, rsa, DmhMessageText.getText("component_sqltableReferences"), false); //SQL table references from programs
			}
			if (isNone)
			{
				DmhViewComponentList.renderCaptionToolbar(out, DmhMessageText.getText("metaComponent_none")); //None
			}
		}
		else if (tab == TAB_DECLARATIONS)
		{
			boolean isNone = true;
			DmhResultSetArray rsa = getReferences(REF_TYPE_DECLARE);

			if (rsa.getRowCount() > 0)
			{
				isNone = false;
				renderReferences(out, rsa, DmhMessageText.getText("componentDB2_title_table_declarations"), false); //DB2 table declarations in programs
			}

			if (isNone)
			{
				DmhViewComponentList.renderCaptionToolbar(out, DmhMessageText.getText("metaComponent_none")); //None
			}
		}
		else if (tab == DmhComponentType.ID_DB2_VIEW)
		{
			// Lists views that depend on this table: dmh_db2_view_dep rows whose related_id is
			// this table's key, joined to table rows of the view component type.
			mod = new DmhSqlQuery(
			    "",
			    ", $(SCHEMA).dmh_db2_view_dep db2vdep ",
			    " and db2vdep.related_id = " + getKey().toString() +
			    " and db2vdep.db2_table_id = db2t.db2_table_id " +
			    " and db2t.cmpnt_type_id = " + DmhComponentType.ID_DB2_VIEW + " "
			    , "", "");
			DmhMetaComponentDB2View mct = new DmhMetaComponentDB2View();
			mct.setQueryModifier(mod);
			cl = new DmhViewComponentList();
			cl.setShowTopBorder(false);
			cl.setRenderMessageNotFound(true);
			cl.hideColumnWithHeading(DmhComponentType.DB2_SUBSYSTEM.getDescription(dmhRequest)); //DB2 subsystem
			cl.hideColumnWithHeading(DmhComponentType.SITE.getDescription(dmhRequest)); //Site
			cl.renderScoped(dmhRequest, out, mct, DmhViewComponentList.InitialView.PAGED);
		}
		else if (tab == TAB_EJBS)
		{
			renderRelatedEJBs(out);
		}
		else //DB2 columns tab (and default)
		{
			// Lists this table's columns ordered by db2_column_id, with sequence numbers shown and
			// every row shown instead of paged.
			mod = new DmhSqlQuery(
			    "",
			    "",
			    " and db2c.db2_table_id = " + getKey().toString() + " "
			    , "", " db2c.db2_column_id ");
			DmhMetaComponentDB2Column mcc = new DmhMetaComponentDB2Column();
			mcc.setShowSequence(true);
			mcc.setQueryModifier(mod);
			cl = new DmhViewComponentList();
			cl.setShowTopBorder(false);
			cl.setRenderMessageNotFound(true);
			// The table, subsystem and site columns are hidden because every listed column belongs
			// to this table.
			cl.hideColumnWithHeading(DmhComponentType.DB2_TABLE.getDescription(dmhRequest)); //DB2 table
			cl.hideColumnWithHeading(DmhComponentType.DB2_SUBSYSTEM.getDescription(dmhRequest)); //DB2 subsystem
			cl.hideColumnWithHeading(DmhComponentType.SITE.getDescription(dmhRequest)); //Site
			cl.renderScoped(dmhRequest, out, mcc, DmhViewComponentList.InitialView.SHOW_ALL);
		}
	}

	public void renderDetails(PrintWriter out)
	{
		DmhViewTabbedContent tabbedContent = new DmhViewTabbedContent(this);
		DmhURL url = tabbedContent.getBaseURL();
		// The pg query item is removed from the base URL that the tabs are built from.
		url.removeQueryItem("pg");

		tabbedContent.add(TAB_USAGE, DmhMessageText.getText("metaComponent_references")); //References
		tabbedContent.add(TAB_DECLARATIONS, DmhMessageText.getText("componentDB2_tab_declarations")); //Declarations
		tabbedContent.add(DmhComponentType.ID_DB2_COLUMN, DmhMessageText.getText("componentDB2_tab_columns")); //Columns
		tabbedContent.add(DmhComponentType.ID_DB2_VIEW, DmhMessageText.getText("componentDB2_tab_views_using_table")); //Views using this table
		// The EJB tab is added only when the Common.isDistEnabled setting is true.
		if(ConfigMgr.getBoolean("Common.isDistEnabled")) {
			tabbedContent.add(TAB_EJBS, DmhMessageText.getText("componentDB2_tab_ejbs"));
		}
		tabbedContent.render(out);
	}

	/**
	 * Get here any properties that are component and/or application-specific.
	 *
	 * @param attributeName
	 * @return value as string
	 *
	 * @see com.ibm.dmh.model.DmhComponent#getAttributeGeneric(java.lang.String)
	 */
	public String getAttributeComponentSpecific(String attributeName)
	{
		String attributeValue = null;
		// The name is matched case-insensitively; any other attribute name returns null.
		if (attributeName.equalsIgnoreCase("Db2SystemName"))
		{
			attributeValue = getDB2SubsystemName();
		}
		return attributeValue;
	}

	public DmhComponent[] getRelatedComponentsComponentSpecific(String relationshipName)
	{
		DmhComponent[] cmpts = null;
		// Only the "Db2Column" relationship (case-insensitive) is resolved; other names return
		// null.
		if (relationshipName.equalsIgnoreCase("Db2Column"))
		{
			cmpts = getColumns();
		}
		return cmpts;
	}

	private DmhComponentDB2Column[] getColumns()
	{
		DmhComponentDB2Column[] cmpts = null;
		// Uses the same column filter and ordering as the columns tab, run here without paging to
		// build components.
		DmhSqlQuery mod = new DmhSqlQuery(
		    "",
		    "",
		    " and db2c.db2_table_id = " + getKey().toString() + " "
		    , "", " db2c.db2_column_id ");
		DmhMetaComponentDB2Column mcc = new DmhMetaComponentDB2Column();

		boolean countFlag = false;
		String sql = mcc.buildcmpntBuildScopedSql(countFlag, null, mod);
		DmhResultSet rsTemp = DmhDatabase.executeQuery(sql);
		try
		{
			// The array is sized from the row count, and each row becomes a column component keyed
			// by its table id and column id.
			cmpts = new DmhComponentDB2Column[rsTemp.getRowCount()];
			int i = 0;
			while (rsTemp.next())
			{
				cmpts[i] = new DmhComponentDB2Column(new DmhComponentKey(rsTemp.getInt("db2_table_id"), rsTemp.getInt("db2_column_id")));
				i++;
			}
		}
		finally
		{
			rsTemp.close();
		}
		return cmpts;
	}

	protected void renderRelatedEJBs(PrintWriter out)
	{
		String sql4EJBs = E2ERelationship.createRelatedAssetSELECT(E2ERelationship.EJB_DB2TABLE_LINK_TYPE_ID,
																   getType().getId(),
																   getKey().getId1(),
																   getKey().getId2(),
																   getKey().getId3(),
																   this,
																   0);
		// An empty query means there is nothing to look up. The else branch then draws the title
		// caption followed by a "None" caption.
		if (sql4EJBs.length() > 0) {
			DmhResultSet ejbRs = null;
			DmhResultSetArray rsa = new DmhResultSetArray();
			rsa.addColumn("TRGT_ASSET_NAME");
			try {
				ejbRs = DmhDatabase.executeQuery(sql4EJBs);
				ejbRs.setAutoTrim(true);

				while (ejbRs.next() == true) {
					int ejbTypeId = ejbRs.getInt("TRGT_TYPE_ID"); //TRGT_TYPE_ID=DataObject AssetType
					String ejbName = ejbRs.getString("TRGT_ASSET_NAME");
					// @formatter:off
					int id1 = (ejbRs.getInt("TRGT_ID_1")<0) //DataObject id#1
						        ? 0 : ejbRs.getInt("TRGT_ID_1");
					int id2 = (ejbRs.getInt("TRGT_ID_2")<=0) //DataObject id#2
						        ? -1: ejbRs.getInt("TRGT_ID_2");
					int id3 = (ejbRs.getInt("TRGT_ID_3")<=0) //DataObject id#3
						        ? -1: ejbRs.getInt("TRGT_ID_3");
					// @formatter:on
					DataObjectKey ejbKey = null;
					if (id3 > 0) {
						ejbKey = new DataObjectKeyImpl(id1, id2, id3);
					}
					else if (id2 > 0) {
						ejbKey = new DataObjectKeyImpl(id1, id2);
					}
					else {
						ejbKey = new DataObjectKeyImpl(id1);
					}
					StringBuffer ejbDetailsUrl = new StringBuffer();
					// The details URL is the configured Urls.DistServlet value followed by the
					// asset type id and the key joined with ".".
					ejbDetailsUrl.append(ConfigMgr.get("Urls.DistServlet"))
								 .append("?SQL=DetailView&Name=")
								 .append(ejbTypeId)
								 .append("&Id=")
								 .append(ejbKey.toString("."));
					String ejbDetailsLink = "&nbsp;"; //default is no details available link
					String url = ejbDetailsUrl.toString();
					if (url == null) url = "";
					// The URL always holds the servlet query text, so a non-blank name always
					// becomes a link. A null or blank name leaves the "&nbsp;" default.
					if ((url == null || url.trim().equals("")) &&
						(ejbName != null && !ejbName.trim().equals("")))
						ejbDetailsLink = ejbName;
					if (url != null && ejbName != null &&
						!url.trim().equals("") &&
						!ejbName.trim().equals("")) {
						ejbDetailsLink = DmhView.makeLink(dmhRequest, url, ejbName, null);
					}
					// Each EJB adds one row whose single column holds the link, or "&nbsp;" when
					// the name is blank.
					rsa.addRow();
					rsa.setString(1, ejbDetailsLink);
				}
			}
			catch (Exception e) {
				// Any failure while reading is wrapped in a DmhException that carries the query
				// text, logged to the main logger and rethrown. The finally block still closes the
				// result set.
				DmhException exc = new DmhException(MsgMgr.dmh5355e(sql4EJBs));
				LoggerMgr.getMainLogger().logErr(2, exc);
				throw exc;
			}
			finally {
				if (ejbRs != null)
					ejbRs.close();
			}
			DmhViewGenericTable table = new DmhViewGenericTable(dmhRequest, rsa);
			table.setShowTopBorder(false);
			// The title includes the label of this table's asset type, and the single column is
			// retitled with the EJB asset label.
			table.setTitleText(DmhMessageText.getText(
				"componentDB2_title_table_ejbs",
				AssetType.lookup(getType().getId(), AssetType.UNKNOWN_TYPE).getLabel()));
			table.setHeading(1, AssetType.lookup("Ejb", AssetType.UNKNOWN_TYPE).getLabel());
			table.renderPaged(out);
		}
		else {
			String titleText = DmhMessageText.getText(
				"componentDB2_title_table_ejbs",
				AssetType.lookup(getType().getId(), AssetType.UNKNOWN_TYPE).getLabel());
			DmhViewComponentList.renderCaptionToolbar(out, titleText);
			DmhViewComponentList.renderCaptionToolbar(out, DmhMessageText.getText
				("metaComponent_none")); //None
		}
	}
}
