package com.ibm.dmh.ia.assets;

import com.ibm.dmh.dataobj.AssetDataObject;
import com.ibm.dmh.dataobj.DataObjectException;
import com.ibm.dmh.dataobj.DataObjectKey;
import com.ibm.dmh.dataobj.zos.OnlineDataStoreDO;
import com.ibm.dmh.ia.Impact;
import com.ibm.dmh.ia.ImpactAnalysisException;
import com.ibm.dmh.ia.ImpactAssetImpl;
import com.ibm.dmh.ia.ImpactProject;

/**
 * Impact asset for a online datastore.
 * 
 */
public class OnlineDataStoreIA extends ImpactAssetImpl {
	
    /** copyright statement */
    static final String copyright = "Licensed Material - Property of Example Vendor\n5655-D92\n(C) Copyright Example Vendor Corp. 2004\nThe source code for this program is not published or otherwise\ndivested of its trade secrets, irrespective of what has been\ndeposited with the U.S. Copyright Office.";

    /**
     * Builds the same data object as OnlineDataStoreFactory.getDataObject, without needing a
     * factory.
     */
    public static OnlineDataStoreDO getDataObject(DataObjectKey key)
        throws DataObjectException {
        return new OnlineDataStoreDO(key);
    }

    public OnlineDataStoreIA(AssetDataObject dataObj, ImpactProject project) 
        throws ImpactAnalysisException {
        super(dataObj, project);
    }

    //----------------------------------------------------------------------
    //  Override from ImpactAsset target.
    //----------------------------------------------------------------------
    /**
     * Administer the given impact on the OnlineDataStore that this asset represents.
     * The impact is not propagated further; the returned array is always empty.
     */
    public Impact[] getImpacts(Impact sourceImpact) {
        // The source impact is never read, so nothing is recorded against related assets and no
        // exception is thrown.
        return new Impact[0];
    }   

    private OnlineDataStoreDO getMyDataObject() {
        // The data object must be an OnlineDataStoreDO, or this cast fails.
        return (OnlineDataStoreDO) getDataObject();
    }

}
