package com.ibm.assetlocator.semanticTagHandler;

import com.ibm.assetlocator.BadResourceException;
import com.ibm.assetlocator.analyzer.dataobject.AnalyzedResourceDO;
import com.ibm.assetlocator.crawler2analyzer.AnalysisContext;
import com.ibm.assetlocator.crawler2analyzer.ResourceDescriptor;
import com.ibm.assetlocator.persistency.PersistencyHelperException;
import com.ibm.assetlocator.util.AssetLocatorException;
import com.ibm.dmh.logger.Logger;

import java.util.Iterator;
import java.util.List;

/**
 * This class implements SemanticHandler interface as Template Method. 
 * The NodeHandler receives events and dispatches them to different handleX methods.
 * The RuleManager is used to retrieve the rules to be applied on every tag.
 * Then the rules are iterated and applied in order
 * @see SemanticHandler
 */
public class JspHtmlSemanticHandler extends AbstractSemanticHandler  {

  protected RulesManager rulesManager = null;
  protected TaggedFlatNodeHandler fnh = null;
  protected Logger logger = null;

 
  /**
   * The Constructor.
   * @param URI - the URI of the accessed file
   * @param physicalID - the code of the physical site
   * @param resourceDesc - the descriptor of the resource
   * @param context - the analysis context
   * @param ar - the analyzed resource
   * @param fileContent - the content of the resource
   * @param analyzerName - the name of the analyzer whose rules are used
   * @param logger - logger for errors while fetching the rules
   */
  public JspHtmlSemanticHandler(String URI, Integer physicalID, ResourceDescriptor resourceDesc, AnalysisContext context, AnalyzedResourceDO ar, String fileContent, String analyzerName, Logger logger) throws BadResourceException {

    super(URI, physicalID, resourceDesc, context, ar);

    // RulesManager.createRulesManagerInstance must already have run for analyzerName. If it has
    // not, the exception is logged and rethrown as BadResourceException, so no handler without
    // rules is built.
    try {
      this.rulesManager = RulesManager.getRulesManagerInstance(analyzerName);
      // Rule instances are shared by every handler of the same analyzer, so this binds all of them
      // to this resource and content.
      rulesManager.reset(ar, fileContent);
    } catch (AssetLocatorException ex) {
      logger.logErr(1,toString(),ex);   
      throw new BadResourceException(ex);
    }
  }

  /* (non-Javadoc)
   * @see com.ibm.assetlocator.semanticTagHandler.SemanticHandler#init(com.ibm.assetlocator.analyzer.dataobject.AnalyzedResourceDO, java.lang.String)
   */
 public void init(AnalyzedResourceDO ar, String content) {
  // This rebinds the shared rules, which affects every handler of this analyzer, not only this
  // one.
  rulesManager.reset(ar, content); // new resource new rules init
  this.ar = ar;
 }


  //-------------------- Handlers --------------------------------------------------------
  /**
   * handleTag
   * When the NodeHandler of this session finds tags of type <tag_function> it
   * calls this function with a (HTML) TagInfo Object containing all the contained values.
   * The rules for the tag are fetched and each matching one is applied.
   * @param ti - the tag
   */
  public void handleTag(TagInfo ti) throws PersistencyHelperException, AssetLocatorException {
    List rules;   
    SemanticRule rule;
    Iterator rulesIter;

    // The manager lower cases the name unless its rules are case sensitive, matching how rule keys
    // were stored. A null tag name throws NullPointerException there.
    rules = rulesManager.getRulesForTag(ti.getName()); 
    if ( rules == null ) return;

    for (rulesIter = rules.iterator(); rulesIter.hasNext();){ // applying Rules
      rule = (SemanticRule) rulesIter.next();
      // Rules that are not tag based are skipped. The rest run in the order they appear in the
      // rules file, because addRule appends to a LinkedList.
      if (( rule instanceof SemanticTagBasedRule ) &&  
          ((SemanticTagBasedRule)rule).doesMatch(ti)) {  
        rule.apply(ti);
      }
    }
    return;
  }

  public boolean isCaseSensitive() {
    return rulesManager.isCaseSensitive();
  }
}
