package com.ibm.assetlocator.semanticTagHandler;

import com.ibm.assetlocator.analyzer.AnalyzerManager;
import com.ibm.assetlocator.analyzer.dataobject.AnalyzedResourceDO;
import com.ibm.assetlocator.persistency.PersistencyHelper;
import com.ibm.assetlocator.persistency.PersistencyHelperException;
import com.ibm.assetlocator.persistency.PersistencyHelperManager;
import com.ibm.assetlocator.util.AssertUtil;
import com.ibm.assetlocator.util.AssetLocatorException;
import com.ibm.assetlocator.util.ConfigException;
import com.ibm.assetlocator.util.xml.XMLParser;
import com.ibm.assetlocator.util.xml.XPathUtil;
import com.ibm.dmh.db.DbTable;
import com.ibm.dmh.db.DbUtil;
import com.ibm.dmh.logger.Logger;
import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.dmh.msg.MsgMgr;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * This class creates Rules from the SemanticRules.xml file and 
 * handles them. Creates one RulesManager instance per Analyzer.
 */
public class RulesManager {

  /**
   * Static map from analyzer name to its RulesManager. Entries are added only by
   * createRulesManagerInstance and read by getRulesManagerInstance.
   */
  protected static Map rules = new HashMap(); // manager of rules managers

  protected XMLParser parser = null;

  protected boolean caseSensitive = false;

  /**
   * Maps a tag name (lower cased unless case sensitive) to its list of rules, in file order.
   */
  protected Map rulesByTagName = null;

  // rule xpaths constants
  private static String RULES_XML_DEFAULT_PATH = "SemanticRules.xml";
  protected PersistencyHelper ph = null;
  protected Logger logger;
  protected DbTable mainTable = null;

  protected static final String TEXT_XPATH = "child::text()";

  protected static final String CASE_SENSITIVE_XPATH         = "case_sensitive" ; 
  protected static final String CONTENT_COLUMN_XPATH         = "content_column" ; 

  protected static final String RULE_NAME_XPATH      = "name/child::text()" ;
  protected static final String ATTR_NAME_XPATH      = "attribute_name/child::text()"; 

  protected static final String ATTR_XPATH           = "attributes/attribute" ;
  protected static final String ATTR_MATCH_XPATH    = "attribute_matches/attribute_match" ;

  protected static final String RULE_XPATH           = "rule" ;
  protected static final String EXTERNAL_TABLE_NAME_XPATH  = "external_table_name/child::text()" ;
  protected static final String EXTERNAL_COLUMN_NAME_XPATH  = "external_column_name/child::text()" ;

  protected static final String TAG_NAME_XPATH       = "tag_name/child::text()" ;
  protected static final String LOCATION_XPATH       = "location" ; 
  protected static final String COLUMN_NAME_XPATH    = "column_name" ; // not processed directly
  protected static final String VALUE_XPATH          = "value" ;
  protected static final String LINK_NAME_XPATH      = "link_name" ;
  protected static final String CONSTS_XPATH         = "const_list/const" ;
  protected static final String VALUE_TEXT_XPATH     = "value/child::text()" ; // values are taken from
  protected static final String SEMANTIC_FUNCTOR_XPATH     = "semantic_functor" ;

  /**
   * The constructor.
   * @throws AssetLocatorException 
   * @throws PersistencyHelperException 
   */
  protected RulesManager(String analyzerName) throws FileNotFoundException, AssetLocatorException, SQLException,
  ConfigException, PersistencyHelperException, ClassNotFoundException {
    rulesByTagName = new HashMap();
    logger = LoggerMgr.getMainLogger();
    Class cls = Class.forName(AnalyzerManager.getSingleton().getAnalyzerInfo(analyzerName).getImplementingClass());
    // The relative name resolves against the package of the analyzer's implementing class, so each
    // analyzer ships its own SemanticRules.xml.
    InputStream is = cls.getResourceAsStream(RULES_XML_DEFAULT_PATH); //take the xml file from the analyzer class location
    parser = new XMLParser(is);
    mainTable = AnalyzerManager.getSingleton().getAnalyzerInfo(analyzerName).getAnalyzerTable();
    ph = PersistencyHelperManager.getPersistencyHelper();
    parser.configEntityResolver(cls,"");
    Element root = parser.getRootElement();

    // collect rules into hashtable per TAG_NAME
    caseSensitive = XPathUtil.getBooleanProperty(root, CASE_SENSITIVE_XPATH);

    Element[] rules = XPathUtil.getChildren(root,RULE_XPATH);
    for (int i=0; i < rules.length; i++) {
      // The key is computed with the same lower casing createRule applies to the rule's own tag
      // name, so the two always agree.
      String tagName = getTagName(rules[i], caseSensitive);
      addRule(createRule(rules[i], caseSensitive), tagName );
    }
  }

