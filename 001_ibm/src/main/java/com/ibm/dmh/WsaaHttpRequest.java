/*
 * Serves a servlet request with no container behind it. The overrides here answer attribute,
 * parameter, header and session calls from memory or with empty values, and every other call falls
 * through the wrapper to a proxy that throws.
 */
package com.ibm.dmh;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionContext;

/**
 * The request that WsaaContext hands to the UI code when no servlet container calls it: it has
 * no parameters, headers or query string, and keeps its attributes and its one session in memory.
 * Any other request method throws UnsupportedOperationException.
 */
public class WsaaHttpRequest extends HttpServletRequestWrapper {

  /**
   * A request method not overridden below reaches this handler, so UI code that starts using
   * another servlet call fails at run time with that method's name.
   */
  private static final InvocationHandler UNSUPPORTED = (proxy, method, args) -> {
    throw new UnsupportedOperationException("WsaaHttpRequest." + method.getName());
  };

  private final Map attributes = new HashMap();
  private HttpSession session = null;

  public WsaaHttpRequest() {
    // The wrapper requires a delegate request; a dynamic proxy supplies one whose only behavior is
    // UNSUPPORTED.
    super((HttpServletRequest) Proxy.newProxyInstance(WsaaHttpRequest.class.getClassLoader(),
        new Class[] {HttpServletRequest.class}, UNSUPPORTED));
  }

  public Object getAttribute(String name) {
    return attributes.get(name);
  }

  public Enumeration getAttributeNames() {
    // Enumerates a copy of the keys, so setting or removing attributes while enumerating does not
    // hit the HashMap's fail-fast iterator.
    return Collections.enumeration(new ArrayList(attributes.keySet()));
  }

  /** As in a servlet container, a null value removes the attribute. */
  public void setAttribute(String name, Object value) {
    if (value == null) {
      attributes.remove(name);
    } else {
      attributes.put(name, value);
    }
  }

  public void removeAttribute(String name) {
    attributes.remove(name);
  }

  public String getParameter(String name) {
    return null;
  }

  public String[] getParameterValues(String name) {
    return null;
  }

  public Map getParameterMap() {
    return Collections.EMPTY_MAP;
  }

  public Enumeration getParameterNames() {
    return Collections.enumeration(Collections.EMPTY_LIST);
  }

  public String getHeader(String name) {
    return null;
  }

  public String getQueryString() {
    return null;
  }

  public HttpSession getSession() {
    return getSession(true);
  }

  public HttpSession getSession(boolean create) {
    // The session is made on the first call with create true and reused after that;
    // getSession(false) before then returns null.
    if (session == null && create) {
      session = new Session();
    }
    return session;
  }

  /** The in-memory session of a WsaaHttpRequest. */
  private static class Session implements HttpSession {
    private final Map values = new HashMap();
    private final long created = System.currentTimeMillis();
    private final String id = "wsaa" + Integer.toHexString(System.identityHashCode(this));
    /**
     * The interval is only stored and returned; nothing here expires the session.
     */
    private int maxInactiveInterval = -1;

    public long getCreationTime() { return created; }
    public String getId() { return id; }
    /**
     * Nothing records access, so the last access time stays the creation time.
     */
    public long getLastAccessedTime() { return created; }
    public ServletContext getServletContext() { return null; }
    public void setMaxInactiveInterval(int interval) { maxInactiveInterval = interval; }
    public int getMaxInactiveInterval() { return maxInactiveInterval; }
    public HttpSessionContext getSessionContext() { return null; }
    public Object getAttribute(String name) { return values.get(name); }
    public Object getValue(String name) { return getAttribute(name); }
    public Enumeration getAttributeNames() { return Collections.enumeration(new ArrayList(values.keySet())); }
    public String[] getValueNames() { return (String[]) values.keySet().toArray(new String[0]); }
    /**
     * Unlike the request's setAttribute, a null value is stored rather than removing the name.
     */
    public void setAttribute(String name, Object value) { values.put(name, value); }
    public void putValue(String name, Object value) { setAttribute(name, value); }
    public void removeAttribute(String name) { values.remove(name); }
    public void removeValue(String name) { removeAttribute(name); }
    /**
     * Only clears the values: the request keeps this session object, and getSession returns it
     * again.
     */
    public void invalidate() { values.clear(); }
    public boolean isNew() { return false; }
  }
}
