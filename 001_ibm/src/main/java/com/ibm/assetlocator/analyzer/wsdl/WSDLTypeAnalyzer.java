/*
 * Turns one symbol-table type entry into a single analyzed resource that records its QName local
 * part, its namespace and a kind. The kind separates element declarations from type definitions
 * using the constants in WSDLTypeTable. Any other TypeEntry is rejected with BadResourceException
 * before any feature is set.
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
import com.ibm.assetlocator.tables.analyzers.wsdl.WSDLTypeTable;
import com.ibm.ws.webservices.wsdl.symbolTable.Element;
import com.ibm.ws.webservices.wsdl.symbolTable.Type;
import com.ibm.ws.webservices.wsdl.symbolTable.TypeEntry;

public class WSDLTypeAnalyzer extends Analyzer {
    public WSDLTypeAnalyzer(AnalyzerDescriptor ad) {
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

        // Any descriptor other than WSDLTypeResourceDescriptor throws ClassCastException here.
        WSDLTypeResourceDescriptor rd = (WSDLTypeResourceDescriptor)resourceDesc;
        AnalyzedResourceCollection arc = new AnalyzedResourceCollection();

        AnalyzedResourceDO typeResource = new AnalyzedResourceDO(this, getURI(resourceDesc), getPhysicalID(resourceDesc, context), context);

        // extract type information
        TypeEntry type = rd.getType();
        Integer kind;

        // determine kind
        if (type instanceof Element) {
            kind = WSDLTypeTable.ELEMENT;
        } else if (type instanceof Type) {
            kind = WSDLTypeTable.TYPE;
        } else {
            throw new BadResourceException("ILLEGAL_TYPE");
        }

        // set necessary semantic features
        typeResource.setSemanticFeature("NAME", type.getQName().getLocalPart());
        typeResource.setSemanticFeature("NAMESPACE", type.getQName().getNamespaceURI());
        // KIND is the Integer constant chosen above, stored as a plain semantic feature, unlike
        // the operation kinds, which go into an external feature map.
        typeResource.setSemanticFeature("KIND", kind);

        arc.addAnalyzedResource(typeResource);

        return arc;
    }
}
