/*
 * Impact asset for a WSDL type that gives DistributedIA a single extra link type through
 * getAdditionalLinkTypes. The one-element array is looked up by the first constructor call and
 * shared by all instances.
 */
package com.ibm.dmh.ia.assets;

import com.ibm.dmh.dataobj.AssetDataObject;
import com.ibm.dmh.dataobj.DataObjectException;
import com.ibm.dmh.ia.ImpactAnalysisException;
import com.ibm.dmh.ia.ImpactProject;
import com.ibm.dmh.model2.LinkType;

public class WSdlTypeIA extends DistributedIA {

	/**
	 * Null until a constructor completes the lookup.
	 */
	private static LinkType[] implementationLinkTypes = null;

	public WSdlTypeIA(AssetDataObject dataObj, ImpactProject project) throws ImpactAnalysisException 
	{
		super(dataObj, project);

		if (implementationLinkTypes == null) {
			try {
				implementationLinkTypes = new LinkType[] {LinkType.lookup(new Integer(2129))};
			} catch (DataObjectException e) {
				// Construction fails with ImpactAnalysisException if the lookup throws.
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
