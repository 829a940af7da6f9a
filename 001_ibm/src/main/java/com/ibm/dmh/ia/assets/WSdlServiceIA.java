/*
 * Impact asset for a WSDL service that gives DistributedIA six extra link types through
 * getAdditionalLinkTypes. The lookups run in the constructor only while the static array is still
 * null, so later instances reuse the first result.
 */
package com.ibm.dmh.ia.assets;

import com.ibm.dmh.dataobj.AssetDataObject;
import com.ibm.dmh.dataobj.DataObjectException;
import com.ibm.dmh.ia.ImpactAnalysisException;
import com.ibm.dmh.ia.ImpactProject;
import com.ibm.dmh.model2.LinkType;

public class WSdlServiceIA extends DistributedIA {
	
	/**
	 * Shared by all instances; stays null until a constructor completes every lookup.
	 */
	private static LinkType[] implementationLinkTypes = null;
	
	public WSdlServiceIA( AssetDataObject dataObj, ImpactProject project )
	throws ImpactAnalysisException 
	{
		super( dataObj, project );
		if (implementationLinkTypes == null) {
			try {
				implementationLinkTypes = new LinkType[] {LinkType.lookup(new Integer(2121)),
														  LinkType.lookup(new Integer(2127)),
														  LinkType.lookup(new Integer(2134)),
														  LinkType.lookup(new Integer(2128)),
														  LinkType.lookup(new Integer(2135)),
														  LinkType.lookup(new Integer(2130))};		
			} catch (DataObjectException e) {
				// A failed lookup aborts this construction with ImpactAnalysisException instead of
				// leaving a partial array.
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
