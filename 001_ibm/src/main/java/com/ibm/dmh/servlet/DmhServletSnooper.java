/*
 * Builds a diagnostic HTML page about the servlet environment and the current HTTP request,
 * writing it straight to the response. A caller either constructs an instance and calls doSnoop,
 * or calls doSnoopIfRequested, which does both only when the request's path info ends in "/snoop".
 * The constructor sets the content type and obtains the writer, which every print method then
 * shares through the out field. doSnoop must open with startHTML and close with endHTML, and each
 * section method between them writes a heading and a table. Most sections are left out entirely
 * when they have nothing to show.
 */
package com.ibm.dmh.servlet;

import com.ibm.dmh.util.DmhString;
import com.ibm.wsaa.util.ConfigMgr;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URL;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.TreeSet;

import javax.servlet.GenericServlet;
import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Generates an HTML page with diagnostic information about the
 * servlet execution environment and the current request.
 */

public class DmhServletSnooper
{
   static final String copyright =
    "Licensed Material - Property of Example Corp.\n"
  + "5655-D92\n"
  + "(C) Copyright Example Corp. 2000, 2001, 2002\n"
  + "The source code for this program is not published or otherwise\n"
  + "divested of its trade secrets, irrespective of what has been\n"
  + "deposited with the U.S. Copyright Office.";


   /*Global servlet objects.*/
   protected HttpServletRequest req;
   /**
    * These are set once by the constructor and shared by all print methods; out is the response
    * writer, so nothing may be written to the response before construction.
    */
   protected HttpServletResponse res;
   protected GenericServlet servlet;
   protected PrintWriter out;

   /*Table colors.*/
   final static String bgColor = "#FFFFCC";
   /**
    * Inserted into the page body and the table tags as HTML colour values.
    */
   final static String bgTableColor = "powderblue";

  //--------------------------------------------------------------------------
  // Utility methods for constructing HTML output.

  protected void printSectionHeading(String heading)
  {
    // A colon is appended, so "Request headers" becomes "Request headers:"; the heading text is
    // written as given.
    out.println("<h2>" + heading + ":</h2>");
  }

  protected void startTable()
  {
    // Each startTable must be matched by endTable; the break after the closing tag spaces out
    // consecutive tables.
    out.println("<TABLE Border=\"2\" WIDTH=\"65%\" BGCOLOR=\"" + bgTableColor + "\">");
  }

  protected void endTable()
  {
    out.println("</table><br>");
  }

  protected void tableRow(Object data)
  {
    // One cell spanning both columns, written through string concatenation as it stands, so a null
    // prints as "null".
    out.println("<tr><td colspan=2>" + data + "</td></tr>");
  }

  protected void tableRow(Object data1, Object data2)
  {
    // A null value becomes empty here, and then a non-breaking space below, so the cell still
    // renders.
    if (data2 == null) data2 = "";
    //Handle special characters in data2
    String data2s = data2.toString();
    // The ampersand must go first: "a<b" becomes "a&lt;b", whereas escaping the ampersand
    // afterwards would turn it into "a&amp;lt;b".
    data2s = DmhString.replace(data2s, "&", "&amp;"); // must be replaced first
    data2s = DmhString.replace(data2s, "<", "&lt;");
    data2s = DmhString.replace(data2s, ">", "&gt;");
    // Empty cells get a non-breaking space so browsers still draw their borders.
    if (data2s.equals("")) data2s = "&nbsp;";
    // data1 is written unescaped, which lets callers pass markup such as <strong> or &nbsp;
    // labels, and is why client-supplied names are run through escapeHtml first.
    out.println("<tr><td>" + data1 + "</td><td valign=top align=left>" + data2s + "</td></tr>");
  }

  /* Escapes HTML special characters in client supplied text. */
  private static String escapeHtml(String text)
  {
    // Uses the same escaping order as tableRow; null passes through unchanged.
    if (text == null) return null;
    text = DmhString.replace(text, "&", "&amp;");
    text = DmhString.replace(text, "<", "&lt;");
    text = DmhString.replace(text, ">", "&gt;");
    return text;
  }

