package com.ibm.dmh.uiview.wizard.reldef;

import com.ibm.dmh.dataobj.DataObjectException;
import com.ibm.dmh.dataobj.DataObjectKey;
import com.ibm.dmh.dataobj.DataObjectKeyImpl;
import com.ibm.dmh.dataobj.zos.Db2TableViewDO;
import com.ibm.dmh.ia.E2ERelationship;
import com.ibm.dmh.ia.E2ERelationshipDef;
import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.dmh.model.DmhDatabase;
import com.ibm.dmh.model.DmhResultSet;
import com.ibm.dmh.model2.AssetType;
import com.ibm.dmh.msg.MsgMgr;
import com.ibm.dmh.msg.WsaaException;
import com.ibm.dmh.ui.DataSet;
import com.ibm.dmh.ui.ListViewConfig;
import com.ibm.dmh.ui.ListViewInput;
import com.ibm.dmh.ui.ListViewMgr;
import com.ibm.dmh.ui.QueryService;
import com.ibm.dmh.ui.vars.VarResolver;
import com.ibm.dmh.util.DmhException;
import com.ibm.wsaa.util.ConfigMgr;
import com.ibm.wsaa.util.StringUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * A user-defined relationship definition, stored as a link of type 101 with its name, description
 * and search patterns kept as link data fields. Every query here filters on link type 101, so a
 * definition belongs to this class only through that value.
 */
public class UserDefRelDef extends E2ERelationshipDef {

	static final String copyright = "Licensed Material - Property of Sample Vendor\n" //$NON-NLS-1$
	+ "5655-D92\n" //$NON-NLS-1$
	+ " Copyright Sample Vendor 2006\n" //$NON-NLS-1$
	+ "The source code for this program is not published or otherwise\n" //$NON-NLS-1$
	+ "divested of its trade secrets, irrespective of what has been\n" //$NON-NLS-1$
	+ "deposited with the U.S. Copyright Office."; //$NON-NLS-1$

	static final int MAX_SOURCE_TARGET_ASSETS = 10000; // maximum number of assets to consider on source or target side of user defined relationship definition

	// fields for Link_data rows
	public static final String NAME_DATA_TYPE = "Name"; //$NON-NLS-1$
	public static final String DESCRIPTION_DATA_TYPE = "Description"; //$NON-NLS-1$

	// search info
	static final String SOURCE_SEARCH_PATTERN_DATA_TYPE = "SourceSearchPattern"; //$NON-NLS-1$
	static final int SOURCE_SEARCH_PATTERN_ID = 210;
	static final String TARGET_SEARCH_PATTERN_DATA_TYPE = "TargetSearchPattern"; //$NON-NLS-1$
	static final int TARGET_SEARCH_PATTERN_ID = 211;

	static final String SOURCE_ASSET_DATA_TYPE = "SourceAsset"; //$NON-NLS-1$
	static final String TARGET_ASSET_DATA_TYPE = "TargetAsset"; //$NON-NLS-1$

	// search criteria component names
	public static final String ASSET_TYPE_IN_SEARCH = "AssetType.id"; //$NON-NLS-1$
	public static final String IGNORE_CASE_IN_SEARCH = "Attribs.ignoreCase"; //$NON-NLS-1$
	public static final String NAME_IN_SEARCH = "Asset.name"; //$NON-NLS-1$

	// assets not supported for user-defined relationship definitions
	private static final AssetType [] UNSUPPORTED_ASSET_TYPES = {AssetType.DD_NAME, AssetType.IO_RECORD_DESCRIPTION};

	// returns count of user relationship definitions with the specified name value
	private static int countUserRelDefs (String name) {
		int count = 0;
		int nameTypeId = _DataTypes.getDataTypeId(NAME_DATA_TYPE);
		StringBuffer countSql = new StringBuffer();
		countSql.append("SELECT count(*)") //$NON-NLS-1$
			.append(" FROM ").append(_DataTypes.getDataTypeTableName(nameTypeId)).append(" ld") //$NON-NLS-1$ //$NON-NLS-2$
			.append(" WHERE ld.data_type_id = ?") //$NON-NLS-1$
			.append(" AND ld.value = ?") //$NON-NLS-1$
			.append(" AND ld.link_type_id = ?"); //$NON-NLS-1$
		Object [] parms = new Object [] {new Integer(nameTypeId), name, new Integer(E2ERelationship.USER_DEFINED_LINK_TYPE_ID)};
		try {
			count = DmhDatabase.executeReusableQueryForSingleInt(countSql.toString(), parms, 0);
		}catch(Throwable e){
			DmhException exc = new DmhException(MsgMgr.dmh5355e(countSql.toString()));
			LoggerMgr.getMainLogger().logErr(1, exc);
			throw exc;
		}
		return count;
	}

