package com.ibm.dmh.servlet;

import com.ibm.assetlocator.runtime.AssetLocatorQueryServlet;
import com.ibm.dmh.CommonInitializer;
import com.ibm.dmh.db.DbAdmin;
import com.ibm.dmh.graph.DmhSVG;
import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.dmh.model.DmhCachedData;
import com.ibm.dmh.model.DmhComponent;
import com.ibm.dmh.model.DmhComponentKey;
import com.ibm.dmh.model.DmhComponentMember;
import com.ibm.dmh.model.DmhComponentType;
import com.ibm.dmh.model.DmhMetaComponent;
import com.ibm.dmh.model.DmhMetaComponentMember;
import com.ibm.dmh.model.DmhModel;
import com.ibm.dmh.model.DmhSourceLocation;
import com.ibm.dmh.model2.AssetType;
import com.ibm.dmh.msg.MsgMgr;
import com.ibm.dmh.msg.WsaaException;
import com.ibm.dmh.ui.DetailViewConfig;
import com.ibm.dmh.ui.ListViewConfig;
import com.ibm.dmh.ui.ListViewMgr;
import com.ibm.dmh.ui.UiConfig;
import com.ibm.dmh.ui.Utils;
import com.ibm.dmh.uiview.DmhViewDialogBean;
import com.ibm.dmh.util.DmhException;
import com.ibm.dmh.util.DmhLog;
import com.ibm.dmh.util.DmhLoginException;
import com.ibm.dmh.util.DmhRequest;
import com.ibm.dmh.util.DmhRequestCanceledException;
import com.ibm.dmh.util.DmhString;
import com.ibm.dmh.util.DmhTimer;
import com.ibm.dmh.util.DmhURL;
import com.ibm.wsaa.util.ConfigMgr;
import com.ibm.wsaa.util.OrderedMap;
import com.ibm.wsaa.util.StringUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URI;
import java.net.URISyntaxException;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.GenericServlet;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Main jsp servlet for DMH.
 * Handles requests for all jsp pages.
 */
public class DmhPageServlet extends HttpServlet {
  static final String copyright =
    "Licensed Material - Property of IBM\n" +
    "5655-D92\n"+
    "(C) Copyright IBM Corp. 2000, 2001, 2002\n" +
    "The source code for this program is not published or otherwise\n" +
    "divested of its trade secrets, irrespective of what has been\n" +
    "deposited with the U.S. Copyright Office.";

  private final static int CREATE_INPUT_MODE = 1;
  private final static int VALIDATE_INPUT_MODE = 2;
  private final static int UPDATE_INPUT_MODE = 3;

  private final static int NO_ACT_COMPONENT = 0;
  private final static int ASSIGN_COMPONENT = 1;
  private final static int REMOVE_COMPONENT = 2;

  private static WsaaException initException = null;

  /**
   * Processes HTTP GET method for the servlet.
   */
  public void doGet(HttpServletRequest request, HttpServletResponse response)
      throws ServletException, IOException {
    // An init failure is kept in initException, and GET requests then show the abort page instead
    // of being processed.
    if (initException != null) {
      Utils.addMessage(request, MsgMgr.dmh5336e());
      AssetLocatorQueryServlet.displayAbortPage(request, response, initException);
      return;
    }

    performTask(request, response);
  }

  /**
   * Processes HTTP POST method for the servlet.
   */
  public void doPost(HttpServletRequest request, HttpServletResponse response)
      throws ServletException, IOException {
    performTask(request, response);
  }

  /**
   * This is overridden to handle DMH Snoop.
   */
  protected void service(HttpServletRequest req, HttpServletResponse resp)
      throws ServletException, IOException {
    // Snoop requests come first, then .svg and .svgz files. Only the remaining requests reach
    // doGet or doPost.
    if (DmhServletSnooper.isSnoopRequest(req, resp, this)) {
      DmhPageServletSnooper snooper = new DmhPageServletSnooper(req, resp, this);
      snooper.doSnoop();
    } else if (!returnFile(req, resp)) {
      super.service(req, resp);
    }

    // Enabled by Common Configuration variable: "Common.Java.isGCEnabled" (default = false)
    if (ConfigMgr.getBoolean("Common.Java.isGCEnabled", false)) {
      Runtime.getRuntime().gc();
    }
  }

  /**
   * Returns the servlet info.
   */
  public String getServletInfo() {
    return super.getServletInfo();
  }

  /**
   * Overridden to do unique initializations.
   */
  public void init() {
    try {
      super.init();

      CommonInitializer.init(getServletConfig().getInitParameter("wsaaHome"), "WsaaWar");

      DmhURL.setDefaultURLParts("WsaaWebApp", true, true);
      DmhURL.setDefaultURLParts("WsaaHelpWebApp", true);
      DmhURL.setDefaultURLParts("RemoteRequest", false);

      long startTime = System.currentTimeMillis();
      boolean uiInitialized = UiConfig.init(false);
      if (uiInitialized) {
        LoggerMgr.getMainLogger().log(1, "* Initialized UiConfig.  Time=[" +
            (System.currentTimeMillis() - startTime) + "ms]");
      }
    } catch (Exception e) {
      // Some kind of an exception occurred that we were not prepared for.
      if (LoggerMgr.getMainLogger() != null) {
        LoggerMgr.getMainLogger().logErr(1, e);
      } else {
        e.printStackTrace(System.err);
      }

      // Keep the failure so that doGet() can display the abort page.
      if (e instanceof WsaaException) {
        initException = (WsaaException)e;
      } else {
        // Exceptions that are not WsaaException are wrapped in one, so the abort page always
        // receives a WsaaException.
        initException = new WsaaException(MsgMgr.dmh7666e(e.getLocalizedMessage(), "DmhPageServlet"), e);
      }

    } finally {
      // Runs even when init fails, so the connection used by this thread during startup is closed.
      DbAdmin.closeThreadConnection();
    }
  }

