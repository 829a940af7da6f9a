/*
 * Models a reference to one column inside an SQL statement of a compilation unit, and renders its
 * details page. The key's first id is the compilation unit id and its second id is the SQL column
 * id. The getters load the table name, column name, table id and the db2 ids on demand through one
 * query in getInfo, guarded by the gotInfo flag. renderDetails drives the page in three parts. It
 * lists the statements that reference the column, with each row reformatted for display, then
 * lists data elements modified from the column and data elements that modify it, through a query
 * modifier handed to a component list view.
 */
package com.ibm.dmh.model;

import com.ibm.dmh.uiview.DmhViewComponentList;
import com.ibm.dmh.uiview.DmhViewGenericTable;
import com.ibm.dmh.uiview.DmhViewIPagable;
import com.ibm.dmh.util.DmhMessageText;
import com.ibm.dmh.util.DmhRequest;

import java.io.PrintWriter;

public class DmhComponentSqlColumnReference extends DmhComponent {
	/**
	 * Cached query results; getInfo always sets location and schema to empty strings, and the ids
	 * hold -1 until loaded.
	 */
	String location = null;
	String schema = null;
	String tableName = null;
	int tableId = -1;
	int db2TableId = -1;
	int db2ColumnId = -1;
	/**
	 * getInfo sets this before its query runs, so the getters trigger the query at most once even
	 * if it throws.
	 */
	boolean gotInfo = false;
	/**
	 * Resolved from the two db2 ids during getInfo; it may stay null, and getDetailsHeader then
	 * omits the db2 column row.
	 */
	DmhComponentDB2Column db2Column = null;
	static final String copyright = "Licensed Material - Property of Example Corp.\n0000-X00\n(C) Copyright Example Corp. 2000, 2001\nThe source code for this program is not published or otherwise\ndivested of its trade secrets, irrespective of what has been\ndeposited with the U.S. Copyright Office.";

	/**
	 * Passes null for request, type and key, and can only be called from inside this class.
	 */
	private DmhComponentSqlColumnReference() {
		super(null, null, (DmhComponentKey) null);
	}

	public DmhComponentSqlColumnReference(DmhRequest dmhRequest, DmhComponentKey key) {
		super(dmhRequest, DmhComponentType.SQL_COLUMN_REFERENCE, key);
	}

	/**
	 * Instantiate an SQL column reference by its compilation unit id and
	 * SQL column id.
	 * 
	 * @param dmhRequest
	 * @param compUnitId Compilation unit id (context for the SQL table
	 * id and SQL column id)
	 * @param sqlColumnId Id of the column on this reference
	 * @param name Column name
	 */
	public DmhComponentSqlColumnReference(DmhRequest dmhRequest, int compUnitId, int sqlColumnId, String name) {
		// The key's id1 is the compilation unit id and its id2 is the SQL column id; getInfo and
		// getDetailsHeader read them in that order.
		super(dmhRequest, DmhComponentType.SQL_COLUMN_REFERENCE, new DmhComponentKey(compUnitId, sqlColumnId));
		// This name is replaced by the col_name value once getInfo runs.
		this.name = name;
	}

	public DmhComponentSqlColumnReference(DmhRequest dmhRequest, String keyText,String name) {
		// The key is parsed from text by DmhComponentKey, whose format is defined there.
		super(dmhRequest, DmhComponentType.SQL_COLUMN_REFERENCE, new DmhComponentKey(keyText));
		this.name = name;
	}

	/**
	 * Unlike getName, this forces the load, so before any other getter runs it returns the
	 * database name rather than the constructor argument.
	 */
	public String getNameFromDB() {
		if (!gotInfo) {getInfo(); }

		return getName();
	}

	public String getLocation() {
		if (!gotInfo) {getInfo(); }
		return location;
	}

	public String getSchema() {
		if (!gotInfo) {getInfo(); }
		return schema;
	}

	public String getTableName() {
		if (!gotInfo) {getInfo(); }
		return tableName;
	}
	
