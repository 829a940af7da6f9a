package com.ibm.assetlocator.javaProcessor.javaLayer.scope.impl;

/**
 * A library scope export.
 * <p>An object of this class can represents:
 * <ul>
 *  <li>Library</li>
 * </ul>
 */
public class LibraryScopeExportImpl extends ScopeExportImpl  {

    LibraryScopeExportImpl() { }

    /**
     * An equality test.
     * All objects of LibraryScopeExportImpl are equal.
     * @param obj An object to compare.
     * @return true iff obj is LibraryScopeExportImpl.
     */
    public boolean equals(Object obj) {
        // Equality ignores all state: any instance, including a subclass instance, equals any
        // other.
        return (obj instanceof LibraryScopeExportImpl);
    }

    /**
     * A hash code consistent with equals: all objects share one value.
     * @return the same hash code for every LibraryScopeExportImpl.
     */
    public int hashCode() {
        return LibraryScopeExportImpl.class.hashCode();
    }


    /**
     * String the export 
     */
    public String toString() { return "Library"; }    

}
