package com.ibm.dmh.ia.assets;

import com.ibm.dmh.dataobj.AssetDataObject;
import com.ibm.dmh.dataobj.DataObjectException;
import com.ibm.dmh.dataobj.DataObjectKey;
import com.ibm.dmh.dataobj.zos.CicsOnlineRegionDO;
import com.ibm.dmh.dataobj.zos.CicsPipelineDO;
import com.ibm.dmh.dataobj.zos.CicsTransactionDO;
import com.ibm.dmh.dataobj.zos.CicsUriMapDO;
import com.ibm.dmh.ia.Impact;
import com.ibm.dmh.ia.ImpactAnalysisException;
import com.ibm.dmh.ia.ImpactAsset;
import com.ibm.dmh.ia.ImpactAssetImpl;
import com.ibm.dmh.ia.ImpactProject;
import com.ibm.dmh.ia.ImpactType;

import java.util.ArrayList;
import java.util.List;

/**
 * Impact asset for CICS pipelines.
 */
public class CicsPipelineIA extends ImpactAssetImpl {

	static final String copyright = "Licensed Material - Property of Sample Vendor\n" + //$NON-NLS-1$
			"5655-D92\n" + //$NON-NLS-1$
			"(C) Copyright Sample Vendor 2007\n" + //$NON-NLS-1$
			"The source code for this program is not published or otherwise\n" + //$NON-NLS-1$
			"divested of its trade secrets, irrespective of what has been\n" + //$NON-NLS-1$
			"deposited with the U.S. Copyright Office."; //$NON-NLS-1$

	/**
	 * Creates a CicsPipelineDO for the given key.
	 *  
	 * @param key
	 * @return CicsPipelineDO
	 * @throws DataObjectException
	 */
	public static CicsPipelineDO getDataObject(DataObjectKey key)
			throws DataObjectException {
		return new CicsPipelineDO(key);
	}

	/**
	 * Creates a new CicsPipelineIA as an specified impact asset in the given
	 * project.
	 * 
	 * @param aDO the CICS pipeline data object represented by the impact asset
	 * @param project the impact project for which the impact asset is created
	 * @throws ImpactAnalysisException
	 */
	public CicsPipelineIA(AssetDataObject aDO, ImpactProject project) 
			throws ImpactAnalysisException {
		super(aDO, project);
		// make sure component impact is discoverable,
		// but don't imply that this asset is in scope
		_inScopeSet = false;
		// Cleared after the super constructor so they override whatever it set.
		_inScopeOfAnalysis = false;
	}

