/*
 * Spreads impact from an impacted CICS web service to its online region, to each URI map that
 * refers to it, and through each map to that map's region and named transactions. Each related
 * data object is resolved to an impact asset through the context project, and every impact is
 * recorded into one list that is returned as an array. Impacts of map dependents are recorded
 * against the map's impact, not the source impact. Both loops check the analysis stop request
 * before each pass.
 */
package com.ibm.dmh.ia.assets;

import com.ibm.dmh.dataobj.AssetDataObject;
import com.ibm.dmh.dataobj.DataObjectException;
import com.ibm.dmh.dataobj.DataObjectKey;
import com.ibm.dmh.dataobj.zos.CicsOnlineRegionDO;
import com.ibm.dmh.dataobj.zos.CicsTransactionDO;
import com.ibm.dmh.dataobj.zos.CicsUriMapDO;
import com.ibm.dmh.dataobj.zos.CicsWebServiceDO;
import com.ibm.dmh.ia.Impact;
import com.ibm.dmh.ia.ImpactAnalysisException;
import com.ibm.dmh.ia.ImpactAsset;
import com.ibm.dmh.ia.ImpactAssetImpl;
import com.ibm.dmh.ia.ImpactProject;
import com.ibm.dmh.ia.ImpactType;

import java.util.ArrayList;
import java.util.List;

public class CicsWebserviceIA extends ImpactAssetImpl {
	static final String copyright =
	"Licensed Material - Property of IBM\n" +
	"5655-D92\n" +
	"(C) Copyright IBM Corp. 2007\n" + 
	"The source code for this program is not published or otherwise\n" + 
	"divested of its trade secrets, irrespective of what has been\n" +
	"deposited with the U.S. Copyright Office.";
	
  /**
   * Get CicsWebservice data object from unique key
   *  
   * @param key unique key for the data object
   */
  public static CicsWebServiceDO getDataObject(DataObjectKey key) throws DataObjectException {
    // Returns a new data object per call; no caching.
    return new CicsWebServiceDO(key);
  }
  
  /**
   * Construct for the Web Service.
   * 
   * @param aDO the DO for the asset
   */
  public CicsWebserviceIA(AssetDataObject aDO, ImpactProject project) throws ImpactAnalysisException {
    super(aDO, project);     
    // Clears both inherited scope flags after the super constructor runs, overriding whatever it
    // set.
    _inScopeSet = false;
    _inScopeOfAnalysis = false;
  }
  
  /* 
   * @see com.ibm.dmh.ia.ImpactAssetImpl#getImpacts
   */
  public Impact[] getImpacts(Impact sourceImpact) throws DataObjectException, ImpactAnalysisException {
    List impacts = new ArrayList();
    ImpactAsset regIA = null;
    
    if (getContextProject().loggingOn()) {
      getContextProject().getAnalysis().log(" CicsWebserviceIA.getImpacts:...");
    }

    // get the online region IA, if known
    if (getMyDataObject().getRegionId() > 0) {
        if (getContextProject().loggingOn()) {
          getContextProject().getAnalysis().log(" Webservice's CICS online region for Webservice...");
        }
        regIA = getContextProject().getSpecifiedImpactAsset(getMyDataObject().getCicsOnlineRegionDO());
        regIA.recordImpact(sourceImpact, ImpactType.REF_IMPACTED_CMPNT, sourceImpact.isDirectImpact(), impacts);
    }
     
    // get all referring uri map IAs   
    if (getContextProject().loggingOn()) {
      getContextProject().getAnalysis().log(" " + String.valueOf(getMyDataObject().getReferingURIMapDOs().length) +
          " URI maps refer to Webservice " + getMyDataObject() );
    }

    CicsUriMapDO[] uriMapDOs = getMyDataObject().getReferingURIMapDOs();  
    // A stop request ends the outer loop and returns the impacts gathered so far.
    for (int i = 0; i < uriMapDOs.length && ! getContextProject().getAnalysis().stopRequested(); i++) {  
      CicsUriMapDO uriMapDO = uriMapDOs[i];
      if (getContextProject().loggingOn()) {
        getContextProject().getAnalysis().log(" URI map that refers to impacted Webservice..." + uriMapDO.toString());
      }
      ImpactAsset uriMapIA = getContextProject().getSpecifiedImpactAsset(uriMapDO);
      // The map impact is the source impact for everything recorded for this map below.
      Impact uriMapImpact = uriMapIA.recordImpact(sourceImpact, ImpactType.REF_IMPACTED_CMPNT, sourceImpact.isDirectImpact(), impacts);
 
      // include the uri map's online region, if known,
      ImpactAsset regionIA = null;
      if (uriMapDO.getOnlineRegionId() > 0) {
    	CicsOnlineRegionDO regionDO = uriMapDO.getCicsOnlineRegionDO();
    	if (getContextProject().loggingOn()) {
          getContextProject().getAnalysis().log(" URI map's online region..." + regionDO.toString());
        }    
        regionIA =  getContextProject().getSpecifiedImpactAsset(regionDO);
        // Directness comes from sourceImpact here, not from the map impact.
        regionIA.recordImpact(uriMapImpact, ImpactType.REF_IMPACTED_CMPNT, sourceImpact.isDirectImpact(), impacts);
      }

      // get all transaction IAs, if known, named by the uri map 
      if (getContextProject().loggingOn()) {
        getContextProject().getAnalysis().log(" " + String.valueOf(uriMapDO.getNamedTransactionDOs().length) +
            " transactions named by Webservice's uri map " + uriMapDO );
      }
      CicsTransactionDO[] transactionDOs = uriMapDO.getNamedTransactionDOs();
      // The inner loop checks the stop request too, so a stop can end it partway through one map's
      // transactions.
      for (int j = 0; j < transactionDOs.length && ! getContextProject().getAnalysis().stopRequested(); j++) {  
        CicsTransactionDO transDO = transactionDOs[j];
        if (getContextProject().loggingOn()) {
          getContextProject().getAnalysis().log(" transaction named by uri map that references Webservice..." + transDO.toString());
        }      
        ImpactAsset transIA = getContextProject().getSpecifiedImpactAsset(transDO);
        // Unlike the region records, the transaction takes its directness from the map impact.
        transIA.recordImpact(uriMapImpact, ImpactType.REF_IMPACTED_CMPNT, uriMapImpact.isDirectImpact(), impacts);
      
        // get the transaction's online region, if known, but only if the uri map doesn't name one (see above)
        if (regionIA == null && transDO.getRegionId() > 0) {
          CicsOnlineRegionDO transRegionDO = transDO.getCicsOnlineRegionDO();
      	  if (getContextProject().loggingOn()) {
            getContextProject().getAnalysis().log(" URI map's transactions's online region..." + transRegionDO.toString());
          }
          ImpactAsset transRegionIA = getContextProject().getSpecifiedImpactAsset(transRegionDO);
          transRegionIA.recordImpact(uriMapImpact, ImpactType.REF_IMPACTED_CMPNT, sourceImpact.isDirectImpact(), impacts);
        }	
      }
    } 
    // A zero-length typed array makes toArray return an Impact array sized to the list.
    return (Impact[])impacts.toArray(new Impact[0]);
  }

  
  /* 
   * return data object for this IA typed to the data object subclass 
   */
  private CicsWebServiceDO getMyDataObject() {
    // The cast throws ClassCastException if the asset wraps a data object that is not a
    // CicsWebServiceDO.
    return (CicsWebServiceDO) getDataObject();
  }
}
