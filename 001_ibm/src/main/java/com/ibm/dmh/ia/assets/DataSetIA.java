package com.ibm.dmh.ia.assets;

import com.ibm.dmh.dataobj.AssetDataObject;
import com.ibm.dmh.dataobj.DataObjectException;
import com.ibm.dmh.dataobj.zos.DataSetDO;
import com.ibm.dmh.dataobj.zos.DataStoreDO;
import com.ibm.dmh.dataobj.zos.FileDO;
import com.ibm.dmh.dataobj.zos.JobStepDO;
import com.ibm.dmh.dataobj.zos.OnlineDataStoreDO;
import com.ibm.dmh.dataobj.zos.ProgramDO;
import com.ibm.dmh.dataobj.zos.RunUnitDO;
import com.ibm.dmh.dataobj.zos.SiteDO;
import com.ibm.dmh.dataobj.zos.TransactionDO;
import com.ibm.dmh.ia.Impact;
import com.ibm.dmh.ia.ImpactAnalysisException;
import com.ibm.dmh.ia.ImpactAsset;
import com.ibm.dmh.ia.ImpactAssetImpl;
import com.ibm.dmh.ia.ImpactProject;
import com.ibm.dmh.ia.ImpactSeed;
import com.ibm.dmh.ia.ImpactType;
import com.ibm.dmh.ia.SeedImpactAsset;
import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.dmh.model2.AssetType;
import com.ibm.dmh.util.DmhMessageText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * DataSetIA.java
 * 
 * DataSet asset
 *
 */
