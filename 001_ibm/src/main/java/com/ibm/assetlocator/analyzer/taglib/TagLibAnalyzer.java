package com.ibm.assetlocator.analyzer.taglib;

import com.ibm.assetlocator.BadResourceException;
import com.ibm.assetlocator.LinksTypes;
import com.ibm.assetlocator.Resource;
import com.ibm.assetlocator.analyzer.AnalyzedResourceCollection;
import com.ibm.assetlocator.analyzer.Analyzer;
import com.ibm.assetlocator.analyzer.AnalyzerDescriptor;
import com.ibm.assetlocator.analyzer.ScopeSpaceRegFunctor;
import com.ibm.assetlocator.analyzer.UrlMappingFunctor;
import com.ibm.assetlocator.analyzer.dataobject.AnalyzedResourceDO;
import com.ibm.assetlocator.crawler2analyzer.AnalysisContext;
import com.ibm.assetlocator.crawler2analyzer.ResourceDescriptor;
import com.ibm.assetlocator.scopespace.ConcreteScopeSpace;
import com.ibm.assetlocator.util.AssertUtil;
import com.ibm.assetlocator.util.AssetLocatorException;
import com.ibm.assetlocator.util.Util;
import com.ibm.assetlocator.util.xml.XMLParser;
import com.ibm.assetlocator.util.xml.XPathUtil;
import com.ibm.dmh.msg.MsgMgr;

