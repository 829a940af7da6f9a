package com.ibm.dmh.ia;

import com.ibm.assetlocator.persistency.PersistencyHelper;
import com.ibm.assetlocator.persistency.PersistencyHelperException;
import com.ibm.assetlocator.persistency.PersistencyHelperManager;
import com.ibm.assetlocator.util.AssertUtil;
import com.ibm.assetlocator.util.ConfigException;
import com.ibm.dmh.db.DbTable;
import com.ibm.dmh.logger.Logger;
import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.dmh.model.DmhDatabase;
import com.ibm.dmh.model2.AssetType;
import com.ibm.dmh.msg.MsgMgr;
import com.ibm.dmh.msg.WsaaMessage;
import com.ibm.dmh.util.DmhRequest;
import com.ibm.wsaa.util.ConfigMgr;
import com.ibm.wsaa.util.StringUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Manages the e2e assets and relations of HC Components.
 */
public class E2EManager {

	static final String DELIM = "."; 
	private static PersistencyHelper ph = null;
	private static DbTable otherAssetsTable = null;
	private static DbTable otherRelsTable = null;
	private static DbTable otherPropsTable = null;
	private static boolean isInit = false;
	private static int assetCount = 0;
	private static Logger logger = null;

	/**
	 * Identifies uniquely an asset
	 */
	public static class AssetIdentifier {
		final int _assetTypeId;
		final int _id1;
		final int _id2;
		final int _id3;
		/**
		 * Missing or non-numeric parts default to 0, so with "." as delim "12.3.7" gives type 12,
		 * id1 3, id2 7, id3 0, and an empty string gives all zeros.
		 */
		public AssetIdentifier(String stringId, String delim) {
			String[] parts = StringUtils.split(stringId, delim);
			if (parts.length > 0) {
				this._assetTypeId = StringUtils.getInt(parts[0], 0);
			} else {
				this._assetTypeId = 0;
			}
			if (parts.length > 1) {
				this._id1 = StringUtils.getInt(parts[1], 0);
			} else {
				this._id1 = 0;
			}
			if (parts.length > 2) {
				this._id2 = StringUtils.getInt(parts[2], 0);
			} else {
				this._id2 = 0;
			}
			if (parts.length > 3) {
				this._id3 = StringUtils.getInt(parts[3], 0);
			} else {
				this._id3 = 0;
			}
		}
		public AssetIdentifier(int typeId, int id1, int id2, int id3) {
			this._assetTypeId = typeId;
			this._id1 = id1;
			this._id2 = id2;
			this._id3 = id3;
		}
		public AssetIdentifier(int typeId, int id1, int id2) {
			this._assetTypeId = typeId;
			this._id1 = id1;
			this._id2 = id2;
			this._id3 = 0;
		}
		public AssetIdentifier(int typeId, int id1) {
			this._assetTypeId = typeId;
			this._id1 = id1;
			this._id2 = 0;
			this._id3 = 0;
		}
		boolean equals(AssetIdentifier other) {
			if(this._assetTypeId == other._assetTypeId
					&& this._id1 == other._id1
					&& this._id2 == other._id2
					&& this._id3 == other._id3) {
				return true;
			}
			return false;
		}
		// Needed so that hash-based sets recognise equal identifiers
		public boolean equals(Object other) {
			return other instanceof AssetIdentifier && equals((AssetIdentifier) other);
		}
		public int hashCode() {
			// Uses the same four fields as equals, so equal identifiers always hash alike;
			// (1,2,0,0) gives ((1*31+2)*31+0)*31+0 = 31713.
			return ((_assetTypeId * 31 + _id1) * 31 + _id2) * 31 + _id3;
		}
		public String toString() {
			return new StringBuffer().append("{AssetIdentifier").
			            append(" assetTypeId=").append(_assetTypeId).
			            append(" id1=").append(_id1).
			            append(" id2=").append(_id2).
			            append(" id3=").append(_id3).append("}").toString();
		}
   }
	