  protected void startHTML()
  {
    out.println("<HTML><HEAD><TITLE>WebSphere Studio Asset Analyzer - Snoop Information</TITLE></HEAD>" +
            "<BODY BGCOLOR=\"" + bgColor + "\">");
    out.println("<h1>WebSphere Studio Asset Analyzer Snoop Information</h1>");
  }

  protected void printRequestedURL()
  {
    printSectionHeading("Requested URL");
    startTable();
    // getRequestURL rebuilds the URL from the scheme, host, port and URI, so the query string does
    // not appear here.
    tableRow("URL", getRequestURL(req));
    endTable();
  }

  protected void printServletName()
  {
    printSectionHeading("Servlet Name");
    startTable();
    tableRow(servlet.getServletConfig().getServletName());
    endTable();
  }

  protected void printServletInfo()
  {
  }

  protected void printClassInfo()
  {
    String className = null;
    URL url = null;
    // The heading uses the fully qualified name of the runtime class, which for a subclass is the
    // subclass.
    printSectionHeading("Class " + (this.getClass().getName())); 
    startTable();
    className = this.getClass().getName();
    int lastDot = className.lastIndexOf('.');
    // Class.getResource resolves a relative name against the class's own package, so only the
    // simple name plus ".class" is needed, e.g. "DmhServletSnooper.class"; with no dot, the name
    // is used whole.
    if (lastDot > -1) className = className.substring(lastDot + 1);
    className = className + ".class";
    url = this.getClass().getResource(className);
    // A null URL from getResource is shown as an empty cell.
    tableRow("Location", url);
    tableRow("Class&nbsp;loader", this.getClass().getClassLoader());
    endTable();
  }
  
  protected void printSystemProperties()
  {
    /* Sort keys for better reference. */
    TreeSet sortedKeys = new TreeSet();
    // Keys are collected into a TreeSet so the properties print in alphabetical order.
    Enumeration keys = System.getProperties().keys();
    while (keys.hasMoreElements())
    {
       String key = (String)keys.nextElement();
       sortedKeys.add(key);
    }
    Iterator iterator = sortedKeys.iterator();
    // The iterator is never null; the section appears only when at least one property exists.
    if (iterator != null && iterator.hasNext()) {
      printSectionHeading("System Properties");
      startTable();
      while (iterator.hasNext())
      {
        String name = (String) iterator.next();
        tableRow(name, System.getProperty(name));
      }
      endTable();
    }
  }

  protected void printServletInitParameters()
  {
    // The whole section is skipped when the servlet has no init parameters.
    Enumeration e = servlet.getServletConfig().getInitParameterNames();
    if (e != null && e.hasMoreElements()) {
      printSectionHeading("Servlet Initialization Parameters");
      startTable();
      while (e.hasMoreElements()) {
        String param = (String) e.nextElement();
        tableRow(param, servlet.getInitParameter(param));
      }
      endTable();
    }
  }

  protected void printServletInitParameterNames()
  {
    // Context-wide parameters, shared by the whole web application, as opposed to the
    // servlet-specific ones above.
    Enumeration e = servlet.getServletConfig().getServletContext().getInitParameterNames();
    if (e != null && e.hasMoreElements()) {
      printSectionHeading("Servlet Context Initialization Parameters");
      startTable();
      while (e.hasMoreElements())
      {
        String param = (String) e.nextElement();
        tableRow(param, servlet.getServletConfig().getServletContext().getInitParameter(param));
      }
      endTable();
    }
  }
  