	public int getTableId() {
		if (!gotInfo) {getInfo(); }
		return tableId;
	}
	
	public int getDB2TableId() {
		// Tested on the id rather than on gotInfo, so a loaded value of -1 makes every call query
		// again.
		if (db2TableId == -1) { getInfo(); }
		return db2TableId;
	}
	
	public int getDB2ColumnId() {
		if (!gotInfo) {getInfo();}
		return db2ColumnId;
	}
	
	public DmhComponentDB2Column getDB2Column() {
		// Called only for its loading side effect, since db2Column has no guard of its own.
		getDB2ColumnId(); // need this to make sure the info get populated
		return db2Column;
	}

	/**
	 * Queries DMH for the table name, column name, SQL table id and the
	 * related DB2 table and column ids of this reference.
	 */
	private void getInfo() {
		StringBuffer sql = new StringBuffer();

		// Set first, so a failing query leaves the fields at their defaults and is not retried.
		gotInfo = true;

		// The outer joins keep columns that have no table row. value(..., '') turns a missing
		// table name into an empty string, and getReferences later binds that string as its
		// table-name parameter. The key's ids are appended as numbers.
		sql.append("SELECT ")
				.append("  value(symt.symbol_text, '') as table_name ") // TODO: Need Location, Schema Name
				.append(", symc.symbol_text as col_name ")
				.append(", sqlc.sql_table_id as table_id ")
				.append(", sqlc.db2_table_id ")
				.append(", sqlc.db2_column_id ")
				.append("FROM $(SCHEMA).dmh_sql_column sqlc LEFT OUTER JOIN $(SCHEMA).dmh_sql_table sqlt ")
				.append(" ON sqlc.sql_table_id = sqlt.sql_table_id ")
				.append("    and sqlc.comp_unit_id = sqlt.comp_unit_id ")
				.append(" JOIN $(SCHEMA).dmh_symbol symc ON symc.symbol_id = sqlc.name_sym_id ")
				.append(" LEFT OUTER JOIN $(SCHEMA).dmh_symbol symt ON symt.symbol_id = sqlt.fullname_sym_id ")
				.append("WHERE  sqlc.comp_unit_id = ").append(getKey().getId1()).append(" ")
				.append("and sqlc.sql_column_id = ").append(getKey().getId2()).append(" ");

		DmhResultSet rs = null;
		try {
			rs = DmhDatabase.executeQuery(sql.toString());
			// Only the first row is read.
			rs.next();
			// The query selects no location or schema, so both are set to empty.
			location = "";
			schema = "";
			tableName = rs.getString("table_name");
			name = rs.getString("col_name");
			tableId = rs.getInt("table_id");
			db2TableId = rs.getInt("db2_table_id");
			db2ColumnId = rs.getInt("db2_column_id");
			// Looked up with the two db2 ids read just above.
			db2Column = DmhMetaComponentDB2Column.getDB2Column(db2TableId, db2ColumnId);
		} finally {
			// Closes the result set whether the read succeeds or throws.
			if (rs != null) {
				rs.close();
			}
		}
	}

	/**
	 *
	 * @see com.ibm.dmh.model.DmhComponent#getActions()
	 */
	public String[] getActions() {
		// No actions are offered; an empty array is returned, not null.
		return new String[] {};
	}

