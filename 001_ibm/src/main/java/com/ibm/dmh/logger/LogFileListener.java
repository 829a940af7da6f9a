package com.ibm.dmh.logger;

import com.ibm.assetlocator.util.xml.XPathAPI;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * This class implements an <code>Listener</code> object that sends
 * the logging request to a custom log file.
 */

public final class LogFileListener
    extends Listener
{
    /**
     * The Maps containing the log files.
     * Keys:  String file name
     * Values:  LogFile file objects
     */
    Map                 logFiles = new HashMap();

    /**
     * Constructs the LogFileListener, which prepares the logging class(es) for use.
     * @param settings  Map containing configuration settings for this listener.
     * @param e The xml element being loaded.
     * @exception  LoggerCfgException  Thrown if a listener is configured incorrectly.
     */
    public LogFileListener(Map settings, Element e)
        throws LoggerCfgException
    {
        super(settings, e);
        try
        {
            // Each <LogFile> child gets its own settings: the listener settings overlaid with that
            // element's attributes.
            NodeList nl = XPathAPI.selectNodeList(e, "LogFile");
            for (int i=0; i<nl.getLength(); i++)
            {
                Element logFileElement = (Element)nl.item(i);
                String files = logFileElement.getAttribute("file");
                // Names are split on commas without trimming, so "a.log, b.log" yields " b.log".
                // Empty entries are skipped.
                StringTokenizer st = new StringTokenizer(files, ",");
                while (st.hasMoreTokens())
                {
                    String name = st.nextToken();
                    try
                    {
                        // A later duplicate name replaces the earlier LogFile, which is then never
                        // destroyed. A file that fails to build is reported and skipped, and the
                        // rest still load.
                        logFiles.put(name, new LogFile(name,  LoggerMgr.fillMap(settings, logFileElement, false)));
                    }
                    catch(Exception ex)
                    {
                        ex.printStackTrace(System.err);
                    }
                }
            }
        }
        catch (TransformerException ex)
        {
            // Loggers are built after listeners, so during init this normally reaches a
            // BackupLogger.
            LoggerMgr.getMainLogger().logErr(1, ex);
        }
    }

    /**
     * Handles the specified message by writing it to the specified log file.
     * 
     * @param settings Map containing configuration settings for this listener;
     *   the "file" key names the log file.
     * @param message Message to be appended to the log file
     */
    public void handleMessage(Map settings, String message)
    {
        // An unknown or missing "file" setting drops the message after reporting it to System.err.
        LogFile f = (LogFile)logFiles.get(settings.get("file"));
        if (f != null)
            f.print(message);
        else
            System.err.println("Invalid log file specified:  " + settings.get("file"));
    }

    /**
     * Destroys the LogFileListener by cleaning up its internal data structures.
     */
    public void destroy()
    {
        Iterator i = this.logFiles.values().iterator();
        while (i.hasNext())
            ((LogFile)i.next()).destroy();
    }
}
