package com.ibm.assetlocator.scopespace;

import com.ibm.assetlocator.persistency.PersistencyHelper;
import com.ibm.assetlocator.persistency.PersistencyHelperException;
import com.ibm.assetlocator.persistency.PersistencyHelperManager;
import com.ibm.assetlocator.pp.AssetID;
import com.ibm.assetlocator.util.ResourceIdentifier;
import com.ibm.dmh.db.DbTable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Class to handle lookups in persistent storage
 * of scope spaces. 
 * @see     com.ibm.assetlocator.scopespace.ScopeSpace
 */
public class ScopeSpaceLookupManager {
    // Database columns to fetch.
  private static final String[] FIND_SCOPE_COLS =
    new String[] { "SS_ID" };
  /**
   * Column order fixes the record indices used below: 0 asset id, 1 asset type, 2 extra info, 3
   * asset name.
   */
  private static final String[] FIND_ASSET_COLS =
    new String[] { "ASSET_ID", "ASSET_TYPE", "EXTRA_INFO", "ASSET_NAME" };

  /**
   * Resolved lazily once by getTable and then reused.
   */
  private static DbTable lookupDBTable = null;

  /**
   * Maps scope space id to a SortedMap of asset name to the list of raw records with that name.
   * TreeMap order decides which entries eviction removes.
   */
  private static SortedMap scopeSpaceCache = new TreeMap();
  /**
   * Counts cached scope spaces, not records. Eviction runs only once size exceeds this, so the map
   * can reach 200001 entries.
   */
  private static final int MAX_CACHE_SIZE = 200000;
  /**
   * Despite its name, this sums the number of distinct asset names per cached scope space,
   * matching bucket_map.size().
   */
  private static int cacheRecordsCount = 0;

  /**
   * Both counters are updated only in getFromCache: every call counts as a lookup, and each cache
   * miss also counts as a miss.
   */
  public static int cacheMissCount = 0;
  public static int lookupCount = 0;

  /**
   * Information required by ScopeSpace class for extra information in the
   * table.
   */
  static class LookupEntry {
    /** Logical identifier for the element in the relation. */
    public AssetID assetId;
    /** Scope space specific additional information about this relation. */
    public String extraInfo;
    
    /**
     * Contructor for LookupEntry.
     * 
     * @param asset_index      Asset identifier.
     * @param asset_type       Asset type (table identifier).
     * @param extra_info       Extra scope space-specific information.
     */
    public LookupEntry(int asset_index, int asset_type, String extra_info) {
      // The type is narrowed to short, so values above 32767 wrap, for example 40000 becomes
      // -25536.
      assetId = new AssetID((short)asset_type, asset_index);
      extraInfo = extra_info;
    }
  }

  /**
   * Find the scope space an asset belongs in. If the asset participates in multiple 
   * scope spaces, a list of all relations is returned.
   * 
   * @param rid             Asset identifier.
   * @return                Scope spaces of relations asset participates in.
   * @throws PersistencyHelperException
   */
  static List findScope(ResourceIdentifier rid)
  throws PersistencyHelperException {
    PersistencyHelper ph = PersistencyHelperManager.getPersistencyHelper();

    // Get the table values
    Map filter = new TreeMap();
    filter.put("ASSET_ID", new Integer(rid.getId()));
    filter.put("ASSET_TYPE", new Integer(rid.getTableID()));
    Iterator result_iter = ph.getAllTableValues(filter, getTable(), FIND_SCOPE_COLS, true);
    // Null rather than an empty list when the asset has no registrations.
    if (!result_iter.hasNext()) return null;

    List results = new LinkedList();
    while (result_iter.hasNext()) {
      Object[] record = (Object[])result_iter.next();
      Integer ss_id = (Integer)record[0];
      results.add(ss_id);
    }
    if (results.size() == 0) return null;
    else return results;
  }