	// creates E2ERelationship and UserDefRelDef object and saves name and description
	public static UserDefRelDef createRelDef(String name, String desc, int toolId) {
		// The relationship id is allocated before any data field is written, because init() stores
		// its fields against that id.
		E2ERelationship e2eRel = E2ERelationship.createNextRel(E2ERelationship.USER_DEFINED_LINK_TYPE_ID, toolId);
		UserDefRelDef relDef = new UserDefRelDef(e2eRel.getId());
		relDef.init(name,desc);
		return relDef;
	}

	// creates a select statement that finds assets related to the asset specified by the parameters.
	public static String createUserRelatedSELECT(int origAssetTypeId, int origAssetId1, int origAssetId2, int origAssetId3, Object origAsset) {
		return E2ERelationship.createRelatedAssetSELECT(E2ERelationship.USER_DEFINED_LINK_TYPE_ID, origAssetTypeId, origAssetId1, origAssetId2,
				origAssetId3, origAsset, _DataTypes.getDataTypeId(NAME_DATA_TYPE));
	}

	// returns true if this name exists already for a user-defined relationship definition
	public static boolean exists(String name) {
		boolean retVal = false;
		if (countUserRelDefs(name) >= 1) {
			retVal = true;
		}
		return retVal;
	}

	// returns user relationship definition for a given relationship name
	public static UserDefRelDef getRelDef(String name) {
		return new UserDefRelDef(name);
	}


	// returns user relationship definition for a given relationship id
	static UserDefRelDef getRelDef(int id) {
		return new UserDefRelDef(id);
	}

	// returns true is asset type supported for creating user defined relationships
	public static boolean isSupportedAssetType(AssetType assetType) {
		boolean supported = true;
		for (int i=0; i<UNSUPPORTED_ASSET_TYPES.length && supported; i++) {
			if (UNSUPPORTED_ASSET_TYPES[i].id==assetType.id) {
				supported = false;
			}
		}
		if (supported && !ConfigMgr.getBoolean("Common.isDistEnabled")) { //$NON-NLS-1$
			// remove distribution-linked asset types from list
			if (AssetType.isValidDistributeAssetType(assetType.getName())) {
				supported=false;
			}
		}
		return supported;
	}


	// re-runs criteria searches to regenerate source and target assets. Updates update time and update user id data fields.
	public static boolean refreshRels(String [] relDefIds) {
		boolean success = true;  // if a relDefId not found then success becomes false
		if (relDefIds!=null && relDefIds.length>=1) {
			// The loop stops at the first id that does not exist. Definitions handled before it
			// stay refreshed, because nothing is rolled back.
			for (int i=0; i<relDefIds.length && success; i++) {
				UserDefRelDef relDef = null;
				if (StringUtils.isNumeric(relDefIds[i])) {
					relDef = new UserDefRelDef(StringUtils.getInt(relDefIds[i], 0));
				} else if (exists(relDefIds[i])) {
					relDef = new UserDefRelDef(relDefIds[i]);
				}
				if (relDef!=null && relDef.getRelationship().exists()) {
					relDef.generateSources();
					relDef.generateTargets();
					// The stale flag is cleared only when regeneration produced relationships, so
					// a definition whose searches now find nothing stays stale.
					if (relDef.hasDefinedRels()) {
						relDef.makeUnstale();
					}
					relDef.updateRelDefInfo("UpdateTime"); //$NON-NLS-1$
					relDef.updateRelDefInfo("UpdateUserId"); //$NON-NLS-1$
				} else {
					success = false;
				}
			}
			return success;
		} else {
			return success;
		}

	}

	// cached values
	private String _name = null;
	private String _desc = null;

