/*
 * Builds a page whose content comes from an HTML link handler chosen by the linkTypeId URL
 * parameter. The request is captured in the constructor, and getCustomLinkHandler looks the
 * handler up once and caches it. The titles are derived from the handler and fall back to empty
 * text on any failure. renderPage passes the page body to the handler.
 */
package com.ibm.dmh.uiview;

import com.ibm.dmh.model.DmhComponent;
import com.ibm.dmh.model.DmhHTMLLinkManager;
import com.ibm.dmh.model.DmhIHTMLLinkHandler;
import com.ibm.dmh.util.DmhRequest;

import java.io.PrintWriter;

public class DmhViewPageCustomLink
	{
	static final String  copyright =
		"Licensed Material - Property of Example Vendor\n" +
		"5655-D92\n" +
		"(C) Copyright Example Vendor 2000, 2001\n" +
		"The source code for this program is not published or otherwise\n" +
		"divested of its trade secrets, irrespective of what has been\n" +
		"deposited with the U.S. Copyright Office.";

	DmhRequest dmhRequest = null;
	DmhComponent component = null;
	DmhIHTMLLinkHandler linkHandler = null;

	public DmhViewPageCustomLink()
		{
		dmhRequest = DmhRequest.currentRequest();
		}

	public DmhIHTMLLinkHandler getCustomLinkHandler()
		{
		// The lookup runs on the first call only; later calls reuse the cached handler, so
		// linkTypeId is read once per instance.
		if (linkHandler == null)
			{
			int linkTypeId = dmhRequest.getUrlParameterInt("linkTypeId");
			linkHandler = DmhHTMLLinkManager.getHandlerWithId(linkTypeId);
			}
		return linkHandler;
		}

	/***************************** OVERRIDEABLE VIEW METHODS *****************************/

	public void renderPageTitle(PrintWriter out)
		{
		out.print(getPageTitle());
		}

	public String getWindowTitle()
		{
		String title = "";
		try	{
			String tempTitle = "";
			// The component name and " - " are prefixed only when the handler has a component;
			// otherwise the window title is the page title alone.
			if (getCustomLinkHandler().getComponent() != null)
				{
				tempTitle += getCustomLinkHandler().getComponent().getName();
				tempTitle += " - ";
				}
			tempTitle += getPageTitle();
			title = tempTitle;
	    	}
		catch(Throwable t) { }
		return title;
		}

	public String getPageTitle()
		{
		String title = "";
		try	{
			title = DmhView.toXMLSafeString(getCustomLinkHandler().getPageTitle());
	    	}
		catch(Throwable t) { }
		return title;
		}

	// Use the HTML handler to render the body - this is the page type specific
	public void renderPage(PrintWriter out)
		{
		getCustomLinkHandler().renderPage(out);
		}
	}
