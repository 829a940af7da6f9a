/*
 * Indexes XML configuration content as analyzed resources, one per selected element.
 * analyzeResource takes one of two paths: a file Resource is opened, parsed and filtered by the
 * analyzer's "xpath" parameter, while an XMLConfigDescriptor already carries its elements. Both
 * paths end in analyzeElements, which runs analyzeElement on each element. For each element, the
 * name, properties, property sets and indexed properties are read using definitions that
 * XMLConfigAnalyzerConfiguration looks up by this analyzer's type, so that configuration must be
 * loaded before any analysis. Child XPaths from the definitions queue further analysis, each with
 * its own cloned context.
 */
package com.ibm.assetlocator.analyzer.was;

import com.ibm.assetlocator.BadResourceException;
import com.ibm.assetlocator.LinksTypes;
import com.ibm.assetlocator.Resource;
import com.ibm.assetlocator.analyzer.AnalyzedResourceCollection;
import com.ibm.assetlocator.analyzer.Analyzer;
import com.ibm.assetlocator.analyzer.AnalyzerDescriptor;
import com.ibm.assetlocator.analyzer.dataobject.AnalyzedResourceDO;
import com.ibm.assetlocator.crawler2analyzer.AnalysisContext;
import com.ibm.assetlocator.crawler2analyzer.ResourceDescriptor;
import com.ibm.assetlocator.util.AssertUtil;
import com.ibm.assetlocator.util.AssetLocatorException;
import com.ibm.assetlocator.util.xml.XMLParser;
import com.ibm.assetlocator.util.xml.XPathUtil;
import com.ibm.dmh.msg.MsgMgr;
import com.ibm.dmh.msg.WsaaException;

import java.io.BufferedReader;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * 
 * Analyzer used to index resources that represent either an XML configuration file
 * or a set of XML elements under a root using absolute and/or relative XPaths.
 * 
 */
public class XMLConfigAnalyzer extends Analyzer {
	// base constructor
	public XMLConfigAnalyzer (AnalyzerDescriptor ad) {
		super(ad);
	}
	
    /**
     * This analyzer will always leave analysis context unchanged, so this returns false. Subclasses may well
     * need to override this method, if they change the analysis
     */
    public boolean isAnalyzerChangingContext() { return false; }

	/**
	 * Analyze resource
	 * @throws BadResourceException if an error occured during analysis
	 */
	public AnalyzedResourceCollection analyzeResource (ResourceDescriptor resourceDesc, AnalysisContext context)
		throws BadResourceException
	{
		// The Resource branch parses a whole file. The descriptor branch skips parsing because a
		// parent element's child XPath in analyzeElement has already selected its elements.
		if(resourceDesc instanceof Resource){
			return analyzeFileResource((Resource) resourceDesc, context, resourceDesc.getUniqueID());
		}
		else if(resourceDesc instanceof XMLConfigDescriptor) {
			XMLConfigDescriptor xcd = (XMLConfigDescriptor) resourceDesc;
			try {
				String uri = getURI(resourceDesc);			
				Integer physicalID = getPhysicalID(resourceDesc, context);
				return analyzeElements(xcd.getElements(), uri, physicalID, context, resourceDesc.getUniqueID());
			}
			catch (BadResourceException bre) {
				// Passed on with its own message instead of being reported as the generic analysis
				// failure below.
				throw bre;
			}
			catch (AssetLocatorException e) {
				logErr(e);
				throw new BadResourceException (MsgMgr.dmh5192e("XMLConfigAnalyzer"), e);
			}
		}
		// For any other descriptor type, whatever AssertUtil.pre(false, ...) throws is wrapped in
		// a BadResourceException. The final throw still ends the method if the assertion returns
		// normally.
		try {
			AssertUtil.pre(false, "Not a valid Resource type" + resourceDesc.getClass().getName());			
		}
		catch (Throwable t) {
			throw new BadResourceException(MsgMgr.dmh5193e("XMLConfigAnalyzer", resourceDesc.getClass().getName()), t);
		}
		// future proof safety catch 
		throw new BadResourceException(MsgMgr.dmh5193e("XMLConfigAnalyzer", resourceDesc.getClass().getName()));
	}

