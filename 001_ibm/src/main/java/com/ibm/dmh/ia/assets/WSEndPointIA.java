/*
 * Impact asset for a web service endpoint that hands DistributedIA a fixed list of extra link
 * types through getAdditionalLinkTypes. The list is looked up by the first constructor call that
 * finds it null and is then shared by every instance.
 */
package com.ibm.dmh.ia.assets;

import com.ibm.dmh.dataobj.AssetDataObject;
import com.ibm.dmh.dataobj.DataObjectException;
import com.ibm.dmh.ia.ImpactAnalysisException;
import com.ibm.dmh.ia.ImpactProject;
import com.ibm.dmh.model2.LinkType;

public class WSEndPointIA extends DistributedIA 
{
	
	/**
	 * Null until the first instance is built; a failed lookup leaves it null, so the next
	 * constructor tries again.
	 */
	private static LinkType[] implementationLinkTypes = null;

	public WSEndPointIA( AssetDataObject dataObj, ImpactProject project ) throws ImpactAnalysisException 
	{
		super( dataObj, project );
		if (implementationLinkTypes == null) {
			try {
				implementationLinkTypes = new LinkType[] {	LinkType.lookup(new Integer(2126)),
															LinkType.lookup(new Integer(2133)),
															LinkType.lookup(new Integer(2127)),
															LinkType.lookup(new Integer(2134)),
															LinkType.lookup(new Integer(2137)) 
														};		
			} catch (DataObjectException e) {
				// The lookup failure is wrapped, so construction fails with
				// ImpactAnalysisException.
				throw new ImpactAnalysisException(e);
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.ibm.dmh.ia.assets.DistributedIA#getAdditionalLinkTypes()
	 */
	protected LinkType[] getAdditionalLinkTypes() {
		return implementationLinkTypes;
	}
}
