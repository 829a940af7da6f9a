package com.ibm.dmh.logger;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * The <code>Listener</code> class defines the base class capable of
 * receiving messages from <code>Logger</code> classes.
 */
public abstract class Listener
{
    /**
     * Map containing references to all defined listeners.
     * <BR>Keys:  String (listener name), Values:  Listener (listener reference)
     */
    protected static Map registry = new HashMap();

    /**
     * Look up a listener that was previously registered
     * @param name  The String listener name.
     * @return The reference to a Listener matching the name. 
     * @exception LoggerCfgException  Thrown if no listener is registered under the name.
     */
    public static Listener lookup(String name) 
       throws LoggerCfgException
    {
        // One registry is shared by every listener subclass, so names must be unique across all
        // listener types.
        Listener l = (Listener)registry.get(name);
        if (l == null)
            throw new LoggerCfgException("Invalid listener specified: " + name);
        return l;
    }
    
    /**
     * Constructor which initializes the Listener.
     * @param settings  A Map containing parameters for this listener.
     * @param e  The xml element being loaded.
     * @exception  LoggerCfgException  Thrown if a listener is configured incorrectly.
     */
    public Listener(Map settings, Element e) throws LoggerCfgException
    {
        // A second listener with the same name replaces the first in the registry, and LoggerMgr
        // then never destroys the first.
        String name = e.getAttribute("name");
        if (name == null || name.length() == 0)
            throw new LoggerCfgException("Listener specified without a name.");
        // Registration happens before the subclass constructor body runs, so a listener stays
        // registered even if that body throws.
        registry.put(e.getAttribute("name"), this);    
    }

    /**
     * Command the listener to handle an individual message. 
     * @param settings  A Map containing parameters for this listener.
     * @param message   The String message.
     */
    public abstract void handleMessage(Map settings, String message);
    
    /**
     * Command the listener to release any resources it may be holding.
     */
    public abstract void destroy();
}
