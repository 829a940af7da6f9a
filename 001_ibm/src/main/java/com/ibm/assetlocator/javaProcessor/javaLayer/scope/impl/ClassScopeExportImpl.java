package com.ibm.assetlocator.javaProcessor.javaLayer.scope.impl;

import com.ibm.assetlocator.util.AssertUtil;

/**
 * This abstract class represent a class scope export.
 * A scope discriptor of the asset.
 * 
 */ 
public abstract class ClassScopeExportImpl extends ScopeExportImpl {

    /**
     * the class related to this export.
     */
    protected String className;

    ClassScopeExportImpl(String className) {
        // Every class export must carry a name. The check runs before any subclass constructor
        // body.
        AssertUtil.pre(className != null);
        this.className = className;
    }

   /**
    * Gets the class name.
    * @return The name of the exported class
    */  
   public String getClassName() { return className; }

}
