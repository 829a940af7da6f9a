package com.ibm.dmh.model;

import com.ibm.dmh.uiview.DmhTable;
import com.ibm.dmh.uiview.DmhTableRowRenderer;
import com.ibm.dmh.uiview.DmhView;
import com.ibm.dmh.uiview.DmhViewIPagable;
import com.ibm.dmh.util.DmhException;
import com.ibm.dmh.util.DmhMessageText;
import com.ibm.dmh.util.DmhRequest;

/**
 * Adaptation/metadata for a Component.SQL_TABLE_REFERENCE.
 * 
 */
public class DmhMetaComponentSqlTableReference extends DmhMetaComponent implements DmhViewIPagable {

	static final String copyright = "Licensed Material - Property of Examplesoft\n" + "5655-D92\n" + "(C) Copyright Examplesoft Ltd. 2000, 2001\n"
			+ "The source code for this program is not published or otherwise\n"
			+ "divested of its trade secrets, irrespective of what has been\n"
			+ "deposited with the U.S. Copyright Office.";

	final int MAX_LIST_COLUMNS = 2;

	/**
	 * key1 must stay the fullname symbol id because getListRowQuery filters on $(KEY1) against
	 * sqlt.fullname_sym_id; key2 is the table name and is what the list is sorted by.
	 */
	private final static String KEY = " sqlt.fullname_sym_id as key1, symt.symbol_text key2 ";

	/**
	 * Constructor.
	 */
	public DmhMetaComponentSqlTableReference() {
		super(DmhMetaComponentSqlTableReference.getComponentType());
		setAnnotatable(false);
	}

	/**
	 * 
	 * Get the Component Type for this Meta Component.
	 * 
	 * @return DmhComponentType The type for this Meta Component.
	 */
	public static DmhComponentType getComponentType() {
		return DmhComponentType.SQL_TABLE_REFERENCE;
	}

