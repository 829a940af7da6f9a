/*
 * Stores and queries end-to-end links between assets. Each link is a dmh_link row with a type, a
 * creating tool, a bidi flag and a stale flag, and its two sides are rows in dmh_link_source and
 * dmh_link_target. createNextRel allocates an id and inserts the link; addAsset then fills each
 * side, and the instance getters read flags back by that id, caching the bidi flag and the tool
 * id. The static builders read DMH_LNK_RELD_ASSTS: getRelatedAssetTypes first finds which target
 * types exist, createRelatedAssetSELECT then emits one SELECT per type, and getRelatedAssets
 * rewrites that SQL into parameterised form. Database failures caught here are logged and rethrown
 * as a DmhException carrying the failing SQL text.
 */
package com.ibm.dmh.ia;

import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.dmh.model.DmhComponentBatchJob;
import com.ibm.dmh.model.DmhComponentImsDbd;
import com.ibm.dmh.model.DmhComponentImsPsb;
import com.ibm.dmh.model.DmhComponentProgram;
import com.ibm.dmh.model.DmhDatabase;
import com.ibm.dmh.model.DmhResultSet;
import com.ibm.dmh.model2.AssetType;
import com.ibm.dmh.msg.MsgMgr;
import com.ibm.dmh.util.DmhException;
import com.ibm.wsaa.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class is responsible for managing end-to-end dmh relationships
 */
public class E2ERelationship {	

	static final String copyright = 
		"Licensed Material - Property of Acme\n" +
		"5655-D92\n " + 
		"Copyright Acme Corp. 2006\n" +
		"The source code for this program is not published or otherwise\n" + 
		"divested of its trade secrets, irrespective of what has been\n"+
		"deposited with the U.S. Copyright Office.";


	static final short ANY_LINK_TYPE_ID = -1;
	static final short ANY_ASSET_TYPE_ID = -1;
	
	static final short ANY_ASSET_ID = -1;
	
	/**
	 * Name and numeric id of the user-defined link type, kept side by side as fixed values rather
	 * than loaded through LinkTypes.
	 */
	public static final String USER_DEFINED_LINK_TYPE = "UserDefinedLink";
	public static final short USER_DEFINED_LINK_TYPE_ID = 101;

	public static final String EJB_DB2TABLE_LINK_TYPE = "EJBDB2TableLink";
	public static final short EJB_DB2TABLE_LINK_TYPE_ID = 102;

	/**
	 * Separator used by exists(String...) when the caller passes a null delimiter, so "12.3"
	 * splits into ids 12 and 3.
	 */
	public static final String DEFAULT_ASSET_ID_DELIM = ".";
	

	/**
	 * "Source" string constant
	 */
	public static final String SOURCE = "Source";
	
	/**
	 * "Target" string constant
	 */
	public static final String TARGET = "Target";

	// IDs of known tools
	public static final int UI_SERVER_TOOL_ID    = 1000001;
	public static final int DIST_CRAWLER_TOOL_ID = 2000000;

	/**
	 * Single-character flags compared, ignoring case, with the stale and bidi columns of dmh_link,
	 * and written to them. The private N values are written by makeUnstale and makeOneWay.
	 */
	public static final String IS_STALE = "Y";
	private static final String IS_NOT_STALE = "N";
	public static final String IS_BIDI = "Y";
	private static final String IS_ONE_WAY = "N";

	/**
	 * Loaded once when the class is initialised, so link types added to dmh_link_type afterwards
	 * are not seen. Because the constructor throws an unchecked DmhException on failure, a failed
	 * load surfaces as an ExceptionInInitializerError on first use of the class.
	 */
	static final LinkTypes _LinkTypes = new LinkTypes();	
	
	
	//***********************************************************************
	public static String createRelatedAssetSELECT(
		int linkTypeId, int origAssetTypeId, int origAssetId1, int origAssetId2, int origAssetId3, Object origAsset, 
		int extraLinkDataTypeId)
	{
		// Delegates with names switched on, so each related target type gets its own SELECT joined
		// to the table that holds its name.
		boolean returnNames = true;	
		return createRelatedAssetSELECT(linkTypeId, origAssetTypeId, origAssetId1, origAssetId2, origAssetId3, origAsset, extraLinkDataTypeId, returnNames);
	}
	
