package com.ibm.dmh.ui.resolvers;

import com.ibm.dmh.model2.AssetSubType;
import com.ibm.dmh.model2.AssetType;
import com.ibm.dmh.msg.MsgMgr;
import com.ibm.dmh.msg.WsaaException;
import com.ibm.dmh.ui.DataSet;
import com.ibm.dmh.ui.Prop;
import com.ibm.dmh.ui.QueryService;
import com.ibm.dmh.ui.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * AssetNameResolver2 converts any/all asset IDs to its corresponding asset name.
 * This type is used if the IDs are held in lists.
 *
 */
public class AssetNameResolver2 extends IResolver {
	private String assetTypeIdProp; // name of column holding asset type ID
	private String defaultValue;    // default value if lookup fails

	/**
	 * AssetNameResolver2 constructor performs the following parameter validation(s). <ul>
	 * <li>Validates "AssetTypeIdProp".
	 * </ul>
	 *
	 * @param params map of params held in this resolver.
	 * @throws WsaaException.
	 */
    public AssetNameResolver2(Map params) throws WsaaException {
        super(params);

        assetTypeIdProp = (String) params.get("AssetTypeIdProp");
        defaultValue =    (String) params.get("Default");

        if (assetTypeIdProp == null) {
        	throw new WsaaException(MsgMgr.dmh5335e());
        }
    }

	/**
	 * Resolve the raw values for the specified column.
	 *   1. Gather all the "assetId"s to resolve.
	 *   2. Do a property lookup to resolve the them.
	 *   3. Set the resolved data in the DataSet.
	 *
	 * @param dset - DataSet
	 * @param columnNum - column number of the column to resolve.
	 * @param extraInfo - extraInfo
	 */
    public void resolveColumnEntries(DataSet dset, int columnNum, Map extraInfo) throws WsaaException {
    	// Each cell holds a list of IDs. Its display cell becomes a list of names in the same
    	// order.
    	int targetColumn = columnNum;
    	int assetIdColumn = columnNum;   // column with assetIds list
    	int assetTypeIdColumn = dset.getColumnNum(assetTypeIdProp);

    	/* Gather all the "assetId"s to resolve. */
    	Map assetTypeMap = new HashMap();
    	for (int rowIndex=0; rowIndex < dset.rawTable.size(); rowIndex++) {

    		Object[] row = (Object[]) dset.rawTable.get(rowIndex);
    		List assetIds = (List) row[assetIdColumn];
    		List assetTypeIds = (List) row[assetTypeIdColumn];
    		// Rows where either list is null are skipped here and again below, so their display
    		// cell keeps its current value.
    		if (assetTypeIds == null || assetIds == null) {
    			continue;
    		}

    		// Type and ID lists are read pairwise by index, so the two lists must be the same
    		// length.
    		for (int j=0; j < assetTypeIds.size(); j++ ) {
    			String assetTypeId = (String) assetTypeIds.get(j);
    			String assetId = (String) assetIds.get(j);

    			if (!assetTypeMap.containsKey(assetTypeId)) {
    				assetTypeMap.put(assetTypeId, new HashSet());
    			}
    			((Set) assetTypeMap.get(assetTypeId)).add(assetId);
    		}
    	}

    	// Do a property lookup to resolve the them.
    	Map resultMap = new HashMap();
    	Iterator typeIterator = assetTypeMap.keySet().iterator();
    	while (typeIterator.hasNext()) {
    		String assetTypeId = (String) typeIterator.next();
    		Set assetIdSet = (Set) assetTypeMap.get(assetTypeId);
    		String[] ids = new String[assetIdSet.size()];
    		ids = (String[]) assetIdSet.toArray(ids);
    		AssetType at = AssetType.lookup(assetTypeId, null);
    		// A subtype is queried through its parent type, but results stay keyed under the row's
    		// own type ID so the lookup below matches.
    		if (at != null && at instanceof AssetSubType) {
    			at = ((AssetSubType) at).parentAssetType;
    		}
    		if (at != null) {
    			Prop prop = Prop.lookup(at.name, "Name", null); // see if can resolve asset name
    			if (prop != null) {
    				DataSet nameSet = QueryService.doPropLookupQuery(at, ids, "Name", ids.length, 1);
    				dset.addSqlQueryInfoList(nameSet.getSqlQueryInfoList());
    				while (nameSet.next()) {
    					resultMap.put(assetTypeId + "_" + nameSet.getString("Id"), nameSet.getString("Name"));
		        	}
				}
			}
        }

        /* Set the resolved data in the DataSet. */
        for (int rowIndex=0; rowIndex < dset.rawTable.size(); rowIndex++) {
        	Object[] rawRow = (Object[]) dset.rawTable.get(rowIndex);
        	Object[] displayRow = (Object[]) dset.displayTable.get(rowIndex);
        	List assetIds = (List) rawRow[assetIdColumn];
        	List assetTypeIds = (List) rawRow[assetTypeIdColumn];
        	if (assetIds == null || assetTypeIds == null) {
        		continue;
        	}

        	List displayVals = new ArrayList(assetIds.size());

        	for (int j=0; j < assetIds.size(); j++ ) {
        		String at = (String) assetTypeIds.get(j);
        		String id = (String) assetIds.get(j);
        		// Only the key lookup uses the adjusted ID. The query above was sent the IDs as
        		// gathered.
        		id = Utils.fixIdString(id, AssetType.lookup(at, null));

        		// An unresolved ID adds null to the list. No default value is applied in this
        		// resolver.
        		displayVals.add((String) resultMap.get(at + "_" + id));
        	}
        	displayRow[targetColumn] = displayVals;
        }
    }
}