  /**
   * Actually performs the task associated with GET or POST.
   */
  public void performTask(HttpServletRequest request, HttpServletResponse response)
      throws IOException {
    DmhRequest dmhRequest = null;
    DmhTimer timer = null;

    // See if there is a Details request for an Asset Locator component, if
    // so forward it to the Asset Locator Details View.
    String pt = StringUtils.getString(request.getParameter("pagetype"), "");
    if ((DmhRequest.isAssetLocatorInstalled()) && (pt.equals("details"))) {
      String assetType = null;
      String assetId = null;
      String key = request.getParameter("key");
      String DMH = ConfigMgr.get("Common.Database.schema");

      // The asset lookup runs only for an integer key. The key is placed unquoted into both
      // queries.
      if ("9".equals(request.getParameter("cmpntType")) && isIntegerKey(key)) {
        // COBOL objects
        ResultSet rs = null;
        Statement st = null;
        try {
          st = DbAdmin.getStatement();
          rs = st.executeQuery(
              "select LANGUAGE_CD from " + DMH + ".DMH_FILE where FILE_ID=" + key);
          String languageCd = null;
          String table = null;
          if (rs.next()) {
            // The lookup key is lower-cased and trimmed before it is matched against the
            // distAssetNames and distAssetTables maps.
            languageCd = rs.getString("LANGUAGE_CD").toLowerCase().trim();
            assetType = (String)DmhComponentMember.distAssetNames.get(languageCd);
            table = (String)DmhComponentMember.distAssetTables.get(languageCd);

          } else {
            System.out.println("select LANGUAGE_CD returned no rows.");
          }
          rs.close();

          // The second query runs only when the language code maps to a table. Otherwise assetId
          // stays null and no forward happens.
          if (table != null) {
            rs = st.executeQuery(
                "select ASSET_ID from " + DMH + "." + table + " where PHYSICAL_ID=" + key);
            if (rs.next()) {
              assetId = rs.getString("ASSET_ID");
            }
          }
        } catch (Exception e) {
          e.printStackTrace(System.err);
        } finally {
          DbAdmin.close(st, rs);
          // The thread's connection is closed here because the forward below may end the request
          // before the normal flow runs.
          DbAdmin.closeThreadConnection();
        }
      } else if ("23".equals(request.getParameter("cmpntType")) && isIntegerKey(key)) {
        // Runtime Assets
        ResultSet rs = null;
        Statement st = null;
        // Each branch tags its rows with a fixed ASSET_TYPE name. Only the first row returned is
        // used.
        String sql =
          "select 'Ear' as ASSET_TYPE,ASSET_ID from " + DMH + ".DMH_EAR where PHYSICAL_ID=" + key
          + " union all "
          + "select 'War' as ASSET_TYPE,ASSET_ID from " + DMH + ".DMH_WAR where PHYSICAL_ID=" + key
          + " union all "
          + "select 'EjbJar' as ASSET_TYPE,ASSET_ID from " + DMH + ".DMH_EJBJAR where PHYSICAL_ID=" + key
          + " union all "
          + "select 'J2eeClient' as ASSET_TYPE,ASSET_ID from " + DMH + ".DMH_J2EECLIENT where PHYSICAL_ID=" + key
          + " union all "
          + "select 'Archive' as ASSET_TYPE,ASSET_ID from " + DMH + ".DMH_ARCHIVE where PHYSICAL_ID=" + key;

        try {
          st = DbAdmin.getStatement();
          rs = st.executeQuery(sql);
          if (rs.next()) {
            assetType = rs.getString("ASSET_TYPE");
            assetId = rs.getString("ASSET_ID");
          }
        } catch (Exception e) {
          e.printStackTrace(System.err);
        } finally {
          DbAdmin.close(st, rs);
          DbAdmin.closeThreadConnection();
        }
      }

      // If we found one, redirect them to the appropriate SQL=DetailView
      if ((assetType != null) && (assetId != null)) {
        // If the forward throws ServletException, the error is printed and processing falls
        // through to the normal page handling.
        String url = "/DmhAlQueryServlet?SQL=DetailView&Name="+assetType+"&Id="+assetId;
        RequestDispatcher rd = request.getRequestDispatcher(url);
        try {
          rd.forward(request, response);
          return;
        } catch (ServletException e) {
          e.printStackTrace(System.err);
        }
      }
    }

    ServletContext sc;

    try {
      DmhLog.reset();
      if (DmhLog.isEnabled)
        DmhLog.write("DmhPageServlet.performTask started");

      sc = getServletContext();

      //get or create the dmhRequest, which wraps the HttpServletRequest.  Note, POST and GET methods
      //will initialize the dmhRequest differently, as far as setting its parameters.
      try {
        // Reading the request back from DmhRequest.currentRequest() in the finally block means
        // dmhRequest is set even when the login check throws, so the outer finally can call
        // releaseResources(). The return in the catch still runs both finally blocks.
        dmhRequest = DmhRequest.currentRequest(request, response, sc);
      } catch (DmhLoginException e) {
        //user is not logged in, nothing more to do here.
        return;
      } finally {
        //Retrieve the current request upon exit so that the releaseResources()
        //method can do its clean up.
        dmhRequest = DmhRequest.currentRequest();
      }

      //Certain pagetypes post multi-part form data to this servlet.  So check for these
      //pagetypes in the request, and if found, parse the multi-part form data.
      String pageType = request.getParameter("pagetype");
      // For these two page types the body is multi-part, so the "pagetype" value checked here has
      // to come from the query string. Fields in the body become DmhRequest parameters only
      // through the loop below, and a parsed value with the same name replaces any earlier one.
      if (pageType != null && (pageType.equals("DmhWizard") || pageType.equals("DmhAddContainers"))) {
        Map m = parseMultiPartFormData(request);
        Iterator i = m.keySet().iterator();
        while (i.hasNext()) {
          String key = (String)i.next();
          String[] val = (String[])m.get(key);
          dmhRequest.setParameter(key, val);
        }
      }

      //Housekeeping, now that any multi-part form data has been parsed.
      request.setAttribute("RealURL", dmhRequest.getRealURL());
      if (DmhTimer.isEnabled()) {
        String parms = request.getQueryString();
        if (parms == null)
          parms = "";
        else
          parms = "?" + parms;
        timer = new DmhTimer("performTask uri=" + request.getRequestURI() + parms);
      }

      String pagetype = getPageType(dmhRequest);
      // Replaces cmpntType with the stored type id, so later getUrlParameterInt("cmpntType") calls
      // see the id. An unknown type throws DmhException, which ends in the error page below.
      normalizeCmpntTypeToId();

      // Runs after normalizing, so cmpntType already holds the id. It returns true only when a
      // redirect has been sent.
      if (pagetype.equals("summary") && redirectIfSingle()) {
        // already redirected
        return;
      }

      // See if there is a Summary or Details request for an Asset Locator asset type, if
      // so redirect them to its List View or Detail View.
      if (((DmhRequest.isAssetLocatorInstalled()) && (pagetype.equals("summary")))
          ||  (pagetype.equals("details"))) {
        String cmpntType = StringUtils.getString(dmhRequest.getParameter("cmpntType"), "");
        // Only numeric types above the MVS ones are sent to the list or detail views.
        if (StringUtils.isNumeric(cmpntType) && Integer.parseInt(cmpntType) > AssetType.ID_MAX_MVS) {
          AssetType at = AssetType.lookup(cmpntType, null);
          String url = null;

          if (pagetype.equals("summary") &&
              (ListViewMgr.lookup(at.name, (ListViewConfig)null) != null)) {
            url = ConfigMgr.get("Urls.DistServlet")+"?SQL=ListView&Name="+at.name;
          } else if (pagetype.equals("details") &&
              (DetailViewConfig.lookup(at.name, (DetailViewConfig)null) != null)) {
            url = ConfigMgr.get("Urls.DistServlet")+"?SQL=DetailView&Name="+at.name+"&Id="+request.getParameter("key");
          }

          // If we found one, redirect them to the appropriate view
          if (url != null) {
            // Appending the current request's parameters carries them over to the redirected view.
            url = url + "&" + dmhRequest.getUrlParameterString();
            LoggerMgr.getMainLogger().log(2, "Redirecting URL request: [" +
                DmhURL.getRequestURL(true) + "]->[" + url + "]");
            response.sendRedirect(url);
            return;
          }
        }
      }

      // If it is a details request though, see if there is an appropriate z/OS Specific
      // Asset Type page to redirect to (i.e. PDS page for 'Z/OS PDS Details', etc.)
      if (pagetype.equals("details")) {
        DmhURL newURL = DmhMetaComponentMember.getSpecificAssetTypeURL(dmhRequest, DmhURL.getRequestURL());
        if (newURL != null) {
          response.sendRedirect(newURL.toString());
          return;
        }
      }

      String pageName = "DmhExplore";

      // This page type sends its own redirect, so none of the page mapping below applies.
      if (pagetype.equals("updateAndReturn")) {
        processUpdateAndReturn(dmhRequest);
        return;
      }

      if (pagetype.equals("home"))
        pageName = "DmhExplore";

      else if (pagetype.equals("explore"))
        pageName = "DmhExplore";

      else if (pagetype.equals("summary"))
        pageName = "DmhSummary";

      else if (pagetype.equals("details")) {
        processAddRemoveComponentRequest(dmhRequest);
        pageName = "DmhDetails";
      }

      else if (pagetype.equals("searchall"))
        pageName = "DmhSearchAll";

      else if (pagetype.equals("sql"))
        pageName = "sql";

      else if (pagetype.equals("create"))
        pageName = processCreateRequest(dmhRequest);

      else if (pagetype.equals("update")) {
        pageName = processUpdateRequest(dmhRequest);

        //If the update succeeded, resolve the next part of the page request by
        //resending it to the details page.
        if (pageName.equals("DmhDetails")) {
          DmhURL url = DmhURL.getRequestURL();
          url.addQueryItem("pagetype", "details");
          response.sendRedirect(url.toString());
          return;
        }

      } else
        pageName = pagetype;

      String nextPage = null;
      int nextPageType = 0; // 1 = servlet relative
      String dialogBeanName = dmhRequest.getUrlParameterString("dialogBean");
      // The bean is kept as a request attribute, so initialize() runs at most once per request.
      // The parameter is then blanked so that the page forwarded to does not create the bean
      // again.
      if (dialogBeanName != null && !dialogBeanName.equals("")) {
        // Reuse the dialog bean stored on the request, or create it.
        DmhViewDialogBean dialogBean = (DmhViewDialogBean)dmhRequest.getRequest().getAttribute("dialogBean");
        if (dialogBean == null) {
          dialogBean = DmhViewDialogBean.create(dialogBeanName);
          dmhRequest.getRequest().setAttribute("dialogBean", dialogBean);
          dialogBean.initialize();
        }
        nextPage = dialogBean.getNextPage();
        nextPageType = dialogBean.getNextPageType();
        dmhRequest.setParameter("dialogBean", "");
      }

      // Delete handling runs only when no dialog bean chose the next page.
      if (nextPage == null) {
        boolean handled = handleDeleteRequest(dmhRequest);
        if (handled) {
          // A handled delete has already written or redirected the response, so nothing is
          // forwarded.
          pageName = null;
        }
      }

      if (nextPage != null) {
        // Before forwarding, get rid of dialog bean
        DmhURL url = new DmhURL(nextPage);
        url.addQueryItem("dialogBean", "");
        // Type 1 is forwarded inside this context as a path relative to it. Every other type is
        // sent to the browser as a redirect to nextPage.
        if (nextPageType == 1) { //SERVLET_RELATIVE
          nextPage = "/" + url.toRelativeURLString();
        }

        // Cancel support and writing into the response are switched on only just before
        // dispatching.
        dmhRequest.setCancelSupported(true);
        dmhRequest.setWriteIntoResponse(true);
        if (nextPageType == 1) {  //SERVLET_RELATIVE
          RequestDispatcher rd = sc.getRequestDispatcher(nextPage);
          if (DmhLog.isEnabled)
            DmhLog.write("forwarding to "+nextPage+" rd="+rd);
          rd.forward(request, response);
        } else {
          if (DmhLog.isEnabled)
            DmhLog.write("redirecting to "+nextPage);
          response.sendRedirect(nextPage);
        }

      } else if (pageName != null && !pageName.equals("***Done***")) {
        dmhRequest.setCancelSupported(true);
        dmhRequest.setWriteIntoResponse(true);
        RequestDispatcher rd = sc.getRequestDispatcher("/"+pageName+".jsp");
        if (DmhLog.isEnabled)
          DmhLog.write("forwarding to rd="+rd);
        rd.forward(request, response);

      }

    } catch (DmhRequestCanceledException canExp) {
      if (DmhLog.isEnabled)
        DmhLog.write("Request to cancel", canExp);

    } catch (Throwable e) {
      Throwable theException = e;
      //special handling code for ServletExceptions that wrap an exception.
      Throwable root = theException;
      // Unwraps nested ServletExceptions to reach the exception that caused them, so that a cancel
      // wrapped by a forward or include is still recognised. When a root cause is null,
      // theException keeps the original throwable.
      while (root != null && (root instanceof ServletException))
        root = ((ServletException)root).getRootCause();
      if (DmhRequestCanceledException.isMatch(root)) {
        if (DmhLog.isEnabled)
          DmhLog.write("Request to cancel", theException);
      } else {
        theException.printStackTrace(System.err);
        if (root != null)
          theException = root;

        // at minimum write the error to the log file
        if (DmhLog.isEnabled)
          DmhLog.write("In DmhPageServlet error recovery", theException);

        try {
          // If possible try to display a page describing the error
          request.setAttribute("error", theException);
          sc = getServletContext();
          String jspName = "/DmhError.jsp";
          if (DmhLog.isEnabled)
            DmhLog.write("redirect jspName="+jspName);
          RequestDispatcher rd = sc.getRequestDispatcher(jspName);

          try {
            // Flushing the writer first puts output already buffered by this request ahead of the
            // included error page.
            dmhRequest.getWriter().flush();
            rd.include(request, response);
          } catch (Exception dispatchException) {
            //nothing to do
          }
        } catch (Throwable except2) {
          //Just report it, do nothing else
          if (DmhLog.isEnabled)
            DmhLog.write("An exception occurred while trying to process another exception.  The secondary exception follows.", except2);
          // This fallback page is written only when setting up the error page itself throws.
          // Failures of the include call are swallowed by the inner catch.
          response.setContentType("text/html;charset=UTF-8");
          PrintWriter out = dmhRequest.getWriter();
          out.println("<HTML>");
          out.println("<HEAD><TITLE>Websphere Studio Asset Analyzer for Multiplatforms</TITLE></HEAD>");
          out.println("<BODY>");
          out.println("<H2>Exception Occurred</H2>");
          out.println(theException);
          out.println("<P><I>Error Page is not found!<I>");
          out.println("</BODY></HTML>");
        }
      }
    } finally {
      // Runs on every exit, including the early returns after redirects and the login failure.
      if (dmhRequest != null)
        dmhRequest.releaseResources();

      if (timer != null)
        timer.writeResult(true);
    }
  }

