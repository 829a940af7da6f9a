/*
 * Loads asset and link data objects from persistence tables through a PersistencyHelper obtained
 * once in the constructor. Asset lookups check AssetDataObjectRegister first and query the asset's
 * main table only on a miss. The new object is then registered and its loaded attributes are
 * filled. Property searches get matching ids from QueryService and then read the rows for those
 * ids. Links are built on each call from the containment, references and hierarchy tables, reading
 * each table once with the asset as source and once with it as target.
 */
package com.ibm.dmh.dataobj.dist;

import com.ibm.assetlocator.crawler.persistencyObjects.PhysicalResourceDO;
import com.ibm.assetlocator.persistency.PersistencyFilter;
import com.ibm.assetlocator.persistency.PersistencyFilterUnit;
import com.ibm.assetlocator.persistency.PersistencyHelper;
import com.ibm.assetlocator.persistency.PersistencyHelperException;
import com.ibm.assetlocator.persistency.PersistencyHelperManager;
import com.ibm.assetlocator.tablemanagers.RefsManager;
import com.ibm.assetlocator.tablemanagers.RefsTableManager;
import com.ibm.dmh.dataobj.AssetDataObject;
import com.ibm.dmh.dataobj.AssetDataObjectRegister;
import com.ibm.dmh.dataobj.DataObjectException;
import com.ibm.dmh.dataobj.DataObjectKey;
import com.ibm.dmh.dataobj.DataObjectKeyImpl;
import com.ibm.dmh.dataobj.DataObjectMetaData;
import com.ibm.dmh.dataobj.LinkDataObject;
import com.ibm.dmh.dataobj.LinkEndRole;
import com.ibm.dmh.dataobj.MetaDataManager;
import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.dmh.model2.AssetType;
import com.ibm.dmh.model2.LinkType;
import com.ibm.dmh.msg.MsgMgr;
import com.ibm.dmh.msg.WsaaException;
import com.ibm.dmh.msg.WsaaMessage;
import com.ibm.dmh.ui.QueryService;
import com.ibm.dmh.ui.SqlQueryInfoList;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public final class DbModelSerializer
    implements ModelSerializer
{
    DbModelSerializer() throws DataObjectException
    {
        try
        {
            ph = PersistencyHelperManager.getPersistencyHelper();
        }
        catch (PersistencyHelperException e)
        {
            // A helper failure is wrapped, so callers only ever handle DataObjectException.
            throw new DataObjectException(e);
        }
    }

    /**
     * @see ModelSerializer#countMatchingDataObjects(AssetType, String, String, boolean)
     */
    public int countMatchingDataObjects(AssetType type, String searchProps, String searchVals, boolean caseInsensitiveMatch)
        throws DataObjectException
    {
        // A null or whitespace-only search value clears the property list before the lookup runs.
        if (searchVals == null || searchVals.trim().equals(""))
            searchProps = null;
        try {
            // The count is the length of the id array the lookup returns.
            return QueryService.doIdLookupQuery(type, searchProps, searchVals, caseInsensitiveMatch, 0, 0, new SqlQueryInfoList()).length;
        } catch (WsaaException e) {
            throw new DataObjectException(e); 
        }
    }

    /**
     * @see ModelSerializer#getAssetDataObject(AssetType, DataObjectKey, LoadingStrategy)
     */
    public AssetDataObject getAssetDataObject(AssetType type, DataObjectKey key, LoadingStrategy loadingStrategy)
        throws DataObjectException
    {
        // A registered object is returned as is, so each key maps to one live instance and the
        // table is not read again.
        DistAssetDOImpl aDO = (DistAssetDOImpl) AssetDataObjectRegister.getDataObject(type, key);
        if (aDO == null)
        {
            /* load the name and physical id, and created item */
            Map map = new HashMap(3);
            map.put("ASSET_ID",key.getId(1));
        	String[] columns;
        	// The column list depends on the type, and its order fixes the asset[] indexes read
        	// below. A bytecode class reads NAME, PHYSICAL_ID and PACKAGE; an unfound target reads
        	// NAME only; any other type reads NAME and PHYSICAL_ID.
        	if ( type.equals(AssetType.lookup("DMH_BYTECODE_CLASS")) )
        	{
        		columns = new String[] {"NAME", "PHYSICAL_ID", "PACKAGE"};
            }
        	else if ( type.equals(AssetType.lookup("DMH_UNFOUND_TARGET")) )
        	{
        		columns = new String[] {"NAME"};
        	}
        	else
        	{
        		columns = new String[] {"NAME","PHYSICAL_ID"};
        	}

			Object[] asset;
			try 
			{
				asset = ph.getTableValues(map, ph.getTableByName(type.mainTable), columns);
			}
			catch (PersistencyHelperException e) 
			{
				throw new DataObjectException(e);
			}

            // A null row means the main table has no asset with this id. The error names the id
            // and the type.
            if (asset == null)
            {
                WsaaMessage msg = MsgMgr.dmh5238e(String.valueOf(key.getId(1)), type.name);
                throw new DataObjectException(msg);
            }
            
            // The object returned by registerDataObject is the one kept and returned.
            aDO = (DistAssetDOImpl) AssetDataObjectRegister.registerDataObject(new DistAssetDOImpl(MetaDataManager.getMetaData(type), key));
			aDO.setLoadedAttributes("NAME", asset[0]);
			// An unfound target has only asset[0], so PHYSICAL_ID is left unset for it.
			if ( !type.equals(AssetType.lookup("DMH_UNFOUND_TARGET")) )
			{
				aDO.setLoadedAttributes("PHYSICAL_ID", asset[1]);
			}
        	if ( type.equals(AssetType.lookup("DMH_BYTECODE_CLASS")) )
    		{
    			aDO.setLoadedAttributes("PACKAGE", asset[2]);
    		}
        }
        return aDO;
    }
    /**
     * @see ModelSerializer#getAssetDataObjects(AssetType, String, String, boolean, LoadingStrategy)
     */
	public AssetDataObject[] getAssetDataObjects(AssetType type, String searchProps, String searchVals, boolean caseInsensitiveMatch, LoadingStrategy loadingStrategy) throws DataObjectException
	{
        // The metadata is fetched once and shared by every object created in the loop.
        DataObjectMetaData metadata = MetaDataManager.getMetaData(type);

        Iterator it;
		try
		{
            // With no search value, every row of the type's main table is read.
            if (searchVals == null || searchVals.trim().equals(""))
               it = ph.getAllTableValues(null, ph.getTableByName(type.mainTable), new String[] {"ASSET_ID","NAME","PHYSICAL_ID"}, false);
            else {
                // Ids come back as strings and are parsed for an IN filter; for example,
                // {"12","40"} becomes ASSET_ID IN (12, 40). A non-numeric id raises
                // NumberFormatException, which is wrapped below.
                String[] results = QueryService.doIdLookupQuery(type, searchProps, searchVals, caseInsensitiveMatch, 0,0, new SqlQueryInfoList());
				List intResults = new LinkedList();
				for (int i = 0; i < results.length; i++)
					intResults.add(Integer.valueOf(results[i]));
				PersistencyFilter pf = new PersistencyFilter("AND");
				
				PersistencyFilterUnit pfu = new PersistencyFilterUnit("ASSET_ID", "IN", intResults);
				pf.add(pfu);
				it = ph.getAllTableValues(ph.getTableByName(type.mainTable), pf, new String[] {"ASSET_ID","NAME","PHYSICAL_ID"}, false);
            }
		}
		catch (WsaaException e)
		{
            throw new DataObjectException(e);
		} catch (NumberFormatException e) {
		    throw new DataObjectException(e);
        }

        List dos = new LinkedList();
		// A null iterator is treated as no rows, which yields an empty array.
		while (it != null && it.hasNext())
		{
			Object[] element = (Object[]) it.next();
			
			/* make sure the data object isn't already found */
			DataObjectKey key = new DataObjectKeyImpl((Integer) element[0]);
            DistAssetDOImpl aDO =
                (DistAssetDOImpl) AssetDataObjectRegister.getDataObject(type, key);
            // Only new objects get NAME and PHYSICAL_ID set; already registered ones keep their
            // current attributes.
            if (aDO == null) {
                aDO =
                    (DistAssetDOImpl) AssetDataObjectRegister.registerDataObject(new DistAssetDOImpl(metadata, key));
                aDO.setLoadedAttributes("NAME", element[1]);
                aDO.setLoadedAttributes("PHYSICAL_ID", element[2]);
            }
			dos.add(aDO);
		}
		return (AssetDataObject[]) dos.toArray(new AssetDataObject[0]);
	}
	/**
	 * @see ModelSerializer#getLinkDataObject(LinkType, DataObjectKey)
	 */
	public LinkDataObject getLinkDataObject(LinkType type, DataObjectKey key)
		throws DataObjectException
	{
		// TBD
		throw new DataObjectException("Not implemented yet");
	}
	
	/**
	 * Return an array of LinkDOs associated with the given asset
	 */
	public LinkDataObject[] getLinkDataObjects(AssetDataObject asset) throws DataObjectException
	{
		// Each of the three tables is searched with its own role pair, and the results are
		// concatenated in that order.
		List generatedLinks = new LinkedList();
		RefsTableManager tableM;
		try 
		{
			tableM = RefsManager.getContainmentTable();
			generatedLinks.addAll(getLinksFromTable(tableM, LinkEndRole.PARENT_ASSET, LinkEndRole.CHILD_ASSET, asset, null));
			tableM = RefsManager.getReferencesTable();
			generatedLinks.addAll(getLinksFromTable(tableM, LinkEndRole.SOURCE_ASSET, LinkEndRole.TARGET_ASSET, asset, null));
			tableM = RefsManager.getHierarchyTable();
			generatedLinks.addAll(getLinksFromTable(tableM, LinkEndRole.SUPER_CLASS_ASSET, LinkEndRole.SUB_CLASS_ASSET, asset, null));
		} 
		catch (WsaaException e) 
		{
			throw new DataObjectException(e);
		}
		
		return (LinkDataObject[])generatedLinks.toArray(new LinkDataObject[0]);
	}
	
	private List getLinksFromTable(RefsTableManager table, LinkEndRole role1, LinkEndRole role2, AssetDataObject asset, Integer type) throws WsaaException
	{
		// The asset is matched on both its type id and its key, because each end of a row is
		// stored as a table column plus an id column.
		Integer assetType = asset.getType().id;
		Integer assetId = new Integer(asset.getKey().getIntId(1));
		Map map = new HashMap(4);
		Iterator it;
		String[] columns;
		// With a null type, TYPE is read as a third column so that each row carries its own link
		// type. Otherwise the given type applies to every row. getLinkDataObjects always passes
		// null.
		if ( type == null )
		{
			columns = new String[] {table.getTargetTableColName(), table.getTargetIdColName(), "TYPE"};
		}
		else
		{
			columns = new String[] {table.getTargetTableColName(), table.getTargetIdColName()};
		}
		// First pass: rows where the asset is the source; the columns read describe the target
		// end.
		map.put(table.getSourceTableColName(), assetType);
		map.put(table.getSourceIdColName(), assetId);
		it = ph.getAllTableValues(map, table.getTable(), columns, false);

		List list = generateLinks(it, asset, role1, role2, type);
		
		// Swap source/target
		if ( type == null )
		{
			columns = new String[] {table.getSourceTableColName(), table.getSourceIdColName(), "TYPE"};
		}
		else
		{
			columns = new String[] {table.getSourceTableColName(), table.getSourceIdColName()};
		}
		
		// Clearing the map keeps the source criteria from also constraining the target query.
		map.clear();

		map.put(table.getTargetTableColName(), assetType);
		map.put(table.getTargetIdColName(), assetId);
		it = ph.getAllTableValues(map, table.getTable(), columns, false);
		// Second pass: rows where the asset is the target, so the roles are passed in swapped
		// order. For containment that is CHILD then PARENT instead of PARENT then CHILD.
		list.addAll(generateLinks(it, asset, role2, role1, type));
		
		return list;
	}
	
	/**
	 * Convert an iterator of Object[] reps of a link to real link DOs and store in a list
	 * @param linksFromTableIt
	 * @param asset
	 * @param role1
	 * @param role2
	 * @param type
	 * @return a list of created links.
	 * @throws DataObjectException
	 */
	private List generateLinks(Iterator linksFromTableIt, AssetDataObject asset, LinkEndRole role1, LinkEndRole role2, Integer type) 
		throws DataObjectException
	{
		List list = new LinkedList();
		while (linksFromTableIt.hasNext())
		{
			// linkR[0] is the other end's type id and linkR[1] its asset id. linkR[2], present
			// only when type is null, is the link type id.
			Object[] linkR = (Object[]) linksFromTableIt.next();
			LinkType lType;
			if ( type == null )
			{
				lType = LinkType.lookup((Integer)linkR[2]);
			}
			else
			{
				lType = LinkType.lookup(type);
			}
			// No link id is read, so each link gets an empty key and key-only loading.
			list.add(new DistLinkDOImpl(asset, role1, role2, 
						AssetType.lookup((Integer)linkR[0]),
						new DataObjectKeyImpl((Integer)linkR[1]),
						MetaDataManager.getMetaData(lType),
						new DataObjectKeyImpl(),  // Provide empty id-list.
						LoadingStrategy.KEY_ONLY_LOADING_STRATEGY));
		}
		return list;
	}

	private PersistencyHelper ph;

	/* (non-Javadoc)
	 * @see ModelSerializer#loadAttribute(DistDO, AttributeMetaData)
	 */
	public void loadAttribute(DistDO dDO, AttributeMetaData amd) throws DataObjectException
	{
		//Load the asset-full-path attribute
		
		if( amd.name.equals(AssetDOMetaData.ASSET_FULL_PATH) )
		{
			//Extract the essential PHYSICAL_ID and NAME
			int physicalId = dDO.getAttribute("PHYSICAL_ID").getInt(); 
			// Reads PHYSICAL_ID with getInt, which throws if it was loaded as null. Whether the
			// path is treated as a container depends on the type's physical table. An empty path
			// falls back to the asset name.
			String name = dDO.getAttribute("NAME").getString();
			try
			{
				boolean isPhysicalContainer = ((AssetType)dDO.getType()).physicalTable.equals("DMH_CONTAINER");
				String physicalPathName = PhysicalResourceDO.getPathName(physicalId, isPhysicalContainer).toString();
				if ( physicalPathName == null || physicalPathName.equals("") ) 
					physicalPathName = name;
				((DistDOImpl)dDO).setLoadedAttributes(AssetDOMetaData.ASSET_FULL_PATH, physicalPathName);
			}
			catch (WsaaException e) 
			{
				// On a lookup failure the error is logged and ASSET_FULL_PATH stays unset; the
				// caller gets no exception.
				LoggerMgr.getMainLogger().logErr(1, 
						MsgMgr.dmh5250e(dDO.getKey().getStringId(1, ""), name).toString(), 
						e);
			}
		}
		else
		{
			// Any other attribute is read as a single column of the asset's main row. A helper
			// failure, or any result other than exactly one value, is reported as an unsupported
			// attribute.
			Map map = new HashMap();
			map.put("ASSET_ID",dDO.getKey().getId(1));
			Object[] values;
			try 
			{
				values = ph.getTableValues(map, ph.getTableByName(((AssetType) dDO.getType()).mainTable), new String[] { amd.name});
			} 
			catch (PersistencyHelperException e) 
			{
				throw new DataObjectException("Not supported attribute:" + amd.name);
			}
			if ( values == null || values.length != 1 )
				throw new DataObjectException("Not supported attribute:" + amd.name);
			((DistAssetDOImpl)dDO).setLoadedAttributes(amd.name, values[0]);
		}
	}

}