  protected void printRequestInfo(){

  /*Compile request specific information for printing.*/
    printSectionHeading("Request Information");
    startTable();
    // printItem shows a placeholder for null strings and for an int of -1, such as an unknown
    // content length.
    printItem("Request method", req.getMethod());
    printItem("Request URI", req.getRequestURI());
    printItem("Request protocol", req.getProtocol());
    printItem("Servlet path", req.getServletPath());
    printItem("Path info", req.getPathInfo());
    printItem("Path translated", req.getPathTranslated());
    printItem("Character encoding", req.getCharacterEncoding());
    printItem("Query string", req.getQueryString());
    printItem("Content length", req.getContentLength());
    printItem("Content type", req.getContentType());
    printItem("Server name", req.getServerName());
    printItem("Server port", req.getServerPort());
    printItem("Remote user", req.getRemoteUser());
    printItem("Remote address", req.getRemoteAddr());
    printItem("Remote host", req.getRemoteHost());
    printItem("Authorization scheme", req.getAuthType());

    // A null locale is shown as the text "none".
    if (req.getLocale() != null)
       {printItem("Preferred Client Locale", req.getLocale().toString());}
    else
        { printItem("Preferred Client Locale","none"); }
    // One row per client locale, all with the same label, in the order the request supplies them.
    for (Enumeration ee=req.getLocales(); ee.hasMoreElements(); )
    {
    Locale cLocale = (Locale)ee.nextElement();
      if (cLocale != null)
         {printItem("All Client Locales", cLocale.toString());}
      else
        { printItem("All Client Locales", "none"); }
    }
    printItem("Context Path", req.getContextPath());
    // getUserPrincipal is null when the request is not authenticated.
    if (req.getUserPrincipal() != null)
       { printItem("User Principal", req.getUserPrincipal().toString()); }
    else
        { printItem("User Principal", "none"); }

    endTable();
  }

  protected void printRequestHeaders(){
    Enumeration e = req.getHeaderNames();
    // No heading or table is written when the request has no headers.
    if (e.hasMoreElements()) {
      printSectionHeading("Request headers");
      startTable();
      while (e.hasMoreElements()) {
        String name = (String) e.nextElement();
        // Both the header name and its value are escaped: the name here, the value inside
        // tableRow.
        tableRow(escapeHtml(name), req.getHeader(name));
      }
      endTable();
    }
  }

  protected void printServletParameters()
  {
    Enumeration e = req.getParameterNames();
    if (e.hasMoreElements()) {
      printSectionHeading("Servlet parameters (Single Value style)");
      startTable();
      while (e.hasMoreElements())	{
        String name = (String) e.nextElement();
        // getParameter returns only the first value of a multi-valued parameter; the next section
        // shows all of them.
        tableRow(escapeHtml(name), req.getParameter(name));
      }
      endTable();
    }
  }

  protected void printServletParametersMVStyle()
  {
    Enumeration e = req.getParameterNames();
    if (e.hasMoreElements()) {
      printSectionHeading("Servlet parameters (Multiple Value style)");
      startTable();
      while (e.hasMoreElements())  {
        String name = (String) e.nextElement();
        String[] vals = req.getParameterValues(name);
        StringBuffer row = new StringBuffer();
        // Values are joined with ", ", so "a=1&a=2" gives the row "1, 2"; a parameter with null
        // values gets no row.
        if (vals != null)
        {
          row.append(vals[0]);
          for (int i = 1; i < vals.length; i++){
            row.append(", ");
            row.append(vals[i]);
          }
          tableRow(escapeHtml(name), row.toString());
        }
      }
      endTable();
    }
  }

  protected void printHTTPSInfo(){
    // The container sets this attribute for SSL connections; when it is absent, the whole HTTPS
    // section is skipped.
    String cipherSuite = (String)req.getAttribute("javax.net.ssl.cipher_suite");
    if(cipherSuite != null){
      // The client certificate chain is null when no client certificate was presented, and then
      // only the cipher suite is shown.
      X509Certificate  certChain[] = (X509Certificate[])req.getAttribute("javax.net.ssl.peer_certificates");
      printSectionHeading("HTTPS Information");
      startTable();
      tableRow("Cipher Suite", cipherSuite);
      if(certChain != null){
        for(int i = 0; i < certChain.length; i++){
           // A spanning row marks where each certificate in the chain begins, numbered from 0.
           tableRow("Client Certificate Chain [" + i + "]");
           tableRow("Subject Distinguished Name", certChain[i].getSubjectDN());
           tableRow("Issuer Distinguished Name:", certChain[i].getIssuerDN());
           tableRow("Version #", new Integer(certChain[i].getVersion()));
           tableRow("Serial #", certChain[i].getSerialNumber());
           tableRow("Signature Algorithm", certChain[i].getSigAlgName());
           tableRow("Signature Algorithm OID", certChain[i].getSigAlgOID());
           tableRow("Signature Algorithm Parameters", certChain[i].getSigAlgParams());
           tableRow("Not Valid Before", certChain[i].getNotBefore());
           tableRow("Not Valid After", certChain[i].getNotAfter());
        }
      }
      endTable();
    }
  }