  /**
   * Adds new rule to Rules Map. The map of rules is indexed by tag name,
   * each value is the list of rules for that tag.
   *
   * @param rule
   * @param name
   */
  void addRule(SemanticRule rule, String name) {
    List list = (List) rulesByTagName.get(name);
    if (list == null) {
      list = new LinkedList();
      rulesByTagName.put(name, list);
    }
    list.add(rule);
  }

  public static RulesManager getRulesManagerInstance(String analyzerName) throws AssetLocatorException {
    // This only looks up; it throws when no manager was created for the analyzer rather than
    // creating one.
    RulesManager instance = (RulesManager) rules.get(analyzerName);
    if (instance == null)
      throw new AssetLocatorException(MsgMgr.dmh5253e(analyzerName));
    return instance;
  }
  
  public static void createRulesManagerInstance(String analyzerName) throws FileNotFoundException, ConfigException,
  PersistencyHelperException, AssetLocatorException, SQLException, ClassNotFoundException {
    RulesManager instance = (RulesManager) rules.get(analyzerName);
    // At most one manager per analyzer name; a later call for the same name keeps the first
    // instance.
    if (instance == null) {
      instance = new RulesManager(analyzerName);
      rules.put(analyzerName, instance);
    }
  }
  
  /**
     * reset
   * Resets all the rules so that they will be ready for the next resource.
   */
  public void reset(AnalyzedResourceDO ar, String content) {
    // Every rule of every tag is rebound to the given resource and content before the next
    // resource is analyzed.
    Iterator iter = rulesByTagName.entrySet().iterator();
    while ( iter.hasNext() ) {
      Map.Entry entry = (Map.Entry) iter.next();
    
      List list = (List) entry.getValue();
      Iterator iter2 = list.iterator();
      while ( iter2.hasNext() ) {
        SemanticRule rule = (SemanticRule) iter2.next();
        rule.init(ar, content);
      }
    }
  }

  /**
   * Look for rules that should be applied.
   * @param tagName
   * @return the rules for the tag, or null if there are none
   *
   * If not case sensitive, the tag name is lower cased first.
   */
  public List getRulesForTag(String tagName) {

    String key = caseSensitive ? tagName : tagName.toLowerCase();
    return (List) rulesByTagName.get(key);
  } 


