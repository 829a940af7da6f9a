package com.ibm.dmh.ia.assets;

import com.ibm.dmh.dataobj.AssetDataObject;
import com.ibm.dmh.dataobj.DataObjectException;
import com.ibm.dmh.ia.ImpactAnalysisException;
import com.ibm.dmh.ia.ImpactProject;
import com.ibm.dmh.model2.LinkType;

/**
* Impact asset for the tag of a program.
**/
public class TagIA extends DistributedIA
{
    // Looked up once and shared by all instances.
    private static LinkType[] implementationLinkTypes;

    public TagIA(AssetDataObject dataObj, ImpactProject project)
        throws ImpactAnalysisException
    {
        super(dataObj, project);

         // Filled on the first construction. If a lookup throws, the field stays null and the next
         // constructor call tries again.
         if (implementationLinkTypes == null) {
            try {
                // link type ids 1251 and 1252
                implementationLinkTypes =
                   new LinkType[]{LinkType.lookup(new Integer(1251)),
                                  LinkType.lookup(new Integer(1252))};
            }
            catch (DataObjectException e) {
                throw new ImpactAnalysisException(e);
            }
         }
    }

    /**
    * Specific link types for program tag
    **/
    protected LinkType[] getAdditionalLinkTypes()
    {
        // The same array for every instance, so callers must not modify it.
        return implementationLinkTypes;
    }
}
