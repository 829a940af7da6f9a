package com.ibm.assetlocator.tablemanagers;

import com.ibm.assetlocator.persistency.PersistencyHelperException;
import com.ibm.assetlocator.persistency.PersistencyHelperManager;
import com.ibm.assetlocator.pp.AssetID;
import com.ibm.assetlocator.util.ConfigException;
import com.ibm.dmh.db.DbAdmin;
import com.ibm.dmh.db.DbTable;
import com.ibm.dmh.msg.MsgMgr;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Maps URL patterns within a URL space to asset targets stored in DMH_FLTRMAP.
 */
public class FilterMappingManager {
   private static DbTable filterMappingTable = null;

   /**
    * The table is looked up once and cached. While it is missing, every call throws
    * ConfigException.
    */
   private static DbTable getTable() throws ConfigException {
      if (filterMappingTable == null) {
         filterMappingTable = DbAdmin.getMetaData().getTable("DMH_FLTRMAP");
         if (filterMappingTable == null) {
            throw new ConfigException(MsgMgr.dmh6353e("DMH_FLTRMAP"));
         }
      }
      return filterMappingTable;
   }

   public static void addFilterMapping(short urlSpace, String urlPattern, AssetID assetId, Integer type)
         throws PersistencyHelperException, ConfigException {
      Map insertValues = new HashMap();
      insertValues.put("URL_SPACE", new Short(urlSpace));
      insertValues.put("T_TABLE", new Short(assetId.getTableID()));
      insertValues.put("T_INDEX", new Integer(assetId.getId()));
      insertValues.put("PATTERN", urlPattern);
      insertValues.put("PATTERN_TYPE", type);

      PersistencyHelperManager.getPersistencyHelper().saveRecord(getTable(), insertValues, true);
   }

   // Looks up PATTERN and T_INDEX in DMH_FLTRMAP for the url space, trying the url itself and then
   // ever more general patterns derived from it.
   public static Iterator getFiltersForUrl(short urlSpace, String url) throws SQLException,
         PersistencyHelperException, ConfigException {

      String[] columnNames = new String[] { "PATTERN", "T_INDEX" };
      url = url.trim();
      String urlPattern = url;
      Map criteria = new HashMap();
      Iterator results = null;

      //check for exact match
      while (urlPattern.indexOf('/') != -1) {
         criteria.clear();
         criteria.put("PATTERN", urlPattern);
         criteria.put("URL_SPACE", new Short(urlSpace));
         results = PersistencyHelperManager.getPersistencyHelper().getAllTableValues(criteria, 
                getTable(), columnNames, true);
         if (urlPattern.equals(url) && results.hasNext()) {
            return results;
         }

         //replace last section with * (ie. http://cnn.com/abc/1.html&x=y -> http://cnn.com/abc/*)
         urlPattern = urlPattern.replaceFirst("/[^/]*$", "/*");
         criteria.clear();
         criteria.put("PATTERN", urlPattern);
         criteria.put("URL_SPACE", new Short(urlSpace));
         results = PersistencyHelperManager.getPersistencyHelper().getAllTableValues(criteria, 
                getTable(), columnNames, true);
         if (results.hasNext()) {
            return results;
         }

         urlPattern = urlPattern.replaceFirst("/\\*", ""); //remove the previously matched wildcard from the original prefix
      }

      //No pattern matches found.  See if *.ext exists.
      //Change url resource name to *.ext.  Ie. from "results.jsp?x=y" to "*.jsp".  
      //Notice that "results.j*" is not an option.
      urlPattern = url.replaceFirst("[^/]*\\.([^\\.]+)$", "*.$1");
      criteria.clear();
      criteria.put("PATTERN", urlPattern);
      criteria.put("URL_SPACE", new Short(urlSpace));
      results = PersistencyHelperManager.getPersistencyHelper().getAllTableValues(criteria, 
                getTable(), columnNames, true);
      if (results.hasNext()) {
         return results;
      }

      //search for extension types at each path level.  
      //Looks like http://cnn.com/clean/top/*.asp -> http://cnn.com/clean/*.asp -> http://cnn.com/*.asp.
      do {
         // Stops once no directory level is left above "*.ext". Callers get null, not an empty
         // iterator, when nothing matches.
         if (!urlPattern.matches(".*/[^/]+/\\*\\.[^/\\.]+$")) {
            return null;
         }
         urlPattern = urlPattern.replaceFirst("/[^/]+/\\*\\.([^/\\.]+)$", "/*.$1");

         criteria.clear();
         criteria.put("PATTERN", urlPattern);
         criteria.put("URL_SPACE", new Short(urlSpace));
         results = PersistencyHelperManager.getPersistencyHelper().getAllTableValues(criteria, getTable(),
               columnNames, true);

      } while (!results.hasNext());

      return results;
   }

}
