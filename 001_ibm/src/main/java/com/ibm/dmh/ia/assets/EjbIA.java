/*
 * Impact asset for EJBs that behaves like DistributedIA, except that DOs reached through six
 * specific link types also count as direct impacts. The link types are resolved by the first
 * constructor call into a static array shared by all instances.
 */
package com.ibm.dmh.ia.assets;

import com.ibm.dmh.dataobj.AssetDataObject;
import com.ibm.dmh.dataobj.DataObjectException;
import com.ibm.dmh.ia.ImpactAnalysisException;
import com.ibm.dmh.ia.ImpactProject;
import com.ibm.dmh.model2.LinkType;

/**
* 
* EjbIA.java:
*
* ImpactAssetFor EJB
* 	
*   Class for EJB IA.
* @see DistributedIA
* @see ImpactAsset 
*/

public class EjbIA extends DistributedIA
{
    private static LinkType[] implementationLinkTypes = null;
    
    public EjbIA(AssetDataObject dataObj, ImpactProject project) 
        throws ImpactAnalysisException
    {
        super(dataObj, project);
	
		// The array is assigned only after all six lookups succeed, so if one fails it stays null
		// and the next constructor tries again.
		if (implementationLinkTypes == null)
		{
       		try 
       		{
				implementationLinkTypes = new LinkType[] 
				{
					LinkType.lookup(new Integer(302)),    		
					LinkType.lookup(new Integer(303)),    		
					LinkType.lookup(new Integer(315)),    		
					LinkType.lookup(new Integer(314)),    		
					LinkType.lookup(new Integer(304)),    		
					LinkType.lookup(new Integer(306))    		
				};
       		}
       		catch(DataObjectException e)
       		{
           		throw new ImpactAnalysisException(e);
       		}
		}
    	
    }
    
    /**
     * Feeds getAdditionalDirectImpactedDOs, which follows these link types under the SOURCE_ASSET
     * role.
     */
    protected LinkType[] getAdditionalLinkTypes()
    {
        return implementationLinkTypes;
    }


}
