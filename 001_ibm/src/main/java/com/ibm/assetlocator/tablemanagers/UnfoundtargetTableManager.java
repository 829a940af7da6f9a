package com.ibm.assetlocator.tablemanagers;

import com.ibm.assetlocator.crawler.persistencyObjects.CrawlRootResourceDO;
import com.ibm.assetlocator.javaProcessor.JavaProcessorException;
import com.ibm.assetlocator.javaProcessor.j2eeEngine.foundPattern.UnfoundTargetComponent;
import com.ibm.assetlocator.persistency.PersistencyHelper;
import com.ibm.assetlocator.persistency.PersistencyHelperException;
import com.ibm.assetlocator.persistency.PersistencyHelperManager;
import com.ibm.assetlocator.pp.AssetID;
import com.ibm.assetlocator.util.ConfigException;
import com.ibm.assetlocator.util.ResourceIdentifier;
import com.ibm.dmh.db.DbAdmin;
import com.ibm.dmh.db.DbTable;
import com.ibm.dmh.msg.MsgMgr;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 *  This Table Manager keeps the records of unfound target assets in the DMH_UNFOUND_TARGET table
 *  and registers each new one in the generic assets table.
 *
 */
public class UnfoundtargetTableManager {

	private static PersistencyHelper persistencyHelper = null;
	private static DbTable unfoundtargetTable = null;
	private static short unfoundTargettableId;
	public static final int RESOLVED_LEN=200;

	private static String maxSql;
	
	private UnfoundtargetTableManager() {    	
    } 

    /**
     * Keeps a pointer to the unfound target table and its ID for later reuse
     * @throws ConfigException
     * @throws PersistencyHelperException
     */
    static synchronized void init() throws PersistencyHelperException, ConfigException {
        persistencyHelper=PersistencyHelperManager.getPersistencyHelper();
        unfoundtargetTable= persistencyHelper.getTableByName("DMH_UNFOUND_TARGET");
        if(unfoundtargetTable == null)
            throw new ConfigException(MsgMgr.dmh6370e("DMH_UNFOUND_TARGET"));
        // This key is the table id in every AssetID and DMH_ASSETS row created for unfound
        // targets.
        unfoundTargettableId=TablesManager.getKeyForTable("DMH_UNFOUND_TARGET");
        // Built once because the schema and table name are fixed after init.
        maxSql="SELECT MAX(ASSET_ID) from " + DbAdmin.getSchemaName() + "."  + unfoundtargetTable.getName();
    }
        

	/**
	 * This method clears the Unfound Target rows of the given crawl root before being filled with new data.
	 * @param crawlRoot The current crawlRoot record
	 * @throws PersistencyHelperException
	 */
    public static synchronized void clearTables(CrawlRootResourceDO crawlRoot) throws PersistencyHelperException	{
        

        // this command deletes the rows in the shared table whose assets belong to
        // this crawl root
        StringBuffer sb1 = new StringBuffer();
        sb1.append("DELETE FROM ").append(DbAdmin.getSchemaName()).append(".").append("DMH_UNFOUND_TARGET");
        // The table key is appended as a literal, so a row is deleted only when DMH_ASSETS holds
        // that key with the row's ASSET_ID under this crawl root. With key 42 and crawl root 7
        // this gives "... WHERE (42, ASSET_ID) IN ( SELECT TABLE_ID, INDEX_IN_TABLE FROM ... WHERE
        // CRAWL_ROOT_ID=7)". Rows in DMH_ASSETS are left in place.
        sb1.append(" WHERE (").append(TablesManager.getKeyForTable("DMH_UNFOUND_TARGET")).append(", ").append("ASSET_ID");
        sb1.append(") IN (");
        sb1.append(" SELECT ").append("TABLE_ID").append(", ").append("INDEX_IN_TABLE");
        sb1.append(" FROM ").append(DbAdmin.getSchemaName()).append(".").append("DMH_ASSETS");
        sb1.append(" WHERE ").append("CRAWL_ROOT_ID").append("=").append(crawlRoot.getId());
        sb1.append(") ");

        persistencyHelper.execSQL(sb1.toString());
    }
	
	/**
	 *  This method generates an AssetID for the given UnfoundTargetComponent.  If this unfound 
	 *  target already exists in the Unfound Target Table then it will just return its id, 
	 *  if not then it creates a record for it and an accompanying record in the 
	 *  generic assets table to identify this Unfound Target asset with the given crawl root.
	 *  Comparing of equality described above is done on 3 attributes : type, resolved operand and name.
	 *  @param crawlRoot The current crawlRoot record
	 *  @param unfoundTarget the current Unfound Target record.
	 *  @return ResourceIdentifier rid representing the record
	 * @throws PersistencyHelperException
	 * @throws JavaProcessorException
	 */
    public static synchronized ResourceIdentifier addUnfoundTarget(CrawlRootResourceDO crawlRoot, UnfoundTargetComponent unfoundTarget) throws PersistencyHelperException, JavaProcessorException
    {
        Map map=new HashMap();
        String resolved=unfoundTarget.getResolvedOperand();
        // The operand is cut to RESOLVED_LEN before both lookup and insert, so they use the same
        // value. A 250-character operand keeps its first 200 characters. The operand must not be
        // null.
        resolved=resolved.length()>RESOLVED_LEN?resolved.substring(0,RESOLVED_LEN):resolved;
        map.put("TYPE",unfoundTarget.getType());
        map.put("RESOLVED_OPERAND",resolved);
        map.put("NAME",unfoundTarget.getName());
        
        // A null result means no row matches on all three of type, operand and name.
        Object [] result = persistencyHelper.getTableValues(map,unfoundtargetTable,
            new String[]{"ASSET_ID"});
        
        // A new id is MAX(ASSET_ID)+1, so a maximum of 57 gives 58. It stays 1 when the table is
        // empty and MAX returns null.
        int id=1;
        if(result==null)
        {
            Iterator it= persistencyHelper.execSQL(maxSql);
            if (it.hasNext()) {
                Object [] count=(Object[]) it.next();
                if(count!=null&&count.length>0&&count[0]!=null)
                    id=((Integer)count[0]).intValue()+1;
            }    
            // ASSET_ID is added only after the lookup, so the lookup matches on the three
            // attributes alone.
            map.put("ASSET_ID",new Integer(id));
            persistencyHelper.saveRecord(unfoundtargetTable, map, true);
            // Registering the asset with the crawl root is what lets clearTables find this row
            // later.
            AssetsManager.addAsset(unfoundTargettableId, id, unfoundTarget.getName(), (short) 0, crawlRoot.getId());
        }
        else {
            id=((Integer)result[0]).intValue();
        }    
        // An existing target returns its id without a new DMH_ASSETS row, even if it was first
        // added under another crawl root.
        return new AssetID(unfoundTargettableId,id);
    }

}
