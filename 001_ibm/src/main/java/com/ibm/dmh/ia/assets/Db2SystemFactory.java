/*
 * Creates both objects for a Db2 system: getDataObject builds a Db2SystemDO from a key, and
 * getImpactAsset wraps a given data object in a Db2SystemIA tied to a project.
 */
package com.ibm.dmh.ia.assets;

import com.ibm.dmh.dataobj.AssetDataObject;
import com.ibm.dmh.dataobj.DataObjectException;
import com.ibm.dmh.dataobj.DataObjectKey;
import com.ibm.dmh.dataobj.zos.Db2SystemDO;
import com.ibm.dmh.ia.ImpactAnalysisException;
import com.ibm.dmh.ia.ImpactAsset;
import com.ibm.dmh.ia.ImpactProject;

/**
 * Creates the Db2 system DataObject and ImpactAsset instances.
 */
public class Db2SystemFactory extends ZosImpactAssetFactory {
	static final String copyright = "Licensed Material - Property of Example Corp\n5655-D92\n(C) Copyright Example Corp 2004\nThe source code for this program is not published or otherwise\ndivested of its trade secrets, irrespective of what has been\ndeposited with the U.S. Copyright Office.";

	/*
	 * @see ImpactAssetFactory#getDataObject(DataObjectKey)
	 */
	public AssetDataObject getDataObject(DataObjectKey key)
			throws DataObjectException {
		// A new data object is built on every call.
		return new Db2SystemDO(key);
	}

	/*
	 * @see ImpactAssetFactory#getImpactAsset(AssetDataObject, ImpactProject)
	 */
	public ImpactAsset getImpactAsset(AssetDataObject dataObject,
			ImpactProject project) throws ImpactAnalysisException {
		// Does not check the type; Db2SystemIA casts its data object to Db2SystemDO whenever it
		// reads it, so pass one made by getDataObject.
		return new Db2SystemIA(dataObject, project);
	}

}