	private String _sourceAssetType = null;
	private String _targetAssetType = null;
	private String _sourceSearchName = null;
	private String _targetSearchName = null;
	private String _sourceIgnoreCase = null;
	private String _targetIgnoreCase = null;
	private String _sourceCriteria = null;
	private DataSet _sourceDataSet = null;
	private String _targetCriteria = null;

	private String _sourceAssetIds = null;
	private String _targetAssetIds = null;
	private DataSet _targetDataSet = null;

	// constructs user relationship definition with no id.
	UserDefRelDef() {
		super(E2ERelationship.USER_DEFINED_LINK_TYPE_ID);
	}

	// constructs user relationship definition with specified id
	UserDefRelDef(int relDefId) {
		super(E2ERelationship.USER_DEFINED_LINK_TYPE_ID);
		getRelationship().setId(relDefId);
	}


	// constructs user relationship definition with specified name and looks up its id
	UserDefRelDef(String relDefName) {
		super(E2ERelationship.USER_DEFINED_LINK_TYPE_ID);
		_name = relDefName;
		getRelationship().setId(getId());
	}

	// returns description, loading it from the relationship data fields on first use
	public String getDescription() {
		// A missing field is cached as "" rather than left null, so the data field is read only
		// once per object.
		if (_desc==null) {
			_desc = getDataField(DESCRIPTION_DATA_TYPE);
			if (_desc==null) {
				_desc = ""; //$NON-NLS-1$
			}
		}
		return 	_desc;
	}

	// returns user relDef id for this user defined relationship. Looks it up by name if not yet known.
	public int getId() {
		if (getRelationship().getId()<=0) {
			StringBuffer sql = new StringBuffer();
			// The lookup is refused unless the exact-match count is 1, so a duplicated name fails
			// here with dmh5508e instead of picking one of the rows.
			if (isUniqueName()) {
				int nameTypeId = _DataTypes.getDataTypeId(NAME_DATA_TYPE);
				sql.append("SELECT ld.link_id") //$NON-NLS-1$
				.append(" FROM ").append(_DataTypes.getDataTypeTableName(nameTypeId)).append(" ld") //$NON-NLS-1$ //$NON-NLS-2$
				.append(" WHERE ld.data_type_id = ?") //$NON-NLS-1$
				.append(" AND ld.value = ?") //$NON-NLS-1$
				.append(" AND ld.link_type_id = ?"); //$NON-NLS-1$
				Object [] parms = new Object [] {new Integer(nameTypeId), _name, new Integer(E2ERelationship.USER_DEFINED_LINK_TYPE_ID) };
				DmhResultSet rs = null;
				try {
					int id = DmhDatabase.executeReusableQueryForSingleInt(sql.toString(),parms,0 );
					getRelationship().setId(id);
				}catch(Throwable e){
					DmhException exc = new DmhException(MsgMgr.dmh5355e(sql.toString()));
					LoggerMgr.getMainLogger().logErr(1, exc);
					throw exc;
				}finally{
					if (rs!=null) { rs.close(); }
				}
			} else {
				// the name must match exactly one relDef
				DmhException exc = new DmhException(MsgMgr.dmh5508e(_name));
				LoggerMgr.getMainLogger().logErr(1, exc);
				throw exc;

			}
		}
		return getRelationship().getId();
	}


	// returns name, loading it from the relationship data fields on first use
	public String getName() {
		// When built by name, _name is already set and is never reloaded from the data field.
		if (_name==null) {
			_name = getDataField(NAME_DATA_TYPE);
			if (_name==null) {
				_name=""; //$NON-NLS-1$
			}
		}
		return _name;
	}

