/*
 * Supplies DistributedIA with a fixed set of five extra link types for this asset kind, looked up
 * once and shared by all instances.
 */
package com.ibm.dmh.ia.assets;

import com.ibm.dmh.dataobj.AssetDataObject;
import com.ibm.dmh.dataobj.DataObjectException;
import com.ibm.dmh.ia.ImpactAnalysisException;
import com.ibm.dmh.ia.ImpactProject;
import com.ibm.dmh.model2.LinkType;

public class RarIA extends DistributedIA {

    /**
     * Static, so the lookup runs only until it first succeeds, and every instance returns the same
     * array.
     */
    private static LinkType[] implementationLinkTypes;
    
    public RarIA(AssetDataObject dataObj, ImpactProject project) throws ImpactAnalysisException {
        super(dataObj, project);
        
        if(implementationLinkTypes == null) {
            // If a lookup throws, the field is never assigned and stays null, so the next
            // construction tries again.
            try {
                implementationLinkTypes = new LinkType []  {
                    LinkType.lookup(new Integer( 1805 )),
                    LinkType.lookup(new Integer( 1804 )),
                    LinkType.lookup(new Integer( 1807 )),
                    LinkType.lookup(new Integer( 1806 )),
                    LinkType.lookup(new Integer( 1803 ))
                };
            } catch (DataObjectException e) {
                // Rethrows as ImpactAnalysisException, the constructor's declared exception.
                throw new ImpactAnalysisException(e);
            }
        }
    }
    

    /**
     * @see com.ibm.dmh.ia.assets.DistributedIA#getAdditionalLinkTypes()
     */
    protected LinkType[] getAdditionalLinkTypes() {
        // Callers get the shared array itself, so changing its elements would affect every
        // instance.
        return implementationLinkTypes;
    }
}
