/*
 * Resolves a JNDI reference made inside a deployed web module, EJB module or EJB to the asset it
 * points at. getAssetByJNDI() first maps the local reference name to an external JNDI name through
 * the container's reference tables. It then reads the container's PHYSICAL_ID and searches the
 * tables registered for the target type for a row with that JNDI name and physical id. init()
 * lazily fills the shared type-to-table map and persistency helper that every lookup uses.
 */
package com.ibm.assetlocator.tablemanagers;

import com.ibm.assetlocator.persistency.PersistencyHelper;
import com.ibm.assetlocator.persistency.PersistencyHelperException;
import com.ibm.assetlocator.persistency.PersistencyHelperManager;
import com.ibm.assetlocator.pp.AssetID;
import com.ibm.assetlocator.util.ConfigException;
import com.ibm.assetlocator.util.ResourceIdentifier;
import com.ibm.dmh.db.DbTable;
import com.ibm.dmh.db.DbUtil;
import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.dmh.msg.MsgMgr;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class JNDIMappingManager {
   private static PersistencyHelper ph = null;
   /**
    * Maps a target type name to the tables getTargetAsset() searches, in order; a type not listed
    * makes that lookup log an error and return null.
    */
   private static Map targetJndiTables;

   public static synchronized void init() throws PersistencyHelperException {
      // Once both statics are set, later calls return at once; both public lookups call init()
      // first.
      if ((targetJndiTables != null) && (ph != null)) {
         return;
      }
      targetJndiTables = new HashMap();
      targetJndiTables.put("Ejb", new String[] { "DMH_Dpl_Ejb" });
      targetJndiTables.put("Jms", new String[] { "DMH_W4AJMSConnFact", "DMH_W4AJMSDest" });
      targetJndiTables.put("Jdbc", new String[] { "DMH_W4AEDataSource" });
      targetJndiTables.put("Session", new String[] { "DMH_W4AEMAILSESSON" });
      targetJndiTables.put("Url", new String[] { "DMH_W4AEURL" });
      targetJndiTables.put("UknownResource", new String[] { "DMH_W4AJMSConnFact", "DMH_W4AJMSDest",
            "DMH_W4AEDataSource", "DMH_W4AEMAILSESSON", "DMH_W4AEURL" });
      ph = PersistencyHelperManager.getPersistencyHelper();
   }

   public static ResourceIdentifier getAssetByJNDI(ResourceIdentifier sourceContainer, String targetType, String jndi)
         throws PersistencyHelperException {
      init();
      if (sourceContainer == null) {
         return null;
      }
      String envPrefix = "java:comp/env/";
      // E.g. "java:comp/env/jdbc/Orders" becomes "jdbc/Orders" before it is matched against
      // REF_NAME.
      if (jndi.startsWith(envPrefix)) {
         jndi = jndi.substring(envPrefix.length());
      }
      String actualJNDI = getExternalJNDI(sourceContainer, targetType, jndi);
      return getTargetAsset(getPhysicalId(sourceContainer), targetType, actualJNDI);
   }

   private static String getExternalJNDI(ResourceIdentifier sourceContainer, String targetType, String jndi)
         throws PersistencyHelperException {
      // A web module is resolved through its own reference tables: EJB targets through its EJB
      // references, other targets through resource references and then resource environment
      // references.
      if (sourceContainer.getTableID() == TablesManager.getKeyForTable("DMH_Dpl_Web_Module")) {
         if (targetType.equals("Ejb")) {
            return getExternalJNDI(ph.getTableByName("DMH_DPL_WEB_EJBREF"), new Integer(sourceContainer.getId()), jndi);
         } else {
            String resRef = getExternalJNDI(ph.getTableByName("DMH_DPL_WEB_RESREF"), new Integer(sourceContainer
                  .getId()), jndi);
            return (resRef != null) ? resRef : getExternalJNDI(ph.getTableByName("DMH_DWEB_RESENVREF"),
                  new Integer(sourceContainer.getId()), jndi);
         }
      }
      List ejbs;
      // For an EJB module each child EJB is tried in turn, a single EJB is treated as a
      // one-element list, and any other container type raises an exception.
      if (sourceContainer.getTableID() == TablesManager.getKeyForTable("DMH_Dpl_Ejb_Module")) {
         try {
            ejbs = RefsManager.getChildrenOfType(sourceContainer, "DMH_DPL_EJB");
         } catch (ConfigException e) {
            throw new PersistencyHelperException(e);
         }
      } else if (sourceContainer.getTableID() == TablesManager.getKeyForTable("DMH_Dpl_Ejb")) {
         ejbs = new LinkedList();
         ejbs.add(sourceContainer);
      } else {
         throw new PersistencyHelperException(MsgMgr
               .dmh5333e(TablesManager.getTableForKey(sourceContainer.getTableID())));
      }
      // The first EJB yielding a name wins; e.g. if the second of three EJBs has a matching
      // resource reference, the third is never queried.
      for (Iterator iter = ejbs.iterator(); iter.hasNext();) {
         ResourceIdentifier ejb = (ResourceIdentifier) iter.next();
         String externalJNDI;
         if (targetType.equals("Ejb")) {
            externalJNDI = getExternalJNDI(ph.getTableByName("DMH_DPL_EJB_EJBREF"), new Integer(ejb.getId()), jndi);
            if (externalJNDI != null) {
               return externalJNDI;
            }
         } else {
            externalJNDI = getExternalJNDI(ph.getTableByName("DMH_DPL_EJB_RESREF"), new Integer(ejb.getId()), jndi);
            if (externalJNDI != null) {
               return externalJNDI;
            }
            externalJNDI = getExternalJNDI(ph.getTableByName("DMH_DEJB_RESENVREF"), new Integer(ejb.getId()), jndi);
            if (externalJNDI != null) {
               return externalJNDI;
            }
         }
      }
      return null;
   }

   private static Integer getPhysicalId(ResourceIdentifier sourceContainer) throws PersistencyHelperException {
      Map map = new HashMap(2);
      map.put("ASSET_ID", new Integer(sourceContainer.getId()));
      // Reads PHYSICAL_ID from the container's own table, found by turning its table id back into
      // a table name.
      Object[] o1 = ph.getTableValues(map, ph.getTableByName(TablesManager.getTableForKey(sourceContainer.getTableID())),
            new String[] { "PHYSICAL_ID" });

      return (Integer) o1[0];
   }

   private static String getExternalJNDI(DbTable table, Integer id, String jndi) throws PersistencyHelperException {
      Map map = new HashMap(3);

      map.put("ASSET_ID", id);
      map.put("REF_NAME", jndi);
      Object[] o2 = ph.getTableValues(map, table, new String[] { "JNDI_NAME" });
      // Null means no row matched ASSET_ID and REF_NAME, which the callers treat as a cue to try
      // the next table.
      return (o2 == null) ? null : (String) o2[0];
   }

   public static ResourceIdentifier getTargetAsset(Integer physicalId, String targetType, String jndi)
         throws PersistencyHelperException {
      init();
      // jndi to look for
      if (jndi == null) {
         return null;
      }
      Map map = new HashMap(3);
      // The JNDI name is passed through DbUtil.encodeString before matching; the physical id is
      // used as read.
      map.put("JNDI_NAME", DbUtil.encodeString(jndi));
      map.put("PHYSICAL_ID", physicalId);

      String[] tables = (String[]) targetJndiTables.get(targetType);

      if (tables == null) {
         LoggerMgr.getMainLogger().logErr(2, "Illegal target type:" + targetType);
         return null;
      }

      // Tables are tried in array order and the first hit wins; for "UknownResource" the JMS
      // tables come before the data source, mail session and URL tables.
      for (int i = 0; i < tables.length; i++) {
         DbTable table = ph.getTableByName(tables[i]);

         Object[] res = ph.getTableValues(map, table, new String[] { "ASSET_ID" });

         if (res != null && res.length > 0) {
            // The result pairs the matching table's key with the ASSET_ID found there.
            return new AssetID(TablesManager.getKeyForTable(table.getName()), ((Integer) res[0]).intValue());
         }
      }
      return null;

   }
}
