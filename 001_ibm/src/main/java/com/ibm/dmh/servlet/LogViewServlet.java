/*
 * Lets administrators see the files in the configured log directory, either as plain text in the
 * browser or as a download. Otherwise it forwards to LogView.jsp with a message and a flag. init()
 * must run first: it sets the log directory, or records a failure in the static initException,
 * which makes every later doGet show the abort page. doGet checks the user, releases the request
 * resources, and only then reads the viewFile and downloadFile parameters. The showLogs flag set
 * while checking the user decides which branch runs.
 */
package com.ibm.dmh.servlet;

import com.ibm.assetlocator.runtime.AssetLocatorQueryServlet;
import com.ibm.dmh.CommonInitializer;
import com.ibm.dmh.logger.Logger;
import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.dmh.msg.MsgMgr;
import com.ibm.dmh.msg.WsaaException;
import com.ibm.dmh.ui.Utils;
import com.ibm.dmh.util.DmhLoginException;
import com.ibm.dmh.util.DmhRequest;
import com.ibm.wsaa.util.ConfigMgr;
import com.ibm.wsaa.util.FileContents;
import com.ibm.wsaa.util.LocaleMgr;

import java.io.IOException;
import java.io.Writer;

import javax.servlet.RequestDispatcher;
import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class LogViewServlet extends HttpServlet implements Servlet
{
    /**
     * Read from the Common.logDir config key in init(). It stays null when config loading reported
     * errors, but in that case initException is also set, so doGet returns before using it.
     */
    private String logDir;
    /**
     * Static, so a failure recorded by init() affects every instance. Nothing in this class clears
     * it once it is set.
     */
    private static WsaaException initException = null; //
                                                       // set by
                                                       // init()
                                                       // if problems occur

    public void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
    {
        // POST requests take exactly the same path as GET.
        doGet(req, resp);
    }

    public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
    {
        // Init failed, so the user gets an error message and the abort page, and no log file is
        // read.
        if (initException != null)
        {
            Utils.addMessage(req, MsgMgr.dmh5336e());
            AssetLocatorQueryServlet.displayAbortPage(req, res, initException);
            return;
        }
        String viewFile;
        String downloadFile;
        DmhRequest dmhReq = null;
        String msg = "";
        boolean showLogs = false;

        try
        {
            // The request object holds resources that the finally block releases, whichever branch
            // ran.
            dmhReq = DmhRequest.currentRequest(req, res, getServletContext());
            dmhReq.validateUser();
            // A valid user who is not an administrator leaves showLogs false, so only the JSP with
            // the message is shown.
            if (!dmhReq.isUserAdministrator())
            {
                msg = "<div style=\"font-weight: bold; color: red;\"><p>Must be administrator to access this function.</p></div>";
            }
            else
            {
                showLogs = true;
            }
        }
        catch (DmhLoginException e)
        {
            // A failed login leaves showLogs false: the user sees the message and no logs.
            msg = "<div style=\"font-weight: bold; color: red;\"><p>User does not have authority</p></div>";
        }
        catch (Exception e)
        {
            // Any other failure while checking the user still sets showLogs true, so logs stay
            // viewable alongside this warning.
            msg = "<div style=\"font-weight: bold; color: red;\"><p>Unable to authenicate user - database connection may be down.</p>"
                    + "<p>Connection allowed for log viewing only.</p></div>";
            showLogs = true;
        }
        finally
        {
            // Errors while releasing are swallowed so they cannot stop the response below from
            // being produced.
            try
            {
                if (dmhReq != null)
                {
                    dmhReq.releaseResources();
                }
            }
            catch (Throwable t)
            {
                // ignore errors releasing resources
            }
        }

        // When both parameters are given, viewFile wins because its branch is tested first.
        viewFile = req.getParameter("viewFile");
        downloadFile = req.getParameter("downloadFile");

        // see if we've been instructed to view or download a file
        // (names that try to leave the log directory are ignored)
        if (showLogs && viewFile != null && !viewFile.equals("") && viewFile.indexOf("..") == -1)
        {
            // The content type is set before getWriter() so the writer and the response use it.
            res.setContentType("text/plain");

            FileContents fc = new FileContents();
            // The path is logDir, a slash and the parameter, e.g. "logs" and "main.log" give
            // "logs/main.log". The file is decoded with the platform's external default encoding.
            fc.readFile(logDir + "/" + viewFile, LocaleMgr.getExternalDefaultEncoding());

            java.io.Writer out = res.getWriter();
            out.write(fc.getContents());
            out.flush();
        }
        else if (showLogs && downloadFile != null && !downloadFile.equals("") && downloadFile.indexOf("..") == -1)
        {
            FileContents fc = new FileContents();
            fc.readFile(logDir + "/" + downloadFile, LocaleMgr.getExternalDefaultEncoding());

            // The attachment disposition makes the browser save the file rather than display it.
            // The suggested file name is the parameter exactly as sent.
            res.setContentType("application/x-download");
            res.setHeader("Content-Disposition", "attachment; filename=" + downloadFile);
            java.io.Writer out = res.getWriter();
            out.write(fc.getContents());
            out.flush();
        }
        else
        {
            // otherwise, set message up if necessary and display the log
            // listview

            req.setAttribute("LogMessage", msg);
            // showLogs is false here for non-administrators and failed logins, and true when the
            // user check itself errored.
            req.setAttribute("ShowLogs", new Boolean(showLogs));

            // A relative path, so it is resolved against the path of this servlet's request.
            RequestDispatcher rd = req.getRequestDispatcher("LogView.jsp");
            rd.forward(req, res);
        }
    }

    public void init() throws ServletException
    {
        super.init();
        Logger logger = null;

        try
        {
            // Shared start-up using the wsaaHome init parameter. A WsaaException thrown here goes
            // to the catch below before logger is assigned.
            CommonInitializer.init(getServletConfig().getInitParameter("wsaaHome"), "WsaaWar");

            // A config load error is wrapped into initException and logDir is left unset.
            if (ConfigMgr.loadErrorsException != null)
            {
                initException = new WsaaException(MsgMgr.dmh7774e(ConfigMgr.loadErrorsException.getMessage()));
            }
            else
            {
                logDir = ConfigMgr.get("Common.logDir");
            }
            // The logger is fetched only after a successful initialise, which is why the catch
            // block may still find it null.
            logger = LoggerMgr.getMainLogger();
        }
        catch (WsaaException e)
        {
            initException = e;

            if (logger != null)
            {
                logger.logErr(1, e);
            }
            else
            {
                // No logger is available yet, so the trace goes to standard error instead.
                e.printStackTrace(System.err);
            }
            // We catch any exceptions and report them in doGet()
        }
    }
}
