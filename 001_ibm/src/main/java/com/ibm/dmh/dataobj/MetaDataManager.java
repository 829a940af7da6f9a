/*
 * Hands out one metadata object per object type. It builds the object on first request and caches
 * it in a static map, so later calls for the same type get the same instance. Asset types get
 * AssetDOMetaData and link types get LinkDOMetaData; any other type raises an exception.
 */
package com.ibm.dmh.dataobj;

import com.ibm.dmh.dataobj.dist.AssetDOMetaData;
import com.ibm.dmh.dataobj.dist.LinkDOMetaData;
import com.ibm.dmh.model2.AssetType;
import com.ibm.dmh.model2.LinkType;
import com.ibm.dmh.model2.ObjectType;
import com.ibm.dmh.msg.MsgMgr;

import java.util.HashMap;
import java.util.Map;

public class MetaDataManager
{
	/**
	 * Return the singleton instance for the given <code>ObjectType</code>.
	 **/	
	public static final DataObjectMetaData getMetaData(ObjectType type) throws DataObjectException
	{
		DataObjectMetaData metadata = (DataObjectMetaData)metaDataObjects.get(type);
		if ( metadata == null )
		{
			if ( type instanceof AssetType )
			{
				metadata = new AssetDOMetaData(type);
			}
			else if ( type instanceof LinkType )
			{
				metadata = new LinkDOMetaData((LinkType)type);
			}
			else
			{
				throw new DataObjectException
					(MsgMgr.dmh5246e(type.name));
			}
				// This is reached only after construction succeeds, so a type that was rejected is
				// never cached.
				metaDataObjects.put(type, metadata);
		}
		return metadata;
	}
	
	// Private constructor
	private MetaDataManager()
	{
	}
	
	// Cache of metadata objects per object type
	private static Map metaDataObjects = new HashMap();
}
