package com.ibm.assetlocator.javaProcessor.javaLayer.scope.impl;

/**
 * An application scope export.  Currently only used to represent the application main class.
 * 
 * <p> An object of this class can represent:
 *  <ul>
 *   <li> Application Main Class
 *  </ul>
 * 
 */ 
public class ApplicationScopeExportImpl extends ClassScopeExportImpl  {

    /**
     * Creates an application scope export that represents the application main class.
     *
     * <p><b>Pre-Conditions:</b></p>
     *  <ul>
     *   <li>className != null
     *  </ul>
     *       
     * @param className The name of the main class in the application.
     */   
    ApplicationScopeExportImpl(String className)  {
        // The superclass constructor asserts that className is not null and stores it, so
        // getClassName never returns null.
        super(className);
    }

}
