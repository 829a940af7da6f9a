/*
 * Serves files from the svgsb folder under the configured WSAA directory as plain text. The file
 * is named by the last segment of the request URL. The contents of each file are cached in a
 * static map the first time it is read, and later requests are answered from that map. init() runs
 * the shared initialiser so that the config directory is known before any request. If the file is
 * missing, unreadable or its read fails, the client gets a placeholder comment or the error is
 * only logged.
 */
package com.ibm.dmh.servlet;

import com.ibm.dmh.CommonInitializer;
import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.dmh.msg.WsaaException;
import com.ibm.wsaa.util.FileContents;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SvgsbServlet extends HttpServlet implements Servlet
{
    /**
     * Keyed by file name and shared by all requests. Nothing here removes entries, so a file is
     * read at most once per successful load. A file that was missing is not stored, and it is
     * looked for again on each request.
     */
    private static Map fileBuffer = Collections.synchronizedMap(new HashMap());

    public void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
    {
        doGet(req, resp);
    }

    public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
    {
        try
        {
            String url = req.getRequestURL().toString();
            // getRequestURL excludes the query string, so ".../svgsb/chart.js?x=1" gives
            // "chart.js".
            String fileName = url.substring(url.lastIndexOf('/') + 1);
            // Check and insert are separate calls, so two concurrent first requests may each read
            // the file before one of them stores it.
            if (!fileBuffer.containsKey(fileName))
            {
                String wsaaConfig = CommonInitializer.wsaaConfig;
                File file = new File(wsaaConfig + "/svgsb/" + fileName);
                // A missing or unreadable file is not cached, so fc below is null and the
                // placeholder is sent.
                if (file.exists() && file.canRead())
                {
                    FileContents fc = new FileContents();
                    fc.readFile(file, "UTF-8");
                    fileBuffer.put(fileName, fc);
                }
            }

            res.setContentType("text/plain");
            FileContents fc = (FileContents) fileBuffer.get(fileName);
            java.io.Writer out = res.getWriter();
            // The placeholder is a JavaScript comment, so a page loading the URL as a script gets
            // an empty script rather than a syntax error.
            out.write(fc == null ? "/* File not found */" : fc.getContents());
            out.flush();
            return;
        }
        catch (Exception e)
        {
            // No error status is set. The client receives whatever had been written before the
            // failure.
            LoggerMgr.getMainLogger().logErr(1,
                    "Error occurred while trying to read Javascript file.  URL=[" + req.getRequestURL() + "]", e);
            return;
        }

    }

    public void init() throws ServletException
    {
        super.init();
        try
        {
            CommonInitializer.init(getServletConfig().getInitParameter("wsaaHome"), "WsaaWar");
        }
        catch (WsaaException e)
        {
            // Wrapped so the container sees init fail and does not put the servlet into service.
            throw new ServletException(e);
        }
    }
}
