package com.ibm.dmh.ia.assets;

import com.ibm.dmh.dataobj.AssetDataObject;
import com.ibm.dmh.dataobj.DataObjectException;
import com.ibm.dmh.dataobj.DataObjectKey;
import com.ibm.dmh.dataobj.zos.ApplicationDO;
import com.ibm.dmh.dataobj.zos.SiteDO;
import com.ibm.dmh.ia.Impact;
import com.ibm.dmh.ia.ImpactAnalysisException;
import com.ibm.dmh.ia.ImpactAsset;
import com.ibm.dmh.ia.ImpactAssetImpl;
import com.ibm.dmh.ia.ImpactProject;

import java.util.LinkedList;

/**
 * Asset Impact for a site.
 *
 * When this asset appears as the target of an impact, this class implements
 *    the appropriate impact handling. Equality is determined in the base class.
 */
public class SiteIA extends ImpactAssetImpl
{
    static final String copyright =
        "Licensed Material - Property of IBM\n" +
        "5655-D92\n" +
        "(C) Copyright IBM Corp. 2004\n" +
        "The source code for this program is not published or otherwise\n" +
        "divested of its trade secrets, irrespective of what has been\n" +
        "deposited with the U.S. Copyright Office.";

    /**
    * Construct a DataObject cover for this DataObject class.
    * @param key key of the asset's persistent data to retrieve
    * @return SiteDO
    * @throws DataObjectException if error looking up stored keys
    */
    public static SiteDO getDataObject(DataObjectKey  key)
        throws DataObjectException
    {
        // Static counterpart of SiteFactory.getDataObject; both wrap the key in a new SiteDO.
        return new SiteDO(key);
    }

    /**
     * Constructor.
     * @param aDO data object holding this asset's persistent data
     * @param project the context for this asset's analysis
     * @throws ImpactAnalysisException if error in forming the asset
     */
    public SiteIA(AssetDataObject aDO, ImpactProject project) throws
        ImpactAnalysisException
    {
        super(aDO, project);
        // Both scope flags start cleared, replacing whatever the base constructor set.
        _inScopeSet = false;
        _inScopeOfAnalysis = false;
    }

    /**
     * A site cannot be impacted, so no impacts are mapped onto related assets.
     *
     * @param sourceImpact   not used
     * @return Impact[] - always empty
     */
    public Impact[] getImpacts(Impact sourceImpact)
    {
        // A fresh empty array, never null, so impact propagation ends at a site: no related asset
        // receives an impact from it.
        return new Impact[0];
    }

/**
 * Assets that are not "within scope" of the analysis might be within
 * scope if there is some relationship to an in-scoped asset.  Get a list
 * of assets that are candidates for scoping the analysis, and we'll ask each
 * of those candidates if they are "in-scope" of the analysis.  Where the scope
 * candidates would be those assets "contained" by this asset.
 *
 * @return ImpactAsset[] the ImpactAssets of the applications of this site.
 * @throws ImpactAnalysisException
 * @throws DataObjectException
 */

public ImpactAsset[] getPotentialScopingAssets()
throws ImpactAnalysisException, DataObjectException
{
    // The list is built once per asset and cached. Later calls only copy it into a new array, so
    // callers cannot change the cache.
    if (_potentialScopingAssets == null)
    {
        _potentialScopingAssets = new LinkedList();
        // Add the contained assets to the list for this asset type.
        ApplicationDO[] apps = getMyDataObject().getApplicationDOs();
        if (getContextProject().loggingOn())
        {
            getContextProject().getAnalysis().log(new StringBuffer()
                .append("  siteIA.getPotentialScopingAssets: ")
                .append(String.valueOf(apps.length))
                .append(" applications: ")
                .append(this)
                .toString());
        }
        // apps must not be null, since its length is read here and in the logging. A stop request
        // ends the loop early, and the partly filled list stays cached, so later calls return only
        // the applications added before the stop.
        for (int i = 0;
             (i < apps.length) && !getContextProject().getAnalysis().stopRequested();
             i++)
        {
            ApplicationDO appDO = apps[i];
            // The project supplies the impact asset for each application, and that asset is what
            // gets cached, not the data object.
            ImpactAsset appIA = getContextProject().getSpecifiedImpactAsset(appDO);
            _potentialScopingAssets.add(appIA);
        }
    }
    return (ImpactAsset[])_potentialScopingAssets.toArray(new ImpactAsset[0]);
}

  /**
    * Convenience method, just casts to more specific type
    * @return SiteDO subclass of the AssetDataObject
    * @exception ClassCastException
    */
    private SiteDO getMyDataObject()
    {
        return (SiteDO) getDataObject();
    }

}
