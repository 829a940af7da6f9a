/*
 * Records a visit to a custom query row and redirects the browser to a list view for it, building
 * that list view on first use. render validates the numeric Id, updates the access counters and
 * expiry timestamp, and commits. It then makes sure a ListViewConfig named CustomQuery plus the id
 * is registered, and redirects to the distributor servlet, forwarding any search, column, sort and
 * scope parameters from the request. createListViewConfig reads the stored query, registers a
 * pseudo asset type and one Prop per query column under that view name, sorts the Props into
 * search, view and sort roles, and attaches them to a new ListViewConfig. Errors from those steps
 * are gathered in a Status and checked once at the end.
 */
package com.ibm.dmh.ui.custom.detailview;

import com.ibm.dmh.cq.Cq;
import com.ibm.dmh.db.DbAdmin;
import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.dmh.model2.AssetType;
import com.ibm.dmh.msg.MsgMgr;
import com.ibm.dmh.msg.WsaaException;
import com.ibm.dmh.ui.DetailViewConfig;
import com.ibm.dmh.ui.HelpWidget;
import com.ibm.dmh.ui.Hyperlink;
import com.ibm.dmh.ui.ListViewConfig;
import com.ibm.dmh.ui.ListViewMgr;
import com.ibm.dmh.ui.Prop;
import com.ibm.dmh.ui.RawQuery;
import com.ibm.dmh.ui.Status;
import com.ibm.dmh.ui.Utils;
import com.ibm.dmh.ui.widgets.ActionWidget;
import com.ibm.dmh.util.ListUtils;
import com.ibm.wsaa.util.ConfigMgr;
import com.ibm.wsaa.util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Handles the following URL:
 * <blockquote>
 * <code>http://localhost:9081/dm4b/Distributor?Op=DetailView&Name=CustomQuery&Id=<i>cqId</i> </code><br>
 * </blockquote>
 * which is used when selecting a custom query from the list of custom queries.
 * This will redirect to the list view of the custom query whose DMH_CUSTOM_QUERY.CQ_ID
 * column is equal to the <code>cqId</code> identifier.
 */
public class CustomQueryDetailView extends IDetailView {

    public CustomQueryDetailView(DetailViewConfig dvc) {
        super(dvc);
    }

    public void render(HttpServletRequest req, HttpServletResponse res) throws WsaaException {
        
        Statement st = null;
        String DMH = DbAdmin.getSchemaName();
        String id = StringUtils.getString(req.getParameter("Id"), "");
        
        // Unlike the other failures here, a non-numeric Id is thrown to the caller rather than
        // added to the request messages. The check also runs before the Id is concatenated into
        // the SQL below.
        if (!StringUtils.isNumeric(id))
            throw new WsaaException(MsgMgr.dmh5297e("Must be numeric.", "Id", id));
        
        // The view, pseudo asset type and Props all share this name, so an Id of 42 gives
        // CustomQuery42; createListViewConfig builds the same string from its int argument.
        String viewName = "CustomQuery" + id;
        
        String sql = null;
        try {
            st = DbAdmin.getStatement();
            sql = "update " + DMH + ".DMH_CUSTOM_QUERY " +
                  "set ACCESSED_TIMESTAMP=current timestamp, ACCESSED_COUNT=ACCESSED_COUNT+1 " +
                  "where CQ_ID=" + id;
            st.executeUpdate(sql);
            // Runs after the access update, so EXPIRE_METHOD 2 measures from the timestamp just
            // written. With EXPIRE_TIME 7, the row expires seven days after this visit. Method 1
            // counts from CREATE_TIMESTAMP, and any other method clears the expiry.
            sql = "update " + DMH + ".DMH_CUSTOM_QUERY " +
                  "set EXPIRE_TIMESTAMP=(case " +
                          "when EXPIRE_METHOD = 1 then (CREATE_TIMESTAMP + EXPIRE_TIME day) " +
                          "when EXPIRE_METHOD = 2 then (ACCESSED_TIMESTAMP + EXPIRE_TIME day) " +
                          "else null " +
                      "end) where CQ_ID=" + id;
            st.executeUpdate(sql);
            DbAdmin.doCommit();
            
            // The list view is built the first time an id is opened and reused by later requests.
            // Integer.parseInt relies on the numeric check above.
            if (ListViewMgr.lookup(viewName, (ListViewConfig) null) == null)
                createListViewConfig(Integer.parseInt(id));
            
            String searchProps = req.getParameter("SearchProps");
            String searchVals = req.getParameter("SearchVals");
            String view = req.getParameter("ColumnProps");
            String sort = req.getParameter("Sort");
            String scope = req.getParameter("Scope");
            
            // Each optional parameter is appended only when the request carries it, URL-encoded as
            // UTF-8, so a Sort of "NAME desc" is sent as Sort=NAME+desc.
            String url = ConfigMgr.get("Urls.DistServlet") + "?SQL=ListView&Name=" + viewName +
                    (  searchProps == null? "" : "&SearchProps=" + encodeParam(searchProps) ) +
                    (  searchVals == null? "" : "&SearchVals=" + encodeParam(searchVals) ) +
                    (        view == null? "" : "&ColumnProps=" + encodeParam(view) ) +
                    (        sort == null? "" : "&Sort=" + encodeParam(sort) ) +
                    (       scope == null? "" : "&Scope=" + encodeParam(scope) );
            res.sendRedirect(url);
        }
        catch (SQLException e) {
            // The message carries the statement most recently assigned to sql, which points at the
            // step that failed.
            Utils.addMessage(req, MsgMgr.dmh5355e(sql));
            LoggerMgr.getMainLogger().logErr(1, e);
        }
        catch (Exception e) {
            e.printStackTrace(System.err);
            Utils.addMessage(req, MsgMgr.dmh5361e(e.getMessage(), "Custom query"));
            LoggerMgr.getMainLogger().logErr(1, e);
        }
        finally {
            DbAdmin.close(st);
        }
        
    }
    