  /**
   * Prepare tag based rule.
   * Creates a <Code>SemanticTagBasedRule</Code> from <nobr>&lt;Rule&gt;..&lt;/Rule&gt;</nobr> DOM Element.
   * Analyzes XML (from sematic rules XML file) DOM Element and creates a 
   * correspondent SemanticTagBasedRule.<br>
   * If Content Column element exists the created rule would be a TagRule 
   * otherwise it would be an AttributesRule.<br>
   * Some check are done (against the DB schema) to verify the correctness of the xml file.
   *
   * @param elem - "rule" XML Element from the semantic rules XML file
   * @param caseSensitive - case sensitive or not          
   * @return - the created SemanticRule
   * @throws AssetLocatorException
   */	
  SemanticRule createRule(Element elem, boolean caseSensitive) throws AssetLocatorException {

    String ruleName =  XPathUtil.getStringProperty(elem, RULE_NAME_XPATH); 
    String tagName = XPathUtil.getStringProperty(elem, TAG_NAME_XPATH);
    // When not case sensitive, a rule with no tag_name makes toLowerCase throw
    // NullPointerException.
    tagName = (caseSensitive ? tagName : tagName.toLowerCase());


    // check if semantic content
    Element contentColumn = XPathUtil.getChild(elem, CONTENT_COLUMN_XPATH);
    Element semanticFunctor = XPathUtil.getChild(elem, SEMANTIC_FUNCTOR_XPATH);

    String contentColumnName = null;
    SemanticContentFunctor functor = null;

    String externalTableName = null;
    String location = null;
    location = XPathUtil.getStringProperty(elem, LOCATION_XPATH + "/" + TEXT_XPATH);
    boolean external = false;

    // A blank or missing location keeps the analyzer's main table; otherwise every column check
    // below uses the external table.
    DbTable table = mainTable; // use default table unless a location is given
    // check external table name existence
    if ( location != null && location.trim().length() != 0) {

      external = true;
      externalTableName = location;
      table = ph.getTableByName(externalTableName);

      /* check that it is OK to access this DB table */
      if ( ph.getTableByName(externalTableName) == null ) {
        throw new AssetLocatorException(MsgMgr.dmh7654e(externalTableName,ruleName));
      }
    }

    // Content column name
    if ( contentColumn != null ) {
      // The content column must exist in the chosen table. Having one makes this rule a TagRule.
      contentColumnName = XPathUtil.getStringProperty(contentColumn, TEXT_XPATH);

      /* check that it is OK to access this DB column */      
      try {
        if ( table.getColumn(contentColumnName) == null ) {
          throw new AssetLocatorException(MsgMgr.dmh7655e(contentColumnName,ruleName,table.getName()));
        }
      } catch (NullPointerException ex) {
        throw new AssetLocatorException(MsgMgr.dmh7655e(contentColumnName,ruleName,table.getName()));
      }
    }
    // check semantic functor
    if ( semanticFunctor != null ) {
      
      String semanticFunctorName = null;
      semanticFunctorName = XPathUtil.getStringProperty(semanticFunctor, TEXT_XPATH);
      Class functorClass = null;
      try {
        // The functor class needs a no-argument constructor and must implement
        // SemanticContentFunctor, or the cast throws ClassCastException.
        functorClass = Class.forName(semanticFunctorName);
      }
      catch (ClassNotFoundException e) {
        throw new AssetLocatorException(MsgMgr.dmh7653e(ruleName,semanticFunctorName));
      }
      if (functorClass != null) {
        try {
          functor = (SemanticContentFunctor) functorClass.newInstance();
        } 
        catch (InstantiationException e) {
          throw new AssetLocatorException(e);
        }
        catch (IllegalAccessException e) {
          throw new AssetLocatorException(e);
        }
      }
      
      // A functor needs a content column to write to. Through the assertion before the attribute
      // loop, it also needs a non-blank location.
      if ( functor != null  && contentColumn == null ) {
        throw new AssetLocatorException(MsgMgr.dmh7652e(ruleName,semanticFunctorName));
      }      
    }
    
    Map consts = new HashMap();
    Map attrs = new HashMap();
    Map attr_matches = new HashMap();
        
    Element[] attrElem = null;
    Element[] attrMatchElem = null;
    Element[] constElem = null;
    
    attrElem = XPathUtil.getChildren(elem, ATTR_XPATH); // One Rule all attributes 
    attrMatchElem = XPathUtil.getChildren(elem, ATTR_MATCH_XPATH);
    constElem = XPathUtil.getChildren(elem, CONSTS_XPATH); 
    
    // Const List
    for (int i = 0; i < constElem.length; i++) {  
      String constColumnName =  XPathUtil.getStringProperty(constElem[i], COLUMN_NAME_XPATH + "/" + TEXT_XPATH); 

      // check valid columnName
      AssertUtil.doAssert(( stringClass == null ? ( stringClass = classForName("java.lang.String"))
                                                :   stringClass ).isInstance(constColumnName));       
      
      Element constValueElem = XPathUtil.getChild(constElem[i], VALUE_XPATH); // VALUE_XPATH string type 
      Element constLinkNameElem = XPathUtil.getChild(constElem[i], LINK_NAME_XPATH);

      // check that the column exists
      if ( constColumnName == null || table.getColumn(constColumnName) == null) {
        throw new AssetLocatorException(MsgMgr.dmh7651e(constColumnName ,ruleName,table.getName()));
      }
      
      // value takes precedence; without it, the const comes from link_name resolved through
      // getLinkType, which may return null.
      String constValue = ( constValueElem != null ? XPathUtil.getStringProperty(constValueElem, TEXT_XPATH) : getLinkType(constLinkNameElem) );
    
      // Consts are encoded once here. A repeated column name keeps the last value.
      consts.put(constColumnName, DbUtil.encodeString(constValue));
      // should we check that value has a well formed type and length ?
    }

    // Attributes Match
    for (int i=0; i < attrMatchElem.length; i++ ) {
      // Attribute Name
      String attributeName = XPathUtil.getStringProperty(attrMatchElem[i], ATTR_NAME_XPATH);

      // check valid attribute Name
      AssertUtil.doAssert(( stringClass == null ? ( stringClass = classForName("java.lang.String"))
                                                :   stringClass ).isInstance(attributeName));             
      // Value
      String attrValue = XPathUtil.getStringProperty(attrMatchElem[i], VALUE_TEXT_XPATH);
      // A repeated attribute name keeps the last expected value.
      attr_matches.put(attributeName, attrValue);
    }
    
    // Attributes
    AssertUtil.doAssert(external || functor == null);
    for( int i = 0; i < attrElem.length; i++ ) {
      // Attribute Name
      String attrName = XPathUtil.getStringProperty(attrElem[i], ATTR_NAME_XPATH); 
      // Attribute names are lower cased unless case sensitive, the same rule used for tag names.
      attrName  = (caseSensitive ? attrName : attrName.toLowerCase()); 
       
      // check valid attrName
      AssertUtil.doAssert(( stringClass == null ? ( stringClass = classForName("java.lang.String"))
                                                :   stringClass ).isInstance(XPathUtil.getStringProperty(attrElem[i],COLUMN_NAME_XPATH + "/" + TEXT_XPATH ))); 
      
      // Column name
      String attrColumnName = XPathUtil.getStringProperty(attrElem[i], COLUMN_NAME_XPATH + "/" + TEXT_XPATH);

      // check that the column exists
      if ( table.getColumn(attrColumnName) == null ) {
        throw new AssetLocatorException(MsgMgr.dmh7650e(attrColumnName,ruleName,table.getName()));
      }

      // Maps attribute name to column; a repeated attribute keeps its last column.
      attrs.put(attrName, attrColumnName); // should we check that value has a well formed type and length ?
    }
    
    SemanticRule rule = null;
    // content_column decides the rule type: TagRule with it, AttributesRule without.
    if ( contentColumnName != null ) {
      rule = new TagRule(tagName, contentColumnName, functor, consts, externalTableName, attrs,
          attr_matches, caseSensitive, external);
    }
    else {
      rule = new AttributesRule(externalTableName, tagName, attrs, consts, attr_matches,
      caseSensitive, external); 
    }
    return rule;
  }

