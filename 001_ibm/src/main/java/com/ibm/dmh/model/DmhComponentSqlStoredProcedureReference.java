/*
 * Models one reference from a compile unit to an SQL stored procedure, keyed by a compile unit id
 * and a procedure id. Getters fill the name, location, schema and linked DB2 stored procedure on
 * demand through one query in getInfo, triggered by a sentinel check. getDetailsHeader turns those
 * values into label and value rows for a details page. renderDetails runs getReferencesQuery with
 * this reference's name, rewrites some cells of each row as HTML, and passes the rows to a paged
 * generic table.
 */
package com.ibm.dmh.model;

import com.ibm.dmh.uiview.DmhViewGenericTable;
import com.ibm.dmh.util.DmhMessageText;
import com.ibm.dmh.util.DmhRequest;

import java.io.PrintWriter;

public class DmhComponentSqlStoredProcedureReference extends DmhComponent {

    static final String copyright =
        "Licensed Material - Property of Contoso\n" +
        "5655-D92\n" +
        "(C) Copyright Contoso Ltd. 2000, 2002\n" +
        "The source code for this program is not published or otherwise\n" +
        "divested of its trade secrets, irrespective of what has been\n" +
        "deposited with the U.S. Copyright Office.";

	private DmhComponentSqlStoredProcedureReference() {
        super(null, null, (DmhComponentKey)null);
     }

	public DmhComponentSqlStoredProcedureReference(DmhRequest dmhRequest, DmhComponentKey key) {
		super(dmhRequest, DmhComponentType.SQL_STORED_PROCEDURE_REFERENCE, key);
	}
	/**
	 * Both the int and String key forms build a fresh DmhComponentKey; getInfo later reads
	 * getId1() as the compile unit id and getId2() as the procedure id.
	 */
	public DmhComponentSqlStoredProcedureReference(DmhRequest dmhRequest, int id) {
		super(dmhRequest, DmhComponentType.SQL_STORED_PROCEDURE_REFERENCE, new DmhComponentKey(id));
	}
    public DmhComponentSqlStoredProcedureReference(DmhRequest dmhRequest, String keyString) {
        super(dmhRequest, DmhComponentType.SQL_STORED_PROCEDURE_REFERENCE, new DmhComponentKey(keyString));
    }
    /**
     * Setting name here means getLocation and getSchema will not run getInfo, because they only
     * load while name is still null.
     */
    public DmhComponentSqlStoredProcedureReference(DmhRequest dmhRequest, String keyString, String componentName) {
        super(dmhRequest, DmhComponentType.SQL_STORED_PROCEDURE_REFERENCE, new DmhComponentKey(keyString));
        this.name = componentName;
    }

    public String getNameFromDB() {
        getInfo();
        return name;
    }

    String getKeySqlPhrase() {
        return DmhMetaComponentSqlStoredProcedureReference.getKeySqlPhrase(getKey().toString());
    }

    String location = null;
    String schema = null;
    /**
     * The value -1 means "not loaded yet"; getDB2StoredProcedure and getDescription use it to
     * decide whether to run getInfo.
     */
    int db2StoredProcedureId = -1;
    DmhComponentDB2StoredProcedure db2StoredProcedure = null;
    private String description = null;

    public String getLocation() {
        if (name == null) {
            getInfo();
        }
        return location;
    }
    public String getSchema() {
        if (name == null) {
            getInfo();
        }
        return schema;
    }

    public DmhComponentDB2StoredProcedure getDB2StoredProcedure() {
        if (db2StoredProcedureId == -1) {
            getInfo();
        }
        return db2StoredProcedure;
    }

    /**
     * Queries dmh_sql_proc joined to dmh_symbol for the single row matching both key parts, then
     * fills name and the DB2 procedure id and object. Location and schema are always set to empty
     * strings here, not read from the row. The result set is closed in the finally block even if
     * reading a column throws.
     */
    private void getInfo() {
        StringBuffer sql = new StringBuffer ();
        sql.append("SELECT ")
            .append("  sqlsp.db2_proc_id ")
            .append(", symsp.symbol_text as name ")
            .append("FROM $(SCHEMA).dmh_sql_proc sqlsp ")
            .append(" JOIN $(SCHEMA).dmh_symbol symsp ON symsp.symbol_id = sqlsp.fullname_sym_id ")
            .append("WHERE ")
            .append(" sqlsp.comp_unit_id = ")
            .append(getKey().getId1())
            .append(" ")
            .append("and sqlsp.sql_proc_id = ")
            .append(getKey().getId2());

        DmhResultSet rs = null;
        try {
            rs = DmhDatabase.executeQuery(sql.toString());
            rs.next();
            location = "";
            schema = "";
            name = rs.getString("name");
            db2StoredProcedureId = rs.getInt("db2_proc_id");
            db2StoredProcedure = DmhMetaComponentDB2StoredProcedure.getDB2StoredProcedure(db2StoredProcedureId);
        } finally {
            if (rs != null) rs.close();
        }
    }