	/**
	 * Opening the reader and parsing are guarded separately, so that a failure to open
	 * (IOException or ParseException) reports a different message from a failure while parsing or
	 * analyzing. Runtime exceptions in the second stage are wrapped too.
	 */
	public AnalyzedResourceCollection analyzeFileResource(Resource resource, AnalysisContext context, String uniqueID) throws BadResourceException {
		BufferedReader br=null;
		try {
			br = resource.getContentsReader(getCrawlRoot(context));
		}
		catch(IOException ioe) { 
			logErr(ioe);
			throw new BadResourceException(MsgMgr.dmh5194e("XMLConfigAnalyzer", resource.getName()), ioe);
		}
		catch(ParseException pe) {
			logErr(pe);
			throw new BadResourceException(MsgMgr.dmh5194e("XMLConfigAnalyzer", resource.getName()), pe);
		}
		// parse the contents
		try {
			String uri=getURI(resource);
			Integer physicalID=getPhysicalID(resource, context);
			return parseInput(br, uri, physicalID, context, uniqueID);
		} catch (BadResourceException bre) {
			throw bre;
		} catch(Throwable t) {
			logErr(t);
			throw new BadResourceException(MsgMgr.dmh5195e("XMLConfigAnalyzer", resource.getName()), t);
		}
	}
	
	//------------------------------------------------
	// private methods
	//------------------------------------------------

	/**
	 * Parse the specified input
	 * @throws BadResourceException if an error occured while parsing the input
	 */
	private AnalyzedResourceCollection parseInput (BufferedReader br,
												   String URI, 
												   Integer physicalID, 
												   AnalysisContext context,
												   String uniqueID)
		throws AssetLocatorException
	{	
		// parse the XML document
		XMLParser parser = new XMLParser (br);
		// extract the metadata from the XML config file
		Element root = parser.getRootElement();
		// The analyzer parameter "xpath", evaluated from the document root, decides which elements
		// become resources.
		String xpath = getStringParameter("xpath");
		Element[] elements = XPathUtil.getChildren(root, xpath);
		return analyzeElements(elements, URI, physicalID, context, uniqueID);
	}

	public AnalyzedResourceCollection analyzeElements(Element[] elem,
													  String uri,
													  Integer physicalID,
													  AnalysisContext context,
													  String uniqueID) throws AssetLocatorException {
		AnalyzedResourceCollection arc = new AnalyzedResourceCollection();
		// Elements are analyzed independently. A failure is logged as an analysis error against
		// this physicalID and uri, and the loop goes on, so one bad element does not drop the
		// others. Only a WsaaException supplies a message for the log.
		for(int i=0;i<elem.length;i++) {
			AnalyzedResourceDO ar;
			try {
				ar = analyzeElement(elem[i], uri, physicalID, context, uniqueID);
				arc.addAnalyzedResource(ar);
			}
			catch (WsaaException e) {
				logErr(e);
				logAnalysisError(physicalID, uri, e.getWsaaMessage(), context);
			}
			catch (Exception e) {
				logErr(e);
				logAnalysisError(physicalID, uri, null, context);
			}
		}
		return arc;
	}

	
	/**
	 * The data object is built before the null check, so a construction failure is reported even
	 * for a null element. Called from analyzeElements, a BadResourceException thrown here, such as
	 * an element-name mismatch, is logged and that element is skipped.
	 */
	public AnalyzedResourceDO analyzeElement(Element elem, 
											 String URI, 
											 Integer physicalID, 
											 AnalysisContext context,
											 String uniqueID)
		throws AssetLocatorException
	{
		AnalyzedResourceDO analyzedResource;
		try {
			analyzedResource = new AnalyzedResourceDO(this, URI, physicalID, context);
		} catch (Exception e) {
			logErr(e);
			throw new BadResourceException (MsgMgr.dmh5196e("XMLConfigAnalyzer"), e);
		}

		if(elem == null)
			return null;
		
		String key=getType();
		String ename = elem.getNodeName(); 
			
		if(!ename.equals(XMLConfigAnalyzerConfiguration.getElementNameFor(key)))
			throw new BadResourceException(MsgMgr.dmh5197e("XMLConfigAnalyzer",ename));

		String presentationNameXPath = XMLConfigAnalyzerConfiguration.getPresentationNameXPath(key);
		Property[] propertyArray = XMLConfigAnalyzerConfiguration.getProperties(key);
		PropertySet[] propertySetArray = XMLConfigAnalyzerConfiguration.getPropertySets(key);
		IndexedProperty[] indexedPropertyArray = XMLConfigAnalyzerConfiguration.getIndexedProperties(key);

		Child[] children = XMLConfigAnalyzerConfiguration.getChildren(key);

		// The handlers run in this order, and any of them returning false makes the element yield
		// null. The base versions always return true, so only an override can stop the analysis
		// here.
		if (!handleName(analyzedResource, elem, presentationNameXPath))
			return null;
		if (!handlePropertyArray(elem, propertyArray, analyzedResource))
			return null;
		if (!handlePropertySetArray(elem, propertySetArray, analyzedResource))
			return null;
		if (!handleIndexedPropertyArray(elem, indexedPropertyArray, analyzedResource))
			return null;
		
		// Handle the children
		for(int i=0;i<children.length;i++) {
			String analyzerType = children[i].getAnalyzerType();
			Element[] elements = XPathUtil.getChildren(elem, children[i].getXPath());
			if(elements.length > 0) {
				ResourceDescriptor desc = new XMLConfigDescriptor(elements, analyzerType, uniqueID);
				AnalysisContext newContext = context.getClone();
				setToContext(newContext, analyzedResource);
				analyzedResource.addSemanticAdditionalAnalysis(analyzerType, desc, LinksTypes.CONTAINMENT_XML_CONFIG, newContext);
			}
		}
		// Runs after the children are queued and reads the caller's original context, not a clone.
		getFromContext(context, analyzedResource);
		return analyzedResource;
	}
		
