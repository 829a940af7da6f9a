package com.ibm.dmh.model;

import com.ibm.dmh.ia.ImpactMngr;
import com.ibm.dmh.model2.AssetType;
import com.ibm.dmh.uiview.DmhTable;
import com.ibm.dmh.uiview.DmhTableRowRenderer;
import com.ibm.dmh.uiview.DmhToolTip;
import com.ibm.dmh.uiview.DmhView;
import com.ibm.dmh.uiview.DmhViewComponentList;
import com.ibm.dmh.util.DmhException;
import com.ibm.dmh.util.DmhLog;
import com.ibm.dmh.util.DmhMessageText;
import com.ibm.dmh.util.DmhRequest;
import com.ibm.dmh.util.DmhString;
import com.ibm.dmh.util.DmhURL;
import com.ibm.dmh.util.DmhURLEncoder;
import com.ibm.wsaa.util.ConfigMgr;
import com.ibm.wsaa.util.OrderedMap;
import com.ibm.wsaa.util.StringUtils;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public class DmhMetaComponent {

    static final String copyright =
    "Licensed Material - Property of Example Vendor\n" +
    "5655-D92\n" +
    "(C) Copyright Example Vendor 2000, 2004\n" +
    "The source code for this program is not published or otherwise\n" +
    "divested of its trade secrets, irrespective of what has been\n" +
    "deposited with the U.S. Copyright Office.";

    private DmhComponentType type = DmhComponentType.UNKNOWN_COMPONENT;

    private DmhSqlQuery queryModifier = null;

    private String summaryActionLinks = null;

    protected DmhRequest dmhRequest = null;

    private boolean isAnnotatable = true;

    private boolean allowUserDefinedRelationships = false;

    public static final int EXPLORE_MVS             = 1; 
    public static final int EXPLORE_DISTRIBUTED     = 2;
    public static final int EXPLORE_WEB_SERVICES    = 3;

    public DmhMetaComponent () 
    {
        // The request is captured once here. The row handler, getScopedCountInt(DmhScope) and
        // getToolTipHelp read this field, so an instance is tied to the request it was created in.
        dmhRequest = DmhRequest.currentRequest();
        type = DmhComponentType.UNKNOWN_COMPONENT;
        setAnnotatable( true );
    }


    protected static String KEY = " id ";

    public static final boolean COUNTS = true;

    public static final boolean KEYS = false;

    public DmhMetaComponent ( DmhComponentType t )
    {
        this();
        type = t;
    }

    public void setQueryModifier( DmhSqlQuery sq )
    {
        this.queryModifier = sq;
    }

    public DmhSqlQuery getQueryModifier()
    {
        return this.queryModifier;
    }


    /**
    * Determines whether the content of the list table's actions column
    * should be visible.
    * The 'actions' column should be visible if:
    *      - user is a system administrator, OR
    *      - the component type supports the actions (is annotatable)
    *
    * @param   dmhRequest  DmhRequest
    * @return  true if the 'Actions' column should be visible
    */
    public boolean isActionColumnVisible( DmhRequest dmhRequest )
    {
        boolean result = false;

        // Administrators always see the actions column
        if (dmhRequest.isUserAdministrator()) {
            result = true;
        }
        else if (this.isAnnotatable()) {
            // Component must be one that accepts actions (annotations, right now)
            result = true;
        }

        return result;
    }


    public final DmhComponentType getType() {
        return type;
    }

    public final void setType(DmhComponentType t) {
        this.type = t;
    }


    // Row handler that builds components as the rows move through the result set
    public class DmhMetaCoponentRowHandler extends DmhResultRowHandler
    {
        public List returnedComponents = null;

        public DmhMetaCoponentRowHandler( List pList )
        {
            this.returnedComponents = pList;
        }

        /* (non-Javadoc)
         * @see com.ibm.dmh.model.DmhResultRowHandler#renderRow(java.lang.Object[])
         */
        public void renderRow(Object[] data) throws DmhException
        {
                // Build a component from the row data
                DmhComponent cmp = DmhModel.makeComponent(DmhMetaComponent.this.dmhRequest, DmhMetaComponent.this.getType(), data );
                // Components are added to the list passed to the constructor, in row order. Each
                // row uses the enclosing instance's captured request and its type at that moment.
                returnedComponents.add( cmp );
        }
    }


    /**
    * Returns a list of the Components of this type in the system
    * that match the specified filter in the scope.
    */
    public DmhComponent[] getComponents( DmhRequest dmhRequest )
    {
        return getScopedComponents( dmhRequest, null );
    }

    /**
    * Returns the Components of this type for the scope; by default
    * an empty array.
    */
    public final DmhComponent[] getScopedComponents( DmhRequest dmhRequest, DmhScope scope )
    {
        // This always returns an empty array regardless of the scope, and because it is final,
        // subclasses cannot change that.
        return new DmhComponent[0];
    }


    /**
    * Returns a list of the components of this type for the current page number
    * in the system. (based on the current request scope/filter). Pages are numbered
    * starting with 1.
    *
    * @param pageNumber the desired page (to request the first page, <code>1</code>
    *   was specified.
    * @param pageSize the desired number of rows per page.
    */
    public final DmhComponent[] getScopedComponentsPaged( int pageNumber, int pageSize )
    {
        return getScopedComponentsPaged( DmhRequest.currentRequest(), DmhRequest.currentRequest().getScope(), pageNumber, pageSize );
    }

    /**
    * Returns a list of the components of this type for the current page number
    * in the system. (based on the current request scope/filter). Pages are numbered
    * starting with 1.
    *
    * @param dmhRequest the DmhRequest context
    * @param scope the scope used to filter the components
    * @param pageNumber the desired page (to request the first page, <code>1</code>
    *   was specified.
    * @param pageSize the desired number of rows per page.
    */
    public final DmhComponent[] getScopedComponentsPaged( DmhRequest dmhRequest, DmhScope scope, int pageNumber, int pageSize )
    {
        // This stays null when getQueryScoped returns null, so callers must handle null as well as
        // an empty array.
        DmhComponent[] componentsArray = null;

        String sql = getQueryScoped(dmhRequest, scope);

        if (sql != null) {
            DmhResultSet rs = null;
        List returnedComponents = new ArrayList();

            try
            {
                rs = DmhDatabase.executeQuery(sql);
                // Page settings are applied only for a positive pageSize; otherwise no page number
                // or size is set on the result set. Page numbers count from 1.
                if (pageSize > 0)
                {
                    rs.setFirstPage( pageNumber );
                    rs.setPageSize( pageSize );
                }

                // Process the rows of the page
            rs.processPage( new DmhMetaCoponentRowHandler( returnedComponents ) );
            } finally {
                // The result set is closed even when building a component throws DmhException
                // partway through the page.
                if (rs != null) rs.close();
            }

        // Copy returned components into an array
        componentsArray = new DmhComponent[ returnedComponents.size()];

        // Components are copied in list order, which is the order the rows were processed.
        int i = 0;
        for( Iterator iter = returnedComponents.iterator(); iter.hasNext(); ) {
            componentsArray[ i++ ] = (DmhComponent) iter.next();
        }

        }

        return componentsArray;
    }



    /**
    * Returns a count of the instances of this Component Type in the
    * current scope as an integer. -1, if the scope name is not valid to be
    * used in scope processing (ie, it does not have a unique name)
    * */
    public final int getScopedCountInt( DmhScope scope )
    {
        // This uses the request captured at construction, not the current one.
        return getScopedCountInt(dmhRequest, scope);
    }


    /**
    * Returns a count of the (possibly filtered) instances of this package in the system.
    */
    public final String getScopedCount(DmhRequest dmhRequest, DmhScope scope)
    {
        String count = DmhMessageText.getText("metaComponent_na");
        // The per-request cache holds unfiltered counts only, so any query modifier or active
        // scope forces a database count.
        if (queryModifier == null && (scope == null || !scope.isActive())) {
            //
            // Cached counts are only used without a query modifier and without an active scope.
            //

            DmhCachedData cachedData = dmhRequest.getCachedData();

            Integer cmpId = new Integer(type.getId());

            DmhCachedData.CmpEntry entry = cachedData.getComponentCachedData(cmpId);

            // If the cached data for this component is available correctly
            if ((entry != null) && (entry.getInstances() >= 0)) {
                count = Integer.toString(entry.getInstances());
            }
            else {
                count = getScopedCountUncached(scope);
            }
        }
        else {
            count = getScopedCountUncached(scope);
        }

        return count;
    }


    public int getScopedCountIntUncached( )
    {
        return getScopedCountIntUncached( null );
    }


    private String getScopedCountUncached( DmhScope scope )
    {
        // The result stays as the metaComponent_na text when the count query is null or returns no
        // row.
        String count = DmhMessageText.getText("metaComponent_na");
        DmhResultSet rs = null;

        try {
            // This uses the current request, not one passed in by the caller.
            String query = getCountQueryScoped(DmhRequest.currentRequest(), scope);
            if (query != null) {
                rs = DmhDatabase.executeQuery(query);
            }

            if ((rs != null) && (rs.next())) {
                count = rs.getString(1);
            }
        }
        finally {
            if (rs != null) rs.close();
        }

        return count;
    }


    public String[] getTableRowHeaderData(DmhRequest dmhRequest)
    {
        String h[] = new String[1];
        h[0] =  new StringBuffer().append("getTableRowHeaderData - not found ").append(this.toString()).toString();
        return h;
    }


    public final String getQueryScoped( DmhRequest dmhRequest )
    {
        // This uses the request's own scope rather than a scope passed in.
        return buildcmpntBuildScopedSql( KEYS, dmhRequest.getScope() );
    }


    public String getQueryScoped(DmhRequest dmhRequest, DmhScope scope)
    {
        return buildcmpntBuildScopedSql( KEYS, scope );
    }


    public DmhResultSet getResultsScoped(DmhRequest dmhRequest, DmhScope scope)
    {
        String sqlListQuery = getQueryScoped(dmhRequest, scope);
        DmhResultSet rs = DmhDatabase.executeQuery(sqlListQuery);
        String sqlCountQuery = getCountQueryScoped(dmhRequest, scope);

        // The row count query is attached only when it is non-empty.
        if ( sqlCountQuery != null && sqlCountQuery.length() != 0 )
        {
            rs.setRowCountQuery(sqlCountQuery);
        }
        return rs;
    }


    public String getCountQueryScoped( DmhRequest dmhRequest, DmhScope scope )
    {
        return buildcmpntBuildScopedSql( COUNTS, scope );
    }


    public int getExploreType()
    {
        return EXPLORE_MVS;
    }


    public static final String getSummaryUrl( DmhComponentType ct )
    {
        return getSummaryUrl( DmhRequest.currentRequest(), DmhRequest.currentRequest().getScope(), ct );
    }


    public static final String getSummaryUrl( DmhRequest dmhRequest, DmhScope scope, DmhComponentType ct )
    {
        return getSummaryUrl( dmhRequest, scope, ct, false, null );
    }


    public static final String getSummaryUrl( DmhRequest dmhRequest, DmhScope scope, DmhComponentType ct, String[][] advSearch )
    {
        return getSummaryUrl( dmhRequest, scope, ct, false, advSearch );
    }


    public static final String getSummaryUrl( DmhRequest dmhRequest, DmhScope scope, DmhComponentType ct, boolean includeCase )
    {
        return getSummaryUrl( dmhRequest, scope, ct, includeCase, null );
    }


    public static final String getSummaryUrl( DmhRequest dmhRequest, DmhScope scope, DmhComponentType ct,
                            boolean includeCase, String advSearch[][] )
    {
        String linkData = "";

        linkData = "DmhPageServlet?pagetype=summary&cmpntType=" + ct.getId();

        // If in project context specify project parameter in url.
        if (DmhMetaComponentProject.isInProjectContext( dmhRequest )) {
        // The scope is copied through its string form, so the project and pattern settings below
        // do not change the caller's scope object.
        linkData = DmhMetaComponentProject.addProjectContextParameter( dmhRequest, linkData );
        int projId = DmhMetaComponentProject.getProjectContextId( dmhRequest );
        DmhScope oldScope = scope;
        scope = new DmhScope(dmhRequest);
        if (oldScope != null) scope.setFromString(oldScope.toString());
        scope.setProject(String.valueOf(projId));

        // If the pattern is not specified for the project/pattern scope then set it to *.
        if (StringUtils.isEmpty(scope.getPattern())) {
            // A project summary with no pattern matches everything.
            scope.setPattern("*");
        }
        }   
        
        if (includeCase) {
            String param = dmhRequest.getUrlParameterString("theCase");
            // Only the value "on", in any case, carries theCase into the link.
            if (param.equalsIgnoreCase("on")) {
               linkData += "&theCase=on";
            }
        }

        if (advSearch != null) {
            // add search criteria
            linkData += "&adv=yes";
            // Each entry is a name/value pair at indexes 0 and 1, appended in array order exactly
            // as given. For example, {{"n","x"}} adds "&adv=yes&n=x".
            for (int i=0; i < advSearch.length; i++) {
               linkData += "&" + advSearch[i][0] + "=";
               linkData += advSearch[i][1];
            }
        }

        // In project context, the copied scope carrying the project id and pattern is the one
        // rendered here.
        linkData = dmhRequest.getDmhUrlBean().renderServletUrlWithScope( linkData, scope );     

        return linkData;
    }

    public static String getSummaryLink(DmhComponentType cmpntType, String litText, boolean unquote)
    {
       DmhRequest dmhRequest = DmhRequest.currentRequest();
       // Single quotes are stripped first, then double quotes, and only when unquote is true. The
       // resulting text is both the link label and the scope pattern.
       if (unquote) {
          litText = DmhString.strip(litText, "'");	
          litText = DmhString.strip(litText, "\"");
       }
       // A fresh scope is always built, so filters from the current request's scope are not
       // carried into the link.
       DmhScope s = new DmhScope( dmhRequest );
       s.setPattern( litText );
       return DmhView.makeLink( dmhRequest, getSummaryUrl( dmhRequest, s, cmpntType ), litText );
    }   

    public String getSummaryUrl( DmhRequest dmhRequest, DmhScope scope )
    {
        return getSummaryUrl( dmhRequest, scope, getType() );
    }

    public String getSummaryUrlInCountContext( DmhRequest dmhRequest, DmhScope scope, boolean theCase )
    {
        return getSummaryUrl( dmhRequest, scope, getType(), theCase );
    }


    /**
    * Returns a String representing an sql statement based on the 
    * components fields and conventions.
    * @param countFlag true for a select count clause, false for a column list
    * @param scope the scope used to filter the components
    * @return the sql statement as a String
    */
    protected  String buildcmpntBuildScopedSql( boolean countFlag, DmhScope scope )
    {
        // The modifier is read through the getter, so a subclass that overrides getQueryModifier
        // is honoured.
        DmhSqlQuery queryModifier = getQueryModifier();
        return buildcmpntBuildScopedSql( countFlag, scope, queryModifier );
    }


    protected String buildcmpntBuildScopedSql( boolean countFlag, DmhScope scope, DmhSqlQuery queryModifier )
    {
        // This is a one-row select from DB2's sysibm.sysdummy1 that returns text naming this
        // object. Run as a count query, it yields non-numeric text, which count conversion turns
        // into -1. Both countFlag and queryModifier are ignored here.
        return new StringBuffer().append("SELECT 'buildcmpntBuildScopedSql - not found ").append( this.toString() ).append("' FROM sysibm.sysdummy1").toString();
    }


    /**
    * Return a Table Row Renderer that allows modification of the rendering process
    */
    public DmhTableRowRenderer getRowRenderer( DmhTable table )
    {
        return new DmhTableRowRenderer( table );
    }


    /**
    * Return a Relative URL used to request the details page of a component
    * @return a url to access the details of the component with the given key
    */
    String getDetailsUrl( DmhRequest dmhRequest, DmhComponentKey key )
    {
        String linkData = "DmhPageServlet?pagetype=details&cmpntType=" + getType().getId() + "&key=" + key.toString();
        linkData = DmhMetaComponentProject.addProjectContextParameter( dmhRequest, linkData );
        linkData = dmhRequest.getDmhUrlBean().renderServletUrl( linkData );
    return linkData;
    }

    /**
    * Returns list of strings describing actions that are supported
    * (eg add, delete) on this component type.
    *
    * @return array of strings representing allowed component actions.
    */
    public String[] getActions(DmhRequest dmhRequest)
    {
        return new String[] {};
    }
    

    public static String getKeySqlPhrase( String key )
    {
        // KEY is padded with spaces so the phrase can go straight into SQL; getKeySqlPhrase("5")
        // gives " id =5". The key is inserted as given.
        return KEY + "=" + key;
    }

    public DmhComponent createComponent( DmhRequest dmhReqest )
    {
        return null;
    }


    public void deleteAllUserProjectComponents( DmhRequest dmhRequest, String userKey )
    {
    }



    /**
     * Component-specific shared fields that control display of
     * checkbox column.
     */
    boolean selectable = false;
    boolean renderSelection = false;
    String  checkboxName = "components";

    public boolean getSelectable()
    {
        return selectable;
    }

    public void setSelectable( boolean s )
    {
        this.selectable = s;
    }


    // The selection column is only rendered if the component type can be selected in a list.
    public boolean getRenderSelection()
    {
        boolean sel = renderSelection;
        if (!getSelectable())
           sel = false;
        return sel;
    }

    // Render a heading in the summary list for this column
    public String getSelectionHeading()
    {
        String heading = "";
        if (getRenderSelection()) {
           // The id selectAllCheckBox must match the id passed to selectOne by each row checkbox.
           heading = "<label for=\"selectAllCheckBox\"></label><input type=\"checkbox\" id=\"selectAllCheckBox\" class=\"checkbox\" "
                    +"name=\"selectAllCheckBox\" "
                  + "onClick=\"return selectAll(this);\">";
        }
        return heading;
    }


    public void  setRenderSelection(boolean selectable)
    {
        this.renderSelection = selectable;
    }


    public void setCheckboxName( String checkboxName )
    {
        this.checkboxName = checkboxName;
    }


    /**
    * Returns the html string to render a checkbox for the specified
    * component.
    *
    * @param cmpnt the component for which the checkbox is to be created
    * @param keysToCheck the list of component keys (Map) that are to be checked
    * No checkbox is produced unless selection is enabled and rendered.
    */
    public String getComponentCheckboxString(DmhComponent cmpnt, Map keysToCheck)
    {
        StringBuffer cbox = new StringBuffer(256);
        // This tests the fields directly, which gives the same result as getRenderSelection.
        if (selectable && renderSelection) {
           // The element id uses the key text as is, while the value is URL encoded. keysToCheck
           // is looked up by the key object itself, not by its string.
           String id = new StringBuffer().append("select_").append(cmpnt.getKey().toString()).toString();
           cbox.append(new StringBuffer().append("<label for=\"").append(id).append("\"></label>").toString());
           cbox.append(new StringBuffer().append("<input type=\"checkbox\" id=\"").append(id).append("\"")
                .append(" style=\"margin-top: -5px; margin-bottom: -5px;\" name=\"").toString());
           cbox.append(checkboxName);
           cbox.append(new StringBuffer().append("\" value=\"")
                .append(DmhURLEncoder.dmhEncode(cmpnt.getKey().toString())).append("\"").toString());
           if (keysToCheck != null && keysToCheck.containsKey(cmpnt.getKey())) {
               cbox.append(" checked ");
           }
           else {
               cbox.append(" unchecked ");
           }
           // if it is unchecked then we need to un-select the select all checkbox
           cbox.append(" onClick=\"selectOne('selectAllCheckBox',this);\">");
        }
        else {
           // A non-breaking space keeps the table cell from being empty when no checkbox is
           // rendered.
           cbox.append("&nbsp;");
        }
        return cbox.toString(); 
    }


    /**
    * Maps a one character analysis status code to localized text.
    * @return the readable equivalent of the specified one character code
    */
    static final String analysisStatusFromCode(DmhRequest dmhRequest, String status)
    {
        // Only the first non-blank character is read. A null, empty or all-blank status throws an
        // exception instead of reaching the default case.
        char c = status.trim().charAt(0);
        String s;
        switch (c) {
            case 'I' : // impacted
                s = DmhMessageText.getText("metaComponent_statusI");
                break;
            case 'C' : // complete
                s = DmhMessageText.getText("metaComponent_statusC");
                break;
            case 'E' : // error
                s = DmhMessageText.getText("metaComponent_statusE");
                break;
            default :  // unknown
                s = DmhMessageText.getText("metaComponent_statusU");
        }
        return s;
    }


    /**
    * Returns the component type in readable form. This method is used
    * by derived DmhMetaComponents in a general capacity -> getType() supports a
    * a more precise component type (e.g. DB2 Table vs. DB2 View for tables.
    */
    public String getDescription(DmhRequest dmhRequest)
    {
        return getType().getDescription(dmhRequest);
    }



    /**
     * Get tooltip help text for the given component type.
     *
     * @param  dmhReqest the current dmhRequest object
     *
     * @return the text for the tooltip or null if no text is available
     */
    public String getToolTipHelp( DmhRequest dmhReqest )
    {
        String text = null;
        // Only the listed type ids have tooltip text, and the message key is built from the id, so
        // id 9 uses component_tooltip_9. Other types return null, which getToolTipHelpLink turns
        // into a null link.
        switch ( getType().getId() )
        {
            case DmhComponentType.ID_DATA_ELEMENT :
            case DmhComponentType.ID_RUN_UNIT :
            case DmhComponentType.ID_MEMBER :
            case DmhComponentType.ID_LIBRARY :
            case DmhComponentType.ID_APPLICATION :
                // This reads the request captured at construction, not the dmhReqest parameter.
                String type = getDescription( dmhRequest );
                text = DmhMessageText.getText("component_tooltip_"+getType().getId(), type );
                break;
            default :
                break;
        }
        
        return text;
    }
    
    /**
     * Get tooltip help link for the given component type.
     * this returns DmhIHTMLLink interface to allow multiple ways to wrap the tool tip link data.
     *
     * @param  dmhReqest the current dmhRequest object
     *
     * @return the link for the tooltip or null if no text is available
     */
    public DmhIHTMLLink getToolTipHelpLink( DmhRequest dmhReqest )
    {
        String text = getToolTipHelp( dmhReqest );
        DmhIHTMLLink link = null;
        if ( text != null )
        {
            DmhToolTip tip = new DmhToolTip( text );
            link = tip.getLink();
        }
        return link;
    }


    /**
    * Returns the readable summary comment for this component type.
    * By default, the empty string is returned.
    */
    public String getSummaryComment(DmhRequest dmhRequest)
    {
        return "";
    }

    /**
     * The multi-line output is embedded in the base header text and in the base SQL string
     * literal.
     */
    public String toString()
    {
        String ret = "";
        ret = ret + "type = " + this.type + "\n";

        ret = ret + "COUNTS = " + COUNTS + "\n";

        ret = ret + "KEYS = " + KEYS + "\n";

        ret = ret + "selectable = " + this.selectable + "\n";
        ret = ret + "renderSelection = " + this.renderSelection + "\n";
        ret = ret + "checkboxName = " + this.checkboxName + "\n";
        return ret;
    }


    public String getPageTitle( DmhRequest dmhRequest )
    {
        // Determine page Title
        String result = "";
        // The default getPageSubtitle returns a single space rather than an empty string, so the
        // base class always takes the two-argument title.
        if (!getPageSubtitle(dmhRequest).equals("")) {
            result = DmhMessageText.getText("viewPageSummary_pageTitle",getType().getDescription(dmhRequest),getPageSubtitle(dmhRequest));
        } else {
            result = DmhMessageText.getText("viewPageSummary_pageTitle1",getType().getDescription(dmhRequest));
        }

        if (DmhMetaComponentProject.isInProjectContext(dmhRequest)) {
            String label = DmhMessageText.getText("componentProject_impactProjectTitle");
            result = label + " " + result;
        }
        return result;
    }


    public String getPageSubtitle( DmhRequest dmhRequest )
    {
        return " ";
    }

    public void setSummaryActionLinks(String summaryActionLinks)
    {
        this.summaryActionLinks = summaryActionLinks;
    }

    public String getSummaryActionLinks()
    {
        return summaryActionLinks;
    }

    /*
     * Get create link
     */
    public String getCreateLink()
    {
        return getCreateLink(null);
    }


    /*
     * Get create link
     */
    public String getCreateLink(String target)
    {
        DmhRequest dmhRequest = DmhRequest.currentRequest();
        String text = DmhMessageText.getText("metaComponent_createanew", getDescription(dmhRequest));
        String url = getCreateURL();
        return DmhView.makeLink( dmhRequest, url, text, target );
    }


    /*
     * Get create URL
     */
    public String getCreateURL()
    {
        // Component types that support create override this method.
        return "";
    }


    public boolean supportsUnscopedTotal()
    {
        return true;
    }


    public boolean isAnnotatable()
    {
        return this.isAnnotatable;
    }


    public void setAnnotatable( boolean isAnnotable )
    {
        this.isAnnotatable = isAnnotable;
    }

    /*
    * Returns true if type of component supports analyze impact, or false if it does not support analyze impact.
    */
    public final boolean canAnalyzeImpact()
    {
        // The type id is passed as its decimal string.
        return ImpactMngr.isAnalyzableAssetType(String.valueOf(getType().getId()));
    }
    
    boolean needsAdvancedSearchPredicates()
    {
      // This is true only when annots is present and not empty, matching the guard in
      // addAdvancedSearchPredicates.
      boolean changed = false;
      String annots = DmhRequest.currentRequest().getParameter("annots");
      if ((annots != null) && (!annots.equals(""))) {
         changed = true;
      }
      return changed;
    }


    void addAdvancedSearchPredicates( StringBuffer qWhat, StringBuffer qFrom, StringBuffer qWhere,
                                      String id1ToTest, String id2ToTest, String id3ToTest,
                                      DmhComponentType cmpntType )
    {
        String annots = DmhRequest.currentRequest().getParameter("annots");

        // This is the same condition as needsAdvancedSearchPredicates; without a non-empty annots
        // parameter, none of the buffers is touched.
        if ((annots != null) && (annots.equals("") == false))
        {
            String types = cmpntType.toString();

            // Consolidate the search of DB2_TABLE and DB2_VIEWS.
            if (cmpntType == DmhComponentType.DB2_TABLE || cmpntType == DmhComponentType.DB2_VIEW) {
                types = DmhComponentType.DB2_TABLE.toString() + ", " + DmhComponentType.DB2_VIEW.toString();
            }

            // The derived table is added with a leading comma, so qFrom must already hold at least
            // one table. Its alias, atxt, is what the qWhere conditions below refer to.
            qFrom
                 .append(", (")
                 .append("  SELECT DISTINCT c_prop.related_id_1")
                 .append("                , c_prop.related_id_2")
                 .append("                , c_prop.related_id_3")
                 .append("    FROM $(SCHEMA).dmh_system_attr s_attr")
                 .append("       , $(SCHEMA).dmh_char_property c_prop")
                 .append("    WHERE")
                 .append("          c_prop.cmpnt_type_id IN (")
                 .append(types)
                 .append(")")
                 .append(DmhModel.createWhereClause(annots, "and", "c_prop.char_value", true))
                 .append("      and c_prop.attr_type_id = s_attr.sys_attr_id")
                 .append("      and s_attr.sys_int_attr = ")
                 .append(150)
                 .append(" ) atxt ");

            // A null id is tested against 0.
            if (id1ToTest == null) id1ToTest = "0";
            if (id2ToTest == null) id2ToTest = "0";
            if (id3ToTest == null) id3ToTest = "0";
            
            // Each condition starts with AND, so qWhere must already hold a predicate. id1ToTest
            // goes inside IN(...) and may be a single value or a comma separated list, while id2
            // and id3 are compared with equals.
            qWhere.append(" AND atxt.related_id_1 IN(" + id1ToTest).append(")");
            qWhere.append(" AND atxt.related_id_2 = " + id2ToTest);
            qWhere.append(" AND atxt.related_id_3 = " + id3ToTest);
        }
    }


    /**
     * Return boolean depending on whether or not this asset type is supposed to display annotation text
     * on the summary page for this asset type.
     * The configuration setting Common.AnnotationText.displayCompTypes determines the asset types for which
     * the annotation text should be displayed.
     * 
     * @param request the current request
     * @return true if annotation text should be displayed for this asset type
     */
    private boolean shouldDisplaySummaryAnnotationText( DmhRequest request )
    {
        // An empty setting means no type displays annotation text. Each comma separated entry must
        // equal the type's string exactly after trimming, and the type must also be annotatable.
        String compTypes = ConfigMgr.get("Common.AnnotationText.displayCompTypes","");
        String thisType = getType().toString();
        
        if (DmhLog.isEnabled) {
           DmhLog.write( "DmhMetaComponent", new StringBuffer().append("DmhMetaComponent.shouldDisplaySummaryAnnotationText() ")
                .append("textTypes <").append(compTypes).append(">, looking for <").append(thisType).append(">").toString() );
        }

        StringTokenizer compTypeTokens = new StringTokenizer( compTypes, "," );
        
        String compType;
        while (compTypeTokens.hasMoreTokens()) {
        
           compType = compTypeTokens.nextToken(",");
           compType = compType.trim();
           
           if (DmhLog.isEnabled) {
              DmhLog.write( "DmhMetaComponent", new StringBuffer().append("DmhMetaComponent.shouldDisplaySummaryAnnotationText(), ")
                   .append("this component <").append(thisType).append("> = <").append(compType).append(">?").toString() );
           }
           
           if (compType.equals(thisType) && isAnnotatable()) {
                   // this type is specified for display in this string
              return true;
           }
        }
        // this component type was not specified to have the text
        if (DmhLog.isEnabled) {
           DmhLog.write( "DmhMetaComponent", "Asset type <" + thisType + "> not specified in dmhDisplayTextCompTypes property." );
        }
        return false;
    }


    /**
     *  Based on the annotation text display settings in the configuration, construct a
     *  map that contains the unique text types for which we will display annotation text
     *  on the summary page for this component.
     *
     *  Specifically, this method parses the comma-delimited Common.AnnotationText.displayTypes string and the
     *  comma-delimited Common.AnnotationText.displayColNames string to build the map that it will return.
     *  Consecutive items in each string (for the tokens not yet processed) represent a unique text type/display
     *  column name pair.
     *
     *  The text type in the first string should be a valid DMH text type id (a valid DmhAnnotationTextType).
     *  The display name is simply the column name that will be displayed on the summary page.
     *
     * @param request    The request object
     * @return OrderedMap of text type ids to column names, or null if no annotation text is displayed.
     */
    private OrderedMap getAnnotTextForSummary( DmhRequest request )
    {
        if (DmhLog.isEnabled) { DmhLog.write("DmhMetaComponent","DmhMetaComponent.getAnnotTextForSummary() started..."); }

        // first determine if for this asset type we are even supposed to display annotation text
        if (shouldDisplaySummaryAnnotationText(request) == false) {
           return null;
        }

        OrderedMap textTypesForDisplay = null;
        String textTypes = ConfigMgr.get( "Common.AnnotationText.displayTypes", "" );
        String colNames = ConfigMgr.get( "Common.AnnotationText.displayColNames", "" );

        if (DmhLog.isEnabled) {
           DmhLog.write( "DmhMetaComponent", "DmhMetaComponent.getAnnotTextForSummary() textTypes <" + textTypes + ">" );
           DmhLog.write( "DmhMetaComponent", "DmhMetaComponent.getAnnotTextForSummary() colNames <" + colNames + ">" );
        }

        StringTokenizer typeTokens = new StringTokenizer( textTypes, "," );
        StringTokenizer colNameTokens = new StringTokenizer( colNames, "," );

        String textType;
        String colName;
        // Types and column names are paired by position, and pairing stops at the shorter list, so
        // extra entries in either setting are ignored. For example, types "3, 7" with names
        // "Owner" map only 3 to "Owner".
        while (typeTokens.hasMoreTokens() && colNameTokens.hasMoreTokens()) {
        
           textType = typeTokens.nextToken(",");
           colName = colNameTokens.nextToken(",");
           
           // Remove any leading/trailing whitespace
           textType = textType.trim();
           colName = colName.trim();
           
           if (DmhLog.isEnabled) {
              DmhLog.write( "DmhMetaComponent", "DmhMetaComponent.getAnnotTextForSummary() processing tokens <" + textType +", "+ colName + ">" );
           }
           
           if ((textType != null) && (colName != null)) {
              try {
                 Integer textTypeId = new Integer( textType );
                 if (DmhAnnotationTextType.isValidType( request, textTypeId.intValue() )) {
                    if (textTypesForDisplay == null) {
                       textTypesForDisplay = new OrderedMap();
                    }
                    textTypesForDisplay.put(textTypeId, colName);
                 }
                 else {
                    // An invalid id still consumes its column name, so later pairs keep their
                    // positions.
                    DmhLog.writeAlways( "Annotation text type <" + textType + "> is not a valid text type." );
                 }
              }
              catch (NumberFormatException e) {
                 // A single non-numeric type id discards the whole map, so no annotation columns
                 // are shown even if other pairs were valid.
                 DmhLog.writeAlways( "Error specifying dmhDisplayTextTypes <" + textType + ">.  Invalid format encountered!" );
                 return null;
              }
           }
        }

        if (DmhLog.isEnabled) {
           DmhLog.write( "DmhMetaComponent", "DmhMetaComponent.getAnnotTextForSummary() returning <" + textTypesForDisplay + ">" );
        }

        // This stays null when no pair has a valid type id, so callers treat that case the same as
        // display being turned off.
        return textTypesForDisplay;
    }


    /**
     * Returns a new array of size n+t where n is the length of the original array and t is the number
     * of annotation text columns. The new columns are left empty, starting at the given position;
     * the original content fills the other slots in order.
     * 
     * @param  origArray        Array containing either the default component-specific headers or data.
     * @param  originalDataPos  Position at which the empty columns are inserted.
     * @param  nonGenericData   Number of columns to insert.
     * @return String[]         Array with the inserted columns
     */
    private String[] getNewSummaryPageArray( DmhRequest dmhRequest, String origArray[], int originalDataPos, int nonGenericData )
    {
        // originalDataPos must lie between 0 and origArray.length inclusive; a larger or negative
        // value makes the copy read past the end of origArray. When nothing is inserted, the
        // caller's own array is returned rather than a copy.
        if (nonGenericData == 0) {
           return origArray;
        }

        int cols = origArray.length;
        String newArray[] = new String[cols + nonGenericData];
        int skippedNewCols =0;
        
        for (int index=0; index < newArray.length; index++) {
        
           // The write position in origArray is index minus skippedNewCols. The slot at
           // originalDataPos + skippedNewCols is left null until nonGenericData slots have been
           // skipped. For example, origArray {A,B,C} with originalDataPos 1 and nonGenericData 2
           // gives {A,null,null,B,C}, and originalDataPos 3 gives {A,B,C,null,null}.
           if (index != (originalDataPos + skippedNewCols)) {
              newArray[index] =  origArray[index-skippedNewCols];
           }
           else {
              if (skippedNewCols < nonGenericData) {
                 // intially we enter this branch when index == position
                 skippedNewCols++;
              }
              else {
                 // this branch taken after all new columns have been inserted
                 newArray[index] =  origArray[index-skippedNewCols];
              }
           }
        }
        return newArray;
    }


    /**
     * Insert the annotation text column headers into the passed string array.
     *
     * Each header column that we want to add for the summary page is obtained from the configuration.
     *
     * @param  originalColHeaders   Original array of headers originating from the component-specific implementation
     * @param  originalDataPos      Position at which the annotation text headers are inserted.
     * @return String[]             Array containing both the original headers and the annotation text headers.
     */
    protected String[] addAnnotTextHeaders( DmhRequest dmhRequest, String[] originalColHeaders, int originalDataPos )
    {
        // The configuration is parsed again on every call. Header and row calls must see the same
        // settings, or the column counts differ.
        OrderedMap otherGenericData = this.getAnnotTextForSummary(dmhRequest);
        if (otherGenericData == null) {
           return originalColHeaders;
        }
    
        int numGenericCols = otherGenericData.size();
        String[] newColHeaders = getNewSummaryPageArray( dmhRequest, originalColHeaders, originalDataPos, numGenericCols );

        if (numGenericCols > 0) {

           // Values are read in the map's insertion order. addAnnotTextData reads keySet in the
           // same order, so each header lines up with its data column; the headers fill the null
           // slots left by getNewSummaryPageArray, starting at originalDataPos.
           ArrayList<String> list = new ArrayList<String>(otherGenericData.values());

           for (int i=0; i < numGenericCols; i++) {
              newColHeaders[originalDataPos++] = list.get(i);
           }
           return newColHeaders;
        }
        else {
           // no annotation text columns to add
           return newColHeaders;
        }
    }


    /**
     * Insert the annotation text data into the passed string array for the specified row.
     *
     * Each data column that we want to add for the summary page is obtained from the configuration.
     *
     * @param  originalColData     Original array of data originating from the component-specific implementation
     * @param  originalDataPos     Position at which the annotation text data is inserted.
     * @return String[]            Array containing both the original data and the annotation text data.
     */
    protected String[] addAnnotTextData( DmhRequest dmhRequest, DmhComponent component, String[] originalColData, int originalDataPos )
    {
        // This is called per row, so the configuration is parsed again for every row.
        OrderedMap otherGenericData = this.getAnnotTextForSummary(dmhRequest);
        if (otherGenericData == null) {
           return originalColData;
        }

        int numGenericCols = otherGenericData.size();
        String[] newColValues = getNewSummaryPageArray( dmhRequest, originalColData, originalDataPos, numGenericCols );

        if (numGenericCols > 0) {

           // Keys must be taken in the same order as the values in addAnnotTextHeaders, so that
           // data stays under its header.
           ArrayList<Integer> list = new ArrayList<Integer>(otherGenericData.keySet());

           for (int i=0; i < numGenericCols; i++) {
              newColValues[originalDataPos++] = component.getSummaryAnnotText( list.get(i) );
           }
           return newColValues;
        }
        else {
           // no annotation text columns to add
           return newColValues;
        }
    }

    /**
     * Returns a new array of size n+t where n is the length of the original array and t is the number
     * of annotation text columns. The new columns are left empty, starting at the given position;
     * the original content fills the other slots in order.
     * 
     * @param  origArray        Array containing either the default component-specific headers or data.
     * @param  originalDataPos  Position at which the empty columns are inserted.
     * @param  nonGenericData   Number of columns to insert.
     * @return Object[]         Array with the inserted columns
     */
    private Object[] getNewSummaryPageArray( DmhRequest dmhRequest, Object origArray[], int originalDataPos, int nonGenericData )
    {
        // originalDataPos must lie between 0 and origArray.length inclusive. When nothing is
        // inserted, the caller's own array is returned.
        if (nonGenericData == 0) {
           return origArray;
        }

        int cols = origArray.length;
        Object newArray[] = new Object[cols + nonGenericData];

        int skippedNewCols = 0;

        for (int index = 0; index < newArray.length; index++) {

            // This uses the same shifting rule as the String[] version: origArray {A,B,C} with
            // originalDataPos 1 and nonGenericData 2 gives {A,null,null,B,C}.
            if (index != (originalDataPos + skippedNewCols)) {
               newArray[index] =  origArray[index-skippedNewCols];
            }
         
            else {
                if (skippedNewCols < nonGenericData) {
                   // intially we enter this branch when index == position
                   skippedNewCols++;
                }
                else {
                    // this branch taken after all new columns have been inserted
                    newArray[index] =  origArray[index-skippedNewCols];
                }
            }
        }
        return newArray;
    }


    /**
     * Insert the annotation text column headers into the passed array.
     *
     * Each header column that we want to add for the summary page is obtained from the configuration.
     *
     * @param  originalColHeaders   Original array of headers originating from the component-specific implementation
     * @param  originalDataPos      Position at which the annotation text headers are inserted.
     * @return Object[]             Array containing both the original headers and the annotation text headers.
     */
    protected Object[] addAnnotTextHeaders( DmhRequest dmhRequest, Object[] originalColHeaders, int originalDataPos )
    {
        OrderedMap otherGenericData = this.getAnnotTextForSummary(dmhRequest);

        if (otherGenericData == null) {
           return originalColHeaders;
        }

        int numGenericCols = otherGenericData.size();

        Object[] newColHeaders = getNewSummaryPageArray( dmhRequest, originalColHeaders, originalDataPos, numGenericCols );

        if (numGenericCols > 0) {

           // Values come in insertion order, matching the keySet order used by the Object[]
           // addAnnotTextData.
           ArrayList<Object> list = new ArrayList<Object>(otherGenericData.values());

           for (int i=0; i < numGenericCols; i++) {
              newColHeaders[originalDataPos++] = list.get(i);
           }
           return newColHeaders;
        }
        else {
           // no annotation text columns to add
           return newColHeaders;
        }
    }


    /**
     * Insert the annotation text data into the passed array for the specified row.
     *
     * Each data column that we want to add for the summary page is obtained from the configuration.
     *
     * @param  originalColData     Original array of data originating from the component-specific implementation
     * @param  originalDataPos     Position at which the annotation text data is inserted.
     * @return Object[]            Array containing both the original data and the annotation text data.
     */
    protected Object[] addAnnotTextData( DmhRequest dmhRequest, DmhComponent component, Object[] originalColData, int originalDataPos )
    {
        OrderedMap otherGenericData = this.getAnnotTextForSummary(dmhRequest);
        if (otherGenericData == null) {
            return originalColData;
        }

        int numGenericCols = otherGenericData.size();

        Object[] newColValues = getNewSummaryPageArray( dmhRequest, originalColData, originalDataPos, numGenericCols );

        if (numGenericCols > 0) {

            ArrayList<Integer> list = new ArrayList<Integer>(otherGenericData.keySet());

            for (int i=0; i < numGenericCols; i++) {
                newColValues[originalDataPos++] = component.getSummaryAnnotText( list.get(i) );
            }
            return newColValues;
        }
        else {
            // no annotation text columns to add
            return newColValues;
        }
    }



    /**
    * COMMON METHOD -- Is this a component summary which can return a scoped count as an integer.
    *
    */
    public int getScopedCountInt( DmhRequest context, DmhScope scope )
    {
        String countString = getScopedCount( context, scope );
        return getScopedCountConvertToInt( countString );
    }


    /**
    * COMMON METHOD -- get the scoped count ignoring cached data
    *
    * @return count as an int
    * returns -1 if scope is not valid to get count for.
    */
    public int getScopedCountIntUncached( DmhScope scope )
    {
        String countString = getScopedCountUncached( scope );
    
        return getScopedCountConvertToInt( countString );
    }   


    private int getScopedCountConvertToInt( String countString )
    {
       int count=0;
       String countInvalidScope = DmhMessageText.getText("metaComponent_na");
       // The count methods return the localized metaComponent_na text when no count is available,
       // and that exact text maps to -1. Any other non-numeric text, such as the value from the
       // base class query, also becomes -1 after a stack trace is printed.
       if (countString.equalsIgnoreCase(countInvalidScope)) {
          count = -1;
       }
       else {
           try {
              count = Integer.parseInt(countString);
           } catch(NumberFormatException e){
              System.out.print("Invalid count returned from getScopedCount" + countString);
              e.printStackTrace();
              count = -1;
           }
       }
       return count;
    }


    /**
     * Called when user requests a direct modification by clicking
     * on a type's modify action.
     * Default behaviour for Components which do not support Direct Modification is to throw an exception.
     *
     * @param nextURL  user request
     * @return DmhURL response
     * @throws DmhException indicating that the function is not supported
    */
    public DmhURL processUpdate(DmhURL nextURL)
    {
        // This always throws; asset types that support direct modification must override it.
        throw new DmhException("processUpdate not supported for this type of asset.  type=" + getType());
    }



    /**
     * Adds action definitions to a component list; does nothing by default.
     * @param   cl list to apply action definitions
     */
    public void addComponentListActions(DmhViewComponentList cl)
    {
    }


    /**
     * Adds attribute definitions to a component list; does nothing by default.
     * @param   cl list to apply attribute definitions
     */
    public void addComponentListAttributes(DmhViewComponentList cl)
    {
    }



    /**
    * Builds link which allows user to view summary for a given type of component.
    *
    * @param type the component type to summarize
    * @param litText String to appear as the link and used as the scope pattern.
    */
    public static String getSummaryLink(DmhComponentType type, String litText)
    {
        // A bare null matches only the String[][] overload, not the boolean one. So this path
        // always strips quotes, builds a fresh scope and adds no advanced search parameters.
        return getSummaryLink(type, litText, null);
    }


    public static String getSummaryLink(DmhComponentType type, String litText, DmhScope scope, String[][] advSearch)
    {
        DmhRequest dmhRequest = DmhRequest.currentRequest();
        litText = DmhString.strip(litText, "'");
        litText = DmhString.strip(litText, "\"");
        // A scope passed in by the caller is changed in place, because its pattern is overwritten
        // with litText.
        if (scope == null) scope = new DmhScope( dmhRequest );
        scope.setPattern( litText );
        return DmhView.makeLink( dmhRequest, getSummaryUrl( dmhRequest, scope, type, advSearch ), litText );
    }

    public static String getSummaryLink( DmhComponentType type, String litText, String advSearch[][])
    {
        return getSummaryLink(type, litText, null, advSearch);
    }


    public boolean isSummaryListSupported()
    {
        return true;
    }


    public static int getUnscopedCountInt(AssetType at)
    {
        // Only type ids up to 99 are looked up; a null type, a larger id or an unknown type gives
        // -1.
        int result = -1;
        if (at != null && at.getId().intValue() <= AssetType.ID_MAX_MVS) {
            DmhMetaComponent mc = null;
            mc = DmhModel.makeMetaComponent(at.getId().intValue(), false);
            if (mc != null) {
                // A null scope allows the cached count path in getScopedCount when no query
                // modifier is set.
                result = mc.getScopedCountInt(null);
            }
        }
        return result;
    }


    public OrderedMap getSummaryTabs()
    {
        return null;
    }


    public void renderSummaryTabContent( int tab, PrintWriter out )
    {
        out.write("Summary Tabs not supported.");
    }


    public boolean isAllowUserDefinedRelationships()
    {
        return allowUserDefinedRelationships;
    }


    public void setAllowUserDefinedRelationships(boolean isSupported)
    {
        this.allowUserDefinedRelationships = isSupported;
    }


    /**
     * Build a subquery (derived table) that returns the key1 columns of impacted components.
     * 
     * @param  scope   The scope containing filter criteria.
     * @return StringBuffer containing SQL phrase defining the subquery.
     */
    protected StringBuffer buildTableExpressionInIA( DmhScope scope ) 
    {

        StringBuffer qProj = new StringBuffer(255);
        // The result is a derived table aliased imp with one column, key1; DISTINCT collapses
        // repeated related_id_1 values into one row each. scope.getProject() must not be null
        // here.
        qProj   .append(" ( SELECT DISTINCT ")
                .append("    ci.related_id_1 as key1")
                .append("   FROM $(SCHEMA).dmh_change_impact ci ")
                .append("   WHERE ci.project_id = ")
                .append(scope.getProject().getKey().toString())
                .append("     AND ci.cmpnt_type_id = ")
                .append(this.getType().getId());

            // INSCOPE takes precedence; when both filter items are present, OUTSCOPE is ignored.
            if ( scope.hasFilterItem( "INSCOPE" ) ) {               
                qProj.append("   AND ci.in_scope_flag <> 'F' ");
            }
            else if ( scope.hasFilterItem( "OUTSCOPE" ) ) {          
                qProj.append("   AND ci.in_scope_flag = 'F' ");
            }

            if (scope.hasFilterItem( "D" )) {
            // if only get direct impact only return rows where at least 1 relationship is direct impact.
                qProj.append("     AND ci.direct_impact > 0 ");
            }
            else if (scope.hasFilterItem( "I" )) {
            // if only get in-direct impact only return rows where no relationship is direct impact.
                qProj.append("     AND ci.direct_impact = 0 ");
                // A row with direct_impact 0 is not enough on its own. The NOT EXISTS drops a key
                // if any row with the same project, type and three related ids has direct impact,
                // so a component counts as indirect only when none of its rows is direct.
                qProj.append("     AND NOT EXISTS(");
                qProj.append("   SELECT ci1.related_id_1 ");
                qProj.append("   FROM $(SCHEMA).dmh_change_impact ci1 ");
                qProj.append("   WHERE ci1.project_id    = ci.project_id ");
                qProj.append("     AND ci1.cmpnt_type_id = ci.cmpnt_type_id ");
                qProj.append("     AND ci1.related_id_1  = ci.related_id_1 ");
                qProj.append("     AND ci1.related_id_2  = ci.related_id_2 ");
                qProj.append("     AND ci1.related_id_3  = ci.related_id_3 ");
                qProj.append("     AND ci1.direct_impact > 0 ");
                qProj.append("     )");
            }
        qProj
                .append(" ) as imp ");

        return qProj;
    }
    
}
