package com.ibm.assetlocator.semanticTagHandler;

import com.ibm.assetlocator.util.AssetLocatorException;

/**
 * Interface for rule on tag.
 * The implemented classes implement tag related rules such as apply to an HTML
 * or JSP tag.
 * Each tag based rule has a tag name and an attributes.
 * 
 * One implementation is  AbstractSemanticTagBasedRule
 */
public interface SemanticTagBasedRule extends SemanticRule {
  
  /**
   * Checks if tag matches rule.
   * 
   * @param ti - Tag being checked
   * @return true if the tag matches the rule, otherwise false
   * @throws AssetLocatorException 
   */
  boolean doesMatch(TagInfo ti) throws AssetLocatorException;
}