	//***********************************************************************
	/**
	 * Builds the SQL statement for querying the assets related to the given asset.
	 */
	public static String createRelatedAssetSELECT(
		int linkTypeId, int origAssetTypeId, int origAssetId1, int origAssetId2, int origAssetId3, Object origAsset, 
		int extraLinkDataTypeId, boolean returnNames)
	{
		// Stays empty when no related target types are found, so callers receive an empty string
		// and must test its length, as getRelatedAssets does.
		StringBuffer sql = new StringBuffer();
		
		// One SELECT per related asset type is needed to get the names of the related items, but only one if
		// we don't need the names.
		AssetType[] reldTypes = getRelatedAssetTypes(linkTypeId, origAssetTypeId, origAssetId1, origAssetId2, origAssetId3, origAsset);
		
		if (reldTypes.length > 0)	{
			// Columns shared by every branch of the union; the outer query reads them back through
			// the lnk alias.
			StringBuffer standardSelect = new StringBuffer(" SELECT DISTINCT rel.LINK_ID, rel.LINK_TYPE_ID, rel.SRC_OR_TRGT,");
			standardSelect.append(" rel.TRGT_TYPE_ID, rel.TRGT_ID_1, rel.TRGT_ID_2, rel.TRGT_ID_3");

			StringBuffer standardFrom = new StringBuffer(" FROM $(SCHEMA).DMH_LNK_RELD_ASSTS rel");
			
			StringBuffer standardWhere = new StringBuffer(" WHERE ");
			// For these six types the source type is matched against all six rather than the given
			// one, so relation rows recorded under any of them with the same ids are found.
			if (origAssetTypeId == AssetType.ID_MEMBER || 
				origAssetTypeId == AssetType.ID_PROGRAM || 
				origAssetTypeId == AssetType.ID_BATCH_JOB || 
				origAssetTypeId == AssetType.ID_BMS_MAP_SET_DEFINITION || 
				origAssetTypeId == AssetType.ID_IMS_DBD ||
				origAssetTypeId == AssetType.ID_IMS_PSB)
			{
				standardWhere.append(" rel.SRC_TYPE_ID in (");
				standardWhere.append(AssetType.ID_MEMBER);
				standardWhere.append(", ").append(AssetType.ID_PROGRAM);
				standardWhere.append(", ").append(AssetType.ID_BATCH_JOB);
				standardWhere.append(", ").append(AssetType.ID_BMS_MAP_SET_DEFINITION);
				standardWhere.append(", ").append(AssetType.ID_IMS_DBD);
				standardWhere.append(", ").append(AssetType.ID_IMS_PSB);
				standardWhere.append(")");

				if (origAsset != null && origAsset instanceof DmhComponentProgram) {
					// Match on the key of the program's member
					DmhComponentProgram program = (DmhComponentProgram) origAsset;
					standardWhere.append(" and rel.SRC_ID_1 = ").append(program.getMember().getKeyId());
				} else if (origAsset != null && origAsset instanceof DmhComponentBatchJob) {
					// Match on the key of the job's member
					DmhComponentBatchJob job = (DmhComponentBatchJob) origAsset;
					standardWhere.append(" and rel.SRC_ID_1 = ").append(job.getMember().getKeyId());					
				} else if (origAsset != null && origAsset instanceof DmhComponentImsDbd) {
					// Match either the DBD's file key or the given id
					DmhComponentImsDbd dbd = (DmhComponentImsDbd) origAsset;
					standardWhere.append(" and rel.SRC_ID_1 in (").append(dbd.getFile().getKeyId()).append(", ").append(String.valueOf(origAssetId1)).append(")");
				} else if (origAsset != null && origAsset instanceof DmhComponentImsPsb) {
					// Match either the PSB's file key or the given id
					DmhComponentImsPsb psb = (DmhComponentImsPsb) origAsset;
					standardWhere.append(" and rel.SRC_ID_1 in (").append(psb.getFile().getKeyId()).append(", ").append(String.valueOf(origAssetId1)).append(")");
				} else {
					// Used when origAsset is null or belongs to none of the four classes above;
					// the given origAssetId1 is then matched exactly.
					standardWhere.append(" and rel.SRC_ID_1 = ").append(origAssetId1);
				}
				
				// Negative second and third ids are written as 0, so origAssetId2 = -1 gives
				// rel.SRC_ID_2 = 0. getRelatedAssetTypes and getRelatedAssets clamp the same way,
				// so all three agree on the statement text and values.
				standardWhere.append(" and rel.SRC_ID_2 = ").append(origAssetId2 < 0 ? 0 : origAssetId2);
				standardWhere.append(" and rel.SRC_ID_3 = ").append(origAssetId3 < 0 ? 0 : origAssetId3).append(" ");
				
			} else if (origAssetTypeId == AssetType.ID_DB2_TABLE ||
						origAssetTypeId == AssetType.ID_DB2_VIEW)	
			{
				// DB2 tables and views are matched under either type id, with the ids given as
				// literals.
				standardWhere.append(" rel.SRC_TYPE_ID in ("); 
				standardWhere.append(AssetType.ID_DB2_TABLE).append(", ").append(AssetType.ID_DB2_VIEW).append(")");
				standardWhere.append(" and rel.SRC_ID_1 = ").append(origAssetId1);
				standardWhere.append(" and rel.SRC_ID_2 = ").append(origAssetId2 < 0 ? 0 : origAssetId2);
				standardWhere.append(" and rel.SRC_ID_3 = ").append(origAssetId3 < 0 ? 0 : origAssetId3).append(" ");
			}			
			else
			{
				// Any other source type must match the given type id exactly.
				standardWhere.append(" rel.SRC_TYPE_ID = ").append(origAssetTypeId);
				standardWhere.append(" and rel.SRC_ID_1 = ").append(origAssetId1);
				standardWhere.append(" and rel.SRC_ID_2 = ").append(origAssetId2 < 0 ? 0 : origAssetId2);
				standardWhere.append(" and rel.SRC_ID_3 = ").append(origAssetId3 < 0 ? 0 : origAssetId3).append(" ");
			}
			
			// A zero or negative link type id, such as ANY_LINK_TYPE_ID (-1), adds no link type
			// filter, so links of every type are returned.
			if (linkTypeId > 0)	{
				standardWhere.append("and rel.LINK_TYPE_ID = ").append(linkTypeId);
			}
			
			Set usedTypes = new HashSet();

			StringBuffer unionSql = new StringBuffer();
			
			// Numbers the alias of each branch's main table: the first type gets AT1, the second
			// AT2, and so on.
			int tableAliasNum = 1; // first table alias is AT1
			// The loop runs only when names are wanted. With returnNames false no branch is built,
			// and the fallback below emits a single SELECT.
			for (int i=0; returnNames && i < reldTypes.length; i++)	{
				usedTypes.add(reldTypes[i]);

				StringBuffer tableAlias = new StringBuffer();
				tableAlias.append("AT").append(tableAliasNum++);
				
				StringBuffer addlNameSelect = new StringBuffer(", ");
				StringBuffer addlNameFrom   = new StringBuffer();
				StringBuffer addlNameWhere  = new StringBuffer();
				// Picks where the target's name comes from. Applications use SHORT_NAME, and other
				// types use their own nameColumn when it is not blank. Types that keep names in a
				// symbol, entry-point symbol or data-store table get a join to that table, and any
				// other type gets the literal '-'.
				if (reldTypes[i] == AssetType.APPLICATION) {
					addlNameSelect.append(tableAlias).append(".SHORT_NAME");
				} else if (reldTypes[i].nameColumn != null && (reldTypes[i].nameColumn.trim().length() > 0))	{
					addlNameSelect.append(tableAlias).append(".").append(reldTypes[i].nameColumn);
				} else if (reldTypes[i] == AssetType.DATA_ELEMENT) {
					// Joined name tables take the branch alias plus a suffix, such as AT2sym for
					// AT2, so each table stays distinct within the branch.
					addlNameSelect.append(tableAlias).append("sym.symbol_text");
					addlNameFrom.append(", $(SCHEMA).dmh_symbol ").append(tableAlias).append("sym");
					addlNameWhere.append(" and ").append(tableAlias).append(".symbol_id=").append(tableAlias).append("sym").append(".symbol_id");
				} else if (reldTypes[i] == AssetType.RUN_UNIT) {
					addlNameSelect.append(tableAlias).append("eps_ru.ep_symbol");					
					// These JOIN ... ON clauses attach to the main table because the main table is
					// inserted at the front of addlNameFrom further down.
					addlNameFrom.append(" JOIN $(SCHEMA).dmh_ep_symbol ").append(tableAlias).append("eps_ru ON ").append(tableAlias).append("eps_ru.ep_symbol_id = ").append(tableAlias).append(".ep_symbol_id");
				} else if (reldTypes[i] == AssetType.ENTRY_POINT) {
					addlNameSelect.append(tableAlias).append("eps_ep.ep_symbol");										
					addlNameFrom.append(" JOIN $(SCHEMA).dmh_ep_symbol ").append(tableAlias).append("eps_ep ON ").append(tableAlias).append("eps_ep.ep_symbol_id = ").append(tableAlias).append(".ep_symbol_id");
				} else if (reldTypes[i] == AssetType.IO_RECORD_DESCRIPTION) {
					// Use the data store name as the name of the record description
					addlNameSelect.append(tableAlias).append("ds.data_store_name");										
					// A comma-joined table needs its join condition in addlNameWhere, unlike the
					// JOIN ... ON forms, whose conditions sit in the FROM text.
					addlNameFrom.append(", $(SCHEMA).dmh_data_store ").append(tableAlias).append("ds");
					addlNameWhere.append(" and ").append(tableAlias).append(".comp_unit_id = ").append(tableAlias).append("ds.comp_unit_id ");
					addlNameWhere.append(" and ").append(tableAlias).append(".data_store_id = ").append(tableAlias).append("ds.data_store_id ");
				} else if (reldTypes[i] == AssetType.DB2_COLUMN) {
					addlNameSelect.append(tableAlias).append("symc.symbol_text");													
					addlNameFrom.append(" JOIN $(SCHEMA).dmh_symbol ").append(tableAlias).append("symc ON ").append(tableAlias).append("symc.symbol_id = ").append(tableAlias).append(".name_sym_id");
				} else if (reldTypes[i] == AssetType.DB2_TABLE || reldTypes[i] == AssetType.DB2_VIEW) {
					addlNameSelect.append(tableAlias).append("symt.symbol_text");								
					addlNameFrom.append(" JOIN $(SCHEMA).dmh_symbol ").append(tableAlias).append("symt ON ").append(tableAlias).append("symt.symbol_id = ").append(tableAlias).append(".fullname_sym_id");
				} else if (reldTypes[i] == AssetType.DB2_STORED_PROCEDURE) {
					addlNameSelect.append(tableAlias).append("symp.symbol_text");
					addlNameFrom.append(" JOIN $(SCHEMA).dmh_symbol ").append(tableAlias).append("symp ON ").append(tableAlias).append("symp.symbol_id = ").append(tableAlias).append(".fullname_sym_id");
				} else {	
					// No name source for this asset type
					addlNameSelect.append("'-'");
				}
				
				// Every branch labels its name column TRGT_ASSET_NAME, so UNION ALL lines the
				// columns up and the outer query can select and sort on it.
				addlNameSelect.append(" as TRGT_ASSET_NAME");
				
				// Prepending places the main table right after "DMH_LNK_RELD_ASSTS rel", giving
				// for example ", <mainTable> AT1 JOIN ... AT1symt ON ...".
				addlNameFrom.insert(0, ", " + reldTypes[i].mainTable + " " + tableAlias);  

				// Branches after the first are joined with UNION ALL. The previous branch ends
				// with a space and standardSelect starts with one, so the keywords stay separated.
				if (unionSql.length() != 0)	{
					unionSql.append("UNION ALL");
				}
				unionSql.append(standardSelect);
				unionSql.append(addlNameSelect);
				unionSql.append(standardFrom);
				unionSql.append(addlNameFrom);
				unionSql.append(standardWhere);
				// Limits the branch to relation rows whose target has this type, so each row is
				// named through the join that belongs to its own type.
				unionSql.append(new StringBuffer().append(" and rel.TRGT_TYPE_ID = ").append(reldTypes[i].getId()).toString());
				// Join the target ids to the id columns of the asset type's main table
				String[] idColumns = reldTypes[i].idColumns;
				// Joins the target ids to the type's id columns in order. A type with idColumns
				// {A, B} adds rel.TRGT_ID_1 = AT1.A and rel.TRGT_ID_2 = AT1.B and leaves TRGT_ID_3
				// unjoined.
				for (int j=0; j <idColumns.length; j++)	{
					unionSql.append(" and rel.TRGT_ID_").append(j+1).append(" = ").append(tableAlias).append(".").append(idColumns[j]);
				}
				unionSql.append(addlNameWhere);				
				unionSql.append(" ");
			}
			
			// This is where related assets with no names to get will be added
			if (unionSql.length() == 0)	{
				// Without names there is one SELECT with no target-type filter, so it returns rows
				// of every related type at once.
				unionSql.append(standardSelect);
				unionSql.append(standardFrom);
				unionSql.append(standardWhere);
				unionSql.append(" ");
			}

			// The outer query wraps the union as lnk, so the link-data join and the ordering apply
			// once across all branches.
			sql.append("SELECT ");
			// Include the extra link data when a link data type is requested
			if (extraLinkDataTypeId > 0) {
				sql.append("ld.value as LINK_DATA, ");
			}
			sql.append("lnk.LINK_ID, lnk.LINK_TYPE_ID, lnk.SRC_OR_TRGT");
			if (returnNames) {
				sql.append(", lnk.TRGT_ASSET_NAME");
			}
			sql.append(", lnk.TRGT_TYPE_ID, lnk.TRGT_ID_1, lnk.TRGT_ID_2, lnk.TRGT_ID_3");
			
			sql.append(" FROM (").append(unionSql).append(") lnk"); 
			// This is an inner join, so only links with a DMH_LINK_DATA row of the requested data
			// type survive. For example, extraLinkDataTypeId 5 drops links that have no type-5
			// data.
			if (extraLinkDataTypeId > 0) {
				sql.append(", $(SCHEMA).DMH_LINK_DATA ld");
				sql.append(" WHERE lnk.LINK_ID = ld.link_Id");
				sql.append(" and ld.data_type_id = ").append(extraLinkDataTypeId);
			}
			// Sorts by name when names are returned, then by target type, then by link-data value
			// when link data is joined.
			sql.append(" ORDER BY");
			if (returnNames) {
				sql.append(" lnk.TRGT_ASSET_NAME,");
			}
			sql.append(" lnk.TRGT_TYPE_ID");
			if (extraLinkDataTypeId > 0) {
				sql.append(", ld.value ");
			}
		}
		return sql.toString();
	}