	// return user relDefs that have a source asset that matches the specified source asset values
	public static UserDefRelDef[] getRelDefsWithSource(int sourceAssetTypeId, int sourceAssetId1, int sourceAssetId2, int sourceAssetId3) {
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT ls.link_id") //$NON-NLS-1$
		.append(" FROM $(SCHEMA).DMH_LINK_SOURCE ls, $(SCHEMA).DMH_LINK l") //$NON-NLS-1$
		.append(" WHERE ls.asset_type_id=? and ls.asset_id_1=? and ls.asset_id_2=? and ls.asset_id_3=?") //$NON-NLS-1$
		.append(" and ls.link_id=l.link_id") //$NON-NLS-1$
		.append(" and l.link_type_id=?"); //$NON-NLS-1$
		Object parms[] = new Object[] { new Integer(sourceAssetTypeId), new Integer(sourceAssetId1), new Integer(sourceAssetId2), new Integer(sourceAssetId3), new Integer(E2ERelationship.USER_DEFINED_LINK_TYPE_ID) };
		DmhResultSet rs = null;
		List relDefs= new LinkedList();
		try {
			rs = DmhDatabase.executeReusableQuery(sql.toString(), parms);
			rs.setAutoTrim(true);
			while (rs.next()) {
				int linkId = rs.getInt("link_id"); //$NON-NLS-1$
				UserDefRelDef relDef = getRelDef(linkId);
				relDefs.add(relDef);
			}
		}catch(Throwable e){
			DmhException exc = new DmhException(MsgMgr.dmh5355e(sql.toString()));
			LoggerMgr.getMainLogger().logErr(1, exc);
			throw exc;
		}finally{
			if (rs!=null) { rs.close(); }
		}
		return (UserDefRelDef[]) relDefs.toArray(new UserDefRelDef[0]);
	}

	// return bi-directional user relDefs that have a target asset that matches the specified target asset values
	public static UserDefRelDef[] getBiDiRelDefsWithTarget(int targetAssetTypeId, int targetAssetId1, int targetAssetId2, int targetAssetId3) {
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT lt.link_id") //$NON-NLS-1$
		.append(" FROM $(SCHEMA).DMH_LINK_TARGET lt ") //$NON-NLS-1$
		.append(", $(SCHEMA).DMH_LINK l") //$NON-NLS-1$
		.append(" WHERE lt.asset_type_id=? and lt.asset_id_1=? and lt.asset_id_2=? and lt.asset_id_3=?") //$NON-NLS-1$
		.append(" and l.link_type_id=").append(E2ERelationship.USER_DEFINED_LINK_TYPE_ID) //$NON-NLS-1$
		.append(" and l.bidi=").append("'Y'") //$NON-NLS-1$ //$NON-NLS-2$
		.append(" and lt.link_id=l.link_id"); //$NON-NLS-1$
		Object parms[] = new Object[] { new Integer(targetAssetTypeId), new Integer(targetAssetId1), new Integer(targetAssetId2), new Integer(targetAssetId3) };
		DmhResultSet rs = null;
		List relDefs= new LinkedList();
		try {
			rs = DmhDatabase.executeReusableQuery(sql.toString(), parms);
			rs.setAutoTrim(true);
			while (rs.next()) {
				int linkId = rs.getInt("link_id"); //$NON-NLS-1$
				UserDefRelDef relDef = getRelDef(linkId);
				relDefs.add(relDef);
			}
		}catch(Throwable e){
			DmhException exc = new DmhException(MsgMgr.dmh5355e(sql.toString()));
			LoggerMgr.getMainLogger().logErr(1, exc);
			throw exc;
		}finally{
			if (rs!=null) { rs.close(); }
		}
		return (UserDefRelDef[]) relDefs.toArray(new UserDefRelDef[0]);
	}


	// returns true if user relDef is stale
	public boolean isStale() {
		return getRelationship().isStale();
	}

	// returns true if relationship is bi-directional, otherwise false and it is one-way
	public boolean isBiDirectional() {
		return getRelationship().isBiDirectional();
	}

	// makes this user defined rel definition one-way
	public void makeOneWay() {
		getRelationship().makeOneWay(true);
	}

	// makes this user defined rel definition bi-directional
	public void makeTwoWay() {
		getRelationship().makeOneWay(false);
	}

	// clears the stale flag of this relDef
	public void makeUnstale() {
		getRelationship().makeUnstale();
	}

	// returns string with id and name
	public String toString() {
		StringBuffer s = new StringBuffer();
		s.append("UserDefRelDef ID=").append(String.valueOf(getId())).append(" (").append(_name).append(")"); //$NON-NLS-1$ //$NON-NLS-2$
		return s.toString();
	}

	// updates search pattern data fields for a source asset type for the user relationship definition
	public boolean updateSourceSearchInfo(String assetType, String ignoreCase, String searchName, String criteria) {
		return updateSearchInfo(SOURCE_SEARCH_PATTERN_DATA_TYPE, assetType, ignoreCase, searchName, criteria);
	}

