package com.ibm.dmh.ia.assets;

import com.ibm.dmh.dataobj.AssetDataObject;
import com.ibm.dmh.dataobj.DataObjectException;
import com.ibm.dmh.dataobj.DataObjectKey;
import com.ibm.dmh.dataobj.zos.SqlColumnRefDO;
import com.ibm.dmh.ia.ImpactAnalysisException;
import com.ibm.dmh.ia.ImpactAsset;
import com.ibm.dmh.ia.ImpactProject;

/**
 *  Extending class to create the correct ImpactAsset for this type of
 *  asset repository class
 */
public class SqlColumnRefFactory extends ZosImpactAssetFactory
{
    static final String copyright =
        "Licensed Material - Property of IBM\n" +
        "5655-D92\n" +
        "(C) Copyright IBM Corp. 2004\n" +
        "The source code for this program is not published or otherwise\n" +
        "divested of its trade secrets, irrespective of what has been\n" +
        "deposited with the U.S. Copyright Office.";

    /**
     *  Factory method creates asset data object for the proper subclass
     */

    public AssetDataObject getDataObject(DataObjectKey key)
    throws DataObjectException
    {
        // Pairs with getImpactAsset below: the SqlColumnRefDO built here is the type that
        // SqlColumnRefIA later casts its data object to.
        return new SqlColumnRefDO(key);
    }

    /**
     *  Factory method to create correct ImpactAsset subclass
     */
    public ImpactAsset getImpactAsset(
                          AssetDataObject dataObject,
                          ImpactProject project)
		throws ImpactAnalysisException
    {
        // The data object's type is not checked here. An object that is not a SqlColumnRefDO fails
        // with ClassCastException only when the asset first reads its data.
        return new SqlColumnRefIA(dataObject, project);
    }
}