	public String[][] getDetailsHeader() {
		// Four rows are enough for name, table reference, db2 column and program. Rows left
		// unfilled keep null cells, for example rows 3 and 4 when there is no program scope and no
		// db2 column.
		String[][] h = new String[4][2];
		int i = 0;
		DmhRequest dmhRequest = DmhRequest.currentRequest();
		dmhRequest.getScope();

		h[i][0] = DmhMessageText.getText("component_colon", 
			DmhMessageText.getText("metaComponent_name"));
		// Within a program scope the name links to this reference's details; otherwise it is plain
		// text.
		if (DmhMetaComponentProgram.isScopedByProgram()) {
			h[i++][1] = 
				DmhMetaComponentSqlColumnReference.getDetailsLink(
					getKey(), getName(), false);
		} else {
			h[i++][1] = getName();
		}
		
		h[i][0] = 
			DmhMessageText.getText("component_colon", 
				DmhComponentType.SQL_TABLE_REFERENCE.getDescription(dmhRequest));
		// A table id of 0 shows the not-applicable text. Any other value builds a link whose key
		// pairs this compilation unit id with the table id, for example (42, 3) for table 3 in
		// unit 42.
		h[i++][1] = 
			(getTableId() == 0) ? 
				DmhMessageText.getText("component_na") : 
				DmhMetaComponentSqlTableReference.getDetailsLink(
					new DmhComponentKey(getKey().getId1(), getTableId()), 
					getLocation(), getSchema(), getTableName(), true);
		// The first call loads the info and the second call reads the cached field.
		if (getDB2Column() != null) {
			h[i][0] = DmhMessageText.getText("component_colon", DmhComponentType.DB2_COLUMN.getDescription(dmhRequest));
			h[i++][1] = getDB2Column().getDetailsLink();
		}
		if (DmhMetaComponentProgram.isScopedByProgram()) {
			h[i][0] = DmhMessageText.getText("component_colon", 
				DmhComponentType.PROGRAM.getDescription(dmhRequest));
			// The program row is built from the scoping program id, not from this reference's key.
			int cuId = DmhMetaComponentProgram.getScopingProgramId();
			DmhComponentProgram cu = 
				(DmhComponentProgram) 
					DmhModel.makeComponent( 
						dmhRequest, 
						new DmhComponentKey(cuId), 
						DmhComponentType.PROGRAM);
			h[i++][1] = cu.getDetailsLink();
		}
		
		return h;
	}

	/**
	 * Builds the reference-list SQL with two parameters, table name then column name, bound in
	 * that order by getReferences. REF_TYPE_USE excludes the two listed statement type ids,
	 * REF_TYPE_DECLARE keeps only them, and any other value adds no statement filter.
	 */
	public static final String getReferencesQuery(DmhRequest dmhRequest, int referenceType) {
		StringBuffer sql = new StringBuffer(1024);
		String declPredicate = "";
		
		if (referenceType == DmhComponentSqlTableReference.REF_TYPE_USE) {
			declPredicate = " AND stype.stmt_type_id NOT IN (7032, 7030) ";
		} else if (referenceType == DmhComponentSqlTableReference.REF_TYPE_DECLARE) {
			declPredicate = " AND stype.stmt_type_id IN (7032, 7030) ";
		}
		
		// Appended after "WHERE 1=1" in the subquery, so the predicate may be empty or may begin
		// with AND.
		String cuPredicate = DmhMetaComponentSqlTableReference.getCUScopingPredicate(dmhRequest);
			
		// renderReferences sets headings by 1-based position in this select list: 1
		// comp_unit_name, 6 library_name, 9 description, 10 phrase_type_id, 12 site_name.
		// Reordering the list shifts those headings. Data uses are joined to their statement by
		// unit, source line and verb column.
		sql.append("SELECT ")
			.append("  cu.comp_unit_name ")
			.append(", cu.comp_unit_id ")
			.append(", value(symt.symbol_text, '') as table_name ")
			.append(", sqlc.sql_table_id ")
			.append(", lib.library_id ")
			.append(", lib.library_name ")
			.append(", mem.member_id ")
			.append(", mem.member_name ")
			.append(", stype.description ")
			.append(", cdu.phrase_type_id ")
			.append(", site.site_id ")
			.append(", site.name as site_name ")
			.append(", cdu.file_line_no ")
			.append(", cdu.source_line_no ")
			.append(", cdu.modified_flag ")
			.append(", stype.stmt_type_id ")
			.append("FROM ")
			.append("  (SELECT * FROM $(SCHEMA).dmh_sql_column WHERE 1=1 ")
				.append(cuPredicate).append(") sqlc ")
			.append("  LEFT OUTER JOIN $(SCHEMA).dmh_sql_table sqlt ON ")
			.append("        sqlt.comp_unit_id = sqlc.comp_unit_id ")
			.append("    and sqlt.sql_table_id = sqlc.sql_table_id ")
			.append("  JOIN $(SCHEMA).dmh_symbol symc ON symc.symbol_id = sqlc.name_sym_id ")
			.append("  LEFT OUTER JOIN $(SCHEMA).dmh_symbol symt ON symt.symbol_id = sqlt.fullname_sym_id ")
			.append(", $(SCHEMA).dmh_library lib ")
			.append(", $(SCHEMA).dmh_member mem ")
			.append(", $(SCHEMA).dmh_compile_unit cu ")
			.append(", $(SCHEMA).dmh_site site ")
			.append(", $(SCHEMA).dmh_cu_data_use cdu ")
			.append(", $(SCHEMA).dmh_cu_stmt cstmt ")
			.append(", $(SCHEMA).dmh_stmt_type stype ")
			.append("WHERE value(symt.symbol_text, '') = ? ")
			.append("and symc.symbol_text = ? ")
			.append("and sqlc.comp_unit_id = cu.comp_unit_id ")
			.append("and mem.member_id = cdu.member_id ")
			.append("and mem.library_id = lib.library_id ")
			.append("and lib.site_id = site.site_id ")
			.append("and sqlc.comp_unit_id = cdu.comp_unit_id ")
			.append("and sqlc.sql_column_id = cdu.related_id ")
			.append("and cdu.cmpnt_type_id = ").append(DmhComponentType.ID_SQL_COLUMN_REFERENCE).append(" ")
			.append("and cstmt.comp_unit_id = cdu.comp_unit_id ")
			.append("and cstmt.source_line_no = cdu.source_line_no ")
			.append("and cstmt.verb_column_no = cdu.verb_column_no ")
			.append("and stype.stmt_type_id = cstmt.stmt_type_id ")
			.append(declPredicate)
			.append("ORDER BY ")
			.append(" comp_unit_name, source_line_no, cdu.file_line_no, cdu.verb_column_no ");
		
		return sql.toString();
	}
	
