/*
 * Extends TransactionIA so that an impacted CICS transaction spreads impact to each URI map that
 * names it, and from each map on to that map's online region, pipeline and web service.
 * getWebServicesImpacts reads the typed data object through getMyDataObject and resolves every
 * related data object to an impact asset through the context project. It records each impact into
 * one list and returns that list as an array. Impacts chain: the map's impact, not the source
 * impact, is the parent of the region, pipeline and web service impacts.
 */
package com.ibm.dmh.ia.assets;

import com.ibm.dmh.dataobj.AssetDataObject;
import com.ibm.dmh.dataobj.DataObjectException;
import com.ibm.dmh.dataobj.DataObjectKey;
import com.ibm.dmh.dataobj.zos.CicsPipelineDO;
import com.ibm.dmh.dataobj.zos.CicsTransactionDO;
import com.ibm.dmh.dataobj.zos.CicsUriMapDO;
import com.ibm.dmh.dataobj.zos.CicsWebServiceDO;
import com.ibm.dmh.ia.Impact;
import com.ibm.dmh.ia.ImpactAnalysisException;
import com.ibm.dmh.ia.ImpactAsset;
import com.ibm.dmh.ia.ImpactProject;
import com.ibm.dmh.ia.ImpactType;

import java.util.LinkedList;
import java.util.List;

public class CicsTransactionIA extends TransactionIA {
	static final String copyright =
	"Licensed Material - Property of IBM\n" +
	"5655-D92\n" +
	"(C) Copyright IBM Corp. 2004\n" + 
	"The source code for this program is not published or otherwise\n" + 
	"divested of its trade secrets, irrespective of what has been\n" +
	"deposited with the U.S. Copyright Office.";
	
  /**
   * Get Cics transaction data object from unique key.
   *  
   * @param key unique key for the data object
   */
  public static CicsTransactionDO getDataObject(DataObjectKey key) throws DataObjectException {
    // Builds a new data object from the key on every call; nothing is cached here.
    return new CicsTransactionDO(key);
  }
  
  /**
   * Construct the IA for the CICS transaction.
   * 
   * @param aDO the DO for the asset
   */
  public CicsTransactionIA(AssetDataObject aDO, ImpactProject project) throws ImpactAnalysisException {
    super(aDO, project);     
  }
  
  /**
   * The result is empty when no URI map names the transaction, or when a stop is requested before
   * the first map is handled.
   */
  protected Impact[] getWebServicesImpacts(Impact srcImpact) throws DataObjectException, ImpactAnalysisException {
    List impacts = new LinkedList();
    if (getContextProject().loggingOn()) {
      getContextProject().getAnalysis().log(" CicsTransactionIA.getWebServicesImpacts: " + "srcImpact" + srcImpact);
    }

    if (getContextProject().loggingOn()) {
      getContextProject().getAnalysis().log(" " + String.valueOf(getMyDataObject().getURIMapDOs().length) +
          " URI maps name this transaction in the online region " + getMyDataObject().getCicsOnlineRegionDO());
    }  

    // Record a reference impact on every uri map that names the transaction
    CicsUriMapDO[] uriMapDOs = getMyDataObject().getURIMapDOs();  
    // The stop request is checked before each map, so a stop returns the impacts gathered for the
    // maps already handled.
    for (int i = 0; i < uriMapDOs.length && ! getContextProject().getAnalysis().stopRequested(); i++) {  
      CicsUriMapDO uriMapDO = uriMapDOs[i];
      if (getContextProject().loggingOn()) {
        getContextProject().getAnalysis().log(" URI map that names impacted CICS transaction..." + uriMapDO.toString());
      }
      ImpactAsset uriMapIA = getContextProject().getSpecifiedImpactAsset(uriMapDO);
      // The returned map impact is kept because it becomes the source impact for the map's region,
      // pipeline and web service below.
      Impact uriMapImpact = uriMapIA.recordImpact(srcImpact, ImpactType.REF_IMPACTED_CMPNT, srcImpact.isDirectImpact(), impacts);
 
      // include also the uri map's online region, if known
      if (uriMapDO.getOnlineRegionId() > 0) {
        if (getContextProject().loggingOn()) {
          getContextProject().getAnalysis().log(" URIMap's CICS online region...");
        }
        ImpactAsset regIA = getContextProject().getSpecifiedImpactAsset(uriMapDO.getCicsOnlineRegionDO());
        // The region takes its directness from the map impact, while the pipeline and web service
        // below take theirs from srcImpact.
        regIA.recordImpact(uriMapImpact, ImpactType.REF_IMPACTED_CMPNT, uriMapImpact.isDirectImpact(), impacts);
      }
    	
      // include also the uri map's pipeline, if known
      if (uriMapDO.getPipelineId() > 0) {
    	CicsPipelineDO pipelineDO = uriMapDO.getPipelineDO();
    	if (getContextProject().loggingOn()) {
          getContextProject().getAnalysis().log(" URI map's pipeline..." + pipelineDO.toString());
        }
        ImpactAsset pipelineIA = getContextProject().getSpecifiedImpactAsset(pipelineDO);
        pipelineIA.recordImpact(uriMapImpact, ImpactType.REF_IMPACTED_CMPNT, srcImpact.isDirectImpact(), impacts);   
      }    
      // include also the uri map's web service, if known
      if (uriMapDO.getWebServiceId() > 0) {
        CicsWebServiceDO webServiceDO = uriMapDO.getWebServiceDO();
        if (getContextProject().loggingOn()) {
          getContextProject().getAnalysis().log(" URI map's WebService..." + webServiceDO.toString());
        }
        ImpactAsset webServiceIA = getContextProject().getSpecifiedImpactAsset(webServiceDO);
        webServiceIA.recordImpact(uriMapImpact, ImpactType.REF_IMPACTED_CMPNT, srcImpact.isDirectImpact(), impacts);   
      }    
    }
    // Passing a zero-length Impact array makes toArray return a correctly typed array sized to the
    // list.
    return (Impact[])impacts.toArray(new Impact[0]);  
  }
 
 
  /* 
   * return data object for this IA typed to the data object subclass 
   */
  private final CicsTransactionDO getMyDataObject() {
    // The cast throws ClassCastException if this asset was built over a data object that is not a
    // CicsTransactionDO.
    return (CicsTransactionDO) getDataObject();
  }

}
