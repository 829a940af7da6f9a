/*
 * Turns a matching tag's attribute values into semantic features of the analyzed resource. init
 * binds the resource before any tag is applied. apply checks the tag name and that every
 * configured attribute is present. It then writes each attribute value under its mapped column,
 * followed by the rule's constant columns. Non-external rules set each column directly on the
 * resource, while external rules gather all the columns into one row for the named external table.
 */
package com.ibm.assetlocator.semanticTagHandler;

import com.ibm.assetlocator.analyzer.dataobject.AnalyzedResourceDO;
import com.ibm.assetlocator.persistency.PersistencyHelperException;
import com.ibm.assetlocator.util.AssetLocatorException;
import com.ibm.dmh.db.DbUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Description: this Rule is used when the wanted value is to be taken out of the element's attributes
 */
public class AttributesRule  extends AbstractSemanticTagBasedRule implements SemanticTagBasedRule {


  String externalTable;
  boolean external;
  String content;

  public AttributesRule(String tableName, 
      String tagName,
      Map  attributes, 
      Map consts, 
      Map attr_matches,
      boolean caseSensitive, 
      boolean external) 
  {
    super (attributes, consts, attr_matches, tagName, caseSensitive);
    this.externalTable = tableName;
    // The caseSensitive flag passed to super is not kept there, so it is stored here;
    // compareStrings reads it through isCaseSensitive.
    this.caseSensitive = caseSensitive;
    this.external = external;
  }

  /**
   * Must run for each resource before apply, because apply writes into the ar given here;
   * RulesManager.reset calls this on every rule.
   */
  public void init(AnalyzedResourceDO ar, String content) {
    this.ar = ar;
    this.content = content;
  }

  public void apply(Object tag) throws PersistencyHelperException, AssetLocatorException { 

    // Tags that are not TagInfo instances are ignored without error; the Class object is looked up
    // once and cached in tagInfoClass.
    if (!(( tagInfoClass == null ? ( tagInfoClass = classForName("com.ibm.assetlocator.semanticTagHandler.TagInfo"))
                                 :   tagInfoClass ).isInstance(tag))){ 
      return;
    }

    TagInfo ti = (TagInfo) tag; 
    String name = ti.getName();
    // compareStrings throws AssetLocatorException if the tag name is null; a tag that lacks any
    // mapped attribute writes nothing at all.
    if ( compareStrings(name,tagName) && checkAttributes(ti)) { // tag name matches and all attributes are present

      Iterator iter; // over attribute names
      Map values = null;
      // values is created, and used, only for external rules.
      if (external) values = new HashMap();   
      for( iter = attributes.entrySet().iterator(); iter.hasNext();){
        Map.Entry entry =  (Map.Entry)iter.next();

        String attrName = (String) entry.getKey();
        String columnName = (String)entry.getValue(); 

        String value = ti.getAttribute(attrName);      
        if ( value != null ) { 

          if (external) {
            // Each column maps to a one-element array; for example, attribute href mapped to
            // column LINK_URL on a tag with href="a.html" gives {LINK_URL: [encoded "a.html"]}.
            String[] arr = new String[1];
            arr[0] = DbUtil.encodeString(value);
            values.put(columnName,arr); 
          }
          else {
            ar.setSemanticFeature(columnName, DbUtil.encodeString(value));
          }
        }      
      }

      // add consts as well
      for (iter = consts.entrySet().iterator(); iter.hasNext();){
        Map.Entry entry =  (Map.Entry)iter.next(); 
        // Const values were already encoded by RulesManager.createRule, so they are stored as they
        // are, without another encodeString call.
        if (!external)
          ar.setSemanticFeature((String)entry.getKey(), entry.getValue());
        else {
          String[] arr = new String[1];
          arr[0] = (String) entry.getValue();
          values.put(entry.getKey(),arr);
        }  
      }

      // set fields of External table
      if (external)
        ar.addExternalSemanticFeature(externalTable,values);
    }
  }

  /**
   * checkAttributes
   * check that tags has all the attributes in this rule
   *
   * @param ti
   * @return true if tag contains all the attribute names of this rule
   */
  boolean checkAttributes(TagInfo ti) {
    // Only the presence of each attribute is checked, not its value; an empty attribute map gives
    // true.
    for (Iterator iter = attributes.entrySet().iterator(); iter.hasNext();){
      Map.Entry entry = (Map.Entry) iter.next(); 
      String attrName = (String) entry.getKey();
      String value = ti.getAttribute(attrName);
      if ( value == null ) 
        return false;
    }
    return true;
  }


  /*
   * (non-Javadoc)
   * @see com.ibm.assetlocator.semanticTagHandler.SemanticRule#isCaseSensitive()
   */
  public boolean isCaseSensitive() {    
    return caseSensitive;
  }     

  static Class tagInfoClass;

  static Class classForName(String className) {
    try {
      return Class.forName(className);
    }catch (ClassNotFoundException e) {
      // Wraps the checked exception in an unchecked error, so a missing class surfaces on the
      // first call to apply.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
