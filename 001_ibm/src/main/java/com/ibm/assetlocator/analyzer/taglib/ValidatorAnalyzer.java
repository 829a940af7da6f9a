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
import com.ibm.assetlocator.util.AssetLocatorException;
import com.ibm.assetlocator.util.xml.XPathUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * This analyzer does analyze the validator related fields of a Tag Library.
 */
public class ValidatorAnalyzer 
    extends Analyzer {
    
    // Define the XPath values for the "validator" element.
    protected static final String NAME_XPATH = "name/child::text()"; //$NON-NLS-1$
    /**
     * These paths are relative to one validator element.
     */
    protected static final String VALIDATOR_CLASS_XPATH = "validator-class/child::text()"; //$NON-NLS-1$
    protected static final String VALIDATOR_DESC_XPATH = "description/child::text()"; //$NON-NLS-1$
	protected static final String INIT_PARAM_XPATH = "init-param"; //$NON-NLS-1$
   
    // Define XPath values for the "init-param" element.
    protected static final String INIT_PARAM_DESC_XPATH = "description/child::text()"; //$NON-NLS-1$
    /**
     * These paths are relative to one init-param element. The description path has the same text
     * as the validator's but is applied to the init-param node.
     */
    protected static final String INIT_PARAM_NAME_XPATH = "param-name/child::text()"; //$NON-NLS-1$
    protected static final String INIT_PARAM_VALUE_XPATH = "param-value/child::text()"; //$NON-NLS-1$
   
    /***********************************************************/
    //constructor
    public ValidatorAnalyzer (AnalyzerDescriptor ad) {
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
     * This function analyses a TagLib validator resource, which makes this analyser special.
     * Usually there exists only one AnalyzedResource at a time, but here we get 
     * a bunch of <code><validator.../></code> elements which are analyzed into a 
     * collection of AnalyzedResources, which are returned as a single object.
     * @param resourceDesc may ONLY be a <code><validator.../></code> elements
     * @param context the analysis context
     * @return a collection of AnalyzedResources
     * @throws BadResourceException
     */
    public AnalyzedResourceCollection analyzeResource (ResourceDescriptor resourceDesc,
                                                       AnalysisContext context) 
    	throws BadResourceException {
        
        // The cast below relies on this check. The message is built before the check, so a null
        // descriptor fails with a NullPointerException instead.
        AssertUtil.pre((resourceDesc instanceof ValidatorResourceDescriptor), "Not a Resource" + resourceDesc.getClass().getName());
        
		ValidatorResourceDescriptor resource = (ValidatorResourceDescriptor) resourceDesc;
		
		//ATTENTION the validator resources are not analysed as
		//different resources, they are stored as a large collection in the parent
		//taglib descriptor, so a separation of the individual resources must take place
		//and a new resource has to be created for each
		
        //the object that should be returned, several AnalyzedResourceDO could exist
        AnalyzedResourceCollection analyzedResourceCollection = new AnalyzedResourceCollection();
        
        // URI and physical ID are derived once from the descriptor and shared by every validator
        // resource of the taglib.
        analyzeValidators( resource.getElements(),
                        analyzedResourceCollection,
                        getURI(resourceDesc),
                        getPhysicalID(resourceDesc, context),
                        context);

        return analyzedResourceCollection;
        
    } // analyzeResource
    
    
    /**
     * This analyzes a set of <code><validator/></code> elements which is passed in.
     * It creates the AnalyzedResourceDO and passes it to another method
     * to add the properties.
     * @param validatorList The list of <code><validator/></code> validator elements
     * @param analyzedResourceCollection
     * @throws BadResourceException
     */
    protected void analyzeValidators (
            Element validatorList[],
            AnalyzedResourceCollection analyzedResourceCollection,
            String URI,
            Integer physicalID,
            AnalysisContext context) 
        throws BadResourceException {
        
        // A failure on any one validator aborts the whole call, and no partial collection is
        // returned. Other exceptions are wrapped with their cause kept.
        try {
            //instantiate new resource
            AnalyzedResourceDO validatorResource;
            //add a new object for each validator
            for (int i = 0; i < validatorList.length ; i++){
                // One resource is created per validator element, in document order, and an empty
                // array returns an empty collection. Registration follows analyzeValidator so it
                // sees the filled resource.
                validatorResource =
                   new AnalyzedResourceDO(this, URI, physicalID,context);
                
                analyzedResourceCollection.addAnalyzedResource (validatorResource);
                
                analyzeValidator(validatorList[i],validatorResource);
                
                //register the resource within the scope space
                registerInScopeSpace(validatorResource,context);
            }//for(....)
        }  catch (BadResourceException bre) {
            //just bump it up again
            throw bre;
        } catch (Exception e) {
            //any other exception is wrapped
            throw new BadResourceException(e);
        }
        
    } // analyzeValidators
    
     /**
     * This analyzes a <code><validator/></code> tag and adds the properties
     * to the AnalyzedResourceDO that is passed in.
     * @param pcValidatorNode The <code><validator/></code> element
     * @param pcValidatorResource The AnalyzedResourceDO that should be 
     * filled with the element's values.
     * @throws Exception
     */
    protected void analyzeValidator (Element pcValidatorNode, AnalyzedResourceDO pcValidatorResource) 
        throws Exception {
        
        //the validator class name
        String validatorClassName = XPathUtil.getStringProperty(pcValidatorNode, VALIDATOR_CLASS_XPATH);
        
        //the validator description
        String validatorDescription = XPathUtil.getStringProperty(pcValidatorNode, VALIDATOR_DESC_XPATH);
        
        //the validator init parameters
        Element initParams[] = XPathUtil.getChildren(pcValidatorNode, INIT_PARAM_XPATH);
        // Each InitParamElement adds exactly one entry to each of the three lists, so index i
        // refers to the same init-param in all of them.
        Iterator initParamsIterator = getInitialParameters(initParams).iterator();
        List<String> paramNames = new LinkedList<String>();
        List<String> paramValues = new LinkedList<String>();
        List<String> paramDescriptions = new LinkedList<String>();
        
        while (initParamsIterator.hasNext()){
            InitParamElement initParam = (InitParamElement) initParamsIterator.next();
            paramNames.add(initParam.getParamName());
            paramValues.add(initParam.getParamValue());
            paramDescriptions.add(initParam.getDescription());
        }
        
        
        // These keys are the fields of the DMH_VLDTR_PARAM feature. The lists are empty when the
        // validator has no init-param.
        Map<String, List<String>> initParamsMap = new HashMap<String, List<String>>();
        initParamsMap.put("PARAM_NAME", paramNames);
        initParamsMap.put("PARAM_VALUE", paramValues);
        initParamsMap.put("PARAM_DESC", paramDescriptions);
        //set the external feature
        pcValidatorResource.setExternalSemanticFeature("DMH_VLDTR_PARAM",initParamsMap);
        
        //set the name
        pcValidatorResource.setResourceName(validatorClassName);
        
        // The resource name is set to the validator class name just above, and the description
        // goes in as a semantic feature.
        pcValidatorResource.setSemanticFeature("DESCRIPTION", validatorDescription);

    } // analyzeValidator
    
    /**
     * Registers the Analyzed Resource into the scope space
     * @param resource  The Analyzed Resource to register
     * @param context   The context holding the scope space to register the Resource in.
     */
    private void registerInScopeSpace(AnalyzedResourceDO resource, AnalysisContext context){
        
        //the functor is called after the resource is analysed
        //and stored in the datastore
        
        ConcreteScopeSpace scope_space = (ConcreteScopeSpace) context.getContext("CURRENT_SCOPE_SPACE");
        // The registration name comes from the NAME feature. The functor runs only after the
        // resource is stored.
        String name = (String) resource.getSemanticFeature("NAME");
        
        ScopeSpaceRegFunctor functor = new ScopeSpaceRegFunctor(resource,
                                                                name,
                                                                "", //$NON-NLS-1$
                                                                scope_space);
        resource.addPostStoringFunctor(functor);
    }
    
    /**
     * This function looks through the passed array of init-param elements
     * and adds the values to an internal list
     * @param pcNodes the array of <code><init-param/></code> to be parsed.
     * @return a List of InitParamElement
     * @throws AssetLocatorException
     */
    protected List getInitialParameters(Element pcNodes[])
        throws AssetLocatorException {
        
        // The result follows the order of the init-param elements, and an empty array gives an
        // empty list.
        List resultList = new LinkedList();
        for(int i = 0; i < pcNodes.length; i++){
            InitParamElement initParam = new InitParamElement(pcNodes[i]);
            resultList.add(initParam);
        }
        return resultList;
    }
    
    /**
     * This class mimics a <code><init-param/></code> tag.
     * The results of an XPATH query (via XPATHUtil) are only Strings.
     * In order to group the results we create this class
     * (InitParamElement) to group the results together in a meaningful way.
     */
    protected class InitParamElement {
        /**
         * Construct a new InitParamElement. The result is a copy of an
         * <code><init-param/></code> tag.
         * @param tagNode The <code><init-param/></code> tag to replicate.
         * @throws AssetLocatorException
         */
        public InitParamElement(Element tagNode)
            throws AssetLocatorException{
            // As a non-static inner class it reads the outer path constants. All three values are
            // read once, at construction.
            paramName = XPathUtil.getStringProperty(tagNode, INIT_PARAM_NAME_XPATH);
            paramValue = XPathUtil.getStringProperty(tagNode, INIT_PARAM_VALUE_XPATH);
            description = XPathUtil.getStringProperty(tagNode, INIT_PARAM_DESC_XPATH);
        }
        
        /**
         * Return the description which describes the parameter.
         * @return A description string.
         */
        public String getDescription(){
            return description;
        }
        
        /**
         * Return the parameter name.
         * @return A parameter name string.
         */
        public String getParamName(){
            return paramName;
        }
        
        /**
         * Return the parameter value.
         * @return A parameter value.
         */
        public String getParamValue(){
            return paramValue;
        }
        
        /**
         * Create a string representation for this parameter
         * @return The string representation of this parameter
         */
        public String toString(){
            return "{"+paramName.toString()+","+paramValue.toString()+","+description.toString()+"}"; //$NON-NLS-1$
        }
        /**
         * These fields are package-visible and are set only in the constructor.
         */
        String paramName;
        String paramValue;
        String description;
    }//class initParamElement
    
    
} // ValidatorAnalyzer