	/**
	 * Both hooks are empty here, which matches isAnalyzerChangingContext returning false.
	 * setToContext fills each child's cloned context, and getFromContext reads the caller's
	 * context at the end of analyzeElement.
	 */
	protected void setToContext(AnalysisContext context, AnalyzedResourceDO analyzedResource) throws AssetLocatorException {
	}
	protected void getFromContext(AnalysisContext context, AnalyzedResourceDO analyzedResource) throws AssetLocatorException {
	}
		
	
	/**
	 * Transposes rows into columns. Each array in lst must hold at least newLen entries. For
	 * example, lst {a1,b1},{a2,b2},{a3,b3} with newLen 2 gives {a1,a2,a3},{b1,b2,b3}. An empty lst
	 * gives newLen arrays of length zero.
	 */
	protected List convertList(List lst, int newLen) {
		int numOfSets = lst.size();
		List newlst = new ArrayList(newLen);
		for(int i=0;i<newLen;i++) 
			newlst.add(new String[numOfSets]);
		
		for(int i=0;i<numOfSets;i++) {
			String[] oldlstArray = (String[]) lst.get(i);
			for(int j=0;j<newLen;j++) {
				String[] newlstArray = (String[]) newlst.get(j);
				newlstArray[i] = oldlstArray[j];
			}
		}
		return newlst;
	}

	 	
	protected boolean handleName(AnalyzedResourceDO analyzedResource, 
								 Element elem,
								 String presentationNameXPath) throws AssetLocatorException {

		// The presentation XPath is evaluated relative to the element itself, not the document
		// root.
		analyzedResource.setResourceName(XPathUtil.getStringProperty(elem, presentationNameXPath));
		return true;
	}

	protected boolean handlePropertyArray(Element elem, 
										  Property[] propertyArray, 
										  AnalyzedResourceDO analyzedResource) throws AssetLocatorException {
		// Each property's value, read from the element, is stored under that property's configured
		// name.
		for (int i=0;i<propertyArray.length;i++)
			analyzedResource.setSemanticFeature(propertyArray[i].getName(), propertyArray[i].getPropertyValue(elem));
		return true;
	}
	
	protected boolean handleIndexedPropertyArray(Element elem, 
												 IndexedProperty[] indexedPropertyArray, 
												 AnalyzedResourceDO analyzedResource) throws AssetLocatorException {
		// Every indexed property goes into its own single-entry map, even when several properties
		// share a table.
		for(int i=0;i<indexedPropertyArray.length;i++) {
			Map values = new HashMap();
			values.put(indexedPropertyArray[i].getName(), indexedPropertyArray[i].getIndexedStringProperty(elem));				
			analyzedResource.addExternalSemanticFeature(indexedPropertyArray[i].getTable(), values);										
		}
		return true;
	}
	
	protected boolean handlePropertySetArray(Element elem, 
											 PropertySet[] propertySetArray, 
											 AnalyzedResourceDO analyzedResource) throws AssetLocatorException {
		// For each set, the base XPath selects repeated nodes, and the member XPaths are read from
		// each node. The resulting rows are then turned into one column per property.
		for(int i=0;i<propertySetArray.length;i++){
			Property[] parray = propertySetArray[i].getProperties();
			int len = parray.length;
			String basePath = propertySetArray[i].getBaseXPath();
			String table = propertySetArray[i].getTable();
			
			// collect the XPaths in to an XPATH Array
			String[] props = new String[parray.length];
			for(int pi=0;pi<parray.length;pi++) 
				props[pi] = parray[pi].getXPath();
			// retrieve the values for the set of properties into a list of 
			// String arrays. Each array corresponds to a property index
			List plist = XPathUtil.getStringPropertySet(elem, basePath, props);
			// Now invert the list so that each value list element is array 
			// corresponding to each property in the set
			List newPlist = convertList(plist, len); 
			
			// Columns line up by index: position k in every array comes from the k-th base node.
			// For example, two properties over three nodes give two arrays of three values.
			Map values = new HashMap();
			for(int j=0;j<len;j++) {
				values.put(parray[j].getName(), (String[]) newPlist.get(j)); 
			}		
			analyzedResource.addExternalSemanticFeature(table, values);
		}
		return true;
	}
}
