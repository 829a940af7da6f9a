/*
 * Renders a help icon link to the configured help URL carrying this widget's key, optionally
 * opening it in a named target window.
 */
package com.ibm.dmh.ui;

import com.ibm.wsaa.util.ConfigMgr;

import org.w3c.dom.Element;

public class HelpWidget
{
	//-------------------------------------------------------------------------
	// Fields
	//-------------------------------------------------------------------------
    public String key;
    public String target;

	//-------------------------------------------------------------------------
	// Constructors
	//-------------------------------------------------------------------------
	public HelpWidget(Element element) {
		// DOM getAttribute yields an empty string for a missing attribute, so widgets built from
		// XML never get a null target.
		this(element.getAttribute("key"),element.getAttribute("target"));
	}
    public HelpWidget(String key,String target)
    {
        this.key = key;
        this.target = target;
    }
    //-----------------------------------------------------------
    public String toString()
    {
        // target must be non-null here; an empty target leaves out the target attribute, so the
        // link opens in the same window.
        return "<a href='" + ConfigMgr.get("Urls.Help") + "?key=" + key + "' " + 
        	(target.equals("") ? "" : "target='" + target + "'") + ">" +
        	"<img border=0 align='right' src='/" + ConfigMgr.get("Common.WsaaWebApp.webPath") + "/images/help_view.gif'/>" +
        	"</a>";
    }
    //-----------------------------------------------------------
    public String getHref()
    {
    	return ConfigMgr.get("Urls.Help") + "?key=" + key;
    }
}
