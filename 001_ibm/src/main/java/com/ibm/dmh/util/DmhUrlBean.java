package com.ibm.dmh.util;

import com.ibm.dmh.model.DmhScope;
import com.ibm.wsaa.util.ConfigMgr;
import com.ibm.wsaa.util.StringUtils;

import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

/**
 * Builds links under the configured web path and edits URL query parameters. It needs a current
 * DmhRequest when constructed.
 */
public class DmhUrlBean {

  // Private constants
  private static final String DMH_URL_BEAN_PROPERTY = "DmhUrlBean";

  private static final String dmhAmpersand = "&";
  private static final String dmhColon = ":";
  private static final String dmhColonSlashSlash = "://";
  private static final String dmhComma = ",";
  private static final String dmhEqual = "=";
  private static final String dmhQuestionMark = "?";
  private static final String dmhSlash = "/";
  private static final String dmhNull = "";
  private static final String dmhScopeEquals = "scope=";

  // Private static variables
  private static String dmhWasProtocolProperty = null;
  private static String dmhWasHostNameProperty = null;
  private static String dmhWasPortProperty = null;
  private static String dmhWasBaseProperty = null;
  
  // Private instance variables
  private HttpServletRequest servletRequest = null;
  private DmhRequest dmhRequest = null;

  /**
   *  Create a URL bean
   */
  public DmhUrlBean() {
    // The current request must exist, because its servlet request is read straight away.
    dmhRequest = DmhRequest.currentRequest();
    servletRequest = dmhRequest.getRequest();
    initialize();
  }

  /**
   *  Perform any needed initialization of static properties.
   */
  private void initialize() {
    try {
      // Only the protocol value is tested, and all four settings are loaded together, once for the
      // class.
      synchronized (DmhUrlBean.class) {
        if (dmhWasProtocolProperty == null) {
          dmhWasHostNameProperty = ConfigMgr.get("Common.WsaaWebApp.hostname");
          dmhWasPortProperty = ConfigMgr.get("Common.WsaaWebApp.port");
          dmhWasBaseProperty = ConfigMgr.get("Common.WsaaWebApp.webPath");
          dmhWasProtocolProperty = ConfigMgr.get("Common.WsaaWebApp.protocol");
        }
      }
    } catch (Exception e) {
      DmhLog.writeAlways(DMH_URL_BEAN_PROPERTY+".initialize",e);
    }
  }

  /**
   * setdmhRequest
   *
   * Set the dmhRequest.
   *
   * @param dmhRequest
   */
  public void setdmhRequest(DmhRequest dmhRequest) {
    this.dmhRequest = dmhRequest;
    // A null request leaves servletRequest unchanged. initialize runs only when both the request
    // and its servlet request are present.
    if (this.dmhRequest != null) {
      servletRequest = this.dmhRequest.getRequest();
      if (servletRequest != null) {
        initialize();
      }
    }
  }

  /**
   * Renders the event URL
   *
   * @param uri - The URI to render
   *
   * @return URL for URI
   */
  public String renderServletUrl(String uri) {

    String uriIn = dmhNull;
    StringBuffer urlOut = new StringBuffer();

    try {

      // A null uri is logged and leaves urlOut empty, so modifyUrlParm then returns the current
      // servlet URL.
      uri = uri.trim();
      uriIn = new String(uri);
      urlOut.append(dmhSlash).append(dmhWasBaseProperty).append(dmhSlash).append(uriIn).toString();

    } catch (Exception e) {
      DmhLog.writeAlways(DMH_URL_BEAN_PROPERTY+".renderServletUrl",e);
    }

    // An empty parameter adds no query item; the URL only passes through DmhURL.
    return modifyUrlParm(urlOut.toString(),dmhNull,dmhNull);

  }

  /**
   * Renders the event URL with current scope in URL
   *
   * @param uri - The URI to render data for
   *
   * @return URL for URI with scope included
   */
  public String renderServletUrlWithScope(String uri) {
    uri = uri.trim();
    return renderServletUrlWithScope(uri, dmhRequest.getScope());
  }

