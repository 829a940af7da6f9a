/*
 * Pairs PSB data-object creation with PSB impact-asset creation, on top of the z/OS asset factory
 * base class.
 */
package com.ibm.dmh.ia.assets;

import com.ibm.dmh.dataobj.AssetDataObject;
import com.ibm.dmh.dataobj.DataObjectException;
import com.ibm.dmh.dataobj.DataObjectKey;
import com.ibm.dmh.dataobj.zos.PsbDO;
import com.ibm.dmh.ia.ImpactAnalysisException;
import com.ibm.dmh.ia.ImpactAsset;
import com.ibm.dmh.ia.ImpactProject;

public class PsbFactory extends ZosImpactAssetFactory {

    static final String copyright =
        "Licensed Material - Property of Example Vendor\n" +
        "5655-D92\n" +
        "(C) Copyright Example Vendor 2004\n" +
        "The source code for this program is not published or otherwise\n" +
        "divested of its trade secrets, irrespective of what has been\n" +
        "deposited with the U.S. Copyright Office.";

    public PsbFactory() {
        super();
    }

    /**
     * Returns a new PsbDO for the key on every call; nothing is cached.
     */
    public AssetDataObject getDataObject(DataObjectKey key) throws DataObjectException {
        return new PsbDO(key);
    }

    /**
     * Wraps the given data object in a new PsbIA; PsbIA later casts it to PsbDO, so it must be
     * one.
     */
    public ImpactAsset getImpactAsset(AssetDataObject dataObject, ImpactProject project) throws ImpactAnalysisException {
        return new PsbIA(dataObject, project);
    }

}
