package com.ibm.dmh.uiview;

import com.ibm.dmh.model.DmhComponent;
import com.ibm.dmh.util.DmhMessageText;
import com.ibm.dmh.util.DmhRequest;

import java.io.PrintWriter;
import java.util.HashSet;

/**
 * A header that describes scope and filtering information
 *
 */
public class DmhViewHeaderScope {
	static final String copyright =
		"Licensed Material - Property of IBM\n"
			+ "5655-D92\n"
			+ "(C) Copyright IBM Corp. 2000, 2001\n"
			+ "The source code for this program is not published or otherwise\n"
			+ "divested of its trade secrets, irrespective of what has been\n"
			+ "deposited with the U.S. Copyright Office.";

	private HashSet hiddenScopes = null;

	/**
	 * Render table cells with a highlight cell and descriptive cell
	 * @param descr text of highlight cell
	 * @param val text of normal cell
	 */
	private void renderCell(
		String descr,
		String val,
		PrintWriter w) {
		if (descr == null || val == null)
			return;

		if (!descr.trim().equals("")) {
			w.println("<td align=right bgcolor=\"#CBE8DD\" >");
			w.println(descr + ":");
			w.println("</td>");
		}
		w.println("<td>");
		if (val == null || val.trim().equals("")) {
			val = "&nbsp;";
		}
		w.println(val);
		w.println("</td>");

	}
	/**
	 * Render a text pattern cell
	 */
	private void renderPatternCell(
		String pattern,
		DmhRequest dmhRequest,
		PrintWriter w) {
		String s = " ";
		if (pattern == null || pattern.equals("")) {
			renderCell(s, pattern, w);
		} else {
			renderCell(s, escapeHtml(pattern), w);
		}

	}
	/**
	 * Encode text for output as HTML content
	 */
	private static String escapeHtml(String text) {
		if (text == null)
			return null;
		StringBuffer buffer = new StringBuffer(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
				case '&' :
					buffer.append("&amp;");
					break;
				case '<' :
					buffer.append("&lt;");
					break;
				case '>' :
					buffer.append("&gt;");
					break;
				case '"' :
					buffer.append("&quot;");
					break;
				case '\'' :
					buffer.append("&#39;");
					break;
				default :
					buffer.append(c);
			}
		}
		return buffer.toString();
	}
	/**
	 * Render a component scope cell: the component type description and
	 * a link to the component's details
	 */
	private void renderComponentCell(
		DmhComponent cmpnt,
		DmhRequest dmhRequest,
		PrintWriter w) {
		if (cmpnt == null)
			return;
		String cmpntNameLink =
			"<a href="
				+ cmpnt.getDetailsUrl()
				+ ">"
				+ cmpnt.getName()
				+ "</a>";
		renderCell(
			cmpnt.getType().getDescription(dmhRequest),
			cmpntNameLink,
			w);
	}
	/**
	 * Render a scope, filter info for the given request at the top of a jsp page
	 */
	public void render(DmhRequest dmhRequest, PrintWriter w) {
		render(dmhRequest, "plain", w);
	}
	/**
	 * Render a scope, filter info for the given request at the top of a jsp page
	 * @param resultType can be plain, dist or zos
	 */
	public void render(
		DmhRequest dmhRequest,
		String resultType,
		PrintWriter w) {
		if (!dmhRequest.getScope().isActive()
			&& (dmhRequest.getScope().getAdditionalActiveFilterDescription()
				== null
				|| dmhRequest
					.getScope()
					.getAdditionalActiveFilterDescription()
					.equals("")))
			return;

		w.println("<table>");
		String pattern = dmhRequest.getScope().getPattern();
		if (pattern != null && pattern.length() == 0) {
			pattern = null; //blank pattern is treated the same as no pattern
		}
		if (!isScopeHidden("pattern") && pattern != null) {
			w.println("<tr>");
			w.println("<td valign=top>");
			w.println("<b>");
			if (resultType.equals("plain")) {
				w.println(DmhMessageText.getText("viewHeaderScope_searchresults"));
			} else if (resultType.equals("zos")) {
				w.println(DmhMessageText.getText("viewHeaderScope_zossearchresults"));
			} else if (resultType.equals("dist")) {
				w.println(
					DmhMessageText.getText("viewHeaderScope_distsearchresults"));
			}
			w.println("</b>");
			w.println("</td>");
			renderPatternCell(
				dmhRequest.getScope().getPattern(),
				dmhRequest,
				w);
			w.println("</tr>");
		}
		if (!isScopeHidden("additionalActiveFilter")
			&& dmhRequest.getScope().getAdditionalActiveFilterDescription() != null) {
			w.println("<tr>");
			renderCell(
				"",
				dmhRequest
					.getScope()
					.getAdditionalActiveFilterDescription(),
				w);
			w.println("</tr>");
		}
		if (!isScopeHidden("site") && dmhRequest.getScope().getSite() != null) {
			w.println("<tr>");
			renderComponentCell(
				dmhRequest.getScope().getSite(),
				dmhRequest,
				w);
			w.println("</tr>");
		}
		if (!isScopeHidden("application")
			&& dmhRequest.getScope().getApplication() != null) {
			w.println("<tr>");
			renderComponentCell(
				dmhRequest.getScope().getApplication(),
				dmhRequest,
				w);
			w.println("</tr>");
		}
		if (!isScopeHidden("project")
			&& dmhRequest.getScope().getProject() != null) {
			w.println("<tr>");
			renderComponentCell(
				dmhRequest.getScope().getProject(),
				dmhRequest,
				w);
			w.println("</tr>");
		}
		w.println("</table>");
		w.flush();

	}
	public void hideScope(String scopeName) {
		if (hiddenScopes == null) {
			hiddenScopes = new HashSet();
		}
		hiddenScopes.add(scopeName);
	}
	public boolean isScopeHidden(String scopeName) {
		boolean result = false;
		if (hiddenScopes != null) {
			result = hiddenScopes.contains(scopeName);
		}
		return result;
	}
	public void showScope(String scopeName) {
		if (hiddenScopes != null) {
			hiddenScopes.remove(scopeName);
		}
	}
}