public class DataSetIA
    extends ImpactAssetImpl implements SeedImpactAsset {
  static final String copyright =
    "Licensed Material - Property of Sample Vendor" +
    "\n5655-D92" +
    "\n(C) Copyright Sample Vendor 2004" +
    "\nThe source code for this program is not published or otherwise" +
    "\ndivested of its trade secrets, irrespective of what has been" +
    "\ndeposited with the U.S. Copyright Office.";

  /**
   * Constructor of an IA from a DO.
   *
   * @param aDO
   * @param project
   * @throws ImpactAnalysisException
   */
  public DataSetIA(AssetDataObject aDO, ImpactProject project)
      throws ImpactAnalysisException {
    super(aDO, project);
    _inScopeSet = false;
    _inScopeOfAnalysis = false;
  }

  /* (non-Javadoc)
   * @see com.ibm.dmh.ia.ImpactAssetImpl#deriveIADesc()
   */
  public String deriveIADesc() {
    String type = null;
    try {
      type = getType().getName();
    }
    catch (ImpactAnalysisException e) {
      LoggerMgr.getLogger("ImpactAnalysis").logErr(1, e);
      type = AssetType.UNKNOWN_TYPE.getName();
    }
    return projectDescFromAssetParts(type, getMyDataObject()
        .getDatasetName(), null, null);
  }

  /* (non-Javadoc)
   * @see com.ibm.dmh.ia.ImpactAssetImpl#deriveIAName()
   */
  public String deriveIAName() {
    return projectNameFromAssetParts(getMyDataObject()
        .getDatasetName(), null);
  }

  /* (non-Javadoc)
   * @see com.ibm.dmh.ia.ImpactAsset#exists()
   */
  public boolean exists() {
    return getMyDataObject().exists();
  }

  /* (non-Javadoc)
   * @see com.ibm.dmh.ia.ImpactAssetImpl#getImpacts(com.ibm.dmh.ia.Impact)
   */
  public Impact[] getImpacts(Impact sourceImpact) 
    throws DataObjectException, ImpactAnalysisException {
    List datasetsImpacts = new LinkedList();

    // site containing dataset
    if (getContextProject().loggingOn()) {
      getContextProject().getAnalysis().log(" site for dataset...");
    }
    SiteDO siteDO = getMyDataObject().getSite();
    ImpactAsset siteIA = getContextProject()
        .getSpecifiedImpactAsset(siteDO);
    siteIA.recordImpact(sourceImpact, ImpactType.REF_IMPACTED_CMPNT,
        sourceImpact.isDirectImpact(), datasetsImpacts);

    // job steps
    datasetsImpacts.addAll(Arrays.asList(
        getJobImpacts(sourceImpact, sourceImpact, sourceImpact.isDirectImpact())));

    // online programs (and related RUs, transactions)
    datasetsImpacts.addAll(Arrays.asList(getOnlineTransactionImpacts(sourceImpact,
          sourceImpact.isDirectImpact())));

    // GDG datasets
    datasetsImpacts.addAll(Arrays.asList(getGDGImpacts(sourceImpact)));

    return (Impact[])datasetsImpacts.toArray(new Impact[0]);
  }

  /* (non-Javadoc)
   * @see com.ibm.dmh.ia.ImpactAssetImpl#getPotentialScopingAssets()
   */
  public ImpactAsset[] getPotentialScopingAssets()
      throws ImpactAnalysisException, DataObjectException {
    if (_potentialScopingAssets == null) {
      _potentialScopingAssets = new LinkedList();
      FileDO[] files = getMyDataObject().getFileDOs();
      if (getContextProject().loggingOn()) {
        getContextProject().getAnalysis().log(
            "  datasetIA.getPotentialScopingAssets: " +
            String.valueOf(files.length) +
            " files associated with: " +
            this);
      }
      for (int i=0; i < files.length && !getContextProject().getAnalysis().stopRequested(); ++i) {
        FileDO fileDO = files[i];
        ImpactAsset fileIA = getContextProject()
              .getSpecifiedImpactAsset(fileDO);
        _potentialScopingAssets.add(fileIA);
      }
    }
    return (ImpactAsset[])_potentialScopingAssets.toArray(new ImpactAsset[0]);   
  }

  /* (non-Javadoc)
   * @see com.ibm.dmh.ia.SeedImpactAsset#getSeedImpactType()
   */
  public ImpactType getSeedImpactType() {
    return ImpactType.DATASET_CONTAINING_DATA_ELEMENT;
  }

  /* (non-Javadoc)
   * @see com.ibm.dmh.ia.ImpactAssetImpl#getUniqueName()
   */
  public String getUniqueName() {
    if (_uniqueName == null) {
      _uniqueName = getMyDataObject().getDatasetName() + "-" +
        getMyDataObject().getSiteName() + 
        " " + getMyDataObject().getKey().toString();
    }
    return _uniqueName;
  }

  /* (non-Javadoc)
   * @see com.ibm.dmh.ia.SeedImpactAsset#getSeed()
   */
  public ImpactSeed getSeed() {
    return getImpactSeed();
  }

  /* (non-Javadoc)
   * @see com.ibm.dmh.ia.SeedImpactAsset#setSeed(com.ibm.dmh.ia.ImpactSeed)
   */
  public void setSeed(ImpactSeed seed) {
    setImpactSeed(seed);
  }

  /**
   * Called from DataSetIA.getImpacts():  set details for the
   * program that references this DataSet via the named DD, add to
   * the list of impacts found.
   * 
   * @param parentImpactForRU - the impact to apply to the RU that references
   *    the DD name
   * @param srcImpact - the original impact for the dataset.
   * @param directIndirect - direct/indirect impact on dataSet
   * @return Impact[] - impacts recorded
   * @throws ImpactAnalysisException
   * @throws DataObjectException 
   */
  Impact[] getJobImpacts (Impact parentImpactForRU, Impact srcImpact, boolean directIndirect)
    throws ImpactAnalysisException, DataObjectException {

    if (getContextProject().loggingOn()) {
      getContextProject().getAnalysis().log(
          " DataSetIA.getJobImpacts for srcImpact " +
          srcImpact +
          " direct=" + directIndirect);
      getContextProject().getAnalysis().log(
          "  and parentImpactForRU " +
          parentImpactForRU);
    }

    List impacts = new LinkedList();

    if (jobStepImpactsCollected(srcImpact)) {
      if (getContextProject().loggingOn()) {
        getContextProject().getAnalysis().log(
            "  already collected job step impacts for: " + this);
      }
    }
    else {

      // flag indicating that these job step impacts have been collected
      setJobStepImpactsCollected(true, srcImpact);

      // get batch job steps that reference impacted dataset
      JobStepDO[] batchJobSteps = getMyDataObject().getJobSteps();
      if (getContextProject().loggingOn()) {
        getContextProject().getAnalysis().log(" " +
            String.valueOf(batchJobSteps.length) +
            " job steps refer to " +
            getMyDataObject());
      }

      // issue a warning if the number of job steps is large
      if (batchJobSteps.length > 50 &&
          getContextProject().getAnalysis() != null) {
        StringBuffer post = new StringBuffer();
        post.append(DmhMessageText.getText("IAManagement_status_msg_js ref_dset",
            String.valueOf(batchJobSteps.length), deriveIAName()));
        getContextProject().getAnalysis().postAsWarning(post.toString());
      }

      // iterate through each job step, record impact for the run unit that
      //   reference the dataset
      for (int i=0; i < batchJobSteps.length && !getContextProject().getAnalysis().stopRequested(); ++i) {

        JobStepDO batchJobStepDO = batchJobSteps[i];
        if (getContextProject().loggingOn()) {
          getContextProject().getAnalysis().log(
              "  jobStep " + String.valueOf(i) + " with DDNames: " +
              batchJobStepDO.getDDNames());
        }

        // if job step refers to Run Unit, get included compile units
        RunUnitDO runUnitDO = null;
        Impact jobStepSrcImpact = parentImpactForRU;
        if (batchJobStepDO.getRunUnitId() > 0) {
          runUnitDO = batchJobStepDO.getRunUnit();

          // record an impact for the RU referenced by the job step
          if (getContextProject().loggingOn()) {
            getContextProject().getAnalysis().log(
                " run unit in batch job step referencing impacted dataset..." +
                runUnitDO.toString());
          }
          ImpactAsset runUnitIA = getContextProject().getSpecifiedImpactAsset(runUnitDO);
          Impact ruImpact = runUnitIA.recordImpact(parentImpactForRU,
              ImpactType.IMPACT_DS_RU, directIndirect, impacts);

          // use impact for the run unit (not the pgm) as source of
          //   next impacts
          if (ruImpact.inScope())
            jobStepSrcImpact = ruImpact;
        }

        // record an impact for the job step
        if (getContextProject().loggingOn()) {
          getContextProject().getAnalysis().log(
              " batch job step referencing impacted dataset...." +
              batchJobStepDO.toString());
        }
        ImpactAsset jobStepIA = getContextProject().getSpecifiedImpactAsset(batchJobStepDO);
        jobStepIA.recordImpact(jobStepSrcImpact, ImpactType.IMPACT_JOB_DSN,
            directIndirect, impacts);

        // compile units included in the referenced RUs
        if (runUnitDO != null) {
          ProgramDO[] compileUnits = runUnitDO.getCompileUnits();

          for (int j=0; j < compileUnits.length && !getContextProject().getAnalysis().stopRequested(); ++j) {
            ProgramDO cuDO = compileUnits[j];

            List ddNames = new ArrayList();
            ddNames.addAll(Arrays.asList(batchJobStepDO.getEachDDName()));

            // DataStores used by the compile units referenced by the RUs
            Iterator ddNameIt = ddNames.iterator();
            while (ddNameIt.hasNext() && !getContextProject().getAnalysis().stopRequested()) {
              String thisDDName = (String)ddNameIt.next();
              DataStoreDO[] dataStores = cuDO.getDataStores(thisDDName);
              if (getContextProject().loggingOn()) {
                getContextProject().getAnalysis().log(
                    " " + String.valueOf(dataStores.length) +
                    " dataStores named <" + thisDDName + "> used by cu:" + cuDO);
              }
              for (int k=0; k < dataStores.length && !getContextProject().getAnalysis().stopRequested(); ++k) {

                // get the data store
                DataStoreDO dstoreDO = dataStores[k];
                if (getContextProject().loggingOn()) {
                  getContextProject().getAnalysis().log(
                      " dStore for impacted DDName...(" + 
                      dstoreDO.getDataStoreName() +
                      dstoreDO);
                }
                DataStoreIA dstoreIA = (DataStoreIA)getContextProject()
                      .getSpecifiedImpactAsset(dstoreDO);

                // record the impacted data store
                Impact.ImpactInfo impactInfo = new Impact.ImpactInfo(dstoreIA,
                    srcImpact, ImpactType.IMPACT_DS_FILE, directIndirect);
                impactInfo.setImpactedOffset(srcImpact.getImpactedOffset());
                impactInfo.setImpactedLength(srcImpact.getImpactedLength());
                dstoreIA.recordImpact(impactInfo, impacts);

                // re-use the source impact to find the I/O record
                //   impacts of this data store
                impacts.addAll(
                    Arrays.asList(dstoreIA.getIORecordImpacts(srcImpact, directIndirect)));
              }
            }
          }
        }

      } // end of batch job steps
    }

    return (Impact[])impacts.toArray(new Impact[0]);
  }

  /**
   * Called from DataSetIA.getImpacts(), record details for online
   * transactions that reference this DataSet via a Compile Unit that
   * uses a DataStore with a DDName associated with this DataSet.
   * 
   * @param srcImpact - the original impact for the dataset.
   * @param directIndirect - direct/indirect impact on dataSet
   * @return Impact[] - impacts recorded
   * @throws ImpactAnalysisException
   * @throws DataObjectException
   */
  Impact[] getOnlineTransactionImpacts(Impact srcImpact, boolean directIndirect)
    throws DataObjectException, ImpactAnalysisException {
    
    if (getContextProject().loggingOn()) {
      getContextProject().getAnalysis().log(
            " DataSet getOnlineTransactionImpacts for impact " +
            srcImpact +
            " direct=" + directIndirect);
    }

    List impacts = new LinkedList();
    DataSetDO.OnlineTransactionInfo[] tInfos = 
      getMyDataObject().getOnlineTransactionInfo();

    for (int i=0; i < tInfos.length && !getContextProject().getAnalysis().stopRequested(); ++i) {

      DataSetDO.OnlineTransactionInfo info = tInfos[i];

      // online data store referencing DataSet
      ImpactAsset oDStoreIA = null;
      Impact oDStoreImpact = null;
      OnlineDataStoreDO oDStoreDO = info.onlineDataStoreDO;
      if (oDStoreDO != null) {
        if (getContextProject().loggingOn()) { 
          getContextProject().getAnalysis().log(
              " online dStore for transaction referencing impacted dataset...(DDName=" +
              oDStoreDO.getOnlineDataStoreName() +
              ")" + oDStoreDO.toString());
        }
        oDStoreIA = getContextProject()
                .getSpecifiedImpactAsset(oDStoreDO);
        oDStoreImpact = oDStoreIA.recordImpact(srcImpact,
              ImpactType.IMPACT_DS_FILE, directIndirect, impacts);
      }

      // data store referencing DataSet
      ImpactAsset dStoreIA = null;
      Impact dStoreImpact = null;
      DataStoreDO dStoreDO = info.dataStoreDO;
      if (oDStoreImpact != null && dStoreDO != null) {
        if (getContextProject().loggingOn()) { 
          getContextProject().getAnalysis().log(
              " dStore for transaction referencing impacted dataset..." +
              dStoreDO.toString());
        }
        dStoreIA = getContextProject()
                .getSpecifiedImpactAsset(dStoreDO);
        dStoreImpact = dStoreIA.recordImpact(oDStoreImpact,
              ImpactType.IMPACT_DS_FILE, directIndirect, impacts);
      }

      // compile unit referencing DataSet
      ImpactAsset cuIA = null;
      Impact cuImpact = null;
      ProgramDO cuDO = info.programDO;
      if (dStoreImpact != null && cuDO != null) {
        if (getContextProject().loggingOn()) {
          getContextProject().getAnalysis().log(
              " compile Unit for Transaction referencing impacted dataset..." +
              cuDO.toString());
        }
        cuIA = getContextProject()
                .getSpecifiedImpactAsset(cuDO);
        cuImpact = cuIA.recordImpact(dStoreImpact,
            ImpactType.PROGRAM_CONTAINING_IMPACTED_DATA_ELEMENT,
            directIndirect, impacts);

        // get the file to which this program belongs, it will depend
        //   on the impact for the program
        if (cuDO.getFileId() > 0) {
          FileDO fileDO = cuDO.getFileDO();
          if (getContextProject().loggingOn()) {
            getContextProject().getAnalysis().log(
                " file/member for compile unit..." + fileDO.toString());
          }
          ImpactAsset fileIA = getContextProject()
                .getSpecifiedImpactAsset(fileDO);
          fileIA.recordImpact(cuImpact, ImpactType.REF_IMPACTED_CMPNT,
              directIndirect, impacts);
        }
      }

      // run unit referencing DataSet
      ImpactAsset ruIA = null;
      Impact ruImpact = null;
      RunUnitDO ruDO = info.runUnitDO;
      if (cuImpact != null && cuImpact.inScope() && ruDO != null) {
        if (getContextProject().loggingOn()) {
          getContextProject().getAnalysis().log(
              " run unit for compile Unit..." + ruDO.toString());
        }
        ruIA = getContextProject()
            .getSpecifiedImpactAsset(ruDO);
        ruImpact = ruIA.recordImpact(cuImpact, ImpactType.IMPACT_DS_RU,
            directIndirect, impacts);
      }

      // transaction referencing DataSet
      ImpactAsset transIA = null;
      TransactionDO transDO = info.transactionDO;
      if (ruImpact != null && ruImpact.inScope() && transDO != null) {
        if (getContextProject().loggingOn()) {
          getContextProject().getAnalysis().log(
              " transaction for run unit..." + transDO.toString());
        }
        transIA = getContextProject()
            .getSpecifiedImpactAsset(transDO);
        transIA.recordImpact(ruImpact, ImpactType.IMPACT_TRANS_DSN,
            directIndirect, impacts);
      }
    }
    return (Impact[])impacts.toArray(new Impact[0]);
  }

  /**
   * Called from getImpacts().  For each GDG that uses this dataset,
   * "discover" / record the GDG impact.
   * 
   * @param srcImpact - the original impact for the dataset.
   * @return Impact[] - impacts recorded
   * @throws DataObjectException
   * @throws ImpactAnalysisException
   */
  Impact[] getGDGImpacts(Impact srcImpact)
    throws DataObjectException, ImpactAnalysisException {
    
    if (getContextProject().loggingOn()) {
      getContextProject().getAnalysis().log(
            " DataSet getGDGImpacts for impact " +
            srcImpact);
    }

    List impacts = new LinkedList();
    DataSetDO[] gdgDatasets = getMyDataObject().getGDGDatasetDOs();
    for (int i=0; i < gdgDatasets.length && !getContextProject().getAnalysis().stopRequested(); ++i) {
      DataSetDO gdgDO = gdgDatasets[i];
      if (getContextProject().loggingOn()) { 
        getContextProject().getAnalysis().log(
            " GDG dataset of impacted dataset..." +
            gdgDO.toString());
      }
      ImpactAsset gdgIA = getContextProject()
              .getSpecifiedImpactAsset(gdgDO);
      gdgIA.recordImpact(srcImpact, ImpactType.IMPACT_DS_FILE,
          false /* indirect, reference only */, impacts);
    }
    return (Impact[])impacts.toArray(new Impact[0]);
  }

  /**
   * Get this asset's DO.
   *
   * @return the DO.
   */
  private DataSetDO getMyDataObject() {
    return (DataSetDO)getDataObject();
  }

  /**
   * Set a unique name for this asset.
   * 
   * @param name the name to use to uniquely identify this asset
   */
  void setUniqueName(String name) {
    _uniqueName = name;
  }

  /**
   * Set flag indicating whether job step impacts have been collected for
   * this seed-dataset, along with some details about the src impact
   * 
   * @param collected
   * @param srcImpact
   */
  private void setJobStepImpactsCollected(boolean collected, Impact srcImpact) {

    // add to list
    if (collected) {
      if (_jobStepImpactsCollected == null) {
        _jobStepImpactsCollected = new ArrayList();
      }
      _jobStepImpactsCollected.add(srcImpact);
    }

    // remove from list
    else if (_jobStepImpactsCollected != null &&
             _jobStepImpactsCollected.contains(srcImpact)) {
      _jobStepImpactsCollected.remove(srcImpact);
    }
  }

  /**
   * Flag indicating whether job step impacts-dataset for this srcImpact have been collected.
   * 
   * @param srcImpact
   * @return  - job step impacts collected 
   */
  private boolean jobStepImpactsCollected(Impact srcImpact) {
    boolean collected = false;
    if (_jobStepImpactsCollected != null &&
        _jobStepImpactsCollected.contains(srcImpact)) {
      collected = true;
    }
    return collected;
  }

  /** name used to uniquely identify this dataset */
  private String _uniqueName = null;
  
  /** source impacts for which the job step impacts of this dataset
   * have already been collected.
   */
  private List _jobStepImpactsCollected = null;
}
