package com.ibm.assetlocator.semanticTagHandler;

import com.ibm.assetlocator.analyzer.dataobject.AnalyzedResourceDO;
import com.ibm.assetlocator.persistency.PersistencyHelperException;
import com.ibm.assetlocator.util.AssetLocatorException;

/**
 * Handler that receives the tags of a resource and applies
 * the semantic rules to them.
 */
public interface SemanticHandler {

  /**
   * Prepares the handler for a new resource.
   */
  public abstract void init(AnalyzedResourceDO ar, String content);
  
  /**
   * Called for each tag of the current resource, after construction or init has bound the handler
   * to that resource.
   */
  public abstract void handleTag(TagInfo ti) throws PersistencyHelperException, AssetLocatorException; 

  
  /**
   * Tells whether tag names are matched with case.
   */
  public abstract boolean isCaseSensitive();
  
}