  /**
   * Find the value for a given resource based on its name. 
   * 
   * @param asset_name   Asset name.
   * @param asset_type   Asset type, null for any.
   * @param ss_id        Scope space id within which to search.
   * @return             List of asset's scope-identifier pairs for this scope.
   */
  static List locateAsset(String asset_name, Integer asset_type, int ss_id)
  throws PersistencyHelperException {
    Integer ss_id_int = new Integer(ss_id);

    // Null when the scope space has no rows. Such a result is not cached, so each later lookup
    // queries the database again.
    SortedMap bucket_map = getFromCache(ss_id_int);
    if (bucket_map == null) return null;
    List bucket = (List)bucket_map.get(asset_name);
    if (bucket == null) return null;
    
    List results = new ArrayList(10);
    Iterator i = bucket.iterator();
    while (i.hasNext()) {
      Object[] record = (Object[])i.next();
      Integer asset_index = (Integer)record[0];
      Integer type = (Integer)record[1];
      String extra_info = (String)record[2];
      String name = (String)record[3];

      // Buckets are grouped by exactly this name in getFromCache, so for cached buckets this check
      // always passes.
      if (! name.equals(asset_name)) break;
      if ((asset_type != null) && (!asset_type.equals(type))) continue;

      LookupEntry entry = new LookupEntry(asset_index.intValue(),
                                          type.intValue(), extra_info);
      results.add(entry);
    }
    // Non-null even when every record was skipped by the type filter.
    return results;
  }

  private static SortedMap getFromCache(Integer ss_id_int)
  throws PersistencyHelperException {
    SortedMap bucket_map = (SortedMap)scopeSpaceCache.get(ss_id_int);
    lookupCount++;
    if (bucket_map != null) return bucket_map;
    cacheMissCount++;

    // Get the table values         
    PersistencyHelper ph = PersistencyHelperManager.getPersistencyHelper();
    Map filter = new TreeMap();
    filter.put("SS_ID", ss_id_int);
    // A miss loads every row of the scope space at once, so later name lookups are served from
    // memory.
    Iterator result_iter = ph.getAllTableValues(filter, getTable(), FIND_ASSET_COLS, true);
    if (!result_iter.hasNext()) return null;

    // Fill in the cache
    bucket_map = new TreeMap();
    while (result_iter.hasNext()) {
      Object[] record = (Object[])result_iter.next();

      // Save to cache, grouping by asset name
      String asset_name = (String)record[3];
      List bucket = (List)bucket_map.get(asset_name);
      if (bucket == null)
        bucket = new ArrayList(1);
      bucket.add(record);
      // Needed for a newly created bucket; for an existing one it re-puts the same list.
      bucket_map.put(asset_name, bucket);
    }
    addToCache(ss_id_int, bucket_map);

    return bucket_map;
  }

  private static void removeFromCache(Integer ss_id_int) {
    Map records = (Map)scopeSpaceCache.remove(ss_id_int);
    if (records != null) cacheRecordsCount -= records.size();
  }

  private static void addToCache(Integer ss_id_int, SortedMap bucket_map) {
    // Example: with 200001 entries, three are removed and one added, leaving 199999.
    if (scopeSpaceCache.size() > MAX_CACHE_SIZE) {
      final int CACHE_CLEARING_DELTA = 3;  // Clear this many entries at a time

      // Remove the first few entries of the cache
      Iterator i = scopeSpaceCache.entrySet().iterator();
      int counter = 0;
      // Iteration follows TreeMap key order, so the lowest scope space ids are evicted, not the
      // least recently used.
      while (i.hasNext() && (counter < CACHE_CLEARING_DELTA)) {
        Map.Entry entry = (Map.Entry)i.next();
        Map records = (Map)entry.getValue();
        // Subtracts name counts, matching what was added at insertion.
        cacheRecordsCount -= records.size();
        i.remove();

        counter++;
      }
    }

    // Save the scope space's records in the cache
    scopeSpaceCache.put(ss_id_int, bucket_map);
    cacheRecordsCount += bucket_map.size();
  }

