package com.ibm.dmh.logger;

import com.ibm.assetlocator.util.xml.XPathAPI;
import com.ibm.dmh.msg.WsaaException;
import com.ibm.dmh.msg.WsaaMessage;
import com.ibm.wsaa.util.ConfigMgr;
import com.ibm.wsaa.util.FileContents;
import com.ibm.wsaa.util.LocaleMgr;

import java.io.File;
import java.io.StringReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.ResourceBundle;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * You can make calls to this class's static methods to log data to one of the loggers that is
 * defined by the LoggerMgr.xml configuration file.  When a logger is affected, its associated
 * listeners will become the destination of the log data.<BR><BR>
 * This class acts as a logging multiplexer - it will send data to all of
 * its listeners, so the user can specify exactly where the data goes by the configuration
 * that is specified in the LoggerMgr.xml configuration file.
 */

public final class LoggerMgr
{
    /**
     * Set from the init parameter, which names each entry point's own logger. The root element's
     * mainLogger attribute only reaches the parameter, so it never replaces the field (the shipped
     * LoggerMgr.xml has none). It is null before init, and lookup maps the null key to a
     * BackupLogger.
     */
    private static String mainLogger;

    /**
     * Initialize the LoggerMgr class with configuration data from an XML file.
     *
     * @param mainLogger The name of the Logger which is to be log any non-Logger-specific messages.
     * @exception LoggerCfgException Thrown if there is an exception loading or parsing the specified XML file.
     */
    public static void  init(String mainLogger) throws LoggerCfgException
    {
        // Cleanup in case init is called twice
        Iterator i = Listener.registry.values().iterator();
        // Previous listeners are destroyed, closing their files, before the registries are
        // cleared. Unlike destroy(), old loggers are not flagged.
        while (i.hasNext())
            ((Listener)i.next()).destroy();
        MsgFormat.registry.clear();
        Listener.registry.clear();
        Logger.registry.clear();
        
        try
        {
            LoggerMgr.mainLogger = mainLogger;
            
            String fs = File.separator;
            String xmlFile = ConfigMgr.get("Common.wsaaHome") + fs + "config" + fs + "LoggerMgr.xml";

            FileContents fc = new FileContents();    
            try
            {
                fc.readFile(xmlFile, LocaleMgr.getExternalDefaultEncoding());
            }
            catch(Exception e)
            {
                throw new LoggerCfgException("Could not read file [" + xmlFile + "]:  " + e.getMessage());
            }
            try
            {
                // $L{} variables from the resource bundle are replaced before the $C{} variables
                // from the configuration values.
                ResourceBundle rb = LocaleMgr.getResourceBundle(xmlFile, null);
                if (rb != null)
                    fc.insertVars("L", rb, true, true);
            }
            catch(Exception e)
            {
                throw new LoggerCfgException("Error while replacing $L{} variables:  " + e.getMessage());
            }
            try
            {
                fc.insertVars("C", ConfigMgr.getAllValues(), true, false);
            }
            catch(Exception e)
            {
                throw new LoggerCfgException("Error while replacing $C{} variables:  " + e.getMessage());
            }
            
            Element rootElement;
            try
            {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                // External general and parameter entities are turned off, so parsing never loads
                // files the document refers to.
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                DocumentBuilder builder = factory.newDocumentBuilder();
                Document document = builder.parse(new InputSource(new StringReader(fc.getContents())));
                rootElement = document.getDocumentElement();

                mainLogger = rootElement.getAttribute("mainLogger");
            }
            catch(Exception e)
            {
                throw new LoggerCfgException("Could not parse contents of [" + xmlFile + "]:  " + e.getMessage());
            }
                
            // Order matters: formats, then listeners, then loggers, because the Logger constructor
            // looks up listeners and formats by name.
            NodeList nl = XPathAPI.selectNodeList(rootElement, "MsgFormats/MsgFormat");
            for (int formatIndex=0; formatIndex<nl.getLength(); formatIndex++)
            {                
                new MsgFormat((Element)nl.item(formatIndex));
            }

            // Parse the attributes of the <Listeners> element into a Map, to form the base defaults
            // for the <Listener> elements
            Map m = fillMap(new HashMap(), (Element)XPathAPI.selectNodeList(rootElement, "Listeners").item(0), false);
            nl = XPathAPI.selectNodeList(rootElement, "Listeners/Listener");
            int listenerIndex = 0;
            while (listenerIndex < nl.getLength())
            {
                Element eListener = (Element)nl.item(listenerIndex);
                // The class needs a public (Map, Element) constructor. Each one receives the
                // <Listeners> attributes overlaid with its own.
                String className = eListener.getAttribute("class");
                try
                {
                    Class listenerClass = Class.forName(className);
                    Constructor listenerCtor = listenerClass.getConstructor(new Class[]
                    {
                        Class.forName("java.util.Map"), Class.forName("org.w3c.dom.Element")
                    });

                    listenerCtor.newInstance(new Object[]
                    {
                        fillMap(m, eListener, false), eListener
                    });

                    // The index advances only on success, and any failure leaves by throwing, so
                    // init stops at the first bad listener.
                    listenerIndex++;
                }
                catch(InvocationTargetException ex)
                {
                    // A LoggerCfgException from the listener constructor is rethrown unwrapped,
                    // keeping its own message.
                    Throwable target = ex.getTargetException();
                    if (target instanceof LoggerCfgException)
                        throw (LoggerCfgException)target;
                    throw new LoggerCfgException("Invalid listener class defined: [" + 
                                                  className + "], " + target);
                }
                catch(Exception ex)
                {
                    throw new LoggerCfgException("Invalid listener class defined: [" + 
                                                  className + "], " + ex.getMessage());
                }
            }

            // Parse the attributes of the <Loggers> element into a Map, to form the base defaults
            // for the <Logger> elements
            m = fillMap(new HashMap(), (Element)XPathAPI.selectNodeList(rootElement, "Loggers").item(0), false);
            nl = XPathAPI.selectNodeList(rootElement, "Loggers/Logger");
            for (int loggerIndex=0; loggerIndex<nl.getLength(); loggerIndex++)
            {
                Element eLogger = (Element)nl.item(loggerIndex);
                new Logger(fillMap(m, eLogger, false), eLogger);
            }
            XPathAPI.preCompiledXPaths.clear();
        }
        catch (javax.xml.transform.TransformerException e)
        {
            // The main logger may not be registered yet at this point, so this can reach a
            // BackupLogger.
            LoggerMgr.getMainLogger().logErr(1, e);
        }
    }