	/**
	 * Finds the distinct target type ids recorded for the source asset and maps them to AssetType
	 * objects. It applies the same source-matching rules as createRelatedAssetSELECT, but writes ?
	 * markers where that method writes literal ids.
	 */
	private static AssetType[] getRelatedAssetTypes(int linkTypeId, int origAssetTypeId, int origAssetId1, int origAssetId2, int origAssetId3, Object origAsset)	{
		StringBuffer atSql = new StringBuffer();
		atSql.append("SELECT DISTINCT TRGT_TYPE_ID").append(" FROM $(SCHEMA).DMH_LNK_RELD_ASSTS");
		
		// multiTypes records that SRC_TYPE_ID is matched by a literal IN list, and useOtherId_1
		// that SRC_ID_1 was written as literals. Together they decide which values fill the ?
		// markers below.
		boolean multiTypes = false;
		boolean useOtherId_1 = false;

		if (origAssetTypeId == AssetType.ID_MEMBER || 
			origAssetTypeId == AssetType.ID_PROGRAM || 
			origAssetTypeId == AssetType.ID_BATCH_JOB || 
			origAssetTypeId == AssetType.ID_BMS_MAP_SET_DEFINITION || 
			origAssetTypeId == AssetType.ID_IMS_DBD ||
			origAssetTypeId == AssetType.ID_IMS_PSB)
		{
			atSql.append(" WHERE SRC_TYPE_ID in (");
			atSql.append(AssetType.ID_MEMBER);
			atSql.append(", ").append(AssetType.ID_PROGRAM);
			atSql.append(", ").append(AssetType.ID_BATCH_JOB);
			atSql.append(", ").append(AssetType.ID_BMS_MAP_SET_DEFINITION);
			atSql.append(", ").append(AssetType.ID_IMS_DBD);
			atSql.append(", ").append(AssetType.ID_IMS_PSB);
			atSql.append(")");
			multiTypes = true;
			
			if (origAsset != null && origAsset instanceof DmhComponentProgram) {
				// Match on the key of the program's member
				DmhComponentProgram program = (DmhComponentProgram) origAsset;
				atSql.append(" and SRC_ID_1 = ").append(program.getMember().getKeyId());
				useOtherId_1 = true;
			} else if (origAsset != null && origAsset instanceof DmhComponentBatchJob) {
				// Match on the key of the job's member
				DmhComponentBatchJob job = (DmhComponentBatchJob) origAsset;
				atSql.append(" and SRC_ID_1 = ").append(job.getMember().getKeyId());	
				useOtherId_1 = true;
			} else if (origAsset != null && origAsset instanceof DmhComponentImsDbd) {
				// Match either the DBD's file key or the given id
				DmhComponentImsDbd dbd = (DmhComponentImsDbd) origAsset;
				atSql.append(" and SRC_ID_1 in (").append(dbd.getFile().getKeyId()).append(", ").append(String.valueOf(origAssetId1)).append(")");
				useOtherId_1 = true;
			} else if (origAsset != null && origAsset instanceof DmhComponentImsPsb) {
				// Match either the PSB's file key or the given id
				DmhComponentImsPsb psb = (DmhComponentImsPsb) origAsset;
				atSql.append(" and SRC_ID_1 in (").append(psb.getFile().getKeyId()).append(", ").append(String.valueOf(origAssetId1)).append(")");
				useOtherId_1 = true;
			} else {
				// Only this path leaves SRC_ID_1 as a marker, and it is filled with origAssetId1.
				atSql.append(" and SRC_ID_1 = ?");
			}
			
			atSql.append(" and SRC_ID_2 = ?").append(" and SRC_ID_3 = ?").append(" ");
		} else if (origAssetTypeId == AssetType.ID_DB2_TABLE ||
					origAssetTypeId == AssetType.ID_DB2_VIEW)	
		{
			atSql.append(" WHERE SRC_TYPE_ID in ("); 
			atSql.append(AssetType.ID_DB2_TABLE).append(", ").append(AssetType.ID_DB2_VIEW).append(")");
			multiTypes = true;
			atSql.append(" and SRC_ID_1 = ?").append(" and SRC_ID_2 = ?").append(" and SRC_ID_3 = ?").append(" ");
		} else {
			atSql.append(" WHERE SRC_TYPE_ID = ?");
			atSql.append(" and SRC_ID_1 = ?").append(" and SRC_ID_2 = ?").append(" and SRC_ID_3 = ?").append(" ");
		}
		
		if (linkTypeId > 0) {
			atSql.append(" and LINK_TYPE_ID = ").append(linkTypeId);
		}
		
		// Parameters follow the order of the markers (type, id 1, id 2, id 3) and skip any value
		// written as a literal. For example, a PSB passed as origAsset leaves only SRC_ID_2 and
		// SRC_ID_3 as markers, so parms holds just those two clamped ids.
		Object[] parms = null;
		if (multiTypes && useOtherId_1) {
			parms = new Object[]{new Integer(origAssetId2 < 0 ? 0 : origAssetId2), new Integer(origAssetId3 < 0 ? 0 : origAssetId3)};
		}
		else if (multiTypes) {
			parms = new Object[]{new Integer(origAssetId1), new Integer(origAssetId2 < 0 ? 0 : origAssetId2), new Integer(origAssetId3 < 0 ? 0 : origAssetId3)};
		}
		else if (useOtherId_1) {
			parms = new Object[]{new Integer(origAssetTypeId), new Integer(origAssetId2 < 0 ? 0 : origAssetId2), new Integer(origAssetId3 < 0 ? 0 : origAssetId3)};
		}
		else {
			parms = new Object[]{new Integer(origAssetTypeId), new Integer(origAssetId1), new Integer(origAssetId2 < 0 ? 0 : origAssetId2), new Integer(origAssetId3 < 0 ? 0 : origAssetId3)};
		}

		DmhResultSet atRs = null;
		List assetTypes = new ArrayList();
		try	{
			atRs = DmhDatabase.executeReusableQuery(atSql.toString(), parms);
			atRs.setAutoTrim(true);
			while (atRs.next()) {
				int assetTypeId = atRs.getInt("TRGT_TYPE_ID");
				AssetType assetType = AssetType.lookup(assetTypeId, null);
				// Null results from lookup are skipped, so the returned array can be shorter than
				// the number of rows read.
				if (assetType != null) {
					assetTypes.add(assetType);
				}
			}
		} catch (DmhException e) {
			// A new exception whose message carries the SQL text is logged and thrown in place of
			// the caught one; the methods below follow the same pattern.
			DmhException exc = new DmhException(MsgMgr.dmh5355e(atSql.toString()));
			LoggerMgr.getMainLogger().logErr(2, exc);
			throw exc;
		}
		finally {
			// Closed in finally, so the result set is released whether the loop finishes or
			// throws.
			if (atRs != null) {
				atRs.close();
			}
		}
		return (AssetType[])assetTypes.toArray(new AssetType[0]);
	}
	
