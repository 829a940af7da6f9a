/*
 * Abstract base for beans that handle form input. initialize() runs at most once per instance and
 * only when the request carries a non-empty dialogBean URL parameter; it calls validate(), then
 * process() if validate left no message. Any exception along the way becomes a message, which
 * setMessage also attaches to the servlet request. The bean also holds the next page and whether
 * to forward or redirect to it, and create() builds a subclass from its class name. The session
 * and request helpers store ints as strings and parse them back.
 */
package com.ibm.dmh.uiview;

import com.ibm.dmh.msg.MsgMgr;
import com.ibm.dmh.msg.WsaaMessage;
import com.ibm.dmh.msg.WsaaRuntimeException;
import com.ibm.dmh.ui.Utils;
import com.ibm.dmh.util.DmhException;
import com.ibm.dmh.util.DmhLog;
import com.ibm.dmh.util.DmhRequest;

/**
 * Base class for dialog beans that validate and process form input
 * and choose the next page to show.
 */
public abstract class DmhViewDialogBean {

  static final String copyright = "Licensed Material - Property of Northwind" +
    "\n5655-D92" +
    "\n(C) Copyright Northwind Ltd. 2000, 2001" +
    "\nThe source code for this program is not published or otherwise" +
    "\ndivested of its trade secrets, irrespective of what has been" +
    "\ndeposited with the U.S. Copyright Office.";

  /**
   * Attributes *****
   **/

  protected DmhRequest dmhRequest = null;
  /**
   * Guards initialize() so that later calls do nothing, even when the first call ended in an
   * exception.
   */
  protected boolean initialized = false;

  // Message added to the request for display
  protected WsaaMessage message = null;

  /**
   * Stays null until a caller sets it.
   */
  protected String nextPage = null;

  /**
   * Constructors *****
   **/
  public DmhViewDialogBean() {
    if (DmhLog.isEnabled) DmhLog.write("DmhViewDialogBean constructor - hashCode=" + hashCode());
  }

  /**
   * Initializes the bean once.  If the request names a dialog bean, the input is
   * validated and, when no message was set, processed.
   */
  public void initialize() {
    try {
      if (!initialized) {
        // Set before validate runs, so a repeated call after a failure does not validate or
        // process again.
        initialized = true;
        if (shouldProcess()) {
          validate();
          // validate reports errors only by setting a message, and any message here stops process
          // from running.
          if (!hasMessage()) {
            process();
          }
        }
      }
    } catch (WsaaRuntimeException e) {
      // The exception already carries a WsaaMessage, so it is shown as is rather than wrapped.
      setMessage(e.getWsaaMessage());
      DmhLog.writeAlways("During DmhViewDialogBean.initialize()", e);
    } catch (Throwable th) {
      // Falls back from getMessage to toString and then to the class name, so the text passed to
      // dmh5105e is never empty.
      String msg = th.getMessage();
      if ((msg == null) || (msg.length() == 0)) {
        msg = th.toString();
      }
      if ((msg == null) || (msg.length() == 0)) {
        msg = th.getClass().getName();
      }
      setMessage(MsgMgr.dmh5105e(this.getClass().getName(), msg));
      DmhLog.writeAlways("During DmhViewDialogBean.initialize()", th);
    }
  }

  /**
   * Should validate HTML form input.
   * Should set a WsaaMessage if error.
   */
  abstract protected void validate();

  /**
   * Indicates if process() should be called.
   * Returns true when the URL 'dialogBean' parameter is not empty.
   */
  private boolean shouldProcess() {
    boolean result = false;
    // Only a present, non-empty dialogBean parameter means the form was submitted to this bean.
    if (!getRequest().getUrlParameterString("dialogBean").equals("")) {
      result = true;
    }
    return result;
  }

  /**
   * Should do the work such as creating new assets.
   * Should set a WsaaMessage.
   */
  abstract protected void process();

  public WsaaMessage getMessage() {
    return message;
  }

  public void setMessage(WsaaMessage message) {
    this.message = message;
    // A null message clears the field but leaves any message already added to the request.
    if (message != null) {
      Utils.addMessage(getRequest().getRequest(), message);
    }
  }

  /**
   * Returns true if a message has been set.
   */
  public boolean hasMessage() {
    return message != null;
  }

  public DmhRequest getRequest() {
    // Looks up the current request lazily and caches it for later calls.
    if (dmhRequest == null) {
      dmhRequest = DmhRequest.currentRequest();
    }
    return dmhRequest;
  }

  /** **************************************************************************
   * Parameters for Dialog Continuation.
   *
   *************************************************************************** */

  public static final int FORWARD = 1;  // pass control to another servlet component in the application.
  public static final int REDIRECT = 2; // with an HTTP response indicating a new resource must be accessed

  public String getNextPage() {
    return nextPage;
  }

  public void setNextPage(String nextPage) {
    this.nextPage = nextPage;
  }

  public void setNextPage(String nextPage, int nextPageType) {
    setNextPage(nextPage);
    setNextPageType(nextPageType);
  }

