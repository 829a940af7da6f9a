package com.ibm.dmh.model;

import com.ibm.dmh.uiview.DmhViewGenericTable;
import com.ibm.dmh.util.DmhMessageText;
import com.ibm.dmh.util.DmhRequest;

import java.io.PrintWriter;

/** References to a SQL Table from an Program/Copybook/Library/Member. */
public class DmhComponentSqlTableReference extends DmhComponent {
	
	/** SQL Statement Type: EXEC SQL DECLARE TABLE */
	public static final int STMT_TYPE_SQL_DECLARE_TABLE = 7032;
	
	/** SQL Statement Type: EXEC SQL DECLARE CURSOR */
	public static final int STMT_TYPE_SQL_DECLARE_CURSOR = 7030;

	/** All SQL table references (both executed statements like SELECT and also DECLARE/INCLUDE */
	public static final int REF_TYPE_ALL = 0;
	/** Reference solely from executed statements (like SELECT, INSERT, etc; not INCLUDE/DECLARE) */
	public static final int REF_TYPE_USE = 1;
	/** Reference solely from DECLARE/INCLUDE statements (not executed statements like SELECT/INSERT/etc.) */
	public static final int REF_TYPE_DECLARE = 2;

	String location = null;
	String schema = null;
		
	int db2TableId = -1;
	DmhComponentDB2Table db2Table = null;

	private DmhComponentSqlTableReference() {
		super(null, null, (DmhComponentKey) null);
	}
						 
	/** normal constructor */
	public DmhComponentSqlTableReference(DmhRequest dmhRequest, DmhComponentKey key) {
		super(dmhRequest, DmhComponentType.SQL_TABLE_REFERENCE, key);
	}
		
	/** advanced constructor */
	public DmhComponentSqlTableReference(DmhRequest dmhRequest, int id1, int id2, String name) {
		super(dmhRequest, DmhComponentType.SQL_TABLE_REFERENCE, new DmhComponentKey(id1, id2));
		this.name = name;
	}// constructor

	/** advanced constructor */
	public DmhComponentSqlTableReference(DmhRequest dmhRequest, String keyText, String name) {
		super(dmhRequest, DmhComponentType.SQL_TABLE_REFERENCE, new DmhComponentKey(keyText));
		this.name = name;
	}// constructor

	/**
	 * @see com.ibm.dmh.model.DmhComponent#getNameFromDB()
	 */
	public String getNameFromDB() {
		return DmhMetaComponentSqlTableReference.formatSQLTableName(getLocation(), getSchema(), getName());
	}	
	
	/**
	 * @return location name (always blank in DB2 for OS/390)
	 */
	public String getLocation() {
		// A null name means the row has not been loaded; getInfo sets name, location and schema
		// together.
		if (name == null) getInfo();
		return location;
	} 
	
	/**
	 * @return schema
	 */
	public String getSchema() {
		if (name == null) getInfo();
		return schema;
	} 
	
	/**
	 * @return physical table this resolves to.
	 */
	public DmhComponentDB2Table getDB2Table() {
		// -1 marks an unloaded row. getInfo also resets name, location and schema.
		if (db2TableId == -1) {
			getInfo();
		}// if
		return db2Table;
	} 
	
	/**
	 * get DMH_SQL_TABLE info
	 */
	private void getInfo() {
		
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT ").append("  sqlt.db2_table_id ")
									 .append(", symt.symbol_text as name ") // fullname
		   .append("FROM $(SCHEMA).dmh_sql_table sqlt ")
		   .append(" JOIN $(SCHEMA).dmh_symbol symt ON symt.symbol_id = sqlt.fullname_sym_id ")
		   .append("WHERE  sqlt.comp_unit_id = ").append(getKey().getId1()).append(" ")
		   .append("and sqlt.sql_table_id = ").append(getKey().getId2());
		DmhResultSet rs = null;
		try {
			rs = DmhDatabase.executeQuery(sql.toString());
			rs.next();
			location = ""; // under zOS db2 we don't have this; it will either be NULL or default location
			schema      = "";
			name        = rs.getString("name"); // fullname
			db2TableId = rs.getInt("db2_table_id");
			// The physical table is resolved from the id just read, so these two lines must stay
			// in this order.
			db2Table = DmhMetaComponentDB2Table.getDB2Table(db2TableId);
		} finally {
			// The result set is closed even if reading the row throws.
			if (rs != null) rs.close();
		}// try/finally
		
	}// getInfo()
	
