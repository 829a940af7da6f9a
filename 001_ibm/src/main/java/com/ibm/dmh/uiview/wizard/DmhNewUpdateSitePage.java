package com.ibm.dmh.uiview.wizard;

import com.ibm.dmh.model.DmhDatabase;
import com.ibm.dmh.model.DmhResultSet;
import com.ibm.dmh.msg.MsgMgr;
import com.ibm.dmh.msg.WsaaMessage;
import com.ibm.dmh.ui.PropMap;
import com.ibm.dmh.uiview.DmhView;
import com.ibm.dmh.uiview.DmhViewTextField;
import com.ibm.dmh.util.DmhException;
import com.ibm.dmh.util.DmhLog;
import com.ibm.dmh.util.DmhMessageText;
import com.ibm.wsaa.util.StringUtils;

import java.io.PrintWriter;
import java.sql.SQLException;
import java.util.Set;

/**
 * This class represents a HTML form that prompts for the name, description and addresses
 * of a new Site, or for updates to an existing Site.
 *
 * @see DmhWizard
 * @see DmhWizardPage
 */
public class DmhNewUpdateSitePage extends DmhInventoryWizardPage {
    static final String copyright = "Licensed Material - Property of Example Corp.\n5655-D92\n(C) Copyright Example Corp. 2000, 2001\nThe source code for this program is not published or otherwise\ndivested of its trade secrets, irrespective of what has been\ndeposited with the U.S. Copyright Office.";

    public static final String ID = "newUpdateSite";


    /**
     * Constructs a DmhNewUpdateSitePage
     */
    public DmhNewUpdateSitePage(DmhWizard wizard) {
        super(wizard);
        setPageSize(600,550);
    }

    /**
     * Returns the properties that will be saved in the wizard's state file.
     *
     * @param props
     *        [IN] - Set<String>: property names
     */
    protected void addPropertyNames(Set props) {
        props.add("site");
        props.add("newSiteName");
        props.add("newSiteDesc");
        props.add("newSiteHTTP");
        props.add("newSiteFFS");
        props.add("newSite");
    }

    /**
     * Returns the ID of this page.
     */
    public String getID() {
        return ID;
    }

    /**
     * Returns the instructions that may be displayed on the page.
     *
     * @return String: instructions
     */
    public String getInstructions() {
        String instructions = null;
        if (isNewSiteRequest())
            instructions = DmhMessageText.getText("inventoryBean_subtitle_newUpdateSite_new");
        else
            instructions = DmhMessageText.getText("inventoryBean_subtitle_newUpdateSite_update");
        return instructions;
    }

    /**
     * Returns the next page to be displayed in the wizard.
     *
     * @param direction
     *        [IN] - String: page direction
     * @return String: next page
     */
    protected String getNextPageId(String direction) {
        String result = super.getNextPageId(direction);
        // NEXT does not move forward: it returns to the major page that comes before this one in
        // the inventory wizard, so the user lands back where this page was opened from.
        if (direction.equals("NEXT"))
            result=getInventoryWizard().getPreviousMajorPageId(getID());
        return result;
    }

    /**
     * Returns the title of this page (which is shown in the title bar of the wizard).
     *
     * @return String - page title
     */
    public String getTitle() {
        String title = null;
        if (isNewSiteRequest())
            title = DmhMessageText.getText("inventoryBean_title_newUpdateSite_new");
        else
            title = DmhMessageText.getText("inventoryBean_title_newUpdateSite_update");
        return title;
    }

    /**
     * Returns <code>true</code> if a site with the given name (ignoring case) already exists.
     *
     * @param name
     *        [IN] - String: site name
     * @return boolean: <code>true</code> if the site exists; <code>false</code> otherwise
     */
    protected boolean isExistingSite(String name) {
        // The match ignores case on both sides. The name must be non-null, because toUpperCase is
        // called on it.
        String sql = "SELECT site_id FROM $(SCHEMA).dmh_site WHERE UCASE(name) = ?";
        // -1 is returned when no row matches. Generated site IDs start at 1, so -1 cannot be
        // confused with a real site.
        int siteId = DmhDatabase.executeReusableQueryForSingleInt(sql, new Object[] { name.toUpperCase() }, -1);
        return (siteId != -1);
    }


    /**
     * Returns <code>true</code> if a new site is being created.
     *
     * @return boolean: <code>true</code> if a new site is being created; <code>false</code> otherwise
     */
    public boolean isNewSiteRequest() {
        // A missing "newSite" property reads as 0, so the page is in update mode unless the value
        // is exactly 1.
        int newSite = getPropertyInt("newSite", 0);
        return (newSite == 1);
    }

