/*
 * Finds data sets whose name matches a filter and either counts them or turns each into an impact
 * asset for a project. The list query joins each data set to its site and builds a key from the
 * data set id alone. It creates the asset through getDataObject and the data-object overload of
 * getImpactAsset. It then names each DataSetIA from the data set and site columns. The count query
 * builds its own SQL instead of sharing the list's text.
 */
package com.ibm.dmh.ia.assets;

import com.ibm.dmh.dataobj.AssetDataObject;
import com.ibm.dmh.dataobj.DataObjectException;
import com.ibm.dmh.dataobj.DataObjectKey;
import com.ibm.dmh.dataobj.DataObjectKeyImpl;
import com.ibm.dmh.dataobj.zos.DataSetDO;
import com.ibm.dmh.ia.ImpactAnalysisException;
import com.ibm.dmh.ia.ImpactAsset;
import com.ibm.dmh.ia.ImpactProject;
import com.ibm.dmh.model.DmhDatabase;
import com.ibm.dmh.model.DmhModel;
import com.ibm.dmh.model.DmhResultSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Factory for Data Set Objects.
 */
public class DataSetFactory extends ZosImpactAssetFactory {
  static final String copyright = "Licensed Material - Property of IBM\n"
      + "5655-D92\n"
      + "(C) Copyright IBM Corp. 2004\n"
      + "The source code for this program is not published or otherwise\n"
      + "divested of its trade secrets, irrespective of what has been\n"
      + "deposited with the U.S. Copyright Office.";

  // @formatter:off
  /**
   * Return all Impact Assets matching the filter.
   *
   * @param filter      the filter applied to the data set name
   * @param project     the impact project to use when creating Impact Assets
   */
  // @formatter:on
  @Override
  public ImpactAsset[] getAllAssetsMatching(final String filter, final ImpactProject project)
      throws ImpactAnalysisException, DataObjectException {
    final StringBuffer sql = new StringBuffer();
    sql.append("SELECT ds.dataset_name as dataset_name");
    sql.append(", s.name as site_name");
    sql.append(", s.site_id");
    sql.append(", ds.dataset_id as dataset_id");
    sql.append(" FROM $(SCHEMA).dmh_site s");
    sql.append(", $(SCHEMA).dmh_dataset ds");
    // WHERE 1=1 lets the filter clause, built with AND as its connector, and the site join follow
    // with a leading AND.
    sql.append(" WHERE 1=1");
    sql.append(DmhModel.createWhereClause(filter, "AND", "ds.dataset_name", true));
    sql.append(" AND ds.site_id = s.site_id");
    // The positions sort by data set name, then site name, then site id.
    sql.append(" ORDER BY 1, 2, 3");

    // The empty parameter array means the filter is carried only in the clause text.
    final Object[] parms = new Object[0];
    final DmhResultSet rs = DmhDatabase.executeReusableQuery(sql.toString(), parms);
    rs.setAutoTrim(true);
    final List assets = new ArrayList(); // ImpactAssets returned
    // Closing in finally releases the result set even if asset creation throws for some row.
    try {
    while (rs.next()) {
      final int datasetId = rs.getInt("dataset_id");
      // One data set id is the whole key, unlike data elements, which need two ids.
      final DataObjectKey key = new DataObjectKeyImpl(datasetId);

      final ImpactAsset asset = getImpactAsset(key, project);
      // Every asset is collected, but only a DataSetIA is given a unique name below.
      assets.add(asset);
      // Give the asset a unique name built from data set name and site
      if (asset instanceof DataSetIA) {
        final DataSetIA seed = (DataSetIA) asset;
        String uName = "";
        final String dsName = rs.getString("dataset_name");
        final String siteName = rs.getString("site_name");
        final String siteId = rs.getString("site_id");

        // Example: data set PROD.PAY.DATA at site MAIN with id 7 gives "PROD.PAY.DATA MAIN(7)"
        // directly followed by the key's string form.
        uName = new StringBuffer().append(dsName).append(" ").append(siteName).append("(").append(siteId).append(")")
            .append(seed.getKey().toString()).toString();
        seed.setUniqueName(uName);
      }
    }
    } finally {
      rs.close();
    }

    return (ImpactAsset[]) assets.toArray(new ImpactAsset[0]);
  }

  @Override
  public AssetDataObject getDataObject(final DataObjectKey key) throws DataObjectException {
    return new DataSetDO(key);
  }

  @Override
  public ImpactAsset getImpactAsset(final DataObjectKey key, final ImpactProject project)
      throws ImpactAnalysisException, DataObjectException {
    // Goes through getDataObject to the data-object overload, the same route getAllAssetsMatching
    // takes for each row.
    return getImpactAsset(getDataObject(key), project);
  }

  @Override
  public ImpactAsset getImpactAsset(final AssetDataObject dataObject, final ImpactProject project)
      throws ImpactAnalysisException {
    return new DataSetIA(dataObject, project);
  }

  // @formatter:off
  /**
   * Return the number of data sets matching the filter.
   *
   * @param filter      the filter applied to the data set name
   */
  // @formatter:on
  @Override
  public int howManyAssetsMatch(final String filter) throws ImpactAnalysisException {
    final StringBuffer sql = new StringBuffer();
    sql.append("SELECT count(*)");
    // This count reads dmh_dataset alone, without the dmh_site join that the list query applies.
    sql.append(" FROM $(SCHEMA).dmh_dataset ds");
    sql.append(" WHERE 1=1");
    sql.append(DmhModel.createWhereClause(filter, "AND", "ds.dataset_name", true));

    final Object[] parms = new Object[0];
    return DmhDatabase.executeReusableQueryForSingleInt(sql.toString(), parms);
  }

}