	/**
	 * build a (scoped) query to summarize a list of DmhComponentSqlTableReference of specified type
	 *
	 * @param countFlag true if aggregation requested
	 * @return the SQL to execute, with column names of object key fields
	 */
	public String buildcmpntBuildScopedSql(boolean countFlag, DmhScope scope, DmhSqlQuery queryModifier) {

		String qs = null;

		// An unscoped count is never computed for this type: the query only returns one dummy row,
		// matching supportsUnscopedTotal returning false.
		if (countFlag && !needsAdvancedSearchPredicates() && (scope == null || !scope.isActive()) && queryModifier == null) {
			qs = "SELECT 1 FROM SYSIBM.sysdummy1";
			return qs;
		}

		StringBuffer qWhat = new StringBuffer(128);
		StringBuffer qFrom = new StringBuffer(128);
		StringBuffer qWhere = new StringBuffer(256);
		StringBuffer qOrder = new StringBuffer(128);
		StringBuffer qGroup = new StringBuffer(128);

		DmhSqlQuery query = new DmhSqlQuery();
		query.setCountRequested(countFlag);
		// DISTINCT collapses the many dmh_sql_table rows that share one fullname symbol, so each
		// table name is listed once.
		query.setDistinctRequested(true);
		query.setOptimizeFor1RowRequested(true);

		qWhat.append(KEY);

		qFrom.append(" $(SCHEMA).dmh_sql_table sqlt ");
		qFrom.append(" JOIN $(SCHEMA).dmh_symbol symt ON symt.symbol_id = sqlt.fullname_sym_id ");

		if (scope != null) {

			// Limit to components referenced by specified application or its children
			if (scope.getApplication() != null) {
				// Limit to components referenced by specified application
				if (scope.getApplicationNodeOnly())
				{
					// Applies only when the application node is taken alone: restricts to compile
					// units of members attached directly to this application.
					qWhere.append(" and sqlt.comp_unit_id in ");
					qWhere.append("   (select cu.comp_unit_id ");
					qWhere.append("      from $(SCHEMA).dmh_appl_cmpnt   ac ");
					qWhere.append("         , $(SCHEMA).dmh_compile_unit cu ");
					qWhere.append("     where ac.application_id = ");
					qWhere.append(scope.getApplication().getKey().toString());
					qWhere.append("       and ac.cmpnt_type_id  = ");
					qWhere.append(DmhComponentType.MEMBER);
					qWhere.append("       and ac.related_id_1   = cu.member_id ");
					qWhere.append("       and ac.related_id_2   = 0 ) ");
				}
				// Limit to components referenced by specified application or its children
				else {
					qWhere.append(" and sqlt.comp_unit_id in ");
					qWhere.append("   (select cu.comp_unit_id ");
					// The closure table widens the application to itself and its descendants
					// before matching member components.
					qWhere.append("      from $(SCHEMA).dmh_appl_closure apcl ");
					qWhere.append("         , $(SCHEMA).dmh_appl_cmpnt   ac   ");
					qWhere.append("         , $(SCHEMA).dmh_compile_unit cu   ");
					qWhere.append("     where apcl.application_id = ");
					qWhere.append(scope.getApplication().getKey().toString());
					qWhere.append("       and apcl.descend_appl_id = ac.application_id ");
					qWhere.append("       and ac.cmpnt_type_id  = ");
					qWhere.append(DmhComponentType.MEMBER);
					qWhere.append("       and ac.related_id_1   = cu.member_id ");
					qWhere.append("       and ac.related_id_2   = 0 ) ");
				}
			}

			if (scope.getSite() != null) {
				// Correlated on sqlt.comp_unit_id, so a table reference is kept only when its
				// compile unit's member sits in a library of this site.
				qWhere.append(" and exists                                          ");
				qWhere.append("   (select cu.comp_unit_id                           ");
				qWhere.append("      from $(SCHEMA).dmh_member       mem            ");
				qWhere.append("         , $(SCHEMA).dmh_library      lib            ");
				qWhere.append("         , $(SCHEMA).dmh_compile_unit cu             ");
				qWhere.append("     where sqlt.comp_unit_id = cu.comp_unit_id       ");
				qWhere.append("       and cu.member_id      = mem.member_id         ");
				qWhere.append("       and mem.library_id    = lib.library_id        ");
				qWhere.append("       and lib.site_id       = ");
				qWhere.append(scope.getSite().getKey().toString());
				qWhere.append("    ) ");
			}

			if (scope.getProject() != null) {
				// The derived table ends with ", " because it is put in front of the existing FROM
				// text, which must follow it as the next table.
				StringBuffer qProj = new StringBuffer(255);
				qProj.append(" ( select distinct ");
				qProj.append("    ci.related_id_1 as key1, ci.related_id_2 as key2 ");
				qProj.append("   FROM $(SCHEMA).dmh_change_impact ci ");
				qProj.append("   WHERE ci.project_id = ");
				qProj.append(scope.getProject().getKey().toString());
				qProj.append("     and ci.cmpnt_type_id = ");
				qProj.append(DmhComponentType.SQL_TABLE_REFERENCE);
				qProj.append(" ) as imp, ");

				qFrom.insert(0, qProj);
				// Both predicates are inserted at the front and start with " and", so their
				// relative order does not matter; imp joins on compile unit and sql table id.
				qWhere.insert(0, " and imp.key1 = sqlt.comp_unit_id ");
				qWhere.insert(0, " and imp.key2 = sqlt.sql_table_id ");
			}

			// Advanced search predicates are added only when a scope object is present.
			addAdvancedSearchPredicates(qWhat, qFrom, qWhere);

			// Limit to Components matching a search pattern
			if (scope.getPattern() != null) {
				qWhere.append(DmhModel.createWhereClause(scope.getPattern(), "and", "symt.symbol_text"));
			}

			// CUID Scoping
			if ((scope.getFilter() != null) && (scope.getFilter().startsWith("CUID"))) {
				int cuId = DmhMetaComponentProgram.getScopingProgramId();
				qWhere.append(" and sqlt.comp_unit_id = " + cuId);
			}

		}

		// Only the list form is ordered; the count form needs no ORDER BY.
		if (countFlag) {
			// leave ORDER BY empty, not needed
		}
		else {
			qOrder.append(" key2 ");
		}

		query.setClauses(qWhat, qFrom, qWhere, qGroup, qOrder);
		query.modifyUsing(queryModifier);
		qs = query.generateSQL().toString();

		return qs;
	}

	boolean needsAdvancedSearchPredicates() {

		boolean changed = false;
		changed = super.needsAdvancedSearchPredicates();

		return changed;
	}

	void addAdvancedSearchPredicates(StringBuffer qWhat, StringBuffer qFrom, StringBuffer qWhere) {
		super.addAdvancedSearchPredicates(qWhat, qFrom, qWhere, "sqlt.comp_unit_id", null, null, DmhMetaComponentSqlTableReference.getComponentType());
	}