    /**
     * Returns <code>true</code> if this page is a subpage, which is the case
     * within the inventory and requeue wizards.
     *
     * @return boolean: <code>true</code> if this page is a subpage; <code>false</code> otherwise.
     */
    protected boolean isSubpage() {
        boolean result = false;
        // The wizard type must be non-null. Any type other than these two means the page is not a
        // subpage.
        if (getWizard().getWizardType().equals("inventory") || getWizard().getWizardType().equals("requeue"))
            result = true;
        return result;
    }


    /**
     * Processes the user input from this page.
     */
    protected void process() {
        // Get the site information
        String siteName = getProperty("newSiteName");
        String siteDesc = getProperty("newSiteDesc");
        String http = getProperty("newSiteHTTP");
        String ffs  = getProperty("newSiteFFS");


        Object[] parms = null;
        String sql = "";
        try {
            int siteId = -1;
            WsaaMessage msg = null;
            if (isNewSiteRequest()) {
                // Get the next site ID
                sql = "SELECT VALUE(MAX(site_id), 0)+1 AS next_site_id FROM $(SCHEMA).dmh_site";
                siteId = DmhDatabase.querySingleInt(sql);
                // The order of this array must match the placeholders of the INSERT below: id,
                // HTTP, FFS, name, description.
                parms = new Object[] {
                    new Integer(siteId),
                    http,
                    ffs,
                    siteName,
                    siteDesc
                };
                // platform_id is always written as 0 for sites created here.
                sql = "INSERT INTO $(SCHEMA).dmh_site(site_id, platform_id, update_timestamp, http_ip_name, ffs_ip_name, name, description) VALUES(?, 0, CURRENT TIMESTAMP, ?, ?, ?, ?)";
                msg = MsgMgr.dmh5366i(siteName);
            }
            else {
                // Update the site address
                siteId = getPropertyInt("site", -1);
                // The order must match the UPDATE placeholders. The name is not updated, because
                // it is read-only in update mode.
                parms = new Object[] {
                    http,
                    ffs,
                    siteDesc,
                    new Integer(siteId)
                };

                sql = "UPDATE $(SCHEMA).dmh_site SET update_timestamp = CURRENT TIMESTAMP, http_ip_name = ?, ffs_ip_name = ?, description = ? WHERE site_id = ?";
                msg = MsgMgr.dmh5367i(siteName);
            }
            DmhDatabase.executeReusableUpdate(sql, parms);
            // This is reached only if the statement did not throw. The new or updated ID is kept
            // so later renders reload this site.
            setProperty("site", String.valueOf(siteId));
            DmhDatabase.commit();
            // Runs after the commit so that the cached queries see the committed row.
            PropMap.rerunAllQueries();
            setTransientMessage(msg);
        }
        catch (DmhException e) {
            // Undoes the insert or update. sql holds whichever statement was running when the
            // failure happened, possibly the SELECT MAX.
            DmhDatabase.rollback();
            if (e.getSourceException() instanceof SQLException) {
                SQLException sqlExc = (SQLException)e.getSourceException();
                int sqlCode = sqlExc.getErrorCode();
                String sqlState = sqlExc.getSQLState();
                DmhLog.writeAlways("Creating/updating site.  SQL="+sql);
                DmhLog.writeAlways("SQLCODE="+sqlCode+" SQLSTATE="+sqlState, e);
            }
            // The error message is set for every DmhException; the SQL details are logged only
            // when the cause is an SQLException.
            setErrorMessage(e.getWsaaMessage());
        }
    }

