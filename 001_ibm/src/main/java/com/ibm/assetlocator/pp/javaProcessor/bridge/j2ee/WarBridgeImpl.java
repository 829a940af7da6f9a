/*
 * Represents a web module and answers questions about what it contains: servlets and tags reached
 * through "Containment" links, and assets reached by URL or by servlet mapping. Servlets, tags,
 * context root and URL space are loaded on first use and cached in fields. The URL lookups pass
 * the war's URL space, read from the URL_SPACE column of its own table row, and turn the asset id
 * they get back into a JSP, class or servlet bridge chosen by its table. Persistence and
 * configuration failures are rethrown as DamagedResultException.
 */
package com.ibm.assetlocator.pp.javaProcessor.bridge.j2ee;

import com.ibm.assetlocator.javaProcessor.bridge.Component;
import com.ibm.assetlocator.javaProcessor.bridge.j2eeBridge.AssetNotFoundException;
import com.ibm.assetlocator.javaProcessor.bridge.j2eeBridge.DamagedResultException;
import com.ibm.assetlocator.javaProcessor.bridge.j2eeBridge.EarBridge;
import com.ibm.assetlocator.persistency.PersistencyHelperException;
import com.ibm.assetlocator.pp.AssetID;
import com.ibm.assetlocator.pp.javaProcessor.bridge.j2ee.ws5.Was5Util;
import com.ibm.assetlocator.tablemanagers.RefsManager;
import com.ibm.assetlocator.tablemanagers.ServletMappingManager;
import com.ibm.assetlocator.tablemanagers.TablesManager;
import com.ibm.assetlocator.tablemanagers.UrlMappingManager;
import com.ibm.assetlocator.util.ConfigException;
import com.ibm.assetlocator.util.ResourceIdentifier;
import com.ibm.dmh.db.DbUtil;
import com.ibm.dmh.msg.MsgMgr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 
 *	Implementation of WarBridge
 */
public class WarBridgeImpl extends ModuleBridgeImpl implements EarBridge.WarBridge
{
	private ServletBridge[] servlets ;

	private TagBridge[] tags ;

	private String contextRoot ;

	/**
	 * -1 means the value has not been read from the database yet.
	 */
	private short urlSpace = -1 ;

	public WarBridgeImpl(ResourceIdentifier resource, EarBridge parentEar)
	{
		super(resource, parentEar) ;
	}

	public String getName()
	{
		return getResourceValue("NAME") ;
	}

	public boolean getDelegationMode()
	{
		// Always passes null, so the result is the same for every war.
		return Was5Util.parseDelegation(null) ;
	}

	public ServletBridge[] getServlets()
	{
		if (servlets == null)
			try
				{
					/*
					 * Get the servlets that are contained in this war
					 */
					List servlets = RefsManager.getTargetAssetsForLinkTypeToTable(resource, "Containment", "DMH_SERVLET") ;
					// One slot per linked servlet; i moves forward together with the iterator in
					// the loop header.
					this.servlets = new ServletBridge[servlets.size()] ;
					int i = 0 ;
					for (Iterator servletsIt = servlets.iterator(); servletsIt.hasNext(); i++)
						{
							ResourceIdentifier servlet = (ResourceIdentifier) servletsIt.next() ;
							this.servlets[i] = new ServletBridgeImpl(this, servlet) ;
						}
				}
			catch (PersistencyHelperException e)
				{
					throw new DamagedResultException(e) ;
				}
			catch (ConfigException e)
				{
					throw new DamagedResultException(e) ;
				}

		// The local list declared inside the try block is out of scope here, so this returns the
		// cached array field.
		return servlets ;
	}

	public String getContextRoot()
	{
		if (contextRoot == null)
			contextRoot = getResourceValue("CONTEXT_ROOT") ;
		return contextRoot ;
	}

