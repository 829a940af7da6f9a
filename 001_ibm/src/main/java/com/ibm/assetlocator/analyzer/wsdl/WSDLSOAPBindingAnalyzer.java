/*
 * Turns one WSDL binding into a single analyzed resource with its name, namespace, SOAP transport,
 * style and the QName of the port type it binds. All values come straight from the Binding held by
 * the BindingResourceDescriptor, except the style, which the descriptor supplies itself.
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

import javax.wsdl.Binding;
import javax.wsdl.extensions.soap.SOAPBinding;

public class WSDLSOAPBindingAnalyzer extends Analyzer {
    public WSDLSOAPBindingAnalyzer(AnalyzerDescriptor ad) {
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

        BindingResourceDescriptor rd = (BindingResourceDescriptor)resourceDesc;
        AnalyzedResourceCollection arc = new AnalyzedResourceCollection();

        AnalyzedResourceDO bindingResource = new AnalyzedResourceDO(this, getURI(resourceDesc), getPhysicalID(resourceDesc, context), context);

        // extract SOAP binding information
        Binding binding = rd.getBinding();
        List ext = binding.getExtensibilityElements();               // the first extensibility element is expected to be the SOAP binding
        // Requires at least one extensibility element, with a SOAPBinding first; an empty list
        // throws IndexOutOfBoundsException and any other first element type throws
        // ClassCastException.
        SOAPBinding soapBinding = (SOAPBinding)ext.get(0);

        bindingResource.setSemanticFeature("NAME", binding.getQName().getLocalPart());
        bindingResource.setSemanticFeature("NAMESPACE", binding.getQName().getNamespaceURI());
        bindingResource.setSemanticFeature("TRANSPORT", soapBinding.getTransportURI());
        // STYLE is read from the descriptor, not from soapBinding.
        bindingResource.setSemanticFeature("STYLE", rd.getStyle());
        // These two values match the NAME and NAMESPACE that WSDLPortTypeAnalyzer records for the
        // bound port type, since both come from the same port type QName.
        bindingResource.setSemanticFeature("PORTTYPE_NAME", binding.getPortType().getQName().getLocalPart());
        bindingResource.setSemanticFeature("PORTTYPE_NAMESPACE", binding.getPortType().getQName().getNamespaceURI());

        arc.addAnalyzedResource(bindingResource);

        return arc;
    }
}