	/** 
	 * @see com.ibm.dmh.model.DmhComponent#renderDetails(java.io.PrintWriter)
	 */
	public void renderDetails(PrintWriter out) {
		// render list of programs for this
		DmhResultSetArray rsa = getReferences(REF_TYPE_ALL);
		// All reference types are listed, with a top border above the title.
		renderReferences(out, rsa, DmhMessageText.getText("component_sqltableReferences"), true);
	} // renderDetails( )
	
	
	/**
	 * get dependencies for this SQL Table Reference (all programs that use this table)
	 * 
	 * @param referenceType see REF_TYPE_* constants for possible values
	 * @return rsa of table references
	 */
	public DmhResultSetArray getReferences(int referenceType) {
		
		DmhResultSetArray rsa = null;			
		DmhResultSet rs = null;
		
		String sqlString = getReferencesQuery(dmhRequest, referenceType);
		try {
			// The query has one placeholder in each half of the UNION, so the name is bound twice,
			// in that order.
			rs = DmhDatabase.executeReusableQuery(sqlString, new Object[] {getName(), getName()});
			rsa = DmhResultSetArray.create(rs);
		} finally {
			if (rs != null) rs.close();
		}// try/finally
		return rsa;

	}// getReferences
	
	/** Get SQL that returns statement type predicate (e.g. "" or " AND x.stmt_type_id NOT IN (...) " 
	 * @param referenceType see REF_TYPE_* constants for valid values.
	 * @param qualifier the table name/correlation name/etc of string to prepend to ".stmt_type_id"
	 */
	public static String getStatementTypePredicates(String qualifier, int referenceType) {
		// REF_TYPE_ALL and any unknown value add no filter. For example, ("stype", REF_TYPE_USE)
		// gives " AND stype.stmt_type_id NOT IN (7032, 7030) ".
		String declPredicate = "";
		if (referenceType == REF_TYPE_USE) {
			// everything that isn't a declare
			declPredicate = " AND " + qualifier + ".stmt_type_id NOT IN (" + STMT_TYPE_SQL_DECLARE_TABLE + ", " + STMT_TYPE_SQL_DECLARE_CURSOR + ") ";
		} else if (referenceType == REF_TYPE_DECLARE) {
			declPredicate = " AND " + qualifier + ".stmt_type_id IN (" + STMT_TYPE_SQL_DECLARE_TABLE + ", " + STMT_TYPE_SQL_DECLARE_CURSOR + ") ";
		}
		return declPredicate;
	}// getStatementTypePredicates


