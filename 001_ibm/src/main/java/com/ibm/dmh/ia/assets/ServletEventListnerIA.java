/*
 * Supplies DistributedIA with a single extra link type for this asset kind, resolved by id on
 * first construction and kept in a static array shared by all instances.
 */
package com.ibm.dmh.ia.assets;

import com.ibm.dmh.dataobj.AssetDataObject;
import com.ibm.dmh.dataobj.DataObjectException;
import com.ibm.dmh.ia.ImpactAnalysisException;
import com.ibm.dmh.ia.ImpactProject;
import com.ibm.dmh.model2.LinkType;

public class ServletEventListnerIA extends DistributedIA {

    private static LinkType[] implementationLinkTypes;
    
    public ServletEventListnerIA(AssetDataObject dataObj, ImpactProject project) throws ImpactAnalysisException {
        super(dataObj, project);
        
        // A failed lookup leaves the field null, so a later construction retries; the caller sees
        // the failure as ImpactAnalysisException.
        if(implementationLinkTypes == null) {
            try {
                implementationLinkTypes = new LinkType [] { 
                    LinkType.lookup(new Integer( 212 )),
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
        // Returns the shared static array itself, not a copy.
        return implementationLinkTypes;
    }
}
