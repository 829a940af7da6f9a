package com.ibm.dmh.logger;

import com.ibm.assetlocator.util.xml.XPathAPI;
import com.ibm.dmh.msg.WsaaMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The <code>Logger</code> class defines the communication between the WSAA classes and
 * <code>Listener</code> classes.   This class will not work until {@link LoggerMgr} is properly initialized, 
 * such as via XML.<BR><BR>
 * 
 * This Logger class is a wrapper class that directs messages to one or more appropriate Listeners, based on the
 * contents of the LoggerMgr.xml configuration file.
 *
 */
public class Logger
{

    public String                  name;
    /**
     * Highest msgLevel or traceLevel of any listener, so every log method can reject a message
     * before building it. With no listeners it stays 0.
     */
    private int                     maxDebugLevel = 0;
    /**
     * These three arrays run in parallel: index i holds one listener, its settings and its format.
     */
    private Listener[]             listeners          = new Listener[0];
    private Map[]                  listenerSettings   = new Map[0];
    private MsgFormat[]            listenerFormats    = new MsgFormat[0];

    protected static Map        registry                = new HashMap();
    protected boolean           isDestroyed             = false;
    
    /**
     * Look up a logger that was previously registered.  If none is registered under the name,
     * a BackupLogger is created and registered.
     * @param name  The String logger name.
     * @return The reference to a Logger matching the name. 
     */
    public static Logger lookup(String name)
    {
        // An unknown name yields a BackupLogger, registered so later lookups share it. A caller
        // that cached it keeps the BackupLogger even after a configured logger of that name is
        // registered.
        Logger l = (Logger)registry.get(name);
        if (l == null)
        {
            l = new BackupLogger(name);
            registry.put(name, l);
        }
        // LoggerMgr.destroy clears the registry after flagging, so a later lookup yields a fresh
        // BackupLogger. Cached references throw instead, from triggerListeners.
        if (l.isDestroyed)
            throw new RuntimeException("Logger '" + l.name + "' referenced after it was destroyed.");
        return l;
    }

    /**
     * Constructor for creating the BackupLogger.
     */
    protected Logger()
    {
    }
    
    /**
     * Constructor which initializes the Logger.
     * @param settings             Map containing configuration settings for this logger.
     * @param eLogger              Element pointing to 'Logger' XML element.
     * @exception LoggerCfgException  Thrown if a listener is configured incorrectly.
     */
    protected Logger(Map settings, Element eLogger)
        throws LoggerCfgException
    {
        try
        {
            name = eLogger.getAttribute("name");
            NodeList nl = XPathAPI.selectNodeList(eLogger, "Listener");
            for (int i=0; i<nl.getLength(); i++)
            {
                Element eListener = (Element)nl.item(i);
                String lName = eListener.getAttribute("name");
                // Listener.lookup throws LoggerCfgException for an unregistered name, so every
                // listener must be defined before the loggers that use it.
                Listener l = Listener.lookup(lName);
                if (lName == null || lName.equals("") || l == null)
                    throw new LoggerCfgException("Invalid 'name' specified on <Logger/Listener> element.");
                // Listener settings are the logger settings overlaid with the <Listener>
                // attributes. They must supply msgLevel, traceLevel and streams, and msgFormat is
                // resolved here.
                Map lSettings = LoggerMgr.fillMap(settings, eListener, false);
                registerListener(l, lSettings, MsgFormat.lookup((String)lSettings.get("msgFormat")));
            }
            // Registered only after every listener attaches. A later logger with the same name
            // replaces this one.
            registry.put(name, this);    
        }
        catch (TransformerException e)
        {
            LoggerMgr.getMainLogger().logErr(1, e);
        }
    }

    /**
     * Register a listener to perform processing for this Logger when any of its methods are invoked.
     * 
     * @param l        The listener to perform processing.
     * @param settings A Map containing parameters for this listener.
     * @param msgFormat The MsgFormat to use for formatting messages written via this logger.
     * @exception  LoggerCfgException  Thrown if a listener is configured incorrectly.
     */
    private void registerListener(Listener l, Map settings, MsgFormat msgFormat)
        throws LoggerCfgException
    {
        // Each array is copied and replaced, never grown in place. toArray allocates a new array
        // because the old one is one element short.
        ArrayList newListeners = new ArrayList(Arrays.asList(this.listeners));
        newListeners.add(l);
        this.listeners = (Listener[])newListeners.toArray(this.listeners);
        
        ArrayList newListenerSettings = new ArrayList(Arrays.asList(this.listenerSettings));
        newListenerSettings.add(settings);
        this.listenerSettings = (Map[])newListenerSettings.toArray(this.listenerSettings);

        ArrayList newListenerFormats = new ArrayList(Arrays.asList(this.listenerFormats));
        newListenerFormats.add(msgFormat);
        this.listenerFormats = (MsgFormat[])newListenerFormats.toArray(this.listenerFormats);
        
        // Parsed now so a missing or non-numeric level fails at configuration time with
        // NumberFormatException. msgLevel 3 and traceLevel 5 raise maxDebugLevel to 5.
        int msgLevel   = Integer.parseInt((String)settings.get("msgLevel"));
        int traceLevel = Integer.parseInt((String)settings.get("traceLevel"));
        this.maxDebugLevel = Math.max(this.maxDebugLevel, msgLevel);
        this.maxDebugLevel = Math.max(this.maxDebugLevel, traceLevel);
    }