  protected void printCookies()
  {
    // getCookies returns null when the request carries no cookies.
    Cookie[] cookies = req.getCookies();
    if (cookies != null && cookies.length > 0) {
      printSectionHeading("Client cookies");
      startTable();
      for (int i = 0; i < cookies.length; i++) {
        tableRow(escapeHtml(cookies[i].getName()), cookies[i].getValue());
      }
      endTable();
    }
  }

  protected void printRequestAttributes()
  {
    Enumeration e = req.getAttributeNames();
    if (e.hasMoreElements()) {
      printSectionHeading("Request attributes");
      startTable();
      while (e.hasMoreElements())
      {
        String name = (String) e.nextElement();
        // Attribute values are displayed through toString and escaped by tableRow.
        tableRow(name, req.getAttribute(name));
      }
      endTable();
    }
  }
  
  protected void printServletAttributes()
  {
    Enumeration e = servlet.getServletContext().getAttributeNames();
    if (e.hasMoreElements()) {
      printSectionHeading("ServletContext attributes");
      startTable();
      while (e.hasMoreElements())
      {
        String name = (String) e.nextElement();
        tableRow(name, servlet.getServletContext().getAttribute(name));
      }
      endTable();
    }
  }

  protected void printSessionInfo()
  {
    // Passing false means no session is created just to display it; the section is absent when
    // there is none.
    HttpSession session = req.getSession(false);
    if (session != null)
    {
      printSectionHeading("Session information");
      startTable();
      printItem("Session ID", session.getId());
      // Session times are milliseconds since the epoch, shown through Date.toString.
      printItem("Last accessed time", new Date(session.getLastAccessedTime())
                  .toString());
      printItem("Creation time", new Date(session.getCreationTime()).toString());
      String mechanism = "unknown";
      // The mechanism refers to how the client sent its session id; it stays "unknown" when the id
      // came neither by cookie nor by URL.
      if (req.isRequestedSessionIdFromCookie())
      {
        mechanism = "cookie";
      } else if (req.isRequestedSessionIdFromURL())
      {
        mechanism = "url-encoding";
      }
      printItem("Session-tracking mechanism", mechanism);
      endTable();
      Enumeration vals = session.getAttributeNames();
      if (vals != null && vals.hasMoreElements()) {
        printSectionHeading("Session values");
        startTable();
        while(vals.hasMoreElements()) {
          String name = (String) vals.nextElement();
          tableRow(name, session.getAttribute(name));
        }
        endTable();
      }
    }
  }

  protected void endHTML()
  {
    out.println("</body></html>");
  }
  
  protected void printConfigurationFile(String name)
  {
    // For example, name "Common" reads and titles the file "Common.cfg".
    printSectionHeading(name + ".cfg configuration file");
    startTable();
    try {
      // Any failure while reading is swallowed, leaving an empty table that is still closed below.
      Map values = ConfigMgr.getConfigMap(name + ".cfg");
      TreeSet keys = new TreeSet(values.keySet());
      Iterator i = keys.iterator();
      while (i.hasNext())
      {
        String key   = (String)i.next();
        String value = (String)values.get(key);
        // The key is qualified with the file's base name, e.g. "Common.key", and values for which
        // ConfigMgr.isEncoded reports true are masked with asterisks.
        if (ConfigMgr.isEncoded(name + "." + key)) {
          value = "********";
        }
        tableRow(key, value);
      }
    }
    catch (Throwable t) {}
    endTable();
  }

