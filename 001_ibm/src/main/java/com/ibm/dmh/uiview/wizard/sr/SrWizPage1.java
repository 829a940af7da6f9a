/*
 * Page one of the scan root wizard: it renders inputs for name, description and user plus a site
 * drop-down, loads its data from the database, and checks the submitted values. initialize fills
 * siteMap from the sites table and, when the Id property is not 0, fills the page properties from
 * the stored scan root row. renderPage reads those properties and siteMap to build the HTML, so an
 * empty siteMap shows only the none-detected option. validate reports each required value that is
 * missing and a description over 500 characters.
 */
package com.ibm.dmh.uiview.wizard.sr;

import com.ibm.dmh.db.DbAdmin;
import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.dmh.msg.MsgMgr;
import com.ibm.dmh.uiview.DmhViewSelectList;
import com.ibm.dmh.uiview.wizard.DmhWizard;
import com.ibm.dmh.uiview.wizard.DmhWizardPage;
import com.ibm.dmh.util.DmhRequest;
import com.ibm.wsaa.util.StringUtils;

import java.io.PrintWriter;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Iterator;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeMap;

/**
 * SrWiz page 1 renderer.
 * <p>
 * Prompts for the scan root name, description, user and site.
 */
class SrWizPage1 extends DmhWizardPage
{
    public static final String ID = "Page1";

    private static String i18n_Instructions1;
    private static String i18n_Instructions2;
    private static String i18n_Title1;
    private static String i18n_Title2;
    private static String i18n_Scan_root_name;
    private static String i18n_Description;
    private static String i18n_User;
    private static String i18n_Site;
    private static String i18n_select;
    private static String i18n_none_detected;


    /** A sorted Map containing all available sites and their associated site IDs.
     * <p>
     * The map key is the site name, and the associated site id is the map value. */
    private Map siteMap = new TreeMap();


    /**
     * If any key is missing, getString throws, the remaining strings stay null, and the exception
     * is only printed, so the class still loads.
     */
    static
    {
        try
        {
            ResourceBundle rb = ResourceBundle.getBundle("com.ibm.dmh.uiview.wizard.sr.SrWizPage1");

            i18n_Instructions1 = rb.getString("Instructions1");
            i18n_Instructions2 = rb.getString("Instructions2");
            i18n_Title1 = rb.getString("Title1");
            i18n_Title2 = rb.getString("Title2");
            i18n_Scan_root_name = rb.getString("Scan_root_name");
            i18n_Description = rb.getString("Description");
            i18n_User = rb.getString("User");
            i18n_Site = rb.getString("Site");
            i18n_select = rb.getString("select");
            i18n_none_detected = rb.getString("none_detected");
        }
        catch (MissingResourceException e)
        { e.printStackTrace(); }
    }


    public SrWizPage1(DmhWizard wizard)
    {
        super(wizard);

        // Define the size of the panel.
        setPageSize(493, 545);
    }


    /**
     * Delegates to SrWiz so this page reports the whole wizard's property set, including every
     * field name defined by any resource type in SrWizConfig.
     */
    public void addPropertyNames(Set props)
    { SrWiz.setPropertyNames(props); }


    public String getID()
    { return ID; }


    /**
     * A nonzero Id means an existing scan root whose row initialize loads, so the first text is
     * used; an Id of 0 or no Id gives the second.
     */
    public String getInstructions()
    { return (getPropertyInt("Id", 0) != 0? i18n_Instructions1 : i18n_Instructions2); }


    public String getTitle()
    { return (getPropertyInt("Id", 0) != 0? i18n_Title1 : i18n_Title2); }


    protected void renderPage(PrintWriter out)
    {
        DmhRequest req = DmhRequest.currentRequest();

        String name = getProperty("Name");
        String description = getProperty("Description");
        String user = getProperty("User");
        String siteId = getProperty("SiteId");

        // An empty SiteId becomes "0", the value of the placeholder option, so the placeholder is
        // selected when no site is chosen yet.
        if (siteId.equals(""))
        { siteId = "0"; }

        // With no stored user, the field defaults to the id of the user making the request.
        if (user.equals(""))
        { user = req.getUserId(); }

        out.println("\t<p>");
        out.println("\t\t "+getLabelTag("Name", i18n_Scan_root_name)+": <br>");
        // The value attribute is delimited by double quotes, so only " needs escaping; "a\"b" is
        // written as a&quot;b.
        out.println("\t\t <input type='text' class='textfield' id='Name' name='Name' size='40' value=\""+
                StringUtils.replace(name, "\"", "&quot;")+"\" maxlength='255'>");
        out.println("\t</p>");

        out.println("\t<p>");
        out.println("\t\t "+getLabelTag("Description", i18n_Description)+": <br>");
        // & must be escaped before <, or the & inside the new entity would be escaped again;
        // "a<b&c" becomes "a&lt;b&amp;c".
        out.println("\t\t <textarea class='textarea' wrap='on' rows='4' id='Description' name='Description' cols='50' " +
                "maxlength='500'>"+StringUtils.replace(StringUtils.replace(description, "&", "&amp;"), "<", "&lt;")+"</textarea>");
        out.println("\t</p>");

        out.println("\t<p>");
        out.println("\t\t "+getLabelTag("User", i18n_User)+": <br>");
        // Non-administrators get a read-only styled field; the value attribute is single-quoted,
        // so ' is escaped as &#39;.
        out.println("\t\t <input type='text' class='"+(req.isUserAdministrator()? "textfield" : "textfield_readonly")+
                "' id='User' name='User' size='40' value='"+StringUtils.replace(user, "'", "&#39;")+"' maxlength='32' "+
                (req.isUserAdministrator()? "" : "readonly")+">");
        out.println("\t</p>");

        out.println("\t<p>");
        out.println("\t\t "+getLabelTag("SiteId", i18n_Site) + ": <br>");

        // With exactly one site no placeholder is added, so that site is the first option; with
        // two or more, the select placeholder comes first.
        DmhViewSelectList list = new DmhViewSelectList("SiteId");
        list.setId(list.getName());

        // If more than one available site, then add '--select--' as first option.
        // If 0 sites, then add '--none detected--' as first and only option.

        if (siteMap.size() == 0)
        { list.addTextAndValue("--- "+i18n_none_detected+" ---", "0"); }
        else if (siteMap.size() > 1)
        { list.addTextAndValue("--- "+i18n_select+" ---", "0"); }

        // Populate select options with all available sites. The site name is the option
        // text and the site ID is the option value.

        for (Iterator i = siteMap.keySet().iterator(); i.hasNext();)
        {
            // siteMap is a TreeMap, so options appear sorted by site name.
            String siteName = (String) i.next();
            String id = (String) siteMap.get(siteName);

            list.addTextAndValue(siteName, id);
        }

        // Select the current site, or the placeholder option if no site is set.

        list.setSelectedValue(siteId);

        out.println("\t\t "+list);
        out.println("\t</p>");
    }


