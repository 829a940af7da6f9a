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
 * Factory for DB2 view impact assets, created from DO keys or from DB2 table names matching a
 * filter.
 */
public class Db2ViewFactory extends ZosImpactAssetFactory {
    static final String copyright =
            "Licensed Material - Property of IBM\n"
                    + "5655-D92\n"
                    + "(C) Copyright IBM Corp. 2004\n"
                    + "The source code for this program is not published or otherwise\n"
                    + "divested of its trade secrets, irrespective of what has been\n"
                    + "deposited with the U.S. Copyright Office.";

    /**
     * Return an array of the assets whose DB2 table name matches the filter.
     */
    public ImpactAsset[] getAllAssetsMatching(String filter, ImpactProject project)
            throws ImpactAnalysisException, DataObjectException {

        StringBuffer sql = new StringBuffer();
        sql.append("SELECT site.name as site_name");
        sql.append(", ss.name as ss_name");
        sql.append(", sym.symbol_text as table_name");
        sql.append(", tab.db2_table_id");

        sql.append(" FROM $(SCHEMA).dmh_site site");
        sql.append(", $(SCHEMA).dmh_db2_subsystem ss");
        sql.append(", $(SCHEMA).dmh_db2_table tab");
        sql.append(", $(SCHEMA).dmh_symbol sym");

        sql.append(" WHERE 1=1");
        sql.append(DmhModel.createWhereClause(filter, "AND", "sym.symbol_text", true));

        sql.append(" AND tab.name_sym_id = sym.symbol_id");
        sql.append(" AND tab.db2_subsystem_id = ss.db2_subsystem_id");
        sql.append(" AND ss.site_id = site.site_id");

        sql.append(" ORDER by 1, 2, 3");

        Object[] parms = new Object[0];

        List assets = new ArrayList();
        DmhResultSet rs = DmhDatabase.executeReusableQuery(sql.toString(), parms);
        try {
        rs.setAutoTrim(true);
        while (rs.next()) {
            int db2TableId = rs.getInt("db2_table_id");
            DataObjectKey key = new DataObjectKeyImpl(db2TableId);

            ImpactAsset asset = getImpactAsset(key, project);
            assets.add(asset);

            if (asset instanceof Db2ViewIA) {
                Db2ViewIA seed = (Db2ViewIA) asset;
                String uName = "";
                // build a unique name for the seed
                String viewName = rs.getString("table_name");
                String systemName = rs.getString("ss_name");
                String siteName = rs.getString("site_name");
                uName = viewName + " - " + systemName + "(" + siteName + ")" + seed.getKey().toString();

                // set the unique name so getUniqueName need not build it
                seed.setUniqueName(uName);
            }
        }
        } finally {
            rs.close();
        }

        return (ImpactAsset[]) assets.toArray(new ImpactAsset[0]);
    }

    /**
     * Get the DO identified by the key.
     */
    public AssetDataObject getDataObject(DataObjectKey key) throws DataObjectException {
        return Db2TableViewDO.getTableViewDO(key);
    }

    /**
     * Given a data object, return a new DB2 view impact asset for that data object.
     */
    public ImpactAsset getImpactAsset(AssetDataObject dataObject, ImpactProject project) throws ImpactAnalysisException {
        return new Db2ViewIA(dataObject, project);
    }

    /**
     * Given a key identifying a data object, return a new DB2 view impact asset for that data
     * object.
     */
    public ImpactAsset getImpactAsset(DataObjectKey key, ImpactProject project) throws ImpactAnalysisException,
            DataObjectException {
        return getImpactAsset(getDataObject(key), project);
    }

    /**
     * Return the number of assets that match the filter.
     */
    public int howManyAssetsMatch(String filter) throws ImpactAnalysisException {
        StringBuffer sql = new StringBuffer();
        sql.append("SELECT count(*)");

        sql.append(" FROM $(SCHEMA).dmh_db2_table tab");
        sql.append(", $(SCHEMA).dmh_symbol sym");

        sql.append(" WHERE 1=1");
        sql.append(DmhModel.createWhereClause(filter, "AND", "sym.symbol_text", true));

        sql.append(" AND tab.name_sym_id = sym.symbol_id");

        Object[] parms = new Object[0];
        return DmhDatabase.executeReusableQueryForSingleInt(sql.toString(), parms);
    }
}
