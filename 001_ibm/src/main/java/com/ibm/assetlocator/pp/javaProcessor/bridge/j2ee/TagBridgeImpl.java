/*
 * Represents one tag asset inside a war: it reads the tag's class and TEI class names from
 * resource values and resolves the physical ids of both classes through link lookups in
 * RefsManager. isSame matches a file location against either id and keeps the ids in fields, so
 * later calls skip lookups that already succeeded. The war passed to the constructor is returned
 * as the containing component.
 */
package com.ibm.assetlocator.pp.javaProcessor.bridge.j2ee;

import com.ibm.assetlocator.LinksTypes;
import com.ibm.assetlocator.javaProcessor.bridge.Component;
import com.ibm.assetlocator.javaProcessor.bridge.j2eeBridge.AssetNotFoundException;
import com.ibm.assetlocator.javaProcessor.bridge.j2eeBridge.EarBridge;
import com.ibm.assetlocator.javaProcessor.utils.FileLocation;
import com.ibm.assetlocator.tablemanagers.RefsManager;
import com.ibm.assetlocator.util.ResourceIdentifier;
import com.ibm.dmh.msg.MsgMgr;

import java.util.Iterator;

/**
 * 
 * Implementation of a TagBridge.
 * 
 */
public class TagBridgeImpl extends ComponentImpl implements EarBridge.WarBridge.TagBridge
{
	/**
	 * Zero means not yet resolved; it stays zero when no "Tag To Class" link exists, so that
	 * lookup is repeated on every call to isSame.
	 */
	private int classPhysicalId ;

	/**
	 * Set to -1 when no "Tag To TEI" link exists, which stops the TEI lookup from being repeated.
	 */
	private int teiPhysicalId ;

	private String className ;

	private String teiName ;

	private EarBridge.WarBridge parentWar ;

	/**
	 * Constructor
	 * @param resource
	 * @param parentWar
	 */
	public TagBridgeImpl(ResourceIdentifier resource, EarBridge.WarBridge parentWar)
	{
		super(resource) ;
		this.parentWar = parentWar ;
	}

	public String getClassName()
	{
		if (className == null)
			className = getResourceValue("CLASS") ;

		return className ;
	}

	public String getTeiName()
	{
		if (teiName == null)
			teiName = getResourceValue("TEICLASS") ;

		return teiName ;
	}

	public boolean isSame(FileLocation fileLoc) throws AssetNotFoundException
	{
		try
			{
				//Get the class physical id
				if (classPhysicalId == 0)
					{
						/*
						 * Get the target asset for "Tag To Class" 
						 */
						Iterator it = RefsManager.getTargetAssetsForLinkSubType(resource, LinksTypes.LINK_TAG_BYTECODE_CLASS).iterator() ;
						if (it.hasNext())
							{
								ResourceIdentifier id = (ResourceIdentifier) it.next() ;
								classPhysicalId = getPhysicalID(id.getId(), id.getTableID()) ;

								// More than one linked class means the tag can't be tied to one
								// class, so the match fails with the file location in the message.
								if (it.hasNext())
									throw new AssetNotFoundException(MsgMgr.dmh5900e(fileLoc.toString())) ;
							}
					}

				//Get the TEI physical id 
				if (teiPhysicalId == 0)
					{
						/*
						 * Get the target asset for "Tag To TEI" 
						 */
						Iterator it = RefsManager.getTargetAssetsForLinkSubType(resource, LinksTypes.LINK_TAG_TEI_CLASS).iterator() ;
						if (it.hasNext())
							{
								ResourceIdentifier id = (ResourceIdentifier) it.next() ;
								teiPhysicalId = getPhysicalID(id.getId(), id.getTableID()) ;

								if (it.hasNext())
									throw new AssetNotFoundException(MsgMgr.dmh5900e(fileLoc.toString())) ;
							}
						else
							teiPhysicalId = -1 ;

					}

				// The class id is tried first and the TEI id only if that fails; a TEI id of -1 is
				// passed through unchanged.
				return isSame(fileLoc, classPhysicalId) || isSame(fileLoc, teiPhysicalId) ;
			}
		catch (Exception e)
			{
				// Every failure is wrapped here, including an AssetNotFoundException thrown above,
				// which ends up as the cause of a new one.
				throw new AssetNotFoundException(e) ;
			}
	}

	/**
	 * Tags are never extracted on their own.
	 */
	protected boolean isExtractable()
	{
		return false ;
	}

	public Component getContainedComponent()
	{
		return parentWar ;
	}

}
