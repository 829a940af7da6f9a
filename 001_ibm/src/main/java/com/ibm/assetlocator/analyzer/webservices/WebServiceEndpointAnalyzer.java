/*
 * Analyzes a J2EE archive's web service deployment descriptor, client side or server side as the
 * resource descriptor says, and records each service found as an AnalyzedResourceDO with semantic
 * feature tables. analyzeResource picks the descriptor path through getWsddLocation. For each
 * service-ref or webservice-description it stores the endpoint basics and port component rows. It
 * then parses the referenced WSDL and JAX-RPC mapping in findJAXRPCMapping and derives type,
 * package, service, SEI and method rows from the resulting symbol table. findJAXRPCMapping leaves
 * its results in the symbolTable, allServices, allBindings and mapping fields, which the later
 * steps read, so it has to run before them for each service.
 */
package com.ibm.assetlocator.analyzer.webservices;

import com.ibm.assetlocator.BadResourceException;
import com.ibm.assetlocator.Resource;
import com.ibm.assetlocator.analyzer.AnalyzedResourceCollection;
import com.ibm.assetlocator.analyzer.Analyzer;
import com.ibm.assetlocator.analyzer.AnalyzerDescriptor;
import com.ibm.assetlocator.analyzer.ScopeSpaceRegFunctor;
import com.ibm.assetlocator.analyzer.dataobject.AnalyzedResourceDO;
import com.ibm.assetlocator.analyzer.util.AnalyzersUtil;
import com.ibm.assetlocator.crawler2analyzer.AnalysisContext;
import com.ibm.assetlocator.crawler2analyzer.ResourceDescriptor;
import com.ibm.assetlocator.persistency.PersistencyHelperException;
import com.ibm.assetlocator.scopespace.ConcreteScopeSpace;
import com.ibm.assetlocator.scopespace.JavaClassScopeSpace;
import com.ibm.assetlocator.tables.analyzers.webservices.PortComponentTable;
import com.ibm.assetlocator.tables.analyzers.webservices.WebServiceEndpointTable;
import com.ibm.etools.j2ee.commonarchivecore.ApplicationClientFile;
import com.ibm.etools.j2ee.commonarchivecore.Archive;
import com.ibm.etools.j2ee.commonarchivecore.EJBJarFile;
import com.ibm.etools.j2ee.commonarchivecore.WARFile;
import com.ibm.etools.j2ee.commonarchivecore.strategy.LoadStrategy;
import com.ibm.etools.webservice.wsclient.PortComponentRef;
import com.ibm.etools.webservice.wsclient.ServiceRef;
import com.ibm.etools.webservice.wsclient.WebServicesClient;
import com.ibm.etools.webservice.wsdd.EJBLink;
import com.ibm.etools.webservice.wsdd.Handler;
import com.ibm.etools.webservice.wsdd.PortComponent;
import com.ibm.etools.webservice.wsdd.ServiceImplBean;
import com.ibm.etools.webservice.wsdd.ServletLink;
import com.ibm.etools.webservice.wsdd.WebServiceDescription;
import com.ibm.etools.webservice.wsdd.WebServices;
import com.ibm.ws.webservices.client.ModuleWSDLLocator;
import com.ibm.ws.webservices.engine.utils.XMLUtils;
import com.ibm.ws.webservices.tools.resource.ToolEnv;
import com.ibm.ws.webservices.wsdl.GeneratorFactory;
import com.ibm.ws.webservices.wsdl.NoopFactory;
import com.ibm.ws.webservices.wsdl.mapping.MappingMetaData;
import com.ibm.ws.webservices.wsdl.symbolTable.BindingEntry;
import com.ibm.ws.webservices.wsdl.symbolTable.BindingOperationEntry;
import com.ibm.ws.webservices.wsdl.symbolTable.BindingParamEntry;
import com.ibm.ws.webservices.wsdl.symbolTable.MetaInfo;
import com.ibm.ws.webservices.wsdl.symbolTable.ServiceEntry;
import com.ibm.ws.webservices.wsdl.symbolTable.SymbolTable;
import com.ibm.ws.webservices.wsdl.symbolTable.Type;
import com.ibm.ws.webservices.wsdl.symbolTable.TypeEntry;
import com.ibm.ws.webservices.wsdl.toJava.JavaGeneratorFactory;
import com.ibm.wsdl.xml.WSDLReaderImpl;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.wsdl.Binding;
import javax.wsdl.BindingOperation;
import javax.wsdl.Definition;
import javax.wsdl.Import;
import javax.wsdl.Service;
import javax.wsdl.WSDLException;
import javax.wsdl.xml.WSDLLocator;
import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.emf.common.util.EList;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class WebServiceEndpointAnalyzer extends Analyzer {

/**
 * Server-side descriptor paths inside a WAR and an EJB jar; getWsddLocation picks one by archive
 * type.
 */
private final String WAR_WSDD_LOCATION_SERVER_SIDE = "WEB-INF/webservices.xml";
private final String EJBJAR_WSDD_LOCATION_SERVER_SIDE = "META-INF/webservices.xml";

/**
 * Client-side descriptor paths; the EJB jar and application client entries hold the same META-INF
 * path.
 */
private final String WAR_WSDD_LOCATION_CLIENT_SIDE = "WEB-INF/webservicesclient.xml";
private final String EJBJAR_WSDD_LOCATION_CLIENT_SIDE = "META-INF/webservicesclient.xml";
private final String APPLICATION_WSDD_LOCATION_CLIENT_SIDE = "META-INF/webservicesclient.xml";

/**
 * Prefix removed from a client service-ref-name before it is compared with WSDL service local
 * names, e.g. "service/StockQuote" becomes "StockQuote".
 */
private final String CLIENT_SERVICE_PREFIX_NAME = "service/";

/** WSDL to Java generator */
private static final GeneratorFactory generatorFactory = new NoopFactory();
/**
 * Results of the most recent findJAXRPCMapping call; the later steps of the same service iteration
 * read them, and they keep the last service's WSDL data between iterations and calls.
 */
private SymbolTable symbolTable = null;
private Map allServices = null;
private Map allBindings = null;
private MappingMetaData mapping = null;


/**
 * Constructor for WebServiceEndpointAnalyzer.
 * @param ad
 */
public WebServiceEndpointAnalyzer(AnalyzerDescriptor ad) {
	super(ad);
}


/* (non-Javadoc)
 * @see com.ibm.assetlocator.analyzer.Analyzer#analyzeResource(ResourceDescriptor, AnalysisContext)
 */
public AnalyzedResourceCollection analyzeResource(ResourceDescriptor resourceDesc,AnalysisContext context) throws BadResourceException, PersistencyHelperException {
	// Collects one AnalyzedResourceDO per service found; it comes back empty when the side is
	// neither client nor server or the descriptor model is null.
	AnalyzedResourceCollection arc = new AnalyzedResourceCollection();
		 
	ArchiveResourceDescriptor archiveResource = (ArchiveResourceDescriptor) resourceDesc;
	Archive archiveFile;

	// A Resource carries raw content, so it is written to a temporary file with its content type
	// as suffix (e.g. "war" gives ".war") and opened as an archive; otherwise the descriptor
	// already holds an opened archive.
	if(resourceDesc instanceof Resource){
		
		Resource resource = (Resource) resourceDesc;
    File tempFile = AnalyzersUtil.createTempFile(resource, "." + resource.getContentType());
    archiveFile = AnalyzersUtil.createArchiveFile(tempFile);

	}
	else{
		
		 archiveFile = archiveResource.getArchive();
	}
	
	AnalyzedResourceDO serviceResource = null;
  // The load strategy reads archive entries by path and is used for the descriptor, the WSDL files
  // and the mapping file.
  LoadStrategy ls = archiveFile.getLoadStrategy();
      
  // Client or server side; decides which descriptor is read and which port component form is
  // compared in prepareEndpointMappings.
  Integer wsTypeSource = archiveResource.getWsSide();
  
  String wsdlLocation = null;
  String mappingLocation = null;
  
	try {
		
		// Reads the client descriptor at the path getWsddLocation returns; a null model skips the
		// loop and the empty collection is returned at the end.
		if (wsTypeSource.equals(WebServiceEndpointTable.CLIENT)) {
			WebServicesClient wsdd = com.ibm.ws.webservices.WSModels
					.getWebServicesClient(ls, getWsddLocation(archiveFile,
							WebServiceEndpointTable.CLIENT));
			if(wsdd != null){
	      EList services = wsdd.getServiceRefs();
	      for (Iterator servicesIter = services.iterator(); servicesIter
	          .hasNext();) {
	      	
	      	// A new resource per service-ref, each with the same URI and physical ID as the
	      	// archive, so several records share one archive identity.
	      	serviceResource = new AnalyzedResourceDO (this,getURI(resourceDesc) ,getPhysicalID(resourceDesc, context), context );
		      ServiceRef serviceC = (ServiceRef) servicesIter.next();
		      
		      wsdlLocation = serviceC.getWsdlFile();
		      // strip the "service/" prefix from the service-ref-name
		      String clientServiceName = serviceC.getServiceRefName();
		      
		      // Names without the prefix are used unchanged; the result is what
		      // prepareServiceMappings matches against WSDL service local names.
		      if(clientServiceName.startsWith(CLIENT_SERVICE_PREFIX_NAME)){
		      	clientServiceName = clientServiceName.substring(CLIENT_SERVICE_PREFIX_NAME.length() );
		      }
		      
		      mappingLocation = serviceC.getJaxrpcMappingFile();
		      
		      populateWSEndpoint(wsdlLocation,clientServiceName,mappingLocation,wsTypeSource,serviceResource);
		      
		      // populate DMH_WS_PORTCOM table
		      preparePortComponentsRefsData(serviceC.getPortComponentRefs().iterator(),serviceResource);
		      
		      // This two functions populate the fields in those tables that contain only JAX-RPC data 
		      findJAXRPCMapping(wsdlLocation,mappingLocation,ls,symbolTable, allServices, allBindings, mapping, serviceResource);
		      // This has to follow findJAXRPCMapping: the symbolTable, allServices, allBindings
		      // and mapping fields passed here and below are the ones it has just assigned, not
		      // the values passed into it.
		      populateCommonJAXRPCMapping(symbolTable,mapping,serviceResource);
	
		      
		      // populate DMH_WS_SRV_MAP table
		      prepareServiceMappings(allServices,symbolTable,clientServiceName,serviceResource);
		      
		      // populate DMH_WS_SEI_MAP table
		      prepareEndpointMappings (serviceC.getPortComponentRefs(), allBindings, symbolTable, WebServiceEndpointTable.CLIENT,serviceResource);
		      
		      // The scope space registration gets the WSDL location plus extra info built from the
		      // resource's physical asset ID, and is attached to the resource as a post-storing
		      // functor rather than run here.
		      String extra_info = JavaClassScopeSpace.formatExtraInfo(serviceResource.getPhysicalAssetID());  	
					ConcreteScopeSpace scopeSpace = (ConcreteScopeSpace)context.getContext("CURRENT_SCOPE_SPACE");	
						
			    ScopeSpaceRegFunctor functor = new ScopeSpaceRegFunctor(serviceResource, wsdlLocation, extra_info, scopeSpace);
			    serviceResource.addPostStoringFunctor(functor);
		      
		      arc.addAnalyzedResource(serviceResource);
				}
	
				return arc;
			}
		} else if (wsTypeSource.equals(WebServiceEndpointTable.SERVER)) {
			// Server side reads the server descriptor; each webservice-description becomes one
			// resource, named by its description name as it stands.
			WebServices wsdd = com.ibm.ws.webservices.WSModels.getWebServices(
					ls, getWsddLocation(archiveFile, WebServiceEndpointTable.SERVER));
			if(wsdd != null){
	      EList services = wsdd.getWebServiceDescriptions();
	      for (Iterator servicesIter = services.iterator(); servicesIter
	          .hasNext();) {
	      	
	      	serviceResource = new AnalyzedResourceDO (this,getURI(resourceDesc) ,getPhysicalID(resourceDesc, context) , context);
		      WebServiceDescription service = (WebServiceDescription) servicesIter.next();
					
		      wsdlLocation = service.getWsdlFile();
		      mappingLocation = service.getJaxrpcMappingFile();
		      
		      populateWSEndpoint(wsdlLocation,service.getWebServiceDescriptionName(),mappingLocation,wsTypeSource,serviceResource);
		      
		      // populate DMH_WS_PORTCOM table
		      preparePortComponentsData(service.getPortComponents().iterator(),serviceResource);
		      
		      // This two functions populate the fields in those tables that contain only JAX-RPC data 
		      findJAXRPCMapping(wsdlLocation,mappingLocation,ls,symbolTable, allServices, allBindings, mapping, serviceResource);
		      // As on the client side, these steps read the fields findJAXRPCMapping has just set
		      // for this description's WSDL.
		      populateCommonJAXRPCMapping(symbolTable,mapping,serviceResource);
		      
		      
		      // populate DMH_WS_SRV_MAP table
		      prepareServiceMappings(allServices,symbolTable,service.getWebServiceDescriptionName(),serviceResource);
		      
		      // populate DMH_WS_SEI_MAP table
		      prepareEndpointMappings (service.getPortComponents(),allBindings,symbolTable, WebServiceEndpointTable.SERVER,serviceResource);
		      
		      ConcreteScopeSpace scopeSpace = (ConcreteScopeSpace)context.getContext("CURRENT_SCOPE_SPACE");		      
		      String extra_info = JavaClassScopeSpace.formatExtraInfo(serviceResource.getPhysicalAssetID());
		      ScopeSpaceRegFunctor functor = new ScopeSpaceRegFunctor(serviceResource, wsdlLocation, extra_info, scopeSpace);
		      serviceResource.addPostStoringFunctor(functor);
		      
		      arc.addAnalyzedResource(serviceResource);
		      				
				}
	
				return arc;
			}
		}
		
		}catch (Exception e) {
			
	    // Every Exception, including a BadResourceException from getWsddLocation or a
	    // RuntimeException wrapping a WSDL parsing failure, is printed and rethrown as a new
	    // BadResourceException, so resources already added to arc are not returned.
	    e.printStackTrace();
	    throw new BadResourceException(e);
	    }
	
	return arc;
}





/**
 * Reports that this analyzer does not change the analysis context.
 */
public boolean isAnalyzerChangingContext() {
	
	return false;
}


/**
 * @param arc
 * @param wsSide
 * @throws BadResourceException 
 */
private String getWsddLocation(Archive arc, Integer wsSide) throws BadResourceException {

	String resultString = null;

	// Client side accepts WAR, EJB jar and application client archives, server side only WAR and
	// EJB jar; any other archive, or an unknown side, throws BadResourceException.
	if(wsSide.equals(WebServiceEndpointTable.CLIENT)){
		
		if(arc instanceof WARFile){
			
			resultString = WAR_WSDD_LOCATION_CLIENT_SIDE;
		}
		else if(arc instanceof EJBJarFile){
			
			resultString = EJBJAR_WSDD_LOCATION_CLIENT_SIDE;
		}
		else if(arc instanceof ApplicationClientFile){
			
			resultString = APPLICATION_WSDD_LOCATION_CLIENT_SIDE;
		}
		else{
			
			throw new BadResourceException("ILLEGAL_ARCHIVE");
		}
	}
	else if(wsSide.equals(WebServiceEndpointTable.SERVER)){
		
		if(arc instanceof WARFile){
			
			resultString = WAR_WSDD_LOCATION_SERVER_SIDE;
		}
		else if(arc instanceof EJBJarFile){
			
			resultString = EJBJAR_WSDD_LOCATION_SERVER_SIDE;
		}
		else{
			
			throw new BadResourceException("ILLEGAL_ARCHIVE");
		}
	}
	else{
		throw new BadResourceException("ILLEGAL_WEB_SERVICE_SOURCE");
	}

  return resultString;
}




/**
 * @param i
 * @param resource
 * @throws PersistencyHelperException 
 */
private void preparePortComponentsData(Iterator i, AnalyzedResourceDO resource) throws PersistencyHelperException {
 
  // Parallel lists: index k in each list describes the k-th port component, and the map stores
  // them as the columns of DMH_WS_PORTCOM.
  List names = new ArrayList();
  List portNamespaces = new ArrayList();
  List portLocalNames = new ArrayList();
  List interfaces = new ArrayList();
  List kinds = new ArrayList();
  List beans = new ArrayList();
  List portComIds = new ArrayList();
  Map portData = new HashMap ();
  // Zero-based id of each port component in iteration order, also given to its handler rows so
  // they can be joined; e.g. three ports get ids 0, 1 and 2.
  int portComId = 0;

  while (i.hasNext()) {
  	
    PortComponent port = (PortComponent)i.next();
    
    names.add(port.getPortComponentName());
    // The WSDL port QName is split into namespace and local part columns.
    portNamespaces.add(port.getWsdlPort().getNamespaceURI());
    portLocalNames.add(port.getWsdlPort().getLocalPart());
    interfaces.add(port.getServiceEndpointInterface());

    ServiceImplBean bean = port.getServiceImplBean();
    ServletLink servlet = bean.getEServletLink();
    EJBLink ejb = bean.getEEJBLink();
    
    // A servlet link is checked before an EJB link, so a bean with both is recorded as a servlet.
    if(servlet != null){
    	
      beans.add(servlet.getServletLink());
      kinds.add(PortComponentTable.SERVLET);// servlet
    } else if (ejb != null){
    	
      beans.add(ejb.getEjbLink());
      kinds.add(PortComponentTable.EJB);}// ejb
    
    portComIds.add(new Integer(portComId));
    
    // populatePortHandlers 
    Iterator iPortHandlers = port.getHandlers().iterator();
    // Handlers are prepared per port and tagged with the current portComId before it is
    // incremented.
    preparePortHandlersData(iPortHandlers, portComId, resource);

    portComId++;
  }
  
  portData.put("NAME",names);
  portData.put("WSDL_PORT_NS",portNamespaces);
  portData.put("WSDL_PORT_LP",portLocalNames);
  portData.put("SEI",interfaces);
  portData.put("SERVICE_IMPL_TYPE",kinds);
  portData.put("SERVICE_IMPL_BEAN",beans);
  portData.put("PORTCOM_ID",portComIds);
  
  resource.setExternalSemanticFeature("DMH_WS_PORTCOM",portData);
  		  
}


/**
 * @param i
 * @param resource
 * @throws PersistencyHelperException 
 */
private void preparePortComponentsRefsData(Iterator i, AnalyzedResourceDO resource) throws PersistencyHelperException {
 
  // Client refs only carry the service endpoint interface, stored by qualified name as the single
  // SEI column of DMH_WS_PORTCOM.
  List interfaces = new ArrayList();
  Map portData = new HashMap ();
 
  while (i.hasNext()) {
    PortComponentRef portRef = (PortComponentRef)i.next();
    interfaces.add(portRef.getServiceEndpointInterface().getQualifiedName());
  }
  
  portData.put("SEI",interfaces);
  
  resource.setExternalSemanticFeature("DMH_WS_PORTCOM",portData);    

}




/**
 * @param types
 * @param resource
 * @throws PersistencyHelperException 
 */
private void prepareTypeMappings(Vector types, AnalyzedResourceDO resource) throws PersistencyHelperException, BadResourceException {
  
  // One row per symbol table type: QName local part, QName namespace, and the type entry's name as
  // its Java class.
  List names = new ArrayList();
  List namespaces = new ArrayList();
  List classes = new ArrayList();
    
	Iterator i = types.iterator();
	
  while (i.hasNext()) {
    TypeEntry type = (TypeEntry) i.next();
        
    names.add(type.getQName().getLocalPart());
    namespaces.add(type.getQName().getNamespaceURI());
    classes.add(type.getName());
  }
  
  Map typeData = new HashMap ();
  typeData.put("TYPE_LP",names);
  typeData.put("TYPE_NS",namespaces);
  typeData.put("JAVA_CLASS",classes);
    
  resource.setExternalSemanticFeature("DMH_WS_TYP_MAP",typeData); 
  
}





/**
 * @param iKeys
 * @param packagesMapping
 * @param resource
 * @throws PersistencyHelperException 
 */
private void preparePackagesMapping(Iterator iKeys, HashMap packagesMapping, AnalyzedResourceDO resource) throws PersistencyHelperException, BadResourceException {
  
  List javaPackages = new ArrayList();
  List namespaces = new ArrayList();
  String key = null;
  
  // Keys are namespaces; each row pairs a namespace with the Java package the mapping's package
  // map gives for it, keeping the two lists aligned.
  while (iKeys.hasNext()) {
    key = (String)iKeys.next();
    namespaces.add(key);
    javaPackages.add(packagesMapping.get(key));
  }
  
  Map typeData = new HashMap ();
  typeData.put("PACKAGE_NAME",javaPackages);
  typeData.put("NAMESPACE",namespaces);
  	    
  resource.setExternalSemanticFeature("DMH_WS_PKG_MAP",typeData); 
}




/**
 * @param services
 * @param symbolTable
 * @param serviceDescriptorName
 * @param resource
 * @throws PersistencyHelperException 
 */
private void prepareServiceMappings(Map services, SymbolTable symbolTable, String serviceDescriptorName, AnalyzedResourceDO resource) throws PersistencyHelperException {

  List names = new ArrayList();
  List namespaces = new ArrayList();
  List interfaces = new ArrayList();
	
	// Only WSDL services whose local name equals the descriptor's service name are kept;
	// namespaces are not compared, so {urn:a}StockQuote and {urn:b}StockQuote both match
	// "StockQuote" and give two rows.
	Iterator i = services.values().iterator();
	
	while (i.hasNext()) {

    Service wsdlService = (Service) i.next();
    
    if(serviceDescriptorName.equals(wsdlService.getQName().getLocalPart())) {
    
      // The symbol table entry for the same QName supplies the Java service interface name.
      ServiceEntry serviceEntry = symbolTable.getServiceEntry(wsdlService.getQName());
      
      names.add(wsdlService.getQName().getLocalPart());
      namespaces.add(wsdlService.getQName().getNamespaceURI());
      interfaces.add(serviceEntry.getName());
    }
  }
	
	// No match means no DMH_WS_SRV_MAP feature is set for this resource.
	if(interfaces.size() > 0) {
  
    Map serviceData = new HashMap ();
    serviceData.put("SERVICE_INTERFACE",interfaces);
    serviceData.put("SERVICE_NS",namespaces);
    serviceData.put("SERVICE_LP",names);

    resource.setExternalSemanticFeature("DMH_WS_SRV_MAP",serviceData);    
  }
	
}





/**
 * @param ServicePortComponents
 * @param bindings
 * @param symbolTable
 * @param wsSourceSide
 * @param resource
 * @throws PersistencyHelperException 
 */
private void prepareEndpointMappings (EList ServicePortComponents, Map bindings, SymbolTable symbolTable, Integer wsSourceSide, AnalyzedResourceDO resource) throws PersistencyHelperException {
  
	List portTypeNames = new ArrayList();
  List portTypeNamespaces = new ArrayList();
  List interfaces = new ArrayList();
  List bindingNames = new ArrayList();
  List bindingNamespaces = new ArrayList();
  List seiID = new ArrayList();
	
	// A WSDL binding is kept only if some port component's SEI equals the interface name the
	// symbol table assigned to that binding.
	Iterator i = bindings.values().iterator();

  // count numbers only matched bindings, so with three bindings of which the second has no port,
  // the first and third get SEI_ID 0 and 1; the same id tags their method rows.
  int count = 0;
  while (i.hasNext()) {
  	
    Binding wsdlBinding = (Binding) i.next();
    BindingEntry bindingEntry = symbolTable.getBindingEntry(wsdlBinding.getQName()); 
    
    Iterator portComIterator = ServicePortComponents.iterator();
    boolean foundEndpoint = false;
    // The inner loop stops at the first matching port, so a binding is recorded at most once even
    // if several ports name its interface.
    while(portComIterator.hasNext() && !foundEndpoint) {

    	// Client refs expose the SEI as a Java class compared by qualified name; server ports
    	// expose it as a value compared directly.
    	if(wsSourceSide.equals(WebServiceEndpointTable.CLIENT)){
    		
	      PortComponentRef portRef = (PortComponentRef)portComIterator.next();
	      if(portRef.getServiceEndpointInterface().getQualifiedName().equals(bindingEntry.getDynamicVar(JavaGeneratorFactory.INTERFACE_NAME))) {
	        foundEndpoint=true;
	      }
    	}
    	else{
    		
	      PortComponent port = (PortComponent)portComIterator.next();
	      if(port.getServiceEndpointInterface().equals(bindingEntry.getDynamicVar(JavaGeneratorFactory.INTERFACE_NAME))) {
	        foundEndpoint=true;
	      }
    	}
      
      if(foundEndpoint) {
      	
      	portTypeNames.add(wsdlBinding.getPortType().getQName().getLocalPart());
      	portTypeNamespaces.add(wsdlBinding.getPortType().getQName().getNamespaceURI());
      	interfaces.add(bindingEntry.getDynamicVar(JavaGeneratorFactory.INTERFACE_NAME));
      	bindingNames.add(bindingEntry.getQName().getLocalPart());
      	bindingNamespaces.add(bindingEntry.getQName().getNamespaceURI());
        seiID.add(new Integer(count));
        // Methods of the matched binding are prepared with its SEI id before count advances.
        prepareMethodsMappings(bindingEntry.getOperations(), bindingEntry.getDynamicVar(JavaGeneratorFactory.INTERFACE_NAME), count, resource);
        count++;
      }
    } 
  }		

  Map endpointSEIData = new HashMap();
  
  endpointSEIData.put("SEI_INTERFACE",interfaces);
  endpointSEIData.put("PORT_TYPE_NS",portTypeNamespaces);
  endpointSEIData.put("PORT_TYPE_LP",portTypeNames);
  endpointSEIData.put("WSDL_BIND_NS",bindingNamespaces);
  endpointSEIData.put("WSDL_BIND_LP",bindingNames);
  endpointSEIData.put("SEI_ID",seiID);
  
  resource.setExternalSemanticFeature("DMH_WS_SEI_MAP",endpointSEIData); 	
}





/**
 * @param operations
 * @param SEIPackageClass
 * @param seiID
 * @param resource
 * @throws PersistencyHelperException 
 */
private void prepareMethodsMappings(Iterator operations, Object SEIPackageClass, int seiID, AnalyzedResourceDO resource) throws PersistencyHelperException {

  List endpointOrderNums = new ArrayList();
  List endpointMethodNames = new ArrayList();
  List endpointMethodFQNames = new ArrayList();
  List endpointWsdlOperations = new ArrayList();
  
  // One buffer is reused for every operation and cleared with setLength(0) before each name is
  // built.
  StringBuffer methodFQName = new StringBuffer();
  
	while (operations.hasNext()) {
	
    BindingOperationEntry operationEntry = (BindingOperationEntry) operations.next();
		
    BindingOperation wsdlOperation = operationEntry.getBindingOperation();
    
    // Every method row carries the SEI id of its binding, linking DMH_WS_MTD_MAP rows to
    // DMH_WS_SEI_MAP rows.
    endpointOrderNums.add(new Integer(seiID));
    endpointMethodNames.add(operationEntry.getName());
    endpointWsdlOperations.add(wsdlOperation.getName());
        
    methodFQName.setLength(0);
    methodFQName.append(SEIPackageClass);
    methodFQName.append(".");
    methodFQName.append(operationEntry.getName());
        
    // The signature is the SEI class, a dot, the operation name and the parameter types in order,
    // comma-separated with none before the first; e.g. SEI com.x.Quote, operation getPrice with
    // types java.lang.String and int gives com.x.Quote.getPrice(java.lang.String,int), and no
    // parameters give com.x.Quote.getPrice().
    methodFQName.append("(");
    boolean comma = false;
    for (int i = 0; i < operationEntry.numParameters(); i++) {

      if (comma)
        methodFQName.append(",");
      else
        comma = true;

      BindingParamEntry param = operationEntry.getParameter(i);

      // Each parameter's Java type is read from the entry's parameterType dynamic variable.
      methodFQName.append(param.getDynamicVar("parameterType"));
    }

    methodFQName.append(")");
    
    endpointMethodFQNames.add(methodFQName.toString());
  }
  
	Map methodsData = new HashMap();
  methodsData.put("SEI_ID",endpointOrderNums);
  methodsData.put("JAVA_METHOD_NAME",endpointMethodNames);
  methodsData.put("WSDL_OPERATION_NAM",endpointWsdlOperations);
  methodsData.put("JAVA_METHOD_FQ_NAM",endpointMethodFQNames);

  resource.setExternalSemanticFeature("DMH_WS_MTD_MAP",methodsData); 
}




/**
 * @param iPortHandlers
 * @param portComId
 * @param resource
 * @throws PersistencyHelperException 
 */
private void preparePortHandlersData(Iterator iPortHandlers, int portComId, AnalyzedResourceDO resource) throws PersistencyHelperException {

  // One row per handler of a single port, each tagged with that port's id.
  List portComIds = new ArrayList();
  List handlerNames = new ArrayList();
  List handlerClasses = new ArrayList();

  while (iPortHandlers.hasNext()) {
  	
    Handler portHandler = (Handler)iPortHandlers.next();

    portComIds.add(new Integer(portComId));
    handlerNames.add(portHandler.getHandlerName());
    handlerClasses.add(portHandler.getHandlerClass());
  }

  Map handlersData = new HashMap();
  handlersData.put("NAME",handlerNames);
  handlersData.put("CLASS",handlerClasses);
  handlersData.put("PORTCOM_ID",portComIds);
  			
  resource.setExternalSemanticFeature("DMH_WS_HANDLER",handlersData); 
}




/**
 * Parses the WSDL at wsdlLocation and its imports from the archive into a new symbol table, loads
 * the JAX-RPC mapping file, and collects services and bindings from every definition. The
 * symbolTable, allServices, allBindings and mapping parameters are overwritten before they are
 * read, so the values passed in have no effect; results reach callers only through the fields set
 * at the end.
 */
private void findJAXRPCMapping(String wsdlLocation,
                              String mappingLocation,
                              LoadStrategy loadStrategy,
                              SymbolTable symbolTable, Map allServices, Map allBindings, MappingMetaData mapping, AnalyzedResourceDO serviceResource) {
  // Opened once and handed to both the WSDL locator and the import resolver; closed in the finally
  // block.
  InputStream wsdlStream = null;

  try {
    
    // Get the InputStream for the WSDL
    wsdlStream = loadStrategy.getInputStream(wsdlLocation);
    // Set up the WSDLLocator
    WSDLLocator locator = new ModuleWSDLLocator(wsdlLocation,
                                                wsdlStream,
                                                loadStrategy);
    // Read the primary WSDL definition
    Definition mainDefinition = new WSDLReaderImpl().readWSDL(locator);
    // The main definition's base URI is what the loop below uses to reopen its document from the
    // archive.
    mainDefinition.setDocumentBaseURI(wsdlLocation);
    // The WSDLReader does not give us the documents, only the definitions.
    // So we need to get the document definitions for our symbol table
    // Setup MetaInfo for importing
    MetaInfo metaInfo = new MetaInfo();

    // The import resolver is built from the same location, stream and load strategy as the
    // locator.
    metaInfo.setImportResolver(new ImportResolverImpl(wsdlLocation,
                                                      wsdlStream,
                                                      loadStrategy));

    // The base type mapping comes from the shared NoopFactory.
    metaInfo.setBaseTypeMapping(generatorFactory.getBaseTypeMapping());
    // The tool environment gives the symbol table no file access: file checks return false,
    // writers and streams are null, directory creation does nothing, and only warnings are printed
    // to standard error.
    symbolTable = new SymbolTable(new ToolEnv(){

      public boolean fileExists(String arg0) { return false; }
      public PrintWriter getPrintWriter(String arg0) throws IOException { return null; }
      public OutputStream getOutputStream(String arg0) throws IOException { return null; }
      public InputStream getInputStream(String arg0) throws IOException { return null; }
      public char getSeparatorChar() { return 0; }
      public void mkdir(String arg0) throws IOException {}
      public void report(String arg0) { }
      public void reportWarning(String arg0) {
         System.err.println(arg0); }
      public void reporterr(String arg0) { } 
      public boolean isJavaIntrospectionAllowed() { return false; }
      public void setJavaContext(org.eclipse.emf.ecore.resource.ResourceSet arg0) {}
      public org.eclipse.emf.ecore.resource.ResourceSet getJavaContext() { return null; }
      
    }, metaInfo, false, false);
    
    // Sets the WSDL factory system property to the DontReadWSDLFactory class, loaded once and
    // cached in dontReadWSDLFactoryClass; the property is process-wide and stays set after this
    // method returns.
    System.setProperty("javax.wsdl.factory.WSDLFactory", 
                       ((dontReadWSDLFactoryClass == null) ? 
                                      (dontReadWSDLFactoryClass = classForName("com.ibm.assetlocator.analyzer.webservices.DontReadWSDLFactory")) : 
                                        dontReadWSDLFactoryClass)
                        .getName());
    List defs = new ArrayList();
    // defs ends up with the main definition and every imported one, imports before importers, each
    // once.
    putAllDefinitions(mainDefinition, defs);
    Iterator i = defs.iterator();
    while (i.hasNext()) {
      Definition def = (Definition)i.next();
      String loc = def.getDocumentBaseURI();
      // Each definition's document is reopened from the archive by its base URI and parsed to a
      // DOM; the stream is closed even if parsing fails.
      InputStream docStream = loadStrategy.getInputStream(loc);
      Document doc;
      try {
        doc = XMLUtils.newDocument(docStream);
      } finally {
        docStream.close();
      }
      symbolTable.populateUsingDefinition(loc, doc, def);
    }
    // Get the mapping info
    mapping = MappingMetaData.loadFromFile(mappingLocation, loadStrategy);
    // Clear the wrapped array pattern on plain types
    Iterator typeIter = symbolTable.getTypes().iterator();
    while(typeIter.hasNext()) {
      TypeEntry type = (TypeEntry)typeIter.next();
      // Only entries of class Type lose the pattern, other TypeEntry kinds keep it, and this is
      // done before postSymbolTable runs on the table.
      if ( (type.getDynamicVar(SymbolTable.WRAPPED_ARRAY_PATTERN) != null) &&
          (type instanceof Type)) {
        type.setDynamicVar(SymbolTable.WRAPPED_ARRAY_PATTERN,null); 
      }
    }
    mapping.postSymbolTable(symbolTable);
    // Services and bindings of all definitions are merged by key; the main definition comes last
    // in defs, so its entries replace imported ones with the same key.
    allServices = new HashMap();
    allBindings = new HashMap();
    i = defs.iterator();
    while (i.hasNext()) {
      Definition aDef = (Definition)i.next();
      allServices.putAll(aDef.getServices());
      allBindings.putAll(aDef.getBindings());
    }
    
    // Fields are assigned only once every step has succeeded; on an exception they keep the values
    // from the previous service.
    this.symbolTable =symbolTable;
    this.allServices = allServices;
    this.allBindings = allBindings;
    this.mapping     = mapping;
  } catch (FileNotFoundException e) {

    // These checked exceptions are rethrown unchecked, so they propagate to analyzeResource like
    // runtime exceptions.
    throw new RuntimeException(e);
  } catch (IOException e) {

    throw new RuntimeException(e);
  } catch (WSDLException e) {

    throw new RuntimeException(e);
  } catch (ParserConfigurationException e) {

    throw new RuntimeException(e);
  } catch (SAXException e) {

    throw new RuntimeException(e);
  } finally {
    // Close failures are ignored so they cannot replace the result or an exception already
    // propagating.
    if (wsdlStream != null) {
      try {
        wsdlStream.close();
      } catch (IOException e) {
        // nothing more to do
      }
    }
  }	
}


/**
 * Stores the symbol table's types and the mapping's namespace-to-package pairs; both arguments
 * come from the fields findJAXRPCMapping sets.
 */
private void populateCommonJAXRPCMapping(SymbolTable symbolTable, MappingMetaData mapping, AnalyzedResourceDO serviceResource) throws PersistencyHelperException, BadResourceException {

  // populate DMH_WS_TYP_MAP table
  prepareTypeMappings(symbolTable.getTypes(),serviceResource);
  //populate DMH_WS_PKG_MAP table
  preparePackagesMapping(mapping.getPackageMappings().keySet().iterator(),mapping.getPackageMappings(),serviceResource);

}

/**
 * Records the endpoint's scalar features: WSDL location, service name, JAX-RPC mapping location
 * and the client or server side.
 */
private void populateWSEndpoint(String wsdlLocation, 
                                String serviceName, 
                                String mappingLocation, 
                                Integer wsTypeSource, 
                                AnalyzedResourceDO serviceResource) throws PersistencyHelperException, BadResourceException {

  serviceResource.setSemanticFeature("WSDL_LOCATION",wsdlLocation);
  serviceResource.setSemanticFeature("NAME",serviceName);
  serviceResource.setSemanticFeature("JAXRPC_LOCATION",mappingLocation);
  serviceResource.setSemanticFeature("TYPE",wsTypeSource);
  
}

/**
 * Adds def and everything it imports to defs in post-order; e.g. A imports B and B imports C: the
 * list grows to A, B, C, then C is moved to the end, then B, then A, ending as C, B, A.
 */
private void putAllDefinitions(Definition def, List defs) {
  // Skips a definition that is already listed, so one imported by several documents, or reached
  // again through a cycle of imports, is populated once.
  if (defs.contains(def)) {
    return;
  }
  defs.add(def);
  // Import values are vectors of Import objects, one vector per namespace.
  Iterator i = def.getImports().values().iterator();
  while (i.hasNext()) {
    Vector v = (Vector)i.next();
    Iterator i1 = v.iterator();
    while (i1.hasNext()) {
      Import imported = (Import)i1.next();
      putAllDefinitions(imported.getDefinition(), defs);
    }
  }
  // Moves the definition after its imports.
  defs.remove(def);
  // In a cycle where A imports B and B imports A, the inner call for A returns at once, B is moved
  // to the end first and the list ends as B, A.
  defs.add(def);
  
}

/**
 * Cached DontReadWSDLFactory class, loaded through classForName on the first findJAXRPCMapping
 * call.
 */
static Class dontReadWSDLFactoryClass;

/* Loads the named class, rethrowing a missing class as NoClassDefFoundError. */
static Class classForName(String className) {
  try {
    return Class.forName(className);
  } catch(ClassNotFoundException e) {
    throw new NoClassDefFoundError(e.getMessage());
  }
}


}
