/*
 * Impact asset for a WSDL service port that gives DistributedIA four extra link types through
 * getAdditionalLinkTypes. The first constructor call that finds the static array null fills it,
 * and every later instance returns that same array.
 */
package com.ibm.dmh.ia.assets;

import com.ibm.dmh.dataobj.AssetDataObject;
import com.ibm.dmh.dataobj.DataObjectException;
import com.ibm.dmh.ia.ImpactAnalysisException;
import com.ibm.dmh.ia.ImpactProject;
import com.ibm.dmh.model2.LinkType;

public class WSdlServicePortIA extends DistributedIA {

	/**
	 * Null until a constructor finishes all four lookups.
	 */
	private static LinkType[] implementationLinkTypes = null;
	
	public WSdlServicePortIA(AssetDataObject dataObj, ImpactProject project)
	throws ImpactAnalysisException 
	{
		super(dataObj, project);
		if (implementationLinkTypes == null) {
			try {
				implementationLinkTypes = new LinkType[] {LinkType.lookup(new Integer(2130)),
														  LinkType.lookup(new Integer(2131)),
														  LinkType.lookup(new Integer(2136)),
														  LinkType.lookup(new Integer(2132))};
			} catch (DataObjectException e) {
				// Lookup failures reach the caller as ImpactAnalysisException and leave the field
				// null.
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
