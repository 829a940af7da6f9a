/*
 * Pairs control transfer keys with ControlTransferDO data objects and wraps those objects in
 * ControlTransferIA impact assets. This lets the impact analysis create both from a key through
 * the ZosImpactAssetFactory methods.
 */
package com.ibm.dmh.ia.assets;

import com.ibm.dmh.dataobj.AssetDataObject;
import com.ibm.dmh.dataobj.DataObjectException;
import com.ibm.dmh.dataobj.DataObjectKey;
import com.ibm.dmh.dataobj.zos.ControlTransferDO;
import com.ibm.dmh.ia.ImpactAnalysisException;
import com.ibm.dmh.ia.ImpactAsset;
import com.ibm.dmh.ia.ImpactProject;

/**
 * A factory for producing ControlXfer Impact Assets.
 */

public class ControlTransferFactory extends ZosImpactAssetFactory {
	static final String copyright =
	"Licensed Material - Property of IBM\n" +
	"5655-D92\n" +
	"(C) Copyright IBM Corp. 2004\n" + 
	"The source code for this program is not published or otherwise\n" + 
	"divested of its trade secrets, irrespective of what has been\n" +
	"deposited with the U.S. Copyright Office.";
	 
  public AssetDataObject getDataObject(DataObjectKey key) throws DataObjectException {
    // Returns a new data object for each key on every call, with no caching.
    return new ControlTransferDO(key);
  }

  public ImpactAsset getImpactAsset(AssetDataObject dataObject, ImpactProject project) throws ImpactAnalysisException {
    // No type check is made on the data object; ControlTransferIA casts it to ControlTransferDO
    // when it reads it.
    return new ControlTransferIA(dataObject, project);
  }

}
