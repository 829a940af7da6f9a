/*
 * Renders the details page of one component, identified by the cmpntType and key request
 * parameters and cached on the first getComponent call. renderHeader draws a heading bar plus two
 * drop-down blocks. The first holds the component's label/value header rows, with pending queue
 * requests and, in project context, a project row. The second lists analysis activity messages
 * styled by return code. The other render methods delegate to the component for global search,
 * breadcrumbs, actions, details text and diagram.
 */
package com.ibm.dmh.uiview;

import com.ibm.dmh.graph.DmhDiagramBean;
import com.ibm.dmh.model.DmhComponent;
import com.ibm.dmh.model.DmhComponentKey;
import com.ibm.dmh.model.DmhComponentProject;
import com.ibm.dmh.model.DmhHTMLLink;
import com.ibm.dmh.model.DmhHTMLLinkManager;
import com.ibm.dmh.model.DmhMetaComponentProject;
import com.ibm.dmh.model.DmhModel;
import com.ibm.dmh.model.DmhResultSetArray;
import com.ibm.dmh.util.DmhMessageText;
import com.ibm.dmh.util.DmhRequest;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Set;

public class DmhViewPageDetails
	{
	static final String  copyright =
		"Licensed Material - Property of Example Vendor\n" +
		"5655-D92\n" +
		"(C) Copyright Example Vendor 2000, 2001\n" +
		"The source code for this program is not published or otherwise\n" +
		"divested of its trade secrets, irrespective of what has been\n" +
		"deposited with the U.S. Copyright Office.";

	DmhComponent component = null;
	DmhRequest dmhRequest = null;

	public DmhViewPageDetails()
		{

		}

	public DmhRequest getRequest()
		{
		if (dmhRequest == null)
			{
			dmhRequest = DmhRequest.currentRequest();
			}
		return dmhRequest;
		}

	public DmhComponent getComponent(DmhRequest dmhRequest)
		{
		// The component is built on the first call only; later calls return it and ignore their
		// dmhRequest argument.
		if (component == null)
			{
			String ct = dmhRequest.getParameter("cmpntType");
			String key = dmhRequest.getParameter("key");
			component = DmhModel.makeComponent(dmhRequest, new DmhComponentKey(key), ct);
			}
		return component;
		}

	/***************************** OVERRIDEABLE VIEW METHODS *****************************/

	public void renderPageTitle(DmhRequest dmhRequest, PrintWriter out)
		{
		out.print(getPageTitle());
		}

	public String getWindowTitle()
		{
		// If a step throws, the title is returned as built so far, which is empty when the
		// component itself cannot be made; the page-title part never throws because getPageTitle
		// catches its own errors.
		String title = "";
		try	{
			title = getComponent(getRequest()).getName();
			title += " - ";
			title += getPageTitle();
	    	}
		catch(Throwable t) { }
		return title;
		}

	public String getPageTitle()
		{
		String title = null;
		try	{
			title = getComponent(getRequest()).getPageTitle();
	    	}
		catch(Throwable t)
			{
			// On failure the stack trace goes to standard error and an empty title is returned.
			t.printStackTrace();
			title = "";
			}
		return title;
		}

	/**
	 * Writes one two-column row, with the label in an info_th cell and the value in a details_td
	 * cell. Both are written unescaped, so callers pass ready HTML. A null or empty label or value
	 * becomes &nbsp; so the cell still renders. A non-empty style is placed verbatim inside the td
	 * tag after the class attribute.
	 */
	void renderHeaderRow(String name, String value, DmhRequest dmhRequest, PrintWriter out, String style)
		{
		if (name == null || name.length() == 0)
			name = "&nbsp;";
		if (value == null || value.length() == 0)
			value = "&nbsp;";
		out.println("<tr>");
		out.print(" <td nowrap class=\"info_th\">");
		out.print(name);
		out.println("</td>");
		out.print(" <td class=\"details_td\"");
		if (style != null && style.length() > 0)
			{
			out.print(" ");
			out.print(style);
			}
		out.println(">");
		out.print(value);
		out.println("</td>");
		out.println("</tr>");
		}

	public void renderHeader(DmhRequest dmhRequest, PrintWriter out)
		{
		String msgIcon = "";
		String color = "";
		String[][] header;
		boolean hasMessages = false;
		boolean inProjectContext = false;
		boolean renderedProjectInfo = false;
		int highRC;
		int rc;

		DmhComponent cmpnt = getComponent(dmhRequest);

		// Check for project context and don't render project info twice
		inProjectContext = DmhMetaComponentProject.isInProjectContext(dmhRequest);
		// When the page's own component is the project in context (keys compared as strings), the
		// project row is suppressed because the header rows already describe that project.
		if (inProjectContext)
			{
			if (cmpnt instanceof DmhComponentProject)
				{
				if (cmpnt.getKey().toString().equals(DmhMetaComponentProject.getProjectContext(dmhRequest).getKey().toString()))
					{
					inProjectContext = false;
					}
				}
			}

		// Get a result set of activity records and see if there are any messages with
		// severe error to be displayed.
		DmhResultSetArray rsaAct = getComponent(dmhRequest).getActivityRecords();
		// hasMessages decides whether the heading becomes a toggle link and whether the message
		// block is drawn.
		hasMessages = (rsaAct.getRowCount() > 0);

		color = "black";
		msgIcon = "landf/images/errors/info.gif";
		highRC = -1;
		// highRC starts at -1, and the scan stops once a code above 4 has been seen, since red is
		// then settled. For example, codes 0, 8, 2 stop after 8 and give red with the error icon.
		// Codes 0, 4 give highRC 4, green and the warning icon. Only zeros, or no rows, keep black
		// and the info icon.
		while (highRC <= 4 && rsaAct.next())
			{
			rc = rsaAct.getInt("rc");
			highRC = Math.max(highRC, rc);
			}
		if (highRC > 4)
			{
			color = "red";
			msgIcon = "landf/images/errors/error.gif";
			}
		else if (highRC > 0)
			{
			color = "green";
			msgIcon = "landf/images/errors/warning.gif";
			}
		// Rewinds the activity rows so the message block below can walk them again from the first
		// one.
		rsaAct.beforeFirst();

		// Get a list of all queue requests for this component
		DmhResultSetArray rsaQ = getComponent(dmhRequest).getQueueRecords();
		String queueMsgs = "";
		if (rsaQ.getRowCount() > 0)
			{
			// Each queue entry becomes "description - parms", and entries are joined by a comma
			// and a line break.
			while (rsaQ.next())
				{
				rsaQ.getString("analysis_type_cd");
				String desc = rsaQ.getString("description");
				String parms = rsaQ.getString("analysis_parms");
				String msg = desc + " - " + parms;
				if (queueMsgs.length() > 0)
					queueMsgs += ",<br>";
				queueMsgs += msg;
				}
			}

		// Detail header entry link.
		DmhHTMLLink detailLink = new DmhHTMLLink(DmhMessageText.getText("viewPageDetails_headerTitle"), "#");
		detailLink.setCSSClass("info_link");
		detailLink.setStyle("font-weight:bold;");
		// The heading link calls infoOn on the info_div block written below, and the message link
		// calls messages on message_div, so the ids in these handlers must match the div ids.
		detailLink.setOnClick("infoOn('info_div');");
		detailLink.setId("info");

		// Analysis messages detail msgLink.
		DmhHTMLLink msgLink = new DmhHTMLLink(DmhMessageText.getText("viewPageDetails_analysisMessagesTitle", getComponent(dmhRequest).getType().getDescription(dmhRequest)), "#");
		msgLink.setCSSClass("info_link");
		msgLink.setStyle("color:" + color + ";");
		msgLink.setOnClick("messages('message_div');");
		msgLink.setId("message");

		// Header row.
		out.println("<table cellspacing=\"0\" cellpadding=\"3\" width=\"100%\" border=\"0\" class=\"info_heading_border\">");
		out.println("<tr>");
		String heading;
		// Without messages the heading is plain bold text, because there is no message block to
		// toggle.
		if(hasMessages)
			{
			heading = detailLink.toString();
			}
		else
			{
			heading = "<strong>" + DmhMessageText.getText("viewPageDetails_headerTitle") + "</strong>";
			}
		out.println("<th nowrap class=\"info_heading\">" + heading + "</th>");
		if (hasMessages)
			{
			out.println("<th nowrap>|</th>");
			// Analysis messages are present, display message icons and links
			String messages = DmhMessageText.getText("viewPageDetails_analysisMessagesTitle");
			out.println("<th class=\"info_heading\"><img src=\"" + msgIcon + "\" width=\"16\" height=\"16\" alt=\"" + messages + "\" border=\"0\"></th>");
			out.println("<th nowrap class=\"info_heading\">" + msgLink + "</th>");
			}
		out.println("<th nowrap class=\"info_table_spacer\">&nbsp;</th>");
		out.println("</tr>");
		out.println("</table>");


		// Open details info drop down div
		out.println("<div style=\"height: auto;\" id=\"info_div\">");
		out.println("<table cellspacing=\"0\" cellpadding=\"3\" width=\"100%\" border=\"0\" class=\"info_data_border\">");
		// Each header entry is a label/value pair. Queue messages are appended to the value of the
		// first entry, entries with a null label or value are skipped, and nothing is written for
		// an empty array. The project row follows when inProjectContext is still true.
		header = cmpnt.getDetailsHeader();
	    if (header.length > 0)
	    	{
	    	// Append queue messages to header if it exists
	    	if (queueMsgs.length() > 0)
	    		header[0][1] += " <span class=\"queue_message\">(" + queueMsgs + ")</span>";
	        // Display all non-null header rows
	        for (int i = 0; i < header.length; i++)
	            if (header[i][0] != null && header[i][1] != null)
	                renderHeaderRow(header[i][0], header[i][1], dmhRequest, out, null);
	    	}
	    // If in project context, and we haven't yet rendered project information, render it here
	    if (inProjectContext && !renderedProjectInfo)
	    	{
	    	// Render project input area using header row format function
	    	renderHeaderProjectInfo(dmhRequest, out);
	    	}
		out.println("</table>");
        out.println("</div>");

		if (hasMessages)
			{
			// Open detail messages drop down div
			out.println("<div style=\"height: auto;\" id=\"message_div\">");
			out.println("<table cellspacing=\"0\" cellpadding=\"3\" width=\"100%\" border=\"0\" class=\"info_data_border\">");
			// Messages are numbered from 1 in the label column.
			int i = 1;
			while (rsaAct.next())
				{
				rc = rsaAct.getInt("rc");
				String type = rsaAct.getString("analysis_type");
				String msgText = rsaAct.getString("message_text");
				// The icon level and span class follow rc: above 4 gives level 2 with
				// error_message, 3 or 4 gives level 1 with alert_message, and anything lower gives
				// level 0 with info_message. By contrast, the heading colour already turns green
				// for rc 1 or 2.
				String fullText = DmhView.formatAnalysisMessage(rc, type, msgText);
				// Add message icons
				String icon = (rc > 4) ? DmhView.getMessageIcon(2, "RC=" + rc) :
									(rc > 2) ? DmhView.getMessageIcon(1, "RC=" + rc) :
									DmhView.getMessageIcon(0, "RC=" + rc);
				String span = (rc > 4) ? "<span class=\"error_message\">" :
									(rc > 2) ? "<span class=\"alert_message\">" :
									"<span class=\"info_message\">";

				fullText =  icon + "&nbsp;" + span + fullText + "</span>";

				// An empty style string adds no extra attribute to the value cell.
				renderHeaderRow(String.valueOf(i) + ":", fullText, dmhRequest, out, "");
				i++;
				}
			out.println("</table>");
			out.println("</div>");
			}

		// Both result sets are closed only after all header and message output is written.
		if (rsaAct != null)
			rsaAct.close();
		if (rsaQ != null)
			rsaQ.close();
		}

	// Header rows getDetailsHeader requires a pair of label/value
	void renderHeaderProjectInfo(DmhRequest dmhRequest, PrintWriter out)
		{
		String label;
		String value;
		// Re-checks project context itself, so it writes nothing when called outside one.
		if (DmhMetaComponentProject.isInProjectContext(dmhRequest))
			{
			label = DmhMessageText.getText("componentProject_impactProjectHeader");
			DmhComponentProject project = DmhMetaComponentProject.getProjectContext(dmhRequest);
			value = project.getDetailsLink();

			renderHeaderRow(label, value, dmhRequest, out, null);
			}
		}

	public boolean hasGlobalSearch(DmhRequest dmhRequest)
		{
		return getComponent(dmhRequest).hasGlobalSearch();
		}

	public void renderGlobalSearch(DmhRequest dmhRequest, PrintWriter out)
		{
		getComponent(dmhRequest).renderGlobalSearch(out);
		}

	public void renderBreadcrumbTrail(DmhRequest dmhRequest, PrintWriter out)
		{
		DmhBreadcrumbTrail bc = new DmhBreadcrumbTrail();
		bc.addLinks(getComponent(dmhRequest));

		out.println(bc);
		}

	public void renderActions(DmhRequest dmhRequest, PrintWriter out)
		{
		// Anchor actions, diagram links and extra HTML links are added to one actions list in that
		// order before it is rendered.
		String actions[] = getComponent(dmhRequest).getActions();
		Set beans = DmhDiagramBean.getBeansForComponent(getComponent(dmhRequest));
		ArrayList links = DmhHTMLLinkManager.getDetailsPageLinks(getComponent(dmhRequest));

		DmhViewActionsList actionsList = new DmhViewActionsList();
		actionsList.addAnchorLinks(actions);
		actionsList.addDiagramBeanLinks(beans);
		actionsList.addHTMLLinks(links);

		actionsList.render(out);
		}

	public void renderDetails(DmhRequest dmhRequest, PrintWriter out)
		{
		// Instructions, details and annotation text are written in this order.
		getComponent(dmhRequest).renderPageInstructions(out);
		getComponent(dmhRequest).renderDetails(out);
		getComponent(dmhRequest).renderAnnotText(out);
		}

	public void renderDiagram(DmhRequest dmhRequest, PrintWriter out)
		{
		getComponent(dmhRequest).renderDiagram(out);
		}

	}
