/*
 * Builds a static in-memory copy of the asset model. init() loads the ids of each enabled,
 * configured asset type into an id-sorted array per table key. It then reads DMH_LINKS_C to chain
 * each child to a parent, logs duplicate parents and ids the links name but the arrays lack, and
 * collects the assets left without a parent. getAsset() does the binary-search lookup, both during
 * linking and for callers afterwards; it and estMemoryFootprint() need init() to have run, since
 * model is null until then.
 */
package com.ibm.assetlocator.svg;

import com.ibm.assetlocator.util.ConfigException;
import com.ibm.dmh.db.DbAdmin;
import com.ibm.dmh.logger.Logger;
import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.dmh.model2.AssetType;
import com.ibm.dmh.msg.WsaaException;
import com.ibm.dmh.ui.svg.NodeTypeConfig;
import com.ibm.wsaa.util.ConfigMgr;
import com.ibm.wsaa.util.StringUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * CModel is a service object which provides a single interface to a cached, static "light"
 * representation of the model.
 * 
 */
public class CModel {
   /**
    * Sized to the largest asset type id plus one. Keys not returned by AssetType.getAllIds() stay
    * null; every other row is a possibly empty array sorted by id, which getAsset() needs for
    * binary search.
    */
   public static CAsset[][] model; // model=[tableKey][index]
   /**
    * Built from row 1 upward; an asset lands here unless some link row names it as child together
    * with a parent that exists in model.
    */
   public static CAsset[] topLevelAssets; // assets with no parents