	/**
	 * getTableName is evaluated before getName, so it loads the info first and the name bound is
	 * the database's column name.
	 */
	public DmhResultSetArray getReferences(int referenceType) {
		DmhResultSet rs = null;
		DmhResultSetArray rsa = null;
		String sql = getReferencesQuery(dmhRequest, referenceType);
		
		try {
			rs = DmhDatabase.executeReusableQuery(sql, 
					new Object[] { getTableName(),  getName() });
			// The rows are copied into an array before the finally block closes the result set.
			rsa = DmhResultSetArray.create(rs);
		} finally {
			if (rs != null) {
				rs.close();
			}
		}

		return rsa;
	}


	void renderReferences(PrintWriter out, DmhResultSetArray rsa, String titleText, boolean isShowTopBorder) {
		
		// The first pass rewrites cells in place for display, and the rewind afterwards lets the
		// table read the rows from the start.
		while (rsa.next()) {
			String modifiedFlag = rsa.getString("modified_flag");
			String description = rsa.getString("description");
			int stmtTypeId = rsa.getInt("stmt_type_id");
			int phraseTypeId = rsa.getInt("phrase_type_id");
			int fileLineNo = rsa.getInt("file_line_no");
			
			String phrase = getPhrase(phraseTypeId);
			// An unknown phrase type shows a non-breaking space instead of an empty cell.
			if (phrase == null) { phrase = "&nbsp;"; }
			rsa.setObject("phrase_type_id", phrase);
			
			// With flag F the description gets the SQL_READ style unless the statement type is one
			// of the three excluded ids, which stay unstyled. Any other flag value gets
			// SQL_UPDATE.
			if (modifiedFlag.equals("F")) {
				if (stmtTypeId != DmhComponentSqlTableReference.STMT_TYPE_SQL_DECLARE_CURSOR
					&& stmtTypeId != 7031
					&& stmtTypeId != DmhComponentSqlTableReference.STMT_TYPE_SQL_DECLARE_TABLE) {
					description = '<' + "div" + " class=\"" + "SQL_READ" + "\">"
						+ description + '<' + "/div" + '>';
				}
			} else {
				description = '<' + "div" + " class=\"" + "SQL_UPDATE" + "\">"
					+ description + '<' + "/div" + '>';
			}
			rsa.setObject("description", description);
			
            // The library and member objects exist only to build a source-location link at the
            // file line. That link then replaces the library_name cell.
            DmhComponentLibrary lib = new DmhComponentLibrary(dmhRequest, 
                                                  rsa.getInt("library_id"),
                                                  rsa.getString("library_name"));
            DmhComponentMember mem = new DmhComponentMember(dmhRequest, 
                                                rsa.getInt("member_id"),
                                                rsa.getString("member_name"));
    		
    		DmhSourceLocation src = new DmhSourceLocation(dmhRequest, lib, mem);
    		src.setMemberLine(fileLineNo);
			
			rsa.setObject("library_name", src.getDetailsLink());
		}
		rsa.beforeFirst();
		
		String siteHeading = DmhMessageText.getText("viewSearchForm_site");
		String programHeading = DmhMessageText.getText("component_program");
		String srclocHeading = DmhMessageText.getText("metaComponent_sourceLocation");
		String typeHeading = DmhComponentType.STATEMENT.getDescription(dmhRequest);
		String phraseHeading = DmhMessageText.getText("component_clause");
		DmhViewGenericTable table = new DmhViewGenericTable(dmhRequest, rsa);
		table.setShowTopBorder(isShowTopBorder);
		table.setTitleText(titleText);
		// Positions are 1-based into the select list of getReferencesQuery.
		table.setHeading(1, programHeading);
		table.setHeading(6, srclocHeading);
		table.setHeading(9, typeHeading);
		table.setHeading(10, phraseHeading);
		table.setHeading(12, siteHeading);
		// These columns stay in the row data, where they are used for links and styling, but are
		// hidden from view by their heading text.
		table.hideColumnWithHeading("TABLE_NAME");
		table.hideColumnWithHeading("SQL_TABLE_ID");
		table.hideColumnWithHeading("LIBRARY_ID");
		table.hideColumnWithHeading("MEMBER_ID");
		table.hideColumnWithHeading("MEMBER_NAME");
		table.hideColumnWithHeading("FILE_LINE_NO");
		table.hideColumnWithHeading("SOURCE_LINE_NO");
		table.hideColumnWithHeading("MODIFIED_FLAG");
		table.hideColumnWithHeading("STMT_TYPE_ID");

		if (DmhMetaComponentProgram.isScopedByProgram()) {
			table.hideColumnWithHeading(programHeading);
		}

		// The program and site names become detail links keyed by the id column named in the last
		// argument.
		table.renderNameAsDetailsLink(DmhComponentType.PROGRAM, programHeading, "COMP_UNIT_ID");
		table.renderNameAsDetailsLink(DmhComponentType.SITE, siteHeading, "SITE_ID");

		table.renderPaged(out);
	}

