/*
 * Handles impact analysis for a run unit, which ProgramIA reaches from each program that uses it.
 * An impact on a run unit extends only to its site. Its scope is decided from the files of the
 * programs it contains, gathered once and cached in the inherited _potentialScopingAssets list.
 */
package com.ibm.dmh.ia.assets;

import com.ibm.dmh.dataobj.AssetDataObject;
import com.ibm.dmh.dataobj.DataObjectException;
import com.ibm.dmh.dataobj.DataObjectKey;
import com.ibm.dmh.dataobj.zos.FileDO;
import com.ibm.dmh.dataobj.zos.ProgramDO;
import com.ibm.dmh.dataobj.zos.RunUnitDO;
import com.ibm.dmh.dataobj.zos.SiteDO;
import com.ibm.dmh.ia.Impact;
import com.ibm.dmh.ia.ImpactAnalysisException;
import com.ibm.dmh.ia.ImpactAsset;
import com.ibm.dmh.ia.ImpactAssetImpl;
import com.ibm.dmh.ia.ImpactProject;
import com.ibm.dmh.ia.ImpactType;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class RunUnitIA extends ImpactAssetImpl {

    static final String copyright =
        "Licensed Material - Property of Example Vendor\n" +
        "5655-D92\n" +
        "(C) Copyright Example Vendor 2004\n" +
        "The source code for this program is not published or otherwise\n" +
        "divested of its trade secrets, irrespective of what has been\n" +
        "deposited with the U.S. Copyright Office.";

    public static RunUnitDO getDataObject(DataObjectKey key) throws DataObjectException {
        return new RunUnitDO(key);
    }

    public RunUnitIA(AssetDataObject dataObj, ImpactProject project) throws ImpactAnalysisException {
        super(dataObj, project);
        // the following two initializations mean that run units have not been
        // assessed yet for installation-specific rules regarding scope of analysis.
        _inScopeSet = false;
        _inScopeOfAnalysis = false;
    }


    /**
     * Records the site with no id check, unlike the file step in PsbIA, so the run unit must
     * supply a site data object. The site is chained under sourceImpact with its direct flag.
     */
    public Impact[] getImpacts(Impact sourceImpact) throws DataObjectException, ImpactAnalysisException {
        List impacts = new ArrayList();
        if (getContextProject().loggingOn()) 
            getContextProject().getAnalysis().log(" site for run unit...");
        // Get associated data and record in the impact chain
        SiteDO siteDO = this.getMyDataObject().getSiteDO();
        ImpactAsset siteIA = getContextProject().getSpecifiedImpactAsset(siteDO);
        siteIA.recordImpact(sourceImpact, ImpactType.REF_IMPACTED_CMPNT,
                          sourceImpact.isDirectImpact(), impacts);

        return (Impact[])impacts.toArray(new Impact[0]);
    }

    public ImpactAsset[] getPotentialScopingAssets() throws ImpactAnalysisException, DataObjectException {
        if (_potentialScopingAssets == null) {
            _potentialScopingAssets = new LinkedList();
            // Scoping comes from the program files rather than from the run unit itself.
            ProgramDO[] programs = this.getMyDataObject().getCompileUnits();
            if (getContextProject().loggingOn()) 
                getContextProject().getAnalysis().log(new StringBuffer()
                      .append("  ruIA.getPotentialScopingAssets: ")
                      .append(String.valueOf(programs.length))
                      .append(" programs' files: ")
                      .append(this).toString());

            // The list is cached on the first call, so a stop during this loop leaves later calls
            // with only the files gathered so far.
            for (int i=0; i<programs.length && !getContextProject().getAnalysis().stopRequested(); i++) {
                ProgramDO programDO = programs[i];
                // Each program adds one entry with no null or existence check on its file and no
                // de-duplication, so two programs sharing a file give two entries.
                FileDO fileDO = programDO.getFileDO();
                ImpactAsset fileIA = getContextProject().getSpecifiedImpactAsset(fileDO);
                _potentialScopingAssets.add(fileIA);
            }
        }
        return (ImpactAsset[]) _potentialScopingAssets.toArray(new ImpactAsset[0]);
    }

    /**
     * Narrows the inherited data object; valid only for assets created from a RunUnitDO.
     */
    private RunUnitDO getMyDataObject() { return (RunUnitDO) this.getDataObject(); }
}
