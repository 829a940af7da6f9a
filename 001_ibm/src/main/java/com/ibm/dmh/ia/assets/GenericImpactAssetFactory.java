package com.ibm.dmh.ia.assets;

import com.ibm.dmh.dataobj.AssetDataObject;
import com.ibm.dmh.dataobj.DataObjectException;
import com.ibm.dmh.dataobj.DataObjectKey;
import com.ibm.dmh.dataobj.zos.GenericDO;
import com.ibm.dmh.ia.ImpactAnalysisException;
import com.ibm.dmh.ia.ImpactAsset;
import com.ibm.dmh.ia.ImpactAssetFactory;
import com.ibm.dmh.ia.ImpactProject;
import com.ibm.dmh.model2.AssetType;
import com.ibm.dmh.msg.MsgMgr;

/**
 * A subclass of ImpactAssetFactory that knows how to create instances of ZosIA
 * for generic assets.
 * 
 */
public class GenericImpactAssetFactory extends ImpactAssetFactory {

	static final String copyright = "Licensed Material - Property of Acme\n"
			+ "5655-D92\n"
			+ "(C) Copyright Acme Corp. 2004\n"
			+ "The source code for this program is not published or otherwise\n"
			+ "divested of its trade secrets, irrespective of what has been\n"
			+ "deposited with the U.S. Copyright Office.";

	/**
	 * Every GenericDO from this factory gets this asset type.
	 */
	private AssetType _assetType;

	/**
	 * Creates a new GenericImpactAssetFactory.
	 */
	public GenericImpactAssetFactory(AssetType assetType) {
		super();
		_assetType = assetType;
	}

	/**
	 * Not supported by this factory; always throws.
	 * 
	 * @param filter A filter pattern to match applicable names.
	 * @param project The project to which these assets would belong.
	 * @exception ImpactAnalysisException Always raised.
	 */
	public ImpactAsset[] getAllAssetsMatching(String filter, ImpactProject project)
			throws ImpactAnalysisException, DataObjectException {
		// Name lookups are not supported here. The message names this class and method.
		throw new ImpactAnalysisException(new StringBuffer().append(
				MsgMgr.dmh5810e(getClass().getName())).append(
				".getAllAssetsMatching(...)").toString());
	}

	/**
	 * Gets the DataObject for the given key value.
	 * 
	 * @param key The unique identity of the desired DataObject.
	 * @return The requested DataObject.
	 */
	public AssetDataObject getDataObject(DataObjectKey key) throws ImpactAnalysisException,
		DataObjectException {
		// The factory's asset type is attached to every data object, so each asset type needs its
		// own factory.
		return new GenericDO(key, _assetType);
	}

	/**
	 * Not supported by this factory; always throws.
	 * 
	 * @param key An identifier that locates a data object in the DMH model.
	 * @param project The project to which this asset would belong.
	 * @exception ImpactAnalysisException Always raised.
	 */
	public ImpactAsset getImpactAsset(DataObjectKey key, ImpactProject project)
		throws ImpactAnalysisException, DataObjectException {

		// Lookup by key is not supported. Callers get the data object from getDataObject and then
		// use the AssetDataObject overload.
		throw new ImpactAnalysisException(new StringBuffer().append(
				MsgMgr.dmh5810e(getClass().getName())).append(
				".getImpactAsset(DataObjectKey,...)").toString());
	}

	/**
	 * Returns a ZosIA for the given data object.
	 * 
	 * @param dataObject A data object in the DMH model.
	 * @param project The project to which this asset will belong.
	 * @return An ImpactAsset representing the same database object.
	 */
	public ImpactAsset getImpactAsset(AssetDataObject dataObject, ImpactProject project)
			throws ImpactAnalysisException {
		// Every generic asset becomes a ZosIA, whatever its asset type.
		return new ZosIA(dataObject, project);
	}

	/**
	 * Not supported by this factory; always throws.
	 * 
	 * @param filter The filter used to qualify the asset name.
	 * @exception ImpactAnalysisException Always raised.
	 */
	public int howManyAssetsMatch(String filter) throws ImpactAnalysisException {
		// Counting is not supported by this factory and always fails.
		throw new ImpactAnalysisException(new StringBuffer().append(
				MsgMgr.dmh5810e(getClass().getName())).append(
				".howManyAssetsMatch(...)").toString());
	}
}
