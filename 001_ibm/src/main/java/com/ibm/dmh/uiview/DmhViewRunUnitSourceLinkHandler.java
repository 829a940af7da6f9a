package com.ibm.dmh.uiview;

import com.ibm.dmh.model.DmhComponentRunUnit;
import com.ibm.dmh.model.DmhComponentType;
import com.ibm.dmh.model.DmhDatabase;
import com.ibm.dmh.model.DmhHTMLLinkHandler;
import com.ibm.dmh.model.DmhMetaComponentMember;
import com.ibm.dmh.model.DmhSqlQuery;
import com.ibm.dmh.util.DmhMessageText;
import com.ibm.dmh.util.DmhRequest;

import java.io.PrintWriter;

public class DmhViewRunUnitSourceLinkHandler extends DmhHTMLLinkHandler {

    public DmhViewRunUnitSourceLinkHandler()
    {
    }

    public String getLinkText()
    {
        String text = super.getLinkText();

        if( text==null || text.equals("") )
            text=DmhMessageText.getText(
                "viewPageDetails_runUnitSourceLink");

        return text;
    }

    public String getPageTitle()
    {
        return DmhMessageText.getText(
            "viewPageDetails_runUnitSourceTitle",
            DmhComponentType.RUN_UNIT.getDescription(getRequest()));
    }

    public DmhComponentRunUnit getRunUnit()
    {
        return (DmhComponentRunUnit) getComponent();
    }

    /**
     * Returns whether the run unit analysis is complete and the run
     * unit has source members.
     *
     * @return	true if the run unit source can be shown
     *
     */
    public boolean isAvailable()
    {
        boolean isAvailable = false;
        DmhComponentRunUnit ru = getRunUnit();
        if( ru.getAnalysisStatusCd().equals("C") &&
            getRowCount() > 0 )
            isAvailable = true;

        return isAvailable;
    }

    /**
     * This is the base query that defines the join of run unit
     * content to some basic run unit source information.  The
     * columns are:
     *   container_id
     *   container_name
     *   file_id
     *   file_name
     *
     */
    private StringBuffer getBaseQuery()
    {
        StringBuffer sql = new StringBuffer();
        sql.append(" SELECT c.container_id, c.container_name")
            .append("      , f2.file_id, f2.file_name")

            // Start nested SELECT
            .append("    FROM (SELECT DISTINCT cui.member_id")

            // Start nested SELECT
            .append("           FROM (SELECT DISTINCT f1.file_id")
            .append("                           FROM $(SCHEMA).dmh_run_unit_cntnt ruc")
            .append("                                  ,  $(SCHEMA).dmh_file f1")
            .append("                         WHERE ruc.run_unit_id = ")
            .append(getComponentKey())
            .append("                              AND ruc.resolve_type_id = 2")
            .append("                              AND (ruc.caller_cu_id = f1.file_id")
            .append("                                 OR target_cu_id = f1.file_id)) as a")
            .append("                               , $(SCHEMA).dmh_cu_include cui")
            .append("           WHERE a.file_id = cui.comp_unit_id")
            .append("                 AND cui.incl_type_id in (0, 3, 4, 5, 6, 7, 8)) as b")


            .append("    , $(SCHEMA).dmh_file f2")
            .append("    , $(SCHEMA).dmh_file_to_cont ftc")
            .append("    , $(SCHEMA).dmh_container c")
            .append(" WHERE b.member_id = f2.file_id")
            .append("     AND f2.file_id = ftc.file_id")
            .append("     AND ftc.container_id = c.container_id")
            ;
        return sql;
    }

    private StringBuffer getQuery()
    {
        return getBaseQuery()
            .append(" ORDER BY 1, 2");
    }

    /**
     * This returns a query that counts the number of rows in
     * the query that generates the list of members that will be
     * displayed.
     *
     * @return	the query
     *
     */
    private StringBuffer getCountQuery()
    {
        StringBuffer sql = new StringBuffer();
        sql.append("SELECT COUNT(*) FROM (")
            .append(getBaseQuery())
            .append(") COUNT_QUERY");

        return sql;
    }

    /**
     * This returns the count of container rows based on the dynamic
     * SQL query constructed from the current component key (run unit).
     *
     * @return	the number of container rows
     *
     */
    private int getRowCount()
    {
        int count = DmhDatabase.querySingleInt(getCountQuery().toString());

        return count;
    }

    public void renderPage(PrintWriter out)
    {
        // Render the members that make up the run unit
        renderMembers(out);
    }

    /**
     * This renders the members list along with information specifying the
     * component and its parent component.
     *
     * @param out			the writer
     *
     */
    private void renderMembers(PrintWriter out)
    {
        DmhRequest dmhRequest = getRequest();

        //----------------------------------------------------------------
        // Build query modifier
        //----------------------------------------------------------------
        DmhSqlQuery mod = new DmhSqlQuery("",
                ", (" + getBaseQuery().toString() + ") srcMem ",
                " and mem.file_id = srcMem.file_id ", "", "");

        DmhView.withBgColor("");

        // Create the members component
        DmhMetaComponentMember mc = new DmhMetaComponentMember();

        // Set the query modifier so that only members driven by
        // the run unit will be returned
        mc.setQueryModifier(mod);

        // Setup the component list
        DmhViewComponentList cl = new DmhViewComponentList();
        cl.setTitleText(DmhMessageText.getText(
            "viewPageDetails_runUnitSourceDescription",
            DmhComponentType.RUN_UNIT.getDescription(dmhRequest),
            getComponent().getDetailsLink()));
        cl.setRenderSelection(false);

        // Hide the site column
        cl.hideColumnWithHeading(DmhComponentType.SITE.getDescription(dmhRequest));

        cl.renderScoped(dmhRequest, out, mc, DmhViewComponentList.InitialView.PAGED);
    }

}
