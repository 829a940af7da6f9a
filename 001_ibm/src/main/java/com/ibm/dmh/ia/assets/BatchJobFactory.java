/*
 * Turns keys into BatchJobDO data objects and wraps a given data object in a BatchJobIA bound to
 * the project. The two methods are separate, so getting from a key to an asset takes getDataObject
 * first, with its result passed to getImpactAsset.
 */
package com.ibm.dmh.ia.assets;

import com.ibm.dmh.dataobj.AssetDataObject;
import com.ibm.dmh.dataobj.DataObjectException;
import com.ibm.dmh.dataobj.DataObjectKey;
import com.ibm.dmh.dataobj.zos.BatchJobDO;
import com.ibm.dmh.ia.ImpactAnalysisException;
import com.ibm.dmh.ia.ImpactAsset;
import com.ibm.dmh.ia.ImpactProject;

/**
 * Factory implementation for Data Object class
 * {@link com.ibm.dmh.dataobj.zos.BatchJobDO}.
 */
public class BatchJobFactory extends ZosImpactAssetFactory {
 static final String copyright = 
   "Licensed Material - Property of Example Corp.\n" +
   "5655-D92\n" +
   "(C) Copyright Example Corp. 2004\n" +
   "The source code for this program is not published or otherwise\n" +
   "divested of its trade secrets, irrespective of what has been\n" +
   "deposited with the U.S. Copyright Office.";

  public AssetDataObject getDataObject(DataObjectKey key)
  throws DataObjectException {
      return new BatchJobDO(key);
  }

  public ImpactAsset getImpactAsset(AssetDataObject dataObject, ImpactProject project)
  throws ImpactAnalysisException {
      return new BatchJobIA(dataObject, project);
  }
}
