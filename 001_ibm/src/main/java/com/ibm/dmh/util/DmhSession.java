/*
 * Keeps one DmhSession per HTTP session, stored under the session attribute "dmhSession", holding
 * the user id, password, servlet context and a list of temporary files. instance is the entry
 * point: it finds or creates the object, rebinds it to the current session and context, and copies
 * non-empty userid and password request parameters into it. Temporary file names are built from
 * the session id and recorded through registerTemporaryFile. Because the class is a binding
 * listener, the container calls valueUnbound when the attribute is removed or the session ends,
 * and that call deletes the recorded files.
 */
package com.ibm.dmh.util;

import com.ibm.wsaa.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

public class DmhSession implements HttpSessionBindingListener {
  static final String copyright =
    "Licensed Material - Property of Example Vendor" +
    "\n5655-D92" +
    "\n(C) Copyright Example Vendor 2000, 2001" +
    "\nThe source code for this program is not published or otherwise" +
    "\ndivested of its trade secrets, irrespective of what has been" +
    "\ndeposited with the U.S. Copyright Office.";

  private String userId = null;
  private String password = null;
  private ServletContext sc = null;
  private HttpSession session = null;
  /**
   * Files to delete at unbind; the list's size also numbers each new temporary file name.
   */
  ArrayList tempFiles = new ArrayList();


  /**
   * Synchronized on the class so two requests of one session cannot both find no attribute and
   * each store a new object. The session and context are reassigned on every call so they always
   * reflect the latest request.
   */
  public static synchronized DmhSession instance(HttpServletRequest request,
                    ServletContext sc) {
    HttpSession session = request.getSession(true);
    DmhSession dmhSession = (DmhSession) session.getAttribute("dmhSession");
    if (dmhSession == null) {
      dmhSession = new DmhSession();
      session.setAttribute("dmhSession", dmhSession);
    }
    dmhSession.session = session;
    dmhSession.setServletContext(sc);

    String userid = request.getParameter("userid");
    String password = request.getParameter("password");
    dmhSession.setUserId(userid, password);

    if (DmhLog.isEnabled) {
      DmhLog.write("session=" + dmhSession);
    }
    return dmhSession;
  }

  public ServletContext getServletContext() {
    return sc;
  }

  public void setServletContext(ServletContext sc) {
    this.sc = sc;
  }

  public String getUserId() {
    return userId;
  }

  /**
   * Null or empty values leave the stored ones unchanged, so requests without login parameters
   * keep the earlier credentials.
   */
  public void setUserId(String userId, String password) {
    if (!StringUtils.isEmpty(userId)) {
      this.userId = userId;
    }
    if (!StringUtils.isEmpty(password)) {
      this.password = password;
    }
  }
 
  public String getPassword() {
    return password;
  }

  public Object getAttribute(String name) {
    return session.getAttribute(name);
  }

  public void setAttribute(String name, Object value) {
    session.setAttribute(name, value);
  }

  public void valueBound(HttpSessionBindingEvent event) {
    if (DmhLog.isEnabled) {
      DmhLog.write("valueBound for session called with " +
                   "arg1=" + event);
    }
  }
  
  /**
   * Resolving the path is only for the log message, so its failure is ignored and deletion still
   * runs; the result of delete is not checked.
   */
  public void valueUnbound(HttpSessionBindingEvent event) {
      if (DmhLog.isEnabled) {
        DmhLog.write("Session for user " + getUserId() + 
                     " is terminating. arg1=" + event);
      }

      for(Iterator i = tempFiles.iterator(); i.hasNext(); ) {
        File tempFile = (File)i.next();
        if (tempFile != null) {
          try {
            if (DmhLog.isEnabled) {
              DmhLog.write("Deleting tempFile " + tempFile.getCanonicalPath());
            }
          } catch (IOException e) {}
          tempFile.delete();
        }
      }
  }

  /**
   * Builds a File but does not create it on disk. It sits in the container's temp directory, or
   * the working directory when no context is set, and is named sessionId_N.extension, where N is
   * one more than the files already recorded; with two recorded and extension "csv" it is
   * <id>_3.csv. The file is registered before return, and an IOException from path resolution
   * becomes a DmhException.
   */
  public synchronized File createTemporaryFileWithExtension(String extension) {
    File tempFile = null;
    try {
      File dir = null;
      if (getServletContext() == null) {
        dir = new File(".");
      }
      else {
        dir = (File) getServletContext().
                       getAttribute("javax.servlet.context.tempdir");
      }
      if (DmhLog.isEnabled) {
        DmhLog.write("tempdir=" + dir.getCanonicalPath());
      }

      // Include session id in file name
      String baseName = session.getId() + 
                        "_" + (tempFiles.size() + 1) +
                        "." + extension;
      tempFile = new File(dir, baseName);
      if (DmhLog.isEnabled) {
        DmhLog.write("temp file=" + tempFile.getCanonicalPath());
      }
      registerTemporaryFile(tempFile);
      return tempFile;
    }
    catch (IOException e) {
      throw new DmhException(e);
    }
  }

  /**
   * The file is added even when its path cannot be resolved for the log message.
   */
  public synchronized void registerTemporaryFile(File tempFile) {
    try {
      if (DmhLog.isEnabled) {
        DmhLog.write("Registered file for deleting=" + tempFile.getCanonicalPath());
      }
    }
    catch (IOException e) {}
    tempFiles.add(tempFile);
  }

  public String toString() {
	  String	result = "";
	  
	  result += "context=" + getServletContext();
	  result += " userId=" + getUserId();

	  return result;
  }
}
