/*
 * Builds data store impact assets for a project, either one at a time from a key or in bulk from a
 * name filter run against the model database. getAllAssetsMatching joins each data store to its
 * compile unit, member, library and site, turns each row into a two-part key and passes it through
 * getImpactAsset(key), which wraps a new DataStoreDO in a new DataStoreIA. Each call creates fresh
 * objects, so the unique name set during the bulk query exists only on the instances it returns.
 * howManyAssetsMatch applies the same filter to the data store table without the joins, so a data
 * store with no matching member, library or site row is counted but not returned.
 */
package com.ibm.dmh.ia.assets;

import com.ibm.dmh.dataobj.AssetDataObject;
import com.ibm.dmh.dataobj.DataObjectException;
import com.ibm.dmh.dataobj.DataObjectKey;
import com.ibm.dmh.dataobj.DataObjectKeyImpl;
import com.ibm.dmh.dataobj.zos.DataStoreDO;
import com.ibm.dmh.ia.ImpactAnalysisException;
import com.ibm.dmh.ia.ImpactAsset;
import com.ibm.dmh.ia.ImpactProject;
import com.ibm.dmh.model.DmhDatabase;
import com.ibm.dmh.model.DmhModel;
import com.ibm.dmh.model.DmhResultSet;

import java.util.ArrayList;
import java.util.List;

/**
 * DataStoreFactory.java
 * 
 * DataStore factory class
 *
 */
public class DataStoreFactory
    extends ZosImpactAssetFactory {
  static final String copyright =
    "Licensed Material - Property of Sample Vendor" +
    "\n5655-D92" +
    "\n(C) Copyright Sample Vendor 2004" +
    "\nThe source code for this program is not published or otherwise" +
    "\ndivested of its trade secrets, irrespective of what has been" +
    "\ndeposited with the U.S. Copyright Office.";

  /* (non-Javadoc)
   * @see com.ibm.dmh.ia.assets.ZosImpactAssetFactory#getAllAssetsMatching(java.lang.String, com.ibm.dmh.ia.ImpactProject)
   */
  public ImpactAsset[] getAllAssetsMatching(String filter, ImpactProject project)
      throws ImpactAnalysisException, DataObjectException {

    StringBuffer sql = new StringBuffer();
    sql.append("SELECT s.name as site_name").
      append(", c.comp_unit_name").
      append(", ds.data_store_name as name").
      append(", s.site_id").
      append(", ds.comp_unit_id").
      append(", ds.data_store_id").
      append(", m.member_name").
      append(", l.library_name").
      append(" FROM $(SCHEMA).dmh_site s").
      append(", $(SCHEMA).dmh_library l").
      append(", $(SCHEMA).dmh_member m").
      append(", $(SCHEMA).dmh_compile_unit c").
      append(", $(SCHEMA).dmh_data_store ds");
    // The fixed 1=1 condition lets the filter clause and each join condition begin with AND. Rows
    // are sorted by site name, compile unit name, data store name and then site id.
    sql.append(" WHERE 1=1").
      append(DmhModel.createWhereClause(filter, "AND",
      "ds.data_store_name", true)).
      append(" AND ds.comp_unit_id  = c.comp_unit_id").
      append(" AND ds.member_id = m.member_id").
      append(" AND m.library_id = l.library_id").
      append(" AND l.site_id = s.site_id").
      append(" ORDER BY 1, 2, 3, 4");
    // No bind parameters are used, because the filter is written into the SQL text by
    // createWhereClause.
    Object[] parms = new Object[0]; 
    DmhResultSet rs = DmhDatabase.executeReusableQuery(
        sql.toString(), parms);    
    rs.setAutoTrim(true);

    List assets = new ArrayList();
    try {
    while (rs.next()) {
      int id1 = rs.getInt("comp_unit_id");
      int id2 = rs.getInt("data_store_id");
      // The key pairs the compile unit id with the data store id. For example, compile unit 12 and
      // data store 7 give key (12, 7).
      DataObjectKey key = new DataObjectKeyImpl(id1, id2);
      ImpactAsset asset = getImpactAsset(key, project);
      assets.add(asset);

      // The check guards the cast, since getImpactAsset is declared to return any ImpactAsset.
      if (asset instanceof DataStoreIA) {   
        // set a name that will help "uniquely" identify this datastore
        //   from similarly named data stores

        DataStoreIA seed = (DataStoreIA)asset;

        // try unique id with some identifying detail
        String uName = "";
        String dstoreName = rs.getString("name");
        String cuName = rs.getString("comp_unit_name");
        String libName = rs.getString("library_name");
        String memberName = rs.getString("member_name");
        String siteName = rs.getString("site_name");
        String siteId = rs.getString("site_id");
        // Data stores can share a name, so this name adds the unit, library, member and site
        // details. For example, it yields "PAYIN:PGMA in LIBX(MEMB) SITE1(3)" followed by the
        // key's text.
        uName = new StringBuffer().
          append(dstoreName).
          append(":").append(cuName).
          append(" in ").
          append(libName).
          append("(").
          append(memberName).
          append(") ").
          append(siteName).
          append("(").
          append(siteId).append(")").
          append(seed.getKey().toString()).
          toString();
        seed.setUniqueName(uName);
      }
    }
    } finally {
      // Closing in finally releases the result set even when building an asset throws partway
      // through the rows.
      rs.close();
    }
    return (ImpactAsset[])assets.toArray(new ImpactAsset[0]);
  }

  /* (non-Javadoc)
   * @see com.ibm.dmh.ia.ImpactAssetFactory#getDataObject(com.ibm.dmh.dataobj.DataObjectKey)
   */
  public AssetDataObject getDataObject(DataObjectKey key) throws DataObjectException {
    return new DataStoreDO(key);
  }

  /* (non-Javadoc)
   * @see com.ibm.dmh.ia.ImpactAssetFactory#getImpactAsset(com.ibm.dmh.dataobj.AssetDataObject, com.ibm.dmh.ia.ImpactProject)
   */
  public ImpactAsset getImpactAsset(AssetDataObject dataObject, ImpactProject project)
      throws ImpactAnalysisException {
    return new DataStoreIA(dataObject, project);
  }

  /* (non-Javadoc)
   * @see com.ibm.dmh.ia.ImpactAssetFactory#getImpactAsset(com.ibm.dmh.dataobj.DataObjectKey, com.ibm.dmh.ia.ImpactProject)
   */
  public ImpactAsset getImpactAsset(DataObjectKey key, ImpactProject project)
      throws ImpactAnalysisException, DataObjectException {
    // Each call builds a new data object and then a new impact asset for that key.
    return getImpactAsset(getDataObject(key), project);
  }

  /* (non-Javadoc)
   * @see com.ibm.dmh.ia.ImpactAssetFactory#howManyAssetsMatch(java.lang.String)
   */
  public int howManyAssetsMatch(String filter)
      throws ImpactAnalysisException {

    StringBuffer sql = new StringBuffer();
    sql.append("SELECT count(*)").
      append(" FROM $(SCHEMA).dmh_data_store ds");
    // Counting uses only the data store table, with the same filter column as the bulk query.
    sql.append(" WHERE 1=1").
      append(DmhModel.createWhereClause(filter, "AND", "ds.data_store_name", true));
    Object[] parms = new Object[0]; 
    return DmhDatabase.executeReusableQueryForSingleInt(
        sql.toString(), parms);
  }
}
