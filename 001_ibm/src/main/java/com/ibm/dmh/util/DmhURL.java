package com.ibm.dmh.util;

import com.ibm.dmh.uiview.DmhView;
import com.ibm.wsaa.util.ConfigMgr;
import com.ibm.wsaa.util.OrderedMap;
import com.ibm.wsaa.util.StringUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

/**
 * Represents a DMH URL. <P>
 * 
 * Provides the ability to modify, convert to string and clone DMH/WSAA URLs.
 * @see  DmhString
 */
public class DmhURL implements Cloneable {
////////////////////////////////////////////////////////////////////
    static final String copyright =
        "Licensed Material - Property of Example Corp\n"
            + "5655-D92\n"
            + "(C) Copyright Example Corp. 2000, 2001\n"
            + "The source code for this program is not published or otherwise\n"
            + "divested of its trade secrets, irrespective of what has been\n"
            + "deposited with the U.S. Copyright Office.";

////////////////////////////////////////////////////////////////////
    private static List urlInfoList = new ArrayList();
    /**
     * Root that getPath and prependServerPath put in front of paths, shared by all instances. It
     * stays empty until set directly or by setDefaultURLParts with isDefaultContextRoot.
     */
    private static String defaultContextRoot = "";

	/** A string representation of the URL. */
    String url;

	/** The URL protocol (scheme). */
    String protocol = "";

	/** The URL hostname. */
    String host = "";

	/** The URL port number. */
    int port = -1;

	/** The URL path. */
    StringBuffer path = new StringBuffer();

	/** The query string, not including the leading ? character. */
    StringBuffer queryString = new StringBuffer();

	/** Indicates the queryString string must be re-created. */
	boolean queryStringDirty = true;

	/** The query string as an ordered map. */
	OrderedMap queryMap = new OrderedMap();

	/** The URL reference or fragment value, not including the leading # character. */
    String fragment = "";

