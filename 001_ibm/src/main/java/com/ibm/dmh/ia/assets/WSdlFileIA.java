/*
 * Impact asset for a WSDL file that gives DistributedIA five extra link types through
 * getAdditionalLinkTypes. The array is looked up by the first constructor call that finds it null
 * and is then shared by every instance of the class.
 */
package com.ibm.dmh.ia.assets;

import com.ibm.dmh.dataobj.AssetDataObject;
import com.ibm.dmh.dataobj.DataObjectException;
import com.ibm.dmh.ia.ImpactAnalysisException;
import com.ibm.dmh.ia.ImpactProject;
import com.ibm.dmh.model2.LinkType;

public class WSdlFileIA extends DistributedIA 
{
	/**
	 * Static, so every instance returns the same array object.
	 */
	private static LinkType[] implementationLinkTypes = null;
	
	public WSdlFileIA(AssetDataObject dataObj, ImpactProject project) throws ImpactAnalysisException {
		super(dataObj, project);
		if (implementationLinkTypes == null) {
			try {
				implementationLinkTypes = new LinkType[] {LinkType.lookup(new Integer(2121)),
														  LinkType.lookup(new Integer(2125)),
														  LinkType.lookup(new Integer(2126)),
														  LinkType.lookup(new Integer(2133)),
														  LinkType.lookup(new Integer(2124))};
			} catch (DataObjectException e) {
				// The failure is rethrown wrapped, so no instance is created and the field stays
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