	// updates search pattern data fields for a target asset type for the user relationship definition
	public boolean updateTargetSearchInfo(String assetType, String ignoreCase, String searchName, String criteria) {
		return updateSearchInfo(TARGET_SEARCH_PATTERN_DATA_TYPE, assetType, ignoreCase, searchName, criteria);
	}

	// adds the source or target assets found by the search criteria to the user relationship definition
	public void addAssetsForRel(String sourceTarget) {
		String [] assetTypesAndIds;
		try {
			assetTypesAndIds = StringUtils.split(getAssetIds(sourceTarget, ','), ',', false);
		} catch (WsaaException e) {

			DmhException exc = new DmhException(MsgMgr.dmh5511w(getAssetType(sourceTarget), getCriteria(sourceTarget)));
			LoggerMgr.getMainLogger().logErr(2, exc);
			e.printStackTrace();
			throw exc;
		}
		if (assetTypesAndIds==null) {
			assetTypesAndIds = new String [] {""}; //$NON-NLS-1$
		}
		Set assetTypesAndIdsSet = new HashSet(assetTypesAndIds.length+1);
		for (int i=0; i<assetTypesAndIds.length; i++) {
			String [] typeAndId = StringUtils.split(assetTypesAndIds[i], '.', false);
			String assetTypeId = typeAndId[0];
			AssetType assetType = AssetType.lookup(assetTypeId, AssetType.UNKNOWN_TYPE);

			// Handle case where assetType is view vs table, so correct one inserted into DB
			if ((assetType == AssetType.DB2_TABLE || assetType == AssetType.DB2_VIEW) && StringUtils.isNumeric(typeAndId[1])) {
				DataObjectKey key = new DataObjectKeyImpl(StringUtils.getInt(typeAndId[1], 0));
				try {
					if (Db2TableViewDO.getTableViewDO(key).isView()) {
						assetType = AssetType.DB2_VIEW;
					} else {
						assetType = AssetType.DB2_TABLE;
					}
				} catch (DataObjectException e1) {

					DmhException exc = new DmhException(MsgMgr.dmh5511w(getAssetType(sourceTarget), getCriteria(sourceTarget)));
					LoggerMgr.getMainLogger().logErr(2, exc);
					e1.printStackTrace();
					throw exc;
				}
			}
			Integer idIntParts[] = new Integer[] {new Integer("0"), new Integer("0"), new Integer("0"), new Integer("0")}; // 4 ids //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			String  idStringParts[] = new String[] {"", "", "", ""}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			int intPartCount = 0;
			int stringPartCount = 0;
			for (int p=1; p<typeAndId.length && p<=4; p++) { // skip over first item (asset type)
				if (StringUtils.isNumeric(typeAndId[p])) {
					idIntParts[intPartCount++] = new Integer(StringUtils.getInt(typeAndId[p], 0));
				} else {
					idStringParts[stringPartCount++] = typeAndId[p];
				}
			}
			// The duplicate key is the type name followed by the four numeric parts with no
			// separator, e.g. a type with ids 5,0,0,0 gives "<type>5000". Non-numeric parts are
			// not in the key, so assets that differ only in those parts count as duplicates.
			StringBuffer sb = new StringBuffer();
			sb.append(assetType.toString());
			for (int j=0; j<4; j++) {
				sb.append(idIntParts[j]);
			}
			if (!assetTypesAndIdsSet.contains(sb.toString())) {
				// Add the asset to the set so we don't add duplicates
				assetTypesAndIdsSet.add(sb.toString());
				getRelationship().addAsset(sourceTarget, assetType.id, idIntParts[0].intValue(),
						idIntParts[1].intValue(), idIntParts[2].intValue());
			} else {
				LoggerMgr.getMainLogger().log(2, new StringBuffer().append("UserDefRelDef:addAssetsForRel attempted to add a duplicate asset: ").append(assetType).append(" ").append(idIntParts).append(" ").append(idStringParts).toString());
			}
		}
	}

	// inserts initial name and description into Link_data row. Returns id for this user relationship definition.
	private int init(String name, String desc)  {
		// Null name and description are stored as "". All four fields go into a single commit. The
		// id is already set from the new relationship, so getId() returns it without a query.
		_name = name;
		if (_name==null) {
			_name="";  //$NON-NLS-1$
		}
		addLinkDefInfo(NAME_DATA_TYPE, _name);
		_desc=desc;
		if (_desc==null) {
			_desc="";  //$NON-NLS-1$
		}
		addLinkDefInfo(DESCRIPTION_DATA_TYPE, _desc);
		addLinkDefInfo("CreateUserId"); //$NON-NLS-1$
		addLinkDefInfo("CreateTime"); //$NON-NLS-1$
		DmhDatabase.commit();
		return getId();
	}

