/*
 * Serves every user-interface query request and routes each one by its "SQL" parameter to an
 * administrative action, a detail, list or count view, a PING reply or a SIGNAL handler. init
 * prepares configuration, logging, the UI config and, when distribution is enabled, the analyzer,
 * model and scan queue. Any setup failure is kept in the static initException instead of being
 * thrown, so doGet can show it on the abort page to every later request. doGet runs in two phases:
 * it first builds a VarResolver and request attributes, then dispatches the command.
 * Administrative actions end with a redirect that carries cached messages. The thread-bound
 * database connection is closed in doGet's finally block, and also before any forward to a JSP.
 */
package com.ibm.assetlocator.runtime;

import com.ibm.assetlocator.analyzer.AnalyzerManager;
import com.ibm.assetlocator.pp.PostProcessorManager;
import com.ibm.assetlocator.pp.TcGraphPP;
import com.ibm.assetlocator.svg.CModel;
import com.ibm.assetlocator.svg.IAGraphGenerator;
import com.ibm.dmh.CommonInitializer;
import com.ibm.dmh.cq.Cq;
import com.ibm.dmh.cq.CqMgr;
import com.ibm.dmh.db.DbAdmin;
import com.ibm.dmh.logger.Logger;
import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.dmh.model.DmhDatabase;
import com.ibm.dmh.model2.AnnotationType;
import com.ibm.dmh.model2.AssetSubType;
import com.ibm.dmh.model2.AssetType;
import com.ibm.dmh.model2.LinkType;
import com.ibm.dmh.msg.MsgMgr;
import com.ibm.dmh.msg.WsaaException;
import com.ibm.dmh.msg.WsaaMessage;
import com.ibm.dmh.qp.AbstractWork;
import com.ibm.dmh.qp.WorkProcessor;
import com.ibm.dmh.qp.WorkStatus;
import com.ibm.dmh.qp.work.DistRuntimePP;
import com.ibm.dmh.qp.work.E2ePP;
import com.ibm.dmh.qp.work.ValidateCqs;
import com.ibm.dmh.servlet.DmhServletSnooper;
import com.ibm.dmh.ui.CachedCountService;
import com.ibm.dmh.ui.CountViewConfig;
import com.ibm.dmh.ui.CountViewInput;
import com.ibm.dmh.ui.DataSet;
import com.ibm.dmh.ui.DetailViewConfig;
import com.ibm.dmh.ui.ListViewConfig;
import com.ibm.dmh.ui.ListViewInput;
import com.ibm.dmh.ui.ListViewMgr;
import com.ibm.dmh.ui.Prop;
import com.ibm.dmh.ui.QueryService;
import com.ibm.dmh.ui.SqlQueryInfo;
import com.ibm.dmh.ui.SqlQueryInfoList;
import com.ibm.dmh.ui.UiConfig;
import com.ibm.dmh.ui.Utils;
import com.ibm.dmh.ui.custom.detailview.CustomQueryDetailView;
import com.ibm.dmh.ui.vars.MapVar;
import com.ibm.dmh.ui.vars.SUVar;
import com.ibm.dmh.ui.vars.SVar;
import com.ibm.dmh.ui.vars.VarResolver;
import com.ibm.dmh.uiview.wizard.dre.DreWizConfig;
import com.ibm.dmh.uiview.wizard.reldef.UserDefRelDef;
import com.ibm.dmh.uiview.wizard.sr.SrWizConfig;
import com.ibm.dmh.util.ArrayUtils;
import com.ibm.dmh.util.DmhLoginException;
import com.ibm.dmh.util.DmhRequest;
import com.ibm.dmh.util.DmhURL;
import com.ibm.wsaa.util.ConfigMgr;
import com.ibm.wsaa.util.ConfigRuntimeException;
import com.ibm.wsaa.util.OrderedMap;
import com.ibm.wsaa.util.StringUtils;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.TreeMap;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import java.util.Base64;

/**
 * Servlet which handles query requests coming from the user interface.
 */
public class AssetLocatorQueryServlet extends HttpServlet
{
    /**
     * Set from Common.isDistEnabled during init; doGet reads that configuration key again rather
     * than this field.
     */
    public static boolean isDistEnabled = false;
    /**
     * Non-null once setup has failed; from then on every request except a snoop request is
     * answered with the abort page. A later failure while loading the wizard classes replaces any
     * earlier value.
     */
    private static Throwable initException;
    /**
     * Holds "Basic " followed by the Base64 of "username:password", built in init from the
     * database credentials in the configuration.
     */
    private static String basicAuthProp = null;
    /**
     * Assigned in init only after the WorkProcessor check passes, so it stays null if that check
     * returns early; the completion logging at the end of init and the first log call in doGet
     * test for null.
     */
    public static Logger logger;
    
    /**
     * Holds the properties of an installed part, logged at servlet startup.
     */
    public static class PartInfo
    {
        /**
         * Bundle base name without the "_info" suffix that getPartInfo appends.
         */
        public String partName;
        /**
         * A TreeMap keeps the keys sorted, so the startup log lists each part's properties in
         * alphabetical order.
         */
        public Map infoMap = new TreeMap();
        
        public PartInfo(String partName, ResourceBundle rb)
        {
            this.partName = partName;
            // Copies every key in the bundle, including keys the bundle inherits from its parent
            // bundles.
            Enumeration e = rb.getKeys();
            while (e.hasMoreElements())
            {
                String key = (String) e.nextElement();
                // getObject plus toString lets values that are not strings be stored too; a key
                // whose value is missing would throw here and abort the part lookup.
                String val = rb.getObject(key).toString(); 
                infoMap.put(key, val);
            }
        }
    }
    


