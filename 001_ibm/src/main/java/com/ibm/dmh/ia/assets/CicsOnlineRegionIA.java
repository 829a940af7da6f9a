package com.ibm.dmh.ia.assets;

import com.ibm.dmh.dataobj.AssetDataObject;
import com.ibm.dmh.dataobj.DataObjectException;
import com.ibm.dmh.dataobj.DataObjectKey;
import com.ibm.dmh.dataobj.zos.ApplicationDO;
import com.ibm.dmh.dataobj.zos.CicsOnlineRegionDO;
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
 * Impact asset for CICS online regions. No impacts other
 * than component impacts need to be discovered.
 */
public class CicsOnlineRegionIA extends ImpactAssetImpl {

	static final String copyright = "Licensed Material - Property of Sample Vendor\n" + //$NON-NLS-1$
			"5655-D92\n" + //$NON-NLS-1$
			"(C) Copyright Sample Vendor 2004\n" + //$NON-NLS-1$
			"The source code for this program is not published or otherwise\n" + //$NON-NLS-1$
			"divested of its trade secrets, irrespective of what has been\n" + //$NON-NLS-1$
			"deposited with the U.S. Copyright Office."; //$NON-NLS-1$

	/**
	 * Creates a CicsOnlineRegionDO for the given key.
	 *  
	 * @param key
	 * @return CicsOnlineRegionDO
	 * @throws DataObjectException
	 */
	public static CicsOnlineRegionDO getDataObject(DataObjectKey key)
			throws DataObjectException {
		return new CicsOnlineRegionDO(key);
	}

	/**
	 * Creates a new CicsOnlineRegionIA as a specified impact asset in the given
	 * project.
	 * 
	 * @param aDO the CICS online region data object represented by the impact asset
	 * @param project the impact project for which the impact asset is created
	 * @throws ImpactAnalysisException
	 */
	public CicsOnlineRegionIA(AssetDataObject aDO, ImpactProject project) 
			throws ImpactAnalysisException {
		// The flags are cleared after the super constructor, so they override whatever it set.
		super(aDO, project);
		// make sure component impact is discoverable,
		// but don't imply that this asset is in scope
		_inScopeSet = false;
		_inScopeOfAnalysis = false;
	}

	/**
	 * Discovers impacts to be reported on other impact assets, such as component impacts.
	 * Impacts discovered for the CICS online region include:
	 * impacted_cmpnt relationship to the CICS region's site
	 * 
	 * @param sourceImpact An Impact representing the impact of a particular
	 * source impact asset on this impact asset. The type may be direct impact
	 * or impacted component.
	 * @return Impact[] the Impacts discovered for the impact asset.
	 */
	public Impact[] getImpacts(Impact sourceImpact)
			throws DataObjectException, ImpactAnalysisException {

		List regionImpacts = new ArrayList();
		
		if (getContextProject().loggingOn()) {
			getContextProject().getAnalysis().log(" site for online region...");
		}
		// A region reports exactly one impact target, its site.
		SiteDO siteDO = getMyDataObject().getSiteDO();
		ImpactAsset siteIA = getContextProject().getSpecifiedImpactAsset(siteDO);
		
		// record a component impact on the region's site
		siteIA.recordImpact(sourceImpact, ImpactType.REF_IMPACTED_CMPNT,
				sourceImpact.isDirectImpact(), regionImpacts);
		
		// Holds whatever recordImpact added to the list, possibly nothing.
		return (Impact[]) regionImpacts.toArray(new Impact[0]);
	}
	
	/**
	 * Returns the potential scoping assets. Scoping
	 * allows an impact asset to be identified as out-of-scope when it is
	 * available, but does not impact or propagate impact to any other asset
	 * that depends on it, aside from other impact assets that it scopes in.
	 *  
	 * Call is overridden to return all assets for potentially-related
	 * applications.
	 *   
	 * @return ImpactAsset[] potential scoping assets, never null
	 * @throws ImpactAnalysisException
	 * @throws DataObjectException
	 */
	public ImpactAsset[] getPotentialScopingAssets()
			throws ImpactAnalysisException, DataObjectException {
		// Built once and cached. If a stop is requested mid-loop, the partial list is cached and
		// returned on every later call.
		if (_potentialScopingAssets == null) {
			_potentialScopingAssets = new LinkedList();
			// concentrate on associated applications
			ApplicationDO[] apps = getMyDataObject().getApplicationDOs();
			if (getContextProject().loggingOn()) {
				getContextProject().getAnalysis().log(
						"  cicsOnlineRegionIA.getPotentialScopingAssets: " 
						+ String.valueOf(apps.length)
						+ " applications for: " + this);
			}
			for (int j = 0; j < apps.length && !getContextProject().getAnalysis().stopRequested(); j++) {
				ApplicationDO appDO = apps[j];
				ImpactAsset appIA = getContextProject().getSpecifiedImpactAsset(appDO);
				_potentialScopingAssets.add(appIA);
			}
		}
		// Never null; with no applications the array is empty.
		return (ImpactAsset[]) _potentialScopingAssets.toArray(new ImpactAsset[0]);
	}

	/**
	 * Uses the superclass getDataObject() method and casts the result to
	 * CicsOnlineRegionDO.
	 * 
	 * @return the instance of the superclass DO field cast to CicsOnlineRegionDO
	 */
	private CicsOnlineRegionDO getMyDataObject() {
		return (CicsOnlineRegionDO) getDataObject();
	}
}
