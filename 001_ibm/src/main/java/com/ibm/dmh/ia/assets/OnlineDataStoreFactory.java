/*
 * Pairs OnlineDataStoreDO creation from a key with OnlineDataStoreIA creation from a data object
 * and project; the factory itself holds no state.
 */
package com.ibm.dmh.ia.assets;

import com.ibm.dmh.dataobj.AssetDataObject;
import com.ibm.dmh.dataobj.DataObjectException;
import com.ibm.dmh.dataobj.DataObjectKey;
import com.ibm.dmh.dataobj.zos.OnlineDataStoreDO;
import com.ibm.dmh.ia.ImpactAnalysisException;
import com.ibm.dmh.ia.ImpactAsset;
import com.ibm.dmh.ia.ImpactProject;

/**
 * Factory for the creation of OnlineDataStore impact assets.
 */
public class OnlineDataStoreFactory extends ZosImpactAssetFactory {

    /** copyright statement */
    static final String copyright = "Licensed Material - Property of Example Vendor\n5655-D92\n(C) Copyright Example Vendor Corp. 2004\nThe source code for this program is not published or otherwise\ndivested of its trade secrets, irrespective of what has been\ndeposited with the U.S. Copyright Office.";

    /**
     * Every call returns a new data object for the key, even when the same key is passed again.
     */
    public AssetDataObject getDataObject(DataObjectKey key)
            throws DataObjectException {
        return new OnlineDataStoreDO(key);
    }
    
    /**
     * The project is handed through unchanged, and the type of the data object is not checked
     * here.
     */
    public ImpactAsset getImpactAsset(AssetDataObject dataObject, ImpactProject project)
            throws ImpactAnalysisException {
        return new OnlineDataStoreIA(dataObject, project);
    }

}