  /**
   * Returns true if the key is a plain integer, so that it can be placed into SQL text.
   */
  private static boolean isIntegerKey(String key) {
    // The key is concatenated into SQL text, so only an optional minus sign followed by digits is
    // accepted. For example "-12" passes, while "12 " and "" fail.
    return key != null && key.matches("-?\\d+");
  }

  /**
   * If the assetType is one of the variants that we share display data with,
   * change it to the actual type that we store in the database and use.
   */
  private void normalizeCmpntTypeToId() {
    String cmpntType = DmhRequest.currentRequest().getUrlParameterString("cmpntType");
    if (cmpntType != null && cmpntType.length() > 0) {
      AssetType at = AssetType.lookup(cmpntType, null);
      if (at == null) {
        Utils.addMessage(DmhRequest.currentRequest().getRequest(),
            MsgMgr.dmh5431e(DmhRequest.currentRequest().getUrlParameterString("cmpntType")));
        throw new DmhException(MsgMgr.dmh5431e(DmhRequest.currentRequest().getUrlParameterString("cmpntType")));
      }

      DmhRequest.currentRequest().setParameter("cmpntType", at.getId().toString());
    }
  }

  /**
   * A method that can be used if the automatic mechanism of getting posted form data is not
   * appropriate (at call time).
   *
   * Reads from the request stream directly, into the map.
   * This method should only be called when it is known for certain that the page type in request will be DmhWizard, or DmhAddContainers.
   *
   * @param req HttpServletRequest https request.
   * @return Map of name/value pairs - name will be a String, value will be String[]
   * @throws IOException
   */
  private static Map parseMultiPartFormData(HttpServletRequest req)
      throws IOException {
    Map map = new OrderedMap();

    BufferedReader br =
      new BufferedReader(new InputStreamReader(req.getInputStream(), "UTF-8"));

    // The first line of the body is taken as the boundary. Any later line that starts with it,
    // including the closing "boundary--" line, ends the current value. On an empty body the loop
    // never runs and an empty map is returned.
    String divider = br.readLine();

    // pattern to find param names in Content-Disposition values
    Pattern p = Pattern.compile(".* name=\"([^\"]+)\".*");

    // State 1 reads the part headers until the blank line that ends them. State 2 collects value
    // lines until the next boundary.
    int state = 1; // 1=look for param name, 2=read the value
    String line = null;
    StringBuffer paramVal = new StringBuffer();
    String paramName = null;
    while ((line = br.readLine()) != null) {
      if (state == 1) {
        if (line.startsWith("Content-Disposition:")) {
          Matcher m = p.matcher(line);
          if (m.matches()) {
            paramName = m.group(1);
          }
        } else if (line.trim().equals("")) {
          state = 2;
        }
      } else {
        if (line.startsWith(divider)) {
          // Repeated names are collected into one String[] in arrival order. A part with no name
          // in its Content-Disposition line is stored under the previous part's name, or under
          // null for the first part.
          map.put(paramName,
              StringUtils.addToArray((String[])map.get(paramName), paramVal.toString()));
          paramVal.setLength(0);
          state = 1;
        } else {
          // Value lines are joined with "\n" whatever line ending the client sent. Blank lines
          // before the first text of a value are not kept.
          if (paramVal.length() > 0) {
            paramVal.append("\n");
          }
          paramVal.append(line);
        }
      }
    }
    return map;
  }

