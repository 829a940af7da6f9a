package com.ibm.assetlocator.semanticTagHandler;

import java.util.List;
import java.util.Map;

/**
 * Interface for semantic content function use to extract information from an content
 */
public interface SemanticContentFunctor {
  
/**
 * Extract information from an content. 
 * 
 * @param attributes Map containing the attribute name as a key and the needed database columns as values 
 * @param consts Constants value (if exists) 
 * @param tagName Tag name 
 * @param content The content containing the required information  
 * @return the extracted information
 */
  public List extract(Map attributes, Map consts, String tagName, String content);
  
  
}
