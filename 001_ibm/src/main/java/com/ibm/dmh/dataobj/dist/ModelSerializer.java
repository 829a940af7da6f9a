package com.ibm.dmh.dataobj.dist;

import com.ibm.dmh.dataobj.AssetDataObject;
import com.ibm.dmh.dataobj.DataObjectException;
import com.ibm.dmh.dataobj.DataObjectKey;
import com.ibm.dmh.dataobj.LinkDataObject;
import com.ibm.dmh.model2.AssetType;
import com.ibm.dmh.model2.LinkType;

/**
 * Interface to the serializer of all data objects.
 */
public interface ModelSerializer {

	/**
	 * Search for the assets of the given type whose attribute matches the given value.
	 * @param assetType
	 * @param attributeName
	 * @param attributeValue
	 * @param exactMatch
	 * @param assetLoadingStrategy
	 * @return a array of AssetDataObject that match the query
	 * @throws DataObjectException
	 */

	AssetDataObject[] getAssetDataObjects(AssetType assetType, String attributeName, String attributeValue, boolean exactMatch, LoadingStrategy assetLoadingStrategy) throws DataObjectException;

	/**
	 * Count only the assets that much the given values.
	 * @param assetType
	 * @param attributeName
	 * @param attributeValue
	 * @param wildcard
	 * @throws DataObjectException
	 */
	public int countMatchingDataObjects(AssetType assetType, String attributeName, String attributeValue, boolean wildcard) throws DataObjectException;

	/**
	 * Return the asset represtend by assetKey
	 * @param assetType
	 * @param assetKey
	 * @param assetLoadingStrategy
	 * @return AssetDataObject reppresting the asset.
	 * @throws DataObjectException
	 */
	AssetDataObject getAssetDataObject(AssetType assetType, DataObjectKey assetKey, LoadingStrategy assetLoadingStrategy) throws DataObjectException;

	/**
	 * Return the link represented by the given linkType and linkKey
	 * @param linkType
	 * @param linkKey
	 * @throws DataObjectException
	 */
	public LinkDataObject getLinkDataObject(LinkType linkType, DataObjectKey linkKey) throws DataObjectException;

	/**
	 * Return all the links related to asset (according to key)
	 * @param asset
	 */
	public LinkDataObject[] getLinkDataObjects(AssetDataObject asset) throws DataObjectException;

	/**
	 * Load the unloaded attribute attributeMetaData of dataObject.
	 * @param dataObject
	 * @param attributeMetaData
	 * @throws DataObjectException
	 */
	public void loadAttribute(DistDO dataObject, AttributeMetaData attributeMetaData) throws DataObjectException;

}
