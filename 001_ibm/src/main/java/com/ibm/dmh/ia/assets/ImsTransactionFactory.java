/*
 * Pairs ImsTransactionDO creation from a key with ImsTransactionIA creation from a data object and
 * project; the asset expects the data object built by the first step.
 */
package com.ibm.dmh.ia.assets;

import com.ibm.dmh.dataobj.AssetDataObject;
import com.ibm.dmh.dataobj.DataObjectException;
import com.ibm.dmh.dataobj.DataObjectKey;
import com.ibm.dmh.dataobj.zos.ImsTransactionDO;
import com.ibm.dmh.ia.ImpactAnalysisException;
import com.ibm.dmh.ia.ImpactAsset;
import com.ibm.dmh.ia.ImpactProject;

/**
 * Factory for the creation of ImsTransaction impact assets.
 */
public class ImsTransactionFactory extends ZosImpactAssetFactory {
    
    /** copyright statement */
    static final String copyright = "Licensed Material - Property of Example Vendor\n5655-D92\n(C) Copyright Example Vendor Corp. 2004\nThe source code for this program is not published or otherwise\ndivested of its trade secrets, irrespective of what has been\ndeposited with the U.S. Copyright Office.";

    /**
     * Each call creates a new data object; the factory keeps no cache or state.
     */
    public AssetDataObject getDataObject(DataObjectKey key)
            throws DataObjectException{
        return new ImsTransactionDO(key);
    }
    
    /**
     * The project is passed unchanged to the asset constructor.
     */
    public ImpactAsset getImpactAsset(AssetDataObject dataObject, ImpactProject project)
            throws ImpactAnalysisException {
        return new ImsTransactionIA(dataObject, project);
    }

}