	/**
	 * Builds "location.schema.table" from optional parts; tableName must not be null. Leading
	 * blanks and dots are stripped first, e.g. (null, "S", " .T") gives "S.T". A location forces
	 * the schema slot, so ("L", null, "T") gives "L..T".
	 */
	static final String formatSQLTableName(String location, String schema, String tableName) {
		StringBuffer formattedName = new StringBuffer(64);
		boolean addLocation = false;
		boolean addCreator = false;

		int i = 0;
		for (i = 0; i < tableName.length(); i++) {
			if ((tableName.charAt(i) == ' ') || (tableName.charAt(i) == '.'))
				; // continue
			else
				break;
		}
		if (i > 0)
			tableName = tableName.substring(i);

		if (location == null) {
			location = "";
		}
		else {
			location = location.trim();
		}

		if (schema == null) {
			schema = "";
		}
		else {
			schema = schema.trim();
		}

		if (!location.equals("")) {
			addLocation = true;
			addCreator = true;
		}

		if (!schema.equals("")) {
			addCreator = true;
		}

		if (addLocation) {
			formattedName.append(location).append('.');
		}

		if (addCreator) {
			formattedName.append(schema).append('.');
		}

		formattedName.append(tableName);
		return formattedName.toString();
	}

	static String getCUScopingPredicate(DmhRequest dmhRequest) {
		// Returns an empty string unless scoped by program; otherwise the text starts with " and"
		// so it can follow "WHERE 1=1".
		String predicate = "";
		if (DmhMetaComponentProgram.isScopedByProgram()) {
			int cuId = DmhMetaComponentProgram.getScopingProgramId();
			predicate = " and ( comp_unit_id = " + cuId + " )";
		}
		return predicate;
	}

	/**
	 * Get SQL query to get data for a row of a list or details table.
	 * <p>
	 * Query should have parameter markers, filled in with column values from a row of a <tt>getScopedList()</tt> or <tt>getCrossRef()</tt> query. The parameter markers are named e.g. <tt>$(KEY1)</tt> <tt>$(KEY2)</tt> etc.
	 * 
	 * @return SQL query with parameter markers <tt>$(KEY1)</tt>, etc.
	 */
	public final String getListRowQuery(DmhRequest dmhRequest) {

		// The references column is a 0 placeholder here; the real count is filled in by the row
		// renderer.
		StringBuffer sql = new StringBuffer(1024);
		sql //
				.append("SELECT DISTINCT ") //
				.append("  sqlt.fullname_sym_id ") //
				.append(", symt.symbol_text as table_name ") //
				.append(", sqlt.db2_table_id ") //
				.append(", 0 as references ") //
				.append("FROM (SELECT * FROM $(SCHEMA).dmh_sql_table WHERE 1=1 ").append(getCUScopingPredicate(dmhRequest)).append(") sqlt ") //
				.append(" JOIN $(SCHEMA).DMH_SYMBOL symt ON symt.symbol_id = sqlt.fullname_sym_id ") //
				.append("WHERE sqlt.fullname_sym_id = $(KEY1) ") //
		;
		return sql.toString();
	}

