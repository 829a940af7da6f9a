package com.ibm.dmh.model;

import java.io.PrintWriter;
import java.util.HashMap;

/**
 * Define the methods a JAVA classed assigned to an HTML link in the DMH_HTML_LINK
 * table must implement to be able to process and allow a user to customize the 
 * use of that HTML page.
 * 
 * The DEFAULT_ variables are used in the defaultValues hashmap params that are
 * passed to the handler class by the HTML Link manager.
 */
public interface DmhIHTMLLinkHandler extends DmhIHTMLLink
{

    static final String copyright = "Licensed Material - Property of Example Corp.\n"
            + "5655-D92\n"
            + "(C) Copyright Example Corp. 2000, 2001\n"
            + "The source code for this program is not published or otherwise\n"
            + "divested of its trade secrets, irrespective of what has been\n"
            + "deposited with the U.S. Copyright Office.";

    // Maps the various defaults and other useful information that are passed into
    // the link handler.
    public static final String DEFAULT_PAGE_TYPE_ID = "PAGE_TYPE_ID";
    public static final String DEFAULT_CMPNT_TYPE_ID = "CMPNT_TYPE_ID";
    /**
     * The COMPONENT value is a DmhComponent and may be null. All other values are Strings.
     */
    public static final String DEFAULT_COMPONENT = "COMPONENT";
    /**
     * Protocol, domain and port arrive already defaulted from configuration when the row left them
     * empty.
     */
    public static final String DEFAULT_PROTOCOL = "PROTOCOL";
    public static final String DEFAULT_DOMAIN = "DOMAIN";
    public static final String DEFAULT_PORT = "PORT";
    public static final String DEFAULT_PATH = "PATH";
    public static final String DEFAULT_LINK_TEXT = "LINK_TEXT";
    public static final String DEFAULT_TARGET = "TARGET";
    public static final String DEFAULT_CLASS_NAME = "CLASS_NAME";
    public static final String DEFAULT_SECTION_TEXT = "SECTION_TEXT";
    /**
     * The URL is built from protocol, domain, port and path only. No request parameters or
     * placeholder values are added to it.
     */
    public static final String DEFAULT_URL = "URL";
    public static final String DEFAULT_KEY = "KEY";
    
    /**
     * Sets the defaultValues hashmap as a result of a DMH_HTML_LINK table lookup
     * such that the handler can have them handy.
     */
    public void setDefaultValues(HashMap defaultValues);
    
    /**
     * Sets the link type ID associated with this link
     */
    public void setLinkTypeId(int linkTypeId);
    
    /**
     * Returns the link type ID associated with this link
     */
    public int getLinkTypeId();
    
    public String getLinkText();

    public String getTarget();

    public String getSectionText();

    public String getURL();

    public String getPageTitle();
    
    /**
     * Returns the component this link handler will display
     */
    public DmhComponent getComponent();

    public void renderPage(PrintWriter out);

}
