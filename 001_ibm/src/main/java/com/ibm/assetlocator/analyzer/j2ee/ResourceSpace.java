/*
 * Creates records in the `DMH_SPACE` table and wraps the stored id, type and description in an
 * instance. The persistency helper and table are fetched lazily and cached in static fields shared
 * by all callers. `getNewSpace` derives a candidate id from a hash of the description and a seed
 * and passes it to `storeRecordUniquely`. The space keeps the id that call returns.
 */
package com.ibm.assetlocator.analyzer.j2ee;

import com.ibm.assetlocator.persistency.PersistencyHelper;
import com.ibm.assetlocator.persistency.PersistencyHelperException;
import com.ibm.assetlocator.persistency.PersistencyHelperManager;
import com.ibm.assetlocator.util.HashX;
import com.ibm.dmh.db.DbTable;

import java.util.Map;
import java.util.TreeMap;

public class ResourceSpace {
  private short mId = -1;
  private int mType = -1;
  private String mDesc = null;

  private static DbTable mTable = null;
  private static PersistencyHelper mPh = null;

  private static PersistencyHelper getPersistencyHelper() throws PersistencyHelperException {
    if ( mPh == null ) {
      mPh = PersistencyHelperManager.getPersistencyHelper();
    }
    return mPh;
  }

  private static DbTable getTable() throws PersistencyHelperException {
    if ( mTable == null ) {
      mTable = getPersistencyHelper().getTableByName("DMH_SPACE");
    }
    return mTable;
  }

  private ResourceSpace(short pId, int pType, String pDescr) {
    mId = pId;
    mType = pType;
    mDesc = pDescr;
  }

  public static ResourceSpace getNewSpace(int pType, String pDescr, int pSeed) throws PersistencyHelperException {
    Map map = new TreeMap();
    map.put("SPACE_TYPE", new Integer(pType));
    map.put("DESCRIPTION", pDescr);
    PersistencyHelper ph = PersistencyHelperManager.getPersistencyHelper();
    // The candidate stays within 100..32666. For example, a hash of 50000 gives 50000 % 32767 =
    // 17233, then 17133. A hash of 150 gives 50, which is raised to 100. A negative hash also
    // clamps to 100.
    int candidateId = Math.max(HashX.hash(pDescr, pSeed) % Short.MAX_VALUE - 100, 100);
    // The stored id is narrowed to short, matching the short id this class exposes.
    short id = (short) ph.storeRecordUniquely(getTable(), "SPACE_ID", null, candidateId, map, true);
    return new ResourceSpace(id, pType, pDescr);
  }

  public String getDesc() {
    return mDesc;
  }

  public short getId() {
    return mId;
  }

  public int getType() {
    return mType;
  }

}
