/*
 * Asset data object for the dist implementation that can navigate its links. It returns all
 * related links, links filtered by link types and role, the related objects reached through those
 * links, and a link count.
 */
package com.ibm.dmh.dataobj.dist;

import com.ibm.dmh.dataobj.AssetDataObject;
import com.ibm.dmh.dataobj.DataObjectException;
import com.ibm.dmh.dataobj.LinkDataObject;
import com.ibm.dmh.dataobj.LinkEndRole;
import com.ibm.dmh.model2.LinkType;

public interface DistAssetDO
	extends AssetDataObject, DistDO
{
	public LinkDataObject[] getRelatedLinks() throws DataObjectException;

	public LinkDataObject[] getRelatedLinks(LinkType[] target, LinkEndRole role)
		throws DataObjectException;
		
	public AssetDataObject[] getRelatedDOs(LinkType[] target, LinkEndRole role)
		throws DataObjectException;
	
	public int getNumLinks() throws DataObjectException;
}
