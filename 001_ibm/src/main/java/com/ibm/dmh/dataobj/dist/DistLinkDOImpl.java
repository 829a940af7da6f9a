package com.ibm.dmh.dataobj.dist;

import com.ibm.assetlocator.util.AssertUtil;
import com.ibm.dmh.dataobj.AssetDataObject;
import com.ibm.dmh.dataobj.DataObjectException;
import com.ibm.dmh.dataobj.DataObjectKey;
import com.ibm.dmh.dataobj.DataObjectMetaData;
import com.ibm.dmh.dataobj.LinkDataObject;
import com.ibm.dmh.dataobj.LinkEndRole;
import com.ibm.dmh.model2.AssetType;
import com.ibm.dmh.model2.ObjectType;

import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.util.LinkedList;
import java.util.List;

/**
 * Resolved link implementation of data object, having 2 sides - first role (as read from the serialized) and second role.
 * The first is immediately resolved, while the second side is load on demand
 * 
 */
public class DistLinkDOImpl extends DistDOImpl implements LinkDataObject, DistDO {

	/**
	 * Strategy for loading the asset which in the other side of the link (the side different from
	 * the first contructor parameter).
	 */
	final LoadingStrategy strategy;

	/**
	 * Create new instance of the link, while the side of the current asset creating the instance is known.
	 * 
	 * @param asset
	 *            asset that trigger creation of this link
	 * @param role1
	 *            role of the current asset in the link
	 * @param role2
	 *            not loaded role of the second asset
	 * @param assetType2
	 *            type of 2nd asset
	 * @param assetKey2
	 *            key of 2nd asset
	 * @param linkMetaData
	 *            link metadata
	 * @param linkKey
	 *            link key to be created
	 * @param assetLoadingStrategy
	 *            strategy for loading the asset on the other side of the link
	 * @throws DataObjectException
	 *             if a role is not an attribute of the link metadata
	 */
	public DistLinkDOImpl(AssetDataObject asset, LinkEndRole role1, LinkEndRole role2, AssetType assetType2, DataObjectKey assetKey2, DataObjectMetaData linkMetaData, DataObjectKey linkKey, LoadingStrategy assetLoadingStrategy) throws DataObjectException {
		// Both ends are stored as loaded attributes, so getAttribute never asks the serializer for
		// them. The first end holds the asset; the second holds only its type and key.
		super(linkMetaData, linkKey);
		this.strategy = assetLoadingStrategy;
		LinkEnd end1 = new LinkEnd(asset);
		setLoadedAttributes(role1.getName(), end1);

		LinkEnd end2 = new LinkEnd(assetType2, assetKey2);
		setLoadedAttributes(role2.getName(), end2);
	}

	/**
	 * Returns the metadata of the link
	 * 
	 * @return the metadata of the link.
	 */
	private LinkDOMetaData getLinkMetaData() {
		return (LinkDOMetaData) getMetaData();
	}

	public AssetDataObject getAssetForRole(LinkEndRole role) throws DataObjectException {
		// A role the link type does not define gives null instead of the exception
		// getAttributeMetaData would throw.
		if (!getLinkMetaData().isLegalAttribute(role.getName())) {
			return null;
		}
		LinkEnd linkEnd = (LinkEnd) getAttributeValue(role.getName());
		return (linkEnd == null) ? null : linkEnd.getAsset();
	}

	public AssetDataObject[] getRelatedAssets() throws DataObjectException {
		List list = new LinkedList();

		// Every slot must be filled, as the constructor does for both link ends; an empty slot
		// throws NullPointerException here.
		for (int i = 0; i < attributes.length; i++) {
			if (attributes[i].metadata.type == AttributeMetaData.AttributeType.ATTRIBUTE_LINK_END) {
				// getAsset loads the other end if it is not in memory, so this call may reach the
				// store.
				list.add(((LinkEnd) attributes[i].getValue()).getAsset());
			}
		}

		return (AssetDataObject[]) list.toArray(new AssetDataObject[0]);
	}

	/**
	 * Inner class representing a link end, that loads the asset on demand. Only soft reference the asset.
	 */
	class LinkEnd {
		/**
		 * A soft reference lets the garbage collector drop the asset under memory pressure;
		 * getAsset then reloads it by type and key.
		 */
		private Reference asset;

		private DataObjectKey assetKey;

		private AssetType assetType;

		/**
		 * Create loaded link end from the given asset. The asset is used in the reference of this link end.
		 * 
		 * @param _asset
		 */
		LinkEnd(AssetDataObject _asset) {
			this(_asset.getType(), _asset.getKey());
			this.asset = new SoftReference(_asset);
		}

		/**
		 * Creates an unloaded link end. Here the key is known but no asset object
		 * 
		 * @param _assetType
		 * @param _assetKey
		 */
		LinkEnd(ObjectType _assetType, DataObjectKey _assetKey) {
			this.assetKey = _assetKey;
			// Link ends may only point at asset types.
			AssertUtil.pre(_assetType instanceof AssetType);
			this.assetType = (AssetType) _assetType;
		}

		/**
		 * Returns the asset of this link. Load on demand.
		 * 
		 * @return asset of this link.
		 * @throws DataObjectException
		 */
		AssetDataObject getAsset() throws DataObjectException {
			// Synchronized so concurrent callers do not each load the asset.
			synchronized (this) {
				AssetDataObject aDo = (asset == null) ? null : (AssetDataObject) asset.get();
				if (aDo == null) {
					aDo = ModelSerializerFactory.getActiveSerializer().getAssetDataObject(assetType, assetKey, strategy);
					asset = new SoftReference(aDo);
				}
				return aDo;
			}
		}
	}
}
