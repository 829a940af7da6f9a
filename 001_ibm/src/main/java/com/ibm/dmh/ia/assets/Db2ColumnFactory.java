/*
 * Builds impact-analysis assets for DB2 columns whose name matches a filter. getAllAssetsMatching
 * runs one query that joins each column to its table, subsystem and site. For each row it turns
 * the table and column ids into a key, then a data object, then an asset, through the
 * getImpactAsset chain. For column assets it also sets the unique name from names that query
 * already returned. howManyAssetsMatch counts matches on the same column-name filter.
 */
package com.ibm.dmh.ia.assets;

import com.ibm.dmh.dataobj.AssetDataObject;
import com.ibm.dmh.dataobj.DataObjectException;
import com.ibm.dmh.dataobj.DataObjectKey;
import com.ibm.dmh.dataobj.DataObjectKeyImpl;
import com.ibm.dmh.dataobj.zos.Db2ColumnDO;
import com.ibm.dmh.ia.ImpactAnalysisException;
import com.ibm.dmh.ia.ImpactAsset;
import com.ibm.dmh.ia.ImpactProject;
import com.ibm.dmh.model.DmhDatabase;
import com.ibm.dmh.model.DmhModel;
import com.ibm.dmh.model.DmhResultSet;

import java.util.ArrayList;
import java.util.List;

//*****************************************************************************************************
// Class:		Db2ColumnFactory
//*****************************************************************************************************
public class Db2ColumnFactory extends ZosImpactAssetFactory {
static final String copyright =
	"Licensed Material - Property of IBM" + "\n" +
	"5655-D92"+ "\n" +
	"(C) Copyright IBM Corp. 2004"+ "\n" +
	"The source code for this program is not published or otherwise"+ "\n" +
	"divested of its trade secrets, irrespective of what has been"+ "\n" +
	"deposited with the U.S. Copyright Office.";


public Db2ColumnFactory() {
	super();
}

//*****************************************************************************************************
// public methods
//*****************************************************************************************************
public ImpactAsset[] getAllAssetsMatching(String filter, ImpactProject project) 
throws ImpactAnalysisException, DataObjectException {
	StringBuffer sql = new StringBuffer();
	// Each column's name comes from its symbol row, and its table's name from a second symbol row,
	// so the symbol table is joined twice under two aliases.
	sql.append("SELECT site.name as site_name")
		.append(", ss.name as ss_name")
		.append(", symT.symbol_text as table_name")
		.append(", symC.symbol_text as col_name")
		.append(", tab.db2_table_id")
		.append(", col.db2_column_id")
		.append(" FROM $(SCHEMA).dmh_site site")
		.append(", $(SCHEMA).dmh_db2_subsystem ss")
		.append(", $(SCHEMA).dmh_db2_column col")
		.append(", $(SCHEMA).dmh_db2_table tab")
		.append(", $(SCHEMA).dmh_symbol symT")
		.append(", $(SCHEMA).dmh_symbol symC");
	// With "WHERE 1=1" in place, every later condition can start with AND, whether or not the
	// filter adds any clause. Rows come back sorted by site, subsystem, table and column name.
	sql.append(" WHERE 1=1")
		.append(DmhModel.createWhereClause(filter, "AND", "symC.symbol_text", true))
		.append(" AND symC.symbol_id = col.name_sym_id")
		.append(" AND col.db2_table_id = tab.db2_table_id")
		.append(" AND tab.name_sym_id = symT.symbol_id")
		.append(" AND tab.db2_subsystem_id = ss.db2_subsystem_id")
		.append(" AND ss.site_id = site.site_id")
		.append(" order by 1, 2, 3, 4");
	Object[] parms = new Object[0];
	DmhResultSet rs = DmhDatabase.executeReusableQuery(sql.toString(), parms);
	rs.setAutoTrim(true);
	List assets = new ArrayList();
	try {
	while (rs.next()) {
		int id1 = rs.getInt("db2_table_id");
		int id2 = rs.getInt("db2_column_id");
		// A column is keyed by the pair of its table id and its own column id.
		DataObjectKey key = new DataObjectKeyImpl(id1, id2);
		ImpactAsset asset = getImpactAsset(key, project);
		assets.add(asset);
		// set the unique name from the names already returned by this query
		if (asset instanceof Db2ColumnIA) {
			Db2ColumnIA seed = (Db2ColumnIA)asset;
			String uName = "";
			String columnName = rs.getString("col_name");
			String tableName = rs.getString("table_name");
			String systemName = rs.getString("ss_name");
			String siteName = rs.getString("site_name");
			// For example, column C1 in table T1 on subsystem SS at site S gives "C1:T1 - SS(S)"
			// followed by the key's text.
			uName = columnName +":"+tableName+" - "
				+systemName+"("+siteName+")"
				+ seed.getKey().toString();
			seed.setUniqueName(uName);
		}
	}
	} finally {
		// The result set is closed even when building an asset throws.
		rs.close();
	}
	return (ImpactAsset[])assets.toArray(new ImpactAsset[0]);
}
public AssetDataObject getDataObject(DataObjectKey key) throws DataObjectException {
	return new Db2ColumnDO(key);
}
public ImpactAsset getImpactAsset(AssetDataObject dataObject, ImpactProject project) throws ImpactAnalysisException {
	return new Db2ColumnIA(dataObject, project);
}
/**
 * Goes through getDataObject and then the data-object overload, so a key yields a Db2ColumnIA
 * wrapping a new Db2ColumnDO.
 */
public ImpactAsset getImpactAsset(DataObjectKey key, ImpactProject project) throws ImpactAnalysisException, DataObjectException {
	return getImpactAsset(getDataObject(key), project);
}
public int howManyAssetsMatch(String filter) throws ImpactAnalysisException {
	// Only the column and symbol tables are joined here, since the filter applies just to the
	// column's name.
	StringBuffer sql = new StringBuffer();
	sql.append("SELECT count(*)")
		.append(" FROM $(SCHEMA).dmh_db2_column col")
		.append(", $(SCHEMA).dmh_symbol symC");
	sql.append(" WHERE 1=1")
		.append(DmhModel.createWhereClause(filter, "AND", "symC.symbol_text", true))
		.append(" AND symC.symbol_id = col.name_sym_id");
	Object[] parms = new Object[0];
	return DmhDatabase.executeReusableQueryForSingleInt(sql.toString(), parms);
}
}