	//***********************************************************************
	static class LinkTypes {
		/**
		 * Both ID_IN_INFO and NAME_IN_INFO are 0 because the two maps hold arrays laid out
		 * differently. _id2Info values are {name, description} and _name2Info values are {id as
		 * text, description}, so slot 1 is the description in both.
		 */
		private final int ID_IN_INFO = 0;
		private final int NAME_IN_INFO = 0;
		private final int DESC_IN_INFO = 1;
		private Map _id2Info;
		private Map _name2Info;
		private List _ids;
		
		LinkTypes()	{
			StringBuffer sql = new StringBuffer();
			sql.append("SELECT lt.link_type_id, lt.name, lt.description ")
				.append(" FROM $(SCHEMA).dmh_link_type lt");
			
			// No parameters are passed, since the query reads every row of the table.
			Object[] parms = new Object[]{};
			DmhResultSet rs = null;
			try {
				rs = DmhDatabase.executeReusableQuery(sql.toString(), parms);
				rs.setAutoTrim(true);
				_id2Info = new HashMap();
				_name2Info = new HashMap();
				_ids = new ArrayList();
				while (rs.next()) {
					int linkTypeId = rs.getInt("link_type_id");
					String linkTypeName = rs.getString("name");
					String description = rs.getString("description");
					_id2Info.put(new Integer(linkTypeId), new String[]{linkTypeName, description});
					// If two rows share a name, the later row replaces the earlier one in
					// _name2Info, while _id2Info keeps both under their own ids.
					_name2Info.put(linkTypeName, new String[]{String.valueOf(linkTypeId), description});	
					_ids.add(new Integer(linkTypeId));
				}
			} catch (Exception e) {
				DmhException exc = new DmhException(MsgMgr.dmh5355e(sql.toString()));
				LoggerMgr.getMainLogger().logErr(2, exc);
				throw exc;
			}
			finally {
				if (rs != null)
					rs.close();
			}
		}