    /**
     * Renders this page as HTML.
     *
     * @param out
     *        [IN] - PrintWriter: Output stream
     */
    protected void renderPage(PrintWriter out) {
        int siteId = getPropertyInt("site", -1);
        // For a new site, -1 stops setSiteInfo from overwriting the typed values with a stored
        // site.
        if (isNewSiteRequest())
            siteId = -1;
        setSiteInfo(siteId);
        String siteName = getProperty("newSiteName");
        String siteDesc = getProperty("newSiteDesc");
        String http     = getProperty("newSiteHTTP");
        String ffs      = getProperty("newSiteFFS");

        out.println("<table width=\"100%\" cellspacing=\"0\" cellpadding=\"10\" border=\"0\">");

        String nonblank = " onKeyPress=\"return event.keyCode != 32;\"";
        DmhViewTextField name = new DmhViewTextField("newSiteName", siteName);
        name.setId(name.getName());
        name.setCSSClass("textfield");
        name.setAutoLabel(true);
        name.setLabel(DmhMessageText.getText("metaComponent_name"));
        name.setSize(254);
        // Blocks the space key (keyCode 32) and uppercases as the user types, in line with the
        // uppercasing done in validate.
        name.setOnKeyPress("var result = event.keyCode != 32;  if (result) result =  keyToUpperCase(this, event); return result;");
        // A disabled input is not sent with the form, so the update path never receives an edited
        // name.
        name.setDisabled(!isNewSiteRequest()); // Disable the field if the user is viewing site data
        name.setReadonly(!isNewSiteRequest()); // Disable site name edits when in Update Site mode
        out.print("<tr><td>");
        out.println(name.toString());
        out.println("</td></tr>");

        // Render the description control
        out.print(" <tr><td><label for=\"newSiteDesc\">");
        out.print(DmhMessageText.getText("metaComponent_description"));
        out.println("</label>");

        out.println(" <br>");
        // Stored values are escaped before they go into the value attribute.
        out.println(" <input id=\"newSiteDesc\" name=\"newSiteDesc\" type=\"text\" class=\"textfield\" size=\"256\" value=\"" + DmhView.toXMLSafeString(siteDesc) + "\"/>");
        out.println(" </td></tr>");


        out.print(" <tr><td><label for=\"newSiteHTTP\">");
        out.print(DmhMessageText.getText("metaComponent_httpaddress"));
        out.println("</label>");

        out.println(" <br>");
        out.println(" <input id=\"newSiteHTTP\" name=\"newSiteHTTP\" type=\"text\" class=\"textfield\" size=\"64\" value=\"" + DmhView.toXMLSafeString(http) + "\"/>");
        out.println(" </td></tr>");

        out.print(" <tr><td><label for=\"newSiteFFS\">");
        out.print(DmhMessageText.getText("metaComponent_ffsaddress"));
        out.println("</label>");

        out.println(" <br>");
        out.println(" <input id=\"newSiteFFS\" name=\"newSiteFFS\" type=\"text\" class=\"textfield\" size=\"64\"/ value=\"" + DmhView.toXMLSafeString(ffs) + "\">");
        out.println(" </td></tr>");

        out.println("</table>");
    }


    /**
     * Sets the site information in the wizard's state object.
     *
     * @param siteId
     *        [IN] - int: site ID, or -1 for a new site
     */
    protected void setSiteInfo(int siteId) {
        String siteName = getProperty("newSiteName");
        String siteDesc = getProperty("newSiteDesc");
        String http = getProperty("newSiteHTTP");
        String ffs  = getProperty("newSiteFFS");
        // -1 skips the lookup and keeps the current property values. If no row is found, the
        // current values are kept as well.
        if (siteId != -1) {
            String sql = "SELECT name, description, http_ip_name, ffs_ip_name FROM $(SCHEMA).dmh_site WHERE site_id = ?";
            DmhResultSet rs = null;
            try {
                rs = DmhDatabase.executeReusableQuery(sql, siteId);
                if (rs.next()) {
                    siteName = rs.getString("name");
                    siteDesc = rs.getString("description");
                    http = rs.getString("http_ip_name");
                    ffs = rs.getString("ffs_ip_name");
                    // Only the two addresses are mapped from NULL to an empty string; the name and
                    // description are stored as read.
                    if (http == null)
                        http = "";
                    if (ffs == null)
                        ffs = "";
                }
            }
            finally {
                // The result set is closed even if reading a column throws.
                if (rs != null)
                    rs.close();
            }
        }
        setProperty("newSiteName", siteName);
        setProperty("newSiteDesc", siteDesc);
        setProperty("newSiteHTTP", http);
        setProperty("newSiteFFS", ffs);
    }


    /**
    * Validates the inputs from this HTML form.  If the inputs are not valid,
    * the <code>setErrorMessage()</code> method is used to save an error message
    * for later display.
    *
    * @see com.ibm.dmh.uiview.wizard.DmhWizardPage#setErrorMessage
    */
    public void validate() {
        // Only new sites are checked. Update mode never sets an error here.
        if (isNewSiteRequest()) {
            String siteName = getProperty("newSiteName");
            if (StringUtils.isEmpty(siteName))
                setErrorMessage(MsgMgr.dmh5369e());
            else {
                // Uppercase the name, and check if it is already defined
                siteName = siteName.toUpperCase();
                // The uppercased name is written back, so the INSERT in process stores it in
                // uppercase.
                setProperty("newSiteName", siteName);
                if (isExistingSite(siteName))
                    setErrorMessage(MsgMgr.dmh5371e(siteName));
            }
        }
    }
}