    /**
     * Callers can test this before building an expensive message.
     */
    public boolean isLogged(int level)
    {
        return level <= this.maxDebugLevel;
    }
    
    /**
     * Log a message.  Trigger all listeners for this Logger whose configured level is greater than or equal
     * to the level parameter.
     * @param level  The level to log.
     * @param message  The String message.
     */
    public void log(int level, String message)
    {
        if (this.maxDebugLevel < level) return;
        this.triggerListeners(new Message(Message.OUT, level, message, null, false));    
    }

    /**
     * Log a message.  Trigger all listeners for this Logger whose configured level is greater than or equal
     * to the level parameter.  Messages with severity 1 or higher go to the error stream.
     * @param level  The level to log.
     * @param m  The WsaaMessage message.
     */
    public void log(int level, WsaaMessage m)
    {
        if (this.maxDebugLevel < level) return;
        // Severity 1 or higher goes to the error stream (ERR); anything lower goes to standard
        // output (OUT).
        this.triggerListeners(new Message((m.getSeverity() >= 1 ? Message.ERR : Message.OUT),
                                level, m.toTextString(), null, false));
    }

    /**
     * Log an error message.  Trigger all listeners for this Logger whose configured level is greater than or equal
     * to the level parameter.
     * @param level  The level to log.
     * @param message  The String message.
     */
    public void logErr(int level, String message)
    {
        if (this.maxDebugLevel < level) return;
        this.triggerListeners(new Message(Message.ERR, level, message, null, false));
    }

    /**
     * Log an error message.  Trigger all listeners for this Logger whose configured level is greater than or equal
     * to the level parameter.
     * @param level  The level to log.
     * @param message  The String message.
     * @param e  The Throwable error.
     */
    public void logErr(int level, String message, Throwable e)
    {
        if (this.maxDebugLevel < level) return;
        // The cause's class and message are appended to the text, and the Throwable itself travels
        // with the Message. A null e throws NullPointerException.
        message += "\n" + "Caused by:  " + e.getClass().getName() + ": " + e.getLocalizedMessage();
        this.triggerListeners(new Message(Message.ERR, level, message, e, false));
    }

    /**
     * Log an error.
     * @param level  The level to log.
     * @param e  The Throwable error.
     */
    public void logErr(int level, Throwable e)
    {
        if (this.maxDebugLevel < level) return;
        String message = e.getClass().getName() + ": " + e.getLocalizedMessage();
        this.triggerListeners(new Message(Message.ERR, level, message, e, false));
    }

    /**
     * Log a message in direct form.  Trigger all listeners for this Logger whose configured 
     * level is greater than or equal to the level parameter.
     * @param level  The level to log.
     * @param message  The String message.
     */
    public void logDirect(int level, String message)
    {
        if (this.maxDebugLevel < level) return;
        this.triggerListeners(new Message(Message.OUT, level, message, null, true));    
    }

    /**
     * Log an error message in direct form.  Trigger all listeners for this Logger whose configured 
     * level is greater than or equal to the level parameter.
     * @param level  The level to log.
     * @param message  The String message.
     */
    public void logDirectErr(int level, String message)
    {
        if (this.maxDebugLevel < level) return;
        this.triggerListeners(new Message(Message.ERR, level, message, null, true));
    }

    /**
     * Distribute the specified message to the internal set of listeners that are registered with this Logger.
     * @param msg  The message to log.
     */
    private void triggerListeners(Message msg)
    {
        // Checked after the level filter, so a filtered call on a destroyed logger returns
        // quietly.
        if (this.isDestroyed)
            throw new RuntimeException("Logger '" + this.name + "' referenced after it was destroyed.");
        for (int i=0; i<this.listeners.length; i++)
        {
            Map settings = this.listenerSettings[i];
            int msgLevel   = Integer.parseInt((String)settings.get("msgLevel"));
            int traceLevel = Integer.parseInt((String)settings.get("traceLevel"));

            // Text and trace are filtered separately. With msgLevel 3 and traceLevel 1, a level-2
            // message is sent without its trace.
            boolean showTrace = (traceLevel >= msg.level);
            // streams is matched by substring, so "out,err" takes both streams.
            String  streams   = (String)settings.get("streams");
            // stream OUT is standard output, stream ERR is error output
            if (msgLevel >= msg.level &&
                ((msg.stream == Message.OUT && streams.indexOf("out") != -1) ||
                 (msg.stream == Message.ERR && streams.indexOf("err") != -1)))
            {
                // Each listener receives text formatted with its own MsgFormat.
                this.listeners[i].handleMessage(settings, msg.toString(this.listenerFormats[i], showTrace));
            }
        }
    }
}