    /**
     * Log a message to the main logger.
     *
     * @param level The level to log.
     * @param m The WsaaMessage message.
     */
    public static void  log(int level, WsaaMessage m)
    {
        Logger.lookup(mainLogger).log(level, m);
    }

    /**
     * Log an exception to the main logger.
     *
     * @param level The level to log.
     * @param e The WsaaException that has a WsaaMessage in it.
     */
    public static void  logErr(int level, WsaaException e)
    {
        // WsaaException is passed as a Throwable, so its class name and localized message form the
        // logged text.
        Logger.lookup(mainLogger).logErr(level, e);
    }
    
    /**
     * Identify and retrieve a specific Logger by its name.
     * @param name The name of the logger to use.
     * @return The Logger matching the value of name.
     */
    public static Logger getLogger(String name)
    {
        return Logger.lookup(name);
    }

    /**
     * Identify and retrieve the main Logger for this application.
     * 
     * @return The Logger with the main logger's <name> value.
     */
    public static Logger getMainLogger()
    {
        return Logger.lookup(mainLogger);
    }

    /**
     * Destroy the LoggerMgr and its data structures.
     */
    public static void  destroy()
    {
        // Listeners are destroyed first. Then every logger is flagged, so cached references throw
        // on their next logged message. The MsgFormat registry is left as is.
        for (Iterator iter = Listener.registry.values().iterator(); iter.hasNext(); )
            ((Listener)iter.next()).destroy();
        for (Iterator iter = Logger.registry.values().iterator(); iter.hasNext(); )
            ((Logger)iter.next()).isDestroyed = true;
        Listener.registry.clear();
        Logger.registry.clear();
    }

    /**
     * Helper method that fills a map with attributes from an XML element.
     * @param m  An existing map
     * @param e  The element to fill with.
     * @param reuseMap  Whether to create a new map, or re-use the existing map passed in.
     */
    protected static Map fillMap(Map m, Element e, boolean reuseMap)
    {
        // With reuseMap false the defaults map is copied, so every sibling element starts from the
        // same untouched defaults. Attributes override existing keys: msgLevel "2" on <Listeners>
        // and "4" on a <Listener> give 4.
        if (!reuseMap)
            m = new HashMap(m);
        NamedNodeMap nnm = e.getAttributes();
        for (int i = 0; i < nnm.getLength(); i++)
        {
            Node n = nnm.item(i);
            m.put(n.getNodeName(), n.getNodeValue());
        }

        return m;
    }

}