	/**
	 * Get SQL query to get nr of references for a row of a list or details table.
	 * <p>
	 * The query has two <tt>?</tt> parameter markers, both to be filled in with the table name.
	 * 
	 * @return SQL query with <tt>?</tt> parameter markers.
	 */
	public final static String getListRowRefCountQuery(DmhRequest dmhRequest) {

		// Counts uses of the table in two branches, direct table uses and uses through cursors
		// over the table, each with its own ? for the table name. The seq column keeps the two
		// rows apart, since UNION would otherwise merge two equal counts into one row. A branch
		// with no matches yields no row at all, not a zero.
		StringBuffer sql = new StringBuffer(1024);

		String cuPredicate = getCUScopingPredicate(dmhRequest);
		String declPredicate = "";

		if (DmhMetaComponentProgram.isScopedByProgram()) {
			// The statement type predicate is added only under program scoping, alongside the
			// compile unit predicate.
			declPredicate = DmhComponentSqlTableReference.getStatementTypePredicates("stype", 1);
		}

		sql //
				.append("SELECT ") //
				.append("  1 as seq, count(*) as references ") //
				.append("FROM (SELECT * FROM $(SCHEMA).dmh_sql_table WHERE 1=1 AND declare_flag IN('N', 'B') ").append(cuPredicate).append(") sqlt ") //
				.append(" JOIN $(SCHEMA).dmh_symbol symt ON symt.symbol_id = sqlt.fullname_sym_id ") //
				.append(" JOIN $(SCHEMA).dmh_cu_data_use cdu ") //
				.append("   ON cdu.comp_unit_id = sqlt.comp_unit_id AND ") //
				.append("      cdu.related_id = sqlt.sql_table_id AND ") //
				.append("      cdu.cmpnt_type_id = ").append(DmhComponentType.ID_SQL_TABLE_REFERENCE) //
				.append(" JOIN $(SCHEMA).dmh_cu_stmt cstmt ") //
				.append("   ON cstmt.comp_unit_id = cdu.comp_unit_id AND ") //
				.append("      cstmt.source_line_no = cdu.source_line_no AND ") //
				.append("      cstmt.verb_column_no = cdu.verb_column_no ") //
				.append(" JOIN $(SCHEMA).dmh_stmt_type stype ") //
				.append("   ON stype.stmt_type_id = cstmt.stmt_type_id AND stype.stmt_type_id <> 7030 ") //
				.append("WHERE symt.symbol_text = ? ").append(declPredicate) //
				.append("GROUP BY ") //
				.append(" symt.symbol_text ") //

				.append("UNION ") //
				.append("SELECT ") //
				.append("  2 as seq, count(*) as references ") //
				.append("FROM (SELECT * FROM $(SCHEMA).dmh_sql_table WHERE 1=1 AND declare_flag IN('N', 'B') ").append(cuPredicate).append(") sqlt ")
				.append(" JOIN $(SCHEMA).dmh_symbol symt ON symt.symbol_id = sqlt.fullname_sym_id ") //
				.append(" ,   (SELECT * FROM $(SCHEMA).dmh_sql_cursor WHERE 1=1 ").append(cuPredicate).append(") sqlcur ") //
				.append(" JOIN $(SCHEMA).dmh_cu_data_use cdu ") //
				.append("   ON cdu.comp_unit_id = sqlcur.comp_unit_id AND ") //
				.append("      cdu.related_id = sqlcur.sql_cursor_id AND ") //
				.append("      cdu.cmpnt_type_id = ").append(DmhComponentType.ID_SQL_CURSOR_REFERENCE) //
				.append(" JOIN $(SCHEMA).dmh_cu_stmt cstmt ") //
				.append("   ON cstmt.comp_unit_id = cdu.comp_unit_id AND ") //
				.append("      cstmt.source_line_no = cdu.source_line_no AND ") //
				.append("      cstmt.verb_column_no = cdu.verb_column_no ") //
				.append(" JOIN $(SCHEMA).dmh_stmt_type stype ") //
				.append("   ON stype.stmt_type_id = cstmt.stmt_type_id ") //
				.append("WHERE symt.symbol_text = ? AND ") //
				.append("  sqlt.comp_unit_id = sqlcur.comp_unit_id AND sqlt.sql_table_id = sqlcur.sql_table_id ").append(declPredicate).append("GROUP BY ") //
				.append("    symt.symbol_text ") //
				.append("ORDER BY seq ") //
		;

		return sql.toString();
	}

	class RowRenderer extends DmhTableRowRenderer {

		/**
		 * Create a row renderer for the specified table.
		 * 
		 * @param table The table that will be rendered.
		 */
		RowRenderer(DmhTable table) {
			super(table);
		}

		/**
		 * Get the data that will appear in each column of the list row.
		 * 
		 * @param rs A result set, currently on the row to render.
		 * @return Object[] Data elements , 1 per column , for the list row.
		 */
		public Object[] getData(DmhResultSet rs) throws DmhException {

			// Column order must match getTableRowHeaderData: table link, then reference count.
			String[] data = new String[MAX_LIST_COLUMNS];

			String location = "";
			String schema = "";
			String name = rs.getString("table_name");
			int db2TableId = rs.getInt("db2_table_id");

			DmhComponentKey detailsKey = null;
			DmhResultSet rs1 = null;

			// get details key
			try {
				String sql = //
				        "SELECT sqlt.comp_unit_id, sqlt.sql_table_id " //
				                + "FROM $(SCHEMA).dmh_sql_table sqlt  " //
				                + "JOIN $(SCHEMA).dmh_symbol symt ON symt.symbol_id = sqlt.fullname_sym_id  " //
				                + "WHERE symt.symbol_text = ?"
				;

				rs1 = DmhDatabase.executeReusableQuery(sql, new Object[] { name });
				if (rs1.next()) {
					detailsKey = new DmhComponentKey(rs1.getInt("comp_unit_id"), rs1.getInt("sql_table_id"));
				}
			}
			finally {
				if (rs1 != null)
					rs1.close();
			}

			// qualify, number of references
			int references = 0;
			try {
				String sql = DmhMetaComponentSqlTableReference.getListRowRefCountQuery(DmhMetaComponentSqlTableReference.this.dmhRequest);

				// The table name is bound twice, once for each branch of the UNION.
				rs1 = DmhDatabase.executeReusableQuery(sql, new Object[] { name, name });
				// Adds the counts of both branches; a missing branch adds nothing.
				while (rs1.next()) {
					int refs = rs1.getInt("references");
					references += refs;
				}
			}
			finally {
				if (rs1 != null)
					rs1.close();
			}

			String db2TableLink = DmhMetaComponentDB2Table.getDB2TableLink(db2TableId);
			// Without a DB2 table link, or with the "&nbsp;" placeholder, the plain table name is
			// shown instead.
			if (db2TableLink == null || db2TableLink.equals("&nbsp;"))
				db2TableLink = name;
			data[0] = db2TableLink;
			data[1] = String.valueOf(references);

			return data;

		}
	}

