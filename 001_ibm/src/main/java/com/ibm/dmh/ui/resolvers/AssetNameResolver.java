package com.ibm.dmh.ui.resolvers;

import com.ibm.dmh.model2.AssetType;
import com.ibm.dmh.msg.MsgMgr;
import com.ibm.dmh.msg.WsaaException;
import com.ibm.dmh.ui.DataSet;
import com.ibm.dmh.ui.Prop;
import com.ibm.dmh.ui.QueryService;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * AssetNameResolver converts any/all asset IDs to its corresponding asset name.
 *
 */
public class AssetNameResolver extends IResolver {

	private String assetTypeIdProp; // name of column holding asset type ID
	private String defaultValue;    // default value if lookup fails

	/**
	 * AssetNameResolver constructor performs the following parameter validation(s). <ul>
	 * <li>Validates "AssetTypeIdProp".
	 * </ul>
	 *
	 * @param params map of params held in this resolver.
	 * @throws WsaaException.
	 */
	public AssetNameResolver(Map params) throws WsaaException {
        super(params);

        // "AssetTypeIdProp" is required and "Default" is optional.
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
    	// The resolved name is written into the display table at the same column that holds the
    	// raw asset ID, and the raw table is left unchanged.
    	int targetColumn = columnNum;
    	int assetIdColumn = columnNum;   // column with assetId
    	int assetTypeIdColumn = dset.getColumnNum(assetTypeIdProp);

        /* Gather all the "assetId"s to resolve. */
        Map assetTypeMap = new HashMap();
        // IDs are grouped by asset type into sets, so each type is queried once and a repeated ID
        // is sent only once.
        for (int rowIndex=0; rowIndex < dset.rawTable.size(); rowIndex++) {

        	Object[] row = (Object[]) dset.rawTable.get(rowIndex);
        	String assetId = (String) row[assetIdColumn];
        	String assetTypeId = (String) row[assetTypeIdColumn];
        	if (!assetTypeMap.containsKey(assetTypeId)) {
        		assetTypeMap.put(assetTypeId, new HashSet());
        	}
        	((Set) assetTypeMap.get(assetTypeId)).add(assetId);
        }

        // Do a property lookup to resolve the them.
        Map resultMap = new HashMap();
        Iterator typeIterator = assetTypeMap.keySet().iterator();
        while (typeIterator.hasNext()) {
        	String assetTypeId = (String) typeIterator.next();
        	Set assetIdSet = (Set) assetTypeMap.get(assetTypeId);
        	String[] ids = new String[assetIdSet.size()];
        	ids = (String[]) assetIdSet.toArray(ids);
        	// A type that is not found, or has no "Name" property, issues no query, and its rows
        	// fall through to the default value.
        	AssetType at = AssetType.lookup(assetTypeId, null);
			if (at != null) {
				Prop prop = Prop.lookup(at.name, "Name", null); // see if can resolve asset name
				if (prop != null) {
					DataSet nameSet = QueryService.doPropLookupQuery(at, ids, "Name", ids.length, 1);
					dset.addSqlQueryInfoList(nameSet.getSqlQueryInfoList());
		        	while (nameSet.next()) {
		        		// The key joins type and ID, so type "7" with ID "42" gives "7_42", and
		        		// equal IDs under different types do not collide.
		        		resultMap.put(assetTypeId + "_" + nameSet.getString("Id"), nameSet.getString("Name"));
		        	}
				}
			}
        }

        /* Set the resolved data in the DataSet. */
        for (int rowIndex=0; rowIndex < dset.rawTable.size(); rowIndex++) {
        	Object[] rawRow = (Object[]) dset.rawTable.get(rowIndex);
        	Object[] displayRow = (Object[]) dset.displayTable.get(rowIndex);
        	String assetId = (String) rawRow[assetIdColumn];
        	String assetTypeId = (String) rawRow[assetTypeIdColumn];
        	String displayValue = (String) resultMap.get(assetTypeId + "_" + assetId);
        	// A missing or empty name shows the "Default" param, which is null when that param was
        	// not given.
        	displayRow[targetColumn] = (displayValue==null || displayValue.equals(""))
        			? defaultValue
        			: displayValue;
        }
    }
}