  /**
   * Returns the tag name of the rule element
   * @param elem
   * @param caseSensitive
   * @return the tag name, lower cased if not case sensitive
   * @throws AssetLocatorException
   */
  String getTagName(Element elem, boolean caseSensitive) throws AssetLocatorException {        
    String tagName = XPathUtil.getStringProperty(elem, TAG_NAME_XPATH);
    tagName = (caseSensitive ? tagName : tagName.toLowerCase());     
    return tagName;
  }

  public boolean isCaseSensitive() {    
    return caseSensitive;
  }   

  /**
   * returns the link type value
   * @param elem the element LINK_NAME_XPATH
   * @return the link type value
   * @throws AssetLocatorException
   */
  protected String getLinkType (Element elem) throws AssetLocatorException {    
    // linkName must name a public static Short field of LinksTypes, and its number is returned as
    // text; a field holding 3 gives "3". A missing field throws; other reflection failures are logged and yield null.
    String linkName =  XPathUtil.getStringProperty(elem,TEXT_XPATH);
    Field field;
    
    try {
      field = (  linksTypesClass == null ? ( linksTypesClass = classForName("com.ibm.assetlocator.LinksTypes"))
                                         :   linksTypesClass ).getField(linkName);     
      Short link = (Short)field.get(null);     
      return link.toString();
    } catch (SecurityException e) {
      logger.logErr(2, e);      
      return null;
    } catch (NoSuchFieldException e) {     
      logger.logErr(2, e);
      throw new AssetLocatorException(e);
    } catch (IllegalArgumentException e) {
      logger.logErr(2, e);
    } catch (IllegalAccessException e) {
      logger.logErr(2, e);      
    }
    return null;
  }
  
  static Class stringClass;
  static Class linksTypesClass;

  static Class classForName(String className) {
    try {
      return Class.forName(className);
    }catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