  /**
   * Gets the 'pagetype' from DmhRequest using 'getParameter()'.
   * If 'pagetype' is null or "" it sets it to 'searchall'
   * @return 'pageType' Parameter
   */
  private String getPageType(DmhRequest dmhRequest) {
    String pagetype = dmhRequest.getParameter("pagetype");

    if (pagetype == null || pagetype.equals(""))
      pagetype = "searchall";

    return pagetype;
  }

  private boolean handleDeleteRequest(DmhRequest dmhRequest)
    throws IOException, ServletException {
    boolean handled = false;
    HttpServletRequest request = dmhRequest.getRequest();
    HttpServletResponse response = dmhRequest.getResponse();
    ServletContext sc = getServletContext();


    // now see if we need to delete a component
    String cmpntDelete = dmhRequest.getParameter("cmpntDelete");
    String cmpntDeleteType = dmhRequest.getParameter("cmpntDeleteType");
    String delAlUesrProj = dmhRequest.getParameter("delAllUserProj");

    String deleteConfirmationText = null;
    boolean deleted = false;

    // A component delete needs both cmpntDelete and cmpntDeleteType, and it takes precedence over
    // delAllUserProj. A non-null confirmation text means nothing has been deleted yet.
    if (cmpntDelete != null && cmpntDeleteType != null) {
      DmhComponent cmp = DmhModel.makeComponent(dmhRequest, cmpntDelete, cmpntDeleteType);
      deleteConfirmationText = cmp.getDeleteConfirmationText();
      if (deleteConfirmationText == null) {
        cmp.deleteComponent();
        cmp.deleteAnnotationText();
        deleted = true;
      }

    } else if (delAlUesrProj != null) {
      DmhMetaComponent mCmp = DmhModel.makeMetaComponent(DmhComponentType.PROJECT);
      mCmp.deleteAllUserProjectComponents(dmhRequest, delAlUesrProj);
      deleted = true;
    }

    if (deleteConfirmationText != null) {
      // Fall through and present a confirm dialog!!
      response.setContentType("text/html;charset=UTF-8");
      PrintWriter out = dmhRequest.getWriter();

      out.println("<HTML>");
      out.println("<HEAD>");
      String jspName = "/dmhHead.jsp";
      if (DmhLog.isEnabled)
        DmhLog.write("include jspName="+jspName);
      RequestDispatcher rd = sc.getRequestDispatcher(jspName);
      rd.include(request, response);
      out.println("</HEAD>");
      out.println("<BODY>");
      out.println("<script language=\"Javascript\">");
      out.println("  function confirmDelete() {");
      // Double quotes are escaped so that the text stays inside the JavaScript string literal
      // passed to confirm().
      deleteConfirmationText = DmhString.replace(deleteConfirmationText, "\"", "\\\"");
      out.println("    return confirm(\"" + deleteConfirmationText + "\");");
      out.println("  }");
      out.println("  if (confirmDelete())");
      DmhURL currentURL = DmhURL.getCurrentServletURL();
      // If the user confirms, the same URL is reloaded with confirm=2. Otherwise the browser goes
      // back.
      currentURL.addQueryItem("confirm", String.valueOf(2));
      out.println("    window.location.href = '" + currentURL.toString() + "';");
      out.println("  else");
      out.println("    window.history.back();");
      out.println("</script>");
      out.println("</BODY>");
      out.println("</HTML>");

      handled = true;

    } else if (deleted) {
      // After a delete, the delete parameters and confirm are removed from the redirect URL, so
      // reloading the page does not repeat the delete.
      DmhURL url = DmhURL.getCurrentServletURL();
      url.removeQueryItem("cmpntDelete");
      url.removeQueryItem("cmpntDeleteType");
      url.removeQueryItem("delAllUserProj");
      url.removeQueryItem("confirm");
      response.sendRedirect(url.toString());
      handled = true; // no more processing necessary
    }

    return handled;
  }

