/*
 * Gives generic access to a mainframe asset identified by an AssetType and a key of one to three
 * integer ids. exists() counts matching rows in the type's main table through its id columns.
 * getFiles() lazily runs one of five type-specific queries to collect related file ids and turns
 * each id into a FileDO shared through AssetDataObjectRegister. The name is not read from the
 * database: load() assigns a fixed string, and getName() then returns it. The getFiles() result is
 * cached in _files, so later database changes are not seen by this instance.
 */
package com.ibm.dmh.dataobj.zos;

import com.ibm.dmh.dataobj.AssetDataObject;
import com.ibm.dmh.dataobj.AssetDataObjectImpl;
import com.ibm.dmh.dataobj.AssetDataObjectRegister;
import com.ibm.dmh.dataobj.DataObjectException;
import com.ibm.dmh.dataobj.DataObjectKey;
import com.ibm.dmh.dataobj.DataObjectKeyImpl;
import com.ibm.dmh.logger.Logger;
import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.dmh.model.DmhDatabase;
import com.ibm.dmh.model.DmhResultSet;
import com.ibm.dmh.model2.AssetType;
import com.ibm.dmh.msg.MsgMgr;
import com.ibm.dmh.msg.WsaaMessage;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * Data Object class for direct access to Mainframe Asset type table data
 */

public class GenericDO extends AssetDataObjectImpl
{
   static final String copyright =
      "Licensed Material - Property of IBM\n" + //$NON-NLS-1$
      "5655-D92\n" + //$NON-NLS-1$
      "(C) Copyright IBM Corp. 2004\n" + //$NON-NLS-1$
      "The source code for this program is not published or otherwise\n" + //$NON-NLS-1$
      "divested of its trade secrets, irrespective of what has been\n" + //$NON-NLS-1$
      "deposited with the U.S. Copyright Office."; //$NON-NLS-1$
   
   public static final String ASSET_TYPE_NAME                     = ""; 
   
   private                String   _name                          = null;
   private                AssetType _assetType                    = null;
   /**
    * Null until loadFiles completes; once set, getFiles returns this same list instance without
    * querying again.
    */
   protected              List   _files                           = null;
   

   /**
    * Normalizes the incoming key to a one-, two- or three-part DataObjectKeyImpl and records the
    * asset type used by both exists() and loadFiles().
    */
   public GenericDO(DataObjectKey key, AssetType assetType)
   {
      // The highest non-negative part decides the key length, and missing parts read as -1. For
      // example, a key (7, 3, -1) fails the third-id test, passes the second and becomes the
      // two-part key (7, 3).
      if (key.getIntId(3, -1) >= 0)
         _key = new DataObjectKeyImpl(key.getIntId(1, -1),key.getIntId(2, -1),key.getIntId(3, -1));
      else if (key.getIntId(2, -1) >= 0)
         _key = new DataObjectKeyImpl(key.getIntId(1, -1),key.getIntId(2, -1));
      else
         _key = new DataObjectKeyImpl(key.getIntId(1, -1));
      
      // _type is the base-class type field, while _assetType is the copy this class reads for the
      // table and id columns in exists().
      _type = assetType;
      _assetType = assetType;
   }

   public String getName()
   {
         // Lazy: the name is set only on the first call, by load().
         if (_name == null)
            load();
         return _name;
   }
   
   public void load()
   {
      // In this class load() touches only the name and reads no database rows.
      _name = "?????";
   }
   

   /**
    * Searches for the asset with the database id for this DataObject
    * @return true if the asset can be found in the database, otherwise false
    */
   public boolean exists()
   {
      boolean exists = false;
      StringBuffer sql = new StringBuffer();
      
      // The table name is concatenated from the AssetType, while the id values are bound as
      // parameters below.
      sql.append("SELECT count(*) ").append(" FROM ").append(_assetType.mainTable).append(" WHERE ");  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$    


      // One "= ?" condition per id column, joined by AND, and column i takes key id i+1,
      // defaulting to Integer 0 when the key has fewer parts. With two id columns c1, c2 and key
      // (7, 3), the clause reads "c1 = ? AND c2 = ?" with params [7, 3].
      String[] idColNames = _assetType.idColumns;
      Object[] parms = new Object[idColNames.length];
      for (int i = 0; i < idColNames.length; i++)
         {
            if (i > 0)
               sql.append(" AND "); //$NON-NLS-1$
            sql.append(idColNames[i]).append(" = ?"); //$NON-NLS-1$       
            parms[i] = getKey().getId(i+1, new Integer(0)); 
         }

      int count = 0;
      // Any failure, runtime errors included, is logged to the ImpactAnalysis logger with the SQL
      // and parameters and not rethrown. count then stays 0, so a failed query reports the asset
      // as not existing.
      try
         {
            count = DmhDatabase.executeReusableQueryForSingleInt(sql.toString(), parms);
         }
      catch (Throwable t)
         {
            Logger l = LoggerMgr.getLogger("ImpactAnalysis"); //$NON-NLS-1$
            l.logErr(1, t);

            WsaaMessage logMsg = MsgMgr.dmh9999i("SQL with error: " + sql); //$NON-NLS-1$
            l.log(1, logMsg);      
            logMsg = MsgMgr.dmh9999i("Input Params: " + Arrays.toString(parms)); //$NON-NLS-1$
            l.log(1, logMsg);
         }

      if (count > 0)
         exists = true;

      return exists;
   }

