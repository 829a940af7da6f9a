/*
 * Supplies DistributedIA with two extra link types for this asset kind, resolved by id once and
 * shared through a static array by every instance.
 */
package com.ibm.dmh.ia.assets;

import com.ibm.dmh.dataobj.AssetDataObject;
import com.ibm.dmh.dataobj.DataObjectException;
import com.ibm.dmh.ia.ImpactAnalysisException;
import com.ibm.dmh.ia.ImpactProject;
import com.ibm.dmh.model2.LinkType;

public class ServletIA extends DistributedIA {

    private static LinkType[] implementationLinkTypes;
    
    public ServletIA(AssetDataObject dataObj, ImpactProject project) throws ImpactAnalysisException {
        super(dataObj, project);
        
        // A failed lookup leaves the field null, so the next construction retries; the caller sees
        // the failure as ImpactAnalysisException.
        if(implementationLinkTypes == null) {
            try {
                implementationLinkTypes = new LinkType [] { 
                    LinkType.lookup(new Integer( 1401 )),
                    LinkType.lookup(new Integer( 1402 ))
                };
            } catch (DataObjectException e) {
                throw new ImpactAnalysisException(e);
            }
        }
    }
    

    /**
     * @see com.ibm.dmh.ia.assets.DistributedIA#getAdditionalLinkTypes()
     */
    protected LinkType[] getAdditionalLinkTypes() {
        // Returns the shared static array itself, so its elements must not be changed by callers.
        return implementationLinkTypes;
    }
}
