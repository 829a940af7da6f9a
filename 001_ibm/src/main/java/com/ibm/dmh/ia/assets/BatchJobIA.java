/*
 * Represents a batch job data object as an impact asset. Impacts on the job are passed on to the
 * job's site, and the job's file, when it exists, is offered as the single potential scoping
 * asset. The scoping list is built once per instance and cached in the inherited
 * _potentialScopingAssets field. getMyDataObject casts the wrapped object to BatchJobDO, so it
 * must be one.
 */
package com.ibm.dmh.ia.assets;

import com.ibm.dmh.dataobj.AssetDataObject;
import com.ibm.dmh.dataobj.DataObjectException;
import com.ibm.dmh.dataobj.DataObjectKey;
import com.ibm.dmh.dataobj.zos.BatchJobDO;
import com.ibm.dmh.dataobj.zos.FileDO;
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
 * Implements Impact Asset interface for an underlying DataObject of type {@link BatchJobDO}.
 */
public class BatchJobIA extends ImpactAssetImpl {
     static final String copyright = 
   "Licensed Material - Property of Example Corp.\n" +
   "5655-D92\n" +
   "(C) Copyright Example Corp. 2004\n" +
   "The source code for this program is not published or otherwise\n" +
   "divested of its trade secrets, irrespective of what has been\n" +
   "deposited with the U.S. Copyright Office.";
   
  public static BatchJobDO getDataObject(DataObjectKey key) 
      throws DataObjectException {
      return new BatchJobDO(key);
  }
 
  // Impl requirement
  public BatchJobIA(AssetDataObject aDO, ImpactProject project)
  throws ImpactAnalysisException {
    super(aDO, project);
    // Set after super(...), so these values replace whatever the superclass constructor assigned;
    // a new job asset starts out not in scope of the analysis.
    _inScopeSet = false;
    _inScopeOfAnalysis = false;
  }
  
  public Impact[] getImpacts(Impact sourceImpact)
  throws DataObjectException, ImpactAnalysisException {
    List regionImpacts = new ArrayList();

    if (getContextProject().loggingOn()) {getContextProject().getAnalysis().log(" site for batch job...");}
    SiteDO siteDO = getMyDataObject().getSiteDO();
    // The site asset is fetched through the project rather than built here, so the project decides
    // which asset instance stands for this site.
    ImpactAsset siteIA =  getContextProject().getSpecifiedImpactAsset(siteDO);
    // Uses the source impact's direct flag unchanged, and the returned array holds whatever
    // recordImpact adds to the list, possibly nothing.
    siteIA.recordImpact(sourceImpact, ImpactType.REF_IMPACTED_CMPNT,
          sourceImpact.isDirectImpact(), regionImpacts);
         
    return (Impact[]) regionImpacts.toArray(new Impact[0]);
  }

  /**
   * Returns the file Impact Asset for this job, if the file exists.
   */
  public ImpactAsset[] getPotentialScopingAssets()
  throws ImpactAnalysisException, DataObjectException {
    // Filled only on the first call; later calls return the cached list even if the file has since
    // come into existence.
    if (_potentialScopingAssets == null) {
      _potentialScopingAssets = new LinkedList();
      FileDO fileDO = getMyDataObject().getFile();
      // A missing or nonexistent file leaves the list empty, so the result is an empty array, not
      // null.
      if (fileDO != null && fileDO.exists()) {
        if (getContextProject().loggingOn()) {
          getContextProject().getAnalysis().
            log("  BatchJobIA.getPotentialScopingAssets:  file for: "+ this);
        }
        FileIA fileIA = (FileIA) getContextProject().getSpecifiedImpactAsset(fileDO);
        _potentialScopingAssets.add(fileIA);
      }
    }
    return (ImpactAsset[]) _potentialScopingAssets.toArray(new ImpactAsset[0]);
  }
  
  private BatchJobDO getMyDataObject() {
    return (BatchJobDO) getDataObject();
  }
  
 }
