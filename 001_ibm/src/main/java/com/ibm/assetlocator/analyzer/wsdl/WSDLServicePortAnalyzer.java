/*
 * Turns one SOAP port, delivered by WSDLServiceAnalyzer through a
 * WSDLServicePortResourceDescriptor, into a single analyzed resource. It rejects any port that
 * does not have exactly one extensibility element of type SOAPAddress. It then records the port
 * name, the QName parts of its binding and the SOAP address location.
 */
package com.ibm.assetlocator.analyzer.wsdl;

import com.ibm.assetlocator.BadResourceException;
import com.ibm.assetlocator.analyzer.AnalyzedResourceCollection;
import com.ibm.assetlocator.analyzer.Analyzer;
import com.ibm.assetlocator.analyzer.AnalyzerDescriptor;
import com.ibm.assetlocator.analyzer.dataobject.AnalyzedResourceDO;
import com.ibm.assetlocator.crawler2analyzer.AnalysisContext;
import com.ibm.assetlocator.crawler2analyzer.ResourceDescriptor;
import com.ibm.assetlocator.persistency.PersistencyHelperException;

import java.util.List;

import javax.wsdl.Port;
import javax.wsdl.extensions.soap.SOAPAddress;

public class WSDLServicePortAnalyzer extends Analyzer {
    public WSDLServicePortAnalyzer(AnalyzerDescriptor ad) {
		super(ad);
	}

    public boolean isAnalyzerChangingContext() {
        return false;
    }

    /*
     * Do the analysis
     *
     * @see com.ibm.assetlocator.analyzer.Analyzer#analyzeResource(ResourceDescriptor, AnalysisContext)
     */
    public AnalyzedResourceCollection analyzeResource(ResourceDescriptor resourceDesc, AnalysisContext context)
    	throws BadResourceException, PersistencyHelperException {

        WSDLServicePortResourceDescriptor rd = (WSDLServicePortResourceDescriptor)resourceDesc;
        AnalyzedResourceCollection arc = new AnalyzedResourceCollection();

        AnalyzedResourceDO servicePortResource = new AnalyzedResourceDO(this, getURI(resourceDesc), getPhysicalID(resourceDesc, context), context);

        // extract service port information
        Port port = rd.getPort();

        // check to make sure this is a SOAP port (it should have only one extensibility element that is a SOAPAddress)
        List ext = port.getExtensibilityElements();
        // Both failure cases throw the same ILLEGAL_PORT message: a port with zero or two elements
        // fails the size test, and a single non-SOAPAddress element fails the type test.
        if (ext.size() == 1) {
            if (!(ext.get(0) instanceof SOAPAddress)) {
                throw new BadResourceException("ILLEGAL_PORT");
            }
        } else {
            throw new BadResourceException("ILLEGAL_PORT");
        }

        // The checks above guarantee that this cast succeeds.
        SOAPAddress soapAddress = (SOAPAddress)ext.get(0);

        // set necessary semantic features
        servicePortResource.setSemanticFeature("NAME", port.getName());
        // These match the NAME and NAMESPACE that WSDLSOAPBindingAnalyzer records for the binding,
        // since both read the same binding QName.
        servicePortResource.setSemanticFeature("BINDING_PORT_NAME", port.getBinding().getQName().getLocalPart());
        servicePortResource.setSemanticFeature("BINDING_PORT_NMSPC", port.getBinding().getQName().getNamespaceURI());
        servicePortResource.setSemanticFeature("PORT_SOAP_ADDRESS", soapAddress.getLocationURI());

        arc.addAnalyzedResource(servicePortResource);
        return arc;
    }
}
