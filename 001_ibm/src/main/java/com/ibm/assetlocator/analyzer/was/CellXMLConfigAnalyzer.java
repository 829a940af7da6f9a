/*
 * Turns cell configuration XML into analyzed resources and queues each deployed EAR for further
 * analysis. analyzeResource dispatches by descriptor type: an XMLConfigDescriptor supplies its
 * elements directly to analyzeElements. The four-argument analyzeFileResource opens the file, and
 * parseInput selects elements with the "xpath" parameter before calling analyzeElements.
 * analyzeElements runs analyzeElement on each element and tags each result with the WAS version.
 * analyzeElement adds context paths to the superclass result and links each DeployedEAR child
 * through a cloned context.
 */
package com.ibm.assetlocator.analyzer.was;

import com.ibm.assetlocator.BadResourceException;
import com.ibm.assetlocator.LinksTypes;
import com.ibm.assetlocator.Resource;
import com.ibm.assetlocator.analyzer.AnalyzedResourceCollection;
import com.ibm.assetlocator.analyzer.AnalyzerDescriptor;
import com.ibm.assetlocator.analyzer.dataobject.AnalyzedResourceDO;
import com.ibm.assetlocator.analyzer.util.URLEncode;
import com.ibm.assetlocator.analyzer.was.descriptor.WASEntityDescriptor;
import com.ibm.assetlocator.analyzer.was.descriptor.WASEntityDescriptorImpl;
import com.ibm.assetlocator.crawler2analyzer.AnalysisContext;
import com.ibm.assetlocator.crawler2analyzer.AnalysisContextExistenceException;
import com.ibm.assetlocator.crawler2analyzer.ResourceDescriptor;
import com.ibm.assetlocator.util.AssertUtil;
import com.ibm.assetlocator.util.AssetLocatorException;
import com.ibm.assetlocator.util.xml.XMLParser;
import com.ibm.assetlocator.util.xml.XPathUtil;
import com.ibm.dmh.msg.MsgMgr;
import com.ibm.dmh.msg.WsaaException;

import java.io.BufferedReader;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;

import org.w3c.dom.Element;

public abstract class CellXMLConfigAnalyzer extends XMLConfigAnalyzer {

	public CellXMLConfigAnalyzer( AnalyzerDescriptor ad ) throws AssetLocatorException {
		super( ad );
		// getXMLConfigFileName runs here, before subclass fields are initialized, so subclasses
		// should return a constant rather than a field.
		XMLConfigAnalyzerConfiguration.init(this.getClass(),"data/"+getXMLConfigFileName());

	}
	protected abstract String getXMLConfigFileName(); 
	
	/**
	 * Stored as the VERSION feature on every resource that analyzeElements collects.
	 */
	protected abstract String getWasVersion(); 

	/** 
	 * This method delegates the call to either analyzeFileResource or analyzeElements
	 */
	public AnalyzedResourceCollection analyzeResource(ResourceDescriptor resourceDesc, AnalysisContext context) throws BadResourceException {
		if( resourceDesc instanceof Resource ) {
			return analyzeFileResource((Resource)resourceDesc, context, resourceDesc.getUniqueID());
		} else if( resourceDesc instanceof XMLConfigDescriptor ) {
			XMLConfigDescriptor xcd = (XMLConfigDescriptor)resourceDesc; 
			try {
				return analyzeElements( xcd.getElements(), getURI(resourceDesc), getPhysicalID(resourceDesc,context), context, resourceDesc.getUniqueID() ); 
			}catch( BadResourceException bre ) {
				throw bre;
			}catch (AssetLocatorException e) {
				logErr(e);
				throw new BadResourceException( MsgMgr.dmh5192e("CellXMLConfigAnalyzer"), e);
			}
		} else { 
			// Any Throwable from the precondition check is wrapped; if the check returns normally,
			// the throw after the try still rejects the unknown type.
			try { 	AssertUtil.pre(false, "Not a valid Resource type"+resourceDesc.getClass().getName());
			} catch( Throwable t ) {
				throw new BadResourceException(MsgMgr.dmh5193e( "CellXMLConfigAnalyzer",resourceDesc.getClass().getName()),t);	
			}
			// There should be no way that we reach this place.
			throw new BadResourceException(MsgMgr.dmh5193e( "CellXMLConfigAnalyzer", resourceDesc.getClass().getName()));

		}
	}
	
