package com.ibm.dmh.ia.assets;

import com.ibm.dmh.dataobj.AssetDataObject;
import com.ibm.dmh.dataobj.DataObjectException;
import com.ibm.dmh.dataobj.DataObjectKey;
import com.ibm.dmh.dataobj.DataObjectKeyImpl;
import com.ibm.dmh.dataobj.zos.FileDO;
import com.ibm.dmh.ia.ImpactAnalysisException;
import com.ibm.dmh.ia.ImpactAsset;
import com.ibm.dmh.ia.ImpactProject;
import com.ibm.dmh.model.DmhDatabase;
import com.ibm.dmh.model.DmhModel;
import com.ibm.dmh.model.DmhResultSet;

import java.util.ArrayList;
import java.util.List;

/**
 * A subclass of ImpactAssetFactory that knows how to create instances of FileIA. 
 *
 */
public class FileFactory extends ZosImpactAssetFactory {

	static final String copyright = "Licensed Material - Property of Acme\n"
		+ "5655-D92\n"
		+ "(C) Copyright Acme Corp. 2004\n"
		+ "The source code for this program is not published or otherwise\n"
		+ "divested of its trade secrets, irrespective of what has been\n"
		+ "deposited with the U.S. Copyright Office.";

	/**
	 * Returns all files whose names match the given <i>filter</i>, 
	 * using our project factory.
	 * 
	 * @param  filter  A filter pattern to match applicable names.
	 * @param  project The project to which these assets will belong.
	 * @return An array of ImpactAssets whose names match the filter.
	 * @exception ImpactAnalysisException Raised if an error occurs during the
	 *                                    analysis.
	 */
	public ImpactAsset[] getAllAssetsMatching(String filter, ImpactProject project)
		throws ImpactAnalysisException, DataObjectException {
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT f.file_name as file_name").append(", f.file_id as file_id").append(
				" FROM $(SCHEMA).dmh_file f");
		// "WHERE 1=1" lets the clause from createWhereClause start with AND, whether or not the
		// filter adds a condition.
		sql.append(" WHERE 1=1").append(DmhModel.createWhereClause(filter,
				"AND", "f.file_name", true));
		// There are no bind parameters; the filter condition is part of the SQL text itself.
		Object[] parms = new Object[0];

		DmhResultSet rs = DmhDatabase.executeReusableQuery(
				sql.toString(), parms);
		rs.setAutoTrim(true);

		List assets = new ArrayList();
		try {
		while (rs.next()) {
			// Each matching row's file_id becomes a key, which gives one new FileIA per row.
			int fileId = rs.getInt("file_id");
			DataObjectKey key = new DataObjectKeyImpl(fileId);
			ImpactAsset asset = getImpactAsset(key, project);
			assets.add(asset);
		}
		} finally {
			rs.close();
		}

		return (ImpactAsset[]) assets.toArray(new ImpactAsset[0]);
	}

	/**
	 * Gets the DataObject for the given key value.
	 * 
	 * @param key The unique identity of the desired DataObject.
	 * @return The requested DataObject.
	 */
	public AssetDataObject getDataObject(DataObjectKey key) throws DataObjectException {
		// A new FileDO is built for every key.
		return new FileDO(key);
	}

	/**
	 * Returns an ImpactAsset for this type of asset.
	 * 
	 * @param  dataObject A data object in the DMH model.
	 * @param  project    The project to which this asset will belong.
	 * @return An ImpactAsset representing the same database object.
	 */
	public ImpactAsset getImpactAsset(AssetDataObject dataObject, ImpactProject project)
		throws ImpactAnalysisException {
		return new FileIA(dataObject,  project);
	}

	/**
	 * Returns the ImpactAsset which is backed by the specified DataObject.
	 * 
	 * @param  key     The identity of a DataObject in the DMH model.
	 * @param  project The project to which this asset will belong.
	 * @return An ImpactAsset representing the same database object.
	 */
	public ImpactAsset getImpactAsset(DataObjectKey key, ImpactProject project)
		throws ImpactAnalysisException, DataObjectException {
		// The asset is always built on a fresh FileDO from getDataObject.
		return getImpactAsset(getDataObject(key), project);
	}

	/**
	 * Return the count of assets that match the given filter.  
	 *
	 * @param filter The filter used to qualify the asset name.
	 * @return The number of assets found.
	 * @exception ImpactAnalysisException Raised if an error occurs during the
	 *                                    analysis.
	 */
	public int howManyAssetsMatch(String filter) throws ImpactAnalysisException {
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT count(*)").append(
			" FROM $(SCHEMA).dmh_file f");
		sql.append(" WHERE 1=1");
		// This is the same condition as in getAllAssetsMatching, so the count agrees with the
		// number of assets that method returns.
		sql.append(DmhModel.createWhereClause(filter, "AND", "f.file_name", true));
		Object[] parms = new Object[0];
		int count = DmhDatabase.executeReusableQueryForSingleInt(
				sql.toString(), parms);

		return count;
	}
}