		private String[] getLinkTypeInfo(int id)	{
			return (String[]) _id2Info.get(new Integer(id));
		}
		
		private String[] getLinkTypeInfo(String name)	{
			return (String[]) _name2Info.get(name);
		}
		
		/**
		 * An unknown name gives a null array, so the call throws a NullPointerException. Known
		 * names always parse, because the stored id text came from String.valueOf.
		 */
		int getLinkTypeId(String name)	{
			return Integer.parseInt(getLinkTypeInfo(name)[ID_IN_INFO]);
		}

		/**
		 * An id absent from the table likewise gives a null array and a NullPointerException;
		 * toString depends on this lookup.
		 */
		String getLinkTypeName(int id)	{
			return getLinkTypeInfo(id)[NAME_IN_INFO];
		}
		
		String getLinkTypeDesc(int id)	{
			return getLinkTypeInfo(id)[DESC_IN_INFO];
		}
	}
	
	//***********************************************************************
	

	private int _id = 0;
	private int _linkTypeId = 0;
	/**
	 * Caches the bidi column, with null meaning not yet read; makeOneWay keeps it in step after a
	 * successful write.
	 */
	private String _isBidi = null;
	/**
	 * -1 marks the creating tool id as not yet loaded. createNextRel sets it directly; otherwise
	 * getCreateToolId reads it once.
	 */
	private int _createToolId = -1;

	/**
	 * Package-private; an instance gets its id only through setId, as createNextRel does right
	 * after inserting the row.
	 */
	E2ERelationship(int linkTypeId)	{
		_linkTypeId = linkTypeId;
	}
	
	public String toString()	{
		StringBuffer s = new StringBuffer();
		// Uses the cached link type name, so a link type missing from LinkTypes makes toString
		// throw.
		s.append("E2ERelationship ID=").append(String.valueOf(_id)).append(" (").append(_LinkTypes.getLinkTypeName(_linkTypeId)).append(")");
		return s.toString();
	}

	//***********************************************************************
	
	/**
	 * Get ID associated with this E2E relationship. 
	 * @return the integer ID of this E2E relationship.
	 */
	public int getId()	{
		return _id;
	}
	
	private int getCreateToolId()	{
		// Lazy read: the first call queries dmh_link and later calls reuse the field, so once it
		// holds 0 or more it is never read again.
		if (_createToolId < 0)	{
			StringBuffer sql = new StringBuffer();
			sql.append("SELECT l.create_tool_id")
				.append(" FROM $(SCHEMA).DMH_LINK l")
				.append(" WHERE l.link_id = ?");
			
			Object[] parms = new Object[]{ new Integer(_id) };
			try	{
				_createToolId = DmhDatabase.executeReusableQueryForSingleInt(sql.toString(), parms, 0);
			} catch (Exception e) {
				DmhException exc = new DmhException(MsgMgr.dmh5355e(sql.toString()));
				LoggerMgr.getMainLogger().logErr(2, exc);
				throw exc;
			}
		}
		return _createToolId;
	}

	/**
	 * Checks whether this E2E relationship is bidirectional.
	 */	
	public boolean isBiDirectional()	{
		// Read once and then served from _isBidi, so changes to the row made other than through
		// makeOneWay are not seen by this instance.
		if (_isBidi == null)	{
			StringBuffer sql = new StringBuffer();
			sql.append("SELECT l.bidi")
				.append(" FROM $(SCHEMA).DMH_LINK l")
				.append(" WHERE l.link_id = ?");
			
			Object[] parms = new Object[]{ new Integer(_id) };
			try	{
				_isBidi = DmhDatabase.executeReusableQueryForSingleString(sql.toString(), parms, IS_BIDI);
			} catch (Exception e) {
				DmhException exc = new DmhException(MsgMgr.dmh5355e(sql.toString()));
				LoggerMgr.getMainLogger().logErr(2, exc);
				throw exc;
			}
		}
		// Compared ignoring case, so 'y' also counts as bidirectional and any other value counts
		// as one-way.
		return _isBidi.equalsIgnoreCase(IS_BIDI);		
	}
	