    /**
     * Servlet initialization method.
     */
    public void init(ServletConfig config) throws ServletException
    {
        // Must run first, because the next statements read the wsaaHome init parameter through
        // getServletConfig.
        super.init(config);
        try
        {
            // Setup ConfigMgr and Messages Resource Bundle
            CommonInitializer.init(getServletConfig().getInitParameter("wsaaHome"), "WsaaWar");
            // If the shared work processor already failed, its exception is adopted and init
            // returns at once. The finally block still closes the thread connection, but the
            // logger, UI config and wizard class checks are all skipped.
            if (WorkProcessor.initException != null)
            {
                initException = WorkProcessor.initException;
                return;
            }
            
            // Setup servlet startup logger.
            logger = LoggerMgr.getMainLogger();
    
            
            logger.log(1, "Loaded part information: (Part name -> part properties)...");
            // Passing null selects getPartInfo's built-in list of part names; parts whose bundle
            // is missing are simply absent from the log.
            PartInfo p[] = getPartInfo(null);
            for (int i=0; i<p.length; i++)
            {
                String partName = p[i].partName;
                StringBuffer vars = new StringBuffer();
                for (Iterator j = p[i].infoMap.keySet().iterator(); j.hasNext(); )
                {
                    String key = (String) j.next();
                    String val = (String) p[i].infoMap.get(key);
                    // Joins the entries with ", " after the first, so a part with keys a=1 and b=2
                    // logs as "a=1, b=2".
                    vars.append(((vars.length() == 0) ? "" : ", ") + key + "=" + val);
                }
                logger.log(1, partName + " -> " + vars);
            }
            
            
            // Load the UI config.
            long startTime = System.currentTimeMillis();
            // With false, UiConfig.init does not force a reload; the timing line is logged only
            // when it reports that the config is ready.
            boolean uiConfigReady = UiConfig.init(false);
            if (uiConfigReady) LoggerMgr.getMainLogger().log(1, "* Initialized UiConfig.  Time=[" + (System.currentTimeMillis() - startTime) + "ms]");
            
            
            // Create the basic auth string from the database credentials.
            try
            {
                // A missing key throws ConfigRuntimeException. It is turned into a
                // ServletException, which the outer catch then records in initException, so init
                // itself never throws.
                String theUserName = ConfigMgr.get("Common.Database.username");
                String thePassword = ConfigMgr.get("Common.Database.password");
                String userPassword = theUserName + ":" + thePassword;
                Base64.Encoder encoder = Base64.getEncoder();
                // For example, username "u" and password "p" give "u:p", which encodes to "dTpw",
                // so the header value becomes "Basic dTpw".
                String encUP = encoder.encodeToString(userPassword.getBytes("UTF-8"));
                basicAuthProp = "Basic " + encUP;
            }
            catch (ConfigRuntimeException ce)
            {
                logger.logErr(1, "Could not find username and/or password in Common.cfg", ce);
                throw new ServletException("Could not find username and/or password in Common.cfg");
            }
            catch (UnsupportedEncodingException uee)
            {
                logger.logErr(1, "Unsupported encoding exception caught.", uee);
                throw new ServletException("Unsupported encoding exception caught.");
            }
            
            
            // Initialize dist model
            isDistEnabled = ConfigMgr.getBoolean("Common.isDistEnabled");
            // Everything up to the wizard configs runs only for distribution-enabled installs; a
            // failure in any step skips the steps after it.
            if (isDistEnabled)
            {
                // Initialize the Analyzer Manager.
                try
                {
                    // Called only for the side effect of creating the singleton; any exception
                    // aborts the rest of the setup.
                    AnalyzerManager.getSingleton();
                }
                catch (Exception e)
                {
                    logger.logErr(1, "Exception caught while trying to initialize AnalyzerManager", e);
                    throw new ServletException("Exception caught while trying to initialize AnalyzerManager: " + e.toString());
                }
                
                // Initialize the Dist Model.
                CModel.init();
                
                // Requeue any scanroots left in the 'postprocessing' state.
                Statement st = null;
                // Declared outside the try so the finally block can close both the statement and
                // the result set, whichever of them were opened.
                ResultSet rs = null;  
                try
                {
                    List l = new LinkedList();
                    st = DbAdmin.getStatement();
                    // Collects every crawl root id with status 5 and queues them all in a single
                    // call under the user "AUTO"; when no row matches, an empty array is passed.
                    rs = st.executeQuery("select crawl_root_id from " + DbAdmin.getSchemaName() + ".dmh_crawl_root where status=5");
                    while (rs.next()) l.add(rs.getString(1));
                    QueryService.addToScanQueue(AssetType.lookup("DistScanRoot"), (String[]) l.toArray(new String[l.size()]), QueryService.ANALYSIS_TYPE_DIST_PP, QueryService.TOOL_DIST, "AUTO");
                }
                catch (Exception e)
                {
                    logger.logErr(1, "Exception caught while trying to requeue scan" +
                                     " roots previously left in postprocessing state.", e);
                    throw new ServletException("Exception caught while trying to requeue scan" +
                                               " roots previously left in postprocessing state: " + e.toString());
                }
                finally
                {
                    // Closes the statement and result set on success and on failure alike.
                    DbAdmin.close(st, rs);
                }
                
                
                // Start the post-processor if necessary.
                if (ConfigMgr.get("Common.DistRuntimePP.autoStartMethods").indexOf("ServletInit") != -1)
                {
                    // autoStartMethods is tested with indexOf, so a value such as
                    // "ServletInit,ServletSignal" starts the post-processor both here and in
                    // handleSignalRequest.
                    logger.log(2, "Starting DistRuntimePP from servlet initialization.");
                    // Placeholder strings take the place of a user id and password, because no
                    // user request exists at startup.
                    WorkProcessor.addWork("DistRuntimePP", new DistRuntimePP(), "<servlet init>", "<servlet init>");
                }

                // Load Sr and Dre wizard configs.
                SrWizConfig.init();
                // Loaded only on distribution-enabled installs, after the post-processor may have
                // been queued.
                DreWizConfig.init();
            }
        }
        catch (Exception e)
        {
            // Normalizes the failure: a WsaaException is kept as it is, and anything else is
            // wrapped in message dmh7666e naming this servlet. The container still treats the
            // servlet as started.
            if (e instanceof WsaaException) initException = (WsaaException) e;
            else initException = new WsaaException(MsgMgr.dmh7666e(e.getLocalizedMessage(), "AssetLocatorQueryServlet"), e);
        }
        finally
        {
        	// Releases the connection that DbAdmin bound to this thread during the queries above,
        	// whether setup succeeded or not.
        	DbAdmin.closeThreadConnection();
        }


        // Class.forName loads and initializes each wizard class now, so a class that cannot be
        // found is reported at startup rather than on first use.
        try
        {
            // Try to load all the wizard classes now, so if any of the classes are incorrect,
            // we'll generate an exception indicating that now.
            Class.forName("com.ibm.dmh.uiview.wizard.ia.DmhIAWizard");
            // Only ClassNotFoundException is caught; any other throwable from a static initializer
            // propagates out of init.
            Class.forName("com.ibm.dmh.uiview.wizard.bm.BmWiz");
            Class.forName("com.ibm.dmh.uiview.wizard.cq.CqWiz");
            Class.forName("com.ibm.dmh.uiview.wizard.cqimport.Wiz");
            Class.forName("com.ibm.dmh.uiview.wizard.sr.SrWiz");
            Class.forName("com.ibm.dmh.uiview.wizard.dre.DreWiz");
            Class.forName("com.ibm.dmh.uiview.wizard.reldef.DmhRelDefWizard");          
            Class.forName("com.ibm.dmh.uiview.wizard.lang.DmhFileLanguageWizard");
            Class.forName("com.ibm.dmh.uiview.wizard.DmhInventoryWizard");
            Class.forName("com.ibm.dmh.uiview.wizard.so.DmhScanningOptionsWizard");
        }
        catch (ClassNotFoundException e) { initException = new WsaaException(MsgMgr.dmh7666e(e.getLocalizedMessage(), "AssetLocatorQueryServlet"), e); }

        
        if (logger != null) logger.log(1, "AssetLocatorQueryServlet.init() completed.");
        // With no logger, because init returned early, this point is not reached; the stderr
        // branch covers a null logger at any other point.
        if (initException != null)
        {
            if (logger != null) logger.logErr(1, initException);
            else initException.printStackTrace(System.err);
        }
    }


    /**
     * Process a HTTP post request
     */
    public void doPost(HttpServletRequest req, HttpServletResponse res) throws IOException, ServletException
    { 
        // POST and GET requests follow exactly the same path.
        doGet(req, res);
    }
    