	// returns delimited string of ids separated by the delimiter for "Source" or "Target" asset type
	private String getAssetIds(String sourceTarget, char delimiter) throws WsaaException {
		List delimStrings = new ArrayList();
		String idString = ""; //$NON-NLS-1$
		if (getDataSet(sourceTarget)!=null && getDataSet(sourceTarget).resultSetSize > 0) {
			try {
				while (getDataSet(sourceTarget).next()) {
					String id = getDataSet(sourceTarget).getString(0);
					AssetType at = AssetType.lookup(getAssetType(sourceTarget), null);
					if (id!=null && id.trim().length() >0 && at!=null) {
						delimStrings.add(StringUtils.join(new String [] {String.valueOf(at.id), id}, '.',  false));
					}
				}
			} finally {
				getDataSet(sourceTarget).reset();
			}
			idString = StringUtils.join(delimStrings.iterator(), delimiter, false);
		}
		return idString;
	}

	// returns asset type for "Source" or "Target" asset type
	private String getAssetType(String sourceTarget) {
		if ("Source".equals(sourceTarget)) {  //$NON-NLS-1$
			return getSourceAssetType();
		} else {
			return getTargetAssetType();
		}
	}

	// returns search criteria (more than just name) for "Source" or "Target" asset type
	private String getCriteria(String sourceTarget) {
		if ("Source".equals(sourceTarget)) {  //$NON-NLS-1$
			return getSourceCriteria();
		} else {
			return getTargetCriteria();
		}
	}

	// runs the list view search for the "Source" or "Target" criteria once and returns the cached data set
	private DataSet getDataSet(String sourceTarget) throws WsaaException {
		// The search runs at most once per side and its result is cached. If the asset type is
		// unknown, disabled or has no list view, the cache stays null and the checks are repeated
		// on every call. Because && binds tighter than ||, each side tests only its own cache.
		DataSet returnDS = null;
		if ("Source".equals(sourceTarget) && _sourceDataSet==null || "Target".equals(sourceTarget) && _targetDataSet==null) { //$NON-NLS-1$ //$NON-NLS-2$
			AssetType assetType = AssetType.lookup(getAssetType(sourceTarget), null);
			StringBuffer searchProps = new StringBuffer();
			StringBuffer searchVals = new StringBuffer();
			// Criteria are "prop=value" pairs separated by commas. A pair without '=' is skipped,
			// and values cannot contain ',' or '='.
			String [] searchPropValues = StringUtils.split(getCriteria(sourceTarget), ',', false);
			for (int p=0; p<searchPropValues.length; p++) {
				String [] propAndValue = StringUtils.split(searchPropValues[p], '=', false);
					if (propAndValue.length<2) {
						continue;
					}
					if (searchProps.length()>0) {
						searchProps.append(", ").append(propAndValue[0]);  //$NON-NLS-1$
						searchVals.append(", ").append(propAndValue[1]); //$NON-NLS-1$
					} else {
						searchProps.append(propAndValue[0]);
						searchVals.append(propAndValue[1]);
					}
			}
			boolean ignoreCase = false;
		    // Only the exact string "on" turns ignore-case on. The default read from an empty
		    // pattern is "off".
		    if (getIgnoreCase(sourceTarget).equals("on")) { //$NON-NLS-1$
		    	ignoreCase = true;
		    }
			if (assetType!=null && assetType.isEnabled() &&  ListViewMgr.lookup(assetType.name, (ListViewConfig) null)!=null) {
				String searchName = getSearchName(sourceTarget);
		    	ListViewInput lvi = new ListViewInput(assetType.name, searchName, searchProps.toString(),
		    			searchVals.toString(), "", "", false, ignoreCase, MAX_SOURCE_TARGET_ASSETS, 1, "", true); //$NON-NLS-1$ //$NON-NLS-2$
		    	if ("Source".equals(sourceTarget)) {  //$NON-NLS-1$
		    		_sourceDataSet = QueryService.doListViewQuery(lvi, new VarResolver());
		    	} else {
		    		_targetDataSet = QueryService.doListViewQuery(lvi, new VarResolver());
		    	}
			}
		}
		if ("Source".equals(sourceTarget)) {  //$NON-NLS-1$
			returnDS = _sourceDataSet;
		} else {
			returnDS = _targetDataSet;
		}
		return returnDS;
	}