  /**
   * Starts as FORWARD, so a bean that never sets a type is forwarded to its next page.
   */
  int nextPageType = FORWARD;

  public int getNextPageType() {
    return nextPageType;
  }

  public void setNextPageType(int nextPageType) {
    // Anything other than REDIRECT becomes FORWARD; for example, 0 or 7 both store FORWARD.
    this.nextPageType = (nextPageType == REDIRECT) ? REDIRECT : FORWARD;
  }

  /**
   * Other *****
   **/
  static public DmhViewDialogBean create(String className) {
    DmhViewDialogBean dialogBean = null;

    // strip off .class if it's there.
    if (className.endsWith(".class")) {
      // Strips the six characters of ".class", so "com.x.MyBean.class" becomes "com.x.MyBean".
      className = className.substring(0, className.length() - 6);
    }

    // Caches the base Class on first use and loads the named class with the same class loader as
    // this base class.
    ClassLoader loader = (dialogBeanClass == null ? (dialogBeanClass = classForName("com.ibm.dmh.uiview.DmhViewDialogBean")) : dialogBeanClass).getClassLoader();
    try {
      Class beanClass = loader.loadClass(className);

      // A class that does not extend this base throws here, and the Throwable branch below catches
      // it, logs it and returns null.
      if (!(dialogBeanClass == null ? (dialogBeanClass = classForName("com.ibm.dmh.uiview.DmhViewDialogBean")) : dialogBeanClass).isAssignableFrom(beanClass)) {
        throw new IllegalArgumentException("dialogBean class doesn't extend DmhViewDialogBean.  name=" + className);
      }
      // Needs an accessible no-argument constructor; otherwise one of the catches below logs the
      // failure.
      dialogBean = (DmhViewDialogBean) beanClass.newInstance();
    } catch (NoClassDefFoundError cnfe) {
      DmhLog.writeAlways("DialogBean Class def error. name=" + className);
    } catch (ClassNotFoundException cnfe) {
      DmhLog.writeAlways("DialogBean cannot be loaded. name=" + className);
    } catch (InstantiationException ie) {
      DmhLog.writeAlways("DialogBean cannot be instantiated. name=" + className);
    } catch (IllegalAccessException iae) {
      DmhLog.writeAlways("DialogBean cannot be accessed. name=" + className);
    } catch (Throwable ex) {
      DmhLog.writeAlways("DialogBean exception. name=" + className, ex);
    }
    // Null whenever loading, checking or instantiating failed.
    return dialogBean;
  }

  /** ***************************************************************************
   * Utility methods helpful for dialogs
   *
   *************************************************************************** */

  /**
   * Session methods
   */
  public void setSessionString(String name, String value) {
    getRequest().getRequest().getSession().setAttribute(name, value);
  }

  public void setSessionInt(String name, int value) {
    // The int is stored as a String so that getSessionString and getSessionInt can read it back.
    getRequest().getRequest().getSession().setAttribute(name, String.valueOf(value));
  }

  public String getSessionString(String name, String defaultValue) {
    // The attribute is cast to String, so a non-String value under this name throws
    // ClassCastException.
    String result = (String) getRequest().getRequest().getSession().getAttribute(name);
    if (result == null) {
      result = defaultValue;
    }
    return result;
  }

  public int getSessionInt(String name, int defaultValue) {
    int result = defaultValue;
    String value = getSessionString(name, null);
    // A missing or empty value yields the default; for example, "" returns defaultValue.
    if ((value != null) && (value.length() > 0)) {
      try {
        // "42" parses to 42, while "4x" throws a DmhException that wraps the
        // NumberFormatException.
        result = Integer.valueOf(value).intValue();
      } catch (NumberFormatException e) {
        throw new DmhException("Converting request attribute to int.  name=" + name, e);
      }
    }
    return result;
  }

  /**
   * Request methods
   */
  public void setRequestString(String name, String value) {
    getRequest().getRequest().setAttribute(name, value);
  }

  public void setRequestInt(String name, int value) {
    getRequest().getRequest().setAttribute(name, String.valueOf(value));
  }

  public String getRequestString(String name, String defaultValue) {
    String result = (String) getRequest().getRequest().getAttribute(name);
    if (result == null) {
      result = defaultValue;
    }
    return result;
  }

  public int getRequestInt(String name, int defaultValue) {
    int result = defaultValue;
    // Reads the request attribute rather than a URL parameter, using the same parsing rules as
    // getSessionInt.
    String value = getRequestString(name, null);
    if ((value != null) && (value.length() > 0)) {
      try {
        result = Integer.valueOf(value).intValue();
      } catch (NumberFormatException e) {
        throw new DmhException("Converting request attribute to int.  name=" + name, e);
      }
    }
    return result;
  }

  static Class dialogBeanClass;

  static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException notFound) {
      // Turns the checked exception into an Error so this method can be called inside the
      // expressions in create.
      throw new NoClassDefFoundError(notFound.getMessage());
    }
  }
}
