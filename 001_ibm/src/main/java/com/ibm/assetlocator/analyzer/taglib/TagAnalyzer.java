package com.ibm.assetlocator.analyzer.taglib;

import com.ibm.assetlocator.BadResourceException;
import com.ibm.assetlocator.analyzer.AnalyzedResourceCollection;
import com.ibm.assetlocator.analyzer.Analyzer;
import com.ibm.assetlocator.analyzer.AnalyzerDescriptor;
import com.ibm.assetlocator.analyzer.ScopeSpaceRegFunctor;
import com.ibm.assetlocator.analyzer.dataobject.AnalyzedResourceDO;
import com.ibm.assetlocator.crawler2analyzer.AnalysisContext;
import com.ibm.assetlocator.crawler2analyzer.ResourceDescriptor;
import com.ibm.assetlocator.scopespace.ConcreteScopeSpace;
import com.ibm.assetlocator.util.AssertUtil;
import com.ibm.assetlocator.util.xml.XPathUtil;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * This analyser has the responsibility of instantiating tag resources.
 * <br>Prerequirement:
 * <br>The Resource that should be analyzed must be a TagResource, it will be checked with a PreCondition
 */
public class TagAnalyzer extends Analyzer {

  /**
   * Each path is relative to one tag element and selects its text child. Each paired constant
   * holds the older and the newer name of one element, and the pair is passed together to
   * getXPathStringProperty.
   */
  protected static final String INFO_XPATH ="info/child::text()";
  protected static final String NAME_XPATH = "name/child::text()";
  protected static final String TAGCLASS_XPATH = "tagclass/child::text()";
  protected static final String TAG_CLASS_XPATH = "tag-class/child::text()";
  protected static final String TEICLASS_XPATH = "teiclass/child::text()";
  protected static final String TEI_CLASS_XPATH = "tei-class/child::text()";
  protected static final String BODYCONTENT_XPATH = "bodycontent/child::text()";
  protected static final String BODY_CONTENT_XPATH = "body-content/child::text()";
  protected static final String VARIABLE_NAME_XPATH = "variable/name-given/child::text()";
  protected static final String VARIABLE_CLASS_XPATH = "variable/variable-class/child::text()";
  protected static final String VARIABLE_DECLARE_XPATH = "variable/declare/child::text()";
  protected static final String VARIABLE_SCOPE_XPATH = "variable/scope/child::text()";
  protected static final String VARIABLE_DESCRIPTION_XPATH = "variable/description/child::text()";
  protected static final String ATTR_NAME_XPATH = "attribute/name/child::text()";

  //constructor
  //////////////////////////////////////////////////////////////////////////////
  public TagAnalyzer (AnalyzerDescriptor ad) {
    super(ad);
  } // constructor


  //analyzer implementation
  //////////////////////////////////////////////////////////////////////////////

  /**
   * This analyzer does not change the analysis context.
   * @return false
   */
  public boolean isAnalyzerChangingContext() {
    return false;
  }

  /**
   * This function analyses a <code><taglib.../></code> resource, which makes this analyser special.
   * Usually there exists only one AnalyzedResource at a time, but here we get a bunch of <code><tag.../></code>
   * which are analyzed into a collection of AnalyzedResources, which are returned as a single object.
   * @param resourceDesc may ONLY be a <code><tag.../></code> resource
   * @param context the analysis context
   * @return a collection of AnalyzedResources
   */
  public AnalyzedResourceCollection analyzeResource (ResourceDescriptor resourceDesc, AnalysisContext context)  throws BadResourceException {
    // The cast below relies on this check. The message is built before the check runs, so a null
    // descriptor fails with a NullPointerException here.
    AssertUtil.pre((resourceDesc instanceof TagResourceDescriptor), "Not a Resource" + resourceDesc.getClass().getName());

	TagResourceDescriptor resource = (TagResourceDescriptor) resourceDesc;

	//ATTENTION the tag resources are not analysed as
	//different resources, they are stored as a large collection in the parent
	//taglib descriptor, so a separation of the individual resources must take place
	//and a new resource has to be created for each

    //the object that should be returned, several AnalyzedResourceDO could exist
    AnalyzedResourceCollection analyzedResourceCollection = new AnalyzedResourceCollection();

    // URI and physical ID are derived once from the descriptor, so every tag resource of one
    // taglib shares them.
    analyzeTags(resource.getElements(),
                 analyzedResourceCollection,
                 getURI(resourceDesc),
                 getPhysicalID(resourceDesc, context),
                 context);

    return analyzedResourceCollection;

  } // analyzeResource