	/**
	 * Returns handle to our persistency layer.
	 * @return Handle to our persistency layer.
	 * @throws PersistencyHelperException
	 */
	private static PersistencyHelper getPersistencyHelper() throws PersistencyHelperException {
		// Fetched once and cached for all later calls in this class.
		if (ph == null) {
			ph = PersistencyHelperManager.getPersistencyHelper();
		}
		return ph;
	}
	
	/**
	 * Initializes our manager.
	 * @throws PersistencyHelperException
	 * @throws ConfigException
	 */
	public static void init() throws PersistencyHelperException, ConfigException {
		logger =   LoggerMgr.getMainLogger();
		
		// The tables are looked up only when distribution is enabled; otherwise they keep their
		// prior value, which is null on the first call.
		if (ConfigMgr.getBoolean("Common.isDistEnabled")) {
			otherAssetsTable = getPersistencyHelper().getTableByName("DMH_OTHER_ASSETS");
			otherRelsTable = getPersistencyHelper().getTableByName("DMH_OTHER_RELS");
			otherPropsTable = getPersistencyHelper().getTableByName("DMH_OTHER_AST_PRPS");
		}
		// Each init restarts the ASSET_ID search for addAsset from 0.
		assetCount = 0;
		isInit = true;
	}
	
	/**
	 * Deletes all records from the DMH_OTHER_ASSETS table
	 * and from the DMH_OTHER_AST_PRPS table.
	 * 
	 * @throws PersistencyHelperException
	 * @throws ConfigException
	 */
	public static void clearOtherAssetsTable() throws PersistencyHelperException, ConfigException {
		if (!isInit) {
			init();
		}
	
		//if we clear otherAssets table, we should also clear otherAstProps table since it has reference to otherAssets table
		clearTable(otherAssetsTable);
		clearTable(otherPropsTable);
	}

	
	
	/**
	 * Deletes all records from the DMH_OTHER_RELS table.
	 * 
	 * @throws PersistencyHelperException
	 * @throws ConfigException
	 */
	public static void clearOtherRelsTable() throws PersistencyHelperException, ConfigException {
		if (!isInit) {
			init();
		}
		clearTable(otherRelsTable);
	}

	
	/**
	 * Deletes all records from a table given its handle
	 * 
	 * @throws PersistencyHelperException
	 * @throws ConfigException
	 */
	
	private static void clearTable(DbTable table) throws PersistencyHelperException, ConfigException {
		if (!isInit) {
			init();
		}
		// A null handle, as left by init when distribution is disabled, is skipped rather than
		// cleared.
		if (table != null) {
			logger.log(3, new StringBuffer().append("Clearing table: ").append(table.getName()).toString());
			// The empty constraint map places no condition on any column, which is how every
			// record gets deleted.
			getPersistencyHelper().deleteRecord(table, new HashMap());
		}
	}	
	
	/**
	 * Stores a configured e2e asset and its properties.
	 * @param asset E2E asset to store.
	 * @throws PersistencyHelperException
	 * @throws ConfigException 
	 */
	public static void addAsset(E2EConfiguration.E2EAsset asset) throws PersistencyHelperException, ConfigException {
		if (!isInit) {
			init();
		}
		//add to Other Assets table
		HashMap values = new HashMap();
		values.put("NAME", asset.name);
		values.put("DESCRIPTION", asset.description);
		values.put("ID", asset.id);
		values.put("TYPE", asset.type);
		// The returned id is reused as ASSET_ID for every property row below, and the next asset's
		// search starts one past it, so a returned 4 makes the next start value 5.
		int assetId = getPersistencyHelper().storeRecordUniquely(otherAssetsTable, "ASSET_ID", null, assetCount, values, true);
		assetCount = assetId + 1;
		//add associated props to Other Asset Properties table
		for (Iterator pit = asset.properties.keySet().iterator(); pit.hasNext(); ) {
			String name = (String) pit.next();
			String value = (String) (asset.properties.get(name));
			values = new HashMap();
			values.put("ASSET_ID", new Integer(assetId));
			values.put("PROPS_NAME", name);
			values.put("PROPS_VALUE", value);
			logger.log(3, new StringBuffer().append("Adding other asset: ").append(asset).toString());
			getPersistencyHelper().saveRecord(otherPropsTable, values, true);
		}
		// Commits once per asset, after the asset row and all its property rows are saved.
		getPersistencyHelper().commitTransaction();
	}