    /**
     * Process a HTTP get request
     */
    public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
    {

        // Must be set before any parameter is read; otherwise the container may already have
        // decoded the parameters with its default encoding.
        req.setCharacterEncoding("UTF-8"); 
        
        // Extract the user id and password.      
        String userId = null;
        // These stay null if the first phase fails; they are passed to background work queued by
        // some actions.
        String password = null;

        
        // Clean up if a for-some-reason-still-open thread-pooled-connection exists.
        if (DbAdmin.threadConnectionExists())
        {
            // A connection still bound to this thread means an earlier request did not release it.
            // The callers are logged for diagnosis, and the connection is closed so this request
            // starts with a fresh one.
            LoggerMgr.getMainLogger().logErr(1, "WARNING!  Connection object already exists"
                                           + " in thread pool at the beginning of a servlet request."
                                           + "  This indicates that the call to DbAdmin.closeThreadConnection() was not performed on"
                                           + " the previous request.");
            LoggerMgr.getMainLogger().logErr(1, "The previous thread retrieved the connection on the following calls:  \n"
                                        +DbAdmin.getThreadConnectionCallers());
            DbAdmin.closeThreadConnection();
        }
        
    
        // Declared outside the first try because the dispatch phase passes it to queries and to
        // ValidateCqs work.
        VarResolver vr = new VarResolver();
        try
        {
            // Handle snoop requests.
            if (DmhServletSnooper.isSnoopRequest(req, res, this))
            {
                // Snoop requests are handled before the initException check, so they still work
                // after a failed init.
                DmhServletSnooper snooper = new DmhServletSnooper(req, res, this);
                snooper.doSnoop();
                return;
            }
            
            
            // If an error occurred during initialization (in init), display abort page now.
            if (initException != null)
            {
                // The abort page shows message dmh5336e together with the stored init exception.
                Utils.addMessage(req, MsgMgr.dmh5336e());
                displayAbortPage(req, res, initException);
                return;
            }


            // Binds the request wrapper for this thread; the no-argument currentRequest() used
            // later for the redirect URL and in the final cleanup returns it.
            DmhRequest dmhRequest = DmhRequest.currentRequest(req, res, getServletContext());
            
            
            // Store the current request url.
            DmhURL.getRequestURL(false);
            
            // Lets JSPs reached by forward find this servlet instance.
            req.setAttribute("ServletInstance", this);
            
            // Create the U map.
            Map uMap = new HashMap();
            // The values are the strings "true" and "false", so templates can substitute them
            // directly.
            uMap.put("IsAdmin", "" + dmhRequest.isUserAdministrator());
            uMap.put("IsNotAdmin", "" + !dmhRequest.isUserAdministrator());
            uMap.put("UserName", "" + dmhRequest.getUserId());
            uMap.put("UpperUserName", "" + dmhRequest.getUserId().toUpperCase());
            
            // Truncates longer user ids to eight characters, for example "abcdefghij" becomes
            // "ABCDEFGH"; ids of eight characters or fewer are kept whole, in upper case.
            if(dmhRequest.getUserId().length() > 8){
                uMap.put("UpperUserName8Char", "" + dmhRequest.getUserId().toUpperCase().substring(0, 8));
            }else{
                uMap.put("UpperUserName8Char", "" + dmhRequest.getUserId().toUpperCase());
            }
            
            
            // Create the Tool variable map.
            Map blankVarMap = new HashMap();
            // Registered under the empty prefix below, so the variable tschema resolves to the
            // configured database schema.
            blankVarMap.put("tschema", ConfigMgr.get("Common.Database.schema"));
            // Setup the variable resolver
            String scope = getParameter(req, "Scope", "");
            if (scope.equals("")) scope = "Unknown,0.0.0.0";
            // Each prefix maps to one source: U the user map, Q the request parameters, the empty
            // prefix the tool map, S the scope and SU an SUVar.
            vr.setVar("U", new MapVar(uMap));
            vr.setVar("Q", new MapVar(dmhRequest.getRealParamMap()));
            vr.setVar("", new MapVar(blankVarMap));
            vr.setVar("S", new SVar(scope));
            vr.setVar("SU", new SUVar());
            
            // Store VarResolver, QueryMap, & U map in request for variable resolution at runtime.
            req.setAttribute("VarResolver", vr);
            // JSPs resolve variables at render time from these attributes.
            req.setAttribute("QueryMap", dmhRequest.getRealParamMap());
            req.setAttribute("uMap", uMap);

            // Remember the user's credentials for any background work started below.
            userId = dmhRequest.getUserId();
            // Captured here so that actions below can start background work with the caller's
            // credentials.
            password = dmhRequest.getPassword();
        }
        catch (Throwable t)
        {
            // Any failure while building the request context aborts at once. The method returns
            // before the second try, so that try's cleanup in finally does not run for this
            // request.
            displayAbortPage(req, res, t);
            return;
        }


        
        try
        {        
            // The dispatch phase begins here; its finally block always closes the thread
            // connection and releases the request resources.
            if (logger != null) logger.log(2, "doGet() called...");
            
            // Determine which action we need to perform based on the 'SQL' parameter.
            String queryCommand = req.getParameter("SQL");
            // Without SQL there is no command to dispatch; message dmh5297e names the missing
            // parameter.
            if (queryCommand == null)
            {
                Utils.addMessage(req, MsgMgr.dmh5297e("", "SQL", ""));
                displayAbortPage(req, res, null);
                return;
            }
            
            
            // Views of an asset sub-type are redirected to the view of the parent asset type,
            // with the sub-type's filter added to the search terms.
            if (queryCommand.startsWith("ListView") || queryCommand.startsWith("DetailView"))
            {
                // Only a Name that resolves to an AssetSubType triggers the redirect; plain asset
                // types and unknown names continue to normal processing.
                String viewName = req.getParameter("Name");
                // The null default makes an unknown name return null instead of failing.
                AssetType at = AssetType.lookup(viewName, null);
                if (at != null && at instanceof AssetSubType)
                {
                    AssetSubType ast = (AssetSubType) at;
                    
        
                    // Copy over all parameters.
                    OrderedMap m = new OrderedMap();
                    // getParameterMap holds String[] values, which the casts below and the join in
                    // the URL loop rely on.
                    m.putAll(req.getParameterMap());
        
                    // Replace the name with the parent asset type.
                    m.put("Name", new String[] { ast.parentAssetType.name });
        
                    // Add prop/val filter terms
                    String[] searchProps = (String[]) m.get("SearchProps");
                    // Missing search arrays become empty arrays, so the sub-type filter can still
                    // be added.
                    String[] searchVals = (String[]) m.get("SearchVals");
                    if (searchProps == null) searchProps = new String[0]; 
                    if (searchVals == null) searchVals = new String[0];
                    // Each filter key and its value are applied with appendFirst to both arrays
                    // together, so every property stays paired with its value.
                    for (Iterator i = ast.filter.keySet().iterator(); i.hasNext(); )
                    {
                        String key = (String) i.next();
                        String val = (String) ast.filter.get(key);
                        searchProps = (String[]) ArrayUtils.appendFirst(key, searchProps);
                        searchVals = (String[]) ArrayUtils.appendFirst(val, searchVals);
                    }
                    m.put("SearchProps", searchProps);
                    m.put("SearchVals", searchVals);
        
        
                    // Create the new URL for redirect.
                    List l = new LinkedList();
                    for (Iterator i = m.keySet().iterator(); i.hasNext(); )
                    {
                        String key = URLEncoder.encode((String) i.next(), "UTF-8");
                        // Multiple values are joined with commas before encoding; for example, a
                        // parameter k with values x and y becomes "k=x%2Cy".
                        String val = URLEncoder.encode(StringUtils.join((String[]) m.get(key), ',', true), "UTF-8");
                        l.add(key + "=" + val);
                    }
                    // The redirect goes to the configured DistServlet URL, with the parameters
                    // joined by "&".
                    String newUrl = ConfigMgr.get("Urls.DistServlet") + "?" + StringUtils.join(l.iterator(), '&', true);
        
        
                    // Redirect the browser to the new url.        
                    res.sendRedirect(newUrl);
                    return;            
                }
            }
            
            
            //
            // (1) Check the Action parameter to see if we need to perform an administrative action.
            String action = req.getParameter("Action");
            // Every recognized action ends with a redirect carrying cached messages, except a
            // successful ExportCq, which writes the file directly and returns.
            if (action != null && !action.equals(""))
            {
                if (action.equalsIgnoreCase("Help"))
                {
                    // Help only lists action names in an informational message; it changes
                    // nothing.
                    Utils.addMessage(req, MsgMgr.dmh7667i("ReloadUi, ReloadCfgs, ReloadModels, StartPostProcessor," +
                                          " AbortPostProcessor, PostProcessorStatus, GenerateTcLinks," +
                                          " DeleteCachedCounts, StopCountCaching, StartCountCaching," +
                                          " SetLogLevel1, SetLogLevel2, SetLogLevel3"));
                }
                else if (action.equalsIgnoreCase("ReloadUi"))
                {
                    // true forces UiConfig to reload before the graph generator is re-initialized;
                    // a WsaaException becomes a user message instead of an abort.
                    try { UiConfig.init(true); IAGraphGenerator.init();  Utils.addMessage(req, MsgMgr.dmh5296i(action)); }
                    catch (WsaaException e) { logger.logErr(1, e); Utils.addMessage(req, e.getWsaaMessage()); }
                }
                else if (action.equalsIgnoreCase("ReloadModels"))
                {
                    // Asset types are reloaded first, then link and annotation types; a failure
                    // stops the remaining reloads.
                    try { AssetType.init(); LinkType.init(); AnnotationType.init(); Utils.addMessage(req, MsgMgr.dmh5296i(action)); }
                    catch (WsaaException e) { logger.logErr(1, e); Utils.addMessage(req, e.getWsaaMessage()); }
                }
                else if (action.equalsIgnoreCase("ReloadCfgs"))
                {
                    ConfigMgr.reload(); Utils.addMessage(req, MsgMgr.dmh5296i(action));
                }
                
                else if (action.equalsIgnoreCase("GenerateTcLinks"))
                {
                    TcGraphPP x = new TcGraphPP();
                    // Runs the transitive graph post-processing synchronously within this request,
                    // passing null.
                    try { x.doPostProcessing(null); Utils.addMessage(req, MsgMgr.dmh5296i(action)); }
                    catch (WsaaException e) { logger.logErr(1, e); Utils.addMessage(req, e.getWsaaMessage()); }
                }
                
                else if (action.equalsIgnoreCase("StartPostProcessor"))
                {
                    DistRuntimePP pp = new DistRuntimePP();
                    // The work object's status is read right after addWork; REJECTED yields
                    // warning dmh5295w, and any other status yields dmh5294i.
                    WorkProcessor.addWork("DistRuntimePP", pp, userId, password);
                    if (pp.getStatus() == WorkStatus.REJECTED) Utils.addMessage(req, MsgMgr.dmh5295w());
                    else Utils.addMessage(req, MsgMgr.dmh5294i());
                }
                else if (action.equalsIgnoreCase("StartE2EPostProcessor"))
                {
                    E2ePP pp = new E2ePP();
                    WorkProcessor.addWork("E2ePP", pp, userId, password);
                    // Same pattern as StartPostProcessor, with its own messages dmh5429w and
                    // dmh5428i.
                    if (pp.getStatus() == WorkStatus.REJECTED) Utils.addMessage(req, MsgMgr.dmh5429w());
                    else Utils.addMessage(req, MsgMgr.dmh5428i());
                }
                else if (action.equalsIgnoreCase("AbortPostProcessor"))
                {
                    PostProcessorManager.abortPostProcessor();
                    Utils.addMessage(req, MsgMgr.dmh5296i(action));
                }
                
                else if (action.equalsIgnoreCase("PostProcessorStatus"))
                {
                    // Maps the manager's status code to a word; any code other than the three
                    // listed is shown as "Unknown".
                    int s = PostProcessorManager.getPostProcessorStatus();
                    String status = null;
                    switch (s)
                    {
                    case PostProcessorManager.STATUS_RUNNING:  status = "Running"; break;
                    case PostProcessorManager.STATUS_STOPPED:  status = "Stopped"; break;
                    case PostProcessorManager.STATUS_STOPPING:  status = "Stopping"; break;
                    default: status = "Unknown";
                    }
                    Utils.addMessage(req, MsgMgr.dmh5298i(status));
                }
                else if (action.equalsIgnoreCase("DeleteRows"))
                {
                    // ActionParam names another request parameter that holds the selected row ids.
                    // With no ids, only an ActionCol containing "user" deletes anything, and it
                    // does so for the user with no id list. With ids, a "user" column deletes
                    // those rows per user, and otherwise doDelete removes them. The message
                    // reports the number of rows deleted.
                    try
                    {
                        int numDeletes = 0;
                        AssetType at = AssetType.lookup(req.getParameter("Name"));
                        String actionParam = StringUtils.getString(req.getParameter("ActionParam"), "");
                        // The joined and split list only tests whether any ids were sent; the
                        // deletes below read the raw values again with getParameterValues.
                        String paramVals[] = StringUtils.split(getParameterList(req, actionParam), ',', true);
                        String actionCol = StringUtils.getString(req.getParameter("ActionCol"), "");
                        if (actionParam == null || actionParam.equals("") || paramVals.length <= 0)
                        {
                            if (actionCol != null && actionCol.indexOf("user") >= 0) numDeletes = QueryService.doDeleteForUser(at, actionCol);
                        }
                        else if (actionCol != null && actionCol.indexOf("user") >= 0)
                            numDeletes = QueryService.doDeleteForUser(at, actionCol, req.getParameterValues(actionParam));
                        else numDeletes = QueryService.doDelete(at, req.getParameterValues(actionParam));
                        Utils.addMessage(req, MsgMgr.dmh5362i(numDeletes + ""));
                    }
                    catch (WsaaException e) { logger.logErr(1, e); Utils.addMessage(req, e.getWsaaMessage()); }
                }
                else if (action.equalsIgnoreCase("ValidateCq"))
                {
                    String actionParam = StringUtils.getString(req.getParameter("ActionParam"), "");
                    String paramVals[] = StringUtils.split(getParameterList(req, actionParam), ',', true);
                    
                    if (actionParam == null || actionParam.equals("") || paramVals.length <= 0) {}
                    else
                    {
                        // Selected ids are converted with ArrayUtils.getInts and validated as
                        // background work under the caller's credentials.
                        AbstractWork w = new ValidateCqs(ArrayUtils.getInts(req.getParameterValues(actionParam), 0), vr);
                        WorkProcessor.addWork("ValidateCq", w, userId, password);
                    }
                    // The informational message is added whether or not any work was queued.
                    Utils.addMessage(req, MsgMgr.dmh7894i());
                }
                else if (action.equalsIgnoreCase("CleanupBookmarks"))
                {
                    logger.log(2, "Performing Bookmark expire maintenance on database.");
                    Statement st = null;
                    try
                    {
                        st = DbAdmin.getStatement();
                        // Removes every bookmark whose expiry time has passed, relative to the
                        // database's own clock.
                        int numDeletes = st.executeUpdate("delete from " + DbAdmin.getSchemaName() + ".DMH_BOOKMARK where EXPIRE_TIMESTAMP < CURRENT TIMESTAMP");
                        Utils.addMessage(req, MsgMgr.dmh7895i(numDeletes + ""));
                        // Committed before the cached counts are cleared, so any recount sees the
                        // rows already deleted.
                        DbAdmin.doCommit();
                        // Clears the cached counts for this table so that count views do not show
                        // the old total.
                        CachedCountService.clearCachedCounts(new String[] { "DMH_BOOKMARK" });
                    }
                    catch (Exception e) { logger.logErr(1, "Scheduled Bookmark expire maintenance failed.", e); }
                    finally { DbAdmin.close(st); }
                }
                else if (action.equalsIgnoreCase("CleanupCqs"))
                {
                    logger.log(2, "Performing CustomQuery expire maintenance on database.");
                    Statement st = null;
                    try
                    {
                        st = DbAdmin.getStatement();
                        // Same maintenance as CleanupBookmarks, applied to expired custom queries.
                        int numDeletes = st.executeUpdate("delete from " + DbAdmin.getSchemaName() + ".DMH_CUSTOM_QUERY where EXPIRE_TIMESTAMP < CURRENT TIMESTAMP");
                        Utils.addMessage(req, MsgMgr.dmh7896i(numDeletes + ""));
                        DbAdmin.doCommit();
                        CachedCountService.clearCachedCounts(new String[] { "DMH_CUSTOM_QUERY" });
                    }
                    catch (Exception e) { logger.logErr(1, "Scheduled CustomQuery expire maintenance failed.", e); }
                    finally { DbAdmin.close(st); }
                }
                else if (action.startsWith("QueueFor"))
                {
                    try
                    {
                        // The action suffix selects the analysis code; the delete case uses the
                        // literal code 22. Any other "QueueFor" suffix leaves 0, so nothing is
                        // queued and no message is added.
                        int analysisTypeCd = 0;
                        if (action.equalsIgnoreCase("QueueForScan"))
                            analysisTypeCd = QueryService.ANALYSIS_TYPE_DIST_SCAN;
                        else if (action.equalsIgnoreCase("QueueForPostprocessing"))
                            analysisTypeCd = QueryService.ANALYSIS_TYPE_DIST_PP;
                        else if (action.equalsIgnoreCase("QueueForDelete"))
                            analysisTypeCd = 22;
                        if (analysisTypeCd != 0)
                        {
                            String idsAdded[] = new String[0];
                            AssetType at = AssetType.lookup(req.getParameter("Name"));
                            String actionParam = StringUtils.getString(req.getParameter("ActionParam"), "");
                            String paramVals[] = StringUtils.split(getParameterList(req, actionParam), ',', true);
                            if (actionParam == null || actionParam.equals("") || paramVals.length <= 0) {}
                            else idsAdded = QueryService.addToScanQueue(at, req.getParameterValues(actionParam), analysisTypeCd, QueryService.TOOL_DIST, userId);
                            Utils.addMessage(req, MsgMgr.dmh7668i(idsAdded.length + ""));
                        }
                    }
                    catch (WsaaException e) { logger.logErr(1, e); Utils.addMessage(req, e.getWsaaMessage()); }
                }                               
                else if (action.equalsIgnoreCase("DeleteCachedCounts"))
                {
                    // Stopping and then starting caching discards the cached counts and begins
                    // caching again.
                    CachedCountService.stopCaching(); 
                    CachedCountService.startCaching();
                    Utils.addMessage(req, MsgMgr.dmh5363i());
                }
                else if (action.equalsIgnoreCase("StopCountCaching"))
                {
                    CachedCountService.stopCaching();
                    Utils.addMessage(req, MsgMgr.dmh7669i());
                }
                else if (action.equalsIgnoreCase("StartCountCaching"))
                {
                    CachedCountService.startCaching();
                    // The message reports whether caching is now enabled, read back from the
                    // service rather than assumed.
                    Utils.addMessage(req, MsgMgr.dmh7770i(CachedCountService.isCachingEnabled() + ""));
                }
                else if (action.startsWith("SetLogLevel"))
                {
                    // "SetLogLevel" is eleven characters, so "SetLogLevel3" gives "3"; no check
                    // limits the remaining text to the three listed levels.
                    String levelNum = action.substring(11);
                    ConfigMgr.set("Common.Debug.logLevel", levelNum, false);
                    // A failed save only adds warning dmh7771w; the logger below is still
                    // re-initialized with the value that was set.
                    try { ConfigMgr.save(); }
                    catch (ConfigRuntimeException e) { logger.logErr(1, e); Utils.addMessage(req, MsgMgr.dmh7771w()); }
                    // Re-reads the logging configuration so the new level applies without a
                    // restart.
                    LoggerMgr.init("WsaaWar");
                    Utils.addMessage(req, MsgMgr.dmh7772i(levelNum + ""));
                }
                else if (action.equalsIgnoreCase("ExportCq"))
                {
                    try 
                    {
                    	String actionParam = StringUtils.getString(req.getParameter("ActionParam"), "");
                    	String[] cqIds = req.getParameterValues(actionParam);
                    	// The selected ids from the ActionParam parameter are exported as one XML
                    	// string.
                    	String xml = CqMgr.exportCqs(cqIds);
                    	String contentType = "application/octet-stream";
                        res.setHeader("Server", "CqExport");
                        res.setStatus(HttpServletResponse.SC_OK);
                        // The fixed content type contains no "text", so the attachment header is
                        // always set and the browser saves the response as CqExport.xml.
                        if(!(contentType.toLowerCase().indexOf("text") != -1))
                        {
                             res.setHeader("Content-Disposition", "attachment; filename=\"CqExport.xml\"");
                        }
                        res.setContentType(contentType);
                        // The length is the UTF-8 byte count, which can exceed the character count
                        // for text that is not ASCII.
                        byte[] b = xml.getBytes("UTF-8");
                        res.setContentLength(b.length);
                        res.getOutputStream().write(b);
                        return;
                    }
                    catch (WsaaException e) 
                    {
                        // On failure the flow falls through to the redirect, which carries the
                        // error message.
                        logger.logErr(1, e);
                        Utils.addMessage(req, e.getWsaaMessage()); 
                    }                    
                }
                else if (action.equalsIgnoreCase("RecalculateUserRels"))
                {
                    String actionParam = StringUtils.getString(req.getParameter("ActionParam"), "");
                    String[] userRelIds = req.getParameterValues(actionParam);
                    logger.log(2, "Recalculating selected User Defined Rel request.");
                    // A boolean result picks either the success message dmh5512i or the warning
                    // dmh5513w.
                    boolean success = UserDefRelDef.refreshRels(userRelIds);
                    Utils.addMessage(req, success?MsgMgr.dmh5512i():MsgMgr.dmh5513w());
                }
                else if (queryCommand.startsWith("ListView"))
                {
                    // Let a custom list view perform the action on the selected rows.
                    String lvcName = req.getParameter("Name");
                    // Actions not listed above are offered to the list view's custom handler, if
                    // it has one; its returned message is shown after the redirect.
                    ListViewConfig lvc = ListViewMgr.lookup(lvcName, (ListViewConfig)null);
                    if(lvc != null && lvc.customListView != null){
                        String actionParam  = StringUtils.getString(req.getParameter("ActionParam"), "");
                        String[] data      = req.getParameterValues(actionParam);
                        Utils.addMessage(req, lvc.customListView.performAction(userId, password, action, data, req));
                    }                
                }
                else Utils.addMessage(req, MsgMgr.dmh5297e("", "Action", action));
                
                // Setup a cached message link and redirect the browser.
                int messageCacheId = MessageCache.setCachedMessages(Utils.getMessages(req));
                // Appends the message cache id so the redirected request can read the messages
                // back from the cache through the Msgs parameter below.
                String url = DmhRequest.currentRequest().getRealURL() + "&Msgs=" + messageCacheId;
                res.sendRedirect(url);
                return;
            }

            
            // If we have cached messages, add them back to the request to show the user.
            String messageCacheId = StringUtils.getString(req.getParameter("Msgs"), "");
            // Only a numeric id is looked up in the message cache; any other Msgs value is
            // ignored.
            if (StringUtils.isNumeric(messageCacheId))
            {
                List l = MessageCache.getCachedMessages(Integer.parseInt(messageCacheId));
                for (Iterator i = l.iterator(); i.hasNext(); ) Utils.addMessage(req, (WsaaMessage) i.next());
            }
            
            
            // DMH DB suspended flag.  Displays warning indicating that the database has been suspended,
            // and is in maintenace mode.
            ResultSet rs = null;
            // Both are declared outside the try so the finally block can close whatever the checks
            // below opened.
            Statement st = null;
            try
            {
	            st = DbAdmin.getStatement();
	            String DMH = ConfigMgr.get("Common.Database.schema");
	            // value(sum(...), 0) returns a single row even when no attribute 110 exists, so
	            // rs.next() always finds a row; only a sum of exactly 1 raises warning dmh5349w.
	            rs = st.executeQuery("select value(sum(sys_int_attr), 0) from " + DMH + ".dmh_system_attr where sys_attr_id = 110");
	            rs.next();
	            if (rs.getInt(1) == 1) Utils.addMessage(req, MsgMgr.dmh5349w());
	            rs.close();  
	
	            
	            // If the post-processor is not stopped at this point, display a warning to the user.
	            if (ConfigMgr.getBoolean("Common.isDistEnabled"))
	            {
	                // Any post-processor state other than stopped adds warning dmh5352w to the
	                // page.
	                if (PostProcessorManager.getPostProcessorStatus() != PostProcessorManager.STATUS_STOPPED)
	                {
	                    Utils.addMessage(req, MsgMgr.dmh5352w());
	                }
	                // Any crawl root with status 3 adds warning dmh5353w.
	                rs = st.executeQuery("select count(*) from " + DMH + ".dmh_crawl_root where status = 3");
	                rs.next();
	                if (rs.getInt(1) > 0) Utils.addMessage(req, MsgMgr.dmh5353w());
	                rs.close();
	            }               
            }
            catch (Exception e)
            {
                // Errors in these status checks are only logged, and the request continues without
                // the warnings.
                logger.logErr(1, e);
                e.printStackTrace(System.err);
            }
            finally
            {
            	DbAdmin.close(st, rs);	
            }
            

            // Display the disabled view.
            if (queryCommand.equals("DisabledView"))
            {
                // The disabled view is forwarded without running any query.
                String disabledViewUrl = "/pages/DisabledView.jsp";
                forwardToUrl(req, res, disabledViewUrl);
                return;
            }

            
            // If requesting administrator page, display it now.
            if (queryCommand.toLowerCase().startsWith("admin"))
            {               
                // The command is matched case-insensitively by prefix, so "Admin" and "adminFoo"
                // both reach the admin page.
                String adminViewUrl = "/pages/AdminView.jsp";               
                forwardToUrl(req, res, adminViewUrl);
                return;
            }


            if (queryCommand.startsWith("DetailView"))
            {
                String dvcName = req.getParameter("Name");
                // The config selects one of three paths: a redirect URL, a custom view class, or
                // the generic query and JSP.
                DetailViewConfig dvc = DetailViewConfig.lookup(dvcName);
                
                // If url is not empty, redirect the user now.
                if (dvc.url != null)
                {
                    // A redirect needs an asset type with the same name to fill in the URL
                    // placeholders; without one the request aborts.
                    AssetType at = AssetType.lookup(dvcName, null);
                    if (at == null)
                    {
                        Utils.addMessage(req, MsgMgr.dmh5297e("", "SQL=DetailView?Name", dvcName));
                        displayAbortPage(req, res, null);
                        return;
                    }
                    String url = dvc.url;
                    // Placeholders are filled by regex; for example, "v?t=$AT{id}&a=$A{id}" with
                    // type id 7, and with fixIdString returning "1.2", becomes "v?t=7&a=1_2".
                    url = url.replaceAll("\\$AT\\{id\\}", "" + at.id); 
                    url = url.replaceAll("\\$A\\{id\\}", "" + Utils.fixIdString(req.getParameter("Id"), at).replace('.', '_'));
                    res.sendRedirect(url);
                }

                // If view class is not null, delegate responsibility to view class now.
                else if (dvc.viewClass != null)
                {
                    try
                    {
                        // The view class writes the whole response itself; a WsaaException from it
                        // goes to the abort page.
                        dvc.viewClass.render(req, res);
                    }
                    catch (WsaaException e)
                    {
                        logger.logErr(1, e);
                        Utils.addMessage(req, e.getWsaaMessage());
                        displayAbortPage(req, res, e);
                        return;
                    }
                }
                
                // Generate and display the detail view.
                else
                {
                    // Query the database and return the dataset read from it.
                    DataSet dset = null;
                    try
                    {
                        // Errors recorded in the dataset become page messages, but the view is
                        // still shown.
                        dset = QueryService.doDetailsViewQuery(dvc, req.getParameter("Id"), vr);
                        if (dset.errorsOccurred()) handleDatasetErrors(req, dset);
                    }
                    catch (WsaaException e)
                    {
                        logger.logErr(1, e);
                        Utils.addMessage(req, e.getWsaaMessage());
                        displayAbortPage(req, res, e);
                        return;
                    }
                    
                    // DetailViewSql, or SHOWSQL=1 with any detail command, returns the dataset as
                    // XML, including its SQL, instead of rendering the JSP.
                    if (queryCommand.equals("DetailViewSql") || getParameter(req, "SHOWSQL").equals("1"))
                    {
                        res.setContentType("text/xml");
                        res.setStatus(HttpServletResponse.SC_OK);
                        res.getWriter().println("<?xml version=\"1.0\" ?>");
                        res.getWriter().println(dset.toXml(true));
                    }
                    else
                    {
                        // Display the results.
                        String detailViewUrl = "/pages/DetailView.jsp";
                        req.setAttribute("dset", dset);
                        forwardToUrl(req, res, detailViewUrl);
                        return;
                    }
                }
            }
            
            // Perform a list view type query.
            else if (queryCommand.startsWith("ListView"))
            {
                // Fetch the ListViewConfig name for future reference.                               
            	String lvcName = req.getParameter("Name");
                // The null default lets the generation step below handle configs that do not exist
                // yet.
                ListViewConfig lvc = ListViewMgr.lookup(lvcName, (ListViewConfig)null);

                // Custom query list views record whether their query is valid.
            	Cq cq = null;
            	// Names of the form CustomQuery followed by digits identify a custom query. Its
            	// validity flag is set to 'N' on any failure and to 'Y' after successful output.
            	if (lvcName.matches("CustomQuery\\d+")) 
                {
            	    // "CustomQuery" is eleven characters, so "CustomQuery42" yields the id 42.
            	    cq = new Cq(Integer.parseInt(StringUtils.getString(lvcName.substring(11),"0")));
            	}
                
                // Fetch the ListViewConfig. If not generated yet, try to generate it
                // if possible.
                if (lvc == null && lvcName.matches("CustomQuery\\d+"))
                {
                    String valStr = StringUtils.getString(lvcName.substring(11), "0");
                    int id = Integer.parseInt(valStr);
                    // The CustomQuery detail view's class generates the missing list view config,
                    // which is then looked up again.
                    DetailViewConfig dvc = DetailViewConfig.lookup("CustomQuery", (DetailViewConfig) null);
                    try
                    {
                        ((CustomQueryDetailView) dvc.viewClass).createListViewConfig(id);
                        lvc = ListViewMgr.lookup(lvcName, (ListViewConfig) null);
                    }
                    catch (WsaaException e)
                    {
                        logger.logErr(1, e);
                        Utils.addMessage(req, e.getWsaaMessage());
                        cq.setIsValid('N');
                        displayAbortPage(req, res, e);
                        return;
                    }
                    catch (Exception e)
                    {
                        logger.logErr(1, e);
                        cq.setIsValid('N');
                        Utils.addMessage(req, MsgMgr.dmh5364e(e.getMessage()));
                        displayAbortPage(req, res, e);
                        return;
                    }
                }

                // If we still can't find the config after generating it, abort.
                if (lvc == null)
                {
                    // An unknown name, or a generation step that produced no config, ends the
                    // request with message dmh5297e.
                    Utils.addMessage(req, MsgMgr.dmh5297e("", "SQL=ListView?Name", lvcName));
                    displayAbortPage(req, res, null);
                    return;
                }
                
                // If url is not empty, redirect the user now.
                if (lvc.url != null)
                {
                    // A list view redirect substitutes only $AT{id}; it still requires a matching
                    // asset type.
                    AssetType at = AssetType.lookup(lvcName, null);
                    if (at != null)
                    {
                        String url = lvc.url;
                        url = url.replaceAll("\\$AT\\{id\\}", "" + at.id);
                        res.sendRedirect(url);
                        return;
                    }
                    else
                    {
                        Utils.addMessage(req, MsgMgr.dmh5297e("", "SQL=ListView?Name", lvcName));
                        displayAbortPage(req, res, null);
                        return;
                    }
                }                
                
                // Build the ListView input, and perform the query.
                ListViewInput lvi = new ListViewInput(req);                
                DataSet dset = null;
                try
                {
                    // ListViewInput decides from the request whether a group-by query runs; both
                    // paths return a dataset with any errors recorded in it.
                    if (lvi.isGroupByQuery) dset = QueryService.doListViewGroupQuery(lvi, vr);
                    else dset = QueryService.doListViewQuery(lvi, vr);
                    if (dset.errorsOccurred())               	
                    {
	                    // Dataset errors mark the custom query invalid, but the results are still
	                    // rendered below.
	                    if (cq != null) cq.setIsValid('N');
	                    handleDatasetErrors(req, dset);
                    }	                    
                }
                catch (WsaaException e)
                {
                    logger.logErr(1, e);
                    Utils.addMessage(req, e.getWsaaMessage());
                    if (cq != null) cq.setIsValid('N'); 
                    displayAbortPage(req, res, e);
                    return;
                }

                
                // Generate the output content.
                if (queryCommand.equals("ListViewSql") || getParameter(req, "SHOWSQL").equals("1"))
                {
                    // Same XML and SQL output as the detail view, selected by ListViewSql or
                    // SHOWSQL=1.
                    res.setContentType("text/xml");
                    res.setStatus(HttpServletResponse.SC_OK);
                    res.getWriter().println("<?xml version=\"1.0\" ?>");
                    res.getWriter().println(dset.toXml(true));
                }
                else
                {
                    // A CSV export is sent as a download named after the config label, with its
                    // length counted in UTF-8 bytes.
                    if (lvi.exportFormat.equals("CSV"))
                    {
                        String contents = getCsvFileContents(req, lvc, dset);
                        // Build the content type
                        String contentType = "application/octet-stream";
                        res.setHeader("Content-Disposition", "attachment; filename=\"" + lvc.label + ".csv\"");
                        res.setContentType(contentType);
                        res.setStatus(HttpServletResponse.SC_OK);
                        byte[] b = contents.getBytes("UTF-8");
                        res.setContentLength(b.length);
                        res.getOutputStream().write(b);
                        // This return skips the 'Y' validity update below, so a CSV export leaves
                        // the custom query's flag unchanged.
                        return;
                    }
                    else
                    {
                        // Display the results.
                        String listViewUrl = "/pages/ListView.jsp";
                        req.setAttribute("dset", dset);
                        req.setAttribute("lvi", lvi);
                        forwardToUrl(req, res, listViewUrl);
                    }
                }
                // Reached after the XML output or the JSP forward.
                if (cq != null) cq.setIsValid('Y');
                return;
            }            
            
            // Perform a count view type query.
            else if (queryCommand.startsWith("CountView"))
            {
                CountViewInput cvi = new CountViewInput(req);
                CountViewConfig cvc = cvi.cvc;
                DataSet totalCountSet = null;
                DataSet resultCountSet = null;
                
                try
                {
                    // Total counts are always computed, with no search terms and case-sensitive
                    // matching.
                    totalCountSet = QueryService.doCountViewQuery(cvi.cvc.assetTypes, "", "", "", false);
                    // A filtered count is computed only when there are search columns or a main
                    // search value; otherwise resultCountSet stays null.
                    if (cvi.searchCols.length != 0 || !cvi.mainSearchVal.equals(""))
                    {
                        resultCountSet = QueryService.doCountViewQuery(cvc.assetTypes, cvi.mainSearchVal, StringUtils.join(cvi.searchCols, ',', true), StringUtils.join(cvi.searchVals, ',', true), cvi.isCaseInsensitive);
                    }
                }
                catch (WsaaException e)
                {
                    logger.logErr(1, e);
                    Utils.addMessage(req, e.getWsaaMessage());
                    displayAbortPage(req, res, e);
                    return;
                }

                
                // Errors from either count set become page messages, and the view is still shown.
                if (totalCountSet != null && totalCountSet.errorsOccurred()) handleDatasetErrors(req, totalCountSet);
                if (resultCountSet != null && resultCountSet.errorsOccurred()) handleDatasetErrors(req, resultCountSet);
                
                if (queryCommand.equals("CountViewSql") || getParameter(req, "SHOWSQL").equals("1"))
                {
                    res.setContentType("text/xml");
                    res.setStatus(HttpServletResponse.SC_OK);
                    res.getWriter().println("<?xml version=\"1.0\" ?>");
                    // The filtered result is preferred; the total is shown when no search was
                    // given.
                    if (resultCountSet != null) res.getWriter().println(resultCountSet.toXml(true));
                    else res.getWriter().println(totalCountSet.toXml(true));
                    return;
                }
                else
                {
                    // If populating count view, display it here.
                    String countViewUrl = "/pages/CountView.jsp";
                    req.setAttribute("totalCountSet", totalCountSet);
                    req.setAttribute("resultCountSet", resultCountSet);
                    req.setAttribute("cvi", cvi);
                    forwardToUrl(req, res, countViewUrl);
                    return;
                }
            } 
           
            
            //
            // The PING and SIGNAL commands are also passed using the "SQL" parameter.
            else if (queryCommand.equalsIgnoreCase("PING"))
            {
                // PING is matched case-insensitively and answers with a fixed XML body, which lets
                // a caller check that the servlet is alive.
                res.setContentType("text/xml");
                res.setHeader("Server", "DmhAlQueryServlet");
                res.setStatus(HttpServletResponse.SC_OK);
                res.getWriter().println("<?xml version=\"1.0\" ?>");
                res.getWriter().println("<PING>OK</PING>");
            }     
            else if (queryCommand.equalsIgnoreCase("SIGNAL"))
            {
                try
                {
                    // An unknown or missing FLAG surfaces here as a WsaaException and is shown on
                    // the abort page.
                    handleSignalRequest(req, res);
                } catch (WsaaException e)
                {
                    logger.logErr(1, e);
                    Utils.addMessage(req, e.getWsaaMessage());
                    displayAbortPage(req, res, e);
                    return;
                }
            }
            
            
            // If this request is not a PING or a SIGNAL, then it is not valid, and we
            // will abort it now.
            else
            {
                // Any other command value ends the request with message dmh5297e naming it.
                Utils.addMessage(req, MsgMgr.dmh5297e("", "SQL", queryCommand));
                displayAbortPage(req, res, null);
                return;
            }           

            
            logger.log(2, "doGet() finished.");
            
            
        }
        catch (Throwable e)
        {
            // A failure during dispatch writes the stack trace straight into the response inside
            // PRE tags; the added message is not rendered by this path.
            logger.logErr(1, e);
            Utils.addMessage(req, MsgMgr.dmh5025e(e.toString()));

            
            PrintWriter out = res.getWriter();
            
            out.println("<PRE>");
            e.printStackTrace(out);
            out.println("</PRE>");
            return;
        }
        finally
        {
            // Runs for every outcome of the dispatch phase, including its early returns, so no
            // connection stays bound to this pooled thread.
            DbAdmin.closeThreadConnection();
            // Checks for null because currentRequest() may return null, in which case there is
            // nothing to release.
            if (DmhRequest.currentRequest() != null) DmhRequest.currentRequest().releaseResources();
        }
    }
    
    
    /**
     * Forwards the request to the designated url.
     */
    private void forwardToUrl(HttpServletRequest req, HttpServletResponse res, String url)
    {
        try
        {
            // There is no need for the database connection once we have
            // reached this point.
    
            DbAdmin.closeThreadConnection();
            // Both the DbAdmin connection and the DmhDatabase connection are released before the
            // forward, so the JSP runs without holding either one.
            DmhDatabase.releaseConnectionForThread();
    
            // Forward request to the designated JSP for handling.
            RequestDispatcher rd = req.getRequestDispatcher(url);
            rd.forward(req, res);
        }
        catch (Exception e)
        {
            // Logged here and also by displayAbortPage, which then tries to render the error view.
            logger.logErr(1, e);
            displayAbortPage(req, res, e);
            return;
        }
    }
    
    
    /**
     * Adds every dataset exception to the page. A WsaaException keeps its own message and counts
     * as an error only when its severity exceeds 1; any other throwable is wrapped in dmh5364e and
     * always counts. For example, a single severity-1 warning is shown but does not trigger the
     * SQL log.
     */
    private static void handleDatasetErrors(HttpServletRequest req, DataSet dset)
    {
        boolean errorOccurred = false;
        
        WsaaException we = null;
        for (Iterator i = dset.exceptions.iterator(); i.hasNext(); )
        {
            Throwable t = (Throwable) i.next();
            if (t instanceof WsaaException)
            {
                we = (WsaaException) t;
                LoggerMgr.logErr(2, we);
                Utils.addMessage(req, we.getWsaaMessage());
                if (we.getWsaaMessage().getSeverity() > 1) errorOccurred = true;
                continue;
            }
            we = new WsaaException(MsgMgr.dmh5364e(t.getLocalizedMessage()), t);
            Utils.addMessage(req, we.getWsaaMessage());
            LoggerMgr.logErr(1, we);
            errorOccurred = true;
        }
        
        // The failing SQL statements are logged only when at least one real error occurred.
        if (errorOccurred) logDataSetExceptions(dset);
    }
    
    
    private static void logDataSetExceptions(DataSet dset)
    {
        logger.logErr(2, "The following exceptions occurred during a servlet request X: ");
        SqlQueryInfoList sqil = dset.getSqlQueryInfoList();
        // Only queries that recorded an exception are logged, each with its message and the text
        // of its SQL.
        for (Iterator i = sqil.list.iterator(); i.hasNext(); )
        {
            SqlQueryInfo sqi = (SqlQueryInfo) i.next();
            if (sqi.exception != null)
            {
                logger.logErr(2, "Exception message:  [" + sqi.exception.getMessage() + "]");
                logger.logErr(2, "Offending SQL:  [" + sqi.queryString + "]");
            }
        }
    }
    
    
    /**
     * Return, as a single string with embedded newlines
     * (line breaks), the entire contents of a CSV file
     * containing the contents of the supplied DataSet.
     */
    public String getCsvFileContents(HttpServletRequest req, ListViewConfig lvc, DataSet dset)
    {
        // The CSV header is "Row", then each column label, then "Count" for a group-by query. The
        // columns come from the ColumnProps parameter, or from the config's default properties
        // when that parameter is blank.
        boolean isGroupQuery = StringUtils.getBoolean(getParameter(req, "GroupBy"), false);

        String columnPropNames = getParameter(req, "ColumnProps", Prop.getPropNamesAsString(lvc.defaultViewProps));
        List l = new LinkedList();        
        // Each comma-separated name is resolved against this list view's properties, in the
        // requested order.
        StringTokenizer st = new StringTokenizer(columnPropNames, ",");
        while (st.hasMoreTokens()) l.add(Prop.lookup(lvc.name, st.nextToken(), null));
        Prop[] columnProps = (Prop[]) l.toArray(new Prop[l.size()]);
        
        StringBuffer sb = new StringBuffer();
        List row = new LinkedList();
        row.add("Row");
        for (int i=0; i<columnProps.length; i++)
        {
            // Labels and cell values go through convertToCsv; the row numbers and the Count column
            // are added as they are.
            row.add(StringUtils.convertToCsv(columnProps[i].label));
        }
        if (isGroupQuery) row.add("Count");
        sb.append(StringUtils.join(row.iterator(), ",") + "\n");
        
        // Insert results into the table.
        int rowNum = (dset.pageSize * (dset.pageNum-1) + 1);
        // Row numbers continue across pages: with pageSize 50 and pageNum 3, the first row is
        // numbered 101.
        while (dset.next())
        {
            row.clear();
            row.add("" + rowNum++);
            for (int i=0; i<columnProps.length; i++)
            {
                row.add(StringUtils.convertToCsv(dset.getDisplayString(columnProps[i].name)));
            }
            // If performing a group by query, add the count column as well.
            if (isGroupQuery) row.add(dset.getString("Count"));
            sb.append(StringUtils.join(row.iterator(), ",") + "\n");
        }
        // Each line ends with "\n", including the last.
        return sb.toString();
    }   
    
    
    /**
     * Displays the Abort page, the last real page displayed by the DMH Tool.
     * This cannot rely on the database connectivity existing, since if the
     * abort page is generated, it may have been a result of a database
     * connectivity problem.
     */
    public static void displayAbortPage(HttpServletRequest req, HttpServletResponse res, Throwable e)
    {
        // The relative path is resolved against the current request's path. The throwable is
        // stored under the standard JSP exception attribute, where ErrorView.jsp can read it.
        String errorPageURL = "pages/ErrorView.jsp";
        try
        {
            req.setAttribute("javax.servlet.jsp.jspException", e);
            try
            {
                // A DmhLoginException is not logged here, but it is still passed to the error
                // page.
                if (e != null && !(e instanceof DmhLoginException)) LoggerMgr.getMainLogger().logErr(1, e);
                // The connection is closed before the forward so the error page does not depend on
                // the database.
                DbAdmin.closeThreadConnection();
                req.getRequestDispatcher (errorPageURL).forward (req, res);
            }
            catch (ServletException t)
            {
                logger.logErr(1, t);
                printTextError(req, res, e, t);		// Careful don't rely on db connection existence!
                // When the forward fails with a ServletException, its root cause is also printed
                // after the text version of the page.
                printTextException(res, t.getRootCause());
            }
            catch (Throwable t)
            {
                logger.logErr(1, t);
                printTextError(req, res, e, t);
            }
        }
        catch (Throwable t)
        {
            // If even the text fallback fails, the stack trace goes to stderr, because the
            // response can no longer be used.
            t.printStackTrace(System.err);
        }
    }
    
    
    /**
     * Prints a text equivalent of the abort page to the HttpServletResponse
     */
    private static void printTextError(ServletRequest request, HttpServletResponse response, Throwable requestFailCause, Throwable jspForwardFailCause) throws IOException
    {
        // Failures in setting the content type or status are ignored, so the text is still written
        // to a response that may already be committed.
        try
        {
            response.setContentType("text/plain");
            response.setStatus(HttpServletResponse.SC_OK);
        }
        catch (Throwable t2) {}        
        // The request's messages are written first as plain text, then the request failure and the
        // forward failure.
        for (Iterator i = Utils.getMessages(request).iterator(); i.hasNext(); )
        {
            WsaaMessage m = (WsaaMessage) i.next();
            response.getWriter().println(m.toTextString());
        }
        printTextException(response, requestFailCause);
        printTextException(response, jspForwardFailCause);
    }
    
    
    /**
     * Prints out the stack trace of the specified exception.  If
     * the exception is null, nothing happens.
     */
    private static void printTextException(HttpServletResponse response, Throwable e) throws IOException
    {
        // Either throwable may be null, for example when the abort page was requested without an
        // exception.
        if (e == null) return;        
        response.getWriter().println(e + ":");
        e.printStackTrace(response.getWriter());
    }
    
    

