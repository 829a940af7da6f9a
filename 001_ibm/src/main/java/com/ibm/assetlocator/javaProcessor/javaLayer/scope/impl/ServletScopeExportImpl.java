package com.ibm.assetlocator.javaProcessor.javaLayer.scope.impl;

/**
 * A servlet scope export that represents an exported servlet class from the asset.
 * 
 * <p>An object of this class can represent:
 *  <ul>
 *   <li><b>Servlet</b>
 *  </ul>
 * 
 */ 
public class ServletScopeExportImpl extends ClassScopeExportImpl  {
 
/**
 * Creates a servlet export with the given class name.
 * @param className The name of the exported servlet class.className != null. 
 */
    ServletScopeExportImpl(String className)  {
        // The superclass constructor asserts that className is not null.
        super(className);
    }

   /**
    * Unlike the explicit export, the output has no trailing newline.
    */
   public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("Servlet: ");
        sb.append(className);
        return sb.toString();
    }
}
