package com.ibm.assetlocator.semanticTagHandler;

import com.ibm.assetlocator.analyzer.dataobject.AnalyzedResourceDO;
import com.ibm.assetlocator.util.AssetLocatorException;
import com.ibm.dmh.msg.MsgMgr;

import java.util.Iterator;
import java.util.Map;

/**
 * Abstract implementation of SemanticTagBasedRule.
 */
public abstract class AbstractSemanticTagBasedRule implements SemanticTagBasedRule {

  boolean caseSensitive;
  Map  attributes;
  AnalyzedResourceDO ar;
  Map consts;
  Map attr_matches;
  String tagName;

  /**
   * The constructor.
   * @param attributes - map of attribute name and column name.
   * @param consts - const list.
   * @param attr_matches - Map of matching attributes
   * @param tagName - tag name.
   * @param caseSensitive - case sensitive or not
   */
  AbstractSemanticTagBasedRule(Map attributes, Map consts, Map attr_matches, String tagName, boolean caseSensitive){
    this.tagName = tagName;
    this.attributes = attributes;
    this.consts = consts;
    this.attr_matches = attr_matches;
  }  

  /**
   * Compare two strings, with or without case depending on isCaseSensitive().
   * Throws if either string is null.
   */
  boolean compareStrings(String str1, String str2) throws AssetLocatorException {

    // Null on either side is an error, not a mismatch, so a tag with no name makes doesMatch throw
    // rather than return false.
    if ( str1 == null || str2 == null ) { 
      throw new AssetLocatorException(MsgMgr.dmh5258e(str1,str2));
    }

    if (isCaseSensitive() ) {
      return str1.equals(str2);
    }
    else {
      return str1.equalsIgnoreCase(str2);
    }
  }


  /**
   * Checks if tag name matches.
   * And if all attributes as specified in attr_name exist in the tag
   * and values match as specified in ATTR_MATCH/VALUE
   * @param ti  - TagInfo
   * @return  true if tag name, attributes and values match
   */
  public boolean doesMatch(TagInfo ti) 
  throws AssetLocatorException {
    // The tag name is checked first, so no attribute is read when the names differ.
    if ( ! (compareStrings(ti.getName(), tagName)))
    {
      return false;
    }

    for( Iterator iter = attr_matches.entrySet().iterator(); iter.hasNext();) { // <attribute_match> list
      Map.Entry entry = (Map.Entry) iter.next(); 
      // entry is the (attribute name, expected value) pair of an <attribute_match>;
      // the tag must have the attribute and its value must equal the expected value
      if ( ti.getAttribute((String)entry.getKey()) == null ||
          entry.getValue() == null ) {
        return false;
      }
      // Expected values are compared using the same case rule as the tag name.
      if ( ! compareStrings(ti.getAttribute((String)entry.getKey()), (String)entry.getValue())) {
        return false;
      }
    }

    // Only presence is checked here: each configured attribute must be in the tag and mapped to a
    // column, but its value is not compared. With both maps empty, any tag with the right name
    // matches.
    for(Iterator iter =  attributes.entrySet().iterator(); iter.hasNext();){ // we check all possible attr_name specified
      Map.Entry entry = (Map.Entry) iter.next(); 

      if ( ti.getAttribute((String)entry.getKey()) == null || entry.getValue() == null ) {
        return false;
      }
    }
    return true;
  }

  public boolean isCaseSensitive() {
    return caseSensitive;
  }
}