	/**
	 * Stores a configured e2e relation.
	 * @param sourceId Source asset Id.
	 * @param targetId Target asset Id.
	 * @param linkType Relation type between assets.
	 * @throws PersistencyHelperException
	 * @throws ConfigException 
	 */
	public static void addRel(AssetIdentifier sourceId, AssetIdentifier targetId, short linkType) throws PersistencyHelperException, ConfigException {
		if (!isInit) {
			init();
		}
		HashMap values = new HashMap();
		values.put("S_CMPNT_TYPE_ID", new Integer(sourceId._assetTypeId));
		values.put("S_ASSET_ID1", new Integer(sourceId._id1));
		values.put("S_ASSET_ID2", new Integer(sourceId._id2));
		values.put("S_ASSET_ID3", new Integer(sourceId._id3));
		values.put("T_CMPNT_TYPE_ID", new Integer(targetId._assetTypeId));
		values.put("T_ASSET_ID1", new Integer(targetId._id1));
		values.put("T_ASSET_ID2", new Integer(targetId._id2));
		values.put("T_ASSET_ID3", new Integer(targetId._id3));
		values.put("REL_TYPE_CD", new Short(linkType));
		logger.log(3, new StringBuffer().append("Adding relation between assets: ").append(sourceId).append(" and ").append(targetId).toString());
		// Store the relation
		getPersistencyHelper().saveRecord(otherRelsTable, values, false);
		// Each relation is committed on its own.
		getPersistencyHelper().commitTransaction();

		
	}
	
	/**
	 * Return all related targets for the given source assetID
	 * Target can be configured in DMH_OTHER_RELS 
	 * @param sourceId Source asset Id.
	 * @return Identifiers of the related target assets.
	 * @throws PersistencyHelperException
	 * @throws ConfigException
	 */
	private static Set getTargetRels(AssetIdentifier sourceId) throws PersistencyHelperException, ConfigException {
		if (!isInit) {
			init();
		}
		Set result = new HashSet();
		Map constraints = new HashMap();
		constraints.put("S_CMPNT_TYPE_ID", new Integer(sourceId._assetTypeId));
		constraints.put("S_ASSET_ID1", new Integer(sourceId._id1));
		constraints.put("S_ASSET_ID2", new Integer(sourceId._id2));
		constraints.put("S_ASSET_ID3", new Integer(sourceId._id3));
		// Row values come back in the order of the requested column array, so row[0] is the type
		// id and row[3] is id3.
		for (Iterator rit = getPersistencyHelper().getAllTableValues(constraints, otherRelsTable, new String[] {"T_CMPNT_TYPE_ID", "T_ASSET_ID1", "T_ASSET_ID2", "T_ASSET_ID3"}, true); rit.hasNext(); ) {
			Object[] row = (Object[]) rit.next();
			AssetIdentifier aid = new AssetIdentifier(((Integer) row[0]).intValue(), ((Integer) row[1]).intValue(), ((Integer) row[2]).intValue(), ((Integer) row[3]).intValue());
			result.add(aid);
		}
		return result;
	}