    /**
     * Declared to throw UnsupportedEncodingException because URLEncoder.encode with a charset name
     * does; render's general catch handles it.
     */
    private static String encodeParam(String value) throws UnsupportedEncodingException {
        return URLEncoder.encode(value, "UTF-8");
    }
    
    /**
     * Rebuilds the list view for one custom query from its stored definition. On any failure,
     * including errors collected in status, it logs the failure, removes the partly built view,
     * marks the query invalid with 'N', and returns normally. A caller therefore cannot tell from
     * this method whether the view was built, and render still redirects. Synchronized on this
     * instance only.
     */
    public synchronized void createListViewConfig(int id) throws WsaaException, SQLException {
        
        Statement st = null;
        ResultSet rs = null;
        String viewName = "CustomQuery" + id;
        
        // Any existing registration is dropped so the view is rebuilt from the current definition
        // rather than added twice.
        if (ListViewMgr.lookup(viewName, (ListViewConfig) null) != null) // clear pre-existing stuff
            ListViewMgr.removeName(viewName);
        // Registration and attribute calls below report problems into this Status instead of
        // throwing.
        Status status =  new Status(viewName + " instantiation.");
        
        try {
            // create fake assettype
            AssetType.addPseudoAssetType(viewName, "Custom query #" + id);
            
            // create fake props
            Cq cq = new Cq(id);
            // Loads the query text and column definitions; the single RawQuery built from that
            // text is shared by every column Prop.
            cq.retrieveFromDb();
            RawQuery rawQuery = new RawQuery(cq.query);
            for (int i = 0; i < cq.cqColumns.length; ++i) {
                String colName = cq.cqColumns[i].name;
                // A Prop left from an earlier build of this view is removed first, so addName
                // starts fresh for each column name.
                if (Prop.lookup(viewName, colName, null) != null)
                    Prop.removeName(viewName, colName);
                Prop.addName(viewName, colName, status);
            }
            
            // set attributes on fake props
            List _searchProps = new LinkedList();
            List _mainSearchProps = new LinkedList();
            List _hiddenSearchProps = new LinkedList();
            List _viewProps = new LinkedList();
            List _viewDefaultProps = new LinkedList();
            List _sortProps = new LinkedList();
            List _defaultSearchProps = new LinkedList();
            List _defaultSearchVals = new LinkedList();
            for (int i = 0; i < cq.cqColumns.length; ++i) {
                Cq.CqColumn col = cq.cqColumns[i];
                Prop p = Prop.lookup(viewName, col.name, null);
                
                // Passes the shared RawQuery and the column's 1-based position (i + 1), so the
                // first cqColumns entry gets position 1.
                p.setAttrs(Prop.RAW, col.sqlType + "", "1", //$NON-NLS-1$
                        col.label, "", "", false, false, false, col.isSortColumn, "", "", "", // $NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                        col.mapName, "", "", "", new RawQuery[]{rawQuery}, i + 1, col.name, false, status); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                
                // Every column lands in exactly one of the search or hidden-search lists. The
                // main-search, view and sort lists below are chosen independently of that and of
                // each other.
                if (col.isSearchColumn)
                    _searchProps.add(p);
                else
                    _hiddenSearchProps.add(p);
                if (col.isMainSearchColumn)
                    _mainSearchProps.add(p);
                if (col.isViewColumn)
                    _viewProps.add(p);
                if (col.isSortColumn)
                    _sortProps.add(p);
                
                // An empty linkUrl means no hyperlink. When one is set, the Props the link refers
                // to are recorded as dependents of this Prop.
                if (!col.linkUrl.equals("")) {
                    p.hyperlink = new Hyperlink(viewName, col.linkUrl, "true", col.linkWindowName, col.linkWindowFeats, status);
                    p.dependentPropNames.addAll(Arrays.asList(p.hyperlink.dependentProps));
                }
                // These two lists grow together, so the default value at each index belongs to the
                // Prop at the same index.
                if (!col.defaultSearchVal.equals("")) {
                    _defaultSearchProps.add(p);
                    _defaultSearchVals.add(col.defaultSearchVal);
                }
            }
            // Default view columns are resolved by name against the Props registered above.
            String[] defaultViewNames = cq.getViewDefaults();
            for (int i = 0; i < defaultViewNames.length; ++i)
                _viewDefaultProps.add(Prop.lookup(viewName, defaultViewNames[i], null));
            
            // The config is registered first and then looked up, so its attributes are filled in
            // on the registered object.
            ListViewMgr.addName(viewName, status);
            ListViewConfig lvc = ListViewMgr.lookup(viewName, (ListViewConfig) null);
            
            Prop[] searchProps          = (Prop[] ) _searchProps.toArray(         new   Prop[_searchProps.         size()]);
            Prop[] mainSearchProps      = (Prop[] ) _mainSearchProps.toArray(     new   Prop[_mainSearchProps.     size()]);
            Prop[] hiddenSearchProps    = (Prop[] ) _hiddenSearchProps.toArray(   new   Prop[_hiddenSearchProps.   size()]);
            Prop[] viewProps            = (Prop[] ) _viewProps.toArray(           new   Prop[_viewProps.           size()]);
            Prop[] sortProps            = (Prop[] ) _sortProps.toArray(           new   Prop[_sortProps.           size()]);
            Prop[] viewDefaultProps     = (Prop[] ) _viewDefaultProps.toArray(    new   Prop[_viewDefaultProps.    size()]);
            Prop[] defaultSearchProps   = (Prop[] ) _defaultSearchProps.toArray(  new   Prop[_defaultSearchProps. size()]);
            String[] defaultSearchVals  = (String[] ) _defaultSearchVals.toArray( new String[_defaultSearchVals.  size()]);
            // Sort defaults come straight from the stored query, while the Prop arrays come from
            // the roles gathered above.
            lvc.setAttrs(ListViewConfig.RAW, cq.name, cq.description, "ListView.CustomQuery", // $NON-NLS-1$
                    searchProps, hiddenSearchProps, viewProps, viewDefaultProps, sortProps, cq.getSortDefaults(), mainSearchProps,
                    defaultSearchProps, defaultSearchVals, status);
            
            lvc.helpWidget = new HelpWidget("CUSTOM_QUERY", "WSAAHelp"); //$NON-NLS-1$ //$NON-NLS-2$
            // Page action widgets from this detail view's own configuration are appended one at a
            // time to those the list view already holds.
            for (int i = 0; i < dvc.pageActionWidgets.length; ++i)
                lvc.pageActionWidgets = (ActionWidget[]) ListUtils.addToArray(lvc.pageActionWidgets, dvc.pageActionWidgets[i]);
            
            // Errors collected anywhere above are raised here, so the catch below rolls the view
            // back.
            if (status.errorsOccurred()) {
                LoggerMgr.getMainLogger().logErr(1, status.toString());
                throw new WsaaException(MsgMgr.dmh5361e("", "Custom query"));
            }
        }
        catch (Throwable e) {
            // Catching Throwable means this block also runs for the WsaaException thrown just
            // above.
            LoggerMgr.getMainLogger().logErr(1, "Error occurred while creating custom ListViewConfig", e);
            if (ListViewMgr.lookup(viewName, (ListViewConfig) null) != null)
                ListViewMgr.removeName(viewName);
            // A fresh Cq for the same id is used only to mark the stored query as invalid.
            Cq cq = new Cq(id);
            cq.setIsValid('N');
            return;
        }
        finally {
            DbAdmin.close(st, rs);
        }
    }

}