	/**
	 * Create a link to a details page for this component, will show sql fragments referencing this table.
	 */
	public static String getDetailsLink(DmhComponentKey key, String location, String schema, String name, boolean isScoped) {
		DmhRequest dmhRequest = DmhRequest.currentRequest();
		String linkData = "DmhPageServlet?pagetype=details&cmpntType=15";
		linkData += "&key=" + key.toString();
		// The scope is passed to the details page only when the caller asks for it and the request
		// is scoped by program.
		if (isScoped && DmhMetaComponentProgram.isScopedByProgram()) {
			linkData += "&scope=" + dmhRequest.getScope().toString();
		}
		String tableName = formatSQLTableName(location, schema, name);
		linkData = DmhView.makeServletLink(dmhRequest, linkData, tableName);
		return linkData;
	}

	/**
	 * Get a row renderer for this component.
	 */
	public DmhTableRowRenderer getRowRenderer(DmhTable table) {
		return new RowRenderer(table);
	}

	/**
	 * Get an array of column headers for this component's table.
	 */
	public String[] getTableRowHeaderData(DmhRequest dmhRequest) {
		String[] h = new String[MAX_LIST_COLUMNS];
		int i = 0;
		h[i++] = DmhComponentType.DB2_TABLE.getDescription(dmhRequest);
		h[i++] = DmhMessageText.getText("metaComponent_references"); // $NON-NLS-1$
		return h;
	}

	/**
	 * Get a sql table using its DB2 id.
	 * 
	 * @param db2TableId The dmh_sql_table.db2_table_id of the sql table.
	 * @return Sql table, or null if none found.
	 */
	public static DmhComponentSqlTableReference getSqlTableReference(int db2TableId) {
		DmhComponentSqlTableReference result = null;

		DmhResultSet rs = null;
		DmhRequest dmhRequest = DmhRequest.currentRequest();
		// Get the sql table
		try {
			String sql = //
			        "SELECT sqlt.comp_unit_id, sqlt.sql_table_id, symt.symbol_text as name " //
			                + " FROM $(SCHEMA).dmh_sql_table sqlt   " //
			                + " JOIN $(SCHEMA).dmh_symbol symt ON symt.symbol_id = sqlt.fullname_sym_id  " //
			                + "WHERE sqlt.db2_table_id = ? OPTIMIZE FOR 1 ROW" //
			;

			// When several sql tables share the DB2 table id, only the first row returned is used.
			rs = DmhDatabase.executeReusableQuery(sql, new Object[] { new Integer(db2TableId) });
			if (rs.next()) {
				int cuId = rs.getInt("comp_unit_id");
				int tableId = rs.getInt("sql_table_id");
				String name = rs.getString("name");
				String key = new DmhComponentKey(cuId, tableId).toString();
				result = new DmhComponentSqlTableReference(dmhRequest, key, name);
			}
		}
		finally {
			if (rs != null)
				rs.close();
		}

		return result;
	}

	/**
	 * Get a link to a details page for a sql table, given the DB2 table id.
	 * 
	 * @param db2TableId The dmh_sql_table.db2_table_id of the sql table.
	 * @return The link, or a non-breaking space if no sql table exists.
	 */
	public static String getSqlTableReferenceLink(int db2TableId) {
		// "&nbsp;" keeps the table cell non-empty when no sql table exists for the id.
		String result = "&nbsp;";

		DmhComponentSqlTableReference sqlt = getSqlTableReference(db2TableId);
		if (sqlt != null) {
			result = sqlt.getDetailsLink();
		}

		return result;
	}

	/**
	 * Whether unscoped total is supported for this component type.
	 * 
	 * @return flag to disallow unscoped total
	 */
	public boolean supportsUnscopedTotal() {
		return false;
	}

}