	// returns ignore case setting for "Source" or "Target" asset type
	private String getIgnoreCase(String sourceTarget) {
		if ("Source".equals(sourceTarget)) {  //$NON-NLS-1$
			return getSourceIgnoreCase();
		} else {
			return getTargetIgnoreCase();
		}
	}

	// reads the specified search pattern data field and initializes its components
	private void getSearchInfo(String searchPatternDataType, boolean sourceInfo) {
		if (sourceInfo) {
			_sourceAssetType = ""; //$NON-NLS-1$
			_sourceSearchName = ""; //$NON-NLS-1$
			_sourceIgnoreCase = "off";  //$NON-NLS-1$
			_sourceCriteria = ""; //$NON-NLS-1$
		} else {
			_targetAssetType = ""; //$NON-NLS-1$
			_targetSearchName = ""; //$NON-NLS-1$
			_targetIgnoreCase = "off";  //$NON-NLS-1$
			_targetCriteria = ""; //$NON-NLS-1$
		}
		String searchInfo = getDataField(searchPatternDataType);
		if (searchInfo==null) {
			searchInfo = ""; //$NON-NLS-1$
		}
		String [] searchParts = StringUtils.split(searchInfo, ',');
		String assetType = null;
		List criteriaStrings = new ArrayList();
		for (int i=0; i<searchParts.length; i++) {
			String [] searchPart = StringUtils.split(searchParts[i], '=');
			if (searchPart.length>0) {
				String attribName = searchPart[0].trim();
				String attribValue = ""; //$NON-NLS-1$
				if (searchPart.length>1) {
					attribValue = searchPart[1].trim();
				}
				if (attribName.equals(ASSET_TYPE_IN_SEARCH)) {
					assetType = attribValue;
					if (sourceInfo) {
						_sourceAssetType = assetType;
					} else {
						_targetAssetType = assetType;
					}
				} else if (attribName.equals(IGNORE_CASE_IN_SEARCH)) {
					if (sourceInfo) {
						_sourceIgnoreCase = attribValue;
					} else {
						_targetIgnoreCase = attribValue;
					}
				} else if (assetType!=null && attribName.equals(NAME_IN_SEARCH)) {
					if (sourceInfo && _sourceSearchName.length()==0) {
						_sourceSearchName = attribValue;
					} else if (!sourceInfo && _targetSearchName.length()==0) {
						_targetSearchName = attribValue;
					}
				} else {
					criteriaStrings.add(searchParts[i]);
				}
			}
		}
		if (sourceInfo) {
			_sourceCriteria = StringUtils.join(criteriaStrings.iterator(), ", "); //$NON-NLS-1$
		} else {
			_targetCriteria = StringUtils.join(criteriaStrings.iterator(), ", "); //$NON-NLS-1$
		}
	}

	// returns search name for "Source" or "Target" asset type
	private String getSearchName(String sourceTarget) {
		if ("Source".equals(sourceTarget)) {  //$NON-NLS-1$
			return getSourceSearchName();
		} else {
			return getTargetSearchName();
		}
	}

	String getSourceAssetType() {
		if (_sourceAssetType==null) {
			getSearchInfo(SOURCE_SEARCH_PATTERN_DATA_TYPE, true);
		}
		return _sourceAssetType;
	}

	String getSourceCriteria() {
		if (_sourceCriteria==null) {
			getSearchInfo(SOURCE_SEARCH_PATTERN_DATA_TYPE, true);
		}
		return _sourceCriteria;
	}

	String getSourceIgnoreCase() {
		if (_sourceIgnoreCase==null) {
			getSearchInfo(SOURCE_SEARCH_PATTERN_DATA_TYPE, true);
		}
		return _sourceIgnoreCase;
	}

	String getSourceSearchName() {
		if (_sourceSearchName==null) {
			getSearchInfo(SOURCE_SEARCH_PATTERN_DATA_TYPE, true);
		}
		return _sourceSearchName;
	}