import java.io.BufferedReader;
import java.io.IOException;
import java.text.ParseException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * This is the analysing part of a taglib descriptor, the entry point is {@link #analyzeResource}<br>
 * <br>This Analyzer here analyzes only TagLib resources, everything else would raise a failed precondition<br>
 * <br>Additional analyses are added for the nested <code><validator.../></code> and
 * <code><tag.../></code> elements, each handled as one resource with a nested collection.
 */
public class TagLibAnalyzer extends Analyzer {
	
	/**
	 * The root element must carry exactly this name. It is compared with the DOM tag name, which
	 * includes any namespace prefix.
	 */
	protected static final String TAGLIB = "taglib";
	//some properties have two XPath expressions, an older and a newer element name
	
	protected static final String SHORTNAME_XPATH = "shortname/child::text()";
	/**
	 * Each paired constant holds the older and the newer element name of one property, and the
	 * pair is passed together to getXPathStringProperty.
	 */
	protected static final String SHORT_NAME_XPATH = "short-name/child::text()";
	protected static final String JSPVERSION_XPATH = "jspversion/child::text()";
	protected static final String JSP_VERSION_XPATH = "jsp-version/child::text()";
	protected static final String TLIBVERSION_XPATH = "tlibversion/child::text()";
	protected static final String TLIB_VERSION_XPATH = "tlib-version/child::text()";
	protected static final String LISTENERS_XPATH = "listener";
	protected static final String LISTENER_CLASS_XPATH = "listener-class/child::text()";
	protected static final String URI_XPATH = "uri/child::text()";
	protected static final String INFO_XPATH ="info/child::text()";
	protected static final String NAME_XPATH = "name/child::text()";
	protected static final String TAGS_XPATH = "tag";
	protected static final String TAG_NAMES_XPATH = "tag/name/child::text()";
	protected static final String VALIDATORS_XPATH = "validator";
	
	public TagLibAnalyzer (AnalyzerDescriptor ad) {
	    super(ad);
	}
	
	//	Analyzer implementation
	//////////////////////////////////////////////////////////////////////////////
	
	/**
	 * This analyzer does not change the analysis context.
	 * @return false
	 */
	public boolean isAnalyzerChangingContext() {
		return false;
	}
	
	/**
	 * Analyses a Taglib file resource
	 * <br>Checks the precondition<br>
	 * Parses the resource content, adds the URL mapping and then fills the resource with contents.
	 * The precondition here makes sure that ONLY TaglibResources can be analyzed<br>
	 * @param resourceDesc the taglib resource
	 * @param context the analysis context
	 */
	public AnalyzedResourceCollection analyzeResource(ResourceDescriptor resourceDesc,
			AnalysisContext context) throws BadResourceException {
		//get current tag lib space for this analysis
		Short taglibSpace = null;
		// A taglib space from the context means the taglib lies inside a war. Otherwise space 0 is
		// used, so all standalone taglibs share one space.
		if (context.isExistingInContext("TAGLIBSPACE")) {
		    //we are within a war file, so take this and use it as ID
			taglibSpace = (Short) context.getContext("TAGLIBSPACE");
		}
		else {
			//we are not within a war file so create a taglibspace with id 0 for
			//standalone taglibs
			taglibSpace = new Short((short)0);
		}
		
		//ONLY Resources which can be handled by this Analyzer could be analyzed
		//this is solved by an assertion
		AssertUtil.pre((resourceDesc instanceof Resource),"Not a Resource" + resourceDesc.getClass().getName());
		// The precondition above guarantees this cast succeeds.
		Resource resource = (Resource) resourceDesc;
		
		//!THIS object which should be returned, several AnalyzedResourceDO could exist!
		AnalyzedResourceCollection analyzedResourceCollection = new AnalyzedResourceCollection();
		
		//the "original" tld
		Element tagLibNode = null;
		
		//ATTENTION!!! there is no prior check that the resource is an XML file,
		//the content is read and parsed here
		
		AnalyzedResourceDO tagLibResource = null;
		
		// The resource joins the collection before parsing. Any read or parse failure is rethrown
		// with the display name, so the collection is not returned in that case.
		try {
			//intermediate results are list of analyzed Resources
			tagLibResource = new AnalyzedResourceDO(this, getURI(resourceDesc), getPhysicalID(resourceDesc, context), context);
			analyzedResourceCollection.addAnalyzedResource(tagLibResource);
			
			
			//get read and parse document
			BufferedReader bufferedReader =  resource.getContentsReader(getCrawlRoot(context));
			XMLParser parser = new XMLParser(bufferedReader);
			tagLibNode = parser.getRootElement();
		} catch (IOException ioe) {
			throw new BadResourceException(MsgMgr.dmh5094e(resource.getDisplayName()), ioe);
		} catch (AssetLocatorException ale) {
			throw new BadResourceException(MsgMgr.dmh5094e(resource.getDisplayName()), ale);
		} catch (ParseException pe) {
			throw new BadResourceException(MsgMgr.dmh5094e(resource.getDisplayName()), pe);
		}
		
		//check if its really a taglib
		if (null!=tagLibNode &&
				!tagLibNode.getTagName().equals(TAGLIB)) {
			// This is reached only when a root element exists and has another name.
			throw new BadResourceException("No Taglib element in document");
		}
		
		Map tagLibs = null;
		// In an indexed war, a TLD whose URI is listed in the war's taglib map is mapped by that
		// URI. Every other TLD, in a war or standalone, is mapped by its unique ID so JSPs can
		// still reach it.
		if (context.isExistingInContext("CURRENT_WAR_TAGLIBS")) {
			//get the map of <taglib> uri's from the context
			tagLibs = (Map) context.getContext("CURRENT_WAR_TAGLIBS");
			//we know we are in an indexed war. If this TLD resource's URI is not
			//in the WAR's <taglib> section, then it is mapped by its resource path
			if (tagLibs.containsKey(getURI(resourceDesc))) {
				//take the URI as key
				AddUrlMappingFunctor(tagLibResource, taglibSpace, getURI(resourceDesc), context);
			}
			else { //just map to resource path
				AddUrlMappingFunctor(tagLibResource, taglibSpace, resourceDesc.getUniqueID(), context);
			}
		}
		else {
			//WE HAVE to add this anyway for the jsp to point back to it
			AddUrlMappingFunctor(tagLibResource, taglibSpace, resourceDesc.getUniqueID(), context);
		}
		
		//we handled URI mapping so lets do the real analysis.
		analyzeTagLib(tagLibNode, tagLibResource, resourceDesc, context);
		
		return analyzedResourceCollection;
	} // analyzeResource
	
	/**
	 * This function adds a Url Mapping functor to the AnalyzedResourceDO
	 * so that when the post storing functor is called, the
	 * url mapping will be performed.
	 *
	 * @param tagLibResource
	 * @param taglibSpace
	 * @param resourceDescription either the URI or the unique id of the resource,
	 * used as the id for the mapping.
	 * @param context
	 */
	protected void AddUrlMappingFunctor(AnalyzedResourceDO tagLibResource,
			                             Short taglibSpace,
			                             String resourceDescription,
			                             AnalysisContext context) {
		
		// The functor only records the mapping, using the id and the path derived from it here.
		// The mapping itself is carried out after the resource is stored.
		String path = Util.getInternalPath(resourceDescription,"war");
		tagLibResource.addPostStoringFunctor(new UrlMappingFunctor(taglibSpace,
				resourceDescription,
				tagLibResource,
				context,
				path));
		}
	
	
	/**
	 * Extracts the properties from the taglib xml document(node).
	 * It tries to load the short name either from "shortname" or from "short-name",
	 * if something goes wrong a BadResourceException is thrown.
	 * @throws BadResourceException
	 */
	protected void analyzeTagLib(Element tagLibNode,
	                             AnalyzedResourceDO tagLibResource,
	                             ResourceDescriptor resource,
	                             AnalysisContext context)
	                             throws BadResourceException {
	    //need to convert Exception to BadResourceException
	    try {
			// extract the JSP defined short name
			String name = Analyzer.getXPathStringProperty(tagLibNode, SHORTNAME_XPATH, SHORT_NAME_XPATH);	
			
			//get the properties
			String info = XPathUtil.getStringProperty(tagLibNode, INFO_XPATH);
			
			tagLibResource.setSemanticFeature("NAME",name);
			
			tagLibResource.setSemanticFeature("JSP_VERSION",
					Analyzer.getXPathStringProperty(tagLibNode, JSPVERSION_XPATH, JSP_VERSION_XPATH));
			tagLibResource.setSemanticFeature("TLIB_VERSION",
					Analyzer.getXPathStringProperty(tagLibNode, TLIBVERSION_XPATH, TLIB_VERSION_XPATH));		
			//the URI as declared in the taglib document
			
			tagLibResource.setSemanticFeature("URI",
					XPathUtil.getStringProperty(tagLibNode, URI_XPATH));
			
			//set the info
			tagLibResource.setSemanticFeature("INFO", info);
			
			// The validator elements are analyzed as an additional analysis.
			Element validatorClasses[] = XPathUtil.getChildren(tagLibNode, VALIDATORS_XPATH);
			// A descriptor is created even when there are no validator elements, and the validator
			// analysis then yields an empty collection. The descriptor reports the taglib's unique
			// ID as its own.
			ValidatorResourceDescriptor vrd = new ValidatorResourceDescriptor(validatorClasses,
					resource.getUniqueID());
			
			// The descriptor's analyzer type selects this extra analysis. Validators are scheduled
			// with code 1202 and tags with 1201.
			tagLibResource.addSemanticAdditionalAnalysis(vrd.getAnalyzerType(),
					vrd,
					LinksTypes.CONTAINMENT_VALIDATOR,
					context);
			
			//add the listener classes to a properties map and put into external feature
			Element listenerClasses[] = XPathUtil.getChildren(tagLibNode, LISTENERS_XPATH);
			List<String> listenerNames = new LinkedList<String>();
			// One entry is added per listener element, in document order.
			for (int i=0; i < listenerClasses.length; i++){
				String listenerClassName = XPathUtil.getStringProperty(listenerClasses[i],
						LISTENER_CLASS_XPATH);
				listenerNames.add(listenerClassName);
			}
			
			Map<String, List<String>> listeners = new HashMap<String, List<String>>();
			listeners.put("LISTENER", listenerNames);
			tagLibResource.setExternalSemanticFeature(
					"DMH_TAGLIB_LSTNR", listeners);
			
			// This must stay after NAME is set, because registration reads it. The functor itself
			// runs only after storing.
			registerInScopeSpace(tagLibResource, context);
			
			
			tagLibResource.setSemanticFeature("FILENAME",tagLibResource.getFileName());
			
			//set the taglib-space, if the taglib is a resource in a war then it has a
			//TAGLIB_SPACE attribute otherwise its 0
			if (context.getContext("TAGLIBSPACE") == null) {
				tagLibResource.setSemanticFeature("TAGLIB_SPACE",new Short((short)0));
			} else {
				tagLibResource.setSemanticFeature("TAGLIB_SPACE",
						(Short) context.getContext("TAGLIBSPACE"));
			}
			//add a Descriptor which holds all the tag nodes, the analyser is the TagAnalyzer
			Element tagList[] = XPathUtil.getChildren(tagLibNode, TAGS_XPATH);
			// The tag elements are handed on unanalyzed. The tag analysis later turns each one
			// into its own resource under this taglib's unique ID.
			TagResourceDescriptor trd = new TagResourceDescriptor(tagList, resource.getUniqueID());
			
			tagLibResource.addSemanticAdditionalAnalysis(trd.getAnalyzerType(),
					trd,
					LinksTypes.CONTAINMENT_TAG,
					context);
			
		}catch(BadResourceException bre){
			throw bre;
		} catch (Exception e) { //catch all exceptions from XPathUtil by default
			throw new BadResourceException(e.getMessage());
		}
		
	} // analyzeTagLib
	
	
	/**
	 * registers the taglib resource within the scope space
	 */
	private void registerInScopeSpace(AnalyzedResourceDO resource,
			                             AnalysisContext context){
		//the functor is called after the resource is analysed
		//and stored in the datastore
		
		ConcreteScopeSpace scope_space = (ConcreteScopeSpace) context.getContext("CURRENT_SCOPE_SPACE");
		String name = (String) resource.getSemanticFeature("NAME");
		
		ScopeSpaceRegFunctor functor = new ScopeSpaceRegFunctor(resource,
				name,
				"",
				scope_space);
		resource.addPostStoringFunctor(functor);
	}
	
	
} // TaglibAnalyzer
