package com.ibm.dmh.ia.assets;

import com.ibm.dmh.dataobj.AssetDataObject;
import com.ibm.dmh.dataobj.DataObjectException;
import com.ibm.dmh.dataobj.DataObjectKey;
import com.ibm.dmh.dataobj.zos.CicsPipelineDO;
import com.ibm.dmh.ia.ImpactAnalysisException;
import com.ibm.dmh.ia.ImpactAsset;
import com.ibm.dmh.ia.ImpactProject;

/**
 * For creating {@link ImpactAsset} wrapper for {@link CicsPipelineDO}
 * instances.
 */
public class CicsPipelineFactory extends ZosImpactAssetFactory {

	static final String copyright = "Licensed Material - Property of Sample Vendor\n" + //$NON-NLS-1$
			"5655-D92\n" + //$NON-NLS-1$
			"(C) Copyright Sample Vendor 2007\n" + //$NON-NLS-1$
			"The source code for this program is not published or otherwise\n" + //$NON-NLS-1$
			"divested of its trade secrets, irrespective of what has been\n" + //$NON-NLS-1$
			"deposited with the U.S. Copyright Office."; //$NON-NLS-1$

	/* (non-Javadoc)
	 * @see com.ibm.dmh.ia.assets.ZosImpactAssetFactory#getDataObject(com.ibm.dmh.dataobj.DataObjectKey)
	 */
	public AssetDataObject getDataObject(DataObjectKey key) throws DataObjectException {
		// A new data object is built from the key on every call.
		return new CicsPipelineDO(key);
	}


	/**
	 * Returns an ImpactAsset for a given data object. Factories for specific asset types
	 * should just create the assets of appropriate subclasses; most of the set-up
	 * work is taken care of in the constructor.
	 * 
	 * @param dataObject the data object for the impact asset that will be created
	 * @param project the project that provides context for the impact analysis
	 * @return the impact asset
	 * @throws ImpactAnalysisException
	 */
	public ImpactAsset getImpactAsset(AssetDataObject dataObject, ImpactProject project) 
			throws ImpactAnalysisException {
		// The created asset starts out of scope of the analysis; its constructor clears the
		// in-scope flags.
		return new CicsPipelineIA(dataObject, project);
	}	

}