	public AnalyzedResourceCollection analyzeFileResource(Resource resource,
												   String URI,
												   Integer physicalID,
												   AnalysisContext context) throws BadResourceException {

		BufferedReader br = null ;
		try{ 
			// The reader is resolved against the crawl root from the context; IOException and
			// ParseException are both reported with the same message.
			br  = resource.getContentsReader(getCrawlRoot(context));
		} catch ( IOException ioe ) {
			logErr(ioe);
			throw new BadResourceException(MsgMgr.dmh5194e("CellXMLConfigAnalyzer", resource.getName()),ioe);
		} catch ( ParseException pe ) {
			logErr(pe);
			throw new BadResourceException(MsgMgr.dmh5194e("CellXMLConfigAnalyzer", resource.getName()),pe);
		}

		try {
			return parseInput(br,URI,physicalID,context,resource.getUniqueID());
		}catch( BadResourceException bre) {
			throw bre;
		} catch (Throwable t) {
			throw new BadResourceException(MsgMgr.dmh5195e("CellXMLConfigAnalyzer", resource.getName() ),t);
		}
	}
	
	private AnalyzedResourceCollection parseInput(BufferedReader br,
										  		String URI,
										  		Integer physicalID,
										  		AnalysisContext context,
										  		String uniqueID) throws AssetLocatorException 
	{	
		XMLParser parser = new XMLParser(br);
		Element root = parser.getRootElement();
		String xpath = getStringParameter("xpath");
		// Only the root's children matching the configured "xpath" parameter are analyzed.
		Element elements[]  = XPathUtil.getChildren(root,xpath);
		return analyzeElements(elements,URI,physicalID,context,uniqueID);
	}
	
	public AnalyzedResourceCollection analyzeElements( Element[] elem, 
								   String uri, 
								   Integer physicalID, 
								   AnalysisContext context, 
								   String uniqueID
	) throws AssetLocatorException  {
		AnalyzedResourceCollection arc = new AnalyzedResourceCollection();
		
		// A failure in one element is logged and that element is skipped, so the collection can be
		// partial or empty. When analyzeElement returns null, the setSemanticFeature call throws
		// and lands in the second catch, which logs no message.
		for( int i=0; i < elem.length; i++ ) {
			try {
				AnalyzedResourceDO ar = analyzeElement( elem[i], uri, physicalID, context, uniqueID ); 
				ar.setSemanticFeature( "VERSION", getWasVersion() );
				arc.addAnalyzedResource( ar );
			} catch(WsaaException e) {
				logErr(e);
				logAnalysisError(physicalID,uri,e.getWsaaMessage(),context);
			} catch(Exception e) {
				logErr(e);
				logAnalysisError(physicalID,uri,null,context);
			} 
		} 
		
		return arc;
	 }
	
	public AnalyzedResourceDO analyzeElement(Element elem,
		 			  String URI,
		 			  Integer physicalID,
		 			  AnalysisContext context,
		 			  String uniqueID) throws AssetLocatorException
	{
		AnalyzedResourceDO analyzedResource  = super.analyzeElement(elem, URI, physicalID, context, uniqueID);
		
		// If any getContextSure call throws AnalysisContextExistenceException, the element yields
		// null, and features already set are dropped with it.
		try {
			analyzedResource.setSemanticFeature("WAS_HOME", (String)context.getContextSure("wasHome"));
			analyzedResource.setSemanticFeature("JAVA_HOME", (String)context.getContextSure("javaHome"));
			analyzedResource.setSemanticFeature("WS_EXT_DIRS", (String)context.getContextSure("ws_ext_dirs"));
			analyzedResource.setSemanticFeature("DBDRIVER_PATH", (String)context.getContextSure("dbdriverPath"));
		}catch( AnalysisContextExistenceException e ) {
			return null;
		}

		WASEntityDescriptor cellDesc = new WASEntityDescriptorImpl(elem, getType());

		// Handling to deployed ears. 	
		WASEntityDescriptor[] earDesc = cellDesc.getChildrenDescriptors("DeployedEAR");	
		for( int i=0; i<earDesc.length; i++ ) {
			String target = earDesc[i].getProperty("SOURCE_NODE");
			// fall back to the cluster when no source node is set
			if( target == null )
				target = earDesc[i].getProperty("CLUSTER");
			String fileName = earDesc[i].getProperty("EAR_FILE_NAME");
			try {
				URL path = new URL("file", target, -1, fileName);
				// Cloning confines the EAR URL and forced-analysis overrides to this EAR's
				// analysis, leaving the shared context and sibling EARs untouched.
				AnalysisContext earContext = context.getClone();
				earContext.setContextOverride( "EAR_URL_CONTEXT", URLEncode.encode(path) );
				earContext.setContextOverride( "Always Analyze Resource", new Boolean(true) );				analyzedResource.addDomainAdditionalAnalysis( path, false, LinksTypes.CONTAINMENT_EAR,  earContext );
				}catch( MalformedURLException e ) { 
			}
		}
		return analyzedResource;
	}
				
}
