/*
 * Turns one WSDL service into an analyzed resource and queues follow-up analysis for its SOAP
 * ports. After the service QName parts and the WSDL location are recorded, each port whose only
 * extensibility element is a SOAPAddress is wrapped in a WSDLServicePortResourceDescriptor. That
 * descriptor is attached as additional analysis linked by LINK_WSDL_SERVICE_TO_PORT. Finally, a
 * ScopeSpaceRegFunctor is attached to run after the resource is stored; it is built from the
 * resource, the WSDL location and the current scope space taken from the context.
 */
package com.ibm.assetlocator.analyzer.wsdl;

import com.ibm.assetlocator.BadResourceException;
import com.ibm.assetlocator.LinksTypes;
import com.ibm.assetlocator.analyzer.AnalyzedResourceCollection;
import com.ibm.assetlocator.analyzer.Analyzer;
import com.ibm.assetlocator.analyzer.AnalyzerDescriptor;
import com.ibm.assetlocator.analyzer.ScopeSpaceRegFunctor;
import com.ibm.assetlocator.analyzer.dataobject.AnalyzedResourceDO;
import com.ibm.assetlocator.crawler2analyzer.AnalysisContext;
import com.ibm.assetlocator.crawler2analyzer.ResourceDescriptor;
import com.ibm.assetlocator.persistency.PersistencyHelperException;
import com.ibm.assetlocator.scopespace.ConcreteScopeSpace;
import com.ibm.assetlocator.scopespace.JavaClassScopeSpace;

import java.util.Iterator;
import java.util.List;

import javax.wsdl.Port;
import javax.wsdl.Service;
import javax.wsdl.extensions.soap.SOAPAddress;

public class WSDLServiceAnalyzer extends Analyzer {

    public WSDLServiceAnalyzer(AnalyzerDescriptor ad) {
		super(ad);
	}

	public boolean isAnalyzerChangingContext() {return false;}

    /*
     * Do the analysis
     *
     * @see com.ibm.assetlocator.analyzer.Analyzer#analyzeResource(ResourceDescriptor, AnalysisContext)
     */
    public AnalyzedResourceCollection analyzeResource(ResourceDescriptor resourceDesc, AnalysisContext context)
    	throws BadResourceException, PersistencyHelperException {

        ServiceResourceDescriptor rd = (ServiceResourceDescriptor)resourceDesc;
        AnalyzedResourceCollection arc = new AnalyzedResourceCollection();

        AnalyzedResourceDO serviceResource = new AnalyzedResourceDO(this, getURI(resourceDesc), getPhysicalID(resourceDesc, context), context);

        // extract service information
        Service service = rd.getService();

        // set necessary semantic features
        serviceResource.setSemanticFeature("NAME", service.getQName().getLocalPart());
        serviceResource.setSemanticFeature("NAMESPACE", service.getQName().getNamespaceURI());
        serviceResource.setSemanticFeature("WSDL_LOCATION", rd.getWsdlLocation());

        // additional analysis: ports
        Iterator iPorts = service.getPorts().values().iterator();
        while (iPorts.hasNext()) {
            Port port = (Port)iPorts.next();

            List ext = port.getExtensibilityElements();

            // we only want to analyze ports that actually have valid soap address
            if (ext.size() == 1 && (ext.get(0) instanceof SOAPAddress)) {
                // clone the context for the additional analysis
                AnalysisContext newContext = context.getClone();

                // create a new resource descriptor
                WSDLServicePortResourceDescriptor portDcr = new WSDLServicePortResourceDescriptor(resourceDesc.getUniqueID(), port);

                serviceResource.addSemanticAdditionalAnalysis("WSDLServicePort", portDcr, LinksTypes.LINK_WSDL_SERVICE_TO_PORT, newContext);
            }
        }

        // Register a functor to be executed after storing the resource
        ConcreteScopeSpace scopeSpace = (ConcreteScopeSpace)context.getContext("CURRENT_SCOPE_SPACE");

        String extra_info = JavaClassScopeSpace.formatExtraInfo(serviceResource.getPhysicalAssetID());
        ScopeSpaceRegFunctor functor = new ScopeSpaceRegFunctor(serviceResource, rd.getWsdlLocation(), extra_info, scopeSpace);
        serviceResource.addPostStoringFunctor(functor);
        arc.addAnalyzedResource(serviceResource);
        return arc;
      }
}
