/*
 * Models an IMS subsystem during impact analysis. It is always marked out of scope, passes any
 * impact it receives on to its site, and offers its applications as candidate scoping assets. Both
 * getImpacts and getPotentialScopingAssets resolve related assets through getSpecifiedImpactAsset
 * on the context project. They read related data through getMyDataObject, which requires an
 * ImsSubsystemDO.
 */
package com.ibm.dmh.ia.assets;

import com.ibm.dmh.dataobj.AssetDataObject;
import com.ibm.dmh.dataobj.DataObjectException;
import com.ibm.dmh.dataobj.DataObjectKey;
import com.ibm.dmh.dataobj.zos.ApplicationDO;
import com.ibm.dmh.dataobj.zos.ImsSubsystemDO;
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

/**
 * Impact asset for an IMS subsystem.
 * 
 */
public class ImsSubsystemIA extends ImpactAssetImpl {

    /** copyright statement */
    static final String copyright = "Licensed Material - Property of Example Vendor\n5655-D92\n(C) Copyright Example Vendor Corp. 2004\nThe source code for this program is not published or otherwise\ndivested of its trade secrets, irrespective of what has been\ndeposited with the U.S. Copyright Office.";

    /**
     * Builds a fresh ImsSubsystemDO for the key on every call; nothing is cached here.
     */
    public static ImsSubsystemDO getDataObject(DataObjectKey key)
        throws DataObjectException {
        ImsSubsystemDO aRegionDO = new ImsSubsystemDO(key);
    	
        return aRegionDO;
    }

    public ImsSubsystemIA(AssetDataObject aDO, ImpactProject project)
      throws ImpactAnalysisException {
        super(aDO, project);
        // ims subsystems are not in scope
        _inScopeSet = false;
        _inScopeOfAnalysis = false;
    }

    //----------------------------------------------------------------------
    //  Override from ImpactAsset target.
    //----------------------------------------------------------------------
    /**
     * Administer the given impact on this IMS SUBSYSTEM.
     */
    public Impact[] getImpacts(Impact sourceImpact)
        throws DataObjectException, ImpactAnalysisException {
    	
        // The list is handed to recordImpact as its output and then returned as an array, so the
        // result holds only what that call adds.
        List<Impact> subsystemImpacts = new ArrayList<Impact>();

        //
        // Its site is impacted/impacting.
        // 
        if (getContextProject().loggingOn()) {
            getContextProject().getAnalysis().log(" site for ims subsystem region...");
        }
        SiteDO siteDO = getMyDataObject().getSiteDO();
        // Every source impact goes to the site, typed as a referenced impacted component and
        // keeping the source's direct flag.
        ImpactAsset siteIA = getContextProject().getSpecifiedImpactAsset(siteDO);
        siteIA.recordImpact(sourceImpact, ImpactType.REF_IMPACTED_CMPNT, sourceImpact.isDirectImpact(),
          subsystemImpacts);        
        
        return subsystemImpacts.toArray(new Impact[0]);
    }
    
    //------------------------------------------------------------------------
    // Implementation of ImpactAssetImpl methods.
    //------------------------------------------------------------------------

    public ImpactAsset[] getPotentialScopingAssets() throws ImpactAnalysisException, DataObjectException {
        // The list is built only on the first call, and later calls return the stored list even if
        // the loop below ended early. For example, with three applications and a stop requested
        // after the first, every later call still returns one asset.
        if (_potentialScopingAssets == null) {     
            _potentialScopingAssets = new LinkedList<ImpactAsset>();
            
            // asset may define scope for its applications
            ApplicationDO[] apps = getMyDataObject().getApplicationDOs();
            if (getContextProject().loggingOn()) {
                getContextProject().getAnalysis().log(new StringBuffer("  imsSubsystemIA.getPotentialScopingAssets: ") 
                			.append(String.valueOf(apps.length)).append(" applications for: ").append(this).toString());
            }
            // The stop check runs before each application, so a stop request ends resolution
            // without an error.
            for (int j=0 ; j < apps.length && !getContextProject().getAnalysis().stopRequested() ; j++) {
                ApplicationDO appDO = apps[j];
                ImpactAsset appIA = getContextProject().getSpecifiedImpactAsset(appDO);               
                _potentialScopingAssets.add(appIA);
            }
        }
        
        return (ImpactAsset[]) _potentialScopingAssets.toArray(new ImpactAsset[0]);
    }
   
    //------------------------------------------------------------------------
    // Private methods.
    //------------------------------------------------------------------------

    private ImsSubsystemDO getMyDataObject() {
        return (ImsSubsystemDO) getDataObject();
    }

}
