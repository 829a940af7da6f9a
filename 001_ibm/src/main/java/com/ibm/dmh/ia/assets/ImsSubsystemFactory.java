/*
 * Supplies the two construction steps for IMS subsystem assets. getDataObject turns a key into an
 * ImsSubsystemDO, and getImpactAsset wraps a data object and its project in an ImsSubsystemIA. The
 * steps are meant to be used in that order, since ImsSubsystemIA reads its data object back as an
 * ImsSubsystemDO.
 */
package com.ibm.dmh.ia.assets;

import com.ibm.dmh.dataobj.AssetDataObject;
import com.ibm.dmh.dataobj.DataObjectException;
import com.ibm.dmh.dataobj.DataObjectKey;
import com.ibm.dmh.dataobj.zos.ImsSubsystemDO;
import com.ibm.dmh.ia.ImpactAnalysisException;
import com.ibm.dmh.ia.ImpactAsset;
import com.ibm.dmh.ia.ImpactProject;

/**
 * Factory for the creation of ImsSubsystem impact assets.
 */
public class ImsSubsystemFactory extends ZosImpactAssetFactory {
    
    /** copyright statement */
    static final String copyright = "Licensed Material - Property of Example Vendor\n5655-D92\n(C) Copyright Example Vendor Corp. 2004\nThe source code for this program is not published or otherwise\ndivested of its trade secrets, irrespective of what has been\ndeposited with the U.S. Copyright Office.";

    /**
     * Adds nothing beyond the superclass constructor; the factory holds no state of its own.
     */
    public ImsSubsystemFactory() {
        super();
    }

    //--------------------------------------------------------------------------
    //  Implementation of ImpactAssetFactory
    //--------------------------------------------------------------------------

    public AssetDataObject getDataObject(DataObjectKey key)
            throws DataObjectException {
        return new ImsSubsystemDO(key);
    }
    
    public ImpactAsset getImpactAsset(AssetDataObject dataObject, ImpactProject project)
            throws ImpactAnalysisException {
        return new ImsSubsystemIA(dataObject, project);
    }

}
