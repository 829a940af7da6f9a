package com.ibm.assetlocator.semanticTagHandler;

import com.ibm.assetlocator.analyzer.dataobject.AnalyzedResourceDO;
import com.ibm.assetlocator.persistency.PersistencyHelperException;
import com.ibm.assetlocator.util.AssetLocatorException;

/**
 * The Rule interface
 */
public interface SemanticRule {
  /**
   * apply
   * Applies the rule on the specified tag.
   * @param tag - either HTML TagInfo or other type (e.g. JsPTagInfo)
   * @throws PersistencyHelperException 
   * @throws AssetLocatorException 
   */
  void apply(Object tag) throws PersistencyHelperException, AssetLocatorException; // apply on tag

  /**
   * isCaseSensitive
   *
   * @return true if case will be maintained.
   */
  boolean isCaseSensitive();
  
  /**
   * Prepares the rule for a new resource.
   * @param ar the analyzed resource
   * @param content the content of the resource
   */
  public void init(AnalyzedResourceDO ar, String content);
  
}