    /**
     * The parser depends on this numeric order. It advances with state++ and state += 2 and tests
     * state < STATE_QUERY, so renumbering or inserting a state changes which part a token lands
     * in.
     */
    private static final int STATE_PROTOCOL = 1;
    private static final int STATE_HOST = 2;
    private static final int STATE_PORT = 3;
    private static final int STATE_PATH = 4;
    private static final int STATE_QUERY = 5;
    private static final int STATE_FRAGMENT = 6;

////////////////////////////////////////////////////////////////////
    private static final String requestUrlKey = "com.ibm.dmh.util.DmhURL.RequestURL";

////////////////////////////////////////////////////////////////////
    public static void test(String urlString) {
        DmhURL url = new DmhURL(urlString);

        System.out.println("*************** test=" + urlString);

        System.out.println("url.toString()=" + url.toString());
        System.out.println("url.toAbsoluteURLString()=" + url.toAbsoluteURLString());
        System.out.println("url.toRelativeURLString()=" + url.toRelativeURLString());
        System.out.println("url.toServerRelativeURLString()=" + url.toServerRelativeURLString());
    }

////////////////////////////////////////////////////////////////////
    public static void main(String[] args) {
        System.out.println("DmhURL starting...");
        try {
            // Relative test URLs read the Common.WsaaWebApp keys, so config must be loaded before
            // they are built.
            ConfigMgr.load(".;config;c:\\dmh\\config");
            // ***** TEST *****
            DmhURL url = new DmhURL();
            setDefaultURLParts("WsaaWebApp", true, true);
            setDefaultURLParts("WsaaHelpWebApp", true, true);

            test("http://www.yahoo.com/?c=d&foo=bar&aURLParm=http%3A%2F%2Fwww.elsewhere.com#aRef");
            test("/dmh");
            test("http://localhost:9080/dmh/foobar");
            test("http://localhost:9080/dmh2/foobar");
            test("http://foo:80/dmh/servlet/DmhPageServlet?foo");
            test("http://localhost:9080/dmh/servlet/DmhPageServlet?foo");
            test("/dmh/servlet/DmhPageServlet?foo");
            test("servlet/DmhPageServlet?foo");
            test("DmhPageServlet?foo=1");
            test("http://localhost/dmh/servlet/DmhPageServlet?pagetype=foo");
            test("http://servlet/x/y/z?&foo=b/ar#frag");
            test("http://?#servlet/x/y/z?&foo=b/ar#frag");
            test("http://dom:10?#servlet/x/y/z?&foo=b/ar#frag");
            test("http://www.vendor.example/dmh/foo/?&foo=b/ar#frag");
            test("http://www.vendor.example:80/dmh/foo/?&foo=b/ar#frag");
            test("http://www.vendor.example:10/dmh/foo/?&foo=b/ar#frag");

            url = new DmhURL("http://www.vendor.example:10/dmh/foo/?&foo=b/ar#frag");

            test(url.toString());

            System.out.println("*******************************");

            url.setURL("http://:/dmh/foo/?&foo=b/ar#frag");
            url.setRef("foo");

            url.setURL("http://www.foo.com/servlet/dmh?a=b&c=d&e=f&schmancy=%5cn#foobar");
            url.removeQueryItem("c");
            url.addQueryItem("fancy", "http://asfd");
            System.out.println("fancy=" + url.getQueryItem("fancy"));
            System.out.println("fancy1=" + url.getQueryItem("fancy1"));
            System.out.println(url);
            url.setQuery("aa=bb&cc=dd");
            System.out.println("url=" + url);

            url = new DmhURL("http://www.vendor.example/dmh/servlet/DmhPageServlet?foo=bar");
            System.out.println("relativeURL=" + url.toRelativeURLString(false));

            System.out.println("*******************************");

            url = new DmhURL();
            System.out.println("defaultURL=" + url);
            url.setQuery("&a=b&c=d");

            test(url.toString());

            System.out.println("relativeURL=" + url.toRelativeURLString(false));

            System.out.println("*******************************");

            url = new DmhURL("http://www.yahoo.com?a=b&c=d");

            url.addQueryItem("foo", "bar");
            url.addQueryItem("aURLParm", "http://www.elsewhere.com");
            url.setRef("aRef");
            url.removeQueryItem("a");

            System.out.println(url);

            System.out.println("*******************************");

            url =
                new DmhURL(
                    "http://localhost/dmh/servlet/DmhPageServlet?pagetype=DmhInventory&dmhRequest=&foo=x");
            System.out.println("url=" + url);
            url.removeQueryItem("page");
            url.removeQueryItem("jump");
            System.out.println(url);

            System.out.println("*******************************");

            url =
                new DmhURL(
                    "http://localhost/dmh/servlet/DmhPageServlet?a=1&abc=2&b=3&aa=4&pagetype=DmhInventory&dmhRequest=&foo=x");
            System.out.println("url=" + url);
            url.removeQueryItem("page");
            url.removeQueryItem("jump");
            url.removeMatchingQueryItems("a*");
            test(url.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

////////////////////////////////////////////////////////////////////
    /**
     * Stores the set of parts that are used to build the URL for a DMH web application.
     * @see com.ibm.dmh.util.DmhURL
     */
    public static class URLInfo {
        String protocol = "";
        String host = "";
        int port = -1;
        String contextRoot = "";
        boolean isServerRelativeURLs = false;

        URLInfo(
            String protocol,
            String host,
            int port,
            String contextRoot,
            boolean isServerRelativeURLs) {
            this.protocol = protocol;
            this.host = host;
            this.port = port;
            this.contextRoot = contextRoot;
            this.isServerRelativeURLs = isServerRelativeURLs;
        }
    }

////////////////////////////////////////////////////////////////////
    /**
     * Create an empty DMH URL.
     */
    public DmhURL() {
        // A null url leaves every part empty and reads no config.
        setURL(null);
    }

    /**
     * Create a DMH URL with the specified value.
     * @param url The URL value
     */
    public DmhURL(String url) {
        setURL(url);
    }

////////////////////////////////////////////////////////////////////
    /**
     * Initializes the internal URL structure with the specified url string.
     * @param url A well formed URL string.
     * @throws  DmhException Thrown if a MalformedURLException is caught.
     */
    public void setURL(String url) {
        // Every parsed part is cleared first because initialize appends to the path and query
        // buffers. protocol is left as is here; initialize overwrites it for any non-null url, and
        // a null url keeps the previous value.
        this.url = url;
        host = "";
        port = -1;
        path.setLength(0);
        queryString.setLength(0);
        queryMap.clear();
        fragment = "";
        queryStringDirty = true;

        // The query map is built from the queryString that initialize fills, so this order is
        // required.
        initialize();
        initializeQueryMap();
    }

////////////////////////////////////////////////////////////////////
    /**
     * Creates and returns a copy of this object.
     * @see java.lang.Cloneable
     */
    protected Object clone() throws CloneNotSupportedException {
        // Built through new DmhURL() rather than super.clone so that the buffers and the map are
        // new objects; editing the copy leaves this instance unchanged.
        DmhURL url = new DmhURL();

        url.url = this.url;
        url.protocol = protocol;
        url.host = host;
        url.port = port;
        url.path = new StringBuffer(path.toString());
        url.queryString = new StringBuffer(queryString.toString());
        url.queryMap.putAll(queryMap);
        url.fragment = fragment;
        url.queryStringDirty = queryStringDirty;

        return url;
    }

////////////////////////////////////////////////////////////////////
    private void initialize() {
        if (url == null)
            return;

        URL testURL = null;
        int state = STATE_PROTOCOL;

        // Test the URL so we can provide an error message if the
        // URL has an error.  The URL API will accept a servlet name
        // as the protocol but our parser has to accept path elements
        // as the protocol.
        try {
            String testURLText = url;

            if (testURLText.startsWith("/")) {
                testURLText = "http://:" + testURLText;
                state = STATE_PATH;
            } else if (
                !testURLText.startsWith("http://") && !testURLText.startsWith("https://")) {
                testURLText = "http://:/" + testURLText;
                if (url.indexOf('/') > -1 || url.indexOf('?') > -1)
                    state = STATE_PATH;
                else
                    state = STATE_QUERY;
            }

            testURL = new URL(testURLText);
        } catch (MalformedURLException e) {
            throw new DmhException("url=" + url + ":" + testURL, e);
        }

        // url not in absolute format so set default protocol, host
        // and port.
        if (state != STATE_PROTOCOL) {
            // Relative urls take protocol, host and port from the Common.WsaaWebApp config keys;
            // absolute urls get them only from their own text.
            port = ConfigMgr.getInt("Common.WsaaWebApp.port");
            protocol = ConfigMgr.get("Common.WsaaWebApp.protocol");
            host = ConfigMgr.get("Common.WsaaWebApp.hostname");
        }

        boolean skip, rest = false;

        StringTokenizer tokens = new StringTokenizer(url, ":/?#", true);
        String token = null;
        while (tokens.hasMoreTokens()) {
            skip = false;
            token = tokens.nextToken();
            // After the first '#', every later token is appended to the fragment as is, delimiters
            // included; "x#a?b#c" gives fragment "a?b#c".
            if (rest) {
                rest = true;
            } else if (token.equals("?") && state < STATE_QUERY) {
                state = STATE_QUERY;
                skip = true;
            } else if (token.equals("#")) {
                state = STATE_FRAGMENT;
                skip = true;
            } else if (token.equals(":")) {
                if (state == STATE_HOST) {
                    state++;
                    skip = true;
                } else if (state == STATE_PROTOCOL && tokens.hasMoreTokens()) {
                    String s1 = tokens.nextToken();
                    if (tokens.hasMoreTokens()) {
                        String s2 = tokens.nextToken();
                        if (s1.equals("/") && s2.equals("/")) {
                            state++;
                            skip = true;
                            token = s2;
                        }
                    }
                }
            } else if (token.equals("/")) {
                // A '/' ends the port and moves to the path, or jumps from host straight to path
                // when no port was given. The slash itself is not skipped, so the path keeps its
                // leading '/'.
                if (state == STATE_PORT)
                    state++;
                if (state == STATE_HOST)
                    state += 2;
            }
            if (skip == false) {
                switch (state) {
                    case STATE_PROTOCOL :
                        protocol = token;
                        break;
                    case STATE_HOST :
                        host = token;
                        break;
                    case STATE_PORT :
                        // A port that is not a decimal integer makes Integer.parseInt throw
                        // NumberFormatException out of the constructor or setURL.
                        port = Integer.parseInt(token);
                        break;
                    case STATE_PATH :
                        path.append(token);
                        break;
                    case STATE_QUERY :
                        queryString.append(token);
                        break;
                    case STATE_FRAGMENT :
                        rest = true;
                        fragment += token;
                        break;
                }
            }
        }
    }

////////////////////////////////////////////////////////////////////
    /*
     * Parse the query string, if any, and fill queryMap.
     */
    private void initializeQueryMap() {
    	queryMap.clear();
    	
        if (queryString.length() == 0)
            return;
        
        // Marked dirty so getQuery rebuilds the text from the decoded map in one encoding rather
        // than returning the text as given.
        queryStringDirty = true;
        
        // Names follow '&' (the initial "&" lets the first token be a name) and values follow '='.
        // Each pair is decoded and stored at the next '&' and once more at the end. "a=1&b&=c"
        // stores a="1" and b="" and drops the nameless "c"; in "a=b=c" the last value wins, so
        // a="c".
        StringTokenizer tokens = new StringTokenizer(queryString.toString(), "&=", true);

        String token = "&";
        String name = null;
        String value = null;
        String prevToken = "";

        while (tokens.hasMoreTokens()) {

            prevToken = token;
            token = tokens.nextToken();

            if (token.equals("&")) {
                try {
                    if (name != null)
                        name = DmhURLDecoder.dmhDecode(name);
                    if (value != null)
                        value = DmhURLDecoder.dmhDecode(value);
                } catch (Exception e) {
                    // A value that cannot be decoded aborts the parse; items stored before it stay
                    // in the map.
                    throw new DmhException("Decoding URL parameter", e);
                }

                addQueryItem(name, value);
                name = null;
                value = null;
            }

            else if (token.equals("=")) {
                continue;
            }

            else if (prevToken.equals("=")) {
                value = token;
            }

            else if (prevToken.equals("&")) {
                name = token;
            }
        }

        try {
            if (name != null)
                name = DmhURLDecoder.dmhDecode(name);
            if (value != null)
                value = DmhURLDecoder.dmhDecode(value);
        } catch (Exception e) {
            throw new DmhException("Decoding URL parameter", e);
        }

        addQueryItem(name, value);
    }

////////////////////////////////////////////////////////////////////
    /**
     * Retrieve the value of a query item.
     */
    public String getQueryItem(String name) {
        return (String) queryMap.get(name);
    }

////////////////////////////////////////////////////////////////////
    /**
     * Retrieve the value of a query item, using the default value if not found.
     */
    public String getQueryItem(String name, String defaultValue) {
        String result = (String) queryMap.get(name);

        if (result == null)
            result = defaultValue;

        return result;
    }

////////////////////////////////////////////////////////////////////
    /**
     * getQueryItemInt - Retrieves the value of a query item as an int
     * @param   name The name of the query item to retrieve
     * @return  The value associated with the query item
     * @see    com.ibm.dmh.util.DmhURL#getQueryItem(String name)
     */
    public int getQueryItemInt(String name) {
        return getQueryItemInt(name, -1);
    }

////////////////////////////////////////////////////////////////////
    /**
     * getQueryItemInt - Retrieves the value of a query item as an int
     * @param   name The name of the query item to retrieve
     * @return  The value associated with the query item
     * @see    com.ibm.dmh.util.DmhURL#getQueryItem(String name)
     */
    public int getQueryItemInt(String name, int defaultValue) {
        String resultStr = getQueryItem(name);
        int result = -1;

        if (resultStr != null) {
            try {
                // Missing or non-integer values give defaultValue, so "12x" returns defaultValue;
                // the one-argument form uses -1.
                result = Integer.valueOf(resultStr).intValue();
            } catch (Throwable t) {
                result = defaultValue;
            }
        } else {
            result = defaultValue;
        }

        return result;
    }

////////////////////////////////////////////////////////////////////
	/**
	 * Add or modify a query item, placing it first.
	 */
    public void addQueryItemFirst(String name, String value) {
        // A null name is ignored and a null value is stored as the empty string; the query text is
        // rebuilt on the next getQuery.
        if (name != null) {
            if (value == null)
                value = "";

			queryMap.insertFirst(name, value);
			name = null;
			value = null;

			// Query string needs to be regenerated on next retrieval
			queryStringDirty = true;
		}
	}

////////////////////////////////////////////////////////////////////
	/**
	 * Add or modify a query item.
	 */
    public void addQueryItem(String name, String value) {
        // A null name is ignored and a null value is stored as the empty string; the query text is
        // rebuilt on the next getQuery.
        if (name != null) {
            if (value == null)
                value = "";

			queryMap.put(name, value);
			name = null;
			value = null;

			// Query string needs to be regenerated on next retrieval
			queryStringDirty = true;
		}
	}

    /**
     * Remove all query items whose names match the specified pattern.
     * @return  The number of query items removed
     */
    public int removeMatchingQueryItems(String name) {
    	int removed = 0;
        // Keys are copied so items can be removed while looping; the result counts removed items.
        List keys = new ArrayList(queryMap.keySet());
    	
        Iterator i = keys.iterator();
        while (i.hasNext()) {
        	String key = (String) i.next();
            if (DmhString.isLike(key, name)) {
                removeQueryItem(key);
                ++removed;
            }
        }
        
        return removed;
    }
    
////////////////////////////////////////////////////////////////////
    /**
     * Remove a query item and return the value if found.
     */
    public String removeQueryItem(String name) {
        Object result = queryMap.remove(name);

		if (result != null)
	        queryStringDirty = true;

        return (String) result;
    }

////////////////////////////////////////////////////////////////////
    /**
     * Remove all query items.
     */
    public void removeAllQueryItems() {
        if (queryMap.size() > 0) {
            queryMap.clear();
            queryStringDirty = true;
        }
    }

////////////////////////////////////////////////////////////////////
    /**
     * getProtocol - Retrieves the URL protocol (scheme)
     * @return  The URL protocol.
     */
    public String getProtocol() {
        // An empty protocol is replaced by "http" and stored, so reading it, including through
        // toAbsoluteURLString or getGetMatchingURLInfo, changes the field.
        if (protocol.length() == 0)
            protocol = "http";

        return protocol;
    }

////////////////////////////////////////////////////////////////////
    /**
     * setProtocol - Sets the URL protocol (scheme).  Most URLs use
     * either "http" or "https".  Applications may define their own
     * protocol scheme.
     * @param  protocol The URL protocol (scheme).
     */
    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

////////////////////////////////////////////////////////////////////
    /**
     * getHost - Retrieves the URL hostname
     * @return  The URL host name.
     */
    public String getHost() {
        if (host.length() == 0)
            host = "";

        return host;
    }

////////////////////////////////////////////////////////////////////
    /**
     * setHost - Sets the URL hostname
     * @param  host The URL host name.
     */
    public void setHost(String host) {
        this.host = host;
    }

////////////////////////////////////////////////////////////////////
    /**
     * getPort - Retrieves the URL port number
     * @return  The URL port number
     */
    public int getPort() {
        return port;
    }

////////////////////////////////////////////////////////////////////
    /**
     * setPort - Sets the URL port number
     * @param  port The URL port number
     */
    public void setPort(int port) {
        this.port = port;
    }

////////////////////////////////////////////////////////////////////
    /**
     * Retrieves the URL path
     * @return  The URL path
     */
    public String getPath() {
        // This getter rewrites the stored path. A path with no '/' before any '?' gets the default
        // context root and a '/' put in front, so with root "dmh" the path "DmhPageServlet"
        // becomes "dmh/DmhPageServlet" and "/dmh/DmhPageServlet" is returned. It then contains a
        // slash, so repeated calls add nothing. An empty path returns "/".
        String url = null;

        if (path.length() > 0) {
            // Get index of query string element
            int q = path.indexOf("?");
            q = q > -1 ? q : path.length();

            // Check for path starts with context root
            int slash = path.indexOf("/");
            if (slash == -1 || slash > q) {
                // Prepend context root
                String webPath = getDefaultContextRoot();

                if (path.length() == 0 || path.charAt(0) != '/')
                    path.insert(0, '/');

                path.insert(0, webPath);
            }
        }

        if (path.length() != 0 && path.charAt(0) == '/')
            url = path.toString();
        else
            url = "/" + path;

        return url;
    }

////////////////////////////////////////////////////////////////////
    /**
     * Sets the URL path.
     * @param  path The URL path
     */
    public void setPath(String path) {
        this.path.setLength(0);
        this.path.append(path);
    }

////////////////////////////////////////////////////////////////////
    /**
     * Retrieves the query string
     * @return  The URL query portion
     */
    public String getQuery() {
		// Rebuilt lazily from the map whenever an item changed. Every pair is written as
		// name=value, so an empty value keeps its '='; {a:"1", b:""} gives "a=1&b=".
		if (queryStringDirty)
		{
			queryStringDirty = false;
			queryString.setLength(0);
			
			Iterator i = queryMap.keySet().iterator();
			while (i.hasNext()) {
				String name = (String) i.next();
	            String value = (String) queryMap.get(name);
	
	            name = DmhURLEncoder.dmhEncode(name);
	            value = DmhURLEncoder.dmhEncode(value);
	
	            if (queryString.length() > 0)
	                queryString.append("&");
	
	            queryString.append(name);
	            queryString.append("=");
	            queryString.append(value);
			}
		}
		
        return queryString.toString();
    }

////////////////////////////////////////////////////////////////////
    /**
     * Retrieves the query item names
     * @return  A list containing the query item names
     */
    public List getQueryNames() {
        return queryMap.keyList();
    }

////////////////////////////////////////////////////////////////////
    /**
     * Sets the URL query string.
     * @param  queryString The URL query string
     */
    public void setQuery(String queryString) {
        // Replaces all items with those parsed from the text. StringBuffer.append turns null into
        // the text "null", which becomes an item named "null".
        this.queryString.setLength(0);
        this.queryString.append(queryString);

		initializeQueryMap();
	}

////////////////////////////////////////////////////////////////////
    /**
     * Retrieves the URL fragment or reference value.
     * @return  The URL fragment or reference string
     */
    public String getRef() {
        return fragment;
    }

////////////////////////////////////////////////////////////////////
    /**
     * Sets the URL fragment or reference value.
     * @param  fragment The URL fragment
     */
    public void setRef(String fragment) {
        this.fragment = fragment;
    }

////////////////////////////////////////////////////////////////////
    /**
     * Prepend the "/" + context root to a server relative URL.
     * @return  The server relative URL
     */
    public static String prependServerPath(String text) {
        // With root "dmh", "x" becomes "/dmh/x" and "" becomes "/dmh"; with an empty root, "x"
        // becomes "/x" and "" stays "".
        StringBuffer buffer = new StringBuffer(text);

        String webPath = getDefaultContextRoot();
        if (buffer.length() > 0
            && !text.startsWith("/")
            && !webPath.endsWith("/")) {
            buffer.insert(0, '/');
        }

        buffer.insert(0, webPath);

        if (buffer.length() > 0 && buffer.charAt(0) != '/') {
            buffer.insert(0, '/');
        }

        return buffer.toString();
    }

////////////////////////////////////////////////////////////////////
    /**
     * Generate a context relative URL.
     * @return  The context relative URL
     */
    public String toRelativeURLString() {
        return toRelativeURLString(false);
    }

////////////////////////////////////////////////////////////////////
    /**
     * Generate a server relative URL.
     * @return  The server relative URL
     */
    public String toServerRelativeURLString() {
        return toRelativeURLString(true);
    }

////////////////////////////////////////////////////////////////////
    /**
     * Generate a relative URL, optionally stripping the matching context root.
     * @return  The relative URL
     */
    private String toRelativeURLString(boolean isIncludeContextRoot) {
        StringBuffer buffer = new StringBuffer();

        // Build the URL
        if (getPath().length() > 0) {
            buffer.append(getPath());
        }

        if (getQuery().length() > 0) {
            buffer.append("?");
            buffer.append(getQuery());
        }

        if (getRef().length() > 0) {
            buffer.append("#");
            buffer.append(getRef());
        }

        // false strips the context root of the matching URLInfo; true keeps the path from the
        // server root.
        if (!isIncludeContextRoot) {
            URLInfo urlInfo = getGetMatchingURLInfo();

            if (urlInfo != null) {
                String base = urlInfo.contextRoot;

                // Only a leading "/" + root + "/" is stripped, so "/dmh/servlet/X?a=b" with root
                // "dmh" becomes "servlet/X?a=b", while "/dmh?a=b" is left whole.
                if (buffer.length() >= (base.length() + 2))
                    if (buffer.substring(0, base.length() + 2).equals("/" + base + "/"))
                        buffer.delete(0, base.length() + 2);
            }
        }

        return buffer.toString();
    }

////////////////////////////////////////////////////////////////////
    /**
     * generate hidden HTML form field elements for query parameters.
     */
    public String toHiddenFormFields() {
        StringBuffer result = new StringBuffer();

        Iterator i = getQueryNames().iterator();
        while (i.hasNext()) {
            String name = (String) i.next();
            String value = getQueryItem(name);

            // Values are the decoded items, escaped for markup rather than URL-encoded, since form
            // submission encodes them again.
            value = DmhView.toXMLSafeString(value);

			result.append("<INPUT type=\"HIDDEN\" name=\"").append(DmhView.toXMLSafeString(name)).append("\" value=\"").append(value).append("\"/>\n");
        }

        return result.toString();
    }

////////////////////////////////////////////////////////////////////
    /**
     * Generate an absolute URL
     * @return  The fully qualified URL
     */
    public String toAbsoluteURLString() {
        StringBuffer buffer = new StringBuffer();

        // Build the URL
        if (getProtocol().length() > 0) {
            buffer.append(getProtocol());
            buffer.append("://");
        }

        if (getHost().length() > 0) {
            buffer.append(getHost());
        }

        boolean addedPort = false;
        // The port is written only for http or https when it differs from 80 or 443; for any other
        // protocol it is never written.
        if (getPort() != -1) {
            if ((getProtocol().equals("http") && getPort() != 80)
                || (getProtocol().equals("https") && getPort() != 443)) {
                buffer.append(":");
                buffer.append(getPort());
                addedPort = true;
            }
        }
        if (!addedPort && getHost().equals("")) {
            buffer.append(":");
        }

        if (!getPath().equals("")) {
            buffer.append(getPath());
        }

        if (!getQuery().equals("")) {
            buffer.append("?");
            buffer.append(getQuery());
        }

        if (!getRef().equals("")) {
            buffer.append("#");
            buffer.append(getRef());
        }

        return buffer.toString();
    }

////////////////////////////////////////////////////////////////////
    /**
     * Generate a server relative or absolute URL, depending on the matching URL info.
     * @return  The URL string
     */
    public String toString() {
        String result = "";

        URLInfo urlInfo = getGetMatchingURLInfo();

        boolean isUseServerRelativeURLs = urlInfo == null ? false : urlInfo.isServerRelativeURLs;

        // Server-relative output only when a registered entry matches and asks for it; when none
        // matches, the absolute form is used.
        result = isUseServerRelativeURLs
            ? toServerRelativeURLString()
            : toAbsoluteURLString();

        return result;
    }

////////////////////////////////////////////////////////////////////
    /**
     * getCurrentServletURL - returns a DmhURL for the currently executing servlet
     * @return  A DmhURL instance representing the servlet
     */
    public static DmhURL getCurrentServletURL() {
        return getRequestURL();
    }

////////////////////////////////////////////////////////////////////
    /**
     * Returns the request URL
     * @param  includeQueryItems flag indicating includes query items in result (true), removes query items from result (false)
     * @return  The DmhURL matching the HttpServletRequest
     * @see javax.servlet.http.HttpServletRequest
     */
    public static DmhURL getRequestURL(boolean includeQueryItems) {
        DmhURL url = getRequestURL();

        if (!includeQueryItems) {
            // Only the returned clone loses its items; the cached request URL keeps them.
            url.removeAllQueryItems();
        }

        return url;
    }

////////////////////////////////////////////////////////////////////
    /**
     * Returns the request URL
     * @return  The DmhURL matching the HttpServletRequest
     * @see javax.servlet.http.HttpServletRequest
     */
    public static DmhURL getRequestURL() {
        DmhRequest dmhRequest = DmhRequest.currentRequest();
        // Built once per request and cached as a request attribute. A clone is returned so callers
        // can change it without altering what later callers get.
        DmhURL result = (DmhURL) dmhRequest.getRequest().getAttribute(requestUrlKey);

        if (result == null) {
            result = getCurrentURL();
            dmhRequest.getRequest().setAttribute(requestUrlKey, result);
        }

        DmhURL url = null;
        try {
            // The clone shown here does not throw it; the catch only satisfies the declared
            // checked exception.
            url = (DmhURL) result.clone();
        } catch (CloneNotSupportedException e) {
            throw new DmhException("Cloning DmhURL instance", e);
        }
        
        return url;
    }

////////////////////////////////////////////////////////////////////
    /**
     * Sets the Request URL
     * @see javax.servlet.http.HttpServletRequest
     */
    public static void setRequestURL(DmhURL setTo) {
        // Stores the instance itself, so later changes to setTo show in every following
        // getRequestURL; null makes the next call rebuild from the request.
        DmhRequest.currentRequest().getRequest().setAttribute(requestUrlKey, setTo);
    }

////////////////////////////////////////////////////////////////////
    /**
     * Returns the URL for the DMH Page Servlet.
     * @return  A DmhURL for the DmhPageServlet
     */
    public static DmhURL getServletURL() {
        DmhURL url = getBaseURL();

        String webPath = url.getPath();
        // With webPath "dmh" the path "/dmh" becomes "/dmh/DmhPageServlet".
        webPath += "/DmhPageServlet";
        url.setPath(webPath);

        return url;
    }

////////////////////////////////////////////////////////////////////
    /**
     * getBaseURL - creates a DmhURL to be used to build other DmhURLs
     * @return  A DmhURL to be used to build DmhURLs
     */
    public static DmhURL getBaseURL() {
        return getBaseURL("");
    }

////////////////////////////////////////////////////////////////////
    /**
     * getBaseURL - creates a DmhURL to be used to build other DmhURLs
     * @return  A DmhURL to be used to build DmhURLs
     */
    public static DmhURL getBaseURL(String extraPathInfo) {
        DmhURL url = new DmhURL();

        int port = ConfigMgr.getInt("Common.WsaaWebApp.port", -1);
        String protocol = ConfigMgr.get("Common.WsaaWebApp.protocol");
        String host = ConfigMgr.get("Common.WsaaWebApp.hostname");
        String webPath = ConfigMgr.get("Common.WsaaWebApp.webPath");
        // With webPath "dmh" and extraPathInfo "/x" the path is "/dmh/x". The port is set only
        // when configured; otherwise it stays -1.
        webPath = "/" + webPath + extraPathInfo;

        url.setProtocol(protocol);
        url.setHost(host);
        if (port != -1)
            url.setPort(port);
        url.setPath(webPath);

        return url;
    }

////////////////////////////////////////////////////////////////////
    /**
     * getCurrentURL - returns the DmhURL that (similair) triggered the current activity
     * @return  A DmhURL for the currently executing servlet
     */
    public static DmhURL getCurrentURL() {
        DmhRequest dmhRequest = DmhRequest.currentRequest();
        HttpServletRequest req = dmhRequest.getRequest();
        StringBuffer url = new StringBuffer();
        String scheme = ConfigMgr.get("Common.WsaaWebApp.protocol");
        String hostname = ConfigMgr.get("Common.WsaaWebApp.hostname");
        int port = ConfigMgr.getInt("Common.WsaaWebApp.port");
        String urlPath = ConfigMgr.get("Common.WsaaWebApp.webPath");
        // The raw query text is appended here and decoded by the parser in the constructor.
        String urlParms = req.getQueryString();
        String reqURI = req.getRequestURI();
        // Only the last segment of the request URI is kept and joined to the configured webPath,
        // so "/ctx/servlet/DmhPageServlet" with webPath "dmh" becomes ".../dmh/DmhPageServlet".
        // Scheme, host and port also come from config, not the request.
        int lastSlash = reqURI.lastIndexOf('/');
        String slashServlet = reqURI.substring(lastSlash);

        url.append(scheme);
        url.append("://");
        url.append(hostname);
        // && binds tighter than ||, so the port is added only for http other than 80 or https
        // other than 443.
        if (scheme.equals("http") && port != 80 || scheme.equals("https") && port != 443) {
            url.append(':');
            url.append(port);
        }
        url.append("/");
        url.append(urlPath);
        url.append(slashServlet);
        if (urlParms != null)
            url.append("?").append(urlParms);

        DmhURL urlResult = new DmhURL(url.toString());

        // remove any message parms from the request
        urlResult.removeMessageQueryItems();

        return urlResult;
    }

////////////////////////////////////////////////////////////////////
	/**
	 * Remove all message query items from the URL.
	 */
    public void removeMessageQueryItems() {
        // Nothing is removed unless msgId is non-empty; msgToken0 through msgToken(N-1) go only
        // when msgTokens gives N. A non-numeric msgTokens counts as 0.
        String msgId = getQueryItem("msgId");

        if (msgId != null && msgId.length() > 0) {

            removeQueryItem("msgId");

            String msgTokensStr = getQueryItem("msgTokens");
            if (msgTokensStr != null && msgTokensStr.length() > 0) {
                removeQueryItem("msgTokens");

                int msgTokens = StringUtils.getInt(msgTokensStr, 0);

                // Keys are copied first because removeQueryItem changes the map during the loop.
                List keys = new ArrayList(queryMap.keySet());
                Iterator k = keys.iterator();
                while (k.hasNext()) {
                    String key = (String) k.next();
                    if (key.startsWith("msgToken")
                        && isMessageTokenIndex(key.substring("msgToken".length()), msgTokens)) {
                        removeQueryItem(key);
                    }
                }
            }
        }
    }

    private static boolean isMessageTokenIndex(String suffix, int count) {
        try {
            int i = Integer.parseInt(suffix);
            // The round trip through String.valueOf rejects other spellings of a number, so "01"
            // and "+1" do not count as index 1.
            return i >= 0 && i < count && suffix.equals(String.valueOf(i));
        } catch (NumberFormatException e) {
            return false;
        }
    }

////////////////////////////////////////////////////////////////////
    /**
     * Sets the default context root.
     * @param  contextRoot The context root
     */
    public static void setDefaultContextRoot(String contextRoot) {
        defaultContextRoot = contextRoot;
    }

////////////////////////////////////////////////////////////////////
    /**
     * Gets the default context root.
     * @return  The context root
     */
    public static String getDefaultContextRoot() {
        return defaultContextRoot;
    }

////////////////////////////////////////////////////////////////////
    /**
     * Sets the defaults to use for url generation
     * @return  The URLInfo instance generated
     * @see URLInfo
     */
    public static URLInfo setDefaultURLParts(
        String commonCfgSection,
        boolean isUseServerRelativeURLs) {
        return DmhURL.setDefaultURLParts(
            commonCfgSection,
            isUseServerRelativeURLs,
            false);
    }

////////////////////////////////////////////////////////////////////
    /**
     * Sets the defaults to use for url generation
     * @return  The URLInfo instance generated
     * @see URLInfo
     */
    public static URLInfo setDefaultURLParts(
        String commonCfgSection,
        boolean isUseServerRelativeURLs,
        boolean isDefaultContextRoot) {

        // Check for default via config
        String test =
            ConfigMgr.get(
                new StringBuffer()
                    .append("Common.")
                    .append(commonCfgSection)
                    .append(".absoluteURLs")
                    .toString(),
                "");
        // A non-empty Common.<section>.absoluteURLs setting overrides the caller's flag; true
        // there means absolute URLs.
        if (!StringUtils.isEmpty(test)) {
            // Set based on config param
            boolean absoluteURLs =
                ConfigMgr.getBoolean(
                    new StringBuffer()
                        .append("Common.")
                        .append(commonCfgSection)
                        .append(".absoluteURLs")
                        .toString(),
                    false);
            isUseServerRelativeURLs = !absoluteURLs;
        }

        // Each part falls back to the matching Common.WsaaWebApp key when the section has none.
        // contextRoot is taken from webPath and is matched as "/" + contextRoot.
        URLInfo urlInfo =
            new URLInfo(
                ConfigMgr.get(
                    new StringBuffer()
                        .append("Common.")
                        .append(commonCfgSection)
                        .append(".protocol")
                        .toString(),
                    ConfigMgr.get("Common.WsaaWebApp.protocol")),
                ConfigMgr.get(
                    new StringBuffer()
                        .append("Common.")
                        .append(commonCfgSection)
                        .append(".hostname")
                        .toString(),
                    ConfigMgr.get("Common.WsaaWebApp.hostname")),
                ConfigMgr.getInt(
                    new StringBuffer()
                        .append("Common.")
                        .append(commonCfgSection)
                        .append(".port")
                        .toString(),
                    ConfigMgr.getInt("Common.WsaaWebApp.port", -1)),
                ConfigMgr.get(
                    new StringBuffer()
                        .append("Common.")
                        .append(commonCfgSection)
                        .append(".webPath")
                        .toString(),
                    ConfigMgr.get("Common.WsaaWebApp.webPath")),
                isUseServerRelativeURLs);

        // Entries are only ever appended and are shared by every DmhURL; registering the same
        // section twice adds a second entry that the first one shadows during matching.
        urlInfoList.add(urlInfo);

        if (isDefaultContextRoot) {
            setDefaultContextRoot(urlInfo.contextRoot);
        }

        return urlInfo;
    }

////////////////////////////////////////////////////////////////////
    /**
     * getGetMatchingURLInfo - Looks through the URLInfo instances to locate the one whose values match the current URL
     * @return  The found instance
     * @see    URLInfo
     */
    public URLInfo getGetMatchingURLInfo() {
        // The first registered entry that fits wins. An empty host or port -1 on this URL matches
        // any entry. The path must equal "/" + contextRoot or start with "/" + contextRoot + "/",
        // so "/dmh2/foobar" does not match root "dmh".
        URLInfo result = null;

        Iterator i = urlInfoList.iterator();
        while (result == null && i.hasNext()) {
            URLInfo info = (URLInfo) i.next();

            if ((info.protocol.equals(getProtocol())
                || StringUtils.isEmpty(getProtocol()))
                && (info.host.equals(getHost()) || StringUtils.isEmpty(getHost()))
                && (info.port == getPort() || getPort() == -1)
                && (getPath().equals("/" + info.contextRoot)
                    || getPath().startsWith("/" + info.contextRoot + "/"))) {
                result = info;
            }
        }

        return result;
    }
}
