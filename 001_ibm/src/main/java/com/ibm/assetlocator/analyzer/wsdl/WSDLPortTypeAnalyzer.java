/*
 * Turns one WSDL port type into a single analyzed resource. analyzeResource reads the port type
 * from its PortTypeResourceDescriptor and records the local name and namespace of its QName. It
 * then hands the operations iterator to prepareWSDLPortTypeOperationData, which stores each
 * operation's name and a numeric kind as one external feature map on the same resource. The
 * returned collection holds only that one resource, and an operation of unknown style aborts the
 * whole analysis with BadResourceException.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.wsdl.Operation;
import javax.wsdl.OperationType;
import javax.wsdl.PortType;

public class WSDLPortTypeAnalyzer extends Analyzer {

    public WSDLPortTypeAnalyzer(AnalyzerDescriptor ad) {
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

        // The cast requires a PortTypeResourceDescriptor; any other descriptor type throws
        // ClassCastException here.
        PortTypeResourceDescriptor rd = (PortTypeResourceDescriptor)resourceDesc;
        AnalyzedResourceCollection arc = new AnalyzedResourceCollection();

        AnalyzedResourceDO portTypeResource = new AnalyzedResourceDO(this, getURI(resourceDesc), getPhysicalID(resourceDesc, context), context);

        // extract portType information
        PortType portType = rd.getPortType();

        // set necessary semantic features
        portTypeResource.setSemanticFeature("NAME", portType.getQName().getLocalPart());
        portTypeResource.setSemanticFeature("NAMESPACE", portType.getQName().getNamespaceURI());

        Iterator iOperations = portType.getOperations().iterator();
        prepareWSDLPortTypeOperationData (iOperations, portTypeResource);

        arc.addAnalyzedResource(portTypeResource);

        return arc;
    }

    /**
     * Helper method to package WSDLPortTypeOperation data
     *
     * @param iOperations
     * @param resource
     * @throws BadResourceException
     * @throws PersistencyHelperException
     */
    private void prepareWSDLPortTypeOperationData (Iterator iOperations, AnalyzedResourceDO resource)
            throws BadResourceException, PersistencyHelperException {

        // names and kinds are parallel lists: entry i of each describes the same operation, in the
        // order the iterator yields them.
        List names = new ArrayList();
        List kinds = new ArrayList();

        Map portTypeData = new HashMap();

        while (iOperations.hasNext()) {
            Integer kind;
            Operation operation = (Operation)iOperations.next();

            OperationType opType = operation.getStyle();

            // Kind 0 marks operations the service receives first (request-response, one-way), and
            // kind 1 marks those it sends first (solicit-response, notification). For example, a
            // one-way operation "ping" adds "ping" to names and 0 to kinds.
            if (opType.equals(OperationType.REQUEST_RESPONSE) || opType.equals(OperationType.ONE_WAY)) {
                kind = new Integer(0);
            } else if (opType.equals(OperationType.SOLICIT_RESPONSE) || opType.equals(OperationType.NOTIFICATION)) {
                kind = new Integer(1);
            } else {
                // Thrown before the map is stored, so a single bad operation leaves no operation
                // data on the resource.
                throw new BadResourceException("ILLEGAL_OPERATION");
            }

            names.add(operation.getName());
            kinds.add(kind);
        }

        // A port type with no operations still stores the map, holding two empty lists.
        portTypeData.put("NAME", names);
        portTypeData.put("KIND", kinds);

        resource.setExternalSemanticFeature("DMH_WSDL_OPR", portTypeData);
    }
}
