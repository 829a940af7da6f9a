package com.ibm.assetlocator.javaProcessor.javaLayer.scope.impl;

import com.ibm.assetlocator.util.AssertUtil;

import java.util.Iterator;
import java.util.Set;

/**
 * An Explicite Scope Export that associates classes with a set of exported methods.
 * <p>An object of this class can represents:
 * <ul>
 *  <li>An impleminted interface of a class</li>
 *  <li>An extended class</li>
 * </ul>
 */
public class ExplicitScopeExportImpl extends ClassScopeExportImpl {

    /**
     * The set of methods associated with this export.
     */
    protected Set methods;

    /**
     * Creates a explicite export with the given class and methods.
     * @param className The name of the exported class.
     * @param methods The methods associated with the exported class. methods != null.
     */
    ExplicitScopeExportImpl(String className, Set methods) {
        super(className);
        AssertUtil.pre(methods != null);
        // The set is stored without a copy, so later changes by the caller show through getMethods
        // and toString.
        this.methods = methods;
    }
 
    /**
     * @return The methods associated with this class.
     */
    public Set getMethods() { return methods; }

    public String toString () {
        StringBuffer sb = new StringBuffer();
        // The label is "Ejb: " for every explicit export. Each method is printed on its own line,
        // indented by two tabs.
        sb.append("Ejb: ").append(className).append("\n");
        Iterator it = methods.iterator();
        while (it.hasNext())
            sb.append(("\t\t"+it.next())+"\n");
        return(sb.toString());
    }
}
