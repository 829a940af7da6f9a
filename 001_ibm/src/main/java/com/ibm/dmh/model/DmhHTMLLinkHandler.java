package com.ibm.dmh.model;

import com.ibm.dmh.util.DmhLog;
import com.ibm.dmh.util.DmhRequest;
import com.ibm.dmh.util.DmhURL;

import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

/**
 * Base class for link handlers that handle arbitrary URLs,
 * and those that create HTML on the fly.
 */
public abstract class DmhHTMLLinkHandler extends DmhHTMLLink implements DmhIHTMLLinkHandler {
	static final String copyright =
		"Licensed Material - Property of IBM\n5655-D92\n(C) Copyright IBM Corp. 2000, 2001\n"
            +"The source code for this program is not published or otherwise\n"
		    +"divested of its trade secrets, irrespective of what has been\n" 
		    +"deposited with the U.S. Copyright Office.";

	int cmpntTypeId = -1;
	DmhComponent component = null;
	DmhRequest dmhRequest;
	int linkTypeId = 0;
	HashMap defaultValues;

	/**
     * Gets the request for this page
     */
    public DmhRequest getRequest() {
    	return dmhRequest;
    }

    /**
	 * Constructor
	 */
	public DmhHTMLLinkHandler() {
		super("");
		dmhRequest = DmhRequest.currentRequest();
	}

	/**
	 * The page type id of this link handler
	 * @return the page type id
	 */
	public int getPageType() {
		return Integer.parseInt((String) defaultValues.get("PAGE_TYPE_ID"));
	}
	
	/**
	 * The set of default values can take part in the determination of the page content.
	 * @param defaultValues a map containing the link's default values.
	 */
	public void setDefaultValues(HashMap defaultValues) {
		this.defaultValues = defaultValues;
	}

	/**
	 * Gets one of the default values from the set of defaults being passed around.
	 * @return the default value associated with the specified key, null if it doesn't exist.
	 */
	public Object getDefaultValue(String name) {
		Object value = null;
		if (defaultValues != null) {
			value = defaultValues.get(name);
		}
		return value;
	}

	/**
	 * Gets one of the default values from the set of defaults being passed around.
	 * @return the default value associated with the specified key, null if it doesn't exist.
	 */
	public String getDefaultStringValue(String name) {
		return (String) getDefaultValue(name);
	}

	/**
	 * Sets the link type id of this link handler.
	 */
	public void setLinkTypeId(int linkTypeId) {
		this.linkTypeId = linkTypeId;
	}

	/**
	 * The type of link being handled.
	 */
	public int getLinkTypeId() {
		return linkTypeId;
	}

	public String getLinkText() {
		return (String) defaultValues.get("LINK_TEXT");
	}

	/**
	 * The component type ID of the default link being handled.
	 * @return the id, -1 if none specified or if it is an invalid value.
	 */
	public int getComponentTypeId() {
		if (cmpntTypeId == -1) {
			try {
				String strValue = (String) defaultValues.get("CMPNT_TYPE_ID");
				if (strValue != null) {
					cmpntTypeId = Integer.parseInt(strValue);
				}
			} catch (NumberFormatException e) {
				// Ignore this...cmpntTypeId stays -1 if this occurs.
			}
		}
		return cmpntTypeId;
	}

	/**
     * An identifier (e.g, name, number) for the component
     */
	public String getComponentKey() {
		return (String) defaultValues.get("KEY");
	}

	/**
     * Returns the related component object
     */
    public DmhComponent getComponent() {
    	// First use object if it exists
    	if(component==null) {
	    	component = (DmhComponent) defaultValues.get("COMPONENT");
		}
   	
	    // Next try to use definition values
    	if(component==null && getComponentTypeId() > 0 && getComponentKey() != null && !getComponentKey().equals("")){
   			component = DmhModel.makeComponent(dmhRequest, getComponentKey(), String.valueOf(getComponentTypeId()));
	    }
    	
        return component;
	}

	/**
	 * The target for a URL. This indicates which frame to load a URL into.
	 */
	public String getTarget() {
		return (String) defaultValues.get("TARGET");
	}

	/**
	 * A unique identifier (section name) for an area on a page.
	 * This identifies a section on a page that can be related to other
	 * resource information; for example, the anchor tag &lt;A NAME&gt;. 
	 */
	public String getSectionText() {
		 return (String) defaultValues.get("SECTION_TEXT");
	}

	/**
	 * The URL to invoke.
	 */
	public String getURL() {
		String url = "DmhPageServlet?pagetype=" + getJSPName();
		url += "&linkTypeId=" + linkTypeId;
		if(getComponentTypeId()>0){
			url += "&cmpntType=" + getComponentTypeId();
		}
		if(getComponentKey()!=null){
			url += "&key=" + encodeParameter(getComponentKey());
		}
		String projCtx = dmhRequest.getParameter("projCtx"); 
		if (projCtx!=null) {
			url+= "&projCtx="+encodeParameter(projCtx);
		}

		// Append Extra Parameters
		String extraParms = getURLParameters();
		if(extraParms != null && !extraParms.equals("")) {
			if(!extraParms.startsWith("&")){
				extraParms = "&"+extraParms;
			}
			url += extraParms;
		}
		
		// Turn into servlet URL
		url = dmhRequest.getDmhUrlBean().renderServletUrl(url); 

		return url;
	}

	/**
	 * URL-encodes a query parameter value
	 */
	private static String encodeParameter(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}

	/**
	 * The URL parameters for a URL defined in the db
	 */
	public String getURLParameters() {
		String defaultURL = getDefaultStringValue("URL");
		String parms = "";
		if(defaultURL!=null && defaultURL.length()!=0) {
			try {
				DmhURL url = new DmhURL(defaultURL);
				parms = url.getQuery();
			}
			catch(Throwable t){
				if (DmhLog.isEnabled)
					DmhLog.write("Getting URL parameters for custom link", t);
			}
		}
		return parms;
	}

	/**
	 * The JSP served when this type of related resource is requested
	 */
	public String getJSPName() {
		return "DmhCustomLink";
	}

	/**
	 * The page title
	 */
	public abstract String getPageTitle();

	/**
	 * Indicates whether the link should be made available to the browser.
	 * Whether it is or not may depend on processing that happens on the server side.
	 * @return defaults true. Can be overridden by derived classes.
	 */
	public boolean isAvailable() {
		return true;
	}

	/**
	 * This is the routine where the implementer of this interface will output
	 * the HTML content for the page.
	 * @param out, The output stream used to write the response back to the client.
	 */
	public abstract void renderPage(PrintWriter out);
}