	public TagBridge[] getTags()
	{
		if (tags == null)
			try
				{
					/*
					 * Get the tags that are contained in this war
					 */
					List tagsBridge = new ArrayList() ;
					/*
					 * Get all the TagLibs that are contained in this war.
					 */
					List tagsLibs = RefsManager.getTargetAssetsForLinkTypeToTable(resource, "Containment", "DMH_TAGLIB") ;
					// Walks two levels, war to taglib to tag, so only tags inside a contained
					// taglib are collected, flattened into one list in taglib order.
					for (Iterator tagLibIt = tagsLibs.iterator(); tagLibIt.hasNext();)
						{
							ResourceIdentifier tagLibResource = (ResourceIdentifier) tagLibIt.next() ;
							// Get all the tags that are contained in this TagLib
							List tagList = RefsManager.getTargetAssetsForLinkTypeToTable(tagLibResource, "Containment", "DMH_TAG") ;
							for (Iterator tagIt = tagList.iterator(); tagIt.hasNext();)
								{
									ResourceIdentifier tag = (ResourceIdentifier) tagIt.next() ;
									tagsBridge.add(new TagBridgeImpl(tag, this)) ;
								}
						}

					// The array is sized to the list; a war with no tags caches an empty array,
					// which is non-null, so the lookup is not repeated.
					tags = (TagBridge[]) tagsBridge.toArray(new TagBridge[0]) ;

				}
			catch (PersistencyHelperException e)
				{
					throw new DamagedResultException(e) ;
				}
			catch (ConfigException e)
				{
					throw new DamagedResultException(e) ;
				}

		return tags ;
	}

	public Component getAssetForURL(String res) throws AssetNotFoundException
	{
		// The lookup fills this in, and its table id is read back below to choose the bridge type.
		AssetID resource = new AssetID((short) 0, 0) ;

		// A leading / is removed; the resource is then looked up
		// relative to the context root of this war.
		if (res.startsWith("/"))
			res = res.substring(1) ;

		try
			{
				// For example, context root "shop" and res "/cart.jsp" become "shop/cart.jsp"; an
				// unmapped URL returns null.
				if (!UrlMappingManager.getIdForUrl(getUrlSpace(), getContextRoot() + "/" + res, resource))
					return null ;
			}
		catch (PersistencyHelperException e)
			{
				throw new DamagedResultException(e) ;
			}
		catch (ConfigException e)
			{
				throw new DamagedResultException(e) ;
			}
		// Only the JSP and bytecode class tables give a bridge; any other table gives null.
		if (resource.getTableID() == TablesManager.getKeyForTable("DMH_JSP"))
			return new JspBridgeImpl(this, resource) ;
		else
			if (resource.getTableID() == TablesManager.getKeyForTable("DMH_BYTECODE_CLASS"))
				return new ClassBridgeImpl(resource) ;
			else
				return null ;
	}

	public Component getAssetForServletMapping(String res) throws AssetNotFoundException
	{
		AssetID resource = new AssetID((short) 0, 0) ;

		try
			{
				// Unlike getAssetForURL, res is passed as given, with no "/" stripped and no
				// context root added.
				if (!ServletMappingManager.getIdForUrl(getUrlSpace(), res, resource))
					return null ;
			}
		catch (PersistencyHelperException e)
			{
				throw new DamagedResultException(e) ;
			}
		catch (ConfigException e)
			{
				throw new DamagedResultException(e) ;
			}
		if (resource.getTableID() == TablesManager.getKeyForTable("DMH_JSP"))
			return new JspBridgeImpl(this, resource) ;
		// A mapping may point to a JSP or a servlet; any other table gives null.
		if (resource.getTableID() == TablesManager.getKeyForTable("DMH_SERVLET"))
			return new ServletBridgeImpl(this, resource) ;
		else
			return null ;
	}

	private short getUrlSpace() throws AssetNotFoundException
	{
		if (urlSpace == -1)
			{
				//get the Url space for the mapped resource
				Map map = new HashMap() ;
				// The row is keyed by this war's own asset id as a string, in the table named by
				// its table id without a schema.
				map.put("ASSET_ID", String.valueOf(resource.getId())) ;
				try
					{
						urlSpace = DbUtil.getTableShortValue(map, BaseImpl.getTableNoSchema(resource.getTableID()), "URL_SPACE") ;
					}
				catch (Exception e)
					{
						// Any failure of the read is reported with the war's id and table id;
						// urlSpace stays -1, so the next call reads again.
						throw new AssetNotFoundException(MsgMgr.dmh5910e(String.valueOf(resource.getId()), String.valueOf(resource.getTableID())), e) ;
					}

			}
		return urlSpace ;
	}

	protected boolean isExtractable()
	{
		return true ;
	}

}
