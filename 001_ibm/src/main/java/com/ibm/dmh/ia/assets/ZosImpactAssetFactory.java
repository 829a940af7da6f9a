/*
 * Factory that turns z/OS data objects into ZosIA impact assets. Only
 * getImpactAsset(AssetDataObject, ImpactProject) returns a result; each of the other four methods
 * throws ImpactAnalysisException naming the class and the method called.
 */
package com.ibm.dmh.ia.assets;

import com.ibm.dmh.dataobj.AssetDataObject;
import com.ibm.dmh.dataobj.DataObjectException;
import com.ibm.dmh.dataobj.DataObjectKey;
import com.ibm.dmh.ia.ImpactAnalysisException;
import com.ibm.dmh.ia.ImpactAsset;
import com.ibm.dmh.ia.ImpactAssetFactory;
import com.ibm.dmh.ia.ImpactProject;
import com.ibm.dmh.msg.MsgMgr;

/**
 * An impact asset factory for z/OS assets. Note: some of the methods in this factory are unimplemented
 * and throw an ImpactAnalysisException.
 */
public class ZosImpactAssetFactory extends ImpactAssetFactory
{
	public ImpactAsset[] getAllAssetsMatching(String filter, ImpactProject project)
			throws ImpactAnalysisException, DataObjectException 
	{
		// The message is the MsgMgr.dmh5810e text for this class name followed by the method
		// signature, so the exception shows which entry point was reached.
		throw new ImpactAnalysisException(MsgMgr.dmh5810e(this.getClass().getName())+".getAllAssetsMatching(...)");
	}

	public AssetDataObject getDataObject(DataObjectKey key) throws ImpactAnalysisException, DataObjectException 
	{
		// Lookup by key always ends in this exception here.
		throw new ImpactAnalysisException(MsgMgr.dmh5810e(this.getClass().getName())+".getDataObject(DataObjectKey)");
	}

	public ImpactAsset getImpactAsset(DataObjectKey key, ImpactProject project)
			throws ImpactAnalysisException, DataObjectException 
	{
		throw new ImpactAnalysisException(MsgMgr.dmh5810e(this.getClass().getName())+".getImpactAsset(DataObjectKey,...)");
	}

	/**
	 * Makes a new ZosIA on every call; nothing is cached, so two calls for the same data object
	 * give two distinct assets.
	 */
	public ImpactAsset getImpactAsset(AssetDataObject dataObject, ImpactProject project)
			throws ImpactAnalysisException {
		return new ZosIA(dataObject, project);
	}

	public int howManyAssetsMatch(String filter) throws ImpactAnalysisException 
	{
		// Throws instead of returning a count.
		throw new ImpactAnalysisException(MsgMgr.dmh5810e(this.getClass().getName())+".howManyAssetsMatch(...)");
	}
}
