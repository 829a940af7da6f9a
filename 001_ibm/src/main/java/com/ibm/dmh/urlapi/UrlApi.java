/*
 * Turns a short external request into a redirect to the main DMH servlet URL. Four request
 * parameters are read, and a missing one becomes an empty string. With no AssetType the target is
 * the ListExternalAssets page. Otherwise it is a submitted summary search for that asset type,
 * with s_Name passed as both iText and S. POST behaves exactly like GET.
 */
package com.ibm.dmh.urlapi;

import com.ibm.dmh.util.DmhURL;
import com.ibm.wsaa.util.StringUtils;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class UrlApi
	extends HttpServlet
{
	
	static final String copyright =
		"Licensed Material - Property of IBM\n" +
		"5655-D92\n" +
		"(C) Copyright IBM Corp. 2004\n" +
		"The source code for this program is not published or otherwise\n" +
		"divested of its trade secrets, irrespective of what has been\n" +
		"deposited with the U.S. Copyright Office.";

	private static String parameterNameAssetType = "AssetType";
	private static String parameterNameNamePattern = "s_Name";
	private static String parameterNameRedirect = "RedirectSingle";
	private static String parameterNameHighlight = "Highlight";

	public UrlApi() {
		super();
	}

	public void doGet(HttpServletRequest req, HttpServletResponse resp)
	throws ServletException, IOException {

		String assetType = this.getParameter(req, this.parameterNameAssetType);
		String namePattern = this.getParameter(req, this.parameterNameNamePattern);
		String redirect = this.getParameter(req, this.parameterNameRedirect);
		String highlight = this.getParameter(req, this.parameterNameHighlight);

		DmhURL dmhUrl = DmhURL.getServletURL();

		// An empty asset type ignores the other three parameters.
		if (StringUtils.isEmpty(assetType)) {
			dmhUrl.addQueryItem("pagetype", "ListExternalAssets");
		} else {
			dmhUrl.addQueryItem("pagetype", "summary");
			dmhUrl.addQueryItem("Submit", "1");
			dmhUrl.addQueryItem("cmpntType", assetType);
			dmhUrl.addQueryItem("iText", namePattern);
			dmhUrl.addQueryItem("S", namePattern);
			dmhUrl.addQueryItem("RedirectSingle", redirect);
			dmhUrl.addQueryItem("Highlight", highlight);
		}
			
		String url = dmhUrl.toString();
		// The browser is told to request the built URL itself; the request is not passed on inside
		// the server.
		forwardTo(req, resp, url);
	}

	private void forwardTo(HttpServletRequest req, HttpServletResponse resp, String url) {
		try {
			resp.sendRedirect(url);
		} catch (Exception e) {
			// A failed redirect is only printed, so the client may get no useful response.
			e.printStackTrace();
		}
	}

	public void doPost(HttpServletRequest req, HttpServletResponse resp)
	throws ServletException, IOException {
		this.doGet(req, resp);
	}

	private static String getParameter(HttpServletRequest req, String name) {
		String x = req.getParameter(name);
		// Absent parameters become "" so every addQueryItem call gets a non-null value.
		return (x == null) ? "" : x;
	}

}
