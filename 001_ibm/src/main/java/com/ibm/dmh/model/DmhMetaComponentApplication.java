package com.ibm.dmh.model;

import com.ibm.dmh.msg.MsgMgr;
import com.ibm.dmh.msg.WsaaMessage;
import com.ibm.dmh.ui.Utils;
import com.ibm.dmh.uiview.DmhTable;
import com.ibm.dmh.uiview.DmhTableRowRenderer;
import com.ibm.dmh.uiview.DmhView;
import com.ibm.dmh.uiview.DmhViewComponentList;
import com.ibm.dmh.uiview.DmhViewIPagable;
import com.ibm.dmh.uiview.DmhViewISelectable;
import com.ibm.dmh.uiview.wizard.so.DmhScanningOptionsWizard;
import com.ibm.dmh.util.DmhException;
import com.ibm.dmh.util.DmhLog;
import com.ibm.dmh.util.DmhMessageText;
import com.ibm.dmh.util.DmhRequest;
import com.ibm.dmh.util.DmhString;
import com.ibm.dmh.util.DmhURL;
import com.ibm.wsaa.util.ConfigMgr;

/**
 * METadata COMPONENT APPLICATION.
 * Represents collection of all applications in dataset.
 */
public class DmhMetaComponentApplication extends DmhMetaComponent
                                         implements DmhViewIPagable,
                                                    DmhViewISelectable {

    final static String copyright =
        "Licensed Material - Property of Example Corp\n5655-D92\n(C) Copyright Example Corp. 2000, 2001\nThe source code for this program is not published or otherwise\ndivested of its trade secrets, irrespective of what has been\ndeposited with the U.S. Copyright Office.";

    // mode value for the create page
    private final static int CREATE_INPUT_MODE = 1;
    public static final int MAX_DESCRIPTION_LENGTH = 256; // max length of an application description

    private boolean isShowScanningOptions = false;


/**
 * Create a metacomponent object for application
 */
public DmhMetaComponentApplication() {

    super(getComponentType());
    //
    // indicates selectable
    this.setSelectable(true);
    //
    // indicates allows user defined relationships.
    this.setAllowUserDefinedRelationships(true);
}

/**
 * Get component object for all applications in dataset.
 */
public DmhComponent[] getComponents(DmhRequest dmhRequest) {

    String query = "SELECT application_id, short_name FROM $(SCHEMA).dmh_application ORDER BY short_name";

    DmhResultSet rs = null;
    DmhComponent[] components = null;

    try {
        rs = DmhDatabase.executeQuery(query);

        components = new DmhComponent[rs.getRowCount()];

        for(int index=0;rs.next();index++) {

            int id = rs.getInt("application_id");
            String name = rs.getString("short_name");

            components[index] = DmhModel.makeComponent(dmhRequest, new DmhComponentKey(id), getComponentType());
            components[index].setName(name);
        }
    }
    finally {
        if(rs != null)
            rs.close();
    }

    return components;
}

/**
 * Return component type for this metadata component.
 */
public static DmhComponentType getComponentType() { return DmhComponentType.APPLICATION; }

/**
 * Build SQL for instances of this component, optionally scoped by another component
 */
public String buildcmpntBuildScopedSql(boolean countFlag, DmhScope scope, DmhSqlQuery queryModifier) {

    String qs = null;

    if (countFlag &&
        !needsAdvancedSearchPredicates() &&
        (scope == null || !scope.isActive()) &&
        queryModifier == null) {
        qs = "SELECT instances FROM $(SCHEMA).dmh_cmpnt_type where cmpnt_type_id = ";
        qs = qs + getComponentType();
        return qs;
    }

    StringBuffer qWhat = new StringBuffer(128),
                 qFrom = new StringBuffer(128),
                 qWhere = new StringBuffer(256),
                 qOrder = new StringBuffer(128);

    DmhSqlQuery query = new DmhSqlQuery();
    query.setCountRequested(countFlag);
    query.setDistinctRequested(false);      // no need for distinct because simple one-to-many
    query.setOptimizeFor1RowRequested(false); // optimize-for clause unnecessary

    qWhat.append("appl.application_id");
    if (!countFlag)
        //
        // note that qWhat (yes, in query count will ignore it but)
        // must have only columns that are also in order by (requirement of SQL)
        qWhat.append(", upper(appl.short_name) as upper_short_name");

    qFrom.append(" $(SCHEMA).dmh_application appl ");

    if (scope != null) {

        if (scope.getApplication() != null) {
            //
            // get id of the scoping application
            String applId = scope.getApplication().getKey().getId();

            if (scope.getApplicationNodeOnly()) {
                qWhere.append(" and appl.parent_appl_id = ");
                qWhere.append(applId);
                qWhere.append(" ");
            } else {
                qWhere.append(" and appl.application_id in");
                qWhere.append(" (select apcl.descend_appl_id ");
                qWhere.append("    from $(SCHEMA).dmh_appl_closure apcl");
                qWhere.append("   where apcl.application_id = ");
                qWhere.append(applId);
                qWhere.append(" )");
                //
                // apcl closure assures appropriate parent-child relationship
                // but we also specifically omit the input parent since it is
                // not really considered a member of the filtered set
                qWhere.append(" and appl.application_id <> ");
                qWhere.append(applId + " ");
            }
        }

        if (scope.getSite() != null) {

            qWhere.append(" and (exists                                       ");
            qWhere.append("   (select distinct appl.application_id            ");
            qWhere.append("      from $(SCHEMA).dmh_appl_closure apcl         ");
            qWhere.append("         , $(SCHEMA).dmh_appl_cmpnt ac             ");
            qWhere.append("         , $(SCHEMA).dmh_member     mem            ");
            qWhere.append("         , $(SCHEMA).dmh_library    lib            ");
            qWhere.append("         , $(SCHEMA).dmh_site       site           ");
            qWhere.append("     where ");
            qWhere.append("           appl.application_id = apcl.application_id ");
            qWhere.append("       and apcl.descend_appl_id = ac.application_id ");
            qWhere.append("       and ac.cmpnt_type_id    = ");   qWhere.append(DmhComponentType.MEMBER.getId());
            qWhere.append("       and ac.related_id_1     = mem.member_id     ");
            qWhere.append("       and mem.library_id      = lib.library_id    ");
            qWhere.append("       and lib.site_id         = ");   qWhere.append(scope.getSite().getKey().toString());
            qWhere.append("   ) or exists                                     ");
            qWhere.append("   (select distinct appl.application_id            ");
            qWhere.append("      from $(SCHEMA).dmh_appl_closure apcl         ");
            qWhere.append("         , $(SCHEMA).dmh_appl_cmpnt ac             ");
            qWhere.append("         , $(SCHEMA).dmh_transaction   tran        ");
            qWhere.append("         , $(SCHEMA).dmh_online_region regn        ");
            qWhere.append("     where ");
            qWhere.append("           appl.application_id = apcl.application_id ");
            qWhere.append("       and apcl.descend_appl_id = ac.application_id ");
            qWhere.append("       and (ac.cmpnt_type_id   = ");   qWhere.append(DmhComponentType.CICS_TRANSACTION.getId());
            qWhere.append("        or  ac.cmpnt_type_id   = ");   qWhere.append(DmhComponentType.IMS_TRANSACTION.getId());
            qWhere.append("      ) and ac.related_id_1     = tran.transaction_id ");
            qWhere.append("       and tran.region_id      = regn.region_id      ");
            qWhere.append("       and regn.site_id        =  ");  qWhere.append(scope.getSite().getKey().toString());
            qWhere.append(" )) ");
        }

        if (scope.getProject() != null) {

            StringBuffer qProj = new StringBuffer(255);

            qProj.append(" ( select distinct ");
            qProj.append("    ci.related_id_1 as key1");
            qProj.append("   FROM $(SCHEMA).dmh_change_impact ci ");
            qProj.append("   WHERE ci.project_id = ");
            qProj.append(scope.getProject().getKey().toString());
            qProj.append("     and ci.cmpnt_type_id = ");
            qProj.append(getComponentType());

            if (scope.hasFilterItem("INSCOPE")  ) {
                qProj.append("   and ci.in_scope_flag <> 'F' ");
            } else
            if (scope.hasFilterItem("OUTSCOPE") ) {
                qProj.append("   and ci.in_scope_flag = 'F' ");
            }

            qProj.append(" ) as imp, ");

            qFrom.insert(0, qProj);
            qWhere.insert(0, " and imp.key1 = appl.application_id ");
        }

        addAdvancedSearchPredicates(qWhat, qFrom, qWhere);

        if (scope.getPattern() != null) {
            qWhere.append(DmhModel.createWhereClause(
                    scope.getPattern(), "and", "appl.short_name"));
        }
    }

    qOrder.append("upper_short_name");
    query.setClauses(qWhat, qFrom, qWhere, qOrder);
    query.modifyUsing(queryModifier);

    StringBuffer sql = query.generateSQL();

    return sql.toString();
}

/**
 * Indicate if this meta-component model needs advanced search predicates
 * Returned value is then used by buildcmpntBuildScopedSql() to determine which
 * type of SQL is constructed.
 */
boolean needsAdvancedSearchPredicates() {

    boolean changed = false;

    DmhRequest dmhRequest = DmhRequest.currentRequest();
    String status = dmhRequest.getParameter("status");
    if (status != null && !status.equals("0")) {
        changed = true;
    } else
        changed = super.needsAdvancedSearchPredicates();

    return changed;
}

/**
 * Appends predicates to the what, from, and where clauses of the initial SQL to
 * restrict the final, overall results further based on the advanced search
 * options specified as URL parms.
 */
void addAdvancedSearchPredicates(StringBuffer qWhat, StringBuffer qFrom, StringBuffer qWhere) {

    super.addAdvancedSearchPredicates(qWhat, qFrom, qWhere, "appl.application_id", null, null, getComponentType());

}

private final static String KEY = " appl.application_id ";

/** Query to further qualify (using keys) current list view */
private final static String LIST_ROW_QUERY =
          "SELECT   application_id "
        + ", short_name "
        + ", name "
        + ", parent_appl_id "
        + ", date(create_timestamp) as create_date "
        + ", time(create_timestamp) as create_time "
        + ", create_user_id "
        + ", description "
        + "FROM $(SCHEMA).dmh_application "
        + "WHERE application_id = $(KEY) ";

/**
 * Return query to retrieve additional data needed for components in list
 */
public String getListRowQuery(DmhRequest dmhRequest) {
    return LIST_ROW_QUERY;
}

/**
 * Return array with data values representing column header values in summary table.
 */
public String[] getTableRowHeaderData(DmhRequest dmhRequest) {

    String[] headers = new String[getNumberOfSummaryColumns()];
    int index = 0;
    if (getRenderSelection()) {
        headers[index++] = getSelectionHeading();
    }

    headers[index++] = DmhMessageText.getText("metaComponent_applicationshortname");
    headers[index++] = DmhMessageText.getText("metaComponent_action");
    if (isShowScanningOptions()) {
        headers[index++] = DmhMessageText.getText("scanningOptions_heading_configured");
    }
    headers[index++] = DmhMessageText.getText("metaComponent_name");
    headers[index++] = DmhMessageText.getText("metaComponent_description");

    // pass in count of columns so far so that column numbering for annotation columns
    // starts in the right place
    headers = addAnnotTextHeaders(dmhRequest, headers, (getRenderSelection() ? 2 : 1));

    return headers;

}

/**
 * Return number of columns in summary table.
 */
protected int getNumberOfSummaryColumns() {
    int size = 4;

    if (getRenderSelection()) {
        size += 1;
    }

    if (isShowScanningOptions()) {
        size += 1;
    }

    return size;
}

class RowRenderer extends DmhTableRowRenderer {
    RowRenderer(DmhTable table) {
        super(table);
    }

    public Object[] getData(DmhResultSet rs) throws DmhException {

        String[] data = new String[getNumberOfSummaryColumns()];
        int i = 0;

        DmhComponentApplication app = new DmhComponentApplication(DmhMetaComponentApplication.this.dmhRequest,
                                                                  rs.getString("application_id"),
                                                                  rs.getString("short_name"));

        if (getRenderSelection()) {
            data[i++] = getComponentCheckboxString(app, null);
        }

        data[i++] = app.getDetailsLink();
        data[i++] = app.getSummaryActionLinks();

        if (isShowScanningOptions()) {
            DmhScanningOptions options = new DmhScanningOptions(app);
            final String[] CONFIGURED_ALL = options.toConfiguredAllHTML();
            if (CONFIGURED_ALL == null) {
                data[i++] =  "&nbsp;";
            } else {
                data[i++] = CONFIGURED_ALL[1];
            }
        }

        data[i++] = app.convertHTMLSpecialCharacters(rs.getString("name")) + "&nbsp;";
        data[i++] = app.convertHTMLSpecialCharacters(rs.getString("description")) + "&nbsp;";

        // add empty slots for annotation text columns
        // and set them if contents of any
        data = addAnnotTextData(DmhMetaComponentApplication.this.dmhRequest, app, data, (getRenderSelection() ? 2 : 1));

        return data;
    }
}

/**
 * Return renderer which specifies data to display for each row in list of summary table.
 */
public DmhTableRowRenderer getRowRenderer(DmhTable table) {
    return new RowRenderer(table);
}

/**
 * Return array with action strings associated with this metacomponent
 * The only action is a link for creating a new application.
 */
public String[] getActions(DmhRequest dmhRequest) {

    String[] actions = new String[1];
    String actionUrl = "";
    int index = 0;

    //-- create initial input mode
    actionUrl = dmhRequest.getDmhUrlBean().modifyUrlParm(actionUrl, "pagetype=", "create");
    actionUrl = dmhRequest.getDmhUrlBean().modifyUrlParm(actionUrl, "mode=", String.valueOf(CREATE_INPUT_MODE));
    actions[index++] = DmhView.makeLink(dmhRequest, actionUrl, DmhMessageText.getText("metaComponent_createanewapplication"));

    return actions;

}

/**
 * Return key predicate to put in WHERE clause to query information for a row in list associated with this metacomponent.
 */
public static String getKeySqlPhrase(String key) {
    return new StringBuffer().append(" appl.application_id =").append(key).toString();
}

/**
 * Return page title for this metacomponent
 */
public String getPageTitle(DmhRequest dmhRequest) {

    if (dmhRequest.getUrlParameterString("pagetype").equals("create")) {
        if(!getPageSubtitle(dmhRequest).equals(""))
            return DmhMessageText.getText("metaComponent_definitiontitle", getType().getDescription(dmhRequest), getPageSubtitle(dmhRequest));
        else
            return DmhMessageText.getText("metaComponent_definitiontitle1", getType().getDescription(dmhRequest));
    }
    else
        return super.getPageTitle(dmhRequest);
}

/**
 * Return page subtitle for this metacomponent
 */
public String getPageSubtitle(DmhRequest dmhRequest) {

    String subtitle;

    if (dmhRequest.getUrlParameterString("pagetype").equals("create"))
        subtitle = ": " + DmhMessageText.getText("metaComponent_create");
    else
        subtitle = super.getPageSubtitle(dmhRequest);

    return subtitle;
}

/**
 * Create component to represent new application.
 */
public DmhComponent createComponent(DmhRequest dmhRequest, String sName, String name, String desc, int parent) {

    return insertApplication(dmhRequest, sName, name, desc, parent);

}
/**
 * Create component to represent new application.
 */
public DmhComponent createComponent(DmhRequest dmhRequest) {

    String sName    = dmhRequest.getUrlParameterString("sName");
    String name     = dmhRequest.getUrlParameterString("name");
    String desc     = dmhRequest.getUrlParameterString("desc");
    int    parent = dmhRequest.getUrlParameterInt("parent");

    boolean err = false;

    if(sName.equals("")) {
        dmhRequest.setParameter("applicationCreateApplNameErrorMsg", MsgMgr.dmh5179e().toString());
        err = true;
    } else {
        if(findByShortName(sName)) {
            dmhRequest.setParameter("applicationCreateApplNameErrorMsg", MsgMgr.dmh5184e(sName).toString());
            err = true;
        }
    }

    if (!err) {
       //
       // validate name characters
       WsaaMessage error = DmhMetaComponentApplication.validateNameCharacters(sName);
       if ( error != null ) {
           dmhRequest.setParameter("applicationCreateApplNameErrorMsg", error.toString());
           err = true;
       }
    }

    if (err) {
        return null;
    }

    return createComponent(dmhRequest, sName, name, desc, parent);
}

/**
 * Return boolean indicating whether the specified application name is already defined or not
 */
private boolean findByShortName(String sName) {

    //-- sql escape sequence for single quote char
    sName = DmhString.replace(sName, "'", "''");

    String sNameQ = "SELECT    app.application_id "
                      + "    FROM  $(SCHEMA).dmh_application app "
                      + "WHERE app.short_name='" + sName + "'";

    if (DmhLog.isEnabled)
        DmhLog.write("DmhMetaComponentApplication", "findByShortName: before query, sNameQ = " + sNameQ);

    String appId = DmhDatabase.querySingleString(sNameQ, "");

    if (DmhLog.isEnabled)
        DmhLog.write("DmhMetaComponentApplication", "findByShortName: after query, applId  = " + appId);

    return !appId.equals("");
}

/**
 * Validate the length of an application description.
 * Returns null if okay, else wsaa message.
 */
public static
WsaaMessage validateDescription(String description) {

    WsaaMessage error = null;

    if ( description.length() > MAX_DESCRIPTION_LENGTH ) {
       error = MsgMgr.dmh5468e(String.valueOf(description.length()-MAX_DESCRIPTION_LENGTH),
                               String.valueOf(MAX_DESCRIPTION_LENGTH));
    }

    return( error );

}

/**
 * Insert new application into dataset.
 */
private DmhComponentApplication insertApplication(DmhRequest dmhRequest, String sName, String name, String desc, int parent) {


    WsaaMessage error = DmhMetaComponentApplication.validateDescription( desc );
    if ( error != null ) {
        Utils.addMessage(dmhRequest.getRequest(), error);
        return( null );
    }

    String maxIdQ = "SELECT VALUE(MAX(app.application_id), 0) FROM $(SCHEMA).dmh_application app ";

    if (DmhLog.isEnabled)
       DmhLog.write("DmhMetaComponentApplication", "insertApplication: before query, maxIdQ = " + maxIdQ);

    int maxId = DmhDatabase.querySingleInt(maxIdQ);

    if (DmhLog.isEnabled)
       DmhLog.write("DmhMetaComponentApplication", "insertApplication: after query, maxId = " + maxId);

    int appId = (maxId + 1);

    // create array of replacement values for insert
    Object[] params = new Object[] {
                        new Integer(appId),                //-- app id of new row
                        new Integer(parent),               //-- parent
                        new Integer(DmhModel.CREATE_TOOL_ID),              //-- pgm id of new row
                        sName,                             //-- short name
                        name,                              //-- name
                        desc                               //-- description
                      };
    StringBuffer sql = new StringBuffer();
    sql.append( "INSERT  INTO  $(SCHEMA).dmh_application  ( " );
    sql.append( "application_id    , " );
    sql.append( "parent_appl_id    , " );
    sql.append( "create_timestamp  , " );
    sql.append( "create_tool_id    , " );
    sql.append( "create_user_id    , " );
    sql.append( "short_name        , " );
    sql.append( "name              , " );
    sql.append( "description)      " );
    sql.append( "VALUES (" );
    sql.append( "?, ?, CURRENT TIMESTAMP, ?, SUBSTR(USER, 1, 8), ?, ?, ?)" );
    final String insertSql = sql.toString();

    if (DmhLog.isEnabled)
        DmhLog.write("DmhMetaComponentApplication", "insertApplication: before update,  insertU = " + insertSql);
    int result = 0;
    try {

        result = DmhDatabase.executeReusableUpdate(insertSql, params);
        DmhDatabase.commit();

    } catch (DmhException e) {
        DmhDatabase.rollback();
        Utils.addMessage(dmhRequest.getRequest(), e.getWsaaMessage());
        return( null );
    }

    if (DmhLog.isEnabled)
        DmhLog.write("DmhMetaComponentApplication", "insertApplication: after update, result  = " + result);

    return (DmhComponentApplication) DmhModel.makeComponent(dmhRequest, new DmhComponentKey(appId),  getType());

}

/**
 * Find application id using short name.
 * Returns id of 0 if application name not found.
 */
public static int findApplicationIdByName(String sName) {

    final String SQL = "SELECT app.application_id FROM $(SCHEMA).dmh_application app WHERE short_name = ?";

    int appId = DmhDatabase.executeReusableQueryForSingleInt(
                        SQL,
                        new Object[] {sName},
                        0);    // value returned if no application found

   return appId;
}

/**
 * Find application by short name.
 * Returns appplication, null if application name not found.
 */
public static DmhComponentApplication findApplicationByName(DmhRequest dmhRequest, String sName) {

    DmhComponentApplication result = null;

    int appId = DmhMetaComponentApplication.findApplicationIdByName(sName);

    if (appId != 0) {
        result = new DmhComponentApplication(dmhRequest, appId);
    }

    return result;
}

/**
 * Validate that the specified application name does not contain any invalid characters.
 * This method either chooses a reasonable default set of valid characters or checks
 * the property value "Common.validAppNameChars" if it exists, thus allowing
 * the user to override the default set.
 * 
 * Returns null if everything is okay, else wsaa message.
 */
public static WsaaMessage validateNameCharacters( String applName ) {

    WsaaMessage  error = null;
    //
    // valid characters set
    //
    final String validChars
                = ConfigMgr.get(
                            "Common.validAppNameChars",
                            "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789#@$_~!%^&*()+-=`{}|[]\\:'<>.?/");
    //
    // scan input for invalid characters
    //
    for ( int i=0; i < applName.length() && error == null; i++ ) {

        char aChar = applName.charAt(i);

        if ( validChars.indexOf(aChar) == -1 ) {
            error = MsgMgr.dmh5015e(String.valueOf(aChar), validChars);
        }
    }

    return( error );
}

/**
 * Enable selection and the scanning options action for administrators.
 */
public void addComponentListActions(DmhViewComponentList cl) {


    DmhRequest dmhRequest = DmhRequest.currentRequest();
    boolean isAdministrator = dmhRequest.isUserAdministrator();

    cl.setRenderSelection(isAdministrator);

    if(isAdministrator) {
        cl.addAction(DmhMessageText.getText("component_specify_scanning_options"), DmhScanningOptionsWizard.getURL(this), "specifyScanningOptions");

    }
}

public void addComponentListAttributes(DmhViewComponentList cl) {
    cl.setColumnWrapped(1, true);
    cl.setColumnWrapped(3, true);
    cl.setColumnWrapped(4, true);
}

/**
 * Assign the selected components to, or remove them from, the application
 * given in the request, committing every 100 components.
 */
public static int assignRemoveAssets(String action) {

    int result = 0;

    String cmpntStrIds[] = DmhRequest.currentRequest().getParameterValues("components");

    if ( cmpntStrIds == null || cmpntStrIds.length == 0 ) {
        return result;
    }

    DmhRequest dmhRequest = DmhRequest.currentRequest();
    int applId = dmhRequest.getUrlParameterInt("applId");
    int cmpntTypeId = dmhRequest.getUrlParameterInt("adRmCmpntType");

    for (int i=0; i < cmpntStrIds.length; i++) {
        int cmpntId = Integer.parseInt(cmpntStrIds[i]);

        if (action.equals("assign")) {
            DmhComponentApplication.insertAsset(applId, cmpntTypeId, cmpntId, 0, 1);
        } else {
            DmhComponentApplication.removeAsset(applId, cmpntTypeId, cmpntId, 0);
        }

        if (i > 0 && i % 100 == 0) {
            DmhDatabase.commit();
        }
    }
    DmhDatabase.commit();

    return result;
}

/**
 * Process action on this page and then return URL of next page to display.
 */
public DmhURL processUpdate(DmhURL nextUrl) {

    String action = dmhRequest.getUrlParameterString("action");

    if (action.equals("assign") || action.equals("remove")) {

        DmhMetaComponentApplication.assignRemoveAssets(action);

    }

    return( nextUrl );
}

public boolean isShowScanningOptions() {
    return isShowScanningOptions;
}

public void setShowScanningOptions(boolean isShow) {
    this.isShowScanningOptions = isShow;
}

}
