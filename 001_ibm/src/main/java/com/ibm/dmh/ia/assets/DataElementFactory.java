/*
 * Finds data elements whose symbol text matches a filter and either counts them or turns each into
 * an impact asset for a project. Both queries take their FROM and WHERE text from
 * appendTablesMatching, so the count and the list run over the same joined rows. The list path
 * reads one row per data element alias and builds a key from that row. It creates the asset
 * through getDataObject and the data-object overload of getImpactAsset, then names each
 * DataElementIA from the row's columns.
 */
package com.ibm.dmh.ia.assets;

import com.ibm.dmh.dataobj.AssetDataObject;
import com.ibm.dmh.dataobj.DataObjectException;
import com.ibm.dmh.dataobj.DataObjectKey;
import com.ibm.dmh.dataobj.DataObjectKeyImpl;
import com.ibm.dmh.dataobj.zos.DataElementDO;
import com.ibm.dmh.ia.ImpactAnalysisException;
import com.ibm.dmh.ia.ImpactAsset;
import com.ibm.dmh.ia.ImpactProject;
import com.ibm.dmh.model.DmhDatabase;
import com.ibm.dmh.model.DmhModel;
import com.ibm.dmh.model.DmhResultSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Factory for Data Elements.
 */
public class DataElementFactory extends ZosImpactAssetFactory {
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
   * @param filter      the filter applied to the symbol text
   * @param project     the impact project to use when creating Impact Assets
   */
  // @formatter:on
  public ImpactAsset[] getAllAssetsMatching(final String filter, final ImpactProject project)
      throws ImpactAnalysisException, DataObjectException {
    // Only the select list is built here; the joins and filter come from appendTablesMatching, and
    // ORDER BY 1, 2, 3, 4 sorts by site name, compile unit name, element name and then site id.
    final StringBuffer sql = new StringBuffer();
    sql.append("SELECT s.name as site_name");
    sql.append(", c.comp_unit_name");
    sql.append(", sym.symbol_text as dea_name");
    sql.append(", s.site_id");

    sql.append(", dea.comp_unit_id");
    sql.append(", dea.alias_id");
    sql.append(", m.member_name");
    sql.append(", l.library_name");
    appendTablesMatching(sql, filter);
    sql.append(" ORDER BY 1, 2, 3, 4");

    // No bind parameters are passed, so the filter reaches the SQL only as clause text.
    final Object[] parms = new Object[0];
    final DmhResultSet rs = DmhDatabase.executeReusableQuery(sql.toString(), parms);
    rs.setAutoTrim(true);
    final List assets = new ArrayList(); // ImpactAssets returned
    // The finally block closes the result set even when creating an asset throws partway through
    // the rows.
    try {
    while (rs.next()) {
      final int compUnitId = rs.getInt("comp_unit_id");
      final int aliasId = rs.getInt("alias_id");
      // A data element is keyed by its compile unit id and alias id, so the same symbol text in
      // two compile units yields two separate assets.
      final DataObjectKey key = new DataObjectKeyImpl(compUnitId, aliasId);

      final ImpactAsset asset = getImpactAsset(key, project);
      assets.add(asset);
      // Give the asset a unique name built from element, compile unit, library, member and site
      if (asset instanceof DataElementIA) {
        final DataElementIA seed = (DataElementIA) asset;
        String uName = "";
        final String deaName = rs.getString("dea_name");
        final String cuName = rs.getString("comp_unit_name");
        final String libName = rs.getString("library_name");
        final String memberName = rs.getString("member_name");
        final String siteName = rs.getString("site_name");
        final String siteId = rs.getString("site_id");

        // Example: element AMOUNT in compile unit PAYCALC, library LIB1, member PAY01, site MAIN
        // with id 7 gives "AMOUNT:PAYCALC in LIB1(PAY01) MAIN(7)" directly followed by the key's
        // string form.
        uName = new StringBuffer().append(deaName).append(":").append(cuName).append(" in ").append(libName)
            .append("(").append(memberName).append(") ").append(siteName).append("(").append(siteId).append(")")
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
    return new DataElementDO(key);
  }

  @Override
  public ImpactAsset getImpactAsset(final AssetDataObject dataObject, final ImpactProject project)
      throws ImpactAnalysisException {
    return new DataElementIA(dataObject, project);
  }

  /**
   * @param key     a DataObjectKey for a Data Element
   * @param project the impact project to use
   */
  public ImpactAsset getImpactAsset(final DataObjectKey key, final ImpactProject project)
      throws ImpactAnalysisException, DataObjectException {
    // Both lookup paths end in the data-object overload, so an override of getDataObject or of
    // that overload changes this method too.
    return getImpactAsset(getDataObject(key), project);
  }

  @Override
  public int howManyAssetsMatch(final String filter) throws ImpactAnalysisException {
    final StringBuffer sql = new StringBuffer();
    sql.append("SELECT count(*)");
    // Because this count uses the same appendTablesMatching text, it matches the number of rows
    // getAllAssetsMatching walks for the same filter and data.
    appendTablesMatching(sql, filter);

    final Object[] parms = new Object[0];
    return DmhDatabase.executeReusableQueryForSingleInt(sql.toString(), parms);
  }

  /**
   * Appends the tables and conditions of the data elements whose symbol text matches the filter,
   * shared by the list and its count.
   */
  private static void appendTablesMatching(final StringBuffer sql, final String filter) {
    sql.append(" FROM   $(SCHEMA).dmh_site s");
    sql.append(", $(SCHEMA).dmh_library l");
    sql.append(", $(SCHEMA).dmh_member  m");
    sql.append(", $(SCHEMA).dmh_compile_unit c");
    sql.append(", $(SCHEMA).dmh_data_elmt_alas dea");
    sql.append(", $(SCHEMA).dmh_symbol sym");
    // WHERE 1=1 gives a fixed start, so the filter clause, built with AND as its connector, and
    // the join conditions after it can all begin with AND.
    sql.append(" WHERE 1=1");
    sql.append(DmhModel.createWhereClause(filter, "AND", "sym.symbol_text", true));
    // These joins walk from symbol to data element alias, compile unit, member, library and site,
    // so an alias is returned only if every link in that chain exists.
    sql.append(" AND sym.symbol_id = dea.symbol_id");
    sql.append(" AND dea.comp_unit_id = c.comp_unit_id");
    sql.append(" AND c.member_id = m.member_id");
    sql.append(" AND m.library_id = l.library_id");
    sql.append(" AND l.site_id = s.site_id");
  }
}