    public String getDescription() {
        if (db2StoredProcedureId == -1) {
            getInfo();
        }
        return this.description;
    }

    public String[] getActions() {
        return new String[0];
    }

    /**
     * Allocates seven label and value rows but fills at most three; rows never reached stay null.
     * For example, a program-scoped reference with a DB2 procedure fills rows 0 (component), 1
     * (DB2 procedure) and 2 (program), leaving rows 3 to 6 null.
     */
    public String[][] getDetailsHeader() {
        int DETAILS_COUNT = 7;

        String[][] details = new String[DETAILS_COUNT][2];
        int row = 0;
        // The label for row 0 is written before either branch, so both branches only need to
        // supply the value and advance row.
        details[row][0] = DmhMessageText.getText("component_colon", getType().getDescription(dmhRequest).trim());
        if (DmhMetaComponentProgram.isScopedByProgram()) {
            details[row++][1] = DmhMetaComponentSqlStoredProcedureReference.getDetailsLink(
                new DmhComponentKey(getKey().getId1(), getKey().getId2()), getLocation(), getSchema(), getName(), false);
        }
        else {
            details[row++][1] = getName();
        }
        // getDB2StoredProcedure may run getInfo again if the id is still -1, so this and the next
        // call can both hit the database.
        if (getDB2StoredProcedure() != null) {
            details[row][0] = DmhMessageText.getText(
                "component_colon", DmhComponentType.DB2_STORED_PROCEDURE.getDescription(dmhRequest));
            details[row++][1] = getDB2StoredProcedure().getDetailsLink();
        }
        if (DmhMetaComponentProgram.isScopedByProgram()) {
            // This local shadows the dmhRequest field, so the program label and component below
            // use the current request.
            DmhRequest dmhRequest = DmhRequest.currentRequest();
            dmhRequest.getScope();
            {
                details[row][0] = DmhMessageText.getText("component_colon", DmhComponentType.PROGRAM.getDescription(dmhRequest));
                // The scoping program id becomes a new PROGRAM component whose details link fills
                // the third possible row.
                int cuId = DmhMetaComponentProgram.getScopingProgramId();
                DmhComponentProgram cu = (DmhComponentProgram)
                    DmhModel.makeComponent(dmhRequest, new DmhComponentKey(cuId), DmhComponentType.PROGRAM);
                details[row++][1] = cu.getDetailsLink();
            }
        }
        return details;
    }

	/**
	 * Builds SQL with one bind parameter, the procedure's symbol text. It lists every use of that
	 * procedure with its program, library, member, site, statement type and line numbers, sorted
	 * by compile unit name and then source line.
	 */
	public static final String getReferencesQuery(DmhRequest dmhRequest) {
		final StringBuffer sql = new StringBuffer(1024);
        // The predicate is appended directly after "WHERE 1=1 ", so it must be empty or start with
        // a conjunction such as "and".
        String cuPredicate = DmhMetaComponentSqlStoredProcedureReference.getCUScopingPredicate(dmhRequest);
		sql.append("SELECT DISTINCT ")
		.append("  cu.comp_unit_name ")
		.append(", sqlsp.comp_unit_id ")
		.append(", symsp.symbol_text as proc_name ")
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
		.append("FROM (SELECT * FROM $(SCHEMA).dmh_sql_proc ")
        .append("WHERE 1=1 ")
        .append(cuPredicate)
        .append(") sqlsp ")
		.append("  JOIN $(SCHEMA).dmh_symbol symsp ON symsp.symbol_id = sqlsp.fullname_sym_id ")
		.append(", $(SCHEMA).dmh_library lib ")
		.append(", $(SCHEMA).dmh_member mem ")
		.append(", $(SCHEMA).dmh_compile_unit cu ")
        .append(", $(SCHEMA).dmh_site site ")
		.append(", $(SCHEMA).dmh_cu_data_use cdu ")
		.append(", $(SCHEMA).dmh_cu_stmt cstmt ")
		.append(", $(SCHEMA).dmh_stmt_type stype ")
		.append("WHERE symsp.symbol_text = ? ")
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
        .append("and stype.stmt_type_id <> 7030 ")
		.append("ORDER BY ")
		.append(" comp_unit_name, source_line_no ");
		// The select list order matters. Counted from 1, renderReferences' headings at 1, 6, 9 and
		// 11 fall on comp_unit_name, library_name, description and site_name.
		return sql.toString();
	}

