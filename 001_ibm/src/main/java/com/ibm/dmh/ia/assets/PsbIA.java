/*
 * Handles impact analysis for a PSB: an impact on it reaches the file or member that holds it.
 * That same file is the only candidate for deciding the PSB's scope. getImpacts records the file
 * impact under the incoming impact, while getPotentialScopingAssets caches the file asset on first
 * use.
 */
package com.ibm.dmh.ia.assets;

import com.ibm.dmh.dataobj.AssetDataObject;
import com.ibm.dmh.dataobj.DataObjectException;
import com.ibm.dmh.dataobj.DataObjectKey;
import com.ibm.dmh.dataobj.zos.FileDO;
import com.ibm.dmh.dataobj.zos.PsbDO;
import com.ibm.dmh.ia.Impact;
import com.ibm.dmh.ia.ImpactAnalysisException;
import com.ibm.dmh.ia.ImpactAsset;
import com.ibm.dmh.ia.ImpactAssetImpl;
import com.ibm.dmh.ia.ImpactProject;
import com.ibm.dmh.ia.ImpactType;

import java.util.LinkedList;
import java.util.List;

public class PsbIA extends ImpactAssetImpl {

    static final String copyright =
        "Licensed Material - Property of Example Vendor\n" +
        "5655-D92\n" +
        "(C) Copyright Example Vendor 2004\n" +
        "The source code for this program is not published or otherwise\n" +
        "divested of its trade secrets, irrespective of what has been\n" +
        "deposited with the U.S. Copyright Office.";

    public static PsbDO getDataObject(DataObjectKey key) throws DataObjectException {
        return new PsbDO(key);
    }

    public PsbIA(AssetDataObject dataObj, ImpactProject project) throws ImpactAnalysisException {
        super(dataObj, project);
        // the following two initializations indicate that PSB objects have not been
        // assessed yet for installation-specific rules regarding scope of analysis.
        _inScopeSet = false;
        _inScopeOfAnalysis = false;
    }

    /**
     * Returns at most one impact, for the PSB's file; a file id of zero or below means no file is
     * recorded, and the result is an empty array.
     */
    public Impact[] getImpacts(Impact sourceImpact) throws DataObjectException, ImpactAnalysisException {
        List impacts = new LinkedList();
        Impact psbImpact = sourceImpact;

        // Get associated data and record in the impact chain
        if (this.getMyDataObject().getFileId() > 0) {
            FileDO fileDO = this.getMyDataObject().getFileDO();
            if (getContextProject().loggingOn()) 
                getContextProject().getAnalysis().log(new StringBuffer()
                        .append(" file/member for PSB...").append(fileDO.toString())
                        .toString());

            ImpactAsset fileIA = getContextProject().getSpecifiedImpactAsset(fileDO);
            // The file impact is chained directly under the incoming impact and copies its direct
            // flag.
            fileIA.recordImpact(psbImpact, ImpactType.REF_IMPACTED_CMPNT,
                            psbImpact.isDirectImpact(), impacts);
        }

        return (Impact[])impacts.toArray(new Impact[0]);
    }

    /**
     * Filled once into the inherited _potentialScopingAssets list; a missing or non-existent file
     * leaves the cached list empty for every later call.
     */
    public ImpactAsset[] getPotentialScopingAssets() throws ImpactAnalysisException, DataObjectException {
        if (_potentialScopingAssets == null) {
            _potentialScopingAssets = new LinkedList();
            // Get the file/member recorded in the PSB object, and send it to
            // the archive for analysis.
            FileDO fileDO = getMyDataObject().getFileDO();
            if (fileDO != null && fileDO.exists()) {
                if (getContextProject().loggingOn()) 
                    getContextProject().getAnalysis().log(new StringBuffer()
                            .append("  PsbIA.getPotentialScopingAssets:  file for: ")
                            .append(this).toString());
                // The cast requires the project to map a FileDO to a FileIA.
                FileIA fileIA = (FileIA) getContextProject().getSpecifiedImpactAsset(fileDO);
                _potentialScopingAssets.add(fileIA);
            }
        }
        return (ImpactAsset[]) _potentialScopingAssets.toArray(new ImpactAsset[0]);
    }

    /**
     * Casts the inherited data object; this is valid only when the asset was created from a PsbDO,
     * as PsbFactory does.
     */
    private PsbDO getMyDataObject() { return (PsbDO) this.getDataObject(); }
}