  /**
   * Find the value for a given resource based on its identifier. 
   * 
   * @param asset_id     Asset identifier.
   * @param ss_id        Scope space id within which to search.
   * @return             Asset description for this scope.
   */
   public static List locateAsset(AssetID asset_id, int ss_id)
  throws PersistencyHelperException {
    // Bypasses the cache and filters on asset id, table id and scope space.
    PersistencyHelper ph = PersistencyHelperManager.getPersistencyHelper();

    // Get the table values
    Map filter = new TreeMap();
    filter.put("ASSET_ID", new Integer(asset_id.getId()));
    filter.put("ASSET_TYPE", new Integer(asset_id.getTableID()));
    filter.put("SS_ID", new Integer(ss_id));
    Iterator result_iter = ph.getAllTableValues(filter, getTable(), FIND_ASSET_COLS, true);
    if (!result_iter.hasNext()) return null;

    List results = new ArrayList(10);
    while (result_iter.hasNext()) {
      Object[] record = (Object[])result_iter.next();
      Integer asset_index = (Integer)record[0];
      Integer asset_type = (Integer)record[1];
      String extra_info = (String)record[2];

      LookupEntry entry = new LookupEntry(asset_index.intValue(),
                                          asset_type.intValue(), extra_info);
      results.add(entry);
    }
    return results;
  }

  /**
   * Add an asset registry entry for a scope space.
   * 
   * @param ss_id        Scope space identifier.
   * @param asset_id     Asset identifier.
   * @param asset_name   Asset name.
   * @param extra_info   Additional relation-specific information.
   */
  static void addEntry(int ss_id, AssetID asset_id, String asset_name,
                       String extra_info)
  throws PersistencyHelperException {
    PersistencyHelper ph = PersistencyHelperManager.getPersistencyHelper();
    
    Map record = new TreeMap();
    record.put("SS_ID", new Integer(ss_id));
    record.put("ASSET_TYPE", new Integer(asset_id.getTableID()));
    record.put("ASSET_ID", new Integer(asset_id.getId()));
    record.put("ASSET_NAME", asset_name);
    record.put("EXTRA_INFO", extra_info);

    // Any cached copy of this scope space is dropped so later lookups reload it.
    ph.saveRecord(getTable(), record, true);
    removeFromCache(new Integer(ss_id));
  }

  /**
   * Remove assets registry for scope space. 
   * 
   * @param ss_id        Scope space identifier.
   */
  static void removeScopeSpaceEntries(int ss_id)
  throws PersistencyHelperException {
    PersistencyHelper ph = PersistencyHelperManager.getPersistencyHelper();

    Map filter = new TreeMap();
    filter.put("SS_ID", new Integer(ss_id));
    ph.deleteRecord(getTable(), filter);
    removeFromCache(new Integer(ss_id));
  }

  /**
   * Remove asset registry entry.
   * 
   * @param asset_id     Asset to remove.
   */
  public static void removeEntry(AssetID asset_id)
  throws PersistencyHelperException {
    PersistencyHelper ph = PersistencyHelperManager.getPersistencyHelper();

    Map filter = new TreeMap();
    filter.put("ASSET_ID", new Integer(asset_id.getId()));
    filter.put("ASSET_TYPE", new Integer(asset_id.getTableID()));
    // Removes the asset from every scope space, so all cached scope spaces are dropped.
    ph.deleteRecord(getTable(), filter);
    scopeSpaceCache.clear();
    cacheRecordsCount = 0;
  }

  /**
   * Get a handle to the table. 
   *
   * @return  The table for this manager.
   * @throws PersistencyHelperException
   */
  private static DbTable getTable() 
  throws PersistencyHelperException {
    if (lookupDBTable == null) {
      PersistencyHelper ph = PersistencyHelperManager.getPersistencyHelper();
      lookupDBTable = ph.getTableByName("DMH_SCOPE_TO_ASSET");
    }
    return lookupDBTable;
  }
}
