package com.ibm.assetlocator.tablemanagers;

import com.ibm.assetlocator.persistency.PersistencyHelper;
import com.ibm.assetlocator.persistency.PersistencyHelperException;
import com.ibm.assetlocator.persistency.PersistencyHelperManager;
import com.ibm.assetlocator.pp.AssetID;
import com.ibm.assetlocator.scopespace.ConcreteScopeSpace;
import com.ibm.assetlocator.scopespace.ScopeSpaceLookupManager;
import com.ibm.assetlocator.util.ConfigException;
import com.ibm.dmh.db.DbAdmin;
import com.ibm.dmh.db.DbTable;
import com.ibm.dmh.logger.Logger;
import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.dmh.msg.MsgMgr;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This singleton is used as the API for all AssetLocator actions with indirect relation to Assets
 * table.
 */
public class AssetsManager {

   /**
    * Set from the schema name by init.
    */
   private static String ASSETLOC = null;

   /** reference to persist. helper */
   private static PersistencyHelper persistencyHelper;

   /** reference to ASSETS table. */
   private static DbTable assetsTable;

   /** Logger object */
   private static Logger logger = null;

   /**
    * 
    * Initializes AssetsManager.
    *    
    * @throws ConfigException
    * @throws PersistencyHelperException 
    * @throws SQLException 
    * 
    */
   synchronized static void init() throws SQLException, ConfigException, PersistencyHelperException {
      // init must run before deleteAsset or addAsset. Both use persistencyHelper and assetsTable
      // without checking for null.
      persistencyHelper = PersistencyHelperManager.getPersistencyHelper();

      logger = LoggerMgr.getMainLogger();
      ASSETLOC = DbAdmin.getSchemaName();

      assetsTable = DbAdmin.getMetaData().getTable("DMH_ASSETS");

      // A missing DMH_ASSETS table throws ConfigException here, and assetsTable stays null.
      DbTable assets = DbAdmin.getMetaData().getTable("DMH_ASSETS");
      if (assets == null) {
         throw new ConfigException(MsgMgr.dmh6353e("Assets"));
      }
   }

   /**
    * Performs deletion of single asset record from Assets table.
    * 
    * Also tries to delete record from ScopeSpaceLookup table, using ScopeSpaceLookupManager, and
    * delete record from ScopeSpace table, using ConcreteScopeSpace. In case of problems, logs
    * exception and continues.
    * 
    * @param asset asset to delete
    * 
    * @throws PersistencyHelperException 
    */
   synchronized static void deleteAsset(AssetID asset) throws PersistencyHelperException {
      Map values = new HashMap();
      values.put("TABLE_ID", new Short(asset.getTableID()));
      values.put("INDEX_IN_TABLE", new Integer(asset.getId()));

      // A failure here propagates, and the lookup and scope-space cleanup below is not attempted.
      persistencyHelper.deleteRecord(assetsTable, values);

      try {
         // If removeEntry throws, removeByAssociatedContainer is skipped. The asset row stays
         // deleted either way.
         ScopeSpaceLookupManager.removeEntry(asset);
         ConcreteScopeSpace.removeByAssociatedContainer(asset);
      } catch (Exception e) {
         // entry/entries from ScopeSpaceLookup/ScopeSpace table could not be removed, log the
         // exception and continue
         LoggerMgr.getMainLogger().logErr(1, e);
      }
   }

   /**
    * This is convenience method for deleting a single asset record from Assets table.
    * @see #deleteAsset(AssetID)
    */
   synchronized public static void deleteAsset(short tableId, Integer assetID) throws PersistencyHelperException {
      deleteAsset(new AssetID(tableId, assetID.intValue()));
   }

   /**
    * 
    * Performs bulk deletion of multiple asset records from Assets table.
    * 
    * @param assets List with entries of type Object[] with logical ID at index [0], and asset ID at
    * index [1]. 
    * @see #deleteAsset(AssetID)
    * @throws PersistencyHelperException
    */
   synchronized public static void deleteAssets(List assets) throws PersistencyHelperException {
      Iterator it = assets.iterator();
      while (it.hasNext()) {
         Object[] obj = (Object[]) it.next();

         // obj[0] and obj[1] must both be Integers. Assets are deleted one at a time, so a failure
         // stops the loop and earlier deletions stay in effect.
         deleteAsset(new AssetID((Integer) obj[0], (Integer) obj[1]));
      }
   }

   /**
    * Saves asset details for single asset record into Assets table.
    * 
    * @param table table index.
    * @param index asset index.
    * @param shortName asset's short name.
    * @param subType asset's subtype.
    * @param crawlRootId crawl root ID.
    * 
    * @throws PersistencyHelperException 
    */
   public static void addAsset(short table, int index, String shortName, short subType, int crawlRootId) throws PersistencyHelperException {
      // Names longer than 50 characters keep their first 50, so a 60-character name is stored as
      // 50. A name of exactly 50 is kept whole. Trimming happens after the cut, so the stored
      // value can be shorter still.
      if (shortName.length() > 50) {
         shortName = shortName.substring(0, 50);
      }

      // target values 
      Map values=new HashMap();
      values.put("TABLE_ID", new Short(table));
      values.put("INDEX_IN_TABLE", new Integer(index));
      values.put("SHORTNAME", shortName.trim());
      values.put("TYPE", new Short(subType));
      values.put("CRAWL_ROOT_ID", new Integer(crawlRootId));

      persistencyHelper.saveRecord(assetsTable, values, false);
   }

   
}
