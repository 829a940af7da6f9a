/*
 * Serves the stored bytes of a row in DMH_FILE or DMH_CONTAINER as a download. init runs the
 * common initializer and builds an extension-to-MIME-type map from configuration. Any init failure
 * is kept in a static field, and doGet then shows an abort page instead of serving the file.
 * Otherwise each request goes to processRequest (POST goes through doGet too), and any exception
 * it throws becomes an XML error body from presentError.
 */
package com.ibm.assetlocator;

import com.ibm.assetlocator.crawler.retriever.FileRetriever;
import com.ibm.assetlocator.runtime.AssetLocatorQueryServlet;
import com.ibm.assetlocator.util.AssetLocatorException;
import com.ibm.dmh.CommonInitializer;
import com.ibm.dmh.msg.MsgMgr;
import com.ibm.dmh.msg.WsaaException;
import com.ibm.dmh.servlet.DmhServletSnooper;
import com.ibm.dmh.ui.Utils;
import com.ibm.wsaa.util.ConfigMgr;
import com.ibm.wsaa.util.StringUtils;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RetrieveFileServlet extends HttpServlet
{
	/**
	 * Keyed by file extension; the value is the content MIME type configured for the first
	 * analyzer listed for that extension.
	 */
	private HashMap MIMEMapping = null;
	/**
	 * Static, so one failed init makes every request to every instance of this servlet show the
	 * abort page; nothing shown resets it.
	 */
	private static WsaaException initException;
	
	public void init(ServletConfig config) throws ServletException
	{
		super.init(config);
		try
		{
			CommonInitializer.init(getServletConfig().getInitParameter("wsaaHome"), "WsaaDistScanWar");
			
			MIMEMapping = new HashMap();
			Hashtable fileExtensionSection = ConfigMgr.getSection("Admin.ResourceMapping");
			Enumeration e = fileExtensionSection.keys();
			
			while(e.hasMoreElements())
			{
				String extension = (String)e.nextElement();
				String analyzersList = (String)fileExtensionSection.get(extension);
				// The default StringTokenizer splits on whitespace, so for a list "A B" only A is
				// looked up; an extension with an empty list gets no map entry.
				StringTokenizer stk = new StringTokenizer(analyzersList);
				if(stk.hasMoreTokens())
				{
					String analyzerType = stk.nextToken();
					String mimeMapping = ConfigMgr.get("Analyzers." + analyzerType + ".contentMIMEType");
					MIMEMapping.put(extension, mimeMapping);
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace(System.err);
			// Exceptions that are not already a WsaaException are wrapped with a message naming
			// this servlet, so doGet always has a WsaaException to show.
			if(e instanceof WsaaException)
				initException = (WsaaException)e;
			else
				initException = new WsaaException(MsgMgr.dmh7666e(e.getLocalizedMessage(), "RetrieveFileServlet"), e);
		}
	}
	
	public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
	{
		if(initException != null)
		{
			Utils.addMessage(req, MsgMgr.dmh5336e());
			AssetLocatorQueryServlet.displayAbortPage(req, res, initException);
			return;
		}
		// Snoop requests are answered by the snooper and skip file retrieval; this check comes
		// after the init check, so a failed init never reaches snooping.
		if(DmhServletSnooper.isSnoopRequest(req, res, this))
		{
			DmhServletSnooper snooper = new DmhServletSnooper(req, res, this);
			snooper.doSnoop();
			return;
		}
		
		try
		{
			processRequest(req, res);
		}
		catch(Exception ae)
		{
			// AssetLocatorException, WsaaException and runtime errors are handled alike; the
			// client still gets HTTP 200 with an XML error body.
			presentError(ae, res);
			ae.printStackTrace();
		}
	}

	public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
	{
		doGet(req, res);
	}

	public void processRequest(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException, AssetLocatorException, WsaaException
	{
		String table = req.getParameter("Table");
		String id = req.getParameter("Id");

		// Both parameters are required, and Id must pass StringUtils.isNumeric; otherwise a
		// plain-text usage note is returned with status 200 rather than an error code. A numeric
		// Id too large for an int passes this check, but then Integer.parseInt throws, and doGet
		// turns that into the XML error.
		if(table == null || table.equals("") || id == null || id.equals("") || !StringUtils.isNumeric(id))
		{
			res.setHeader("expires", "0");
			res.setContentType("text/plain");
			res.setStatus(HttpServletResponse.SC_OK);
			res.getWriter().println("Invalid parameters passed.\n");
			res.getWriter().println("Parameters:");
			res.getWriter().println("Table - [DMH_FILE|DMH_CONTAINER]");
			res.getWriter().println("Id - Primary key id of row in DMH_FILE or DMH_CONTAINER");
			return;
		}
		// Contents and path come from two separate FileRetriever calls with the same table and id.
		byte[] fileContents = FileRetriever.getFileBytes( table, Integer.parseInt(id));
		String path = FileRetriever.getFilePath(table,Integer.parseInt(id));
		String shortFileName = getShortName(path);
		String contentType = "application/octet-stream";

		res.setHeader("Server", "RetrieveFileServlet");
		res.setStatus(HttpServletResponse.SC_OK);
		// The attachment header asks the browser to save the bytes under the short file name
		// instead of showing them inline.
		if(contentType.toLowerCase().indexOf("text") == -1)
			res.setHeader("Content-Disposition", "attachment; filename=\"" + shortFileName + "\"");
		res.setContentType(contentType);
		res.setContentLength(fileContents.length);
		res.getOutputStream().write(fileContents);
	}

	private String getShortName(String resourceName)
	{
		// Only the first character of the configured separator value is used, alongside backslash
		// and slash.
		char zipSeparator = ConfigMgr.get("InternalConfiguration.SeparatingChars.EXTRACTOR_SEPARATOR").charAt(0);

		// Cuts after whichever of the three separators lies furthest right. For "dir/sub\x.txt"
		// the indexes are 3 and 7, so i is 7 and "x.txt" is returned; with no separator i is -1
		// and the whole name comes back.
		int i = Math.max(resourceName.lastIndexOf('\\'),
				Math.max(resourceName.lastIndexOf('/'),
						resourceName.lastIndexOf(zipSeparator)));

		return resourceName.substring(i + 1);
	}

	/**
	 * This method present a xml that indicates this is error happen
	 * 
	 * @param e -
	 *            exception
	 * @param res -
	 *            HttpServletResponse
	 */
	public void presentError(Exception e, HttpServletResponse res) throws IOException
	{
		if(res != null)
		{
			StringBuffer sb = new StringBuffer();
			sb.append("<?xml version=\"1.0\" ?>\n");
			sb.append("<Error>\n");
			String tMessage;
			// A null exception gives an empty message; an exception whose getMessage is null is
			// appended by StringBuffer as the text "null".
			if(e == null)
				tMessage = "";
			else
				tMessage = e.getMessage();
			sb.append("\t<ExceptionMessage>").append(tMessage).append("</ExceptionMessage>\n");
			sb.append("\t<Solution>  </Solution>\n");
			sb.append("</Error>");

			res.setContentType("text/xml");
			res.setHeader("Server", "RetrieveFileServet");
			res.setStatus(HttpServletResponse.SC_OK);
			PrintWriter out = null;
			// A failure while writing the error body is only printed, so the write itself never
			// throws out of presentError.
			try
			{
				out = res.getWriter();
				out.println(sb.toString());
			}
			catch(Exception e1)
			{
				e1.printStackTrace();
			}

		}
	}

}
