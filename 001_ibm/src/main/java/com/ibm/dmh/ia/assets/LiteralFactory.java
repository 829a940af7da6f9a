/*
 * Pairs LiteralDO creation from a key with LiteralIA creation from a data object and project, so
 * callers can first load a literal's data and then wrap it as an impact asset.
 */
package com.ibm.dmh.ia.assets;

import com.ibm.dmh.dataobj.AssetDataObject;
import com.ibm.dmh.dataobj.DataObjectException;
import com.ibm.dmh.dataobj.DataObjectKey;
import com.ibm.dmh.dataobj.zos.LiteralDO;
import com.ibm.dmh.ia.ImpactAnalysisException;
import com.ibm.dmh.ia.ImpactAsset;
import com.ibm.dmh.ia.ImpactProject;

/**
 * Factory for the creation of Literal impact assets.
 */
public class LiteralFactory extends ZosImpactAssetFactory {

    /** copyright statement */
    static final String copyright = "Licensed Material - Property of Example Vendor\n5655-D92\n(C) Copyright Example Vendor Corp. 2004\nThe source code for this program is not published or otherwise\ndivested of its trade secrets, irrespective of what has been\ndeposited with the U.S. Copyright Office.";

    /**
     * Creates a new LiteralDO on each call; no caching or validation happens here.
     */
    public AssetDataObject getDataObject(DataObjectKey key)
            throws DataObjectException {
        return new LiteralDO(key);
    }
    
    /**
     * The data object is passed on without any check.
     */
    public ImpactAsset getImpactAsset(AssetDataObject dataObject, ImpactProject project)
    	throws ImpactAnalysisException {
        return new LiteralIA(dataObject, project);
    }

}
