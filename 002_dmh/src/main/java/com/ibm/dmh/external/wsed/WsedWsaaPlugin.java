package com.ibm.dmh.external.wsed;

import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The main plugin class to be used in the desktop.
 */
public class WsedWsaaPlugin extends AbstractUIPlugin {

	/**
	 * Copyright Statement
	 */
	public final static String COPY_RIGHT = "  Licensed Materials - Property of IBM, 5724-L44, " +
		"\u00a9 Copyright IBM Corp. 2007, 2008. All rights reserved.  US Government Users Restricted Rights - " +
		"Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp." ; //$NON-NLS-1$

	/** The Plugin ID for this plugin. */	
	public static final String PLUGIN_ID = "com.ibm.dmh.external.wsed" ; //$NON-NLS-1$
	
	/** The trace ID used to trace entry/exit into methods in this plugin */
	public static final String TRACE_ID = "com.ibm.dmh.wsed" ;	//$NON-NLS-1$
	
	//The shared instance. 
	private static WsedWsaaPlugin plugin;
	
	//Resource bundle. 
	private ResourceBundle resourceBundle;
	
	private Logger commonLoggingLogger;
	/**
	 * May stay null; BaseWSAAImpl treats a null level as tracing off.
	 */
	private Level preferencePageLevel = null;
	
	/**
	 * The constructor.
	 */
	public WsedWsaaPlugin() {
		super();
		// The shared instance is recorded when the plugin is constructed, before start(). Until
		// then getDefault() returns null, and getResourceString and the BaseWSAAImpl constructor
		// would fail.
		plugin = this;
		try {
			// A missing bundle is tolerated: resourceBundle stays null and getResourceString falls
			// back to returning the key.
			resourceBundle = ResourceBundle.getBundle("com.ibm.dmh.wsed.WsedWsaaPluginResources"); //$NON-NLS-1$
		} catch (MissingResourceException x) {
			resourceBundle = null;
		}
	}

	/**
	 * This method is called upon plug-in activation
	 */
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
		initializeLoggingCapability ();
	}

	/**
	 * This method is called when the plug-in is stopped
	 */
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {
		super.stop(context);
	}

	/**
	 * Returns the shared instance.
	 */
	public static WsedWsaaPlugin getDefault() {
		return plugin;
	}

	/**
	 * Returns the string from the plugin's resource bundle,
	 * or 'key' if not found. 
	 */
	public static String getResourceString(String key) {
		// If the bundle or the key is missing, the key itself is returned, so a lookup failure
		// never raises an exception here.
		ResourceBundle bundle = getDefault().getResourceBundle();
		try {
			return (bundle != null) ? bundle.getString(key) : key;
		} catch (MissingResourceException e) {
			return key;
		}
	}

	/**
	 * Returns the plugin's resource bundle. 
	 */
	public ResourceBundle getResourceBundle() {
		return resourceBundle;
	}

	/**
	 * Initialize the plugin's Logger.
	 */
	private void initializeLoggingCapability () {
	}
	
	/**
	 * Write a message to standard output.
	 * @param logLevel the logging Level.
	 * @param msg the message.
	 */
	public void writeMsg (Level logLevel, String msg) {
		writeMsg(logLevel, msg, null);
	}
	
	/**
	 * Write a message to standard output.
	 * @param logLevel the logging level.
	 * @param msg the message.
	 * @param t incoming Throwable or <code>null</code>.
	 */
	public void writeMsg (Level logLevel, String msg, Throwable t) {
		// The message is printed whatever logLevel is. The stack trace goes to standard error, so
		// it can interleave with the marker lines on standard output.
		System.out.println(">>>>>>>>>");
		System.out.println(msg);
		if (t != null)
			t.printStackTrace();
		System.out.println(">>>>>>>>>");
		getLoggingLevel();
	}
	
	/**
	 * Get the logging level.
	 * @return the logging level.
	 */
	public Level getLoggingLevel () {
		return preferencePageLevel;
	}
}
