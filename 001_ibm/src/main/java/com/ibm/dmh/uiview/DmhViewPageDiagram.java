/*
 * Renders a diagram page. The diagram bean is chosen by the diagramTypeId URL parameter, and the
 * component by the cmpntType and key parameters; each is resolved once and cached. Titles combine
 * the component name with the bean's escaped page title and fall back to empty text on failure.
 * renderDiagram hands the component to the bean before asking it to render.
 */
package com.ibm.dmh.uiview;

import com.ibm.dmh.graph.DmhDiagramBean;
import com.ibm.dmh.model.DmhComponent;
import com.ibm.dmh.model.DmhComponentKey;
import com.ibm.dmh.model.DmhModel;
import com.ibm.dmh.util.DmhRequest;

import java.io.PrintWriter;

public class DmhViewPageDiagram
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
	DmhDiagramBean diagramBean = null;

	public DmhViewPageDiagram()
		{
		// The request is captured at construction, so an instance works with the request that was
		// current when it was created.
		dmhRequest = DmhRequest.currentRequest();
		}

	public DmhDiagramBean getDiagramBean()
		{
		if (diagramBean == null)
			{
			int diagramTypeId = dmhRequest.getUrlParameterInt("diagramTypeId");
			diagramBean = DmhDiagramBean.getBeanWithId(diagramTypeId);
			}
		return diagramBean;
		}

	public DmhComponent getComponent()
		{
		if (component == null)
			{
			String ct = dmhRequest.getParameter("cmpntType");
			String key = dmhRequest.getParameter("key");
			component = DmhModel.makeComponent(dmhRequest, new DmhComponentKey(key), ct);
			}
		return component;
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
			if (getComponent() != null)
				{
				tempTitle += getComponent().getName();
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
			title = DmhView.toXMLSafeString(getDiagramBean().getPageTitle());
	    	}
		catch(Throwable t) { }
		return title;
		}

	// Use the diagram bean to render the diagram for the current component
	public void renderDiagram(PrintWriter out)
		{
		// The component is set on the bean before renderDiagram is called, since renderDiagram
		// itself is given no component.
		getDiagramBean().setComponent(getComponent());
		getDiagramBean().renderDiagram();
		}
	}
