package com.ibm.dmh.model;

import com.ibm.dmh.uiview.DmhTable;
import com.ibm.dmh.uiview.DmhTableRowRenderer;
import com.ibm.dmh.uiview.DmhViewComponentList;
import com.ibm.dmh.uiview.DmhViewGenericTable;
import com.ibm.dmh.uiview.DmhViewITabbedContent;
import com.ibm.dmh.util.DmhException;
import com.ibm.dmh.util.DmhMessageText;
import com.ibm.dmh.util.DmhRequest;
import com.ibm.dmh.util.DmhString;
import java.io.PrintWriter;

/**
 * Member view that supplies tab content. The sections below render only for members that are
 * programs (the calls and includes sections check isProgram()) or that are keyed by the compile
 * unit id.
 */
public class DmhComponentMember extends DmhComponent implements
        DmhViewITabbedContent {

    /**
     * Lists the control transfers made by the compile unit of pgm, one row per transfer. Passing
     * -1 for both xferId and xferSeq returns all transfers. If rsa is non-null, rows are appended
     * to it, so its columns must already match the includeProgram layout.
     */
    public static DmhResultSetArray addProgramCalledInfo(
            DmhComponentProgram pgm, int xferId, int xferSeq,
            DmhResultSetArray rsa, boolean includeProgram) {

        DmhRequest dmhRequest = DmhRequest.currentRequest();
        int cuId = pgm.getKey().getId1();
        String xferIdPredicates = "";
        // Both predicates are added together whenever either value is not -1. The second value is
        // then bound as given, even if it is -1.
        if (xferId != -1 || xferSeq != -1) {
            xferIdPredicates = " AND xfer.xfer_id = ? AND xfer.xfer_seq = ?";
        }

        StringBuffer sql = new StringBuffer();
        // Three UNION branches cover transfer types 2, 12 and 43. Each branch must keep the same
        // column order, because UNION matches columns by position and drops duplicate rows. ORDER
        // BY uses the output column names.
        sql.append("SELECT")
                // This pulls the dynamic call identifier
           .append("  sym.symbol_text AS name")
           .append(", xfer.cmpnt_type_id AS type")
           .append(", xfer.related_id AS related_id")
           .append(", xfer.transfer_type")
           .append(", cu.comp_unit_id")
           .append(", cu.comp_unit_name")
           .append(", xfer.xfer_id").append(", xfer.xfer_seq")
           .append(" FROM")
           .append("  $(SCHEMA).dmh_control_xfer xfer")
           .append(", $(SCHEMA).dmh_data_elmt_alas dea")
           .append(", $(SCHEMA).dmh_symbol sym")
           .append(", $(SCHEMA).dmh_compile_unit cu")
           .append(" WHERE")
           .append("     xfer.comp_unit_id = ?") // cu id
           // cu join
           .append(" AND xfer.comp_unit_id = dea.comp_unit_id")
           .append(" AND xfer.cmpnt_type_id = 2")
           .append(" AND xfer.related_id = dea.alias_id")
           .append(" AND dea.symbol_id = sym.symbol_id")
           // cu join
           .append(" AND xfer.comp_unit_id = cu.comp_unit_id")
           .append(xferIdPredicates)
           .append(" UNION")
           // This pulls statically-linked calls
           .append(" SELECT")
           .append("  lit.literal_text AS name")
           .append(", xfer.cmpnt_type_id AS type")
           .append(", xfer.related_id AS related_id")
           .append(", xfer.transfer_type")
           .append(", cu.comp_unit_id")
           .append(", cu.comp_unit_name")
           .append(", xfer.xfer_id").append(", xfer.xfer_seq")
           .append(" FROM")
           .append("  $(SCHEMA).dmh_control_xfer xfer")
           .append(", $(SCHEMA).dmh_compile_unit cu")
           .append(", $(SCHEMA).dmh_literal lit")
           .append(" WHERE")
           .append("     xfer.comp_unit_id = ?") // cu id
           .append(" AND xfer.cmpnt_type_id = 12")
           .append(" AND xfer.related_id = lit.literal_id")
           // cu join
           .append(" AND xfer.comp_unit_id = cu.comp_unit_id")
           .append(xferIdPredicates)
           .append(" UNION")
           // this pulls stored procedures
           .append(" SELECT")
           .append("  symp.symbol_text AS name")
           .append(", xfer.cmpnt_type_id AS type")
           .append(", xfer.related_id AS related_id")
           .append(", xfer.transfer_type")
           .append(", cu.comp_unit_id")
           .append(", cu.comp_unit_name")
           .append(", xfer.xfer_id").append(", xfer.xfer_seq")
           .append(" FROM")
           .append("  $(SCHEMA).dmh_control_xfer xfer")
           .append(", $(SCHEMA).dmh_compile_unit cu")
           .append(", $(SCHEMA).dmh_sql_proc proc")
           .append(", $(SCHEMA).dmh_symbol symp")
           .append(" WHERE")
           .append("     xfer.comp_unit_id = ?") // cu id
           .append(" AND xfer.cmpnt_type_id = 43")
           .append(" AND xfer.related_id = proc.sql_proc_id")
           // cu join
           .append(" AND xfer.comp_unit_id = proc.comp_unit_id")
           .append(" AND symp.symbol_id = proc.fullname_sym_id")
           // cu join
           .append(" AND xfer.comp_unit_id = cu.comp_unit_id")
           .append(xferIdPredicates)
           .append(" ORDER BY")
           .append("  comp_unit_name")
           .append(", transfer_type")
           .append(", name")
           .append(", xfer_seq");
        
        DmhResultSet rs = null;
        try
        {
            Object[] parms=null;
            // The binding order must follow the placeholders branch by branch: the cu id, then the
            // xfer_id and xfer_seq when filtered. For example, cuId 7, xferId 3 and xferSeq 1 give
            // {7,3,1, 7,3,1, 7,3,1}. Without the filter the array is {7,7,7}.
            if (xferIdPredicates.length() == 0) {
                parms = new Object[] { new Integer(cuId), new Integer(cuId),
                        new Integer(cuId) };
            } else {
                parms = new Object[] { new Integer(cuId),
                        new Integer(xferId), new Integer(xferSeq),
                        new Integer(cuId), new Integer(xferId),
                        new Integer(xferSeq), new Integer(cuId),
                        new Integer(xferId), new Integer(xferSeq) };
            }
            rs = DmhDatabase.executeReusableQuery(sql.toString(), parms);

            // New arrays get "program" and "source" only when includeProgram is true, which gives
            // four or six columns.
            if (rsa == null) {
                rsa = new DmhResultSetArray();
                if (includeProgram) {
                    rsa.addColumn("program");
                }
                rsa.addColumn("name");
                rsa.addColumn("type");
                rsa.addColumn("sequence");
                rsa.addColumn("parameters");
                if (includeProgram) {
                    rsa.addColumn("source");
                }
            }

            while (rs.next()) {

                // The value decides which switch branch builds the link text. Case 12 may change
                // it afterwards, but only to pick a type description.
                int xferByDeaOrLit = rs.getInt("type"); // Might have Literal transfers
                rsa.addRow();
                StringBuffer transferToText = new StringBuffer(128);

                boolean isSQLProc = rs.getString("transfer_type").equals("SQLC") ? true : false;
                boolean isCICSReturn = rs.getString("transfer_type").equals("RTRN") ? true : false;
                boolean isWEBS = rs.getString("transfer_type").equals("WEBS") ? true : false;
                
                // The switch keys on the component type id from the query, while the target link
                // kind inside each branch is chosen by transfer_type.
                switch (xferByDeaOrLit) { 
                // For a dynamic call, "name" is the data element symbol, not the target. The
                // targets are the literals recorded for that alias, listed after the element link.
                case 2:
                    // dynamic subroutine call xfer
                    DmhComponentDataElement dea = new DmhComponentDataElement(
                            dmhRequest, (cuId + "_" + rs
                                    .getString("related_id")), rs
                                    .getString("name"));
                    transferToText
                            .append(DmhMessageText.getText(
                                    "component_memdynamiccalls",
                                    DmhString.replace(DmhComponentType
                                            .getComponentTypeWithId(
                                                    xferByDeaOrLit)
                                            .getDescription(dmhRequest), " ",
                                            "&nbsp;"), dea.getDetailsLink()));
                    // The related_id text from the outer row goes directly into the SQL, and only
                    // the cu id is bound. DISTINCT and ORDER BY list each literal once,
                    // alphabetically. The figurative constants are filtered out.
                    StringBuffer getLiteralsSql = new StringBuffer();
                    getLiteralsSql
                            .append("SELECT DISTINCT lit.literal_text")
                            .append(" FROM $(SCHEMA).dmh_lit_for_dea lfd")
                            .append(" JOIN $(SCHEMA).dmh_literal lit ON lit.literal_id = lfd.literal_id")
                            .append("   AND lit.literal_text NOT IN(")
                            .append(DmhComponentProgram.FIGURATIVE_CONSTANTS)
                            .append(")").append(" WHERE lfd.comp_unit_id = ?")
                            .append(" AND lfd.alias_id = ")
                            .append(rs.getString("related_id"))
                            .append(" ORDER BY literal_text");
                    DmhResultSet rsLit = DmhDatabase.executeReusableQuery(
                            getLiteralsSql.toString(), cuId);
                    // This puts a separator only between links. If no literals are found, the text
                    // holds just the element description and link.
                    boolean first = true;
                    while (rsLit.next()) {
                        if (!first) {
                            transferToText.append(", ");
                        }
                        if (isSQLProc) {
                            transferToText.append(DmhMetaComponent.getSummaryLink(
                                    DmhComponentType.DB2_STORED_PROCEDURE, rsLit
                                            .getString("literal_text"), true));
                        } else if (isCICSReturn) {
                            transferToText
                                    .append(DmhMetaComponent
                                            .getSummaryLink(
                                                    DmhComponentType.CICS_TRANSACTION,
                                                    rsLit
                                                            .getString("literal_text"),
                                                    true));
                        } else if (isWEBS) {
                            transferToText
                                    .append(DmhMetaComponentCicsWebService
                                            .getSummaryLink(rsLit.getString("literal_text")));
                        } else {
                            transferToText.append(DmhMetaComponent
                                    .getSummaryLink(
                                            DmhComponentType.ENTRY_POINT, rsLit
                                                    .getString("literal_text"),
                                            true));
                        }
                        first = false;
                    }
                    break;
                // For a static call, the type id is remapped to 43 or 6 only so the description
                // matches the SQL or RTRN transfer. The switch has already chosen this case, so
                // the remap does not reach case 43.
                case 12:
                    // static subroutine call xfer
                    if (isSQLProc)
                    {
                        xferByDeaOrLit = 43;
                    }
                    else if (isCICSReturn)
                    {
                        xferByDeaOrLit = 6;
                    }
                        
                    transferToText.append(DmhMessageText.getText(
                            "component_memstaticcalls", DmhComponentType
                                    .getComponentTypeWithId(xferByDeaOrLit)
                                    .getDescription(dmhRequest)));
                    if (isSQLProc)
                    {
                        transferToText
                                .append(DmhMetaComponent.getSummaryLink(
                                        DmhComponentType.DB2_STORED_PROCEDURE, 
                                        rs.getString("name"),
                                        true));
                    }
                    else if (isCICSReturn)
                    {
                        transferToText
                            .append(DmhMetaComponent
		             .getSummaryLink(DmhComponentType.CICS_TRANSACTION,
                                        rs.getString("name"),
                                        true));
                    }
                    else if (isWEBS)
                    {
                        transferToText
                            .append(DmhMetaComponentCicsWebService
                                        .getSummaryLink(rs.getString("name")));
                    }
                    else
                    {
                        transferToText
                                .append(DmhMetaComponent.getSummaryLink(
                                        DmhComponentType.ENTRY_POINT, rs
                                                .getString("name"), true));
                    }
        
                    break;
                // Same link choice as case 12, applied to stored procedure rows from the third
                // UNION branch.
                case 43:
                    // static stored procedure call xfer
                    transferToText.append(DmhMessageText.getText(
                            "component_memstaticcalls", DmhComponentType
                                    .getComponentTypeWithId(xferByDeaOrLit)
                                    .getDescription(dmhRequest)));
                    if (isSQLProc)
                    {
                        transferToText
                                .append(DmhMetaComponent.getSummaryLink(
                                        DmhComponentType.DB2_STORED_PROCEDURE, 
                                        rs.getString("name"),
                                        true));
                    }
                    else if (isCICSReturn)
                    {
                        transferToText
                            .append(DmhMetaComponent
		                    .getSummaryLink(DmhComponentType.CICS_TRANSACTION,
                                        rs.getString("name"),
                                        true));
                    }
                    else if (isWEBS)
                    {
                        transferToText
                            .append(DmhMetaComponentCicsWebService
                                        .getSummaryLink(rs.getString("name")));
                    }
                    else
                    {
                        transferToText
                                .append(DmhMetaComponent.getSummaryLink(
                                        DmhComponentType.ENTRY_POINT, rs
                                                .getString("name"), true));
                    }
        
                    break;
                // Any other type id is shown as its description followed by the raw name, without
                // a link.
                default:
                    transferToText.append(DmhMessageText.getText(
                            "component_colon", DmhComponentType
                                    .getComponentTypeWithId(xferByDeaOrLit)
                                    .getDescription(dmhRequest)));
                    transferToText.append(rs.getString("name"));
                    break;
                }
                // The program column shifts every later column by one. With includeProgram: name
                // goes to 2, type to 3, sequence to 4, parameters to 5 and source to 6. Without
                // it: name goes to 1 through parameters at 4.
                int offset = includeProgram ? 1 : 0;
                if (includeProgram) {
                    rsa.setString(1, pgm.getDetailsLink());
                }
                rsa.setString(1 + offset, transferToText.toString());
                rsa.setString(2 + offset, rs.getString("transfer_type"));
                rsa.setString(3 + offset, rs.getString("xfer_seq"));
                // The non-breaking space keeps the HTML cell from collapsing when no parameters
                // are looked up.
                String parameters = "&nbsp;"; // non-breaking space unless the transfer has a related id
                
                int xferDeaOrLitId = rs.getInt("related_id");
                // A related id of 0 is treated as having no related component, so no parameter
                // query runs. Any other value costs one extra query per row.
                if (xferDeaOrLitId != 0) {
                    parameters = getProgramCalledParameters(cuId, rs.getInt("xfer_id"), rs.getInt("xfer_seq"));
                }
                rsa.setString(4 + offset, parameters);
                if (includeProgram) {
                    rsa.setString(5 + offset, pgm.getSourceLocation()
                            .getDetailsLink(true));
                }
            }
        } finally
        {
            // This closes the main result set even when building a row throws, because it sits in
            // finally.
            if (rs != null) {
                rs.close();
            }
        }
        return rsa;
    }

    private void renderProgramsCalled(PrintWriter out) {
        if (!isProgram())
            return;
        // -1/-1 selects every transfer. Null with includeProgram false yields the four columns
        // that headings 1 to 4 refer to.
        DmhResultSetArray rsa = addProgramCalledInfo(getProgram(), -1, -1,
                null, false);

        DmhViewGenericTable table = new DmhViewGenericTable(dmhRequest, rsa);
        table.setShowTopBorder(false);
        table.setRenderMessageNotFound(true);
        table.setTitleText(DmhMessageText
                .getText("component_entrypointscalled"));
        // Name and parameters can hold several links or long lists, so only those columns wrap.
        table.setColumnWrapped(1, true);
        table.setColumnWrapped(4, true);
        table.setHeading(1, DmhMessageText.getText("component_xfername"));
        table.setHeading(2, DmhMessageText.getText("component_xfertype"));
        table.setHeading(3, DmhMessageText.getText("component_xfersequence"));
        table.setHeading(4, DmhMessageText.getText("component_xferparameters"));
        table.render(out, DmhViewComponentList.InitialView.SHOW_ALL);
    }

    private void renderCuIncludes(PrintWriter out) {
        if (!isProgram())
            return;

        // The four arguments are the added select text, from text, where text and order text. The
        // where text appends this member's key. mem1 is this member's file, cu is the compile unit
        // built from it, and mem is each file that unit includes. The member itself is excluded.
        DmhSqlQuery mod =new DmhSqlQuery(
                ", mem.file_name", 
                ", $(SCHEMA).dmh_file       mem1 "+ 
                ", $(SCHEMA).dmh_cu_include   ci "+ 
                ", $(SCHEMA).dmh_compile_unit cu "+ 
                "",
                new StringBuffer().append(" and mem1.file_id   =  ").append(
                getKey()).append(" and mem1.file_id   =  cu.member_id ")
                .append(" and cu.comp_unit_id =  ci.comp_unit_id ").append(
                        " and ci.member_id    =  mem.file_id ").append(
                        " and ci.member_id    <> mem1.file_id ").append(
                        "").toString(),
                "");
        // DISTINCT keeps a file included by several compile units, or several times, to a single
        // row.
        mod.setDistinctRequested(true); 
        
        DmhMetaComponentMember mc=new DmhMetaComponentMember();
        mc.setQueryModifier(mod);
        DmhViewComponentList cl = new DmhViewComponentList();
        cl.setShowTopBorder(false);
        cl.setRenderMessageNotFound(true);
        cl.setTitleText(DmhMessageText.getText("component_memcuincludes"));
        cl.hideColumnWithHeading(DmhComponentType.SITE.getDescription(dmhRequest));
        cl.renderScoped(dmhRequest, out, mc, DmhViewComponentList.InitialView.PAGED);
    }

    private void renderDB2StoredProcedures(PrintWriter out) {
        // The where text joins on the db2sp alias, so it depends on that alias existing in the
        // stored procedure meta component's base query.
        DmhSqlQuery mod = new DmhSqlQuery(
                ", symsp.symbol_text as name", 
                ", $(SCHEMA).dmh_sql_proc sqlp ",
                new StringBuffer()
                    .append(" and sqlp.comp_unit_id = ").append(getKey())
                    .append(" and sqlp.db2_proc_id = db2sp.db2_proc_id ")
                    .toString(),
                "name ");
        
        // One procedure can be referenced many times by a compile unit, so DISTINCT keeps one row
        // per procedure name.
        mod.setDistinctRequested(true);
        
        // The filter is stored on the request's scope before rendering, so the scoped list sees
        // only this compile unit.
        dmhRequest.getScope().setFilter("CUID" + getKey().getId1());

        DmhMetaComponentDB2StoredProcedure mc = 
            new DmhMetaComponentDB2StoredProcedure()
            {
             // Two headings are returned, matching the two cells that
             // DB2StoredProcedureRowRenderer fills.
             public String[] getTableRowHeaderData(DmhRequest dmhRequest)
                {
                    String[] h=new String[2];
                    h[0]=DmhComponentType.DB2_STORED_PROCEDURE.getDescription(dmhRequest);
                    h[1]=DmhMessageText.getText("metaComponent_references");
                    return h;
                }
                public DmhTableRowRenderer getRowRenderer(DmhTable table)
                {
                    return new DB2StoredProcedureRowRenderer(table);
                }
            };
        mc.setQueryModifier(mod);
        DmhViewComponentList cl = new DmhViewComponentList();
        cl.setShowTopBorder(false);
        cl.setRenderMessageNotFound(true);
        cl.hideColumnWithHeading(DmhComponentType.SITE.getDescription(dmhRequest));
        cl.renderScoped(dmhRequest, out, mc, DmhViewComponentList.InitialView.PAGED);
    }

    private void renderDB2Tables(PrintWriter out) {
        // The modifier joins on the db2t alias and restricts to declare_flag 'B' or 'N'. DISTINCT
        // removes repeated references to a table.
        DmhSqlQuery mod = getDb2TablesQueryModifier();
        dmhRequest.getScope().setFilter("CUID" + getKey().getId1());

        DmhMetaComponentDB2Table mc = 
            new DmhMetaComponentDB2Table()
            {
                // The two headings must match the two cells that DB2TableRowRenderer returns.
                public String[] getTableRowHeaderData(DmhRequest dmhRequest)
                {
                    String[] h=new String[2];
                    h[0]=DmhComponentType.DB2_TABLE.getDescription(dmhRequest);
                    h[1]=DmhMessageText.getText("metaComponent_references");
                    return h;
                }
                public DmhTableRowRenderer getRowRenderer(DmhTable table)
                {
                    return new DB2TableRowRenderer(table);
                }
            };
        mc.setQueryModifier(mod);
        
        DmhViewComponentList cl = new DmhViewComponentList();
        cl.setShowTopBorder(false);
        cl.setRenderMessageNotFound(true);
        cl.renderScoped(dmhRequest, out, mc, DmhViewComponentList.InitialView.PAGED);
    }

    private DmhSqlQuery getDb2TablesQueryModifier() {

        DmhSqlQuery mod = new DmhSqlQuery(
                 "",
                ", $(SCHEMA).dmh_sql_table sqlt",
                new StringBuffer().append(" and sqlt.comp_unit_id = ").append(getProgram().getKey())
                    .append(" and sqlt.declare_flag IN ('B', 'N')")
                    .append(" and sqlt.db2_table_id = db2t.db2_table_id")
                .toString(),
                "");
        
        mod.setDistinctRequested(true);
        return mod;
    }
    
    class DB2TableRowRenderer extends DmhTableRowRenderer
    {
        DB2TableRowRenderer(DmhTable table)
        {
            super(table);
        }
        /**
         * Returns a link cell and a reference count cell for one DB2 table row. The table is
         * resolved from its type id, id and name before linking.
         */
        public Object[] getData(DmhResultSet rs) throws DmhException
        {
            String[] data = new String[2];
            
            int cmpntTypeId = rs.getInt("cmpnt_type_id");
            String name = rs.getString("name");
            int db2TableId = rs.getInt("db2_table_id");
    
            DmhComponentDB2Table db2Table = DmhMetaComponentDB2Table.getDB2Table(cmpntTypeId, 
                    db2TableId, name);
    
            data[0] = DmhMetaComponentDB2Table
                        .getDetailsLink(cmpntTypeId,
                                db2Table.getKey(), 
                                name, 
                                true);
            data[1] = String.valueOf(db2Table.getReferenceCount(1));
            return data;
        }
    }
    class DB2ColumnRowRenderer extends DmhTableRowRenderer
    {
        DB2ColumnRowRenderer(DmhTable table)
        {
            super(table);
        }
        /**
         * Returns the column link, its table link and the column's reference count, reading
         * table_type_id for the table link.
         */
        public Object[] getData(DmhResultSet rs) throws DmhException
        {
            String[] data = new String[3];
            String tableName = rs.getString("table_name");
            String columnName = rs.getString("column_name");
            int db2TableId = rs.getInt("db2_table_id");
            int db2ColumnId = rs.getInt("db2_column_id");
            int cmpntTypeId = rs.getInt("table_type_id");
            
            // The column key is composed from the table id and the column id, so a column is
            // identified only together with its table.
            DmhComponentDB2Column db2Column = 
                new DmhComponentDB2Column(
                        DmhComponentMember.this.dmhRequest, 
                        new DmhComponentKey(db2TableId, db2ColumnId).toString(), 
                        columnName);
            data[0] = DmhMetaComponentDB2Column
                                .getDetailsLink(db2Column.getKey(), 
                                                columnName, 
                                                true);
    
            data[1] = DmhMetaComponentDB2Table.getDetailsLink(
                                                cmpntTypeId, new DmhComponentKey(
                                                        db2TableId), 
                                                tableName, 
                                                true);
            data[2] = String.valueOf(db2Column.getReferenceCount(1));
            return data;
        }
    }
    class DB2StoredProcedureRowRenderer extends DmhTableRowRenderer
    {
        DB2StoredProcedureRowRenderer(DmhTable table)
        {
            super(table);
        }

        /**
         * The reference count is the row count of the full references array, which is built once
         * for each procedure row rendered.
         */
        public Object[] getData(DmhResultSet rs) throws DmhException
        {
            String[] data = new String[2];
            
            String name = rs.getString("name");
            int db2ProcId = rs.getInt("db2_proc_id");
    
            DmhComponentDB2StoredProcedure db2Proc = 
                new DmhComponentDB2StoredProcedure(DmhComponentMember.this.dmhRequest, 
                        String.valueOf(db2ProcId), 
                        name);

            DmhResultSetArray rsa = db2Proc.getReferences();
            data[0] = DmhMetaComponentDB2StoredProcedure.getDetailsLink(db2Proc.getKey(), name,
                    true);
            data[1] = String.valueOf(rsa.getRowCount());
            return data;
        }
    }

    private void renderDB2Columns(PrintWriter out) {
        DmhSqlQuery mod = getDb2ColumsQueryModifier();
        dmhRequest.getScope().setFilter("CUID" + getKey().getId1());

        DmhMetaComponentDB2Column mc = 
            new DmhMetaComponentDB2Column()
            {
               // Three headings are returned: column, table and references. They match the three
               // cells from DB2ColumnRowRenderer.
               public String[] getTableRowHeaderData(DmhRequest dmhRequest)
             {
                String[] h=new String[3];
                h[0]=DmhComponentType.DB2_COLUMN.getDescription(dmhRequest);
                h[1]=DmhComponentType.DB2_TABLE.getDescription(dmhRequest);
                h[2]=DmhMessageText.getText("metaComponent_references");
                return h;
            }

            public DmhTableRowRenderer getRowRenderer(DmhTable table)
            {
               return new DB2ColumnRowRenderer(table);
            }
            };
        mc.setQueryModifier(mod);
        
        DmhViewComponentList cl = new DmhViewComponentList();
        cl.setShowTopBorder(false);
        cl.setRenderMessageNotFound(true);
        cl.hideColumnWithHeading(DmhComponentType.SITE.getDescription(dmhRequest));
        cl.renderScoped(dmhRequest, out, mc, DmhViewComponentList.InitialView.PAGED);
    }

    private DmhSqlQuery getDb2ColumsQueryModifier() {

        // The modifier joins on the db2c alias by both table id and column id, and uses the same
        // declare_flag restriction as the tables tab.
        DmhSqlQuery mod = new DmhSqlQuery(
                "",
                ", $(SCHEMA).dmh_sql_column sqlc ",
                new StringBuffer().append(" and sqlc.comp_unit_id = ").append(getProgram().getKey())
                     .append(" and sqlc.db2_table_id = db2c.db2_table_id ")
                     .append(" and sqlc.db2_column_id = db2c.db2_column_id ")
                     .append(" and sqlc.declare_flag IN ('B', 'N')")
                .toString(),
                "");
        mod.setDistinctRequested(true);
        return mod;
    }

    /**
     * These are tab identifiers numbered 1 to 4.
     */
    public static int TAB_INCLUDED_SOURCE_NON_CU = 1;
    public static int TAB_INCLUDED_SOURCE_CU = 2;
    public static int TAB_BATCH_JOBS_USING_THIS = 3;
    public static int TAB_PROGRAMS_USING_THIS = 4;
}