	/** Get SQL used by getReferences() */
	public static final String getReferencesQuery(DmhRequest dmhRequest, int referenceType) {
		
		StringBuffer sql = new StringBuffer(1024);

		// The qualifier must match the stype alias used in both halves of the query.
		String declPredicate = getStatementTypePredicates("stype", referenceType);
		// The predicate is appended after "WHERE 1=1", so it must be empty or begin with AND. It
		// scopes sqlt in the first half and sqlcur in the second.
		String cuPredicate = DmhMetaComponentSqlTableReference.getCUScopingPredicate(dmhRequest);
		// To better show the links, we merge sets of data together.
		
		sql.append("SELECT DISTINCT ").append("  cu.comp_unit_name ")
                					 .append(", sqlt.comp_unit_id ")
                					 .append(", symt.symbol_text as table_name ")
									 .append(", sqlt.sql_table_id ")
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
			.append("FROM (SELECT * FROM $(SCHEMA).dmh_sql_table WHERE 1=1 ").append(cuPredicate).append(") sqlt ")
		    .append("  JOIN $(SCHEMA).dmh_symbol symt ON symt.symbol_id = sqlt.fullname_sym_id ")
		    .append(", $(SCHEMA).dmh_library lib ")
		    .append(", $(SCHEMA).dmh_member mem ")
		    .append(", $(SCHEMA).dmh_compile_unit cu ")
		    .append(", $(SCHEMA).dmh_site site ")
		    .append(", $(SCHEMA).dmh_cu_data_use cdu ")
		    .append(", $(SCHEMA).dmh_cu_stmt cstmt ")
		    .append(", $(SCHEMA).dmh_stmt_type stype ")
		    .append("WHERE symt.symbol_text = ? ")
		    .append("and sqlt.comp_unit_id = cu.comp_unit_id ")
		    .append("and mem.member_id = cdu.member_id ")
		    .append("and mem.library_id = lib.library_id ")
		    .append("and lib.site_id = site.site_id ")
		    .append("and sqlt.comp_unit_id = cdu.comp_unit_id ")
		    .append("and sqlt.sql_table_id = cdu.related_id ")
		    .append("and cdu.cmpnt_type_id = ").append(DmhComponentType.ID_SQL_TABLE_REFERENCE).append(" ")
		    .append("and cstmt.comp_unit_id = cdu.comp_unit_id ")
		    .append("and cstmt.source_line_no = cdu.source_line_no ")
		    .append("and cstmt.verb_column_no = cdu.verb_column_no ")
		    .append("and stype.stmt_type_id = cstmt.stmt_type_id ")
		    .append("and stype.stmt_type_id <> ").append(STMT_TYPE_SQL_DECLARE_CURSOR).append(" ") // never show DECLARE CURSOR here, since it doesn't reference data 
		    .append(declPredicate).append(" ")
			.append("UNION ")
			.append("SELECT DISTINCT ").append("  cu.comp_unit_name ")
			                           .append(", sqlt.comp_unit_id ")
			                           .append(", symt.symbol_text as table_name ")
									   .append(", sqlt.sql_table_id ")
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
			.append("FROM ");
		// the scoping predicate is applied to the cursor here, not to sqlt
		sql.append(" (SELECT * FROM $(SCHEMA).dmh_sql_table WHERE 1=1) sqlt ")
		   .append("  JOIN $(SCHEMA).dmh_symbol symt ON symt.symbol_id = sqlt.fullname_sym_id ")
		   .append(", (SELECT * FROM $(SCHEMA).dmh_sql_cursor WHERE 1=1 ").append(cuPredicate).append(") sqlcur ")
		   .append(", $(SCHEMA).dmh_library lib ")
		   .append(", $(SCHEMA).dmh_member mem ")
		   .append(", $(SCHEMA).dmh_compile_unit cu ")
		   .append(", $(SCHEMA).dmh_site site ")
		   .append(", $(SCHEMA).dmh_cu_data_use cdu ") 
		   .append(", $(SCHEMA).dmh_cu_stmt cstmt ")   
		   .append(", $(SCHEMA).dmh_stmt_type stype ") 
		   .append("WHERE symt.symbol_text = ? ")
		   .append("and sqlt.comp_unit_id = cu.comp_unit_id ")
		   .append("and mem.member_id = cdu.member_id ")
		   .append("and mem.library_id = lib.library_id ")
		   .append("and lib.site_id = site.site_id ")
		   .append("and sqlcur.comp_unit_id = cdu.comp_unit_id ")
		   .append("and sqlcur.sql_cursor_id = cdu.related_id ")
		   .append("and cdu.cmpnt_type_id = ").append(DmhComponentType.ID_SQL_CURSOR_REFERENCE).append(" ")
		   .append("and cstmt.comp_unit_id = cdu.comp_unit_id ")
		   .append("and cstmt.source_line_no = cdu.source_line_no ")
		   .append("and cstmt.verb_column_no = cdu.verb_column_no ")
		   .append("and stype.stmt_type_id = cstmt.stmt_type_id ")
		   .append("and sqlt.comp_unit_id = sqlcur.comp_unit_id ")
		   .append("and sqlt.sql_table_id = sqlcur.sql_table_id ")
		   .append(declPredicate)
		   .append("ORDER BY ").append(" comp_unit_name, source_line_no ");
		
		// ORDER BY sits after the second SELECT and sorts the whole UNION, so it names output
		// columns rather than table aliases. Both halves must keep the same fifteen columns in the
		// same order.
		return sql.toString();
	}// getReferencesQuery

	
	/** Render SQL Column references as comma-seperated list of hyperlinks. */
	public String getColumnLinks() {
		StringBuffer columns = new StringBuffer();
		DmhResultSet rs = null;
		try {
			StringBuffer sql = new StringBuffer();
			sql.append("SELECT DISTINCT symc.symbol_text as name, sqlc.sql_column_id ")
				.append("FROM $(SCHEMA).dmh_sql_column sqlc ")
				.append(" JOIN $(SCHEMA).dmh_symbol symc ON symc.symbol_id = sqlc.name_sym_id ")
				.append("WHERE sqlc.comp_unit_id = ").append(getKey().getId1())
				.append(" AND sqlc.sql_table_id = ").append(getKey().getId2())
				.append(" ORDER BY name");
			rs = DmhDatabase.executeQuery(sql.toString());
			while (rs.next()) {
				String colName = rs.getString("name");
				int sqlcId = rs.getInt("sql_column_id");
				// A column's key pairs this reference's compile unit id with the column's own id.
				String link = DmhMetaComponentSqlColumnReference.getDetailsLink(new DmhComponentKey(getKey().getId1(), sqlcId), colName, true);
				// Commas go only between entries, so a table with no columns yields an empty
				// string.
				if (columns.length() > 0) columns.append(", ");
				columns.append(link);
			}// while
		} finally {
			if (rs != null) rs.close();
		}// try/finally
		return columns.toString();
	}// getColumnLinks


