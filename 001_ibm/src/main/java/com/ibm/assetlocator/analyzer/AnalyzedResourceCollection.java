/*
 * Keeps analyzed resource data objects in insertion order and stores them on request; null
 * resources are dropped on add, and another collection's entries can be appended in bulk.
 */
package com.ibm.assetlocator.analyzer;

import com.ibm.assetlocator.analyzer.dataobject.AnalyzedResourceDO;
import com.ibm.assetlocator.persistency.ResourceDOException;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Collection of AnalyzedResources
 */

public class AnalyzedResourceCollection {
  
	private Vector analyzedResources = null;
  
  public int size() {
    return analyzedResources.size();
  }
  
  public AnalyzedResourceCollection() {
    analyzedResources = new Vector();
  }
  
  /**
   * Calls store on each element in insertion order; if one store throws, the exception propagates
   * and the later elements are left unstored.
   */
  public final void storeCollection () throws ResourceDOException {
    if ( analyzedResources == null)
        return;

    Enumeration e = analyzedResources.elements();
    AnalyzedResourceDO ar;
    while (e.hasMoreElements()) {
      ar = (AnalyzedResourceDO)e.nextElement();
      ar.store();
    }
  }
	
  /**
   * Get the analyzed resources
   * @return
   */
	public Enumeration getAnalyzedResources () {
    return analyzedResources.elements();
	}
	
	public void addAnalyzedResource ( AnalyzedResourceDO pARDO) {
    if ( pARDO == null)
        return;
    
    analyzedResources.addElement( pARDO);
  }

  public void addAnalyzedResources ( AnalyzedResourceCollection arc) {
    if (arc == null) {
      return;
    }
    // Reads the other collection's vector directly and appends all its elements after the existing
    // ones.
    analyzedResources.addAll(arc.analyzedResources);
  }
}