  public String renderServletUrlWithScope(String uri, DmhScope scope) {
    uri = uri.trim();
    // Without a scope, one is built from the current request.
    if (scope == null) {
      scope = new DmhScope(dmhRequest);
    }
    String linkData = renderServletUrl(uri);
    String linkDataOut = modifyUrlParm(linkData,dmhScopeEquals,scope.toString());
    // Only list-view query links get the extra search parameters.
    if (linkDataOut.indexOf("DmhAlQueryServlet?SQL=ListView") >= 0) {
      int siteId = 0;
      if (scope.getSite() != null) {
        siteId = scope.getSite().getKeyId();
      }
      int applId = 0;
      if (scope.getApplication() != null) {
        applId = scope.getApplication().getKeyId();
      }
      String pattern = scope.getPattern();
      String rSearchProps = dmhNull;
      String rSearchVals = dmhNull;
      // Names and values are appended in the same order, so the n-th name matches the n-th value.
      // For example, site 5, application 12 and pattern ab* give
      // SearchProps=SiteId,ApplicationId,Name and SearchVals=5,12,ab*. Zero ids and an empty
      // pattern are left out.
      if (siteId != 0) {
        if (rSearchProps.length() > 0) {
          rSearchProps = rSearchProps + dmhComma;
        }
        rSearchProps = rSearchProps + "SiteId";
        if (rSearchVals.length() > 0) {
          rSearchVals = rSearchVals + dmhComma;
        }
        rSearchVals = rSearchVals + siteId;
      }
      if (applId != 0) {
        if (rSearchProps.length() > 0) {
          rSearchProps = rSearchProps + dmhComma;
        }
        rSearchProps = rSearchProps + "ApplicationId";
        if (rSearchVals.length() > 0) {
          rSearchVals = rSearchVals + dmhComma;
        }
        rSearchVals = rSearchVals + applId;
      }
      if ((pattern != null) && !pattern.equals(dmhNull)) {
        if (rSearchProps.length() > 0) {
          rSearchProps = rSearchProps + dmhComma;
        }
        rSearchProps = rSearchProps + "Name";
        if (rSearchVals.length() > 0) {
          rSearchVals = rSearchVals + dmhComma;
        }
        rSearchVals = rSearchVals + StringUtils.htmlEscape(StringUtils.escapeChars(pattern, new char[] {'\\', ','}));
      }
      if (rSearchProps.length() > 0) {
        // Appended as plain text after modifyUrlParm, so it does not pass through DmhURL.
        linkDataOut += "&SearchProps=" + rSearchProps;
      }
      if (rSearchVals.length() > 0) {
        linkDataOut += "&SearchVals=" + rSearchVals;
      }
    }
    return linkDataOut;
  }

  public String renderAssetLocatorHelpUrl(String uri) {

    DmhURL url = new DmhURL();
    url.setProtocol(ConfigMgr.get("Common.WsaaHelpWebApp.protocol"));
    url.setHost(ConfigMgr.get("Common.WsaaHelpWebApp.hostname"));  
    // -1 is the default for a missing port; setPort is then skipped.
    int port = ConfigMgr.getInt("Common.WsaaHelpWebApp.port",-1);
    if (port != -1) {
      url.setPort(port);
    }
    String webPath = ConfigMgr.get("Common.WsaaHelpWebApp.webPath");
    url.setPath(dmhSlash + webPath + dmhSlash + uri);
    return url.toString();
    
  }

  public String modifyUrlParm(String urlin, String parameter, String value) {
    String urlOut = dmhNull;
    try {

      urlin = urlin.trim();
      parameter = parameter.trim();

      // A trailing "=" is dropped, so "scope=" and "scope" name the same parameter.
      if (parameter.endsWith(dmhEqual)) {
        parameter = parameter.substring(0,parameter.length()-1);
      }

      DmhURL url = null;
      // An empty input URL means the current servlet URL is edited.
      if (urlin.length() == 0) {
        url = DmhURL.getCurrentServletURL();
      }
      else {
        url = new DmhURL(urlin);
      }
      if (parameter.length() > 0) {
        url.addQueryItem(parameter, value);
      }

      urlOut = url.toString();

    } catch (Exception e) {
      DmhLog.writeAlways(DMH_URL_BEAN_PROPERTY+".modifyUrlParm",e);
    } 

    return urlOut;
  }

  private String getCurrentUrl() {
    // Get the current URL of the request
    return DmhURL.getCurrentServletURL().toString();
  }

  /**
   * Renders the current URL.
   *
   * @return String Representing the Current URL.
   */
  public String renderCurrentUrl() {

    return getCurrentUrl();

  }
  
  
  /**
   * Parm Class.
   *  Private class used to hold information
   * on an individual parameter.
   * And provides convenience modules for modification.
   * 
   */
  private static class Parm {
    private String name = null;
    private String value = null;
    
