/*
 * Shows and maintains a single literal component: its text is read from the literal table by
 * numeric id, it can be deleted, and its details page is a set of tabs that list where the literal
 * is used. renderDetails builds the tab bar, and the tab view calls back into renderContent, which
 * draws a search form and then the list for the selected tab. Two tabs build their own SQL and
 * page the result rows by hand into a generic table. The other tabs hand a query modifier to a
 * meta component and let a component list page it. The optional search text from the "iText" URL
 * parameter narrows the hand-built queries by compile unit name.
 */
package com.ibm.dmh.model;

import com.ibm.dmh.msg.WsaaException;
import com.ibm.dmh.msg.WsaaRuntimeException;
import com.ibm.dmh.ui.SqlUtil;
import com.ibm.dmh.uiview.DmhViewComponentList;
import com.ibm.dmh.uiview.DmhViewGenericTable;
import com.ibm.dmh.uiview.DmhViewIPagable;
import com.ibm.dmh.uiview.DmhViewITabbedContent;
import com.ibm.dmh.uiview.DmhViewSearchForm;
import com.ibm.dmh.uiview.DmhViewTabbedContent;
import com.ibm.dmh.util.DmhException;
import com.ibm.dmh.util.DmhMessageText;
import com.ibm.dmh.util.DmhRequest;
import com.ibm.dmh.util.DmhString;

import java.io.PrintWriter;
import java.sql.SQLException;

/**
 * Literal component whose key's first id is the literal id used by every query here; it also
 * supplies the tabbed content that the details view renders.
 */
