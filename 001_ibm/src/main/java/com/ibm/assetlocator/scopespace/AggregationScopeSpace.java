package com.ibm.assetlocator.scopespace;

import com.ibm.assetlocator.pp.AssetID;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * <code>ScopeSpace</code> that consists of other scope-spaces within.
 * That type of scope is needed in order to create a virtual scope-space
 * consisting of a set of currently registered consumer scope-spaces.
 * The purpose is to be able assemble-and-use such virtual scope-space before 
 * resource bundle processing type is actually known.
 * 
 */
public class AggregationScopeSpace extends VirtualScopeSpace {

    /**
     * A list of scope-spaces included into this scope
     */
    private List scopeSpaceList = null;
    
    /**
     * 
     * @param scope_spaces  Scope-spaces to aggregate.
     */
    AggregationScopeSpace( List scope_spaces ) {
        // The list is kept by reference, not copied. Later changes to the caller's list show up
        // here, and addScopeSpace writes into it, so it must be modifiable.
        this.scopeSpaceList = scope_spaces;
    }
    
//
// Overriding the interface methods
//
    
  /*
   * @see com.ibm.assetlocator.scopespace.VirtualScopeSpace#getScopeName()
   */
  public String getScopeName() {
    // Each name gets a " + " prefix. For example, members A and B give " + A + B", and an empty
    // aggregation gives "".
    StringBuffer sb = new StringBuffer();
    
    Iterator i = getScopeSpaceList().iterator();
    while (i.hasNext() ) {
        ScopeSpace ss = (ScopeSpace)i.next();
        sb.append(" + " + ss.getScopeName());
    }
      
      return sb.toString();
    
  }


//
// Implementing specific interface
//
    
    /**
     * Adding a new scope space to aggregation.
     * 
     * @param ss
     */
    public void addScopeSpace(ScopeSpace ss) {
        scopeSpaceList.add(ss);
    }
    
    /**
     * Gets an unmodifiable list of aggregated scope-spaces.
     * 
     * @return unmodifiable view of the aggregated scope-spaces
     */
    public List getScopeSpaceList() {
        return Collections.unmodifiableList(scopeSpaceList);
    }
    
//
// Overriding such methods as lookup(String), contains, etc
//  

 

  /* (non-Javadoc)
   * @see com.ibm.assetlocator.scopespace.VirtualScopeSpace#lookup(java.lang.String)
   */
  public List lookup(String asset_name) {
    // Hits from all members are concatenated in list order. When no member has a hit, the result
    // is null, never an empty list.
    List results = new LinkedList();
    
    Iterator i = scopeSpaceList.iterator();
    while (i.hasNext() ) {
      ScopeSpace ss = (ScopeSpace)i.next();
      List r = ss.lookup(asset_name);
      if (r != null)
        results.addAll(r);
    }
    
    if (results.size() == 0)
      return null;
      
    return results;
  }

  
  /* (non-Javadoc)
   * @see com.ibm.assetlocator.scopespace.ScopeSpace#lookup(com.ibm.assetlocator.pp.AssetID)
   */
  public List lookup( AssetID asset_id ) {
    List results = new LinkedList();
    
    Iterator i = scopeSpaceList.iterator();
    while (i.hasNext() ) {
      ScopeSpace ss = (ScopeSpace)i.next();
      List r = ss.lookup(asset_id);
      if (r != null)
        results.addAll(r);
    }
    
    if (results.size() == 0)
      return null;
      
    return results;    
  }

  
  /* (non-Javadoc)
   * @see com.ibm.assetlocator.scopespace.ScopeSpace#contains(com.ibm.assetlocator.pp.AssetID)
   */
  public boolean contains( AssetID target_class_id ) {
    
    // Stops at the first member whose lookup returns non-null. A member returning an empty list
    // still counts as containing the id.
    Iterator i = scopeSpaceList.iterator();
    while (i.hasNext() ) {
      ScopeSpace ss = (ScopeSpace)i.next();
      if (ss.lookup(target_class_id) != null)
        return true;
    }
    
    return false;
  }

}
