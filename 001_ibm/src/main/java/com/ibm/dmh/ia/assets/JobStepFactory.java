/*
 * Pairs JobStepDO creation from a key with JobStepIA creation from a data object and project;
 * JobStepIA casts its data object to JobStepDO, so the two steps must be fed consistently.
 */
package com.ibm.dmh.ia.assets;

import com.ibm.dmh.dataobj.AssetDataObject;
import com.ibm.dmh.dataobj.DataObjectException;
import com.ibm.dmh.dataobj.DataObjectKey;
import com.ibm.dmh.dataobj.zos.JobStepDO;
import com.ibm.dmh.ia.ImpactAnalysisException;
import com.ibm.dmh.ia.ImpactAsset;
import com.ibm.dmh.ia.ImpactProject;

/**
 * Factory for the creation of JobStep impact assets.
 */
public class JobStepFactory extends ZosImpactAssetFactory {

    /** copyright statement */
    static final String copyright = "Licensed Material - Property of Example Vendor\n5655-D92\n(C) Copyright Example Vendor Corp. 2004\nThe source code for this program is not published or otherwise\ndivested of its trade secrets, irrespective of what has been\ndeposited with the U.S. Copyright Office.";

    /**
     * Returns a new JobStepDO per call; nothing is shared between calls.
     */
    public AssetDataObject getDataObject(DataObjectKey key)
            throws DataObjectException {
        return new JobStepDO(key);
    }
    
    /**
     * Wraps the given data object without checking its type.
     */
    public ImpactAsset getImpactAsset(AssetDataObject dataObject, ImpactProject project)
            throws ImpactAnalysisException {
        return new JobStepIA(dataObject, project);
    }

}