	/**
	 * 
	 * @param phraseTypeId
	 * @return phrase, or null for an unknown phrase type
	 */
	public static String getPhrase(int phraseTypeId) {
		String phrase = null;
		// Ids 1001 to 1016 map to clause keywords, for example 1006 gives ORDER BY; 1007 and any
		// unlisted id give null.
		switch (phraseTypeId) {
		case 1001 :
			phrase = "FROM";
			break;
		case 1002 :
			phrase = "GROUP BY";
			break;
		case 1003 :
			phrase = "HAVING";
			break;
		case 1004 :
			phrase = "INTO";
			break;
		case 1005 :
			phrase = "OPTIMIZE FOR";
			break;
		case 1006 :
			phrase = "ORDER BY";
			break;
		case 1008 :
			phrase = "READ ONLY";
			break;
		case 1009 :
			phrase = "RESULT";
			break;
		case 1010 :
			phrase = "SELECT";
			break;
		case 1011 :
			phrase = "SET";
			break;
		case 1012 :
			phrase = "UPDATE";
			break;
		case 1013 :
			phrase = "USING";
			break;
		case 1014 :
			phrase = "VALUES";
			break;
		case 1015 :
			phrase = "WHERE";
			break;	
		case 1016 :
			phrase = "WITH";
			break;	
		}
		return phrase;
	}