  /**
   * Reads from the file system and writes the file contents to the response stream.
   * Only paths ending in .svg or .svgz are handled.
   *
   * search path = tempDirectory/<fileName>
   *       tempDirectory = the servlet context attribute "javax.servlet.context.tempdir".
   *       fileName = last part of request.getPathInfo();  // from the request.
   *
   * @param req HttpServletRequest https request.
   * @return false if the request is not for a file, true otherwise.
   * @throws IOException
   */
  public boolean returnFile(HttpServletRequest req, HttpServletResponse resp)
    throws IOException {
    DmhRequest dmhRequest = null;
    DmhTimer timer = null;
    try {
      String parms = req.getQueryString();
      if (parms == null)
        parms = "";
      else
        parms = "?" + parms;
      String reqStr = req.getRequestURI() + parms;
      String fileName = req.getPathInfo();
      if (DmhLog.isEnabled) {
        DmhLog.write("req=" + req + " resp=" + resp  + " method=" +req.getMethod() +" url=" + reqStr);
        DmhLog.write("  pathInfo=" + fileName + " pathTrans=" + req.getPathTranslated());
      }

      // We currently only support paths that end in .svg. Other paths are
      // not handled.
      if ((fileName != null)
           && (!fileName.endsWith(".svg"))
           && (!fileName.endsWith(".svgz"))
      ) {
        // Only .svg and .svgz paths are served here. Anything else returns false and goes on to
        // normal GET/POST handling.
        fileName = null;
      }

      if (fileName == null)
        return false;

      DmhLog.reset();

      // Only the last path segment is used as the file name, and it is resolved inside the
      // container's temporary directory.
      int slash = fileName.lastIndexOf("/");
      if (slash > -1)
        fileName = fileName.substring(slash+1);

      ServletContext sc = getServletContext();

      //get or create the dmhRequest, which wraps the HttpServletRequest.
      try {
        dmhRequest = DmhRequest.instance(req, resp, sc);
        dmhRequest.initialize();
        // Cancel is disabled for file responses.
        dmhRequest.setCancelSupported(false);

      } catch (DmhLoginException e) {
        //user is not logged in, nothing more to do here.
        return true;
      }

      if (DmhTimer.isEnabled()) {
        parms = req.getQueryString();
        if (parms == null)
          parms = "";
        else
          parms = "?" + parms;
        timer = new DmhTimer("performTask uri=" + req.getRequestURI() + parms);
      }

      ServletOutputStream out = resp.getOutputStream();
      resp.setContentType("image/svg+xml");
      InputStream fis = null;

      try {
        File dir = (File)getServletContext().getAttribute("javax.servlet.context.tempdir");
        File svgFile = new File(dir, fileName);

        // A missing file is answered with a placeholder SVG from DmhSVG rather than an error
        // status.
        if (!svgFile.exists()) {
          if (DmhLog.isEnabled)
            DmhLog.write("File " + svgFile.getCanonicalPath() + " not found");
          // SVG file not found. Show a fake svg file.
          String fileNotFound = DmhSVG.getFileNotFound();
          fis = new ByteArrayInputStream(fileNotFound.getBytes());
        } else {
          fis = new FileInputStream(svgFile);
        }

        if (DmhLog.isEnabled)
          DmhLog.write("fis="+fis);

        byte[] buf = new byte[4096];
        int read;

        while ((read = fis.read(buf)) != -1) {
           out.write(buf, 0, read);
        }

      } finally {
        if (fis != null) {
          fis.close();
        }
        if (out != null) {
          out.close();
        }
      }
    } catch (DmhRequestCanceledException canExp) {
      if (DmhLog.isEnabled)
        DmhLog.write("Request to cancel", canExp);

    } catch (Throwable e) {
      Throwable theException = e;
      Throwable root = theException;
      while (root != null && (root instanceof ServletException))
        root = ((ServletException)root).getRootCause();
      if (root != null)
        theException = root;
      if (DmhLog.isEnabled)
        DmhLog.write("In DmhPageServlet error recovery", theException);
      // Errors are sent as 500 with the root cause's text. The method still returns true, so
      // service() does not dispatch the request again.
      resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, theException == null ? "" : theException.toString());

    } finally {
      if (dmhRequest != null)
        dmhRequest.releaseResources();

      if (timer != null)
        timer.writeResultToLog();
    }