    public Parm(String name, String value) {
      this.name = name;
      this.value = value;
    }
    public String getName() { return name; }
    public String getValue() { return value; }
    public void setValue(String newVal) { value = newVal; }
  }
  
  
  /**
   * getUrlParts
   * 
   * Takes a string containing a URL (w/parms) and 
   * returns the front part and the parms along with
   * the values. 
   * 
   * Note: Parms and values are URLEncodedString - no
   * adjustment.
   * 
   * @param inUrl    - Input URL
   * @param outFront - Output Front
   * @param outParms - Output Parms
   */
  public static void getUrlParts(String inUrl, 
      StringBuffer outFront, List outParms) {
    // Both outputs are cleared first. For example, "a/b?x=1&y" gives front "a/b" with parameters
    // x=1 and y="". Text after a second "?" is ignored, empty pairs from "&&" are skipped, and
    // "x=1=2" keeps only "1".
    outParms.clear();
    outFront.setLength(0);
    String parms = "";
    StringTokenizer urlParts = 
      new StringTokenizer(inUrl,dmhQuestionMark);
    
    if (urlParts.hasMoreTokens()) outFront.append(urlParts.nextToken());
    else return;
    if (urlParts.hasMoreTokens()) parms = urlParts.nextToken();
    else return;
    
    StringTokenizer parmNameVals = new StringTokenizer(parms,dmhAmpersand);
    while (parmNameVals.hasMoreTokens()) {
      String parmNameVal = parmNameVals.nextToken();
      StringTokenizer parmParts = new StringTokenizer(parmNameVal,dmhEqual);
      if (parmParts.hasMoreTokens()) {
        String parmName = parmParts.nextToken();
        String parmVal = dmhNull;
        if (parmParts.hasMoreTokens()) parmVal = parmParts.nextToken();
        Parm parm = new Parm(parmName,parmVal);
        outParms.add(parm);
      }
    }
  }

  /**
   * removeParm
   *
   * Removed the supplied parm from the supplied parm list.
   *
   * @param remParmName Name of the parm to be removed.
   * @param parmList List of parms.
   */
  public static void removeParm(String remParmName, List parmList) {
    Iterator it = parmList.iterator();
    while (it.hasNext()) {
      Parm parm = (Parm) it.next();
      // Every entry with this name is removed; names are matched case-sensitively.
      if (parm.getName().equals(remParmName)) it.remove();
    }
  }
  /*
   * Add or replace the supplied parmName in the supplied parmList.
   */
  public static void addOrReplaceParm(String parmName, String parmVal, List parmList) {
    Iterator it = parmList.iterator();
    while (it.hasNext()) {
      Parm parm = (Parm) it.next();
      // Old entries are removed and the new one is added at the end, so the parameter order can
      // change.
      if (parm.getName().equals(parmName)) it.remove();
    }
    Parm newParm = new Parm(parmName,parmVal);
    parmList.add(newParm);
  }
  /**
   * getUrlFromParts
   * 
   * Accepts the front of the URL plus the parameter list
   * and builds the URL into the supplied buffer - w/o the
   * parm values being adjusted.
   * 
   * @param inFront String holding front portion.
   * @param inParms List of parameters
   * @param result StringBuffer receiving the full URL.
   */
  public static void getUrlFromParts(String inFront, List inParms, StringBuffer result) {
    result.setLength(0);
    result.append(inFront);
    Iterator it = inParms.iterator();
    // The first parameter is prefixed with "?" and the rest with "&". With no parameters the
    // result is just inFront, and values are written as stored.
    String separator = dmhQuestionMark;
    while (it.hasNext()) {
      result.append(separator);
      separator = dmhAmpersand;
      Parm parm = (Parm) it.next();
      result.append(parm.getName());
      result.append(dmhEqual);
      result.append(parm.getValue());
    }
  }

  
  /**
   * getParameter
   * 
   * Returns the parameter value for the supplied parameter
   * name.
   * 
   * @param parmName String holding parmname requested.
   * @param inParms List containg list of parms.
   * @return String containing parm value (or null).
   */
  public static String getParameter(String parmName, List inParms) {
    Iterator it = inParms.iterator();
    while (it.hasNext()) {
      Parm parm = (Parm) it.next();
      // The first match wins. null means the name is absent, while a name given without a value
      // yields "".
      if (parm.getName().equals(parmName)) return parm.getValue();
    }
    return null;
  }
  
}