    public void initialize()
    {
        Statement st = null;
        ResultSet rs = null;
        String sql = null;
        String DMH = DbAdmin.getSchemaName();

        try
        {
            st = DbAdmin.getStatement();

            // Get distinct site names and ids for sites that have a resource manager
            // created by tool 2000000.

            siteMap.clear();

            // Rows are keyed by site name, so if two site ids share a name, the id from the later
            // row replaces the earlier one in siteMap.
            sql = "select distinct A.SITE_ID, A.NAME from "+DMH+".DMH_SITE A, "+DMH+".DMH_RESOURCE_MNGR B "+
                "where A.SITE_ID=B.SITE_ID and B.CREATE_TOOL_ID=2000000";

            rs = st.executeQuery(sql);

            while (rs.next())
            {
                int siteId = rs.getInt(1);
                String siteName = rs.getString(2);

                // Ids are stored as strings because renderPage casts map values to String for
                // option values.
                siteMap.put(siteName, siteId+"");
            }

            // The first result set is closed before the same statement runs the second query.
            rs.close();

            int srId = getPropertyInt("Id", 0);

            if (srId != 0)
            {
                // srId is an int, so only digits are concatenated into the query; the join reaches
                // the site through the scan root's resource manager.
                sql = "select A.CRAWL_ROOT_NAME, A.DESCRIPTION, A.USERNAME, C.SITE_ID, C.NAME from "+DMH+".DMH_CRAWL_ROOT A, "+DMH+".DMH_RESOURCE_MNGR B, "+
                    DMH+".DMH_SITE C "+
                    "where A.RESOURCE_MNGR_ID=B.RESOURCE_MNGR_ID and B.SITE_ID=C.SITE_ID "+
                    "and A.CRAWL_ROOT_ID="+srId;

                rs = st.executeQuery(sql);

                // Only the first matching row is read; if none matches, the properties stay as
                // they were.
                if (rs.next())
                {
                    setPropertyIfNotSet("Name", rs.getString(1));
                    setPropertyIfNotSet("Description", rs.getString(2));
                    setPropertyIfNotSet("User", rs.getString(3));
                    setPropertyIfNotSet("SiteId", rs.getString(4));
                    setPropertyIfNotSet("SiteName", rs.getString(5));
                }
            }
        }
        catch (SQLException e)
        {
            // sql holds whichever query was assigned last, so the message and log name the query
            // that failed.
            setTransientMessage(MsgMgr.dmh5355e(sql));
            LoggerMgr.getMainLogger().logErr(2, "SQL=["+sql+"]", e);
        }
        catch (Throwable e)
        {
            setTransientMessage(MsgMgr.dmh5364e(e.getMessage()));
            LoggerMgr.getMainLogger().logErr(2, "Unexpected exception occurred", e);
        }
        finally
        { DbAdmin.close(st, rs); }
    }


    /**
     * Nothing is done when this page is processed.
     */
    public void process()
    { }


    public void validate()
    {
        if (getProperty("Name").equals(""))
        { setErrorMessage(MsgMgr.dmh7773w(i18n_Scan_root_name)); }

        // 500 matches the textarea's maxlength in renderPage.
        if (getProperty("Description").length() > 500)
        { setErrorMessage(MsgMgr.dmh5420w(i18n_Description, "500")); }

        // Both placeholder options carry value 0, so leaving either one selected fails this check.
        if (getPropertyInt("SiteId", 0) == 0)
        { setErrorMessage(MsgMgr.dmh7773w(i18n_Site)); }

        if (getProperty("User").equals(""))
        { setErrorMessage(MsgMgr.dmh7773w(i18n_User)); }
    }
}