	/**
	 * Escapes single quotes for use inside an SQL string literal.
	 */
	private static String sqlLiteral(String text) {
		// Doubles each single quote, so a'b becomes a''b; null stays null.
		return text == null ? null : text.replace("'", "''");
	}

	/**
	 * Builds a modifier from select columns, extra tables, extra conditions and an empty fourth
	 * part. It pairs a data-element use (use1) with an SQL-column use (use2) at the same unit,
	 * source line, verb column and expression number. A non-null flag1 or flag2 filters that use's
	 * modified_flag, and null adds no filter.
	 */
	private DmhSqlQuery deaQueryModifier(int cuId, int sqlColId, String flag1, String flag2) {
		String use1MF = "";
		String use2MF = "";
		
		if (flag1 != null) {
			// The flag is inserted as literal text; the callers pass only T or F.
			use1MF = new StringBuffer()
					.append(" and use1.modified_flag  = '").append(flag1).append("' ")
					.toString();
		}
		if (flag2 != null) {
			use2MF = new StringBuffer()
					.append(" and use2.modified_flag  = '").append(flag2).append("' ")
					.toString();
		}
		
		// The column is matched by its column name and table name text, not by the key's ids, so
		// same-named columns in other compilation units also match. The phrase types must both be
		// 0 or must differ. Since unit, source line and verb column are equal, the final OR holds
		// only when file line or token column differs.
		DmhSqlQuery mod = new DmhSqlQuery(
			" , use1.cmpnt_type_id as cmpntTypeRef " +
			" , use1.comp_unit_id  as cuIdRef " +
			" , use1.related_id    as relatedIdRef " +
			" , use1.modified_flag " +
			" , stmt.source_line_no ",
			" , $(SCHEMA).dmh_cu_data_use use1 " +
			" , $(SCHEMA).dmh_cu_data_use use2 " +
			" , $(SCHEMA).dmh_sql_column sqlc " +
			"   LEFT OUTER JOIN $(SCHEMA).dmh_sql_table  sqlt ON " +
			"   sqlc.sql_table_id = sqlt.sql_table_id AND " +
			"   sqlc.comp_unit_id = sqlt.comp_unit_id " +
			"   JOIN $(SCHEMA).dmh_symbol symc ON symc.symbol_id = sqlc.name_sym_id " +
			"   LEFT OUTER JOIN $(SCHEMA).dmh_symbol symt ON symt.symbol_id = sqlt.fullname_sym_id ",
			new StringBuffer()
				.append(" and use1.comp_unit_id   = stmt.comp_unit_id ")
				.append(" and use1.cmpnt_type_id  = ")
				.append(DmhComponentType.ID_DATA_ELEMENT)
				.append(" and use2.comp_unit_id   =  use1.comp_unit_id ")
				.append(use1MF)
				.append(" and use2.source_line_no =  use1.source_line_no ")
				.append(" and use2.verb_column_no =  use1.verb_column_no ")
				.append(" and use2.cmpnt_type_id  = ")
				.append(DmhComponentType.ID_SQL_COLUMN_REFERENCE)
				.append(use2MF)
				.append(" and sqlc.comp_unit_id = use2.comp_unit_id ")
				.append(" and sqlc.sql_column_id = use2.related_id ")
				.append(" and symc.symbol_text = '")
				.append(sqlLiteral(getName()))
				.append("' ")
				.append(" and value(symt.symbol_text, '') = '")
				.append(sqlLiteral(getTableName()))
				.append("' ")
				.append(" and use2.expression_no  = use1.expression_no ")
				.append(" and stmt.comp_unit_id   = use1.comp_unit_id ")
				.append(" and stmt.source_line_no = use1.source_line_no ")
				.append(" and stmt.verb_column_no = use1.verb_column_no ")
				.append(" and ((use1.phrase_type_id = 0 and use2.phrase_type_id = 0) ")
				.append("       or (use1.phrase_type_id <> use2.phrase_type_id)) ")
				.append(" and (   use1.comp_unit_id    <> use2.comp_unit_id ") 
				.append(" or use1.source_line_no  <> use2.source_line_no ") 
				.append(" or use1.verb_column_no  <> use2.verb_column_no ") 
				.append(" or use1.file_line_no    <> use2.file_line_no ") 
				.append(" or use1.token_column_no <> use2.token_column_no) ")
				.append("")
				. toString(),
			"");
		return mod;
	}

