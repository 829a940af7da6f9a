package com.ibm.dmh.model;

import com.ibm.dmh.uiview.DmhViewComponentCounts;
import com.ibm.dmh.uiview.DmhViewITabbedContent;
import com.ibm.dmh.uiview.DmhViewSearchForm;
import com.ibm.dmh.uiview.DmhViewTabbedContent;
import com.ibm.dmh.uiview.wizard.DmhInventoryWizard;
import com.ibm.dmh.uiview.wizard.so.DmhScanningOptionsWizard;
import com.ibm.dmh.util.DmhMessageText;
import com.ibm.dmh.util.DmhRequest;
import com.ibm.dmh.util.DmhURL;

import java.io.PrintWriter;

/**
* DmhComponentSite - An object describing a site.
*/

public
class DmhComponentSite
    extends DmhComponent
    implements DmhViewITabbedContent
{
    static final String copyright =
    "Licensed Material - Property of Sample Vendor\n"
    + "5655-D92\n"
    + "(C) Copyright Sample Vendor 2000, 2002\n"
    + "The source code for this program is not published or otherwise\n"
    + "divested of its trade secrets, irrespective of what has been\n"
    + "deposited with the U.S. Copyright Office."; 


    /**
     * Each field stays null until getInfo finds the site row. If there is no row they stay null,
     * and every getter queries again on its next call.
     */
    private String description =    null;
    private String http_ip =        null;
    private String ffs_ip =         null;
    private String updateTimestamp =        null;

    /** 
    * Tab ids to render via renderContent().
    */
    public static final int TAB_COMMON  = 1;
    public static final int TAB_MVS     = 2;
    public static final int TAB_DISTRIBUTED     = 3;
	/**
	 * Tab ids need not follow declaration order. Display order comes from the add() calls in
	 * renderDetails.
	 */
	public static final int TAB_WEBSERVICES	    = 6;
	public static final int TAB_METRICS_OVERVIEW        = 4;
    public static final int TAB_METRICS_DETAILS        = 5;

    private DmhComponentSite() { super(null, null, (DmhComponentKey)null); }


    public
    DmhComponentSite( DmhRequest  dmhRequest,
                       DmhComponentKey key )
    {
        super( dmhRequest, DmhComponentType.SITE, key );
    }


        public
        DmhComponentSite( DmhRequest  dmhRequest,
                       int          site_id )
        {
            super( dmhRequest, DmhComponentType.SITE,
                   new DmhComponentKey(site_id) );
        }

	public
        DmhComponentSite( DmhRequest  dmhRequest,
                       String       key_string )
        {
            super( dmhRequest, DmhComponentType.SITE,
                   new DmhComponentKey(key_string) );
        }

	public
	    DmhComponentSite( DmhRequest dmhRequest,
	                      int        id,
	                      String     componentName )
	    {
	        super( dmhRequest, DmhComponentType.SITE,
	               new DmhComponentKey(id) );
	        name = componentName;
	    }

	public
	    DmhComponentSite( DmhRequest dmhRequest,
	                      String    aKeyString,
	                      String    componentName )
	    {
	        super( dmhRequest, DmhComponentType.SITE,
	               new DmhComponentKey(aKeyString) );
	        name = componentName;
	    }


	/**
	 * Retrieve site name.
	 *
	 * @return the site name read from the database
	 */
	public String getNameFromDB()
	{
	    // Unlike the other getters, this always queries, refreshing all four fields even when a
	    // constructor supplied the name.
	    getInfo();
	    return name;
	}
	


    /**
    * Get site key for use in SQL phrases.
    *
    * @return String with SQL snippet for this key.
    */

    String getKeySqlPhrase() {

        return DmhMetaComponentSite.getKeySqlPhrase(getKey().toString());

    }
    

    private void getInfo()
    {
        String    query =
         "SELECT   " +
             "site.name , " +
             "site.description , " +
             "site.http_ip_name , " +
             "site.ffs_ip_name , " +
             "date(site.update_timestamp) as ud , " +
             "time(site.update_timestamp) as ut " +
         "FROM   $(SCHEMA).dmh_site site WHERE  site.site_id = ?";

        DmhResultSet    rs = null;
        try {
            rs = DmhDatabase.executeReusableQuery(query, getKey().getId1() );

            if (rs.next()) {
                // Auto-trim is set before any column is read, so all values come back trimmed.
                // Name and description pass through convertHTMLSpecialCharacters; the IP names are
                // stored as read.
                rs.setAutoTrim(true);

                name = convertHTMLSpecialCharacters(rs.getString("name"));
                description = convertHTMLSpecialCharacters(
                                rs.getString("description"));
                http_ip =     rs.getString("http_ip_name");
                ffs_ip =      rs.getString("ffs_ip_name");
                // Date and time are selected as separate columns and joined by getLocaleTimestamp.
                updateTimestamp = getLocaleTimestamp(
                                rs.getObject("ud").toString(),
                                rs.getObject("ut").toString()
                            );
             }
        } finally {
            if (rs != null)
                rs.close();
        }
    }


    /**
    * Get site description.
    *
    * @return String - site description.
    */
    public String getDescription()
    {

        // One getInfo call fills all four fields, so after the first load the other getters skip
        // the query unless their column was null.
        if (description == null) {
            getInfo();
        }

        return description;
    }


    /**
    * Get http_ip.
    *
    * @return String - site http_ip.
    */
    public String getHttp_ip()
    {

        if (http_ip == null) {
            getInfo();
        }

        return http_ip;
    }


    /**
    * Get ffs_ip.
    *
    * @return String - site ffs_ip.
    */
    public String getFfs_ip()
    {

        if (ffs_ip == null) {
            getInfo();
        }

        return ffs_ip;
    }


    /**
     * Get date and time this site was last updated.
     *
     */
    public String getUpdateTimestamp() {


        if (updateTimestamp == null) {
            getInfo();
        }

        return updateTimestamp;
    }


    /**
     * get the actions available for this component.
     *
     * @return String[]  one href-element per action; the entries stay
     *                   null if the user is not an administrator.
     */
    public String[]
    getActions()
    {
        // There is one slot per administrator action. A non-administrator gets an array of three
        // nulls, so callers must skip null entries.
        String actions[] = new String[3];
        int i = 0;

        if (dmhRequest.isUserAdministrator()) {

            actions[i++] = DmhInventoryWizard.getDefaultConcatLink(this, DmhMessageText.getText("componentConcatenationSet_assign_default_concat"), "assignConcat_" + 
				getType().toString() + "_" + getKey().toString());
            actions[i++] = DmhInventoryWizard.getUpdateSiteLink(this, DmhMessageText.getText("component_site_update_action"), "updateSite_" + 
				getType().toString() + "_" + getKey().toString());
            actions[i++] = DmhScanningOptionsWizard.getLink(this, DmhMessageText.getText("component_specify_scanning_options"), "scanningOptions_" + 
				getType().toString() + "_" + getKey().toString());

        }

        return actions;

    }


    public
    String
    getDetailsUrl() {

        // This local shadows the field, so the URL is built from the current request, not the one
        // this site was created with.
        DmhRequest    dmhRequest = DmhRequest.currentRequest();
        // Be sure to include site context with site assets link.
        DmhScope scope = new DmhScope(dmhRequest.getScope());
        // The scope is copied, so clearing the pattern leaves the request's own scope untouched.
        // The link keeps the site context but drops the pattern.
        scope.setPattern(null);

        String    aURL = super.getDetailsUrl();
        aURL = dmhRequest.getDmhUrlBean().modifyUrlParm(aURL, "scope=", scope.toString());

        return aURL;

    }

    
    /**
    * Create an array of label/value pairs for the details header.
    * <p>
    * Rows are filled in display order; unused rows stay null.
    *
    * @return String[][] with each filled row a separate display row.
    */
    public String[][] getDetailsHeader() {
        // Seven rows: four fixed, two optional, then last updated. Example: with no scanning
        // settings and no default concatenation, rows 0 to 4 are filled, last updated lands in row
        // 4, and rows 5 and 6 stay null.
        String    header[][] = new String[7][2];
        int i = 0;

        // Name - always present.
        header[i][0] = DmhMessageText.getText("component_colon",
                                    getType().getDescription(dmhRequest).trim() );
        header[i++][1] = getName();

        // Description - always present.
        String desc = getDescription();
        // Null or empty values become "&nbsp;" so the value cell always has content; the http and
        // ffs rows below do the same.
        if (desc == null  ||  desc.length() == 0)
            desc = "&nbsp;";

        header[i][0] = DmhMessageText.getText("component_description");
        header[i++][1] = desc;

        // http ip
        String http = getHttp_ip();
	if (http == null  ||  http.length() == 0)
            http = "&nbsp;";

        header[i][0] = DmhMessageText.getText("component_httpip");
        header[i++][1] = http;

        // ffs ip
        String ffs = getFfs_ip();
	if (ffs == null  ||  ffs.length() == 0)
            ffs = "&nbsp;";

        header[i][0] = DmhMessageText.getText("component_ffsip");
        header[i++][1] = ffs;

        // Scanning options ( directories, file globs, Multi-byte DBCS Character set Code Page)

        DmhScanningOptions   options = new DmhScanningOptions( this );

        String[] settings = null;
        settings = options.toConfiguredAllHTML();

        // settings[0] is the label passed to component_colon and settings[1] is the value. The row
        // is left out when settings is null.
        if (settings != null ) {
            header[i][0] = DmhMessageText.getText("component_colon", settings[0]);
            header[i++][1] = settings[1];
        }

		// Default concatenation list
		String concatLinks = DmhMetaComponentConcatenationSet.getDefaultsAsLinksFor(this);
		if (concatLinks != null) {
			header[i][0] = DmhMessageText.getText("componentConcatenationSet_default_concat");
			header[i++][1] = concatLinks;
		 }

        // Last updated
        header[i][0] = DmhMessageText.getText("component_updated");
        header[i++][1] = getUpdateTimestamp();

        return header;
    }

	// Render the distributed asset counts of this site; the results
    // column is forced when there is more than one site.
    public void renderDistributedCounts( String        countViewName,
                                      PrintWriter    out     )
    {
        String sql = "SELECT instances FROM $(SCHEMA).dmh_cmpnt_type WHERE cmpnt_type_id = 25";
        // The instances value of type 25 is read as the number of sites. The results column is
        // forced when there is more than one.
        int sites         = DmhDatabase.querySingleInt(sql, 1);

        DmhViewComponentCounts counts = new DmhViewComponentCounts(dmhRequest);

        boolean forceResultsColumn = false;
        if (sites > 1) { forceResultsColumn = true; }
		int siteId = getKey().getId1();
		// The application and iText values come from the current URL parameters and are passed
		// through unchanged.
		int applId = dmhRequest.getUrlParameterInt("application");
		String iText = dmhRequest.getUrlParameterString("iText");
        counts.renderDistributedAssetsComponentCounts(
            countViewName, out, forceResultsColumn, siteId, applId, 0, iText);
    }



    // Provide tabbed content ######################################

    public void renderContent( PrintWriter             out,
                               DmhViewTabbedContent    tabbedContent )
    {
        int          tab = tabbedContent.getSelectedTabId();

        DmhViewSearchForm searchForm = null;
        // The metrics tabs get no search form.
        if ((tab != TAB_METRICS_DETAILS) && (tab != TAB_METRICS_OVERVIEW)) {
            searchForm = new DmhViewSearchForm();
            searchForm.setSearchLabel(DmhMessageText.getText(
                "viewSearchForm_searchSiteAssets"));
            searchForm.setAttachedToTable(true);
            searchForm.setShowTopBorder(false);
            searchForm.addAnnotationTextCriteria();
            searchForm.render(dmhRequest, out);
        }

        if (tab == TAB_COMMON) {
            out.println("<table class=\"table_border\" cellspacing=\"0\" cellpadding=\"8\" "
                + "border=\"0\" width=\"100%\"><tr><td width=\"1\">");
            DmhViewComponentCounts counts = new DmhViewComponentCounts(dmhRequest);
            counts.renderCommon(out, true);
            out.println("</td></tr></table>");
        } else if (tab == TAB_MVS) {
            out.println("<table class=\"table_border\" cellspacing=\"0\" cellpadding=\"8\" "
                + "border=\"0\" width=\"100%\"><tr><td>");
            DmhViewComponentCounts counts = new DmhViewComponentCounts(dmhRequest);
            counts.renderMVSAssets(out, true);
            out.println("</td></tr></table>");
        } else if (tab == TAB_DISTRIBUTED) {
            out.println("<table class=\"table_border\" cellspacing=\"0\" cellpadding=\"8\" "
				+ "border=\"0\" width=\"100%\"><tr><td>");
			// The negative top margin pulls the counts up 28px inside the padded cell; the web
			// services tab does the same.
			out.println("<div style=\"margin-top: -28px;\">");
            renderDistributedCounts("ExploreDistAssets", out);
			out.println("</div>");
            out.println("</td></tr></table>");

			 // Render component counts for Web Services
        } if (tab == TAB_WEBSERVICES) {
		    out.println("<table class=\"table_border\" cellspacing=\"0\" cellpadding=\"8\" "
				+ "border=\"0\" width=\"100%\"><tr><td>");
			out.println("<div style=\"margin-top: -28px;\">");
		    renderDistributedCounts("WebServices", out);
			out.println("</div>");
			out.println("</td></tr></table>");
        } 
		else if (tab == TAB_METRICS_OVERVIEW) {
            renderMetricsOverview(out);
        }
		else if (tab == TAB_METRICS_DETAILS) {
            renderMetricsDetails(out);
        }

    }

    public void renderDetails(PrintWriter out)
    {
        // If one site then context is only site 0, else this site.

        String sql = "SELECT instances FROM $(SCHEMA).dmh_cmpnt_type WHERE cmpnt_type_id = 25";
        int sites = DmhDatabase.querySingleInt(sql, 1);
        // With exactly one site the scope becomes site "0", otherwise this site. This is done
        // before the tabs are built and rendered.
        if (sites == 1) {
            dmhRequest.getScope().setSite("0");
        } else {
            dmhRequest.getScope().setSite(this);
        }

        DmhViewTabbedContent tabbedContent = new DmhViewTabbedContent(this);
        DmhURL baseURL = tabbedContent.getBaseURL();
        // Removing "pg" from the base URL keeps the tab links from carrying it.
        baseURL.removeQueryItem("pg");
        tabbedContent.add(TAB_COMMON,       DmhMessageText.getText(
            "componentApplication_tab_common"));
        tabbedContent.add(TAB_MVS,          DmhMessageText.getText(
           "componentApplication_tab_mvs"));
        // The distributed tab is added only when the asset locator is installed; all other tabs
        // are always added.
        if (DmhRequest.isAssetLocatorInstalled()) {
            tabbedContent.add(TAB_DISTRIBUTED,    DmhMessageText.getText(
            "componentApplication_tab_distributed"));
        }
	    tabbedContent.add( TAB_WEBSERVICES, DmhMessageText.getText(
	    "componentApplication_tab_webservices"));
        tabbedContent.add( TAB_METRICS_OVERVIEW, DmhMessageText.getText(
            "component_tab_metrics_overview"));
        tabbedContent.add( TAB_METRICS_DETAILS, DmhMessageText.getText(
            "component_tab_metrics_details"));
        tabbedContent.render(out);
    }

    /**                                                                       
     * Retrieve data for a component-specific attribute.    
     *                                                                           
     * <p> Component attributes fall into three categories:
     * <i>common</i>, <i>component-specific</i> and <i>arbitrary</i>.            
     * The set of common attributes and the set of component-specific            
     * attributes are fixed.  Arbitrary attributes are determined by             
     * the user, are only managed as a group and are not retrieved using         
     * this method.                                                              
     *                                                                           
     * @param attributeName  A component-specific attribute name.
     * @return String        Value of that component-specific attribute,
     *                       or null if the name is not known.
     *                                                                           
     */
    public String getAttributeComponentSpecific(String attributeName) 
    {

        String attributeValue = null;

        // Names match ignoring case and must not be null. Any other name returns null.
        if ( attributeName.equalsIgnoreCase("FfsIp")) {
            attributeValue = getFfs_ip();
        } else if ( attributeName.equalsIgnoreCase("HttpIp")) {
            attributeValue = getHttp_ip();
        } else {
            return null;
        }

        if (attributeValue == null) {
            attributeValue = "";
        }

        return attributeValue;
    }


}