  /**
   * the main entry routine.
   * @param allTagNodes
   * @param analyzedResourceCollection
   * @throws BadResourceException
   */
  protected void analyzeTags (Element allTagNodes[],
                              AnalyzedResourceCollection analyzedResourceCollection,
                              String URI,
                              Integer physicalID,
                              AnalysisContext context)  throws BadResourceException {

    // A failure on any one tag aborts the whole call, and the caller never receives the partly
    // filled collection. Other exceptions are wrapped with their cause kept.
    try {
      // Each tag element yields one resource, in document order, and an empty array yields an
      // empty collection. Registration must come after analyzeTag, because it reads the NAME
      // feature that analyzeTag sets.
      for(int i = 0; i < allTagNodes.length; i++){
        //instantiate new resource
        AnalyzedResourceDO tagResource = new AnalyzedResourceDO(this, URI, physicalID, context);

        //add new object to internal collection
        analyzedResourceCollection.addAnalyzedResource (tagResource);

        //fill the content of the new resource
        analyzeTag(allTagNodes[i],tagResource);

        //register the resource within the scope space
        registerInScopeSpace(tagResource,context);
      }
    } catch (BadResourceException bre) {
      //just bump it up again
      throw bre;
    } catch (Exception e) {
      //any other exception is wrapped
      throw new BadResourceException(e);
  }

  } // analyzeTags


  ////////////////////////////////////////////////////////////////////////////
  // helper methods
  ///////////////////////////////////////////////////////////////////////////

  /**
   * This function really analyzes each single tag.
   * This function does extract the already abstracted tag node,
   * refactored out to avoid too deep nested methods.
   * The error handling is done in the calling function.
   *
   * @param tagNode the tag element to analyze
   * @param tagResource an entity object which is part of the collection of results
   */
  protected void analyzeTag (Element tagNode, AnalyzedResourceDO tagResource)throws Exception
  {
    //the tag name
    String name = XPathUtil.getStringProperty(tagNode, NAME_XPATH);

	//the info
	String info = XPathUtil.getStringProperty(tagNode, INFO_XPATH);

    //set information
    tagResource.setSemanticFeature("NAME", name);
    //added info to tag entity
    tagResource.setSemanticFeature("INFO", info);

    // CLASS, BODY_CONTENT and TEICLASS each accept either the older or the newer element name.
    tagResource.setSemanticFeature("CLASS",
        Analyzer.getXPathStringProperty(tagNode,TAGCLASS_XPATH,TAG_CLASS_XPATH));

    tagResource.setSemanticFeature("BODY_CONTENT",
								         Analyzer.getXPathStringProperty(tagNode,BODYCONTENT_XPATH,BODY_CONTENT_XPATH));

    tagResource.setSemanticFeature("TEICLASS",
        Analyzer.getXPathStringProperty(tagNode,TEICLASS_XPATH,TEI_CLASS_XPATH));

	//Since we don't want to create edges for attributes we have to store the names here
    Map<String,Object> values = new Hashtable<String,Object>();
    // All attribute names of the tag are stored as one array under ATTRS_NAME, so no separate
    // resource is created per attribute.
    values.put("ATTRS_NAME", XPathUtil.getIndexedStringProperty(tagNode, ATTR_NAME_XPATH));
    tagResource.setExternalSemanticFeature("DMH_TAG_ATTRS_NAME", values);

    //analyze additional variables
    String variableNames[] = XPathUtil.getIndexedStringProperty(tagNode, VARIABLE_NAME_XPATH);
    // Each array is queried on its own across all variable elements. Entry i of one array lines up
    // with entry i of another only when every variable element has every one of these children.
    String variableDescs[] = XPathUtil.getIndexedStringProperty(tagNode, VARIABLE_DESCRIPTION_XPATH);
    String variableClasses[] = XPathUtil.getIndexedStringProperty(tagNode, VARIABLE_CLASS_XPATH);
    String variableDeclares[] = XPathUtil.getIndexedStringProperty(tagNode, VARIABLE_DECLARE_XPATH);
    String variableScopes[] = XPathUtil.getIndexedStringProperty(tagNode, VARIABLE_SCOPE_XPATH);

    // These keys are the fields of the DMH_TAG_VRBL feature. CLASS here holds variable classes and
    // is distinct from the tag's own CLASS semantic feature.
    Map<String, String[]> variable = new HashMap<String, String[]>();
    variable.put("VRBL_NAME", variableNames);
    variable.put("DESCRIPTION", variableDescs);
    variable.put("CLASS", variableClasses);
    variable.put("DECLARES", variableDeclares);
    variable.put("SCOPE", variableScopes);

    tagResource.setExternalSemanticFeature("DMH_TAG_VRBL",variable);

  } // analyzeTag

  /**
   * @param resource  The Analyzed Resource to register
   * @param context   The context holding the scope space to register the Resource in.
   */
    private void registerInScopeSpace(AnalyzedResourceDO resource, AnalysisContext context){
      //the functor is called after the resource is analysed
      //and stored in the datastore

      ConcreteScopeSpace scope_space = (ConcreteScopeSpace) context.getContext("CURRENT_SCOPE_SPACE");
      // The registration name is the NAME feature set in analyzeTag. The functor runs only after
      // the resource has been stored.
      String name = (String) resource.getSemanticFeature("NAME");

      ScopeSpaceRegFunctor functor = new ScopeSpaceRegFunctor(resource,
                                                              name,
                                                              "",
                                                              scope_space);
      resource.addPostStoringFunctor(functor);
  }

} // TagAnalyzer
