/*
 * Maps URL patterns within a numbered URL space to assets, stored as rows of the DMH_SRVLMAP
 * table, and resolves a concrete URL back to an asset. All state is static: the helper and the
 * table are fetched on first use and cached. getIdForUrl tries the exact URL, then directory
 * wildcards from the deepest level up, then extension wildcards, and stops at the first pattern
 * that has a row.
 */
package com.ibm.assetlocator.tablemanagers;

import com.ibm.assetlocator.persistency.PersistencyHelper;
import com.ibm.assetlocator.persistency.PersistencyHelperException;
import com.ibm.assetlocator.persistency.PersistencyHelperManager;
import com.ibm.assetlocator.pp.AssetID;
import com.ibm.assetlocator.util.ConfigException;
import com.ibm.dmh.db.DbTable;
import com.ibm.dmh.msg.MsgMgr;

import java.util.HashMap;
import java.util.Map;

public class ServletMappingManager {
    private static DbTable table;
    private static PersistencyHelper ph = null;

    private static PersistencyHelper getPersistencyHelper()
    throws PersistencyHelperException {

        if( ph == null) {
            ph = PersistencyHelperManager.getPersistencyHelper();
        }
        return ph;
    }
    /**
     * Synchronized lazy lookup; a missing table raises ConfigException and leaves the cache empty
     * for the next try.
     */
    private synchronized static DbTable getTable() throws PersistencyHelperException, ConfigException {
        if( table == null) {
            table = getPersistencyHelper().getTableByName("DMH_SRVLMAP");
            if (table == null) {
            	throw new ConfigException(MsgMgr.dmh6353e("DMH_SRVLMAP"));
            }
        }
        return table;
    }


    /**
     * Stores one pattern row, with the asset's table key and id in T_TABLE and T_INDEX.
     */
    public static void addServletMapping( short urlSpace, String urlPattern, AssetID assetId)
        throws PersistencyHelperException, ConfigException{
        Map insertValues = new HashMap();
        insertValues.put("URL_SPACE" ,new Short(urlSpace));
        insertValues.put("T_TABLE" ,new Short(assetId.getTableID()));
        insertValues.put("T_INDEX" ,new Integer(assetId.getId()));
        insertValues.put("URL_PATTERN" ,urlPattern);

        PersistencyHelperManager.getPersistencyHelper().saveRecord(getTable(), insertValues, true);
    }

    /**
     * Writes the match into assetId and returns true; on false assetId is left at table 0, index
     * 0.
     */
    public static boolean getIdForUrl( short urlSpace, String url, AssetID assetId) throws PersistencyHelperException, ConfigException{
        url = url.trim();
        assetId.table =0;
        assetId.index =0;

        Map where = new HashMap();
        where.put("URL_SPACE" ,new Short(urlSpace));
        Object[] res = null;
        String urlPattern = url;
        String[] target = { "T_TABLE",
                "T_INDEX"};
        // URLs longer than the pattern column can hold are rejected without any query, returning
        // false.
        int urlPatternSizeLimit = (int) getTable().getColumn("URL_PATTERN" ).getSize();

        if (url.length()<=urlPatternSizeLimit) {
            /**
             * This is an optimization to avoid querying DB if
             * length of URL exceeds column size.
             */

             while (urlPattern.indexOf('/')!=-1 ) {
                   where.put("URL_PATTERN" ,urlPattern);
                   // Only the first pass queries the exact URL; later passes hold a shortened
                   // pattern that differs from url, so they go straight to the wildcard query.
                   res = !urlPattern.equals(url) ? null : getPersistencyHelper().getTableValues(
                       where,
                       getTable(),
                       target
                   );
                   if (res!=null){
                       assetId.table = ((Integer)res[0]).shortValue();
                       assetId.index =((Integer)res[1]).intValue();
                       return true;
                   }

                   urlPattern =
                       new StringBuffer()
                       .append(urlPattern.substring(0,urlPattern.lastIndexOf('/')))
                       .append("/*")
                       .toString();

                  where.put("URL_PATTERN" ,urlPattern);
                  res = null;
                  if (url.length()<=urlPatternSizeLimit) {
                      res = getPersistencyHelper().getTableValues(where,getTable(), target);
                  }
                  if (res!=null){
                      assetId.table = ((Integer)res[0]).shortValue();
                      assetId.index =((Integer)res[1]).intValue();
                      return true;
                  }
                  urlPattern = urlPattern.substring(0,urlPattern.lastIndexOf('/'));
             }
             // here we didn't find the correct asset.
             // try "*.ext"
              urlPattern = url.replaceFirst("[^/]*\\.([^\\.]+)$","*.$1");
              res = null;
              where.put("URL_PATTERN" ,urlPattern);
              if (url.length()<=urlPatternSizeLimit) { res = getPersistencyHelper().getTableValues(where,getTable(), target);
              }

              if (res!=null){
                    assetId.table = ((Integer)res[0]).shortValue();
                    assetId.index =((Integer)res[1]).intValue();
                    return true;
              }
              // here we didn't find the correct asset.
              // try "/*.ext"
              do{
                    if (!urlPattern.matches(".*/[^/]+/\\*\\.[^/\\.]+$")) return false;
                    urlPattern = urlPattern.replaceFirst("/[^/]+/\\*\\.([^/\\.]+)$","/*.$1");
                    res = null;
                    where.put("URL_PATTERN", urlPattern);
                    if (url.length()<=urlPatternSizeLimit) {
                        res = getPersistencyHelper().getTableValues(where,getTable(), target);
                    }
                }while (res ==null);

              assetId.table = ((Integer)res[0]).shortValue();
              assetId.index =((Integer)res[1]).intValue();
              return true;
        }
        return false;

    }
}
