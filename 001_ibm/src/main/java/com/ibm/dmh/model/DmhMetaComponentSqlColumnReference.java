/*
 * Builds the SQL and HTML pieces for a paged list of SQL column references, each identified by a
 * column name and the name of the table it belongs to. buildcmpntBuildScopedSql produces the list
 * query, and its key1/key3 values feed the $(KEY1)/$(KEY3) parameters of getListRowQuery.
 * RowRenderer then turns each detail row into three cells. For the third cell it runs a fresh
 * count from getListRowRefCountQuery for every rendered row. Scope and request parameters are read
 * from the current DmhRequest, so these methods must run while a request is active.
 */
package com.ibm.dmh.model;

import com.ibm.dmh.uiview.DmhTable;
import com.ibm.dmh.uiview.DmhTableRowRenderer;
import com.ibm.dmh.uiview.DmhView;
import com.ibm.dmh.uiview.DmhViewIPagable;
import com.ibm.dmh.util.DmhException;
import com.ibm.dmh.util.DmhMessageText;
import com.ibm.dmh.util.DmhRequest;

/**
 * This class will be used in creating a custom list
 * for Column references in SQL statements (predicates, select lists, ...)
 */
public
class DmhMetaComponentSqlColumnReference
extends DmhMetaComponent
implements DmhViewIPagable {
    static final String copyright = 
        "Licensed Material - Property of Example Corp\n" +
        "5655-D92\n" +
        "(C) Copyright Example Corp. 2000, 2001\n" +
        "The source code for this program is not published or otherwise\n" +
        "divested of its trade secrets, irrespective of what has been\n" +
        "deposited with the U.S. Copyright Office.";


    /**
     * Width of every list row: getTableRowHeaderData and RowRenderer.getData both size their
     * arrays with it and fill indexes 0 to 2 in the same column order.
     */
    final int MAX_LIST_COLUMNS = 3;

    private static final String KEY =
        " sqlc.name_sym_id as key1, symc.symbol_text as key2, " +
        "value(symt.symbol_text, '') as key3 ";

    public
    DmhMetaComponentSqlColumnReference() {
        // The component type is fixed to SQL_COLUMN_REFERENCE for every instance, and annotation
        // is switched off for this list.
        super(DmhMetaComponentSqlColumnReference.getComponentType());
        super.setAnnotatable(false);
    }

    public static
    DmhComponentType getComponentType() {
        return DmhComponentType.SQL_COLUMN_REFERENCE;
    }

    //~ Business methods --------------------------------------------------

/** Build the scoped SQL for accessing data about this component type.
  */
    public
    String buildcmpntBuildScopedSql(boolean countFlag, 
                                    DmhScope scope,    // null for unscoped
                                    DmhSqlQuery queryModifier) // null for none
    {
        // Holds the generated SQL; it is assigned in exactly one of the two branches below.
        String qs = null;

        // When a count is asked for with nothing to filter on (no advanced predicates, no active
        // scope and no query modifier), a one-row dummy query is returned instead of a count over
        // the column tables.
        if(countFlag == true && needsAdvancedSearchPredicates() == false &&
                (scope == null || scope.isActive() == false) && 
                queryModifier == null) {
            qs = "SELECT 1 FROM SYSIBM.sysdummy1";
        }
        else {

        // Five clause buffers are filled separately and handed to DmhSqlQuery together. Every
        // WHERE fragment begins with " and ", so the fragments can be appended in any order.
        StringBuffer qWhat = new StringBuffer(128);
        StringBuffer qFrom = new StringBuffer(128);
        StringBuffer qWhere = new StringBuffer(256);
        StringBuffer qGroup = new StringBuffer(128);
        StringBuffer qOrder = new StringBuffer(128);

        DmhSqlQuery query = new DmhSqlQuery();

        query.setCountRequested(countFlag);
        query.setDistinctRequested(true);
        query.setOptimizeFor1RowRequested(true);

        // The key aliases are what the list exposes: key1 is the column-name symbol id, key2 is
        // its text, and key3 is the table name or '' when there is none. key1 and key3 later feed
        // getListRowQuery.
        qWhat.append(
            " sqlc.name_sym_id as key1, symc.symbol_text as key2, " +
            "value(symt.symbol_text, '') as key3 ");

        qFrom.append
            (" $(SCHEMA).dmh_sql_column sqlc ");
        qFrom.append
            (" JOIN $(SCHEMA).dmh_symbol symc ON symc.symbol_id = sqlc.name_sym_id ");
        // Both joins to the table side are outer joins, so a column whose statement names no SQL
        // table, or whose table has no name symbol, still appears, with key3 = ''.
        qFrom.append(" LEFT OUTER JOIN $(SCHEMA).dmh_sql_table sqlt ON sqlt.sql_table_id = sqlc.sql_table_id and ");
        qFrom.append("           sqlt.comp_unit_id = sqlc.comp_unit_id ");
        qFrom.append(" LEFT OUTER JOIN $(SCHEMA).dmh_symbol symt ON symt.symbol_id = sqlt.fullname_sym_id ");
        // SCHEMA customization is enabled

        // build the list of required constraints using these criteria,
        // ignoring the criteria that are not present / defined.
        if (scope != null) {
            if (scope.getApplication() != null) {
                // Node-only application scope matches compile units of members attached directly
                // to the application. The else branch instead goes through dmh_appl_closure, which
                // also takes in members of descendant applications.
                if (scope.getApplicationNodeOnly()) {
                    qWhere.append(" and sqlc.comp_unit_id in ");
                    qWhere.append("   (select cu.comp_unit_id               ");
                    qWhere.append("      from $(SCHEMA).dmh_appl_cmpnt   ac ");
                    qWhere.append("         , $(SCHEMA).dmh_compile_unit cu ");
                    qWhere.append("     where ac.application_id = ");
                    // The application key is concatenated directly into the SQL text rather than
                    // bound as a parameter.
                    qWhere.append(scope.getApplication().getKey().toString());
                    qWhere.append("       and ac.cmpnt_type_id  = ");
                    qWhere.append(DmhComponentType.MEMBER);
                    qWhere.append("       and ac.related_id_1   = cu.member_id ");
                    qWhere.append("       and ac.related_id_2   = 0          ) ");
                }
                else {
                    qWhere.append(" and sqlc.comp_unit_id in ");
                    qWhere.append("   (select cu.comp_unit_id                 ");
                    qWhere.append("      from $(SCHEMA).dmh_appl_closure apcl ");
                    qWhere.append("         , $(SCHEMA).dmh_appl_cmpnt   ac   ");
                    qWhere.append("         , $(SCHEMA).dmh_compile_unit cu   ");
                    qWhere.append("     where apcl.application_id = ");
                    qWhere.append(scope.getApplication().getKey().toString());
                    qWhere.append("       and apcl.descend_appl_id = ac.application_id ");
                    qWhere.append("       and ac.cmpnt_type_id  = ");
                    qWhere.append(DmhComponentType.MEMBER);
                    qWhere.append("       and ac.related_id_1   = cu.member_id ");
                    qWhere.append("       and ac.related_id_2   = 0          ) ");
                }
            }

            // Site scope keeps a column only if its compile unit's member lives in a library
            // belonging to that site, checked with a correlated EXISTS.
            if (scope.getSite() != null) {
                qWhere.append(" and exists                                          ");
                qWhere.append("   (select cu.comp_unit_id                           ");
                qWhere.append("      from $(SCHEMA).dmh_member       mem            ");
                qWhere.append("         , $(SCHEMA).dmh_library      lib            ");
                qWhere.append("         , $(SCHEMA).dmh_compile_unit cu             ");
                qWhere.append("     where sqlc.comp_unit_id = cu.comp_unit_id       ");
                qWhere.append("       and cu.member_id      = mem.member_id         ");
                qWhere.append("       and mem.library_id    = lib.library_id        ");
                qWhere.append("       and lib.site_id       = ");
                qWhere.append(scope.getSite().getKey().toString());
                qWhere.append("   ) ");
            }

            if (scope.getProject() != null) {
                StringBuffer qProj = new StringBuffer(255);

                qProj.append(" ( select distinct ");
                qProj.append("    ci.related_id_1 as key1, ci.related_id_2 as key2 ");
                qProj.append("   FROM $(SCHEMA).dmh_change_impact ci ");
                qProj.append("   WHERE ci.project_id = ");
                qProj.append(scope.getProject().getKey().toString());
                qProj.append("     and ci.cmpnt_type_id = ");
                qProj.append(DmhComponentType.SQL_COLUMN_REFERENCE);
                qProj.append(" ) as imp, ");
                // The derived table "imp" goes to the front of FROM with a trailing comma, so it
                // is cross-joined with the sqlc join chain and tied to it only by the two
                // predicates inserted below.
                qFrom.insert(0, (Object) qProj);

                qWhere.insert(0, " and imp.key1 = sqlc.comp_unit_id  ");
                // Because both inserts go at position 0, this key2 predicate ends up in front of
                // the key1 predicate, ahead of everything already in qWhere.
                qWhere.insert(0, " and imp.key2 = sqlc.sql_column_id ");
            }

            // Add the advanced search predicates before the name pattern.
            addAdvancedSearchPredicates(qWhat, qFrom, qWhere);

            if (scope.getPattern() != null) {
                // The name pattern is matched against the column name text (symc). The table-name
                // pattern from the advanced search is applied separately to symt.
                qWhere.append(DmhModel.createWhereClause
                              (scope.getPattern(), "and", "symc.symbol_text"));
            }
        }

        if (countFlag == false) {
            // Rows are ordered by column name, then table name; count queries get no ORDER BY.
            qOrder.append(" key2, key3 ");
        }

        query.setClauses(qWhat, qFrom, qWhere, qGroup, qOrder);

        // The caller's modifier is applied after all clauses are set, so it can adjust the
        // finished clause set before SQL is generated.
        query.modifyUsing(queryModifier);

        qs = query.generateSQL().toString();

        }
        return qs;
    }

    /** Tells whether the detailed / advanced search adds predicates.
     * @return boolean True iff advanced search predicates are needed.
     */
    boolean needsAdvancedSearchPredicates() {
        // A non-empty db2_table request parameter is enough to need advanced predicates. Otherwise
        // the inherited criteria decide.
        boolean changed = false;
        DmhRequest dmhRequest = DmhRequest.currentRequest();

        String db2_table = dmhRequest.getParameter("db2_table");
        if (db2_table != null && db2_table.length() > 0) {
            changed = true;
        }
        else {
            changed = super.needsAdvancedSearchPredicates();
        }
        return changed;
    }

    void addAdvancedSearchPredicates(StringBuffer qWhat,
                                     StringBuffer qFrom,
                                     StringBuffer qWhere) {
        DmhRequest dmhRequest = DmhRequest.currentRequest();

        String db2_table = dmhRequest.getParameter("db2_table");
        
        // The db2_table value is turned into a pattern clause on the table name
        // (symt.symbol_text), with the extra true flag passed to createWhereClause. An empty value
        // adds nothing.
        if (db2_table != null && db2_table.equals("") == false) {
            qWhere.append
                (DmhModel.createWhereClause
                 (db2_table, "and", "symt.symbol_text", true));
        }

        // The inherited predicates are keyed on the compile unit id column. Both remaining column
        // arguments are null for this component type.
        super.addAdvancedSearchPredicates(qWhat, qFrom, qWhere,
                                          "sqlc.comp_unit_id", null, null,
                                          getComponentType());
    }

    /** This method gets the query which should be run in order to return the set
     * of rows to be looked at for a particular row in the list.
     * The query uses $(KEY1) and $(KEY3) as parameters.
     * The query must return the component name in the first column.
     */
    public final String getListRowQuery(DmhRequest dmhRequest) {

        // The dmhRequest argument is not used; the query is the same for every request.
        StringBuffer sql = new StringBuffer(1024);

        sql.append    ("SELECT DISTINCT ")
           .append    ("  symc.symbol_text as col_name ")
           .append    (", value(symt.symbol_text, '') as table_name ")
           .append    (", 0 as references ")
           .append    (", sqlc.comp_unit_id ")
           .append    (", sqlc.sql_table_id ")
           .append    (", sqlc.sql_column_id ")
           .append    (", sqlc.db2_table_id ")
           .append    (", sqlc.db2_column_id ")
           .append    ("FROM $(SCHEMA).dmh_sql_column sqlc ")
           .append
           (" JOIN $(SCHEMA).dmh_symbol symc ON symc.symbol_id = sqlc.name_sym_id ")
           .append
           (" LEFT OUTER JOIN $(SCHEMA).dmh_sql_table sqlt ON ")
           .append("   sqlt.comp_unit_id = sqlc.comp_unit_id")
           .append("   and sqlt.sql_table_id = sqlc.sql_table_id ")
           .append
           (" LEFT OUTER JOIN $(SCHEMA).dmh_symbol symt ON symt.symbol_id = sqlt.fullname_sym_id ")
           .append("WHERE  sqlc.name_sym_id = $(KEY1) and " +
                   "value(symt.symbol_text, '') = $(KEY3) ");

        return(sql.toString());
    }

    public String getListRowRefCountQuery() {

        DmhRequest dmhRequest = DmhRequest.currentRequest();
        DmhScope scope = dmhRequest.getScope();
        // Stays empty unless program scoping is active, in which case it limits the counted
        // statements by statement type through the stype alias.
        String declPredicate = "";

        if(DmhMetaComponentProgram.isScopedByProgram()) {
            declPredicate = 
                DmhComponentSqlTableReference.getStatementTypePredicates
                ("stype", 1);
        }

        String qs = null;

        StringBuffer qWhat = new StringBuffer(128);
        StringBuffer qFrom = new StringBuffer(128);
        StringBuffer qWhere = new StringBuffer(256);
        StringBuffer qGroup = new StringBuffer(128);
        StringBuffer qOrder = new StringBuffer(128);

        DmhSqlQuery query = new DmhSqlQuery();

        query.setDistinctRequested(true);
        query.setOptimizeFor1RowRequested(true);

        // Counts data-use rows for one column/table name pair. Group by on the two symbol ids
        // yields one count per pair.
        qWhat.append(" count(*) as references ");

        qFrom
            .append(" $(SCHEMA).dmh_sql_column sqlc ")
            .append(" JOIN $(SCHEMA).dmh_symbol symc ON symc.symbol_id = sqlc.name_sym_id ")
            .append(" LEFT OUTER JOIN $(SCHEMA).dmh_sql_table sqlt ON ")
            .append("   sqlt.comp_unit_id = sqlc.comp_unit_id")
            .append("   and sqlt.sql_table_id = sqlc.sql_table_id")
            .append		(" LEFT OUTER JOIN $(SCHEMA).dmh_symbol symt ON symt.symbol_id = sqlt.fullname_sym_id ")
            .append(", $(SCHEMA).dmh_cu_data_use cdu ")
            .append(", $(SCHEMA).dmh_cu_stmt stmt ")
            .append(", $(SCHEMA).dmh_stmt_type stype ")
            .append(", $(SCHEMA).dmh_compile_unit cu ");

        qWhere
            .append(" and (value(symt.symbol_text, '') = ? and symc.symbol_text = ? ")
            .append(" and cdu.comp_unit_id = sqlc.comp_unit_id")
            .append(" and cdu.cmpnt_type_id = ").append(DmhComponentType.ID_SQL_COLUMN_REFERENCE)
            .append(" and cdu.related_id = sqlc.sql_column_id")
            .append(" and stmt.comp_unit_id = cdu.comp_unit_id")
            .append(" and stmt.source_line_no = cdu.source_line_no")
            .append(" and stmt.verb_column_no = cdu.verb_column_no")
            .append(" and stype.stmt_type_id = stmt.stmt_type_id")
            .append(" and cu.comp_unit_id = sqlc.comp_unit_id) ")
            .append(declPredicate);

        qGroup.append(" symc.symbol_id, symt.symbol_id ");


        // These scope filters repeat those of buildcmpntBuildScopedSql, so the reference count
        // respects the same application, site and project limits as the list.
        if (scope != null) {
            if (scope.getApplication() != null) {
                if (scope.getApplicationNodeOnly()) {
                    qWhere.append(" and sqlc.comp_unit_id in ");
                    qWhere.append("   (select cu.comp_unit_id               ");
                    qWhere.append("      from $(SCHEMA).dmh_appl_cmpnt   ac ");
                    qWhere.append("         , $(SCHEMA).dmh_compile_unit cu ");
                    qWhere.append("     where ac.application_id = ");
                    qWhere.append(scope.getApplication().getKey().toString());
                    qWhere.append("       and ac.cmpnt_type_id  = ");
                    qWhere.append(DmhComponentType.MEMBER);
                    qWhere.append("       and ac.related_id_1   = cu.member_id ");
                    qWhere.append("       and ac.related_id_2   = 0          ) ");
                }
                else {
                    qWhere.append(" and sqlc.comp_unit_id in ");
                    qWhere.append("   (select cu.comp_unit_id                 ");
                    qWhere.append("      from $(SCHEMA).dmh_appl_closure apcl ");
                    qWhere.append("         , $(SCHEMA).dmh_appl_cmpnt   ac   ");
                    qWhere.append("         , $(SCHEMA).dmh_compile_unit cu   ");
                    qWhere.append("     where apcl.application_id = ");
                    qWhere.append(scope.getApplication().getKey().toString());
                    qWhere.append("       and apcl.descend_appl_id = ac.application_id ");
                    qWhere.append("       and ac.cmpnt_type_id  = ");
                    qWhere.append(DmhComponentType.MEMBER);
                    qWhere.append("       and ac.related_id_1   = cu.member_id ");
                    qWhere.append("       and ac.related_id_2   = 0          ) ");
                }
            }

            if (scope.getSite() != null) {
                qWhere.append(" and exists                                          ");
                qWhere.append("   (select cu.comp_unit_id                           ");
                qWhere.append("      from $(SCHEMA).dmh_member       mem            ");
                qWhere.append("         , $(SCHEMA).dmh_library      lib            ");
                qWhere.append("         , $(SCHEMA).dmh_compile_unit cu             ");
                qWhere.append("     where sqlc.comp_unit_id = cu.comp_unit_id       ");
                qWhere.append("       and cu.member_id      = mem.member_id         ");
                qWhere.append("       and mem.library_id    = lib.library_id        ");
                qWhere.append("       and lib.site_id       = ");
                qWhere.append(scope.getSite().getKey().toString());
                qWhere.append("   ) ");
            }

            if (scope.getProject() != null) {
                StringBuffer qProj = new StringBuffer(255);

                qProj.append(" ( select distinct ");
                qProj.append("    ci.related_id_1 as key1, ci.related_id_2 as key2 ");
                qProj.append("   FROM $(SCHEMA).dmh_change_impact ci ");
                qProj.append("   WHERE ci.project_id = ");
                qProj.append(scope.getProject().getKey().toString());
                qProj.append("     and ci.cmpnt_type_id = ");
                qProj.append(DmhComponentType.SQL_COLUMN_REFERENCE);
                qProj.append(" ) as imp, ");
                qFrom.insert(0, (Object) qProj);

                qWhere.insert(0, " and imp.key1 = sqlc.comp_unit_id  ");
                qWhere.insert(0, " and imp.key2 = sqlc.sql_column_id ");
            }

            // Program scoping additionally pins the count to the scoping program's compile unit
            // id. This happens only inside the non-null scope branch.
            if(DmhMetaComponentProgram.isScopedByProgram()) {
                int cuId = DmhMetaComponentProgram.getScopingProgramId();
                qWhere.append(new StringBuffer()
                              .append(" and cu.comp_unit_id = ")
                              .append(cuId)
                              .toString());
            }
        }

        query.setClauses(qWhat, qFrom, qWhere, qGroup, qOrder);

        // No ORDER BY and no query modifier are applied here; the result is a single count row per
        // name pair.
        qs = query.generateSQL().toString();

        return qs;
    }

    public
    String[] getTableRowHeaderData(DmhRequest dmhRequest) {
        String[] h = new String[MAX_LIST_COLUMNS];

        int i = 0;

            // Header order matches the cells filled by RowRenderer.getData: column, table,
            // reference count.
            h[i++] = DmhComponentType.DB2_COLUMN.getDescription(dmhRequest);
            h[i++] = DmhComponentType.DB2_TABLE.getDescription(dmhRequest);
            h[i++] = DmhMessageText.getText("metaComponent_references");

        return(h);
    }

    /**
     * Inner class so that getData can call the enclosing instance's getListRowRefCountQuery.
     */
    class RowRenderer
        extends DmhTableRowRenderer {
        RowRenderer(DmhTable table) {
            super(table);
        }

        public
        Object[] getData(DmhResultSet rs) throws DmhException
        {
            // Every slot is filled below, so the returned array has no null cells.
            String[] data = new String[MAX_LIST_COLUMNS];
            String location = "";
            String schema = "";

            String tableName = rs.getString("table_name");
            String colName = rs.getString("col_name");

            int cuId = rs.getInt("comp_unit_id");
            int sqltId = rs.getInt("sql_table_id");
            int columnId = rs.getInt("sql_column_id");
            int db2TableId = rs.getInt("db2_table_id");
            int db2ColumnId = rs.getInt("db2_column_id");

            // Looks up the catalog column by its DB2 table and column ids. A null result means the
            // reference could not be resolved to a catalog column.
            DmhComponentDB2Column c = 
                DmhMetaComponentDB2Column.getDB2Column(db2TableId,
                                                       db2ColumnId);

            // Without a catalog column the name is shown as plain text; otherwise it becomes a
            // details link.
            if(c == null) {
                data[0] = colName;
            }
            else {
                data[0] = 
                    DmhMetaComponentDB2Column.getDetailsLink(c.getKey(), 
                                                             colName, true);
            }

            // The table cell becomes a link only when the reference has an SQL table (sqltId not
            // 0) and the catalog column was found. Otherwise it shows the raw name, or the "not
            // applicable" text when the name is '' (for example a column with no table, where
            // value() returns '').
            if(sqltId == 0 || c == null) {
                if(tableName == null || tableName.equals("")) {
                    data[1] = DmhMessageText.getText("component_na");
                }
                else {
                    data[1] = tableName;
                }
            }
            else {
                data[1] = 
                    DmhMetaComponentDB2Table.getDetailsLink
                    (c.getDB2Table().getType().getId(), 
                     new DmhComponentKey(db2TableId), tableName, true);
            }
            // The count SQL is rebuilt and executed once for every rendered row. Its two
            // parameters are bound in the order the ? markers expect.
            String sql = DmhMetaComponentSqlColumnReference.this.getListRowRefCountQuery();
            int references = DmhDatabase.executeReusableQueryForSingleInt
                (sql, new Object[] {tableName, colName });

            data[2] = String.valueOf(references);

            return data;
        }
    }

    public static
    String getDetailsLink(DmhComponentKey key, String colName, 
                          boolean isScoped) {
        DmhRequest dmhRequest = DmhRequest.currentRequest();

        // The component type code in the URL is fixed; the key is appended as its string form.
        String linkData = "DmhPageServlet?pagetype=details&cmpntType=14";

        linkData = linkData + "&key=" + key.toString();

        // add scope if set
        if(isScoped && DmhMetaComponentProgram.isScopedByProgram()) {
            linkData = linkData + "&scope=" + 
                dmhRequest.getScope().toString();
        }
        // colName becomes the visible link text around the built servlet URL.
        linkData = DmhView.makeServletLink(dmhRequest, linkData, colName);

        return linkData;
    }

    public DmhTableRowRenderer getRowRenderer(DmhTable table) {
        return(new RowRenderer(table));
    }

    /**
     * Returns false: this list does not support an unscoped total.
     */
    public boolean supportsUnscopedTotal() {
        return(false);
    }

    public static
        DmhComponentSqlColumnReference getSqlColumnReference(int db2TableId,
                                                             int db2ColumnId)
    {
        DmhComponentSqlColumnReference result = null;
        DmhResultSet rs = null;
        DmhRequest dmhRequest = DmhRequest.currentRequest();

        try {
            // Looks up a reference by the DB2 table and column ids it resolved to. Only the first
            // row is read, so when several references share the pair, whichever the database
            // returns first is used.
            String sql =
                "SELECT sqlc.comp_unit_id, sqlc.sql_column_id, symc.symbol_text as name " +
                " FROM $(SCHEMA).dmh_sql_column sqlc " +
                "   JOIN $(SCHEMA).dmh_symbol symc ON symc.symbol_id = sqlc.name_sym_id " +
                " WHERE sqlc.db2_table_id = ? and db2_column_id = ? OPTIMIZE FOR 1 ROW";

            rs = DmhDatabase.executeReusableQuery
                (sql, new Object[] { new Integer(db2TableId), 
                                     new Integer(db2ColumnId) });

            if (rs.next()) {
                int cuId = rs.getInt("comp_unit_id");
                int columnId = rs.getInt("sql_column_id");
                String name = rs.getString("name");

                // The component key is built from the compile unit id and the SQL column id, the
                // two columns that identify a dmh_sql_column row here.
                String key = new DmhComponentKey(cuId, columnId).toString();

                result = new DmhComponentSqlColumnReference(dmhRequest, key,
                                                            name);
            }
        }
        finally {
            // The finally block closes the result set on both normal return and exception. The
            // null check covers a failure before the query returned.
            if (rs != null) {
                rs.close();
            }
        }
        // Returns null when no reference matches the ids.
        return result;
    }

    public static
    String getSqlColumnReferenceLink(int db2TableId, int db2ColumnId)    {
        // The fallback is a non-breaking space, so an HTML cell still has content when no
        // reference exists.
        String result = "&nbsp;";

        DmhComponentSqlColumnReference sqlc =
            getSqlColumnReference(db2TableId, db2ColumnId);

        if (sqlc != null) {
            result = sqlc.getDetailsLink();
        }
        return result;
    }
}
