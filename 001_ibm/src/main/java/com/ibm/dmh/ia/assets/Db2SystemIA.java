package com.ibm.dmh.ia.assets;

import com.ibm.dmh.dataobj.AssetDataObject;
import com.ibm.dmh.dataobj.DataObjectException;
import com.ibm.dmh.dataobj.DataObjectKey;
import com.ibm.dmh.dataobj.zos.ApplicationDO;
import com.ibm.dmh.dataobj.zos.Db2SystemDO;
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
 * Represents the ImpactAsset for a Db2 system.
 */
public class Db2SystemIA extends ImpactAssetImpl {
	static final String copyright = "Licensed Material - Property of Example Corp\n5655-D92\n(C) Copyright Example Corp 2004\nThe source code for this program is not published or otherwise\ndivested of its trade secrets, irrespective of what has been\ndeposited with the U.S. Copyright Office.";

	/**
	 * Creates the data object for the given key.
	 * 
	 * @param key
	 * @return the Db2 system data object
	 * @throws DataObjectException
	 */
	public static Db2SystemDO getDataObject(DataObjectKey key)
			throws DataObjectException {
		return new Db2SystemDO(key);
	}

	public Db2SystemIA(AssetDataObject dataObj, ImpactProject project)
			throws ImpactAnalysisException {
		super(dataObj, project);
		_inScopeSet = false;
		_inScopeOfAnalysis = false; // db2 systems are not in scope for analysis
	}

	/*
	 * @see com.ibm.dmh.ia.ImpactAsset#getImpacts(com.ibm.dmh.ia.Impact)
	 */
	public Impact[] getImpacts(Impact sourceImpact) throws DataObjectException,
			ImpactAnalysisException {
		List impacts = new ArrayList();

		if (this.getContextProject().loggingOn()) {
			this.getContextProject().getAnalysis().log(
					" site for Db2 system...");
		}
		SiteDO siteDO = getMyDataObject().getSiteDO();
		ImpactAsset siteIA = this.getContextProject().getSpecifiedImpactAsset(
				siteDO);
		siteIA.recordImpact(sourceImpact, ImpactType.REF_IMPACTED_CMPNT,
				sourceImpact.isDirectImpact(), impacts);

		return (Impact[]) impacts.toArray(new Impact[0]);
	}

	/*
	 * This is declared here to override ImpactAssetImpl. The applications of
	 * this Db2 system are the potential scoping assets.
	 * 
	 * @see com.ibm.dmh.ia.ImpactAssetImpl#getPotentialScopingAssets()
	 */
	public ImpactAsset[] getPotentialScopingAssets()
			throws ImpactAnalysisException, DataObjectException {
		if (_potentialScopingAssets == null) {
			_potentialScopingAssets = new LinkedList();
			// only applications that reference the db2 system are
			// potential scope assets.
			ApplicationDO[] apps = getMyDataObject().getApplicationDOs();
			if (this.getContextProject().loggingOn()) {
				this.getContextProject().getAnalysis().log(
						"  db2SystemIA.getPotentialScopingAssets: "
								+ String.valueOf(apps.length) + " applications: "
								+ this);
			}
			for (int i = 0; i < apps.length
					&& !(getContextProject().getAnalysis().stopRequested()); i++) {
				ApplicationDO appDO = apps[i];
				ImpactAsset appIA = this.getContextProject()
						.getSpecifiedImpactAsset(appDO);
				_potentialScopingAssets.add(appIA);
			}
		}
		return (ImpactAsset[]) _potentialScopingAssets
				.toArray(new ImpactAsset[0]);
	}

	/**
	 * Get the data object associated with this ImpactAsset.
	 * 
	 * @return the Db2 system data object
	 */
	private Db2SystemDO getMyDataObject() {
		return (Db2SystemDO) this.getDataObject();
	}

}
