package com.ibm.dmh.util;

import com.ibm.dmh.db.DbAdmin;
import com.ibm.dmh.model.DmhCachedData;
import com.ibm.dmh.model.DmhDatabase;
import com.ibm.dmh.model.DmhScope;
import com.ibm.dmh.msg.MsgMgr;
import com.ibm.dmh.msg.WsaaMessage;
import com.ibm.dmh.ui.Utils;
import com.ibm.wsaa.util.ConfigMgr;
import com.ibm.wsaa.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Stack;
import java.util.StringTokenizer;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.sql.DataSource;

import java.util.Base64;

public class DmhRequest {

    static final String copyright =
            "Licensed Material - Property of Example Vendor\n5655-D92\n(C) Copyright Example Vendor 2000, 2001\n"
                    + "The source code for this program is not published or otherwise"
                    + "\ndivested of its trade secrets, irrespective of what has been"
                    + "\ndeposited with the U.S. Copyright Office.";
    private DmhScope scope = null;
    private HttpServletResponse response = null;
    private ServletContext sc = null;
    private DataSource ds = null;
    private DmhSession dmhSession = null;
    private boolean isCancelSupported = false;

    // The context-sensitive help key to the help entry, if one is registered
    // for this page.
    private String contextSensitiveHelpKey = null;

    // Cached data used during the response-building process
    private DmhCachedData cachedData = null;

    // The earliest time at which a database request from Java code would
    // run, measured in milliseconds since the Unix epoch.
    private long earliestDbRequestTimeMillis = 0;

    // True if and only if the current user is a DMH administrator
    private Boolean isUserAdministrator = null;

    private DmhThreadInfo threadInfo = null;

    public DmhCachedData getCachedData() {
        if (cachedData == null) {
            cachedData = new DmhCachedData(this);
        }
        return cachedData;
    }

    public DmhSession getSession() {
        return dmhSession;
    }

    protected void setSession(DmhSession dmhSession) {
        this.dmhSession = dmhSession;
    }

    public String getDBSchemaName() {
        return threadInfo.getSchema();
    }

    public boolean setUserDBSchemaName(String schema) {
        boolean updated = false;
        if (schema != null && !schema.trim().equals("")) {
            String schemaVerify = new StringBuffer().append("select count(*) from ")
                    .append(quoteSchemaName(schema))
                    .append(".dmh_attr_name").toString();
            int count = 0;
            try {
                count = DmhDatabase.querySingleInt(schemaVerify);
            } catch (DmhException e) {
                // ignore any error on this select.
            }
            if (count == 0) {
                return updated;
            }
        }

        // delete from $(DEFAULT_SCHEMA).dmh_user_char_attr
        // where attr_type_id = 87
        // and ( user_id = getUserId() or user_id = getUserId().toUpperCase() )
        String user = new StringBuffer().append(getUserId()).append("        ").toString()
                .substring(0, 8);
        try {
            String delSql =
                    new StringBuffer().append("delete from $(DEFAULT_SCHEMA).")
                            .append("dmh_user_char_attr ").append(" where attr_type_id = 87 ")
                            .append("and ( user_id = '").append(user.replace("'", "''")).append("' or user_id = '")
                            .append(user.toUpperCase().replace("'", "''")).append("') ").toString();
            DmhDatabase.executeUpdate(delSql);
            DmhDatabase.commit();
        } catch (DmhException e) { // for now ignore the exception
        }
        DmhDatabase.commit();

        if (schema != null && !schema.trim().equals("")) {
            try {
                // insert into $(DEFAULT_SCHEMA).dmh_user_char_attr
                // values getUserId().toUpperCase(), 87, schema
                String delSql =
                        new StringBuffer().append("insert into $(DEFAULT_SCHEMA).")
                                .append("dmh_user_char_attr ").append(" values ('")
                                .append(user.toUpperCase().replace("'", "''"))
                                .append("', 87, '").append(schema.replace("'", "''")).append("')").toString();
                DmhDatabase.executeUpdate(delSql);
                DmhDatabase.commit();
            } catch (DmhException e) {
                DmhDatabase.rollback();
                return updated;
            }
        }
        updated = true;
        return updated;
    }

