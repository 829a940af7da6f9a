/*
 * Pairs ProgramDO creation from a key with ProgramIA creation from a data object and project;
 * callers build the data object first and pass it to getImpactAsset.
 */
package com.ibm.dmh.ia.assets;

import com.ibm.dmh.dataobj.AssetDataObject;
import com.ibm.dmh.dataobj.DataObjectException;
import com.ibm.dmh.dataobj.DataObjectKey;
import com.ibm.dmh.dataobj.zos.ProgramDO;
import com.ibm.dmh.ia.ImpactAnalysisException;
import com.ibm.dmh.ia.ImpactAsset;
import com.ibm.dmh.ia.ImpactProject;

/**
 * Factory for the creation of Program impact assets.
 */
public class ProgramFactory extends ZosImpactAssetFactory {

    /** copyright statement */
    static final String copyright = "Licensed Material - Property of Example Vendor\n5655-D92\n(C) Copyright Example Vendor Corp. 2004\nThe source code for this program is not published or otherwise\ndivested of its trade secrets, irrespective of what has been\ndeposited with the U.S. Copyright Office.";

    /**
     * Only delegates to the superclass; no fields are set.
     */
    public ProgramFactory() {
        super();
    }
    
    //--------------------------------------------------------------------------
    //  Implementation of ImpactAssetFactory
    //--------------------------------------------------------------------------
    
    public AssetDataObject getDataObject(DataObjectKey key)
            throws DataObjectException {
        // Creates a new ProgramDO per call, so two calls with the same key give two separate
        // objects.
        return new ProgramDO(key);
    }

    /**
     * Neither argument is checked or changed before the ProgramIA is built.
     */
    public ImpactAsset getImpactAsset(AssetDataObject dataObject, ImpactProject project)
            throws ImpactAnalysisException {
        return new ProgramIA(dataObject, project);        
    }
    
}