   /**
    * Lazy: the first call runs loadFiles. If that throws, _files stays null and the next call
    * retries.
    */
   public List getFiles() throws DataObjectException
   {
      if (_files == null)
         loadFiles();
      
      return _files;
   }
   
   /**
    * Picks a query by the asset type id, and resultSetParm names the result column that holds file
    * ids. For any other type, sql stays empty, no query runs and _files becomes an empty list,
    * which is cached like any other result.
    */
   private void loadFiles() throws DataObjectException
   {
      List files = new LinkedList(); 
      StringBuffer sql = new StringBuffer();
      Object[] parms = null;
      String resultSetParm="";
         
      // Concatenation set: members of every library in the key's concatenation set, deduplicated
      // by DISTINCT.
      if (getType().getId().intValue() == AssetType.ID_CONCATENATION_SET)
         {
            sql = new StringBuffer();
            sql.append("SELECT distinct mem.member_id") //$NON-NLS-1$
              .append(" FROM $(SCHEMA).dmh_include_concat inc,") //$NON-NLS-1$
              .append(" $(SCHEMA).dmh_libincl_concat libc,") //$NON-NLS-1$
              .append(" $(SCHEMA).dmh_member mem") //$NON-NLS-1$
              .append(" WHERE inc.concat_set_id = ?") //$NON-NLS-1$
              .append(" and inc.concat_set_id = libc.concat_set_id") //$NON-NLS-1$
              .append(" and libc.library_id = mem.library_id"); //$NON-NLS-1$

            parms = new Object[] {new Integer(getKey().getIntId(1,0))};
            resultSetParm = "member_id"; //$NON-NLS-1$
         }
      else if (getType().getId().intValue() == AssetType.ID_DB2_STORED_PROCEDURE)
         {
            // Stored procedure: member ids of compile units linked through dmh_sql_proc to the
            // procedure id in the key.
            sql.append("SELECT distinct cu.member_id") //$NON-NLS-1$
              .append(" FROM $(SCHEMA).dmh_db2_proc db2sp,") //$NON-NLS-1$
              .append(" $(SCHEMA).dmh_sql_proc sqlsp,") //$NON-NLS-1$
              .append(" $(SCHEMA).dmh_compile_unit cu") //$NON-NLS-1$
              .append(" WHERE sqlsp.db2_proc_id = ?") //$NON-NLS-1$
              .append(" and sqlsp.comp_unit_id = cu.comp_unit_id"); //$NON-NLS-1$

            parms = new Object[] {new Integer(getKey().getIntId(1,0))};
            resultSetParm = "member_id"; //$NON-NLS-1$
         }
      else if (getType().getId().intValue() == AssetType.ID_PROJECT)
         {
            // Project: related ids of this project's change-impact rows that have component type
            // id 9.
            sql.append("SELECT distinct ci.related_id_1") //$NON-NLS-1$
              .append(" FROM $(SCHEMA).dmh_change_project proj,") //$NON-NLS-1$
              .append(" $(SCHEMA).dmh_change_impact ci") //$NON-NLS-1$
              .append(" WHERE proj.project_id = ?") //$NON-NLS-1$
              .append(" and proj.project_id = ci.project_id") //$NON-NLS-1$
              .append(" and ci.cmpnt_type_id = 9"); //$NON-NLS-1$

            parms = new Object[] {new Integer(getKey().getIntId(1,0))};
            resultSetParm = "related_id_1"; //$NON-NLS-1$
         }
      else if (getType().getId().intValue() == AssetType.ID_BMS_MAP_DEFINITION)
         {
            sql = new StringBuffer();
            // UNION of two sources: files recorded for the map, and members whose compile units
            // pass this map as an actual parameter (component type 13) and carry a positive value
            // for numeric attribute type 30. The second branch aliases member_id as file_id so
            // both share one column name.
            sql.append("SELECT mapfile.file_id") //$NON-NLS-1$
              .append(" FROM $(SCHEMA).dmh_map_file mapfile") //$NON-NLS-1$
              .append(" WHERE mapfile.map_id = ?")  //$NON-NLS-1$        
              .append(" UNION SELECT memAttr.member_id AS file_id") //$NON-NLS-1$
              .append(" FROM $(SCHEMA).dmh_actual_parm ap,") //$NON-NLS-1$
              .append(" $(SCHEMA).dmh_control_xfer xfer,") //$NON-NLS-1$
              .append(" $(SCHEMA).dmh_compile_unit cu ,") //$NON-NLS-1$
              .append(" $(SCHEMA).dmh_mem_num_attr memAttr") //$NON-NLS-1$

              .append(" WHERE ap.related_id = ? and ap.cmpnt_type_id=13") //$NON-NLS-1$        

              .append(" and ap.comp_unit_id = xfer.comp_unit_id") //$NON-NLS-1$
              .append(" and ap.xfer_id = xfer.xfer_id") //$NON-NLS-1$
              .append(" and ap.xfer_seq = xfer.xfer_seq") //$NON-NLS-1$
              .append(" and xfer.comp_unit_id = cu.comp_unit_id") //$NON-NLS-1$
              .append(" and cu.member_id = memAttr.member_id")  //$NON-NLS-1$
              .append(" and memAttr.attr_type_id = 30") //$NON-NLS-1$
              .append(" and memAttr.attr_num_value > 0"); //$NON-NLS-1$

            // Both placeholders receive the same key id, one per UNION branch.
            parms = new Object[] {new Integer(getKey().getIntId(1,0)),new Integer(getKey().getIntId(1,0))};
            resultSetParm = "file_id"; //$NON-NLS-1$
         }
      else if (getType().getId().intValue() == AssetType.ID_BMS_MAP_SET_DEFINITION)
         {
            sql = new StringBuffer();
            // Same shape as the map query but keyed by map set: the first branch reaches files
            // through every map in the set, and the second uses component type 20.
            sql.append("SELECT mapfile.file_id") //$NON-NLS-1$
               .append(" FROM $(SCHEMA).dmh_map map,") //$NON-NLS-1$
               .append(" $(SCHEMA).dmh_map_file mapfile") //$NON-NLS-1$

               .append(" WHERE map.mapset_id = ?") //$NON-NLS-1$
               .append("   and map.map_id = mapfile.map_id")  //$NON-NLS-1$               

               .append(" UNION SELECT memAttr.member_id AS file_id") //$NON-NLS-1$
               .append(" FROM $(SCHEMA).dmh_actual_parm ap,") //$NON-NLS-1$
               .append(" $(SCHEMA).dmh_control_xfer xfer,") //$NON-NLS-1$
               .append(" $(SCHEMA).dmh_compile_unit cu ,") //$NON-NLS-1$
               .append(" $(SCHEMA).dmh_mem_num_attr memAttr") //$NON-NLS-1$

               .append(" WHERE ap.related_id = ? and ap.cmpnt_type_id=20") //$NON-NLS-1$        
 
               .append(" and ap.comp_unit_id = xfer.comp_unit_id") //$NON-NLS-1$
               .append(" and ap.xfer_id = xfer.xfer_id") //$NON-NLS-1$
               .append(" and ap.xfer_seq = xfer.xfer_seq") //$NON-NLS-1$
               .append(" and xfer.comp_unit_id = cu.comp_unit_id") //$NON-NLS-1$
               .append(" and cu.member_id = memAttr.member_id")   //$NON-NLS-1$
               .append(" and memAttr.attr_type_id = 30") //$NON-NLS-1$
               .append(" and memAttr.attr_num_value > 0");    //$NON-NLS-1$

            parms = new Object[] {new Integer(getKey().getIntId(1,0)),new Integer(getKey().getIntId(1,0))};
            resultSetParm = "file_id"; //$NON-NLS-1$
         }

      // An empty buffer means the type matched no branch.
      if (sql.length() > 0)
         {
            // rs is closed in finally even if a lookup or registration throws, and in that case
            // _files stays unassigned.
            DmhResultSet rs = DmhDatabase.executeReusableQuery( sql.toString(), parms);
            try
               {
            rs.setAutoTrim(true);

            while (rs.next())
               {
                  int fileId = rs.getInt(resultSetParm);
                  // Each id becomes a one-part key. An already registered File data object is
                  // reused, otherwise a new FileDO is registered, so callers share one instance
                  // per file id.
                  DataObjectKey key = new DataObjectKeyImpl(fileId);
                  AssetDataObject fileDO = AssetDataObjectRegister.getDataObject(AssetType.lookup("File"), key); //$NON-NLS-1$
                  if (fileDO == null)
                     fileDO = AssetDataObjectRegister.registerDataObject(new FileDO(key));
                  files.add(fileDO);
               }
               }
            finally
               {
                  rs.close();
               }
         }

      // Assigned only after the loop finishes, so a partial list is never cached.
      _files = files;
   }
}
