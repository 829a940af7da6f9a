/*
 * Generic z/OS impact asset that never passes impacts on, since getImpacts always returns an empty
 * array. Its potential scoping assets are the file assets of a GenericDO data object; any other
 * data object yields none. The list is built on the first request and cached in the inherited
 * field.
 */
package com.ibm.dmh.ia.assets;

import com.ibm.dmh.dataobj.AssetDataObject;
import com.ibm.dmh.dataobj.DataObjectException;
import com.ibm.dmh.dataobj.zos.FileDO;
import com.ibm.dmh.dataobj.zos.GenericDO;
import com.ibm.dmh.ia.Impact;
import com.ibm.dmh.ia.ImpactAnalysisException;
import com.ibm.dmh.ia.ImpactAsset;
import com.ibm.dmh.ia.ImpactAssetImpl;
import com.ibm.dmh.ia.ImpactProject;

import java.util.Iterator;
import java.util.LinkedList;

public class ZosIA extends ImpactAssetImpl implements ImpactAsset
{
	public ZosIA( AssetDataObject dataObj, ImpactProject project ) throws ImpactAnalysisException {
		super( dataObj, project );
		// Scope state starts unset and out of scope.
		_inScopeSet = false;
		_inScopeOfAnalysis = false;
	}

	/**
	 * @see ImpactAsset#getImpacts(Impact)
	 */
	public Impact[] getImpacts( Impact sourceImpact ) 
	{
		// The source impact is ignored; the analysis goes no further from this asset.
		return new Impact[0];
	}

	
	/**
	 * @return potential scoping assets for the resource: the files of a generic asset, otherwise none
	 */
	public ImpactAsset[] getPotentialScopingAssets()
	throws ImpactAnalysisException, DataObjectException
	{
		// Built once; later calls return the cached list, including an empty one or one cut short
		// by a stop request.
		if(_potentialScopingAssets == null)
		{
			_potentialScopingAssets = new LinkedList();
			AssetDataObject myDO = getDataObject();
			// Any other data object type leaves the cached list empty.
			if(myDO instanceof GenericDO)
			{
				GenericDO myGenericDO = (GenericDO)myDO;
				if(getContextProject().loggingOn())
					getContextProject().getAnalysis().log("  ZosIA.getPotentialScopingAssets: "
							+String.valueOf(myGenericDO.getFiles().size())
							+" files for asset: "+this);
				// Checked before each file, so a stop request keeps only the files added so far.
				for(Iterator filesI = myGenericDO.getFiles().iterator();
					filesI.hasNext() && !getContextProject().getAnalysis().stopRequested();)
				{
					FileDO fileDO = (FileDO)filesI.next();
					ImpactAsset fileIA = getContextProject().getSpecifiedImpactAsset(fileDO);
					_potentialScopingAssets.add(fileIA);
				}
			}
		}
		// An empty list gives a zero-length array rather than null.
		return (ImpactAsset[])_potentialScopingAssets.toArray(new ImpactAsset[0]);
	}
}
