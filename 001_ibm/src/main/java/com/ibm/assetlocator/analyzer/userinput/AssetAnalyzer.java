/*
 * Reads a user-written XML asset file and turns each Asset child of the root into one analyzed
 * record. The contents are opened under the crawl root, parsed with validation and an entity
 * resolver configured from this class and "data", and each selected element goes through
 * analyzeElement. A failure on one element is logged as an analysis error and skipped, so later
 * elements still yield records. Failures outside that loop become BadResourceException. Name,
 * type, id and description become semantic features, and the Property name and value lists are
 * stored together as one external feature.
 */
package com.ibm.assetlocator.analyzer.userinput;

import com.ibm.assetlocator.BadResourceException;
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
import java.util.Hashtable;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * Analyzes an asset file.
 */
public class AssetAnalyzer extends Analyzer {

	public AssetAnalyzer(AnalyzerDescriptor ad) {
		super(ad);
	}

	/**
	 * @see com.ibm.assetlocator.analyzer.Analyzer#analyzeResource(ResourceDescriptor, AnalysisContext)
	 */
	public AnalyzedResourceCollection analyzeResource(ResourceDescriptor resourceDesc, AnalysisContext context) throws BadResourceException {
		// If the failed assertion does not itself stop execution, the BadResourceException below
		// reports the unsupported descriptor type.
		if (resourceDesc instanceof Resource)
		    return analyzeFileResource((Resource) resourceDesc, context);

		AssertUtil.pre(false, new StringBuffer().append("Not a valid Resource type").
			append(resourceDesc.getClass().getName()).toString());

		throw new BadResourceException( MsgMgr.dmh5193e("AssetAnalyzer", resourceDesc.getClass().getName()));
	}


	public boolean isAnalyzerChangingContext(){
		return false;
	}
	
	/**
	 * Open failures are wrapped with the resource name. During parsing, a BadResourceException is
	 * rethrown as is ahead of the broader handlers, a WsaaException keeps its own message, and
	 * anything else, including errors, gets a generic message with the cause attached.
	 */
	public AnalyzedResourceCollection analyzeFileResource(Resource resource, AnalysisContext context) throws BadResourceException {
                BufferedReader br = null;

		try {
			br = resource.getContentsReader(getCrawlRoot(context));
		}
		catch (IOException  ioe) {
			logErr(ioe);
			throw new BadResourceException(MsgMgr.dmh5194e("AssetAnalyzer", resource.getName() ), ioe);
		}
		catch (ParseException pe) {
			logErr(pe);
			throw new BadResourceException(MsgMgr.dmh5194e("AssetAnalyzer", resource.getName() ), pe);
		}

		try {
			return parseInput(br, getURI(resource), getPhysicalID(resource,context),context);
		}
		catch (BadResourceException bre) {
			throw bre;
		}
		catch (WsaaException exception) {
			logErr(exception);
			throw new BadResourceException(exception.getWsaaMessage(), exception);
		}
		catch (Throwable t) {
			logErr(t);
			throw new BadResourceException(MsgMgr.dmh5195e("AssetAnalyzer", resource.getName() ), t);
		}
	}


	/**
	 * Parses the xml file and generates the AnalyzedResourceCollection containing asset information.
	 * @param br                 BufferedReader
	 * @param uri                String 
	 * @param physicalAssetID    Integer
	 * @return AnalyzedResourceCollection
	 */
	private AnalyzedResourceCollection parseInput(BufferedReader br, String uri, Integer physicalAssetID, AnalysisContext context) throws AssetLocatorException  {
		// Validation and the entity resolver must be set before getRootElement, which is where the
		// parse happens.
		XMLParser parser = new XMLParser(br);
		parser.setValidating(true);
		parser.configEntityResolver(getClass(),"data");
		Element root = parser.getRootElement();

		// Only direct Asset children of the root are selected; nested or differently named
		// elements are ignored.
		Element[] elements = XPathUtil.getChildren(root, ASSET_XPATH);

		return analyzeElements(elements,uri,physicalAssetID, context);
	}

	public AnalyzedResourceCollection analyzeElements(Element[] elem, String uri, Integer physicalAssetID,AnalysisContext context) throws AssetLocatorException {

		AnalyzedResourceCollection arc = new AnalyzedResourceCollection();

		// Each element is handled on its own: an exception is logged and recorded against this
		// file's physical ID and URI, and the loop continues. Three Asset elements with one bad
		// one give a collection of two.
		for (int i=0; i < elem.length; i += 1) {
			try {
				AnalyzedResourceDO ar = analyzeElement(elem[i],uri,physicalAssetID, context);
				arc.addAnalyzedResource(ar);
			}
			catch (WsaaException e) {
				logErr(e);
			        logAnalysisError(physicalAssetID, uri, e.getWsaaMessage(), context);
			}
			catch (Exception e) {
				logErr(e);
			        logAnalysisError(physicalAssetID, uri , null, context);
			}
		}

		return arc;
	}


	/**
	 * Analyze Element
	 * @param elem		User input element.
	 * @return			Analyzed object
	 * @throws AssetLocatorException 
	 */
	public AnalyzedResourceDO analyzeElement(Element elem, String uri, Integer physicalAssetID, 
            AnalysisContext context) throws AssetLocatorException {

		AnalyzedResourceDO analyzedResource;
		// A constructor failure is turned into BadResourceException, which analyzeElements catches
		// like any other per-element failure.
		try {
		    analyzedResource = new AnalyzedResourceDO(this,uri, physicalAssetID, context);
		}
		catch (Exception e) {
		    logErr(e);
		    throw new BadResourceException(MsgMgr.dmh5196e("AssetAnalyzer"),e);
		}
		if ( elem == null )
			return null;

		// The two arrays are matched by position, so the i-th Property name goes with the i-th
		// Property value.
		String[] names  = XPathUtil.getIndexedStringProperty(elem, PROP_NAME_XPATH);
		String[] values = XPathUtil.getIndexedStringProperty(elem, PROP_VALUE_XPATH);

		String name = XPathUtil.getStringProperty(elem, NAME_XPATH);
		String type = XPathUtil.getStringProperty(elem, TYPE_XPATH);

		                        
		analyzedResource.setSemanticFeature("NAME", name);
		analyzedResource.setSemanticFeature("TYPE", type);
		analyzedResource.setSemanticFeature("ID", XPathUtil.getStringProperty(elem, ID_XPATH));
		analyzedResource.setSemanticFeature("DESCRIPTION", XPathUtil.getStringProperty(elem, DESC_XPATH));

		// Hashtable rejects null values, so both arrays must be non-null when they are put here.
		Map eValues = new Hashtable();
		eValues.put("PROPS_NAME", names);
		eValues.put("PROPS_VALUE", values);



		//store the asset properties as an external semantic feature
		analyzedResource.setExternalSemanticFeature("DMH_USRINASST_PRPS", eValues); 
		// Name and type are set on the record itself as well as being kept as NAME and TYPE
		// features.
		analyzedResource.setResourceName(name); 
		analyzedResource.setResourceType(type);

		return analyzedResource;
	}

	/**
	 * XPath expressions: ASSET_XPATH is taken from the root, and the others from each Asset
	 * element.
	 */
	private static final String ASSET_XPATH = "Asset";
	private static final String NAME_XPATH = "@name";
	private static final String TYPE_XPATH = "@type";
	private static final String ID_XPATH = "@id";
	private static final String DESC_XPATH = "@description";
	private static final String PROP_NAME_XPATH = "Property/@name";
	private static final String PROP_VALUE_XPATH = "Property/@value";
}
