/*
 * Writes the search-all page's introduction as one paragraph, joining two localized messages with
 * a non-breaking space so they stay together.
 */
package com.ibm.dmh.uiview;

import com.ibm.dmh.util.DmhMessageText;
import com.ibm.dmh.util.DmhRequest;

import java.io.PrintWriter;

public class DmhViewSearchAllPageBean {
	static final String copyright =
		"Licensed Material - Property of Example Vendor\n" + "5655-D92\n" + "(C) Copyright Example Vendor Inc. 2000, 2001\n" + "The source code for this program is not published or otherwise\n" + "divested of its trade secrets, irrespective of what has been\n" + "deposited with the U.S. Copyright Office.";

	public void renderIntroText(DmhRequest dmhRequest, PrintWriter out) {
		out.print("<p>");
		out.print(DmhMessageText.getText("viewSearchAllPageBean_intro1"));
		out.print("&nbsp;");
		out.print(DmhMessageText.getText("viewSearchAllPageBean_intro2"));
		out.println("</p>");
	}
}
