package com.ibm.dmh.model;

/**
 * Defines an interface for smart HTML links that contain other information about links
 * beside the HRef.
 */
public interface DmhIHTMLLink
{
    static final String copyright = "Licensed Material - Property of Example Corp.\n" + "5655-D92\n" + "(C) Copyright Example Corp. 2000, 2001\n" + "The source code for this program is not published or otherwise\n" + "divested of its trade secrets, irrespective of what has been\n" + "deposited with the U.S. Copyright Office.";

    /**
     * The plain getters and setters carry the parts needed to render the link as an href.
     */
    public String getCSSClass();

    public String getLinkText();

    public String getOnClick();

    public String getSectionText();

    public String getTarget();

    public String getURL();
    
    // Indicates whether or not this link should be available for customizers
    // to include on table pages.
    public boolean isAvailable();

    /**
     * Returns a string representation for the link so it can be printed out as a
     * href.
     */
    public String toString();

    public void setCSSClass(String cssClass);

    public void setLinkText(String linkText);

    public void setOnClick(String onClick);

    /**
     * Sets the value that getSectionText returns.
     */
    public void setSection(String section);

    public void setTarget(String target);

    public void setURL(String URL);
    
    
}