    // file returned
    return true;
  }

  /**
   * Writes a page to the DmhRequest dmhRequest's output stream containing javascript
   * that will load the page contained in the toUrl parameter.
   * @param dmhRequest DmhRequest
   * @param toUrl String indicating the URL to forward the user to.
   */
  private void writeForwardingPage(DmhRequest dmhRequest, String toUrl) {
    HttpServletResponse resp = dmhRequest.getResponse();
    resp.setContentType("text/html");
    resp.setHeader("pragma", "no-cache");
    resp.setDateHeader("expires", 0);
    resp.setHeader("Cache-Control", "no-cache");

    PrintWriter w = dmhRequest.getWriter();
    w.println("<html>");
    w.println("<head>");
    w.println("  <meta http-equiv=\"pragma\" content=\"no-cache\">");
    w.println("  <meta http-equiv=\"expires\" content=\"0\">");
    w.println("  <meta http-equiv=\"Cache-Control\" content=\"no-cache\">");
    w.println("  <SCRIPT type=\"text/javascript\" language=\"JavaScript1.1\">");
    w.println("  <!-- hide from old browsers");
    w.println("  function onLoadReplace() {");
    w.print("    window.location.replace(\"");
    w.print(toUrl);
    w.println("\")}");
    w.println("   // end hide from old browsers -->");
    w.println("   </SCRIPT>");
    w.println("</head>");
    w.println("<body onLoad=\"onLoadReplace()\">");
    w.println("</body>");
    w.println("</html>");
  }

  private void processUpdateAndReturn(DmhRequest dmhRequest)
    throws IOException{
    HttpServletResponse response = dmhRequest.getResponse();
    int cmpntType = dmhRequest.getUrlParameterInt("cmpntType");
    DmhMetaComponent mc = DmhModel.makeMetaComponent(cmpntType);

    HttpServletRequest request = dmhRequest.getRequest();
    // The return target must be relative or on this request's host. When it is missing or
    // rejected, the Referer header is checked the same way.
    String returnURL = sameHostUrl(dmhRequest.getUrlParameterString("returnURL"), request);
    if (returnURL==null || returnURL.length()==0)
      returnURL = sameHostUrl(request.getHeader("Referer"), request);
    DmhURL url = new DmhURL(returnURL);
    url.removeMessageQueryItems();
    url.removeQueryItem("returnURL");

    url = mc.processUpdate(url);

    response.sendRedirect(url.toString());
  }

  /**
   * Returns the url if it is relative or addresses the host of the request, null otherwise.
   */
  private static String sameHostUrl(String url, HttpServletRequest request) {
    if (url == null)
      return null;
    try {
      URI uri = new URI(url);
      String scheme = uri.getScheme();
      if (scheme == null && uri.getRawAuthority() == null)
        return url;
      if (("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
          && uri.getHost() != null
          && uri.getHost().equalsIgnoreCase(request.getServerName()))
        return url;
    } catch (URISyntaxException e) {
      // not a usable url
    }
    return null;
  }

  /**
   * The request is a create request.  So look at the input mode to determine
   * what action to perform.
   * @return pageName, the JSP representing the new target to display.
   */
  private String processCreateRequest(DmhRequest dmhRequest) {
    String pageName = "";

    // Only the validation mode creates a component. A null result from createComponent shows
    // DmhCreate again.
    if (dmhRequest.getUrlParameterInt("mode") == VALIDATE_INPUT_MODE) {
      // means we are in the validation mode where user has entered data
      DmhMetaComponent mc = DmhModel.makeMetaComponent(dmhRequest.getUrlParameterInt("cmpntType"));
      DmhComponent cmp = mc.createComponent(dmhRequest);
      if (cmp != null) {
        //see if an individual component has a suggested page to route the user to after
        //the create is completed.  This usually points to the details page for the individual
        //component that was just created.
        String toUrl = cmp.createUrlForAfterCreateComponent(dmhRequest);
        DmhLog.write("Forwarding to: " + toUrl);
        writeForwardingPage(dmhRequest, toUrl);
        // The forwarding page is already written, so performTask must not forward to a JSP.
        pageName = "***Done***";

      } else
        pageName = "DmhCreate";

    } else
      pageName = "DmhCreate";

    return pageName;
  }

  private String processUpdateRequest(DmhRequest dmhRequest) {
    String pageName = "";
    // Only the validation mode attempts the update. A failed update shows DmhUpdate again.
    if (dmhRequest.getUrlParameterInt("mode") == VALIDATE_INPUT_MODE) {
      DmhComponent cmp = DmhModel.makeComponent(dmhRequest,
          new DmhComponentKey(dmhRequest.getParameter("key")),
          dmhRequest.getParameter("cmpntType"));
      boolean isUpdateOK = cmp.updateComponent();

      // If update is successful return to DmhDetail page, else return
      // to DmhUpdate.
      if (isUpdateOK) {
        pageName = "DmhDetails";
        dmhRequest.setParameter("pagetype", "details");
      } else
        pageName = "DmhUpdate";
        
    } else
      pageName = "DmhUpdate";

    return pageName;
  }

  private void processAddRemoveComponentRequest(DmhRequest dmhRequest) {
    // Add and remove requests are handled only for applications.
    if (dmhRequest.getUrlParameterInt("cmpntType") != DmhComponentType.ID_APPLICATION)
      return;

    // If we don't know whether its an add or remove, or what
    // component type is to be added or removed, or which locations are to be removed, return
    if (dmhRequest.getUrlParameterInt("adRmCmpnt") == NO_ACT_COMPONENT
    || dmhRequest.getUrlParameterInt("adRmCmpntType") == 0
    || dmhRequest.getParameterValues("components") == null)
      return;

    // Assign or Remove components to/from the Container component.
    DmhComponent cmp = DmhModel.makeComponent(dmhRequest,
        new DmhComponentKey(dmhRequest.getParameter("key")),
        dmhRequest.getParameter("cmpntType"));
    cmp.addRemoveComponent();

    // We want it to stay on the details page, which is the default thing to do
    // so just return.
  }

  /**
   * Uses the cached data to get this value when caching is enabled.
   *
   * @param request HttpServletRequest, the incoming http request.
   * @return Last modified time in milliseconds of the requested page.
   */
  public long getLastModified(HttpServletRequest request) {
    long lastModified = 0;
    DmhRequest dmhRequest = null;

    boolean cachingEnabled = ConfigMgr.getBoolean("Common.isCachingEnabled",false);
    if (! cachingEnabled) {
      lastModified = super.getLastModified(request);

    } else {
      try {
        DmhLog.reset();

        if (DmhLog.isEnabled)
          DmhLog.write("getLastModified() start");

        ServletContext sc = getServletContext();
        dmhRequest = DmhRequest.instance(request, sc);

        // Without a user id no cached data can be consulted. HttpServlet's default returns -1,
        // meaning the time is unknown and the page is always generated.
        if (dmhRequest.getUserId() == null) {
          //Either the current user is not logged in, or we dont know who it is.
          //DmhCachedData depends on a UserId.  So we must do default cacheing logic when
          //no user is logged in.
          if (DmhLog.isEnabled)
            DmhLog.write("getLastModified(): user not logged on, so we can't check for caching.");
          lastModified = super.getLastModified(request);

        } else {
          dmhRequest.initialize();
          // The user is known here, so the time comes from the user's cached data for the page
          // type.
          lastModified = getLastModified(dmhRequest);
        }

      } catch (DmhLoginException e) {
        //The user is not logged in.  Return a time in the future so that the browser
        //always re-issues its request.
        if (DmhLog.isEnabled)
          DmhLog.write("getLastModified(): DmhLoginException");
        // 365 × 24 × 60 × 60 × 1000 = 31,536,000,000 ms.
        lastModified = System.currentTimeMillis() + 31536000000L;  //one year from now

      } catch (Throwable e) {
        DmhLog.writeAlways("getLastModified() exception", e);
        // Any failure is treated like a login failure, with a time one year ahead.
        lastModified = System.currentTimeMillis() + 31536000000L;  //one year from now

      } finally {
        if (dmhRequest != null)
          dmhRequest.releaseResources();
      }
    }

    if (DmhLog.isEnabled)
      DmhLog.write("getLastModified() end: " + lastModified + " cachingEnabled=" + cachingEnabled);

    return lastModified;
  }

  /**
   * This method returns the last modified time for the requested page type
   * from the cached data.
   * @param dmhRequest DmhRequest
   * @return long
   */
  private long getLastModified(DmhRequest dmhRequest) {
    String pageType = getPageType(dmhRequest);
    DmhCachedData cachedData = dmhRequest.getCachedData();
    // The page type defaults to "searchall" here, just as in performTask.
    long outTs = cachedData.getPageLastModified(dmhRequest, pageType);

    if (DmhLog.isEnabled)
      DmhLog.write("cachedData.getPageLastModified() for pageType "+pageType+" = "+outTs);

    return outTs;
  }

  class DmhPageServletSnooper extends DmhServletSnooper {
    public DmhPageServletSnooper(HttpServletRequest req, HttpServletResponse res, GenericServlet servlet)
      throws IOException {
      super(req, res, servlet);
    }

    protected void printServletInfo() {
      printConfigurationFile("Common");
    }
  } // End class

  /**
   * Applies only to valid z/OS asset types and only when RedirectSingle is set and the scoped
   * count is exactly 1. It returns true only if a redirect was sent.
   */
  private boolean redirectIfSingle() {
    boolean redirected = false;
    String cmpntType = DmhRequest.currentRequest().getParameter("cmpntType");

    if (!AssetType.isValidZOSAssetType(cmpntType))
      return false;
    DmhMetaComponent metaComponent = DmhModel.makeMetaComponent(cmpntType);
    if (metaComponent == null) {
      // if still not found, put up error
      Utils.addMessage(DmhRequest.currentRequest().getRequest(),
          MsgMgr.dmh5431e(DmhRequest.currentRequest().getUrlParameterString("cmpntType")));

      // An unknown type throws DmhException, which performTask turns into the error page.
      throw new DmhException(MsgMgr.dmh5431e(DmhRequest.currentRequest().getParameter("cmpntType")));
    }

    // if one parameter is being requested to redirect
    String redirect = DmhRequest.currentRequest().getParameter("RedirectSingle");

    if (!StringUtils.isEmpty(redirect)) {
      int count = metaComponent.getScopedCountInt(DmhRequest.currentRequest().getScope());
      if (count == 1) {
        // if just one was found, then grab that one and process it
        DmhComponent components[] = metaComponent.getScopedComponentsPaged(1, 1);
        DmhComponent component = components[0];

        if (!StringUtils.isEmpty(redirect)) {
          try {
            // "Y" and "Details" go to the details page and "Source" goes to the source view. Any
            // other value leaves the summary page to render.
            if (redirect.equalsIgnoreCase("Y") || redirect.equalsIgnoreCase("Details")) {
              redirectSingleDetails(component);
              redirected = true;
            } else if (redirect.equalsIgnoreCase("Source")) {
              String highlight = DmhRequest.currentRequest().getParameter("Highlight");
              redirectSingleSource(component, highlight);
              redirected = true;
            }
          } catch (Exception e) {
            // A failed redirect is logged and ignored, so the summary page is shown instead.
            DmhLog.writeAlways("DmhPageServlet - RedirectSingle failed - ignoring", e);
          }
        }
      }
    }

    return redirected;
  }

  private void redirectSingleDetails(DmhComponent component)
    throws IOException {
      String url = component.getDetailsUrl();
      // Releases this request's resources immediately after the redirect, because the request is
      // finished.
      DmhRequest.currentRequest().getResponse().sendRedirect(url);

      // clean up - request is done
      DmhRequest.currentRequest().releaseResources();
  }

  private void redirectSingleSource(DmhComponent component, String highlight)
    throws IOException {
      DmhSourceLocation sl = component.getSourceLocation(true);

      // strip the 'R:' record prefix from the highlight value and scroll to that line
      int scrollToLine = 0;
      if (!StringUtils.isEmpty(highlight)) {
        String line = StringUtils.strip(highlight, "R:");
        try {
          // If the stripped value is not a number, scrollToLine stays 0.
          scrollToLine = Integer.parseInt(line);
        } catch (NumberFormatException e) {
          // ignore
        }
      }

      DmhRequest.currentRequest().getResponse().sendRedirect(sl.getDetailsUrl(scrollToLine));

      // clean up - request is done
      DmhRequest.currentRequest().releaseResources();
  }
}
