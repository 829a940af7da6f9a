package com.ibm.dmh.ia.assets;

import com.ibm.dmh.dataobj.AssetDataObject;
import com.ibm.dmh.dataobj.DataObjectException;
import com.ibm.dmh.ia.ImpactAnalysisException;
import com.ibm.dmh.ia.ImpactProject;
import com.ibm.dmh.model2.LinkType;

/**
 * Used to represent a "Filter" IA
 */
public class FilterIA extends DistributedIA {
    /**
     * Shared by all instances and filled in by the first constructor call.
     */
    private static LinkType[] implementationLinkTypes;

    public FilterIA(AssetDataObject dataObj, ImpactProject project)
            throws ImpactAnalysisException {
        super(dataObj, project);

        if (implementationLinkTypes == null) {
            // look up the additional link type once and share it across instances
            try {
                implementationLinkTypes = new LinkType[] { 
                                LinkType.lookup(new Integer(1451))
                    };
            } catch (DataObjectException e) {
                // If the lookup fails, the field stays null, so the next constructor call tries
                // again.
                throw new ImpactAnalysisException(e);
            }
        }
    }

    /**
     * Get any additional link types to consult when evaluating
     *  impacts.
     *
     * @return an array of LinkType objects
     */
    protected LinkType[] getAdditionalLinkTypes() {

        // The shared array is returned itself, so a change to it affects every instance.
        return FilterIA.implementationLinkTypes;
    }
}
