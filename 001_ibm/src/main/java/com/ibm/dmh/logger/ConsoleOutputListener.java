package com.ibm.dmh.logger;

import com.ibm.assetlocator.AssetLocatorApplication;
import com.ibm.assetlocator.gui.AssetLocatorFrame;

import java.util.Map;

import org.w3c.dom.Element;

/**
 * The ConsoleOutputListener class represents a listener that handles messages appropriately when
 * the agent is run in GUI mode, as well as when the agent is run in non-GUI mode.
 */
public class ConsoleOutputListener extends Listener
{
    public ConsoleOutputListener(Map settings, Element e) throws LoggerCfgException
    {
        super(settings, e);
    }

    /**
     * Handles the specified message by sending it to the GUI or to the console, depending
     * on how the agent was run.
     * 
     * @param settings Map containing configuration settings for this listener;
     *   the "section" key selects "state" or "error" output.
     * @param message Message to be displayed
     */
    public void handleMessage(Map settings, String message)
    {
        // "section" must be present, or equals throws NullPointerException. Any value other than
        // "state" or "error" drops the message.
        String section = (String)settings.get("section");
        AssetLocatorApplication app = AssetLocatorApplication.uniqueInstance;
        // The console is used whenever there is no application instance, it is not in GUI mode, or
        // its frame is not built yet.
        if (app != null && app.isGUIMode && app.gui != null)
        {
            AssetLocatorFrame frame = app.gui;
            if (section.equals("state"))
                frame.appendEvent(message);
            else
                if (section.equals("error"))
                    frame.appendError(message);
        }
        else
        {
            // print adds no line break, so the message text must carry its own.
            if (section.equals("state"))
                System.out.print(message);
            else
                if (section.equals("error"))
                    System.err.print(message);
        }
    }

    /**
     * Destroys the ConsoleOutputListener; it holds no resources.
     */
    public void destroy()
    {
    }
}