  protected void printProperties(String baseFileName)
  {
    startTable();
    PropertyResourceBundle bundle = null;
    String fullFileName = "";
    try {
      String fileName = baseFileName + ".properties";
      // The file is resolved as <Common.wsaaHome>/lib/<baseFileName>.properties.
      File file = new File(new File(ConfigMgr.get("Common.wsaaHome"), "lib"), fileName);
      fullFileName = file.getCanonicalPath();
      bundle = new PropertyResourceBundle(new FileInputStream(file));
    } catch (MissingResourceException e) {
    } catch (NullPointerException e) {
    } catch (Throwable e) {
    }
    if (bundle != null) {
      // The <strong> markup works because tableRow does not escape its first argument.
      tableRow("<strong>Location</strong>", fullFileName);
      Object value;
      TreeSet sortedKeys = new TreeSet();
      Enumeration keys = bundle.getKeys();
      while (keys.hasMoreElements()) {
        String key = (String)keys.nextElement();
        sortedKeys.add(key);
      }
      Iterator i = sortedKeys.iterator();
      while (i.hasNext()) {
        String key = (String)i.next();
        String KEY = key.toUpperCase();
        // Keys are matched in upper case, so "db.Password" contains PASS and is hidden; keys
        // containing USER or PW are hidden as well.
        if(KEY.indexOf("USER") == -1 && KEY.indexOf("PASS") == -1 && KEY.indexOf("PW") == -1) {

           value = bundle.getObject(key);
           tableRow(key, value);
        }
      }
    } else {
      tableRow("<strong>" + fullFileName + " not found</strong>");
    }
    endTable();
  }

  //-------------------------------------------------------------------------
  //Main method for servlet.

  /**
   * Writes the snoop information page.
   */
  public void doSnoop() throws ServletException, IOException{
    // The order of these calls is the order of the sections on the page; startHTML must come first
    // and endHTML last.
    startHTML();

    printRequestedURL();
    printServletName();
    printClassInfo();
    printServletInfo();
    printSystemProperties();
    printServletInitParameters();
    printServletInitParameterNames();
    printRequestInfo();
    printRequestHeaders();
    printServletParameters();
    printServletParametersMVStyle();
    printHTTPSInfo();
    printCookies();
    printRequestAttributes();
    printServletAttributes();
    printSessionInfo();
    endHTML();
  }

  protected void printItem(String name, String value){
    // A null value is replaced by a placeholder string before tableRow escapes it.
    tableRow(name, value == null ? "&lt;none&gt;" : value);
  }

  protected void printItem(String name, int value){
    // The servlet API returns -1 for unknown int values such as content length, so -1 gets the
    // placeholder instead of a number.
    Object val = (value == -1) ? "&lt;none&gt;" : new Integer(value);
    tableRow(name, val);
  }

  protected StringBuffer getRequestURL(HttpServletRequest req)
  {
   StringBuffer url = new StringBuffer();
   String scheme = req.getScheme();
   int port = req.getServerPort();
   String urlPath = req.getRequestURI();

   url.append(scheme);
   url.append("://");
   url.append(req.getServerName());

   if (((scheme.equals("http")) && (port != 80))          
          || ((scheme.equals("https")) && (port != 443)))
   {
     url.append(':');
     url.append(req.getServerPort());
   }
   url.append(urlPath);
   return url;
  }
     
  //-------------------------------------------------------------------------
  // With the next 2 static methods, an application can incorporate the 
  // servlet snooper into its doGet and doPost methods, snooping only when
  // the request asks for it.

  /**
   * Returns true if the current request wants to be "snooped"
   */
  public static boolean isSnoopRequest(HttpServletRequest req,
                                       HttpServletResponse res,
                                       GenericServlet _pathTranslatedParm)
  throws ServletException, IOException
  {
    String path = req.getPathInfo();
    
    // Only the path info is tested, so "/snoop" and "/a/snoop" match but "/snoopy" does not.
    if ((path != null) && (path.endsWith("/snoop"))) {
      return true;
    }
    else {
      return false;
    }
  }


  /**
   * Does snooping, but only if the current request wants it
   */
  public static boolean doSnoopIfRequested(HttpServletRequest req,
                                           HttpServletResponse res,
                                           GenericServlet servlet)
  throws ServletException, IOException
  {
     // False tells the caller to carry on with normal handling; true means the response has
     // already been written.
     if (!isSnoopRequest(req, res, servlet)) return false;
     DmhServletSnooper snooper = new DmhServletSnooper(req, res, servlet);
     snooper.doSnoop();
     return true;
  }

  public DmhServletSnooper(HttpServletRequest req,
                           HttpServletResponse res,
                       GenericServlet servlet)
  throws IOException
  {
    this.req = req;
    this.res = res;
    this.servlet = servlet;
    // The content type is set before getWriter is called, so the writer is created after the type
    // has been set.
    res.setContentType("text/html");
    out = res.getWriter();
  }



}//End class DmhServletSnooper.