    private static String quoteSchemaName(String schema) {
        String name = schema.trim().toUpperCase(java.util.Locale.ENGLISH);
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    public java.util.Locale getLocale() {
        return java.util.Locale.getDefault();
    }

    public String getPassword() {
        return getSession().getPassword();
    }

    public HttpServletRequest getRequest() {
        return request;
    }

    public HttpServletResponse getResponse() {
        return response;
    }

    public DmhScope getScope() {
        return scope;
    }

    public javax.servlet.ServletContext getServletContext() {
        return sc;
    }

    //
    // *** DmhUrlBean is only to be used by JSPs ***
    //
    public DmhUrlBean getDmhUrlBean() {
        if (dmhUrlBean == null) {
            dmhUrlBean = new DmhUrlBean();
        }
        return dmhUrlBean;
    }

    public String getContextSensitiveHelpKey() {
        return contextSensitiveHelpKey;
    }

    public boolean isUserAdministrator() {
        if (isUserAdministrator == null) {
            // Determine if the logged-in user is a DMH administrator.
            // Get the user's ID
            String id = this.getUserId();

            isUserAdministrator = Boolean.FALSE;

            // Get a list of IDs from the configuration file that are
            // allowed to be DMH administrators.
            String users = ConfigMgr.get("Common.administrators", "");
            StringTokenizer tokens = new StringTokenizer(users, ", ");

            // Walk the list of acceptable DMH administrators, and
            // see if the logged-in user matches.
            while ((isUserAdministrator == Boolean.FALSE) && (tokens.hasMoreTokens())) {
                String user = tokens.nextToken();
                if ((user != null) && ((user.equals("*")) || (user.equalsIgnoreCase(id)))) {
                    isUserAdministrator = Boolean.TRUE;
                }
            }
        }
        return isUserAdministrator.booleanValue();
    }

    public String getUserId() {
        return getSession().getUserId();
    }

    public String getWSAAHomeDirectory() {
        String wsaaHome =
                ConfigMgr.get("Common.wsaaHome").replace('\\', File.separatorChar).replace('/',
                        File.separatorChar);
        if (!(new File(wsaaHome).exists())) {
            throw new DmhException("Cannot find the wsaaHome directory from Common.cfg");
        }
        return wsaaHome;
    }

    private boolean writeIntoResponse = false;

    public void setWriteIntoResponse(boolean value) {
        writeIntoResponse = value;
    }

    public boolean getWriteIntoResponse() {
        return writeIntoResponse;
    }

    protected PrintWriter writer = null;

    public PrintWriter getWriter() {
        if (writer == null) {
            try {
                writer = getResponse().getWriter();
            } catch (IOException ioe) {
                DmhLog.writeAlways("Getting PrinterWriter for DmhRequest", ioe);
            }
        }
        return writer;
    }

    public static DmhRequest instance(
            HttpServletRequest request,
            HttpServletResponse response,
            ServletContext sc) {
        DmhRequest dmhRequest = instance(request, sc);
        if (dmhRequest.getResponse() == null) {
            dmhRequest.setResponse(response);
        }
        return dmhRequest;
    }

    public static DmhRequest instance(HttpServletRequest inRequest, ServletContext sc) {
        // Make sure that we have a session
        HttpSession session = null;
        try {
            session = inRequest.getSession();
        } catch (NullPointerException e) { // retry once
        }
        if (session == null) { // retry of the above
            session = inRequest.getSession();
        }
        // Make sure that we have a DmhRequest
        DmhRequest dmhRequest = (DmhRequest) inRequest.getAttribute("dmhRequest");
        if (dmhRequest == null) {
            dmhRequest = new DmhRequest();
            inRequest.setAttribute("dmhRequest", dmhRequest);
        }

        // Put it in the thread map, and initialize the thread info for this
        // request.
        DmhRequest.putThreadMap(dmhRequest);

        // register the DmhSession identified by the HttpSession
        if (dmhRequest.getSession() == null) {
            dmhRequest.setSession(DmhSession.instance(inRequest, sc));
        }
        if (dmhRequest.getRequest() == null) {
            dmhRequest.setRequest(inRequest);
        }
        if (dmhRequest.getServletContext() == null) {
            dmhRequest.setServletContext(sc);
        }

        DmhURL.getRequestURL();
        dmhRequest.removeMessageParametersFromURL();
        return dmhRequest;
    }

    public void initialize() {
        DmhRequest dmhRequest = this;

        // set the sql tracing flag from the parameter
        getThreadInfo().setSqlTracingEnabled((dmhRequest.getParameter("SHOWSQL") != null));
        getThreadInfo().setSqlTimingEnabled((dmhRequest.getParameter("SHOWTIME") != null));

        // validate the user for this request
        // If the user is invalid, stop processing the request
        dmhRequest.validateUser();

        if (dmhRequest.getScope() == null) {
            DmhScope s = new DmhScope(dmhRequest);
            dmhRequest.setScope(s);
            // If the "reset" parameter was specified in the request,
            // reset the scope before setting it.
            if (getParameter("reset") != null) {
                s.reset();
            }
            // Use the information in the request object to initialize the scope
            s.setFromRequest();

            // Use the information about the user to further initialize the scope
            s.setUserFromRequest();
        }

        contextSensitiveHelpKey = "AA0001";

        if (DmhLog.isEnabled) {
            DmhLog.write("initialized request=" + dmhRequest);
        }
    }

    /**
     * This method is used to challenge the user before we know whether
     * they are a valid user, by asking the client to send BASIC
     * authorization.
     * 
     * @param dmhRequest The dmhRequest object for this invocation.
     * @param response The HttpServletResponse object.
     * 
     * @return Always true; the challenge is always issued.
     */
    protected boolean challengeUser(DmhRequest dmhRequest, HttpServletResponse response) {
        response.setContentType("text/html");
        response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
        response.setHeader("WWW-Authenticate",
                new StringBuffer().append("BASIC realm=\"")
                        .append(DmhMessageText.getText("login_realm")).append("\"").toString());
        
        return true;
    }

    public void validateUser() throws DmhException {
        try {
            DmhRequest dmhRequest = this;
            String sessionUserId = dmhRequest.getUserId();
            String sessionPassword = dmhRequest.getPassword();
            String authHeader = null; // Authorization header
            String userData = null; // BASIC user data
            if (sessionUserId != null && !sessionUserId.equals("") && sessionPassword != null
                    && !sessionPassword.equals("")) {
                // Check current credentials as cached from a previous login attempt:
                // Verify user is valid, and ensure connection is still working.
                try {
                    setUserId(getUserId(), getPassword()); // calls DbAdmin.setThreadUser
                    // Verify that the connection is still working.  If a
                    // StaleConnectionException is thrown, we force a new login
                    // with a 401 status and clear the stale credentials.
                    Connection conn = DmhDatabase.getConnectionForThread();
                    if (!DmhDatabase.isConnectionWorking(conn)) {
                        throw new DmhException(MsgMgr.dmh5347e());
                    }
                } catch (RuntimeException e) {
                    setUserId(null, null);
                    String className = e.getClass().getName();
                    if (className.endsWith(".StaleConnectionException")) {
                        this.challengeUser(dmhRequest, response); // status = 401 (forces new BASIC auth)
                        throw new DmhLoginException(dmhRequest);
                    } else {
                        DmhLog.writeAlways("Double-checking connection while validating user", e);
                        throw new DmhException(e);
                    }
                }
            } else {
                //Verify BASIC authentication from request credentails
                authHeader = getRequest().getHeader("Authorization");
                if (authHeader == null) {
                    if(this.challengeUser(dmhRequest, response)) {
                        throw new DmhLoginException(dmhRequest);
                    }
                } else {
                    // Header present: decode user/password
                    userData = authHeader.substring(6).trim(); // strip off "Basic "
                    Base64.Decoder decoder = Base64.getDecoder();
                    String userDataDecoded;
                    try {
                        userDataDecoded = new String(decoder.decode(userData), "UTF-8");
                    } catch (IllegalArgumentException e) {
                        userDataDecoded = "";
                    }
                    int colonIndex = userDataDecoded.indexOf(":");
                    String userid = (colonIndex < 0) ? "" : userDataDecoded.substring(0, colonIndex);
                    String password = userDataDecoded.substring(colonIndex + 1);
                    if (StringUtils.isEmpty(userid) || StringUtils.isEmpty(password)) {
                        this.challengeUser(dmhRequest, response);
                        throw new DmhLoginException(dmhRequest);
                    } else {
                        // Check credentials - retry on stale connections
                        int triesAllowed = 3;
                        boolean success = false;
                        do {
                            try {
                                triesAllowed = triesAllowed - 1;
                                DbAdmin.setThreadUser(userid, password);
                                Connection conn = DbAdmin.getThreadConnection();
                                if (!DmhDatabase.isConnectionWorking(conn)) {
                                    throw new DmhException(MsgMgr.dmh5347e());
                                }
                                DbAdmin.closeThreadConnection();
                                dmhRequest.setUserId(userid, password);
                                success = true; // exit retry loop

                            } catch (Exception e) {
                                boolean logException = true;
                                String className = e.getClass().getName();
                                // setup for checking SQL errors for not a transient error
                                SQLException sqlE = null; // check for SQL & Stale Connection Exceptions
                                if (e instanceof SQLException) {
                                    sqlE = (SQLException) e;
                                }
                                // Done with error analysis -- retry or log the exception
                                if (triesAllowed < 0
                                        || !className.endsWith(".StaleConnectionException")
                                        || (sqlE != null && sqlE.getErrorCode() == -30082)) {
                                    if (sqlE != null) { // hide these SQL errors unless logging is enabled
                                        boolean hideException = false;
                                        if (!DmhLog.isEnabled) {
                                            if (sqlE.getErrorCode() == -567
                                                    || sqlE.getErrorCode() == -922
                                                    || sqlE.getErrorCode() == -1003
                                                    || sqlE.getErrorCode() == -1046
                                                    || sqlE.getErrorCode() == -1403
                                                    || sqlE.getErrorCode() == -30082) {
                                                logException = false;
                                                hideException = true;
                                            }
                                        }
                                        if (hideException) {
                                        } else {
                                            throw new DmhException(e);
                                        }
                                    }
                                    if (logException) {
                                        DmhLog.writeAlways("Connecting to database", e);
                                    }
                                    this.challengeUser(dmhRequest, response);
                                    throw new DmhLoginException(dmhRequest);
                                }
                            }
                        } while (success == false); // retry loop for getting a good user/password
                    }
                }
            } // end of credential check
        } catch (IOException e1) {
            throw new DmhException(e1);
        }
        if (DmhLog.isEnabled) {
            DmhLog.write("validateUser: user=" + getUserId());
        }
    }

    /**
     * Creates a value to be used for the Authorization header
     * by using the userid and password from this DMH request. 
     */
    public String createAuthorizationHeader() {
    	String result = null;
        try {
            String userPassword = getUserId() + ":" + getPassword();
            Base64.Encoder encoder = Base64.getEncoder();
            String encUP = encoder.encodeToString(userPassword.getBytes("UTF-8"));
            String basicAuth = "Basic " + encUP;
            result = basicAuth;
        } catch (java.io.UnsupportedEncodingException e) {
            throw new DmhException(e);
        }
        return result;
    }
    
//****************** DmhRequest variables **********************************
    protected HttpServletRequest request = null;
    protected DmhUrlBean dmhUrlBean = null;

//---------------------------- mutators --------------------------------
    public void setRequest(HttpServletRequest request) {
        this.request = request;
    }

    public void setResponse(HttpServletResponse response) {
        this.response = response;
    }

    public void setScope(DmhScope scope) {
        this.scope = scope;
    }

    public void setServletContext(ServletContext sc) {
        this.sc = sc;
    }

    public void setDmhUrlBean(DmhUrlBean urlBean) {
        this.dmhUrlBean = urlBean;
    }

    public void setContextSensitiveHelpKey(String key) {
        contextSensitiveHelpKey = key;
    }

    public void setUserId(String user, String pw) {
        getSession().setUserId(user, pw);
        getThreadInfo().setUserid(user, pw);
        DbAdmin.setThreadUser(user, pw);
    }

    /**
     * String representation of the object.
     * Useful for debug logs
     */
    public String toString() {
        String result = "";
        result = result + "request=" + request;
        result = result + " response=" + response;
        result = result + " context=" + sc;
        result = result + " datasource=" + ((ds == null) ? "<none>" : String.valueOf(ds.hashCode()));
        result = result + " userid=" + this.getUserId();
        result = result + " scope=" + scope;

        return result;
    }

    /**
     * Releases any resources that were held by this request, such as physical
     * connections and file handles. If DmhRequest is used outside of the
     * normal request processing, the caller must call this method explicitly.
     */
    public void releaseResources() {
        if (DmhLog.isEnabled) {
            DmhLog.write("Releasing request-scoped resources.");
        }

        DmhThreadResourceManager.releaseResources();
        DbAdmin.closeThreadConnection();

        try {
            synchronized (threadMap) {
                threadMap.remove(Thread.currentThread());
            }
        } catch (Exception e) {
            DmhLog.writeAlways("Removing threadMap reference to current thread info", e);
        }

        try {
            getRequest().setAttribute("dmhRequest", null);
        } catch (Exception e) {
            DmhLog.writeAlways("Removing HttpRequest reference to DmhRequest", e);
        }

        try {
            getRequest().setAttribute("dmhSVGBean", null);
        } catch (Exception e) {
            DmhLog.writeAlways("Removing HttpRequest reference to an SVG diagram bean", e);
        }
    } // releaseResources

    /** 
     * Returns whether distribution is enabled in the configuration.
     */
    public static boolean isAssetLocatorInstalled() {
        return ConfigMgr.getBoolean("Common.isDistEnabled", false);
    }

    //*******************************************************************
    //*  DmhRequest thread map support
    //*******************************************************************
    static private HashMap threadMap =
            new HashMap(); // <Thread, DmhRequest> = current thread  -> DmhRequest

    /**
     * Returns the DmhRequest registered for the current thread, or null if
     * there is none.  If a request, response, and context are known (e.g.,
     * when used within a servlet or JSP), the three-argument version of this
     * method should be used instead.
     */
    public static DmhRequest currentRequest() {
        return currentRequest(null, null, null);
    }

    /**
     * Returns the DmhRequest for the current thread.  If there is none and
     * a request, response, and context are given, a DmhRequest is created
     * for them and initialized.
     *
     * After making this call, the user should ensure that when the request
     * is complete, releaseResources() gets called.  This will release any
     * held resources (like physical connections) that were allocated to the
     * current thread for this request.
     */
    public static DmhRequest currentRequest(
            HttpServletRequest request,
            HttpServletResponse response,
            ServletContext sc) {
        DmhRequest dmhRequest = null;
        synchronized (threadMap) {
            dmhRequest = (DmhRequest) threadMap.get(Thread.currentThread());
        }
        if (dmhRequest == null
                && request != null
                && response != null
                && sc != null) {
            dmhRequest = DmhRequest.instance(request, response, sc);
            if (dmhRequest != null) {
                try {
                    dmhRequest.initialize();
                } catch (RuntimeException rex) {
                    dmhRequest.releaseResources();
                    throw rex;
                }
            }
        }
        return dmhRequest;
    }

    public DmhThreadInfo getThreadInfo() {
        if (threadInfo == null) {
            threadInfo = DmhThreadInfo.currentThreadInfo();
        }
        return threadInfo;
    }

    protected static void putThreadMap(Object o) {
        synchronized (threadMap) {
            threadMap.put(Thread.currentThread(), o);
        }
    }

    public int getUrlParameterInt(String name) {
        int i = 0;
        String val = getParameter(name);
        if (val != null) {
            try {
                i = Integer.parseInt(val);
            } catch (NumberFormatException e) {}
        }
        return i;
    }

    public String getUrlParameterString(String name) {
        String val = getParameter(name);
        if (val == null) {
            val = "";
        }
        return val;
    }
    
    public String getParameters(String name) {
        String value = null;
        Object overrideValue =
                getRequest().getAttribute("com.ibm.dmh.parameter." + name);

        if (overrideValue != null)
        {
            if (overrideValue instanceof DeletedParameter)
                value = null;
            else
                value = (String)overrideValue;
        }
        else
        {
            String[] values = getRequest().getParameterValues(name);
            value = StringUtils.join(values,
                                     ',',
                                     false);
        }
        
        return value;
    }

    public String getParameter(String name) {
        String value = null;
        Object overrideValue =
            getRequest().getAttribute("com.ibm.dmh.parameter." + name);
        
        if (overrideValue != null)
        {
            if (overrideValue instanceof DeletedParameter)
                value = null;
            else
                value = (String)overrideValue;
        }
        else
            value = getRequest().getParameter(name);
        
        return value;
    }

    /**
     * Get the DMH Parameters for the requeset
     */
    public Map getParameters() { 
        Map m = new HashMap();
        HttpServletRequest req = getRequest();
        Map reqParamMap = req.getParameterMap();
        for (Iterator i = reqParamMap.keySet().iterator(); i.hasNext();) {
            String key = (String)i.next();
            String value = StringUtils.join((String[])reqParamMap.get(key), ',', true);
            m.put(key, value);
        }
        
        // Now add any in the request attributes, and let the attributes
        // override any parameters from the query string.
        Enumeration attrNames = req.getAttributeNames();
        while (attrNames.hasMoreElements()) {
            String attrName = (String)attrNames.nextElement();
            if (attrName.startsWith("com.ibm.dmh.parameter.")) {
                String key = attrName.substring(22);
                Object value = req.getAttribute(attrName);
                if (value instanceof DeletedParameter)
                    m.remove(key);
                else
                    m.put(key, value);
            }
        }
        return m;
    }
    
    /**
     * This inner class represents a request parameter that has been
     * removed by setting it to null with setParameter().
     */
    class DeletedParameter {
    }
    
    /**
     * Set a specific parameter for this request.
     */
    public void setParameter(String name, String value)
    {
        Object overrideValue = value;
        
        if (value == null)
            overrideValue = new DeletedParameter();
        
        getRequest().setAttribute("com.ibm.dmh.parameter." + name, overrideValue);        
    }
    
    /**
     * Set the specific parameter (with multiple values) for this request.
     */
    public void setParameter(String name, String[] value)
    {
        setParameter(name, com.ibm.wsaa.util.StringUtils.join(value, ',', false));
    }
    
    public String[] getParameterValues(String name) {
        String result = (getRequest().getAttribute("com.ibm.dmh.parameter." + name) == null)
                ? StringUtils.join(getRequest().getParameterValues(name), ',', true)
                : getParameter(name);
        if (result == null)
            result = getParameter(name);     // this handles overridden values
        if (result == null)
            return null;
        return com.ibm.wsaa.util.StringUtils.split(result, ',', true);
    }

    public void setCancelSupported(boolean isCancelSupported) {
        this.isCancelSupported = isCancelSupported;
    }

    public boolean getCancelSupported() {
        return isCancelSupported;
    }

    public void checkIfCanceled() {
        boolean cancel = false;

        // if not set, the cancel is not checked here
        if (!isCancelSupported)
            return;

        try {
            PrintWriter out = getWriter();

            if (!cancel && out == null)
                cancel = true;

            // Test the error state of the writer
            if (!cancel)
                if (out.checkError())
                    cancel = true;

            // Test the Print method on the writer
            if (!cancel) {
                out.print(" ");
                if (out.checkError())
                    cancel = true;
            }
        } catch (Throwable t) {
            DmhLog.writeAlways("Checking to see if we should cancel request.  Will assume TRUE.", t);
            cancel = true;
        }
        if (cancel) {
            throw (new DmhRequestCanceledException());
        } // if
    } // checkIfCanceled

    public File createTemporaryFileWithExtension(String extension) {
        return getSession().createTemporaryFileWithExtension(extension);
    }

    public void registerTemporaryFile(File tempFile) {
        getSession().registerTemporaryFile(tempFile);
    }

    /**
     * Returns the earliest time at which a database request from Java code would
     * run, measured in milliseconds since the Unix epoch, truncated to whole
     * seconds.
     * 
     * If the earliest possible time cannot be determined, this method returns 0.
     * This can occur if a database error occurs during execution.  The value is
     * queried from the database on first use and cached afterwards.
     */
    public long getEarliestDbRequestTimeMillis() {
        // The query must not write into the response or check for
        // cancellation, so we save the writingHttpHeader and cancelSupported
        // states before the query, then restore them afterwards.
        if (earliestDbRequestTimeMillis == 0) {
            pushWritingHttpHeaderState();
            try {
                String sql = "select current timestamp from sysibm.sysdummy1";
                long t = DmhDatabase.querySingleTimestamp(sql).getTime();
                t = (t / 1000) * 1000L; // truncate off milliseconds
                earliestDbRequestTimeMillis = t;
            } catch (Exception ex) {
                earliestDbRequestTimeMillis = 0;
            }
            finally {
                popWritingHttpHeaderState();
            }
        }
        return earliestDbRequestTimeMillis;
    } // getEarliestDbRequestTimeMillis

    private Stack writingHttpHeaderStateStack = new Stack();

    protected class WritingHttpHeaderState {
        private boolean writeIntoResponse = false;
        private boolean cancelSupported = false;

        protected WritingHttpHeaderState(boolean writeIntoResp, boolean cancelSuppd) {
            writeIntoResponse = writeIntoResp;
            cancelSupported = cancelSuppd;
        }

        protected boolean getWriteIntoResponse() {
            return writeIntoResponse;
        }

        protected boolean getCancelSupported() {
            return cancelSupported;
        }
    } // inner class WritingHttpHeaderState

    public void pushWritingHttpHeaderState() {
        boolean writeIntoResp = getWriteIntoResponse();
        boolean cancelSupported = getCancelSupported();

        WritingHttpHeaderState state = new WritingHttpHeaderState(writeIntoResp, cancelSupported);

        writingHttpHeaderStateStack.push(state);

        setWriteIntoResponse(false);
        setCancelSupported(false);
    } // pushWritingHttpHeaderState 

    public void popWritingHttpHeaderState() {
        WritingHttpHeaderState state = (WritingHttpHeaderState) writingHttpHeaderStateStack.pop();

        boolean writeIntoResp = state.getWriteIntoResponse();
        boolean cancelSupp = state.getCancelSupported();

        setWriteIntoResponse(writeIntoResp);
        setCancelSupported(cancelSupp);
    } // popWritingHttpHeaderState 

    /**
     * Returns whether post-processing happens on MVS: true when this server
     * runs on OS/390 or z/OS, or when the remote request server differs from
     * the web application server.
     */
    public boolean isPostProcessingOnMVS() {
        boolean onMVS = true;

        String os = System.getProperty("os.name");
        String wasServer = ConfigMgr.get("Common.WsaaWebApp.hostname");
        String rrServer = ConfigMgr.get("Common.RemoteRequest.hostname");

        if (StringUtils.isEmpty(rrServer))
            rrServer = wasServer; // in case rrServer is blank

        if (os.startsWith("OS/390") || os.startsWith("z/OS") || !rrServer.equalsIgnoreCase(wasServer))
            onMVS = true;
        else
            onMVS = false;
        return onMVS;
    }

    /**
     * Adds message ID and message token URL parameters that can be used
     * to display a message once a DMH request has been processed.
     * The parameters added to the url are:
     * msgId - int value of the message ID
     * msgTokens - int value of the number of tokens in the message
     * msgTokenNameN - String value of the name of the Nth message token
     * msgTokenN - String value of the Nth message token
     *
     *  @param  msgId the message id to issue the message for.
     *  @param  tokens the Strings to substitute into the message, or null.
     */
    public void addMessageToURL(DmhURL url, int msgId, String[] tokenNames, String[] tokens) {
        url.addQueryItem("msgId", String.valueOf(msgId));
        url.addQueryItem("msgTokens", (tokens == null) ? "0" : String.valueOf(tokens.length));
        for (int i = 0; (tokens != null) && (i < tokens.length); i++)
            url.addQueryItem("msgTokenName" + i, tokenNames[i]);
        for (int i = 0; (tokens != null) && (i < tokens.length); i++)
            url.addQueryItem("msgToken" + i, tokens[i]);
    }

    /**
     * Removes message ID and message token URL parameters that can be used
     * to display a message once a DMH request has been processed, and adds
     * the message they describe to the request.
     * The parameters removed are:
     * msgId - int value of the message ID
     * msgTokens - int value of the number of tokens in the message
     * msgTokenNameN - String value of the name of the Nth message token
     * msgTokenN - String value of the Nth message token
     */
    public void removeMessageParametersFromURL() {
        int msgId = this.getUrlParameterInt("msgId");

        if (msgId > 0) { // Get parms and build message
            setParameter("msgId", (String) null);

            int msgTokens = this.getUrlParameterInt("msgTokens");
            setParameter("msgTokens", (String) null);
            msgTokens = Math.max(0, Math.min(msgTokens, getRequest().getParameterMap().size()));

            String[] tokenNames = new String[msgTokens];
            String[] tokens = new String[msgTokens];

            for (int i = 0; i < msgTokens; i++) {
                tokenNames[i] = this.getUrlParameterString("msgTokenName" + i);
                setParameter("msgTokenName" + i, (String) null);
                tokens[i] = this.getUrlParameterString("msgToken" + i);
                setParameter("msgToken" + i, (String) null);
            }

            // Build the message to render
            WsaaMessage message = MsgMgr.getDmhMessage(new Integer(msgId), tokenNames, tokens);

            Utils.addMessage(request, message);
        }
    }

    /**
     * The query parameters of the current request, in their original order,
     * without action, message and internal parameters.
     */
    private Map realParamMap;

    public Map getRealParamMap() {
        if (realParamMap == null) {
            // We want to keep the ordering of the original URL, so, we
            // have to jump through some hoopts.
            realParamMap = new com.ibm.wsaa.util.OrderedMap();
            String actionParm =
                    com.ibm.wsaa.util.StringUtils.getString(request.getParameter("ActionParam"), "");
            String query =
                    com.ibm.wsaa.util.StringUtils.getString(request.getQueryString(), "");
            String[] pairs = com.ibm.wsaa.util.StringUtils.split(query, '&');
            for (int i = 0; i < pairs.length; i++) {
                if (pairs[i].indexOf('=') != -1) {
                    String[] nameValue =
                            com.ibm.wsaa.util.StringUtils.split(pairs[i], '=');
                    String pName = nameValue[0];
                    if (!realParamMap.containsKey(pName)
                            && !pName.startsWith("Action")
                            && !pName.equals(actionParm)
                            && !pName.startsWith("msg")
                            && !pName.startsWith("_")
                            && !pName.equals("Msgs")) {
                        String pVals =
                                com.ibm.wsaa.util.StringUtils.join(request.getParameterValues(pName), ",");
                        realParamMap.put(pName, pVals);
                    }
                }
            }
        }
        return realParamMap;
    }

    public String getRealURL() {
        Map m = getRealParamMap();
        java.util.List params = new java.util.LinkedList();
        for (java.util.Iterator i = m.keySet().iterator(); i.hasNext();) {
            String key = (String) i.next();
            String val = (String) m.get(key);
            params.add(key + "=" + java.net.URLEncoder.encode(val));
        }
        return
                DmhURL.getRequestURL(false)
                + (params.size() > 0 ? "?" : "")
                + com.ibm.wsaa.util.StringUtils.join(params.iterator(), "&");
    }

    public String getUrlParameterString()
    {
        String retUrl = "";
        String origUrl = DmhRequest.currentRequest().getRealURL();
        int parmStart = origUrl.indexOf('?');
        
        if (parmStart > 0) {
            retUrl = origUrl.substring(parmStart+1);
        }

        return retUrl;
    }
}