	/**
	 * Checks whether this E2E relationship is marked stale.
	 */
	public boolean isStale()	{
		// Unlike the bidi flag, staleness is not cached and is read from the database on every
		// call.
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT l.stale")
			.append(" FROM $(SCHEMA).DMH_LINK l")
			.append(" WHERE l.link_id = ?");
		
		Object[] parms = new Object[]{ new Integer(_id) };
		
		String stale;
		try	{
			stale = DmhDatabase.executeReusableQueryForSingleString(sql.toString(), parms, IS_STALE);
		} catch (Exception e) {
			DmhException exc = new DmhException(MsgMgr.dmh5355e(sql.toString()));
			LoggerMgr.getMainLogger().logErr(2, exc);
			throw exc;
		}
		
		// Case-insensitive, so both 'Y' and 'y' mean stale.
		if (stale.equalsIgnoreCase(IS_STALE)) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Set the link ID.
	 * @param id an integer id for the link.
	 */
	public void setId(int id)	{
		_id = id;
	}

	private void setCreateToolId(int toolId) {
		_createToolId = toolId;
	}
	

	/**
	 * True only for a dmh_link row with both this id and this link type; a row with the same id
	 * but another type does not count.
	 */
	public boolean exists()
	{
		int count = 0;
		StringBuffer countSql = new StringBuffer();
		countSql.append("SELECT count(*)")
			.append(" FROM $(SCHEMA).DMH_LINK l")
			.append(" WHERE l.link_id = ?")
			.append(" AND l.link_type_id = ?");
		Object[] parms = new Object[]{ new Integer(_id), new Integer(_linkTypeId) };
		try {
			count = DmhDatabase.executeReusableQueryForSingleInt(countSql.toString(), parms, 0);
		} catch (Exception e) {
			DmhException exc = new DmhException(MsgMgr.dmh5355e(countSql.toString()));
			LoggerMgr.getMainLogger().logErr(2, exc);
			throw exc;
		}
		if (count > 0) {
			return true; 
		}
		return false;
	}
	
	int getLinkTypeId()	{
		return _linkTypeId;
	}
	
	/**
	 * True only when the link has at least one source row and at least one target row, so 2
	 * sources and 0 targets gives false.
	 */
	boolean hasDefinedRels()	{
		int sourceCount = 0;
		
		StringBuffer countSql = new StringBuffer();
		countSql.append("SELECT count(*)")
			.append(" FROM $(SCHEMA).DMH_LINK_SOURCE")
			.append(" WHERE link_id = ?");
		// The same parameter array serves both count queries, since both filter only on link_id.
		Object[] parms = new Object[]{ new Integer(getId()) };
		
		try	{
			sourceCount = DmhDatabase.executeReusableQueryForSingleInt(countSql.toString(), parms, 0);
		} catch (Exception e) {
			DmhException exc = new DmhException(MsgMgr.dmh5355e(countSql.toString()));
			LoggerMgr.getMainLogger().logErr(2, exc);
			throw exc;
		}
		
		int targetCount = 0;
		countSql = new StringBuffer();
		countSql.append("SELECT count(*)")
			.append(" FROM $(SCHEMA).DMH_LINK_TARGET")
			.append(" WHERE link_id = ?");
		
		try	{
			targetCount = DmhDatabase.executeReusableQueryForSingleInt(countSql.toString(), parms, 0);
		} catch (Exception e) {
			DmhException exc = new DmhException(MsgMgr.dmh5355e(countSql.toString()));
			LoggerMgr.getMainLogger().logErr(2, exc);
			throw exc;
		}
		
		boolean definedRels = false;
		if (sourceCount > 0 && targetCount > 0) {
			definedRels = true;
		}
		
		return definedRels;
	}
	
	/**
	 * Deletes only the dmh_link row for this id, then commits; on failure it rolls back and
	 * rethrows.
	 */
	private void deleteLink()	{
		StringBuffer sql = new StringBuffer();
		sql.append("DELETE FROM $(SCHEMA).dmh_link")
			.append(" WHERE link_id = ?");

		Object[] parms = new Object[]{ new Integer(_id) };
		try {
			DmhDatabase.executeReusableUpdate(sql.toString(), parms);
		} catch (Exception e) {
			DmhException exc = new DmhException(MsgMgr.dmh5355e(sql.toString()));
			LoggerMgr.getMainLogger().logErr(2, exc);
			DmhDatabase.rollback();
			throw exc;
		}

		DmhDatabase.commit();
	}
	
	/**
	 * Add an asset to the E2E relationship.	
	 * @param sourceTarget SOURCE or TARGET, the side of the E2E relationship the asset is added to.
	 * @param assetTypeId the integer ID associated with the type of asset being added.
	 * @param id1 the primary ID of the asset. Sometimes this is used in conjunction with a second or third ID to maintain uniqueness.
	 * @param id2 the secondary ID of the asset if needed to maintain uniqueness.
	 * @param id3 the tertiary ID of the asset if needed to maintain uniqueness.
	 */
	public void addAsset(String sourceTarget, int assetTypeId, int id1, int id2, int id3)	{
		StringBuffer sql = new StringBuffer();
		// sourceTarget forms the table name, so SOURCE gives dmh_link_Source. Unquoted SQL
		// identifiers are case-insensitive, so this is the same table as DMH_LINK_SOURCE in
		// hasDefinedRels.
		sql.append("INSERT INTO $(SCHEMA).dmh_link_").append(sourceTarget).append(" ")
			.append(" (link_id, asset_type_id, asset_id_1, asset_id_2, asset_id_3) ")
			.append(" VALUES(?, ?, ?, ?, ?)");

		Object[] parms = new Object[]{ new Integer(_id), new Integer(assetTypeId), new Integer(id1), new Integer(id2), new Integer(id3) };
		// Does not commit, so the insert stays pending until a later commit. On failure it calls
		// rollback before rethrowing.
		try	{
			DmhDatabase.executeReusableUpdate(sql.toString(), parms);
		} catch (Exception e) {
			DmhException exc = new DmhException(MsgMgr.dmh5355e(sql.toString()));
			LoggerMgr.getMainLogger().logErr(2, exc);
			DmhDatabase.rollback();
			throw exc;
		}
	}

	/**
	 * Removes assets from the link relationship based on the source or target.
	 * @param sourceTarget SOURCE or TARGET, the side of the E2E relationship to clear.
	 */
	void removeAssets(String sourceTarget)	{
		// Clears every row on one side of the link and commits at once.
		StringBuffer sql = new StringBuffer();
		sql.append("DELETE FROM $(SCHEMA).dmh_link_").append(sourceTarget).append(" ")
			.append(" WHERE link_id = ?");

		Object[] parms = new Object[]{ new Integer(_id) };
		try {
			DmhDatabase.executeReusableUpdate(sql.toString(), parms);
		} catch (Exception e) {
			DmhException exc = new DmhException(MsgMgr.dmh5355e(sql.toString()));
			LoggerMgr.getMainLogger().logErr(2, exc);
			DmhDatabase.rollback();
			throw exc;
		}

		DmhDatabase.commit();
	}

	//***********************************************************************
	/**
	 * Makes the E2E relationship this method was called on one way.
	 * @param oneWay if <b>true</b> the E2E relationship will be marked one way, if <b>false</b> the E2E relationship will be marked bi directional.
	 */
	public void makeOneWay(boolean oneWay)	{
		StringBuffer sql = new StringBuffer();
		sql.append("UPDATE $(SCHEMA).dmh_link")
			.append(" SET bidi = '");

		// A true argument writes IS_ONE_WAY ('N') and false writes IS_BIDI ('Y').
		if (oneWay)	{
			sql.append(IS_ONE_WAY).append("'");
		}
		else {
			sql.append(IS_BIDI).append("'");
		}
		sql.append(" WHERE link_id = ?");
		
		Object[] parms = new Object[]{ new Integer(getId()) };

		try	{
			DmhDatabase.executeReusableUpdate(sql.toString(), parms);
			// The cache changes only after the update statement succeeds, so a failed write leaves
			// the previously cached value in place.
			if (oneWay)	{
				_isBidi = IS_ONE_WAY;
			}
			else {
				_isBidi = IS_BIDI;
			}
		} catch (DmhException e) {
			DmhException exc = new DmhException(MsgMgr.dmh5355e(sql.toString()));
			LoggerMgr.getMainLogger().logErr(2, exc);
			DmhDatabase.rollback();
			throw exc;
		}
		DmhDatabase.commit();
	}

	//***********************************************************************
	/**
	 * Marks the E2ERelationship as not stale.
	 * 
	 * @see E2ERelationship#isStale
	 */
	public void makeUnstale() {
		// Writes IS_NOT_STALE and commits, after which isStale reads 'N' and returns false.
		StringBuffer sql = new StringBuffer();
		sql.append("UPDATE $(SCHEMA).dmh_link")
			.append(" SET stale = '").append(IS_NOT_STALE).append("'")
			.append(" WHERE link_id = ?");
		
		Object[] parms = new Object[]{ new Integer(getId()) };
		
		try	{
			DmhDatabase.executeReusableUpdate(sql.toString(), parms);
		} catch (DmhException e) {
			DmhException exc = new DmhException(MsgMgr.dmh5355e(sql.toString()));
			LoggerMgr.getMainLogger().logErr(2, exc);
			DmhDatabase.rollback();
			throw exc;
		}
		DmhDatabase.commit();
	}

	//***********************************************************************

	static String[] getRelatedAssets(int linkTypeId, int sourceAssetTypeId, int sourceAssetId1, int sourceAssetId2, int sourceAssetId3, String delim) {
    	// Passing -1 with returnNames false yields a statement with no link-data join and no name
    	// column, built as a single SELECT.
    	final int NO_LINK_DATA = -1;
    	boolean returnNames = false;
		// origAsset is null, so SRC_ID_1 is always written as the literal sourceAssetId1 here.
		String relAssetSql = createRelatedAssetSELECT(linkTypeId, sourceAssetTypeId, sourceAssetId1, sourceAssetId2, sourceAssetId3, null, NO_LINK_DATA, returnNames);

    	List assetIdentifiers = new LinkedList();
    	// An empty statement means no related target types were found, and the result is then an
    	// empty array.
    	if (relAssetSql.length() > 0) {
	
    		// Replace the literal source values with parameter markers
    		boolean multiTypes = false;
    		boolean useOtherId_1 = false;
    		StringBuffer replaceString = new StringBuffer();
    		String withString = "";
    		// Each literal written by createRelatedAssetSELECT is swapped for a ? marker.
    		// replaceFirst is enough because, with returnNames false, the WHERE clause appears
    		// only once.
    		replaceString.append("SRC_TYPE_ID = ").append(sourceAssetTypeId);
    		// The search fails when the source type was matched by an IN list (the member-like
    		// types or DB2 table/view), which marks multiTypes.
    		if (relAssetSql.indexOf(replaceString.toString()) >= 0) {
    			withString  = "SRC_TYPE_ID = ?";
    			relAssetSql = relAssetSql.replaceFirst(replaceString.toString(),withString);
    		}
    		else {
    			multiTypes = true;
    		}

    		replaceString = new StringBuffer();
    		replaceString.append("SRC_ID_1 = ").append(sourceAssetId1);
    		if (relAssetSql.indexOf(replaceString.toString()) >= 0) {
    			withString  = "SRC_ID_1 = ?";
    			relAssetSql = relAssetSql.replaceFirst(replaceString.toString(),withString);
    		}
    		else {
    			useOtherId_1 = true;
    		}

    		// The statement holds negative ids 2 and 3 as 0
    		replaceString = new StringBuffer();
    		// Clamped to 0 exactly as createRelatedAssetSELECT wrote it, so the search text
    		// matches; sourceAssetId2 = -4 searches for "SRC_ID_2 = 0".
    		replaceString.append("SRC_ID_2 = ").append(sourceAssetId2 < 0 ? 0 : sourceAssetId2);
    		withString  = "SRC_ID_2 = ?";
    		relAssetSql = relAssetSql.replaceFirst(replaceString.toString(),withString);

    		replaceString = new StringBuffer();
    		replaceString.append("SRC_ID_3 = ").append(sourceAssetId3 < 0 ? 0 : sourceAssetId3);
    		withString  = "SRC_ID_3 = ?";
    		relAssetSql = relAssetSql.replaceFirst(replaceString.toString(),withString);
    		
    		// Parameter order again follows the markers: type (unless it is in an IN list), id 1,
    		// id 2, id 3. A DB2 table source with ids 7, 0, 0 sets multiTypes, so parms is {7, 0,
    		// 0}.
    		Object[] parms = null;
    		if (multiTypes && useOtherId_1) {
    			parms = new Object[]{ new Integer(sourceAssetId2 < 0 ? 0 : sourceAssetId2), 
    								  new Integer(sourceAssetId3 < 0 ? 0 : sourceAssetId3)};
    		}
    		else if (multiTypes) {
    			parms = new Object[]{ new Integer(sourceAssetId1), 
    								  new Integer(sourceAssetId2 < 0 ? 0 : sourceAssetId2), 
    								  new Integer(sourceAssetId3 < 0 ? 0 : sourceAssetId3)};
    		}
    		else if (useOtherId_1) {
    			parms = new Object[]{ new Integer(sourceAssetTypeId), 
        								  new Integer(sourceAssetId2 < 0 ? 0 : sourceAssetId2), 
        								  new Integer(sourceAssetId3 < 0 ? 0 : sourceAssetId3)};
    		}
    		else {
    			parms = new Object[]{ new Integer(sourceAssetTypeId), 
						new Integer(sourceAssetId1), 
						new Integer(sourceAssetId2 < 0 ? 0 : sourceAssetId2), 
						new Integer(sourceAssetId3 < 0 ? 0 : sourceAssetId3)};
    		}

    		DmhResultSet rs = null;
    		try	{
    			rs = DmhDatabase.executeReusableQuery(relAssetSql, parms);
    			rs.setAutoTrim(true);
    			while (rs.next())	{
    				String[] parts = { rs.getString("TRGT_TYPE_ID"), rs.getString("TRGT_ID_1"), rs.getString("TRGT_ID_2"), rs.getString("TRGT_ID_3") };
    				String assetIdentifier  = StringUtils.join(Arrays.asList(parts).iterator(), delim);
    				assetIdentifiers.add(assetIdentifier);
    			}
    		}
    		catch (Exception e) {
    			DmhException exc = new DmhException(MsgMgr.dmh5355e(relAssetSql.toString()));
    			LoggerMgr.getMainLogger().logErr(2, exc);
    			throw exc;
    		}
    		finally {
    			if (rs != null) {
    				rs.close();
    			}
    		}
    	}
    	return (String[])assetIdentifiers.toArray(new String[0]);
	}

	/**
	 * Creates the next E2E relationship and inserts it into the dmh_link table.
	 * @param linkTypeId The link type ID that this E2E relationship will be an instance of.
	 * @param toolId The tool ID that created this E2E relationship.
	 * @return an instance of the E2E relationship
	 */
	public static E2ERelationship createNextRel(int linkTypeId, int toolId)	{
		StringBuffer sql = new StringBuffer();
		// The id is taken from the current maximum before the insert. The row is inserted with the
		// type and tool and committed, and the new instance gets its tool id preset so
		// getCreateToolId never queries for it.
		int linkId = getNextLinkId();
		
		sql.append("INSERT INTO $(SCHEMA).dmh_link ")
			.append(" (link_id, link_type_id, create_tool_id) ")
			.append(" VALUES(?, ?, ?)");

		Object[] parms = new Object[]{ new Integer(linkId), new Integer(linkTypeId), new Integer(toolId) };
		
		E2ERelationship e2eRel = null;
		try {
			DmhDatabase.executeReusableUpdate(sql.toString(), parms);
			// The instance is built only after the insert succeeds, so a failed insert returns
			// nothing and rethrows after rollback.
			e2eRel = new E2ERelationship(linkTypeId);
			e2eRel.setId(linkId);
			e2eRel.setCreateToolId(toolId);
		} catch (Exception e) {
			DmhException exc = new DmhException(MsgMgr.dmh5355e(sql.toString()));
			LoggerMgr.getMainLogger().logErr(2, exc);
			DmhDatabase.rollback();
			throw exc;
		}
		
		DmhDatabase.commit();
		
		return e2eRel;
	}
	
	private static int getNextLinkId() {
		int linkId = 0;
		StringBuffer maxSql = new StringBuffer();
		maxSql.append("SELECT max(link_id)+1")
			.append(" FROM $(SCHEMA).dmh_link ");
		linkId = DmhDatabase.querySingleInt(maxSql.toString(), 0);
		
		// The next id is one more than the largest link_id; Math.max keeps it at least 1, so a
		// result of 0 or less becomes 1.
		return Math.max(linkId, 1);
	}
	
	/**
	 * Determines whether two assets are related.
	 * @param linkType The type of E2E relationship
	 * @param srcAssetType the type of the source asset
	 * @param srcAssetId the id of the source asset
	 * @param targetAssetType the type of the target asset
	 * @param targetAssetId the id of the target asset
	 * @param delim the delimiter in use if applicable
	 * @return <b>true</b> if a relationship was already found
	 */
	public static boolean exists(String linkType, String srcAssetType, String srcAssetId, String targetAssetType, String targetAssetId, String delim) {
    	// convert literal values into constants for use in subsequent calls
    	int linkTypeId     = StringUtils.isNumeric(linkType) ? StringUtils.getInt(linkType, 0) : _LinkTypes.getLinkTypeId(linkType);
    	// Type names are resolved with AssetType.UNKNOWN_TYPE passed as the fallback to lookup.
    	int srcAssetTypeId = AssetType.lookup(srcAssetType, AssetType.UNKNOWN_TYPE).getId();
    	int targetAssetTypeId = AssetType.lookup(targetAssetType, AssetType.UNKNOWN_TYPE).getId();
    	// A null delimiter falls back to DEFAULT_ASSET_ID_DELIM.
    	if (delim==null) {
    		delim = E2ERelationship.DEFAULT_ASSET_ID_DELIM;
    	}
    	String[] srcIdParts = StringUtils.split(srcAssetId, delim);    	
    	// Missing id parts stay 0, so "42" gives 42, 0, 0 and "42.7" gives 42, 7, 0. Each part is
    	// converted with getInt using 0 as its default.
    	Integer[] srcIdPart = {new Integer(0), new Integer(0), new Integer(0)};
    	for (int i=0; i < srcIdParts.length; i++) {
    		srcIdPart[i] = new Integer(StringUtils.getInt(srcIdParts[i], 0));
    	}
    	// The Integer values unbox to int for the call below.
    	int srcAssetId1     = srcIdPart[0];    	
    	int srcAssetId2     = srcIdPart[1];    	
    	int srcAssetId3     = srcIdPart[2];

    	String[] targetIdParts = StringUtils.split(targetAssetId, delim);    	
    	Integer[] targetIdPart = {new Integer(0), new Integer(0), new Integer(0)};
    	for (int i=0; i < targetIdParts.length; i++) {
    		targetIdPart[i] = new Integer(StringUtils.getInt(targetIdParts[i], 0));
    	}
    	int targetAssetId1  = targetIdPart[0];
    	int targetAssetId2  = targetIdPart[1];
    	int targetAssetId3  = targetIdPart[2];

    	// Delegates to the numeric overload with the parsed link type id, type ids and ids.
    	return E2ERelationship.exists(linkTypeId, 
        								srcAssetTypeId, srcAssetId1, srcAssetId2, srcAssetId3, 
        								targetAssetTypeId, targetAssetId1, targetAssetId2, targetAssetId3);
    }
    
    /**
     * Determines whether two assets are related.
     * @param linkTypeId the Id of the type of E2E relationship
     * @param srcAssetTypeId the type id of the source asset
     * @param srcAssetId1 the asset id of the source asset
     * @param srcAssetId2 the asset id of the source asset
     * @param srcAssetId3 the asset id of the source asset
     * @param targetAssetTypeId the type id of the target asset
     * @param targetAssetId1 the asset id of the target asset
     * @param targetAssetId2 the asset id of the target asset
     * @param targetAssetId3 the asset id of the target asset
     * @return <b>true</b> if a relationship was already found
     */
    public static boolean exists(int linkTypeId, 
    	int srcAssetTypeId, int srcAssetId1, int srcAssetId2, int srcAssetId3, 
    	int targetAssetTypeId, int targetAssetId1, int targetAssetId2, int targetAssetId3) {

    	// Counts links of the given type whose source and target sides hold exactly these asset
    	// keys. Negative ids are not clamped here, unlike in the related-asset queries, so they
    	// must match the values stored by addAsset.
    	int count = 0;
		StringBuffer countSql = new StringBuffer();
		countSql.append("SELECT count(*)")
			.append(" FROM $(SCHEMA).DMH_LINK l, $(SCHEMA).DMH_LINK_SOURCE ls, $(SCHEMA).DMH_LINK_TARGET lt")
			.append(" WHERE l.link_type_id = ?")
			.append(" AND l.link_id=ls.link_id and l.link_id=lt.link_id")
			.append(" AND ls.asset_type_id=? and ls.asset_id_1=? and ls.asset_id_2=? and ls.asset_id_3=?")
			.append(" AND lt.asset_type_id=? and lt.asset_id_1=? and lt.asset_id_2=? and lt.asset_id_3=?");
		Object[] parms = new Object[]{ new Integer(linkTypeId), 
							new Integer(srcAssetTypeId), new Integer(srcAssetId1), new Integer(srcAssetId2), new Integer(srcAssetId3), 
							new Integer(targetAssetTypeId), new Integer(targetAssetId1), new Integer(targetAssetId2), new Integer(targetAssetId3) };
		try {
			count = DmhDatabase.executeReusableQueryForSingleInt(countSql.toString(), parms, 0);
		} catch (Exception e) {
			DmhException exc = new DmhException(MsgMgr.dmh5355e(countSql.toString()));
			LoggerMgr.getMainLogger().logErr(2, exc);
			throw exc;
		}
		if (count > 0)
			return true;
		return false;
    }

}