   /**
    * Caches all assets and hierarchy.
    * 
    * @throws SQLException
    * @throws ConfigException
    * @throws WsaaException
    */
   public static synchronized void init() throws SQLException, ConfigException, WsaaException {
      Logger logger = LoggerMgr.getMainLogger();
      logger.log(1, "CModel.init() called.");
      int numAssets = 0;
      long startTime = System.currentTimeMillis();

      // Make queries to DB.
      String DMH = ConfigMgr.get("Common.Database.schema");
      Statement st = null;
      ResultSet rs = null;
      try {
         int numDupParents = 0;
         st = DbAdmin.getStatement();

         // Get assets.
         model = new CAsset[AssetType.getLargestId() + 1][];
         Integer[] ids = AssetType.getAllIds();
         for (int i = 0; i < ids.length; i++) {
            Integer tableKey = ids[i];
            AssetType at = AssetType.lookup(tableKey);
            NodeTypeConfig ntc = NodeTypeConfig.lookup(at.name, null);
            // The TreeSet drops duplicate ids and yields CAsset order, which is ascending id here
            // because every entry shares one table key.
            SortedSet set = new TreeSet();
            // Disabled or unconfigured types still get a row, but an empty one, so getAsset()
            // finds nothing there while the table key still counts as known.
            if (at.isEnabled() && ntc != null) {
               rs = st.executeQuery("select " + at.idColumns[0] + " from " + at.mainTable);
               while (rs.next()) {
                  set.add(new CAsset(tableKey.shortValue(), rs.getInt(1)));
               }
               DbAdmin.close(rs);
            }

            // Need quick-to-parse, binary searchable arrays.
            CAsset[] caa = new CAsset[set.size()];
            int index = 0;
            Iterator it = set.iterator();
            while (it.hasNext()) {
               caa[index++] = (CAsset) it.next();
            }
            model[tableKey.shortValue()] = caa;
            numAssets += index;
         }

         // Set parents' values.
         CAsset pX = new CAsset();
         CAsset cX = new CAsset();
         CAsset pAsset = null;
         CAsset cAsset = null;
         Map unknownAssets = new TreeMap();

         rs = st.executeQuery("select P_TABLE,P_ID,C_TABLE,C_ID,TYPE from " + DMH + ".DMH_LINKS_C");
         while (rs.next()) {
            pX.tableKey = rs.getShort(1);
            pX.id = rs.getInt(2);
            cX.tableKey = rs.getShort(3);
            cX.id = rs.getInt(4);
            short refType = rs.getShort(5);
            pAsset = getAsset(pX);
            cAsset = getAsset(cX);

            // An id counts as unknown only when its table key has a row in model; empty rows of
            // disabled types count, keys outside getAllIds() are skipped silently.
            if (cAsset == null && cX.tableKey >= 0 && cX.tableKey < model.length && model[cX.tableKey] != null) {
               // Unknown child item found.
               Short tableKey = new Short(cX.tableKey);
               Integer assetId = new Integer(cX.id);
               if (!unknownAssets.containsKey(tableKey)) {
                  unknownAssets.put(tableKey, new TreeSet());
               }
               ((TreeSet) unknownAssets.get(tableKey)).add(assetId);
            }
            if (pAsset == null && pX.tableKey >= 0 && pX.tableKey < model.length && model[pX.tableKey] != null) {
               // Unknown parent item found.
               Short tableKey = new Short(pX.tableKey);
               Integer assetId = new Integer(pX.id);
               if (!unknownAssets.containsKey(tableKey)) {
                  unknownAssets.put(tableKey, new TreeSet());
               }
               ((TreeSet) unknownAssets.get(tableKey)).add(assetId);
            }

            if (pAsset != null && cAsset != null) {
               // Each link row overwrites the child's parent, so the last parent read wins; only
               // the first ten conflicts get their own log line.
               if (cAsset.parent != null) {
                  // Is duplicate parent - arbitrarily choose last one detected, but report it.
                  if (++numDupParents <= 10) {
                     logger.logErr(1, "Multiple parents for asset [" + cAsset.tableKey + ","
                           + cAsset.id + "]:  [" + cAsset.parent.tableKey + "," + cAsset.parent.id + ",ref="
                           + cAsset.parentLink + "] and [" + pAsset.tableKey + "," + pAsset.id + ",ref=" + refType
                           + "]");
                  }
               }
               cAsset.parent = pAsset;
               cAsset.parentLink = refType;
            }
         }

         // Report multiple-parent issues if found.
         if (numDupParents > 10) {
            logger.logErr(1, "..." + numDupParents + " total multiple parents detected.");
         }
         DbAdmin.close(rs);

         // Report unknown assets if found.
         StringBuffer x = new StringBuffer();
         Logger l = LoggerMgr.getMainLogger();
         for (Iterator i = unknownAssets.keySet().iterator(); i.hasNext();) {
            Short tableKey = (Short) i.next();
            // Types without a node configuration are left out of this report even if they
            // collected unknown ids.
            String atName = AssetType.lookup(tableKey.toString()).name;
            NodeTypeConfig ntc = NodeTypeConfig.lookup(atName, null);
            if (ntc != null) {
               TreeSet uids = (TreeSet) unknownAssets.get(tableKey);
               x.append("\n" + atName + " - " + StringUtils.join(uids.iterator(), ","));
            }
         }
         if (x.length() > 0) {
            l.logErr(1, "Unknown asset IDs found in DMH_LINKS_C:" + x);
         }

         // Set topLevelAssets.
         LinkedList ll = new LinkedList();
         // Starting at 1 means assets under table key 0 never appear in topLevelAssets.
         for (int i = 1; i < model.length; i++) {
            CAsset[] caa = model[i];
            if (caa != null) {
               for (int j = 0; j < caa.length; j++) {
                  if (caa[j].parent == null) {
                     ll.add(caa[j]);
                  }
               }
            }
         }
         topLevelAssets = (CAsset[]) ll.toArray(new CAsset[ll.size()]);
      } finally {
         // Closes the statement and whichever result set was assigned last, also when a query
         // throws part way.
         DbAdmin.close(st, rs);
      }
      logger.log(2, "CModel.init() finished.  Total time=[" + (System.currentTimeMillis() - startTime)
            + "ms], # assets=[" + numAssets + "], memory used=[" + estMemoryFootprint() / 1024 + "kB]");
      System.gc();
   }

   /**
    * Estimates memory used by object model (assuming object header is 4 bytes).
    * 
    * @return int number of bytes used in memory.
    */
   public static int estMemoryFootprint() {
      // Counts 8 bytes per row slot plus 16 per asset from row 1 on; e.g. ten rows with one row of
      // 100 assets gives 80 + 1600 = 1680 bytes, logged by init() as 1 kB.
      int size = (4 + 4) * model.length; // array
      for (int i = 1; i < model.length; i++) {
         if (model[i] != null) {
            size += (4 + 4 + 4 + 4) * model[i].length; // each CAsset
         }
      }
      return size;
   }

   /**
    * Indexed lookup of asset from model.
    * 
    * @param x
    *           CAsset to lookup.
    * @return CAsset from model array (and has parental chain), or null.
    */
   public static CAsset getAsset(CAsset x) {
      if (x.tableKey < 0 || x.tableKey >= model.length) {
         return null;
      }
      if (model[x.tableKey] == null) {
         return null;
      }
      // E.g. in a row with ids [3, 7, 12], id 7 gives index 1, while id 5 gives a negative
      // insertion point and so null.
      int i = Arrays.binarySearch(model[x.tableKey], x);
      if (i < 0) {
         return null;
      }
      return model[x.tableKey][i];
   }
}