	/**
	 * Get the e2e related to an Asset with the given Identifier
	 * @param origAssetId Identifier of the original asset.
	 * @return Identifiers of the e2e related assets.
	 * @throws ImpactAnalysisException
	 */
	static AssetIdentifier[] getE2ERelatedAssets(AssetIdentifier origAssetId) throws ImpactAnalysisException {
		// A set, so a target reported by both sources below appears only once in the result.
		Set assetIds = new HashSet();
		// This replaces the shared static logger, so log calls from the other methods afterwards
		// also go to the ImpactAnalysis logger.
		logger =   LoggerMgr.getLogger("ImpactAnalysis");
		logger.log(3, new StringBuffer().append(" E2EManager.getE2ERelatedAssets for ").append(origAssetId.toString()).toString());

		// Get all e2e rels from the custom e2e relationship mapping API
		String[] assets = E2ERelationship.getRelatedAssets(-1, origAssetId._assetTypeId, origAssetId._id1, origAssetId._id2, origAssetId._id3, DELIM);
		for (int i=0;i<assets.length;i++) {
			AssetIdentifier assetId = new AssetIdentifier(assets[i], DELIM);
			if (!assetIds.contains(assetId))
				assetIds.add(assetId);
		}

		// Also get any old e2e relations stored in the DMH_OTHER_RELS table
		if (DmhRequest.isAssetLocatorInstalled()){

			if (hasOldE2ERels(origAssetId)) { 
				// Looked up before the try so every handler can name the asset type; unknown ids
				// fall back to UNKNOWN_TYPE.
				AssetType assetType = AssetType.lookup(origAssetId._assetTypeId, AssetType.UNKNOWN_TYPE);

				try {
	
					Set moreTargetRels = getTargetRels(origAssetId);
	
					if (moreTargetRels.size() > 0) {
						if (logger.isLogged(3)) {
							logger.log(3, new StringBuffer().append("  source assetIdentifier for 'other rels' is ").append(origAssetId.toString()).toString());
							logger.log(3, new StringBuffer().append("  ").append(moreTargetRels.size()).append(" target assets impacted").toString());
						}
					}
					for (Iterator moreTargetsIt = moreTargetRels.iterator(); moreTargetsIt.hasNext(); ) { 
						AssetIdentifier assetId = (AssetIdentifier) moreTargetsIt.next();
						if (!assetIds.contains(assetId))
							assetIds.add(assetId);
					}
				}
				catch (AssertUtil.PreconditionException pce) {
					pce.printStackTrace();
					Logger l = LoggerMgr.getLogger("ImpactAnalysis");
					WsaaMessage msg = MsgMgr.dmh7521e("(probably) DMH_OTHER_RELS");
					l.log(1, msg);
					throw new ImpactAnalysisException(msg);
				}
				catch (PersistencyHelperException phe) {
					phe.printStackTrace();
					Logger l = LoggerMgr.getLogger("ImpactAnalysis");
					WsaaMessage msg = MsgMgr.dmh5301e(assetType.getName());
					l.logErr(1, phe);
					throw new ImpactAnalysisException(msg);
				}
				catch (ConfigException ce) {
					ce.printStackTrace();
					Logger l = LoggerMgr.getLogger("ImpactAnalysis");
					WsaaMessage msg = MsgMgr.dmh5301e(assetType.getName());
					l.logErr(1, ce);
					throw new ImpactAnalysisException(msg);
				}
				catch (Throwable t) {
					t.printStackTrace();
					Logger l = LoggerMgr.getLogger("ImpactAnalysis");
					WsaaMessage msg = MsgMgr.dmh5301e(assetType.getName());
					l.logErr(1, t);
					throw new ImpactAnalysisException(msg);
				}
			}
		}

		return (AssetIdentifier[]) assetIds.toArray(new AssetIdentifier[0]);
	}
	// Checks whether DMH_OTHER_RELS holds any relation for the source asset's first id
	private static boolean hasOldE2ERels(AssetIdentifier sourceId)
	{
		boolean hasOldRels = false;
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT count(*) FROM $(SCHEMA).dmh_other_rels");
		sql.append(" WHERE s_asset_id1 = ?");
		// Only id1 is matched here, so this is a cheap pre-check; the full four-part key is
		// applied by getTargetRels before any target is taken.
		int count = DmhDatabase.executeReusableQueryForSingleInt(sql.toString(), new Object[]{new Integer(sourceId._id1)}, 0);
		if(count > 0) {
			hasOldRels = true;
		}
		return hasOldRels;
	}
}