    public void renderDetails(PrintWriter out) {
        renderReferences(out, true);
    }

    /**
     * The loop reads only rsa, after rs has been closed in the finally block.
     */
    void renderReferences(PrintWriter out, boolean isShowTopBorder) {

        DmhResultSet rs = null;
        DmhResultSetArray rsa = null;
        String sql = DmhComponentSqlStoredProcedureReference.getReferencesQuery(dmhRequest);
        try {
            rs = DmhDatabase.executeReusableQuery(sql, new Object[]{getName()});
            rsa = DmhResultSetArray.create(rs);
        } finally {
            if (rs != null) rs.close();
        }
        // mark unmodified uses as reads (except statement types 7030-7032) and modified uses as updates
        while (rsa.next()) {
            String modifiedFlag = rsa.getString("modified_flag");
            String description = rsa.getString("description");
            // A flag of "F" marks an unmodified use. Any other value goes to the else branch and
            // is shown as an update whatever its statement type.
            if (modifiedFlag.equals("F")) {
                int stmtTypeId = rsa.getInt("stmt_type_id");
                // Unmodified rows of these three statement types keep their plain description with
                // no read styling. Any other type with flag "F" is wrapped in the SQL_READ div.
                if (stmtTypeId != DmhComponentSqlTableReference.STMT_TYPE_SQL_DECLARE_CURSOR
                    && stmtTypeId != 7031
                    && stmtTypeId != DmhComponentSqlTableReference.STMT_TYPE_SQL_DECLARE_TABLE ) {

                    description = new StringBuffer()
                        .append("<div class=\"SQL_READ\">")
                        .append(description)
                        .append("</div>")
                        .toString();
                }
            }
            else {
                description = new StringBuffer()
                    .append("<div class=\"SQL_UPDATE\">")
                    .append(description)
                    .append("</div>")
                    .toString();
            }
            // The cell is overwritten in place, so the table renders the styled HTML rather than
            // the raw description.
            rsa.setObject("description", description);
            // make location link
            DmhComponentLibrary lib = new DmhComponentLibrary(dmhRequest, rsa.getInt("library_id"), rsa.getString("library_name"));
            DmhComponentMember mem = new DmhComponentMember(dmhRequest, rsa.getInt("member_id"), rsa.getString("member_name"));
            DmhSourceLocation src = new DmhSourceLocation(dmhRequest, lib, mem);
            int fileLineNo = rsa.getInt("file_line_no");
            // Setting file_line_no makes the source link point at that line of the member. The
            // link then replaces the library_name cell, which is the column headed "source
            // location".
            src.setMemberLine(fileLineNo);
            rsa.setObject("library_name", src.getDetailsLink());
        }

        // The rewrite loop leaves the cursor past the last row. Rewinding lets the table render
        // from the first row.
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
        // These columns are still needed for links and styling but are hidden from view.
        table.hideColumnWithHeading("PROC_NAME");
        table.hideColumnWithHeading("SQL_PROC_ID");
        table.hideColumnWithHeading("LIBRARY_ID");
        table.hideColumnWithHeading("MEMBER_ID");
        table.hideColumnWithHeading("MEMBER_NAME");
        table.hideColumnWithHeading("FILE_LINE_NO");
        table.hideColumnWithHeading("SOURCE_LINE_NO");
        table.hideColumnWithHeading("MODIFIED_FLAG");
        table.hideColumnWithHeading("STMT_TYPE_ID");
        // In program scope the header already names the program, so the program column is hidden.
        if (DmhMetaComponentProgram.isScopedByProgram()) {
            table.hideColumnWithHeading(programHeading);
        }
        // The program and site name columns become details links, keyed by the COMP_UNIT_ID and
        // SITE_ID values of each row.
        table.renderNameAsDetailsLink(DmhComponentType.PROGRAM, programHeading, "COMP_UNIT_ID");
        table.renderNameAsDetailsLink(DmhComponentType.SITE, siteHeading, "SITE_ID");
        table.renderPaged(out);
    }
}