	/**
	 * Discovers impacts to be reported on other impact assets, such as component impacts.
	 * Impacts discovered for CICS pipeline include:
	 *   - component impact for the CicsOnlineRegion with the pipeline's region ID
	 *   - component impacts for each URIMap that refers to the pipeline, and for
	 *     the URI map's region and named transactions
	 *
	 * @param sourceImpact An Impact representing the impact of a particular
	 * source impact asset on this impact asset. The type may be direct impact
	 * or impacted component.
	 * @return Impact[] the Impacts discovered for the impact asset.
	 */
	public Impact[] getImpacts(Impact sourceImpact)
			throws DataObjectException, ImpactAnalysisException {

		List impacts = new ArrayList(); // set of impacts to be returned
		ImpactAsset regIA = null; // impacted ImpactAssets
		
		if (getContextProject().loggingOn()) {
			getContextProject().getAnalysis().log(" CicsPipelineIA.getImpacts:...");
		}
		
		// components: original region for pipeline
		if (getMyDataObject().getRegionId() > 0) {
			if (getContextProject().loggingOn()) {
				getContextProject().getAnalysis().log(" pipeline's CICS online region for pipeline...");
			}
			regIA = getContextProject().getSpecifiedImpactAsset(getMyDataObject().getCicsOnlineRegionDO());
			regIA.recordImpact(sourceImpact, ImpactType.REF_IMPACTED_CMPNT,
					sourceImpact.isDirectImpact(), impacts);
		}

		// components: URI maps 
		if (getContextProject().loggingOn()) {
			getContextProject().getAnalysis().log(" "
					+ String.valueOf(getMyDataObject().getReferingURIMapDOs().length)
					+ " URI maps refer to pipeline "
					+ getMyDataObject());
		}
		CicsUriMapDO[] uriMapDOs = getMyDataObject().getReferingURIMapDOs();
		for (int i = 0; i < uriMapDOs.length && !getContextProject().getAnalysis().stopRequested(); i++) {
			CicsUriMapDO uriMapDO = uriMapDOs[i];
			if (getContextProject().loggingOn()) {
				getContextProject().getAnalysis().log(
						" URI map that refers to impacted pipeline..."
						+ uriMapDO.toString());
			}
			ImpactAsset uriMapIA = getContextProject().getSpecifiedImpactAsset(uriMapDO);
			// The URI map's impact is kept as the source for its region and transactions, so those
			// impacts chain through the URI map rather than directly to the pipeline.
			Impact uriMapImpact = uriMapIA.recordImpact(sourceImpact, ImpactType.REF_IMPACTED_CMPNT,
					sourceImpact.isDirectImpact(), impacts);
			
			// components: region for URI map
			ImpactAsset regionIA = null; // used below
			// Stays null when the URI map has no region; that null is what lets the transactions'
			// own regions be recorded below.
			if (uriMapDO.getOnlineRegionId() > 0) {
				CicsOnlineRegionDO regionDO = uriMapDO.getCicsOnlineRegionDO();
				if (getContextProject().loggingOn()) {
					getContextProject().getAnalysis().log(
							" URI map's online region..."
							+ regionDO.toString());
				}
				regionIA = getContextProject().getSpecifiedImpactAsset(regionDO);
				regionIA.recordImpact(uriMapImpact, ImpactType.REF_IMPACTED_CMPNT,
						sourceImpact.isDirectImpact(), impacts);
			}
			
			// components: transactions named by URI map
			if (getContextProject().loggingOn()) {
				getContextProject().getAnalysis().log(" "
						+ String.valueOf(uriMapDO.getNamedTransactionDOs().length)
						+ " transactions named by pipeline's uri map "
						+ uriMapDO);
			}
			CicsTransactionDO[] transactionDOs = uriMapDO.getNamedTransactionDOs();
			for (int j = 0; j < transactionDOs.length && !getContextProject().getAnalysis().stopRequested(); j++) {
				CicsTransactionDO transDO = transactionDOs[j];
				if (getContextProject().loggingOn()) {
					getContextProject().getAnalysis().log(
							" transaction named by uri map that references pipeline..."
							+ transDO.toString());
				}
				ImpactAsset transIA = getContextProject().getSpecifiedImpactAsset(transDO);
				// The directness flag here comes from the URI map's impact, while the region
				// impacts take it from sourceImpact.
				transIA.recordImpact(uriMapImpact, ImpactType.REF_IMPACTED_CMPNT,
						uriMapImpact.isDirectImpact(), impacts);
				
				// the transaction's region is only recorded when the URI map has no region
				if (regionIA == null && transDO.getRegionId() > 0) {
					CicsOnlineRegionDO transRegionDO = transDO.getCicsOnlineRegionDO();
					if (getContextProject().loggingOn()) {
						getContextProject().getAnalysis().log(
								" URI map's transactions's online region..."
								+ transRegionDO.toString());
					}
					ImpactAsset transRegionIA = getContextProject().getSpecifiedImpactAsset(transRegionDO);
					transRegionIA.recordImpact(uriMapImpact, ImpactType.REF_IMPACTED_CMPNT,
							sourceImpact.isDirectImpact(), impacts);
				}
			}
		}
		
		return (Impact[]) impacts.toArray(new Impact[0]);
	}
	
	/**
	 * Uses the superclass getDataObject() method and casts the result to
	 * CicsPipelineDO.
	 * 
	 * @return the instance of the superclass DO field cast to CicsPipelineDO
	 */
	private CicsPipelineDO getMyDataObject() {
		return (CicsPipelineDO) getDataObject();
	}
}