	String getTargetAssetType() {
		if (_targetAssetType==null) {
			getSearchInfo(TARGET_SEARCH_PATTERN_DATA_TYPE, false);
		}
		return _targetAssetType;
	}

	String getTargetCriteria() {
		if (_targetCriteria==null) {
			getSearchInfo(TARGET_SEARCH_PATTERN_DATA_TYPE, false);
		}
		return _targetCriteria;
	}

	String getTargetIgnoreCase() {
		if (_targetIgnoreCase==null) {
			getSearchInfo(TARGET_SEARCH_PATTERN_DATA_TYPE, false);
		}
		return _targetIgnoreCase;
	}

	String getTargetSearchName() {
		if (_targetSearchName==null) {
			getSearchInfo(TARGET_SEARCH_PATTERN_DATA_TYPE, false);
		}
		return _targetSearchName;
	}


	// returns true if name is unique for a user-defined relationship definition
	private boolean isUniqueName() {
		// if there is exactly one relDef, it is unique. If there are more than one, they cannot be unique since there are duplicate names
		boolean retVal = false;
		if (countUserRelDefs(_name) == 1) {
			retVal = true;
		}
		return retVal;
	}

	// saves value for specified dataTypeId for a user defined relationship
	void saveRelDefInfo(String dataTypeId, String value) {
		addLinkDefInfo(dataTypeId, value);
		DmhDatabase.commit();
	}

	// inserts search pattern data fields for a "Source" or "Target" user relationship definition
	private void saveSearchInfo(String searchPatternDataType, String assetType, String ignoreCase, String searchName, String criteria) {
		String searchInfo = searchInfo(assetType, ignoreCase, searchName, criteria);
		addLinkDefInfo(searchPatternDataType, searchInfo);
		DmhDatabase.commit();
	}

	// inserts search pattern data fields for a source asset type for the user relationship definition
	void saveSourceSearchInfo(String assetType, String ignoreCase, String searchName, String criteria) {
		saveSearchInfo(SOURCE_SEARCH_PATTERN_DATA_TYPE, assetType, ignoreCase, searchName, criteria);
	}

	// inserts search pattern data fields for a target asset type for the user relationship definition
	void saveTargetSearchInfo(String assetType, String ignoreCase, String searchName, String criteria) {
		saveSearchInfo(TARGET_SEARCH_PATTERN_DATA_TYPE, assetType, ignoreCase, searchName, criteria);
	}

	// constructs and returns a comma delimited string of search parameters for a source or target asset type
	private String searchInfo(String assetType, String ignoreCase, String searchName, String criteria) {
		List commaDelimStrings = new ArrayList();
		if (assetType!=null && assetType.trim().length()>0) {
			commaDelimStrings.add(StringUtils.join(new String [] {ASSET_TYPE_IN_SEARCH, assetType}, '=', true));
		}
		if (ignoreCase!=null && ignoreCase.trim().length()>0) {
			commaDelimStrings.add(StringUtils.join(new String [] {IGNORE_CASE_IN_SEARCH, ignoreCase}, '=', true));
		}
		if (searchName!=null && searchName.trim().length()>0) {
			commaDelimStrings.add(StringUtils.join(new String [] {NAME_IN_SEARCH, searchName}, '=', true));
		}
		if (criteria!=null && criteria.trim().length()>0) {
			commaDelimStrings.add(criteria);
		}
		String searchInfo = StringUtils.join(commaDelimStrings.iterator(), ", "); //$NON-NLS-1$
		return searchInfo;
	}

	// updates search pattern data fields for a "Source" or "Target" user relationship definition
	private boolean updateSearchInfo(String searchPatternDataType, String newAssetType, String newIgnoreCase, String newSearchName, String newCriteria) {
		boolean retVal = false;
		String newSearchInfo = searchInfo(newAssetType, newIgnoreCase, newSearchName, newCriteria);
		retVal = updateRelDefInfo(searchPatternDataType, newSearchInfo);
		return retVal;
	}

	// updates the cached source asset ids
	void updateSourceAssetIds(String ids) {
		_sourceAssetIds = ids;
	}

	// updates the cached target asset ids
	void updateTargetAssetIds(String ids) {
		_targetAssetIds = ids;
	}
}
