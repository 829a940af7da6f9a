/*
 * Searches Db2 tables by name through SQL with a $(SCHEMA) placeholder, joining tables, symbols,
 * subsystems and sites. getAllAssetsMatching turns each matching row into a Db2TableIA and presets
 * its unique name from the row's table, subsystem and site names. howManyAssetsMatch counts
 * matches by joining only tables and symbols. The key-based getImpactAsset builds the data object
 * with Db2TableViewDO.getTableViewDO and then wraps it.
 */
package com.ibm.dmh.ia.assets;

import com.ibm.dmh.dataobj.AssetDataObject;
import com.ibm.dmh.dataobj.DataObjectException;
import com.ibm.dmh.dataobj.DataObjectKey;
import com.ibm.dmh.dataobj.DataObjectKeyImpl;
import com.ibm.dmh.dataobj.zos.Db2TableViewDO;
import com.ibm.dmh.ia.ImpactAnalysisException;
import com.ibm.dmh.ia.ImpactAsset;
import com.ibm.dmh.ia.ImpactProject;
import com.ibm.dmh.model.DmhDatabase;
import com.ibm.dmh.model.DmhModel;
import com.ibm.dmh.model.DmhResultSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Creates the Db2 table DataObject and ImpactAsset instances.
 */
public class Db2TableFactory extends ZosImpactAssetFactory {

	static final String copyright = "Licensed Material - Property of Example Corp\n5655-D92\n(C) Copyright Example Corp 2004\nThe source code for this program is not published or otherwise\ndivested of its trade secrets, irrespective of what has been\ndeposited with the U.S. Copyright Office.";

	/**
	 * Returns the assets that match the filter.
	 * 
	 * @param filter
	 * @return asset list
	 * @throws ImpactAnalysisException
	 * @throws DataObjectException
	 */
	public ImpactAsset[] getAllAssetsMatching(String filter,
			ImpactProject project) throws ImpactAnalysisException,
			DataObjectException {
		StringBuffer sql = new StringBuffer();
		// The aliases site_name, ss_name and table_name are read back by these names in the row
		// loop, so renaming one here breaks the lookup.
		sql.append("SELECT site.name as site_name")
				.append(", ss.name as ss_name")
				.append(", sym.symbol_text as table_name")
				.append(", tab.db2_table_id")
				.append(" FROM $(SCHEMA).dmh_site site")
				.append(", $(SCHEMA).dmh_db2_subsystem ss")
				.append(", $(SCHEMA).dmh_db2_table tab")
				.append(", $(SCHEMA).dmh_symbol sym");
		// "1=1" gives a fixed first condition, so the generated filter clause and the AND joins
		// below can be appended without a special first case.
		sql.append(" WHERE 1=1").append(
				DmhModel.createWhereClause(filter, "AND",
						"sym.symbol_text", true));
		// The joins link each table to its name symbol and then to its subsystem and site; ORDER
		// by 1, 2, 3 sorts by site, subsystem and table name.
		sql.append(" AND tab.name_sym_id = sym.symbol_id").append(
				" AND tab.db2_subsystem_id = ss.db2_subsystem_id").append(
				" AND ss.site_id = site.site_id").append(" ORDER by 1, 2, 3");
		// No bind parameters are used; the filter goes into the SQL text through
		// createWhereClause.
		Object[] parms = new Object[0];
		DmhResultSet rs = DmhDatabase.executeReusableQuery(sql.toString(),
				parms);
		try {
		rs.setAutoTrim(true);
		List assets = new ArrayList();
		while (rs.next()) {
			int tableId = rs.getInt("db2_table_id");
			// The table id from the row is the key, so each asset's data object is looked up again
			// through getTableViewDO.
			DataObjectKey key = new DataObjectKeyImpl(tableId);
			ImpactAsset asset = this.getImpactAsset(key, project);
			assets.add(asset);
			// Only Db2TableIA results get a preset name; assets of any other type keep whatever
			// naming they have by default.
			if (asset instanceof Db2TableIA) {
				Db2TableIA seed = (Db2TableIA) asset;
				String uName = "";
				String tableName = rs.getString("table_name");
				String systemName = rs.getString("ss_name");
				String siteName = rs.getString("site_name");
				// For example, table ORDERS, subsystem DB2P, site HQ and key string K give "ORDERS
				// - DB2P(HQ)K", with no separator before the key.
				uName = new StringBuffer().append(tableName).append(" - ")
						.append(systemName).append("(").append(siteName)
						.append(")").append(seed.getKey().toString())
						.toString();
				seed.setUniqueName(uName);
			}
		}
		return (ImpactAsset[]) assets.toArray(new ImpactAsset[0]);
		} finally {
			// The result set is closed whether the loop returns normally or throws.
			rs.close();
		}
	}

	/*
	 * @see ImpactAssetFactory#getDataObject(DataObjectKey)
	 */
	public AssetDataObject getDataObject(DataObjectKey key)
			throws DataObjectException {
		return Db2TableViewDO.getTableViewDO(key);
	}

	/*
	 * @see ImpactAssetFactory#getImpactAsset(AssetDataObject, ImpactProject)
	 */
	public ImpactAsset getImpactAsset(AssetDataObject dataObject,
			ImpactProject project) throws ImpactAnalysisException {
		return new Db2TableIA(dataObject, project);
	}

	/**
	 * Get the Db2 table ImpactAsset that is based on the data object key.
	 * 
	 * @param key
	 * @return impactAsset
	 */
	public ImpactAsset getImpactAsset(DataObjectKey key, ImpactProject project)
			throws ImpactAnalysisException, DataObjectException {
		// Two steps: key to data object, then data object to an asset bound to the project.
		return getImpactAsset(this.getDataObject(key), project);
	}

	/**
	 * Counts the number of assets that match the filter.
	 * 
	 * @param filter
	 * @return count
	 * @throws ImpactAnalysisException
	 */
	public int howManyAssetsMatch(String filter) throws ImpactAnalysisException {
		StringBuffer sql = new StringBuffer();
		// Counts rows over tables and symbols only, with no site or subsystem join.
		sql.append("SELECT count(*)").append(" FROM $(SCHEMA).dmh_db2_table tab").append(
				", $(SCHEMA).dmh_symbol sym");
		sql.append(" WHERE 1=1").append(
				DmhModel.createWhereClause(filter, "AND",
						"sym.symbol_text", true)).append(
				" AND tab.name_sym_id = sym.symbol_id");
		Object[] parms = new Object[0];
		return DmhDatabase.executeReusableQueryForSingleInt(sql.toString(),
				parms);
	}

}
