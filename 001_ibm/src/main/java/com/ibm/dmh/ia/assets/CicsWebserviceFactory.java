/*
 * Pairs CICS web service keys with their data objects and impact assets for the impact analysis.
 * getDataObject turns a key into a CicsWebServiceDO, and getImpactAsset wraps a data object in a
 * CicsWebserviceIA.
 */
package com.ibm.dmh.ia.assets;

import com.ibm.dmh.dataobj.AssetDataObject;
import com.ibm.dmh.dataobj.DataObjectException;
import com.ibm.dmh.dataobj.DataObjectKey;
import com.ibm.dmh.dataobj.zos.CicsWebServiceDO;
import com.ibm.dmh.ia.ImpactAnalysisException;
import com.ibm.dmh.ia.ImpactAsset;
import com.ibm.dmh.ia.ImpactProject;

public class CicsWebserviceFactory extends ZosImpactAssetFactory {
  static final String copyright =
    "Licensed Material - Property of IBM\n" +
    "5655-D92\n" +
    "(C) Copyright IBM Corp. 2007\n" + 
    "The source code for this program is not published or otherwise\n" + 
    "divested of its trade secrets, irrespective of what has been\n" +
    "deposited with the U.S. Copyright Office.";  

  /**
   * Returns a new data object for each call.
   */
  public AssetDataObject getDataObject(DataObjectKey key) throws DataObjectException {
    return new CicsWebServiceDO(key);
  }

  /**
   * No type check is made here; CicsWebserviceIA casts the data object only when it first reads
   * it.
   */
  public ImpactAsset getImpactAsset(AssetDataObject dataObject, ImpactProject project) throws ImpactAnalysisException {
    return new CicsWebserviceIA(dataObject, project);
  }
}
