/*
 * Represents an asset whose links are loaded from the active serializer and cached, with each
 * query built on that cache. getRelatedLinks(types, role) filters the cached links and getNumLinks
 * counts them. getRelatedDOs gathers the assets at the ends of the matching links into a set, so
 * each related asset appears once and this asset itself is left out.
 */
package com.ibm.dmh.dataobj.dist;

import com.ibm.dmh.dataobj.AssetDataObject;
import com.ibm.dmh.dataobj.DataObjectException;
import com.ibm.dmh.dataobj.DataObjectKey;
import com.ibm.dmh.dataobj.DataObjectMetaData;
import com.ibm.dmh.dataobj.LinkDataObject;
import com.ibm.dmh.dataobj.LinkEndRole;
import com.ibm.dmh.model2.LinkType;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * DistAssetDOImpl is a subclass of DistDOImpl for a particular asset. This implementation implements the functionality
 * for an AssetDataObject interface.
 */
public class DistAssetDOImpl extends DistDOImpl implements DistAssetDO {

	/**
	 * Stays null until the first getRelatedLinks call; once a non-null array is loaded, it is
	 * reused for the life of this object.
	 */
	private LinkDataObject[] links;

	/**
	 * constructs a new DistAssetDOImpl instance with the DataObjectMetaData metaData and the
	 * DataObjectKey key.
	 * 
	 */
	DistAssetDOImpl(DataObjectMetaData metaData, DataObjectKey key) {
		super(metaData, key);
	}

	public String getName() throws DataObjectException {
		return (String) getAttributeValue("NAME");
	}

	public AssetDataObject[] getRelatedDOs(String relationshipName) throws DataObjectException {
		LinkType type = LinkType.lookup(relationshipName);
		// A null role keeps matching links whichever end this asset is on.
		return getRelatedDOs(new LinkType[] { type }, null);
	}

	public AssetDataObject[] getRelatedDOs(LinkType[] linkType, LinkEndRole role) throws DataObjectException {

		// Calling getNumLinks here already fills the link cache, so the getRelatedLinks call below
		// does not go back to the serializer.
		Set related = new HashSet(getNumLinks());// cuts down on resize.

		LinkDataObject[] links = getRelatedLinks(linkType, role);
		for (int i = 0; i < links.length; i++) {
			AssetDataObject[] aDO = links[i].getRelatedAssets();
			for (int j = 0; j < aDO.length; j++) {
				// Ends equal to this asset are skipped, so only the other sides of each link are
				// returned.
				if (!aDO[j].equals(this)) {
					related.add(aDO[j]);
				}
			}
		}
		return (AssetDataObject[]) related.toArray(new AssetDataObject[0]);
	}

	public LinkDataObject[] getRelatedLinks() throws DataObjectException {
		if (links == null) {
			links = ModelSerializerFactory.getActiveSerializer().getLinkDataObjects(this);
		}
		return links;
	}

	public LinkDataObject[] getRelatedLinks(LinkType[] linkType, LinkEndRole role) throws DataObjectException {

		Set linkTypes = null;
		// A null type array means links of any type pass the filter.
		if (linkType != null) {
			linkTypes = new HashSet(linkType.length + 1);
			for (int i = 0; i < linkType.length; i++) {
				linkTypes.add(linkType[i]);
			}
		}

		LinkDataObject[] allLinks = getRelatedLinks();
		List relevantLinks = new LinkedList();

		for (int i = 0; i < allLinks.length; i++) {
			LinkDataObject lDo = allLinks[i];
			if (linkTypes == null || linkTypes.contains(lDo.getType())) {
				// When a role is given, only links in which this asset fills that role are kept.
				if (role == null) {
					relevantLinks.add(lDo);
				} else if (lDo.getAssetForRole(role) != null && lDo.getAssetForRole(role).equals(this)) {
					relevantLinks.add(lDo);
				}
			}
		}

		return (LinkDataObject[]) relevantLinks.toArray(new LinkDataObject[0]);
	}

	public int getNumLinks() throws DataObjectException {
		return getRelatedLinks().length;
	}

}
