/*
 * Renders the HTML form for creating an application. The page title comes from the meta component
 * named by the cmpntType request parameter, and the form has inputs for short name, full name,
 * parent application and description. renderBody posts the form back to the current URL with mode
 * set to VALIDATE_INPUT_MODE. On that return trip it shows pending field error messages through
 * renderErrorMsg and refills the description. The parent drop-down is built by
 * renderParentAppSelection from the rows returned by getParentApps. getRequest fetches the request
 * lazily and caches it in dmhRequest.
 */
package com.ibm.dmh.uiview;

import com.ibm.dmh.model.DmhComponentType;
import com.ibm.dmh.model.DmhMetaComponent;
import com.ibm.dmh.model.DmhModel;
import com.ibm.dmh.model.DmhResultSetArray;
import com.ibm.dmh.util.DmhMessageText;
import com.ibm.dmh.util.DmhRequest;
import com.ibm.dmh.util.DmhURL;

import java.io.PrintWriter;

public class DmhViewPageCreate
	{
	static final String  copyright =
		"Licensed Material - Property of Example Vendor\n" +
		"5655-D92\n" +
		"(C) Copyright Example Vendor 2000, 2001\n" +
		"The source code for this program is not published or otherwise\n" +
		"divested of its trade secrets, irrespective of what has been\n" +
		"deposited with the U.S. Copyright Office.";

	// Mode constants that control handling of input values.
	private final static int CREATE_INPUT_MODE		= 1;
	private final static int VALIDATE_INPUT_MODE	= 2;
	private final static int UPDATE_INPUT_MODE		= 3;

	DmhRequest dmhRequest = null;
	DmhMetaComponent cmp = null;

	public DmhViewPageCreate()
		{

		}

	/**
	 * Resolves the current request on first use and returns the same object afterwards, so the
	 * title methods, which take no request argument, still reach it.
	 */
	public DmhRequest getRequest()
		{
		if (dmhRequest == null)
			{
			dmhRequest = DmhRequest.currentRequest();
			}
		return dmhRequest;
		}

	DmhMetaComponent getMetaComponent(DmhRequest dmhRequest)
		{
		// Builds a fresh meta component on every call from the cmpntType parameter; getPageTitle
		// calls this each time it runs.
		String ct = dmhRequest.getParameter("cmpntType");
		return DmhModel.makeMetaComponent(ct);
		}

	public void renderPageTitle(DmhRequest dmhRequest, PrintWriter out)
		{
		out.print("<h3>");
		out.print(getPageTitle());
		out.println("</h3>");
		}

	public String getPageTitle()
		{
		// The meta component's title is escaped here, so renderPageTitle and getWindowTitle both
		// receive markup-safe text.
		return DmhView.toXMLSafeString(getMetaComponent(getRequest()).getPageTitle(getRequest()));
		}

	public String getWindowTitle()
		{
		return getPageTitle();
		}

	public void renderBody(DmhRequest dmhRequest, PrintWriter out)
		{
		String aURL = new String("");
		// Sets the current URL's mode parameter to 2 (VALIDATE_INPUT_MODE) and uses the result as
		// the form action, so a submit returns here with mode 2 and the error rows below are
		// drawn.
		aURL = dmhRequest.getDmhUrlBean().modifyUrlParm("", "mode=", String.valueOf(VALIDATE_INPUT_MODE));

		// mode only decides whether error messages and the saved description are shown; the short
		// and full names are echoed in every mode.
		int mode = dmhRequest.getUrlParameterInt("mode");
		String sName = dmhRequest.getUrlParameterString("sName");
		String name = dmhRequest.getUrlParameterString("name");
		String desc = dmhRequest.getUrlParameterString("desc");
		int parent = dmhRequest.getUrlParameterInt("parent");

		// Save Cancel posting action
		DmhURL cancelURL = new DmhURL(DmhMetaComponent.getSummaryUrl(DmhComponentType.APPLICATION));

		// ****************************
		// Form definition begins here.
		// ****************************
		out.print("<form name=\"form1\" method=\"");
		out.print("post");
		out.println("\" action=\"" + aURL + "\">");
		out.println("<table>");

		// Prompt and field sNameLabel: Enter application name:
		out.println("<tr><td><label for=\"sName\">");
		out.println(DmhMessageText.getText("metaComponent_enterapplname"));
		out.println("</label></td></tr>");
		// Put out an error message if one exists in the request.
		if (mode == VALIDATE_INPUT_MODE)
			{
			// Here CREATE_INPUT_MODE is a field selector that picks the short-name error message,
			// not a page mode.
			renderErrorMsg(dmhRequest, out, CREATE_INPUT_MODE);
			}

		out.println("<tr><td>");
		// This text is appended after the keyToUpperCase call in the onKeyPress handler, so a key
		// is accepted only when that function returns true and the key is not a space.
		String noBlanks = "&& event.keyCode != 32 /* space == 32 */";
		// 32 is the key code of the space character
		out.print(
				"<input type=\"text\" id=\"sName\" name=\"sName\" "
				+ "onKeyPress=\"return keyToUpperCase(this, event) " + noBlanks
				+ "\" size=\"48\" maxlength=\"64\" value=\"");
		// The echoed value is escaped so quotes or angle brackets typed by the user cannot end the
		// value attribute.
		out.println(DmhView.toXMLSafeString(sName) + "\">");
		out.println("</td></tr>");
		////////////////////////////////////////////////
		// Prompt and field name: Enter application full name:
		out.println("<tr><td><label for=\"name\">");
		out.println(DmhMessageText.getText("metaComponent_enterfullname"));
		out.println("</label></td></tr>");
		// Put out an error message if one exists in the request.
		if (mode == VALIDATE_INPUT_MODE)
			{
			// UPDATE_INPUT_MODE selects the full-name error message in renderErrorMsg.
			renderErrorMsg(dmhRequest, out, UPDATE_INPUT_MODE);
			}

		out.println("<tr><td>");
		out.print("<input type=\"text\" id=\"name\" name=\"name\" "
					+ "size=\"48\" maxlength=\"254\" value=\"");
		out.println(DmhView.toXMLSafeString(name) + "\">");
		out.println("</td></tr>");
		////////////////////////////////////////////////
		// Prompt and pulldown field parent: Select parent application name:
		out.println("<tr><td><label for=\"parent\">");
		out.println(DmhMessageText.getText("metaComponent_selparentapplname"));
		out.println("</label></td></tr>");
		// Put out a pulldown displaying each application and choose one by numeric value in parent
		out.println("<tr><td>");
		renderParentAppSelection(dmhRequest, out, parent);
		out.println("</td></tr>");
		////////////////////////////////////////////////
		// Prompt and field desc: Enter application description:
		out.println("<tr><td><label for=\"desc\">");
		out.println(DmhMessageText.getText("metaComponent_enterdescription"));
		out.println("</label></td></tr>");
		out.println("<tr><td>");
		out.print("<textarea id=\"desc\" name=\"desc\" rows=\"6\" cols=\"48\">");
		// The description is echoed only on the validate pass and only when it is non-empty;
		// otherwise the textarea starts empty.
		if (mode == VALIDATE_INPUT_MODE && !desc.equals(""))
			{
			out.print(DmhView.toXMLSafeString(desc));
			}
		out.println("</textarea>");
		out.println("</td></tr>");
		////////////////////////////////////////////////
		// Commands prompt and buttons.
		out.println("<tr><td>");
		out.println("<br>");

		out.print("<input class=\"button\" type=\"submit\" value=\"");
		out.println(DmhMessageText.getText("metaComponent_createapplication") + "\">");
		out.print("<input class=\"button\" type=\"reset\" value=\"");
		out.println(DmhMessageText.getText("metaComponent_reset") + "\">");
		// The summary URL is escaped because it sits inside a quoted onClick attribute;
		// location.replace swaps the form page out of the browser history instead of adding an
		// entry.
		String url = DmhView.toXMLSafeString(cancelURL.toString());
		out.print("<input class=\"button\" type=\"button\" "
					+ "onClick=\"document.location.replace('"
					+ url + "');\" value=\"");
		out.println(DmhMessageText.getText("wizard_cancel") + "\">");
		out.println("</td></tr>");
		out.println("</table>");
		out.println("</form>");
		}

	private DmhResultSetArray getParentApps(DmhRequest dmhRequest)
		{
		// List of application IDs and names, ordered by short name
		String appQ =
				"SELECT    application_id     ,  short_name         FROM  $(SCHEMA).dmh_application  ORDER BY short_name      ";
		// The query text, including its $(SCHEMA) placeholder, is passed unchanged to
		// DmhResultSetArray.create; rows come back sorted by short name.
		return DmhResultSetArray.create(appQ);
		}

	private void renderParentAppSelection(DmhRequest dmhRequest, PrintWriter out, int parent)
		{
		DmhResultSetArray parentApps = getParentApps(dmhRequest);
		out.println("<select id=\"parent\" name=\"parent\" size=\"1\">");
		// The "no parent" option has value 0 and is always written as selected.
		out.print("<option value=\"0\" selected>");
		out.println(DmhMessageText.getText("metaComponent_noparentapplication") + "</option>");
		while (parentApps.next())
			{
			int appId = parentApps.getInt("application_id");
			String sName = parentApps.getString("short_name");
			out.print("<option value=\"");
			out.print(appId + "\" ");
			// Each row's id is compared with the parent URL parameter, so a redisplayed form also
			// marks the earlier choice as selected.
			if (appId == parent)
				out.print(" selected >");
			else
				out.print(">");
			out.println(DmhView.toXMLSafeString(sName) + "</option>");
			}
		out.println("</select>");
		}

	/**
	 * The field argument reuses the mode constants: CREATE_INPUT_MODE selects the short-name
	 * message and UPDATE_INPUT_MODE the full-name message, while any other value prints nothing.
	 * Each message is cleared from the request after it is read, so it is shown only once.
	 */
	private void renderErrorMsg(DmhRequest dmhRequest, PrintWriter out, int field)
		{
		String msgText = "";
		switch(field)
			{
			case CREATE_INPUT_MODE:
				msgText = dmhRequest.getParameter("applicationCreateApplNameErrorMsg");
				dmhRequest.setParameter("applicationCreateApplNameErrorMsg", (String) null);
				break;
			case UPDATE_INPUT_MODE:
				msgText = dmhRequest.getParameter("applicationCreateFullNameErrorMsg");
				dmhRequest.setParameter("applicationCreateFullNameErrorMsg", (String) null);
				break;
			case VALIDATE_INPUT_MODE:
			default:
				break;
			}
		// A null or empty message writes no row at all.
		if (!(msgText == null || msgText.equals("")))
			{
			out.println("<tr><td><font color=\"red\">");
			out.println(msgText);
			out.println("</font></td></tr>");
			}
		}
	}