	/** Get associated links/action for this item (none) */
	public String[] getActions() {
		// This returns an empty array, not null, so callers can iterate it without a check.
		String[] actions = new String[] {
			};
		return actions;
	}// getActions
	
	/**
	 * Gets rows of heading/values for component
	 */
	public String[][] getDetailsHeader() {
		// Four rows cover name, optional DB2 table, columns and optional program. Rows skipped
		// when an option is absent stay null at the end.
		String[][] h = new String[4][2];  
		int i=0;

		// The label is set before the branch, and both branches advance i.
		h[i][0] = DmhMessageText.getText("component_colon", DmhMessageText.getText("metaComponent_name"));
		// Under program scope the name is a details link; otherwise it is plain formatted text.
		if (DmhMetaComponentProgram.isScopedByProgram()) {
			h[i++][1] = DmhMetaComponentSqlTableReference.getDetailsLink(new DmhComponentKey(getKey().getId1(), getKey().getId2()), getLocation(), getSchema(), getName(), false);
		} else {
			h[i++][1] = DmhMetaComponentSqlTableReference.formatSQLTableName(getLocation(), getSchema(), getName());
		}
		
		if (getDB2Table() != null ) {
			h[i][0] = DmhMessageText.getText("component_colon", DmhComponentType.DB2_TABLE.getDescription(this.dmhRequest));
			h[i++][1] = getDB2Table().getDetailsLink();
		}
		
		h[i][0] = DmhMessageText.getText("component_colon", DmhMessageText.getText("component_columns"));
		h[i++][1] = getColumnLinks();
		
		if (DmhMetaComponentProgram.isScopedByProgram()) {
			DmhRequest dmhRequest = DmhRequest.currentRequest();
			dmhRequest.getScope();
			h[i][0] = DmhMessageText.getText("component_colon", DmhComponentType.PROGRAM.getDescription(dmhRequest));
			int cuId = DmhMetaComponentProgram.getScopingProgramId();
			DmhComponentProgram cu = (DmhComponentProgram) DmhModel.makeComponent(dmhRequest, new DmhComponentKey(cuId), DmhComponentType.PROGRAM);
			h[i++][1] = cu.getDetailsLink();
		}

		return h;
		
	}//getDetailsHeader()

	
	/** Render list of references
	 * @param out output stream to write to
	 * @param rsa rsa to render
	 * @param titleText title that should precede the table
	 * @param isShowTopBorder true if you want a border above the title 
	 */
	void renderReferences(PrintWriter out, DmhResultSetArray rsa, String titleText, boolean isShowTopBorder) {
		
		// Set library_name to have friendly name + member line link
		while (rsa.next()) {
			String modifiedFlag = rsa.getString("modified_flag");
			String description = rsa.getString("description");
			// "F" counts as a read and every other flag as a write. Declaration statements among
			// reads keep plain text.
			if (modifiedFlag.equals("F")) {
				// read
			    int stmtTypeId = rsa.getInt("stmt_type_id");
			    if (stmtTypeId != STMT_TYPE_SQL_DECLARE_CURSOR
			    	&& stmtTypeId != 7031 /*incl*/ 
			        && stmtTypeId != STMT_TYPE_SQL_DECLARE_TABLE) {
				   description = "<div class=\"SQL_READ\">" + description + "</div>";
			    }
			} else {
				// write
				description = "<div class=\"SQL_UPDATE\">" + description + "</div>";
			}
			// The description is overwritten in the rsa so the table shows the styled text.
			rsa.setObject("description", description);
			
			DmhComponentLibrary    lib = new DmhComponentLibrary( dmhRequest, rsa.getInt("library_id"), rsa.getString("library_name"));
			DmhComponentMember     mem = new DmhComponentMember( dmhRequest, rsa.getInt("member_id"), rsa.getString("member_name"));
			DmhSourceLocation      src = new DmhSourceLocation( dmhRequest, lib, mem );
			int                  fileLineNo = rsa.getInt("file_line_no");
			src.setMemberLine(fileLineNo);
			// library_name is replaced by the source location link, which is why column 6 gets the
			// source location heading.
			rsa.setObject("library_name", src.getDetailsLink());
		}//while
		
		// The loop above moved the cursor past the last row, so it must be rewound here or the
		// table would render no rows.
		rsa.beforeFirst();
		String siteHeading = DmhMessageText.getText("viewSearchForm_site");
		String programHeading = DmhMessageText.getText("component_program");
		String srclocHeading = DmhMessageText.getText("metaComponent_sourceLocation");
		String typeHeading = DmhMessageText.getText("metaComponent_type");
		DmhViewGenericTable table = new DmhViewGenericTable(dmhRequest, rsa);
		table.setShowTopBorder(isShowTopBorder);
		table.setTitleText(titleText);
		// Heading positions are 1-based into the getReferencesQuery select list: 1 comp_unit_name,
		// 6 library_name, 9 description, 11 site_name. Reordering that list means updating these
		// numbers.
		table.setHeading(1,  programHeading); // compUnit name
		table.setHeading(6,  srclocHeading); // library_name (source location link)
		table.setHeading(9,  typeHeading); // description
		table.setHeading(11, siteHeading); // site name
		// Hidden columns are matched by their upper-case column names and stay in the rsa for the
		// link renderers below.
		table.hideColumnWithHeading("TABLE_NAME");
		table.hideColumnWithHeading("SQL_TABLE_ID");
		table.hideColumnWithHeading("LIBRARY_ID");
		table.hideColumnWithHeading("MEMBER_ID");
		table.hideColumnWithHeading("MEMBER_NAME");
		table.hideColumnWithHeading("FILE_LINE_NO");
		table.hideColumnWithHeading("SOURCE_LINE_NO");
		table.hideColumnWithHeading("MODIFIED_FLAG");
		table.hideColumnWithHeading("STMT_TYPE_ID");
		// Once renamed, the program column can only be found by its new heading, so it is hidden
		// here after setHeading.
		if (DmhMetaComponentProgram.isScopedByProgram()) table.hideColumnWithHeading(programHeading);
		table.renderNameAsDetailsLink(DmhComponentType.PROGRAM, programHeading, "COMP_UNIT_ID");
		table.renderNameAsDetailsLink(DmhComponentType.SITE,    siteHeading, "SITE_ID");
		table.renderPaged(out);
	}// renderReferences
	
	
}// class DmhComponentSqlTableReference
