package com.ibm.dmh.ia;

import com.ibm.dmh.dataobj.AssetDataObject;
import com.ibm.dmh.dataobj.DataObjectException;
import com.ibm.dmh.dataobj.DataObjectKey;
import com.ibm.dmh.model2.AssetType;

import java.util.List;

/**
 * An asset as seen by impact analysis. It records impacts against a context project and can report
 * the assets that scope it.
 */
public interface ImpactAsset {
	static final String copyright = "Licensed Material - Property of Example Company\n5655-D92\n(C) Copyright Example Company 2004\nThe source code for this program is not published or otherwise\ndivested of its trade secrets, irrespective of what has been\ndeposited with the U.S. Copyright Office.";

	/**
	 * Creates an impact on this asset that comes from parent.
	 */
	public Impact createImpact( Impact parent, ImpactType impactType, boolean bValue);
	/**
	 * Declared here so that implementations compare by asset identity.
	 */
	public boolean equals(Object o);
	public ImpactProject getContextProject();
	public AssetDataObject getDataObject();
	public String getHashString();
	
	
	public Impact[] getImpacts( Impact fromResource) throws DataObjectException, ImpactAnalysisException;
	public Impact[] getCompositeAppImpacts( Impact fromResource) throws DataObjectException, ImpactAnalysisException;
	
	/**
	 * This method retrieves the assets that, if changed, cause this asset to disappear, not
	 * just to change.  For example, if this asset's task identifier can be changed, and a certain
	 * job scheduled by that job name will not run as a result (a negative impact), then that job
	 * name is the implicit scoping asset, that causes this asset (present) not to be impacted to
	 * appear (not to exist).
	 */
	public ImpactAsset[] getImplicitScopingAssets() throws DataObjectException, ImpactAnalysisException;
	public DataObjectKey getKey();
	
	/**
	 * This method retrieves the assets that, if changed, cause this asset to appear (exist),
	 * or not to disappear.  For example, if this asset is a job name, and certain promotion
	 * criteria schedule a job by that job name, and these criteria can be changed without
	 * the job not running as a result, then that criteria (promotion) identifier or name is
	 * the asset (present) that, if changed, causes this job name not to be impacted, or to appear.
	 */
	public ImpactAsset[] getPotentialScopingAssets() throws ImpactAnalysisException, DataObjectException;
	public AssetType getType() throws ImpactAnalysisException;

	/**
	 * Tells whether this asset is part of the current analysis.
	 */
	boolean inScopeOfAnalysis() throws ImpactAnalysisException, DataObjectException;

	void setInScopeOfAnalysis( boolean inScope) throws ImpactAnalysisException, DataObjectException;

	/**
	 * Records an impact reached from the given impact, with parents holding the impacts along the
	 * path to it.
	 */
	Impact recordImpact( Impact from, ImpactType impactType, boolean bValue, List parents) throws ImpactAnalysisException, DataObjectException;

	Impact recordImpact( Impact.ImpactInfo info, List parents) throws ImpactAnalysisException, DataObjectException;

	/**
	 * Sets the project used as context by createImpact and recordImpact.
	 */
	void setContextProject( ImpactProject project);


}
