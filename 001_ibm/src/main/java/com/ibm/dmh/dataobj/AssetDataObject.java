package com.ibm.dmh.dataobj;

/**
 * An asset of the repository: a data object with a name that can be navigated to its related
 * assets.
 */
public interface AssetDataObject
	extends DmhDataObject
{
	/**
	 * Return the name of this asset.
	 */
	public String getName() throws DataObjectException;

	/**
	 * Return the data objects of the assets related to this one by the named relationship.
	 */
	public AssetDataObject[] getRelatedDOs(String relationshipName) throws DataObjectException;
}