	/**
	 * Renders the data elements modified from this SQL column.
	 * 
	 * @param out
	 * @param isShowTopBorder
	 */
	void renderModifiedDataElements(PrintWriter out, boolean isShowTopBorder) {
		// Data-element use flagged T, with no filter on the column use.
		DmhSqlQuery mod = deaQueryModifier(getKey().getId1(), getKey().getId2(), "T", null);
		
		DmhViewIPagable mc = new DmhMetaComponentDataElementReference();
		renderDataElements(out, mod, mc, DmhMessageText.getText("component_sqlcolDeaModified"), isShowTopBorder);
	}
	
	

	/**
	 * Renders the data elements that modify this SQL column.
	 * 
	 * @param out
	 * @param isShowTopBorder
	 */
	void renderModifingDataElements(PrintWriter out, boolean isShowTopBorder) {
		// Data-element use flagged F and column use flagged T.
		DmhSqlQuery mod = deaQueryModifier(getKey().getId1(), getKey().getId2(), "F", "T");
		
		DmhViewIPagable mc = new DmhMetaComponentDataElementReference();
		
		renderDataElements(
			out,
			mod, mc, 
			DmhMessageText.getText("component_sqlcolDeaModifies"), 
			isShowTopBorder);
	}
	
	
	
	
	/**
	 * @param out
	 * @param mod
	 * @param mc
	 * @param title
	 * @param isShowTopBorder
	 */
	private void renderDataElements(PrintWriter out, 
			DmhSqlQuery mod, DmhViewIPagable mc, String title, boolean isShowTopBorder) {
		
		// Distinct rows are requested so each data element is listed once even when it pairs with
		// the column several times.
		mod.setDistinctRequested(true);
		
		mc.setQueryModifier(mod);
		
		DmhViewComponentList cl = new DmhViewComponentList();
		cl.setShowTopBorder(isShowTopBorder);
		// The not-found message appears only when there is no top border.
		cl.setRenderMessageNotFound(!isShowTopBorder);
		cl.setTitleText(title);
		cl.hideColumnWithHeading(DmhComponentType.SITE.getDescription(dmhRequest));
		cl.setRenderSelection(false);
		// With a top border the list shows all rows; otherwise it starts paged.
		cl.renderScoped(dmhRequest, out, mc, isShowTopBorder ? DmhViewComponentList.InitialView.SHOW_ALL : DmhViewComponentList.InitialView.PAGED);		
	}


	public void renderDetails(PrintWriter out, boolean isShowTopBorder) {
		// All reference types are listed, followed by the two data-element sections, each using
		// the same border flag.
		DmhResultSetArray rsa = getReferences(DmhComponentSqlTableReference.REF_TYPE_ALL);
		
		renderReferences(out, rsa, DmhMessageText.getText("component_sqlcolReferences"), isShowTopBorder);
		renderModifiedDataElements(out, isShowTopBorder);
        renderModifingDataElements(out, isShowTopBorder);
	}
}
