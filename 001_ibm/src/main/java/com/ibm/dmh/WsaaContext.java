package com.ibm.dmh;

import com.ibm.dmh.db.DbAdmin;
import com.ibm.dmh.util.DmhRequest;
import com.ibm.dmh.util.DmhSession;
import com.ibm.dmh.util.DmhUrlBean;
import com.ibm.wsaa.util.ConfigMgr;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Represents the core of a context (or "Gopher"-like structure) of the
 * Web-Server's applications.
 */
public class WsaaContext extends DmhRequest {

  static final String copyright = 
    "Licensed Material - Property of Acme Software\n" + 
    "5655-D92\n" + 
    "(C) Copyright Acme Software 2004\n" + 
    "The source code for this program is not published or otherwise\n" + 
    "divested of its trade secrets, irrespective of what has been\n" + 
    "deposited with the U.S. Copyright Office.";
  
  private static WsaaContext wsaaContext = null;
  private static boolean isDirectApiContext = false;
  
  protected PrintWriter writer = new PrintWriter(System.out);

  protected DmhUrlBean bean = null;

  protected HttpServletRequest request = new WsaaHttpRequest();

  public WsaaContext(String userid, String password) {
      setSession(DmhSession.instance(request, null));
      setUserId(userid, password);
      putThreadMap(this);
  }

  public HttpServletRequest getRequest() {
    if (request == null) {
      request = new WsaaHttpRequest();
    }
    return request;
  }

  public PrintWriter getWriter() {
     return writer;
  }
  
  public DmhUrlBean getDmhUrlBean() {
     if (bean == null) {
       bean = new DmhUrlBean();
     }
    
     return bean;
  }

  
  /**
   * @param extension Extension of the file to be created (without the "."). 
   * @return a file with the given extension suffix (null on error).
   */ 
  public File createTemporaryFileWithExtension(String extension) {
     try {
        // File.createTempFile creates 0 byte files, so we can return as soon as we've created the
        // file.
        return File.createTempFile("tmp", "." + extension, new File("."));
     }
     catch (IOException e) {
         return null;
     }
  }
  
  /**
   * Can only be used from WsaaContext. Will return the one WsaaContext
   * object.
   * @return the instance of the WsaaContext.
   */
  public static DmhRequest currentRequest()  {
    WsaaContext dmhContext = (WsaaContext) DmhRequest.currentRequest();
    if (dmhContext == null) {
      throw new RuntimeException("DmhRequest.currentRequest returned null - "+
      "impossible, but looks like getWsaaContext(WsaaUser user) has not been "+
      "called before to initialize the context.");
    }
    return dmhContext;
  }
  
  /**
   * Returns the WsaaContext registered as the current request of this thread.
   * @return the one context for this context.
   */
  public static WsaaContext getWsaaContext() {
    return (WsaaContext) currentRequest();
  }
  
  public static WsaaContext getWsaaContext(WsaaUser user) {
    WsaaContext dmhContext = (WsaaContext) DmhRequest.currentRequest();
    if (dmhContext == null) {
      // The user is checked on a connection opened as this user, not on one the thread has.
      DbAdmin.closeThreadConnection();
      dmhContext = new WsaaContext(user.getUserID(),user.getPassword());
      // Give the new context its own request and initialize it.
      dmhContext.setRequest(new WsaaHttpRequest());
      try {
        dmhContext.initialize();
      } catch (RuntimeException e) {
        dmhContext.releaseResources(); // a refused context stays in no thread's map
        throw e;
      }
    }
    return dmhContext;
  }
  
  protected boolean challengeUser(DmhRequest dmhRequest, 
                                  HttpServletResponse response) {
    return false;
  }
  
  /**
   * Initialize direct access into WSaa.
   * @param user The authenticated user in WSaa
   * @param wsaaConfig configuration path passed to ConfigMgr.load
   */
  public static void initDirectAccess(WsaaUser user, String wsaaConfig) {
    ConfigMgr.load(wsaaConfig);
    isDirectApiContext = true;
    getWsaaContext(user);
  }
  
  /**
   * 
   * @return true if initDirectAccess has been called
   */
  public boolean isDirectApiContext() {
    return isDirectApiContext;
  }
  

    

}