public class DmhComponentLiteral
extends DmhComponent
implements DmhViewITabbedContent
{
    static final String copyright = "Licensed Material - Property of Sample Vendor Inc.\n5655-D92\n(C) Copyright Sample Vendor Inc. 2000, 2001\nThe source code for this program is not published or otherwise\ndivested of its trade secrets, irrespective of what has been\ndeposited with the U.S. Copyright Office.";

        /**
         * Tab ids are registered in renderDetails and compared in renderContent, so each must stay
         * unique; the order tabs appear in comes from the add calls, not from these values.
         */
        static final int TAB_ACTUAL_PARAMETERS   = 0x0002;
        static final int TAB_CALL_REFERENCES     = 0x0003;
        static final int TAB_DATA_ELEMENTS       = 0x0001;
        static final int TAB_IMPACT_ANALYSES     = 0x0005;
        static final int TAB_STATEMENTS          = 0x0004;
        static final int TAB_PROGRAMS            = 0x0006;

        /**
         * Builds an instance with no request, type or key, so the id-based queries cannot run on
         * it.
         */
        private DmhComponentLiteral()
        {
                super(null, null, (DmhComponentKey) null);
                // Every constructor turns this on, so a new constructor should do the same to
                // behave like the others.
                setKeepBlanksInNames(true);
        }

        public DmhComponentLiteral(DmhRequest       dmhRequest,
                                   DmhComponentKey  key)
        {
                // The key is used as given; getKey().getId1() must hold the literal id for the
                // queries below.
                super(dmhRequest, DmhComponentType.LITERAL, key);
                setKeepBlanksInNames(true);
        }

        public DmhComponentLiteral(DmhRequest  dmhRequest, int  id)
        {
                // Wraps the numeric literal id in a new key.
                super(dmhRequest,
                      DmhComponentType.LITERAL,
                      new DmhComponentKey(id));
                setKeepBlanksInNames(true);
        }

        public DmhComponentLiteral(DmhRequest  dmhRequest,
                                   int         id,
                                   String      name)
        {
                super(dmhRequest,
                      DmhComponentType.LITERAL,
                      new DmhComponentKey(id));
                // Setting name here means getNameFromDB returns it without a database read.
                this.name = name;
                setKeepBlanksInNames(true);
        }

        public DmhComponentLiteral(DmhRequest  dmhRequest, String  keyText)
        {
                // The key is parsed from its text form by DmhComponentKey.
                super(dmhRequest,
                      DmhComponentType.LITERAL,
                      new DmhComponentKey(keyText));
                setKeepBlanksInNames(true);
        }

        /**
         * Deletes only the dmh_literal row for this id and commits at once. Errors are rolled back
         * and rethrown; for SQL errors, the codes go to standard output.
         */
        public void  deleteComponent()
        {
                try
                {
                        // Only the literal row is removed; no other table is touched here.
                        String  delSql =
                                "DELETE FROM $(SCHEMA).dmh_literal lit " +
                                "WHERE lit.literal_id = ?";

                        // Binds the first id of the key to the single placeholder.
                        DmhDatabase.executeReusableUpdate(delSql, getKey().getId1());
                        DmhDatabase.commit();
                }
                catch (DmhException  e)
                {
                        // Rollback runs before any logging, so the failed delete is never left
                        // pending.
                        DmhDatabase.rollback();
                        // Only an SQL cause gives a code and state; other causes are rethrown with
                        // nothing printed.
                        if (e.getSourceException() instanceof SQLException)
                        {
                                SQLException  sqlExc = (SQLException) e.getSourceException();
                                int           sqlCode = sqlExc.getErrorCode();
                                String        sqlState = sqlExc.getSQLState();
                                System.out.println("SQLCODE=" + sqlCode + " SQLSTATE=" + sqlState);
                        }
                        // The same exception is rethrown; the method has no throws clause, so
                        // DmhException is unchecked.
                        throw e;
                }
        }

        /**
         * Returns one row with two cells: a label built from the trimmed type description, and the
         * literal name.
         */
        public String[][]  getDetailsHeader()
        {
                String[][]  h = new String[1][2];
                h[0][0] = DmhMessageText.getText("component_colon",
                                                 getType().getDescription(dmhRequest).trim());
                // getName may come from the constructor or from an earlier database read.
                h[0][1] = getName();

                return h;
        }

        /**
         * Loads the literal text into name; if no row has this id, name is left unchanged.
         */
        private void  getInfo()
        {
                final String  q =
                "SELECT lit.literal_text " +
                "FROM $(SCHEMA).dmh_literal lit " +
                "WHERE lit.literal_id = ?";

                DmhResultSet  rs = null;
                try
                {
                        // The id is boxed in an Object array to match the query call that takes
                        // host variables.
                        Object[]  hostvars =
                        {
                                new Integer(getKey().getId1())
                        };
                        rs = DmhDatabase.executeReusableQuery(q, hostvars);

                        // At most the first row is read, since the id selects one literal.
                        if (rs.next())
                        {
                                name   = rs.getString("literal_text");
                        }
                }
                finally
                {
                        // The result set is closed in finally, so it is released even if reading
                        // fails.
                        if (rs != null)  rs.close();
                }

        }

        /**
         * Reads lazily: the query runs only while name is null, so a missing row causes a fresh
         * query on every call.
         */
        public String  getNameFromDB()
        {
                if (name == null)  getInfo();
                return name;
        }

        /**
         * Builds the action links for the summary; at present only the delete link can be added.
         */
        public String  getSummaryActionLinks()
        {
                StringBuffer  buffer = new StringBuffer(128);
                // isAny is still false when the delete link is checked, so no separator is written
                // before it.
                boolean       isAny  = false;

                String deleteLink = getDeleteLink();
                if (deleteLink != null)
                {
                        if (isAny) buffer.append(", ");
                        buffer.append(deleteLink);
                        isAny = true;
                }

                // A non-breaking space is appended in every case, so the result is never an empty
                // string, even with no delete link.
                buffer.append("&nbsp;");

                return buffer.toString();
        }

        /**
         * Lists the control transfers in which this literal is passed as an actual parameter, one
         * table row per transfer, paged by the URL paging values.
         */
        private void  renderActualParameterReferences(PrintWriter  out)
        {
                StringBuffer       sql = new StringBuffer();

                // Optional compile unit name filter; createWhereClause turns it into an AND
                // condition on cu.comp_unit_name.
                String  iText = dmhRequest.getUrlParameterString("iText");
                StringBuffer  cuMatch = new StringBuffer();
                if ((iText != null) && (iText.length() > 0))
                {
                        cuMatch.append(
                                DmhModel.createWhereClause(iText, "AND",
                                                           "cu.comp_unit_name", true));
                }

                // ***** SELECT list
                sql.append("SELECT")
                        .append(" DISTINCT");

                // The file and container columns are selected so that each program row can show
                // its source location without another query.
                sql.append("  ap.comp_unit_id")
                        .append(", ap.xfer_id")
                        .append(", ap.xfer_seq")
                        .append(", cu.comp_unit_name")
                        .append(", file.file_id")
                        .append(", file.file_name")
                        .append(", cnr.container_id")
                        .append(", cnr.container_name");

                // ***** FROM list
                sql.append(" FROM")
                        .append(" $(SCHEMA).dmh_actual_parm ap")
                        .append(", $(SCHEMA).dmh_compile_unit cu")
                        .append(" JOIN $(SCHEMA).dmh_file file")
                                .append(" ON file.file_id = cu.member_id")
                        .append(" JOIN $(SCHEMA).dmh_file_to_cont f2c")
                                .append(" ON f2c.file_id = file.file_id")
                        .append(" JOIN $(SCHEMA).dmh_container cnr")
                                .append(" ON cnr.container_id = f2c.container_id")
                        .append(", $(SCHEMA).dmh_control_xfer xfer");

                // ***** WHERE list
                sql.append(" WHERE")
                        .append(" ap.cmpnt_type_id = 12");

                // The only placeholder, bound to the literal id when the query runs.
                sql.append(" AND ap.related_id = ?");

                sql.append(" AND ap.comp_unit_id = cu.comp_unit_id");

                // The transfer is matched on all three of compile unit, id and sequence, so each
                // parameter row joins to exactly its own transfer.
                sql.append(" AND ap.comp_unit_id = xfer.comp_unit_id");
                sql.append(" AND ap.xfer_id = xfer.xfer_id");
                sql.append(" AND ap.xfer_seq = xfer.xfer_seq");

                // Empty when no search text was given, which leaves the query unfiltered.
                sql.append(cuMatch);

                // Ordering by compile unit name keeps all rows of one unit together, which lets
                // the loop reuse one program object per unit.
                sql.append(" ORDER BY comp_unit_name, xfer_id, xfer_seq");

                DmhResultSet       rs    = null;
                DmhResultSetArray  rsa   = null;

                try
                {
                        // Passes the id as a single bind value for the one placeholder.
                        rs = DmhDatabase.executeReusableQuery(sql.toString(),
                                                              getKey().getId1());
                        DmhComponentProgram  pgm      = null;
                        int                  prevcuId = -1;

                        // Index 0 is the 1-based page number and index 1 the page size.
                        int []               pagingInfo = DmhViewComponentList.getURLPagingInfo(dmhRequest);
                        int                  page       = pagingInfo[0];
                        int                  pageSize   = pagingInfo[1];
                        int                  row        = 0;

                        while (rs.next())
                        {
                                int            cuId     = rs.getInt("comp_unit_id");
                                int            xferId   = rs.getInt("xfer_id");
                                int            xferSeq  = rs.getInt("xfer_seq");
                                final String   cuName   = rs.getString("comp_unit_name");

                                // row counts every fetched row, so the table can report the total
                                // even for pages it does not build.
                                row++;

                                // Rows outside the current page are only counted.
                                if ((rsa != null) &&
                                        (  (row < ((page-1) * pageSize + 1))
                                                || (row > (page * pageSize)) ) )
                                {
                                        rsa.addRow();
                                        continue;
                                }

                                // Skipped rows bypass this check without changing prevcuId, so the
                                // first built row of a new unit still gets a fresh program object.
                                if (cuId != prevcuId)
                                {
                                        pgm = new DmhComponentProgram(dmhRequest,
                                                                      cuId,
                                                                      cuName);

                                        DmhComponentLibrary  lib
                                                = new DmhComponentLibrary(dmhRequest,
                                                                          rs.getInt("container_id"),
                                                                          rs.getString("container_name"));

                                        DmhComponentMember file
                                                = new DmhComponentMember(dmhRequest,
                                                                         rs.getInt("file_id"),
                                                                         rs.getString("file_name"));

                                        // Attaches the library and member to the program's member,
                                        // so the source location column can be filled.
                                        pgm.getMember().setSourceLocation(
                                                new DmhSourceLocation(dmhRequest, lib, file));

                                        prevcuId = cuId;
                                }

                                // The returned array is kept and passed back in on the next row,
                                // so every built row goes into the same array.
                                rsa = DmhComponentMember.addProgramCalledInfo(pgm,
                                                                              xferId,
                                                                              xferSeq,
                                                                              rsa,
                                                                              true);
                        }

                        // With no matching rows the table still gets an empty array and shows its
                        // not-found message.
                        if (rsa == null)  rsa = new DmhResultSetArray();

                        DmhViewGenericTable  table = new DmhViewGenericTable(dmhRequest, rsa);
                        table.setShowTopBorder(false);
                        table.setRenderMessageNotFound(true);
                        table.setTitleText(DmhMessageText.getText("component_literal_usedAsParm_title"));
                        // Columns 2 and 5 hold the transfer name and parameters, the ones likely
                        // to be long.
                        table.setColumnWrapped(2, true);
                        table.setColumnWrapped(5, true);
                        table.setHeading(1, DmhComponentType.PROGRAM.getDescription(dmhRequest));
                        table.setHeading(2, DmhMessageText.getText("component_xfername"));
                        table.setHeading(3, DmhMessageText.getText("component_xfertype"));
                        table.setHeading(4, DmhMessageText.getText("component_xfersequence"));
                        table.setHeading(5, DmhMessageText.getText("component_xferparameters"));
                        table.setHeading(6, DmhMessageText.getText("component_sourcelocation"));

                        // Paged rendering relies on the counted rows, so the total must include
                        // skipped rows.
                        table.renderPaged(out);
                }
                finally
                {
                        if (rs  != null)  rs.close();
                }
        }

        /**
         * Lists the control transfers that target this literal, either directly or through a data
         * element that holds it. A UNION of two selects is paged by hand in the same way as the
         * actual-parameter list.
         */
        private void  renderCallReferences(PrintWriter  out)
        {
                StringBuffer       sql = new StringBuffer();

                String  iText = dmhRequest.getUrlParameterString("iText");
                StringBuffer  cuMatch = new StringBuffer();
                if ((iText != null) && (iText.length() > 0))
                {
                        // The same name filter is added to both halves of the UNION below.
                        cuMatch.append(
                                DmhModel.createWhereClause(iText, "AND",
                                                           "cu.comp_unit_name", true));
                }

                // ***** SELECT list
                sql.append("SELECT")
                        .append(" DISTINCT");

                sql.append("  xfer.comp_unit_id")
                        .append(", xfer.xfer_id")
                        .append(", xfer.xfer_seq")
                        .append(", cu.comp_unit_name")
                        .append(", file.file_id")
                        .append(", file.file_name")
                        .append(", cnr.container_id")
                        .append(", cnr.container_name");

                // ***** FROM list
                sql.append(" FROM")
                        .append("  $(SCHEMA).dmh_compile_unit cu")
                        .append(" JOIN $(SCHEMA).dmh_file file")
                                .append(" ON file.file_id = cu.member_id")
                        .append(" JOIN $(SCHEMA).dmh_file_to_cont f2c")
                                .append(" ON f2c.file_id = file.file_id")
                        .append(" JOIN $(SCHEMA).dmh_container cnr")
                                .append(" ON cnr.container_id = f2c.container_id")
                        .append(", $(SCHEMA).dmh_control_xfer xfer");

                // ***** WHERE list
                sql.append(" WHERE")
                        .append("     xfer.cmpnt_type_id = 12");

                // First placeholder: transfers whose related id is the literal itself.
                sql.append(" AND xfer.related_id = ?");

                sql.append(" AND xfer.comp_unit_id = cu.comp_unit_id");

                sql.append(cuMatch);

                // UNION also removes rows that both halves return, so a transfer reached both ways
                // appears once.
                sql.append(" UNION");

                // ***** SELECT list
                sql.append(" SELECT")
                                .append(" DISTINCT");

                sql.append("  xfer.comp_unit_id")
                                .append(", xfer.xfer_id")
                                .append(", xfer.xfer_seq")
                                .append(", cu.comp_unit_name")
                                .append(", file.file_id")
                                .append(", file.file_name")
                                .append(", cnr.container_id")
                                .append(", cnr.container_name");

                // ***** FROM list
                sql.append(" FROM")
                                .append("  $(SCHEMA).dmh_compile_unit cu")
                                .append(" JOIN $(SCHEMA).dmh_file file")
                                .append(" ON file.file_id = cu.member_id")
                                .append(" JOIN $(SCHEMA).dmh_file_to_cont f2c")
                                .append(" ON f2c.file_id = file.file_id")
                                .append(" JOIN $(SCHEMA).dmh_container cnr")
                                .append(" ON cnr.container_id = f2c.container_id")
                                .append(", $(SCHEMA).dmh_control_xfer xfer")
                                .append(", $(SCHEMA).dmh_lit_for_dea lfd");

                // ***** WHERE list
                sql.append(" WHERE")
                                .append("     xfer.cmpnt_type_id = 2");

                sql.append(" AND xfer.comp_unit_id = lfd.comp_unit_id");

                sql.append(" AND xfer.related_id = lfd.alias_id");

                sql.append(" AND xfer.comp_unit_id = cu.comp_unit_id");

                // Second placeholder, also bound to the literal id.
                sql.append(" AND lfd.literal_id = ?");

                sql.append(cuMatch);

                // This ordering applies to the whole UNION, so it uses the unqualified column
                // names.
                sql.append(" ORDER BY comp_unit_name, xfer_id, xfer_seq");

                DmhResultSet       rs    = null;
                DmhResultSetArray  rsa   = null;

                try
                {
                        // Two bind values in placeholder order: the direct related id first, then
                        // the lit_for_dea literal id; both are the literal id.
                        Object []  parms = { new Integer(getKey().getId1()),
                                                                 new Integer(getKey().getId1())
                        };
                        rs = DmhDatabase.executeReusableQuery(sql.toString(), parms);
                        DmhComponentProgram  pgm      = null;
                        int                  prevcuId = -1;

                        int []               pagingInfo = DmhViewComponentList.getURLPagingInfo(dmhRequest);
                        int                  page       = pagingInfo[0];
                        int                  pageSize   = pagingInfo[1];
                        int                  row        = 0;

                        while (rs.next())
                        {
                                int            cuId     = rs.getInt("comp_unit_id");
                                int            xferId   = rs.getInt("xfer_id");
                                int            xferSeq  = rs.getInt("xfer_seq");
                                final String   cuName   = rs.getString("comp_unit_name");

                                row++;

                                // Rows outside the current page are only counted.
                                if ((rsa != null) &&
                                        (  (row < ((page-1) * pageSize + 1))
                                                || (row > (page * pageSize)) ) )
                                {
                                        rsa.addRow();
                                        continue;
                                }

                                if (cuId != prevcuId)
                                {
                                        pgm = new DmhComponentProgram(dmhRequest,
                                                                      cuId,
                                                                      cuName);

                                        DmhComponentLibrary  lib
                                                = new DmhComponentLibrary(dmhRequest,
                                                                          rs.getInt("container_id"),
                                                                          rs.getString("container_name"));

                                        DmhComponentMember file
                                                = new DmhComponentMember(dmhRequest,
                                                                         rs.getInt("file_id"),
                                                                         rs.getString("file_name"));

                                        pgm.getMember().setSourceLocation(
                                                new DmhSourceLocation(dmhRequest, lib, file));

                                        prevcuId = cuId;
                                }

                                // Adds one transfer row for the current program to the shared
                                // array.
                                rsa = DmhComponentMember.addProgramCalledInfo(pgm,
                                                                              xferId,
                                                                              xferSeq,
                                                                              rsa,
                                                                              true);
                        }

                        if (rsa == null)  rsa = new DmhResultSetArray();

                        DmhViewGenericTable  table = new DmhViewGenericTable(dmhRequest, rsa);
                        table.setShowTopBorder(false);
                        table.setRenderMessageNotFound(true);
                        table.setTitleText(DmhMessageText.getText("component_literal_calls_title"));
                        table.setColumnWrapped(2, true);
                        table.setColumnWrapped(5, true);
                        table.setHeading(1, DmhComponentType.PROGRAM.getDescription(dmhRequest));
                        table.setHeading(2, DmhMessageText.getText("component_xfername"));
                        table.setHeading(3, DmhMessageText.getText("component_xfertype"));
                        table.setHeading(4, DmhMessageText.getText("component_xfersequence"));
                        table.setHeading(5, DmhMessageText.getText("component_xferparameters"));
                        table.setHeading(6, DmhMessageText.getText("component_sourcelocation"));

                        table.renderPaged(out);
                }
                finally
                {
                        if (rs  != null)  rs.close();
                }
        }

        /**
         * Called for the selected tab: draws the search form, set up for that tab's component
         * kind, then the matching list.
         */
        public void  renderContent(PrintWriter  out,
                                   DmhViewTabbedContent tabbedContent)
        {
                int                tab        = tabbedContent.getSelectedTabId();
                DmhViewComponentList  cl  = null;
                DmhSqlQuery       mod        = null;
                DmhViewSearchForm  searchForm = new DmhViewSearchForm();

                // Each branch picks the meta component the search form describes; the
                // actual-parameter and call tabs set none.
                if (tab == TAB_DATA_ELEMENTS)
                {
                        searchForm.setMetaComponent(new DmhMetaComponentDataElement());
                        searchForm.setAdvancedEnabled(true);
                }
                else if (tab == TAB_IMPACT_ANALYSES)
                {
                        searchForm.setMetaComponent(new DmhMetaComponentProject());
                        searchForm.setAdvancedEnabled(true);
                }
                else if (tab == TAB_STATEMENTS)
                {
                        searchForm.setMetaComponent(new DmhMetaComponentStatement());
                        // The statements form hides the site and application criteria and leaves
                        // the other criteria shown.
                        searchForm.setShowSiteCriteria(false);
                        searchForm.setShowApplicationCriteria(false);
                        searchForm.setAdvancedEnabled(true);
                }
                else if (tab == TAB_PROGRAMS)
                {
                        searchForm.setMetaComponent(new DmhMetaComponentProgram());
                        searchForm.setAdvancedEnabled(true);
                }
                // Search text is optional for every tab, so the lists render before anything is
                // typed.
                searchForm.setSearchTextRequired(false);

                // The form is rendered first and marked as attached, so it draws as part of the
                // table that follows.
                searchForm.setAttachedToTable(true);
                searchForm.render(dmhRequest, out);

                // An id that matches no tab produces only the search form.
                if (tab == TAB_ACTUAL_PARAMETERS)
                        renderActualParameterReferences(out);
                else if (tab == TAB_DATA_ELEMENTS)
                        renderDataElementReferences(out);
                else if (tab == TAB_IMPACT_ANALYSES)
                        renderProjectReferences(out);
                else if (tab == TAB_STATEMENTS)
                        renderStatementReferences(out);
                else if (tab == TAB_PROGRAMS)
                        renderPrograms(out);
                else if (tab == TAB_CALL_REFERENCES)
                        renderCallReferences(out);
        }

        /**
         * Lists the data elements whose initial value uses this literal, by adding a join to
         * dmh_lit_for_dea to the data element meta component's query.
         */
        private void  renderDataElementReferences(PrintWriter  out)
        {
                // Create a custom query modifier for selecting only DEAs that use the literal.
                DmhSqlQuery  mod =
                        new DmhSqlQuery
                        (
                                "",
                                ", $(SCHEMA).dmh_lit_for_dea    lfd",
                                new StringBuffer()
                                        .append(" and lfd.literal_id   = ").append(getKeyId())
                                        .append(" and lfd.initial_flag = 'T' ")
                                        .append(" and lfd.comp_unit_id = dea.comp_unit_id")
                                        .append(" and lfd.alias_id     = dea.alias_id")
                                        .append("").toString(),
                                "sym.symbol_text"
                        );


                // Create list of DEAs.
                DmhViewIPagable         mc = new DmhMetaComponentDataElement();
                // The modifier narrows the meta component's own query, which the list then runs
                // and pages.
                mc.setQueryModifier(mod);

                DmhViewComponentList  cl = new DmhViewComponentList();
                cl.setShowTopBorder(false);
                cl.setRenderMessageNotFound(true);
                cl.setTitleText(DmhMessageText.getText("component_literal_dea_title"));
                // Selection controls are turned off, so the list is read-only here.
                cl.setRenderSelection(false);

                // Renders within the request's scope, starting in paged view.
                cl.renderScoped(dmhRequest, out, mc,
                                DmhViewComponentList.InitialView.PAGED);
        }

        /**
         * Builds the tab bar for the details page; each tab later calls renderContent with its id.
         */
        public void  renderDetails(PrintWriter  out)
        {
                DmhViewTabbedContent  tabbedContent = new DmhViewTabbedContent(this);
                // Drops stale query items from the details URL, so tab links do not carry over
                // parameters that no longer apply.
                tabbedContent.removeInvalidQueryItems(getDetailsUrl());

                tabbedContent.add(TAB_PROGRAMS,
                                  DmhMessageText.getText("component_tab_programs"));

                tabbedContent.add(TAB_DATA_ELEMENTS,
                                  DmhMessageText.getText("component_tab_data_elements"));

                tabbedContent.add(TAB_ACTUAL_PARAMETERS,
                                  DmhMessageText.getText("component_tab_actual_parameters"));

                tabbedContent.add(TAB_CALL_REFERENCES,
                                  DmhMessageText.getText("component_tab_control_transfer_targets"));

                tabbedContent.add(TAB_STATEMENTS,
                                  DmhMessageText.getText("component_tab_statements"));

                tabbedContent.add(TAB_IMPACT_ANALYSES,
                                  DmhMessageText.getText("component_tab_impact_analyses"));

                tabbedContent.render(out);
        }

        /**
         * Lists the impact analysis projects whose change impact includes this literal, joined
         * through dmh_change_impact.
         */
        private void  renderProjectReferences(PrintWriter  out)
        {
                // Create a custom query modifier for selecting only projects that affect
                // this literal.
                DmhSqlQuery  mod =
                        new DmhSqlQuery
                        (
                                "",
                                " , $(SCHEMA).dmh_change_impact ci ",
                                new StringBuffer()
                                        .append(" and ci.related_id_1  = ").append(getKeyId())
                                        .append(" and ci.cmpnt_type_id = ").append(getType())
                                        .append(" and ci.project_id    = proj.project_id ")
                                        .append(" and ci.in_scope_flag <> 'F' ")
                                        .append("").toString(),
                                ""
                        );
                // One project can have several matching impact rows, so DISTINCT keeps each
                // project to one line.
                mod.setDistinctRequested(true);

                // Create list of projects.
                DmhViewIPagable         mc = new DmhMetaComponentProject();
                mc.setQueryModifier(mod);

                DmhViewComponentList  cl = new DmhViewComponentList();
                cl.setShowTopBorder(false);
                cl.setRenderMessageNotFound(true);
                // Columns 1 to 5 are wrapped, since project text can be long.
                cl.setColumnWrapped(1, true);
                cl.setColumnWrapped(2, true);
                cl.setColumnWrapped(3, true);
                cl.setColumnWrapped(4, true);
                cl.setColumnWrapped(5, true);
                cl.setTitleText(DmhMessageText.getText("component_literal_impact_title"));
                // The site column is hidden by matching its heading text, so the heading must
                // equal the site type description.
                cl.hideColumnWithHeading(
                        DmhComponentType.SITE.getDescription(dmhRequest));
                cl.setRenderSelection(false);

                cl.renderScoped(dmhRequest, out, mc,
                                DmhViewComponentList.InitialView.PAGED);
        }

        /**
         * Lists the compile units that reference this literal, by joining the program query to the
         * literal reference subquery as a derived table.
         */
        private void  renderPrograms(PrintWriter  out)
        {
                // Create a custom query modifier for selecting all CUs (both programs and
                // other types) that reference this literal.

                String  refQry = DmhMetaComponentLiteral.getReferenceCUQuery()
                                                        .toString();
                // Each "?" in the reference query is replaced with the key's text, so the subquery
                // carries the id itself and needs no bind values.
                refQry = DmhString.replace(refQry, "?", getKey().toString());

                // The derived table cus4lit has one column, comp_unit_id, which the condition
                // joins to the program query's cu alias.
                DmhSqlQuery  mod =
                        new DmhSqlQuery(
                                "",

                                new StringBuffer()
                                        .append(", (")
                                        .append(refQry)
                                        .append(") cus4lit(comp_unit_id)")
                                        .toString(),

                                " and cu.comp_unit_id = cus4lit.comp_unit_id",

                                "");

                // Create list of programs.
                DmhMetaComponentProgram  mc = new DmhMetaComponentProgram();
                // The program meta component runs its own query with this join added, so only
                // referencing units are listed.
                mc.setQueryModifier(mod);

                DmhViewComponentList  cl = new DmhViewComponentList();
                cl.setShowTopBorder(false);
                cl.setRenderMessageNotFound(true);
                cl.setTitleText(DmhMessageText.getText("component_literal_programs_title"));
                cl.setRenderSelection(false);

                cl.renderScoped(dmhRequest, out, mc,
                                DmhViewComponentList.InitialView.PAGED);
        }

        /**
         * Lists the source statements that use this literal, optionally filtered by compile unit
         * name and statement type, with each row's unit, library, member and line.
         */
        private void  renderStatementReferences(PrintWriter  out)
        {
                // The search text is read before it is cleared below; after that it works only
                // through cuMatch.
                String  iText = dmhRequest.getUrlParameterString("iText");
                StringBuffer  cuMatch = new StringBuffer();
                if ((iText != null) && (iText.length() > 0))
                {
                        cuMatch.append(
                                DmhModel.createWhereClause(iText, "AND",
                                                           "cu.comp_unit_name", true));
                }

                // Clear out last search criteria.
                dmhRequest.setParameter("iText",          "");
                // The list rendered below then runs with empty search text and a "*" pattern, so
                // its own search does not filter these rows.
                dmhRequest.getScope().setPattern("*");

                // Restrict statements as requested on this page's search form.
                String  stmttype =
                        dmhRequest.getUrlParameterString("stmttype");
                StringBuffer  stmtMatch = null;

                try
                {
                        // "0" or an empty value means no type filter, so stmtMatch stays empty.
                        if ((stmttype.equals("0")) || (stmttype.length() == 0))
                        {
                                stmtMatch = new StringBuffer();
                        }
                        else
                        {
                                // Otherwise the value is split into tokens and turned into a
                                // condition on stmt.stmt_type_id, which is preceded by AND.
                                stmtMatch = new StringBuffer(
                                        new StringBuffer()
                                                .append(" AND ")
                                                .append(SqlUtil.getSearchWhereClause(
                                                                "stmt.stmt_type_id",
                                                                SqlUtil.getSearchTokens(stmttype,
                                                                                        4),
                                                                false, 4, 0,
                                                                false, false,
                                                                false, false))
                                                .append(" ")
                                                .toString());
                        }
                }
                catch (WsaaException  e) { throw new WsaaRuntimeException(e.getWsaaMessage()); }

                // Create a custom query modifier for selecting only statements in the program
                // that have references to the given literal.
                DmhSqlQuery  mod =
                        new DmhSqlQuery
                        (
                                ", cu.comp_unit_name, lib.library_name, mem.member_name, stmt.file_line_no ",
                                " , $(SCHEMA).dmh_cu_data_use cdu " +
                                " JOIN $(SCHEMA).dmh_compile_unit cu " +
                                "ON cu.comp_unit_id = cdu.comp_unit_id " +
                                " , $(SCHEMA).dmh_library lib " +
                                " , $(SCHEMA).dmh_member mem ",
                                new StringBuffer()
                                        .append(" and cdu.related_id     = ").append(getKeyId())
                                        .append(" and cdu.cmpnt_type_id  = ").append(getType())
                                        .append(" and cdu.comp_unit_id   = stmt.comp_unit_id ")
                                        .append(" and stmt.source_line_no = cdu.source_line_no ")
                                        .append(" and stmt.verb_column_no = cdu.verb_column_no ")
                                        .append(" and stmt.member_id     = mem.member_id ")
                                        .append(" and mem.library_id     = lib.library_id ")
                                        .append(cuMatch.toString())
                                        .append(stmtMatch.toString())
                                        .append("").toString(),
                                " cu.comp_unit_name, lib.library_name, mem.member_name, stmt.file_line_no"
                        );
                // Distinct is requested because the joins can return the same statement more than
                // once; the one-row optimization is turned off, since many rows are expected.
                mod.setOptimizeFor1RowRequested(false);
                mod.setDistinctRequested(true);

                // Create list of statements.
                DmhMetaComponentStatement  mc = new DmhMetaComponentStatement();
                // Starts the statement list's columns at 1 so the added columns are shown.
                mc.setFirstColumn(1);
                mc.setQueryModifier(mod);

                DmhViewComponentList   cl = new DmhViewComponentList();
                cl.setShowTopBorder(false);
                cl.setRenderMessageNotFound(true);
                cl.setTitleText(DmhMessageText.getText("component_literal_statements_title"));
                cl.setRenderSelection(false);

                // Rendered in paged view within the request scope, like the other list tabs.
                cl.renderScoped(dmhRequest, out, mc,
                                DmhViewComponentList.InitialView.PAGED);
        }
}