    /**
     * FLAG is required, and only END_OF_CRAWL is accepted; any other value throws before any
     * output is written. A successful call returns
     * "<SIGNAL><FLAG><END_OF_CRAWL>OK</END_OF_CRAWL></FLAG></SIGNAL>", with "OK" replaced by a
     * failure text when auto-start is not configured.
     */
    public void handleSignalRequest(HttpServletRequest req, HttpServletResponse res) throws WsaaException, IOException
    {
        String flag = req.getParameter("FLAG");        
        logger.log(1, "handleSignalRequest, flag=[" + flag + "].");

        StringBuffer xmlOutput = new StringBuffer(100);
        xmlOutput.append("<?xml version=\"1.0\" ?>\n");
        xmlOutput.append("<SIGNAL>\n");
        xmlOutput.append("\t<FLAG>\n");
        
        
        String message = "OK";
        
        if (flag == null) throw new WsaaException(MsgMgr.dmh5297e("", "FLAG", ""));
        
                
        else if (flag.equalsIgnoreCase("END_OF_CRAWL"))
        {
            // Re/Start caching of counts for better performance.
            CachedCountService.stopCaching();
            // Every end of a crawl restarts count caching, so counts cached before the crawl are
            // dropped.
            CachedCountService.startCaching();
                      
            // Start the post processors at the end of a crawl.
            if (ConfigMgr.get("Common.DistRuntimePP.autoStartMethods").indexOf("ServletSignal") != -1)
            {
                logger.log(2, "Starting DistRuntimePP from ServletSignal.");
                // Uses placeholder credentials, as at servlet init, because the signal carries no
                // user.
                WorkProcessor.addWork("DistRuntimePP", new DistRuntimePP(), "<servlet signal>", "<servlet signal>");
            }
            else
            {
                logger.log(2, "StartPostProcessor request ignored.");
                // The response is still sent with status 200; only the text inside the element
                // reports the refusal.
                message = "Failed: Post processor request ignored.";
            }
        }
        else throw new WsaaException(MsgMgr.dmh5297e("", "FLAG", flag));
        
        
        // The flag's own text, in the case it was sent, becomes the element name, for example
        // "end_of_crawl".
        xmlOutput.append("<" + flag + ">" + message + "</" + flag + ">\n"); 
        xmlOutput.append("</FLAG>\n");
        xmlOutput.append("</SIGNAL>\n");
    
        
        res.setContentType("text/xml");
        res.setHeader("Server", "DmhAlQueryServlet");
        // These headers stop browsers and proxies from caching the signal reply.
        res.setHeader("Expires", "Mon, 26 Jul 1997 05:00:00 GMT");
        res.setHeader("Cache-Control", "no-store, no-cache, must-revalidate");
        res.setHeader("Cache-Control", "post-check=0, pre-check=0");
        res.setHeader("Pragma", "no-cache");
        res.setStatus(HttpServletResponse.SC_OK);
        res.setContentLength(xmlOutput.length());

        PrintWriter out = res.getWriter();
        out.println(xmlOutput.toString());
    }   
    
    
    /**
     * Perform servlet shutdown operations.
     */
    public void destroy()
    {
        // The work processor is shut down before the logger, so its shutdown errors can still be
        // logged; a failure there does not prevent LoggerMgr.destroy.
        System.err.println("AssetLocatorQueryServlet.destroy() called.");
        try
        {
            WorkProcessor.shutdown();
        }
        catch (Exception e)
        {
            LoggerMgr.getMainLogger().logErr(1, "Exception occurred during servlet shutdown.  ", e);
        }
        LoggerMgr.destroy();
    }
    
    
    /**
     * Retrieve the value of the specified request parameter.
     * If the value is null, return an empty string.
     */
    private static String getParameter(HttpServletRequest req, String name)
    {
        String x = req.getParameter(name);
        // Turns a missing parameter into "" so callers can call equals on the result without a
        // null check.
        return (x == null) ? "" : x;
    }
    
    
    /**
     * Retrieve the value of the specified request parameter.
     * If the value is blank, return the specified default value.
     */
    private static String getParameter(HttpServletRequest req, String name, String defaultVal)
    {
        String x = req.getParameter(name);
        // Unlike the two-argument form, an empty value also falls back to the default.
        return (x == null || x.equals("")) ? defaultVal : x;
    }

    
    /**
     * Return the values of the specified parameter as a list,
     * separated by commas without spaces between the commas.
     * Values of "[blank]" are replaced by empty strings.
     */    
    public static String getParameterList(HttpServletRequest req, String name)
    {
        // Every "[blank]" value becomes an empty string before the values are joined with commas;
        // a missing parameter gives "".
        String x[] = req.getParameterValues(name);
        if (x != null)
        {
            for (int i=0; i<x.length; i++)
            {
                if (x[i] != null && x[i].equals("[blank]")) x[i] = "";
            }
        }
        return (x == null) ? "" : StringUtils.join(x, ',', false);
    }
    
    
    /**
     * A null or empty list selects the nine built-in part names. Each name is trimmed and looked
     * up as the bundle "<name>_info"; names with no bundle are skipped, so the result can be
     * shorter than the list, or empty.
     */
    public static PartInfo[] getPartInfo(String partNames)
    {
        // Cycle through each part name to lookup.
        if (partNames == null || partNames.equals("")) partNames = "WsaaConfigMgr,WsaaDistScanJar," +
                                                                   "WsaaDistScanWar,WsaaExternalJar,WsaaExternalWar,WsaaHelpWar,WsaaJar,WsaaWar,WsaaPatchJar";
        StringTokenizer st = new StringTokenizer(partNames, ",");
        List l = new LinkedList();
        ResourceBundle rb = null;
        while (st.hasMoreTokens())
        {
            String token = st.nextToken().trim();
            try
            {
                // The bundle is looked up with the default locale and the default class loader.
                rb = ResourceBundle.getBundle(token + "_info");
                PartInfo p = new PartInfo(token, rb);
                l.add(p);
            }
            catch (MissingResourceException e)
            {
                // Missing resource is OK.
            }
        }
        // Parts keep the order in which their names were listed.
        return (PartInfo[]) l.toArray(new PartInfo[l.size()]);
    }
    
}
