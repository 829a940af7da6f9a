package com.ibm.dmh.model;

import com.ibm.dmh.db.DbAdmin;
import com.ibm.dmh.logger.Logger;
import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.dmh.uiview.DmhTable;
import com.ibm.dmh.uiview.DmhTableAttribute;
import com.ibm.dmh.uiview.DmhTableRowRenderer;
import com.ibm.dmh.uiview.DmhView;
import com.ibm.dmh.uiview.DmhViewComponentList;
import com.ibm.dmh.uiview.DmhViewIPagable;
import com.ibm.dmh.uiview.DmhViewISelectable;
import com.ibm.dmh.uiview.wizard.lang.DmhFileLanguageWizard;
import com.ibm.dmh.uiview.wizard.so.DmhScanningOptionsWizard;
import com.ibm.dmh.util.DmhException;
import com.ibm.dmh.util.DmhLog;
import com.ibm.dmh.util.DmhMVSConfig;
import com.ibm.dmh.util.DmhMessageText;
import com.ibm.dmh.util.DmhRequest;
import com.ibm.dmh.util.DmhString;
import com.ibm.dmh.util.DmhURL;
import com.ibm.wsaa.util.ConfigFile;
import com.ibm.wsaa.util.ConfigMgr;
import com.ibm.wsaa.util.OrderedMap;
import com.ibm.wsaa.util.StringUtils;

import java.io.PrintWriter;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Iterator;

public class DmhMetaComponentMember
	extends DmhMetaComponent
	implements DmhViewIPagable, DmhViewISelectable {
	public final static String copyright =
		"Licensed Material - Property of IBM\n" +
	"5655-D92\n" +
	"(C) Copyright IBM Corp. 2000, 2001\n" +
	"The source code for this program is not published or otherwise\n" +
	"divested of its trade secrets, irrespective of what has been\n" +
	"deposited with the U.S. Copyright Office.";
	// From DMH_FILE a lot of types can be shown, so it needs to be known which
	// column is used by this business object as its "Key".
	private final static String KEY =
		" mem.file_id as member_id ";
	/**
	 * When set, adds the library column after the name in the member list.
	 */
	private boolean isShowContainer = false;
	// Whether the configured scanning options column is shown in the member list.
	private boolean isShowScanningOptions = false;
	private boolean isShowScanningOptionAction = true;
	private boolean isShowAssignLanguageAction = true;
	private boolean isFileLink = true;
	/**
	 * Keys of the summary tab map built by getSummaryTabs.
	 */
	public static final int TAB_OVERVIEW = 1;
	public static final int TAB_METRICS = 2;
	public static final int TAB_HASHSUM = 3;
	private static String defaultFileEncoding = "";
	/**
	 * The number of columns always present, before the optional selection, container and scanning
	 * options columns.
	 */
	private static final int SUMMARY_COLUMNS = 8;

	public DmhMetaComponentMember() {
		super(DmhComponentType.MEMBER);
		// Members can be selected in lists and take user-defined relationships.
		setSelectable(true);
		setAllowUserDefinedRelationships(true);
	}

	public static DmhComponentType getComponentType() {
		return (DmhComponentType.MEMBER);
	}

	/** 
	 *  This method builds the query for retrieving MEMBER data out of the DB. It is for example used for the component list 
	 *  and therefore the summary pages of components like "Change", "Program", ...
	 *  @param countFlag True if only the number of resulting rows are expected (e.g. allows the optimizer to adjust accordingly)
	 *  @param scope The DmhScope
	 *  @param queryModifier The DmhSqlQuery to use for modification
	 *  @return A String of the desired query
	 */
	public String buildcmpntBuildScopedSql(
		boolean countFlag,
		DmhScope scope,
		DmhSqlQuery queryModifier) {

		// With only a count wanted and no filter, scope or modifier, the precomputed instance
		// count in dmh_cmpnt_type is read instead of counting dmh_file rows. This is only correct
		// while needsAdvancedSearchPredicates reports every request filter that
		// addAdvancedSearchPredicates applies.
		if (countFlag
			&& needsAdvancedSearchPredicates() == false
			&& (scope == null || scope.isActive() == false)
			&& queryModifier == null) {
			// Handle special case of plain account by using statistics table.
			String qs =
				"SELECT instances FROM $(SCHEMA).dmh_cmpnt_type"
					+ " where cmpnt_type_id = ";
			qs = qs + DmhComponentType.MEMBER;
			return qs;
		}

		StringBuffer qWhat = new StringBuffer(128);
		StringBuffer qFrom = new StringBuffer(128);
		StringBuffer qWhere = new StringBuffer(256);
		StringBuffer qOrder = new StringBuffer(128);

		DmhSqlQuery query = new DmhSqlQuery();
		query.setCountRequested(countFlag);
		query.setDistinctRequested(false);
		query.setOptimizeFor1RowRequested(false);

		// always select the file id, named member_id.
		qWhat.append(" mem.file_id as member_id ");

		qFrom.append(" $(SCHEMA).dmh_file mem ");

		if (scope != null) {
			if (scope.getApplication() != null) {
				// With the XOR flag set, the scope is inverted to members not assigned directly to
				// the scope application.
				if (scope.getApplicationXOR() == true) {
					// Members that are not assigned to the scope application.
					qWhere.append(" and mem.file_id not in ");
					qWhere.append(" (select a_ac.related_id_1 as member_id");
					qWhere.append("    from $(SCHEMA).dmh_appl_cmpnt a_ac ");
					qWhere.append("   where a_ac.application_id = ");
					qWhere.append(
						scope.getApplication().getKey().toString());
					qWhere.append("     and a_ac.cmpnt_type_id  = ");
					qWhere.append(DmhComponentType.MEMBER);
					qWhere.append(" ) ");

				} else {
					StringBuffer qApp = new StringBuffer(255);
					if (scope.getApplicationNodeOnly() == true) {
						// Restrict to the appl_cmpnt table rows which have a
						// direct application_id relationship to the scope application.
						qFrom.insert(0, " $(SCHEMA).dmh_appl_cmpnt ac,");
						qApp.append(" and ac.application_id = ");
						qApp.append(
							scope.getApplication().getKey().toString());
						qApp.append(" and ac.cmpnt_type_id  = ");
						qApp.append(DmhComponentType.MEMBER);
						qApp.append(" and ac.related_id_1   = mem.file_id");
						// Inserted at the front so the join to appl_cmpnt precedes the other
						// predicates. The FROM entry above ends with a comma because mem follows
						// it.
						qWhere.insert(0, qApp);
					} else {
						// Restrict to the results of a subselect which
						// returns Members related to the Application hierarchy.
						qApp.append(" (select distinct ac.related_id_1 as member_id ");
						qApp.append(
							"  from $(SCHEMA).dmh_appl_closure apcl ");
						qApp.append("     , $(SCHEMA).dmh_appl_cmpnt   ac   ");
						qApp.append(" where apcl.application_id = ");
						qApp.append(
							scope.getApplication().getKey().toString());
						qApp.append(
							"   and apcl.descend_appl_id = ac.application_id ");
						qApp.append("   and ac.cmpnt_type_id = ");
						qApp.append(DmhComponentType.MEMBER);
						qApp.append(" ) as tmpapcl, ");
						// The derived table ends with ", " because it is inserted in front of the
						// dmh_file entry.
						qFrom.insert(0, qApp);
						qWhere.append(
							" and tmpapcl.member_id = mem.file_id ");
					}
				}
			}
			// Restrict to members in a container of the scope site.  Go against Library, not Member table for Site column.
			if (scope.getSite() != null) {
				qWhere.append(" and exists                                      ");
				qWhere.append(
					"   (select lib.site_id                           ");
				qWhere.append(
					"       from $(SCHEMA).dmh_container lib            ");
				qWhere.append(
					" , $(SCHEMA).dmh_file_to_cont  ftc ");
				qWhere.append("     where ");
				qWhere.append("           lib.container_id = ftc.container_id ");
				qWhere.append("       and ftc.file_id  = mem.file_id ");
				qWhere.append(" and lib.site_id = ");
				qWhere.append(scope.getSite().getKey().toString());
				qWhere.append(" ) ");
			}
			// Restrict to members in the change impact of the scope project.
			if (scope.getProject() != null) {
				StringBuffer qProj = new StringBuffer(255);
				qProj.append(" ( select distinct ");
				qProj.append("    ci.related_id_1 as member_id ");
				qProj.append("   FROM $(SCHEMA).dmh_change_impact ci ");
				qProj.append("   WHERE ci.project_id = ");
				qProj.append(scope.getProject().getKey().toString());
				qProj.append("     and ci.cmpnt_type_id = ");
				qProj.append(getComponentType());
				// When both filter items are present, INSCOPE wins. Any flag other than 'F' counts
				// as in scope.
				if (scope.hasFilterItem("INSCOPE")) {
					qProj.append("   and ci.in_scope_flag <> 'F' ");
				} else if (scope.hasFilterItem("OUTSCOPE")) {
					qProj.append("   and ci.in_scope_flag = 'F' ");
				}
				qProj.append(" ) as imp, ");
				qFrom.insert(0,qProj);
				qWhere.insert(0," and imp.member_id = mem.file_id ");
			}
			// Request filters are applied only inside this non-null scope branch, so with a null
			// scope they are ignored.
			addAdvancedSearchPredicates(qWhat, qFrom, qWhere);
			if (scope.getPattern() != null) {
				qWhere.append(
					DmhModel.createWhereClause(
						scope.getPattern(),
						"and",
						"mem.file_name"));
			}
		}
		// Ordering is added only for row queries, since a count needs none.
		if (countFlag == false) {
			qOrder.append("mem.file_name ");
			if(queryModifier != null) {
				if(queryModifier.isDistinctRequested()) {
					// When select distinct, need to list every attribute used for ordering.
					qWhat.append(", mem.file_name ");
				}
			}
		}

		// Assign clauses built to the sql query that the generator uses
		query.setClauses(qWhat, qFrom, qWhere, qOrder);
		// The modifier is applied after all clauses are set, so it sees the complete query.
		query.modifyUsing(queryModifier);

		StringBuffer sql = query.generateSQL();
		return (sql.toString());
	}

	/**
	 * Checks run in order and stop at the first filter found. The same "empty or 0 means no
	 * filter" rules as addAdvancedSearchPredicates apply, and the superclass is asked last.
	 */
	boolean needsAdvancedSearchPredicates() {
		boolean changed = false;
		DmhRequest dmhRequest = DmhRequest.currentRequest();

		String lang = dmhRequest.getParameter("lang");
		if (lang != null && lang.equals("") == false && lang.equals("0") == false) {
			changed = true;
		} else {
			String mtype = dmhRequest.getParameter("mtype");
			if (mtype != null && mtype.equals("") == false && mtype.equals("0") == false) {
				changed = true;
			} else {
				String status = dmhRequest.getParameter("status");
				if (status != null && status.equals("") == false && status.equals("0") == false) {
					changed = true;
				} else if (dmhRequest.getUrlParameterInt("unref") == 1) {
					changed = true;
				} else {
					String cnr = dmhRequest.getParameter("cnr");
					if (cnr != null && cnr.length() > 0) {
						changed = true;
					} else if (StringUtils.isEmpty(dmhRequest.getParameter("metric")) == false) {
						changed = true;
					} else if(StringUtils.isEmpty(dmhRequest.getParameter("actmsg")) == false) {
						changed = true;
					} else {
						changed = super.needsAdvancedSearchPredicates();
					}
				}
			}
		}
		
		return changed;
	}

	public void addAdvancedSearchPredicates(
		StringBuffer qWhat,
		StringBuffer qFrom,
		StringBuffer qWhere) {
		DmhRequest dmhRequest = DmhRequest.currentRequest();

		String lang = dmhRequest.getParameter("lang");
		if (lang != null && lang.equals("") == false && lang.equals("0") == false) {
			lang = lang.trim();
			// Single quotes are doubled so the value stays inside the SQL string literal.
			qWhere.append(" and mem.language_cd = '" + DmhString.replace(lang, "'", "''") + "' ");
		}

		String mtype = dmhRequest.getParameter("mtype");
		if (mtype != null && mtype.equals("") == false && mtype.equals("0") == false) {
			mtype = mtype.trim();
			// MAIN is split by language: MAIN excludes JCL members and MAINJ selects only JCL
			// members. Any other code is matched literally.
			if (mtype.equals("MAIN")) {
				qWhere.append(" and mem.file_type_cd = 'MAIN' and mem.language_cd <> 'JCL' ");
			} else if (mtype.equals("MAINJ")) {
				qWhere.append(" and mem.file_type_cd = 'MAIN' and mem.language_cd = 'JCL' ");
			} else {
				qWhere.append(" and mem.file_type_cd = '" + DmhString.replace(mtype, "'", "''") + "' ");
			}
		}
		
		// Filter by analysis status
		String status = dmhRequest.getParameter("status");
		if (status != null && status.equals("") == false && status.equals("0") == false) {
			qWhere.append(" and mem.analysis_status_cd = '").append(DmhString.replace(status, "'", "''")).append("' ");
		}

		String cnr = dmhRequest.getParameter("cnr");
		if (cnr != null && cnr.length() > 0) {
			// Undo the HTML encoding of single quotes.
			cnr = DmhString.replace(cnr, "&#039;", "'");
			cnr = DmhString.replace(cnr, "&#39;", "'");
			qFrom.append(", $(SCHEMA).dmh_file_to_cont f2c, $(SCHEMA).dmh_container cnr");
			qWhere.append(" AND mem.file_id = f2c.file_id AND f2c.container_id = cnr.container_id");
			qWhere.append(DmhModel.createWhereClause(cnr, "and", "cnr.container_name", true));
		}

		if (dmhRequest.getUrlParameterInt("unref") == 1) {
			qWhere.append(
				" AND NOT EXISTS (SELECT 1 FROM $(SCHEMA).dmh_compile_unit cu, $(SCHEMA).dmh_run_unit_cntnt ruc WHERE cu.member_id = mem.file_id AND cu.comp_unit_id = ruc.target_cu_id)");
		}
		if (
		(StringUtils.isEmpty(dmhRequest.getUrlParameterString("metric")) == false
			&& dmhRequest.getUrlParameterInt("metric") != 0)) {
			qWhere.append(
				" AND EXISTS (SELECT 1 FROM $(SCHEMA).dmh_mem_num_attr mna WHERE mna.member_id = mem.file_id and mna.attr_type_id = "
				+ dmhRequest.getUrlParameterInt("metric")
				+ " ) ");
		}
		String hashsum = dmhRequest.getUrlParameterString("hashsum");
		// The hashsum is appended without quotes, so it is accepted only when it is an optionally
		// signed integer.
		if (!StringUtils.isEmpty(hashsum) && hashsum.trim().matches("-?[0-9]+")) {
			qWhere.append(" AND mem.hashsum = ").append(hashsum.trim()).append(" ");
		}
		
		if(StringUtils.isEmpty(dmhRequest.getUrlParameterString("actmsg")) == false) {
			qWhere.append(" AND EXISTS (SELECT 1 FROM $(SCHEMA).dmh_activity_log actlog WHERE mem.file_id = actlog.related_id_1 AND actlog.cmpnt_type_id IN(9, 1)");
			qWhere.append(DmhModel.createWhereClause(dmhRequest.getUrlParameterString("actmsg"), "and", "actlog.message_text", true)); 
			qWhere.append(")");
		}
		
		super.addAdvancedSearchPredicates(qWhat, qFrom, qWhere, "mem.file_id", null, null, getComponentType());

	}

	/** 
	 * Returns true if the Language is unknown based on the type code passed in
	 * @param : type - the type code
	 * @return : true if the language is unknown (UNKN), false if not
	 */
	public static boolean isLanguageUnknown(String type) {
		// Null and blank type codes count as known, because they become "" rather than "UNKN".
		type = (type == null) ? "" : type.trim();
		return (type.equals("UNKN"));
	}

	/** 
	 *  Returns a member type string that is translated to a particular locale based on the type code passed in
	 *  @param : type_cd 
	 *  @param : language 
	 *  @return : a localized type string
	 */
	public static final String memberTypeFromCode(String type_cd, String language) {
		String s;
		type_cd = (type_cd == null) ? "" : type_cd.trim();
		language = (language == null) ? "" : language.trim();

		if (type_cd.equals("INCL")) {
			s = DmhMessageText.getText("metaComponent_mtype_includedsource");
		} else if (type_cd.equals("MAC")) {
			s = DmhMessageText.getText("metaComponent_mtype_assemblermacro");
		} else if (type_cd.equals("MAIN")) {
			if (language.equals("JCL")) {
				s = DmhMessageText.getText("metaComponent_mtype_batchjobsource");
			} else {
				s = DmhMessageText.getText("metaComponent_mtype_programsource");
			}
		} else if (type_cd.equals("MAP")) {
			s = DmhMessageText.getText("metaComponent_mtype_bmsmap");
		} else if (type_cd.equals("PROC")) {
			s = DmhMessageText.getText("metaComponent_mtype_jclproc");
		} else if (type_cd.equals("MFS")) {
			s = DmhMessageText.getText("metaComponent_mtype_mfs");
		} else {
			// Unrecognized codes are returned as the trimmed code itself, and null becomes "".
			s = type_cd;
		}

		return s;
	}

	/**
	 * Get the value of this business object's primary key element.
	 * @return A "select phrase" value of the key field.
	 */
	public static String getKeySqlPhrase(String key) {
		return (KEY + " =" + key);
	}

	/**
	 * Formulate the query that should be used for summary variant queries, such as
	 * getList(String query), getListCount(String query) and getListCursor(String query).
	 * When this query is needed, all of the detail columns should be included from the
	 * base table and the qualifying component tables.
	 * @return The query specific to the component.
	 */
	public String getListRowQuery(DmhRequest dmhRequest) {
		return (DmhComponentMember.getDetailsQuery(" $(KEY) "));
	}

	public String[] getTableRowHeaderData(DmhRequest dmhRequest) {
		String[] h = new String[getNumberOfSummaryColumns()];
		int i = 0;
		if (getRenderSelection()) {
			h[i++] = getSelectionHeading();
		}
		h[i++] = getType().getDescription(dmhRequest);
		if (isShowContainer()) {
			h[i++] = DmhComponentType.LIBRARY.getDescription(dmhRequest);
		}
		h[i++] = DmhMessageText.getText("metaComponent_language");
		h[i++] = DmhMessageText.getText("metaComponent_type");
		h[i++] = DmhMessageText.getText("metaComponent_analStatus");
		h[i++] = DmhMessageText.getText("metaComponent_action");
		// The scanning options column is only rendered when enabled
		if(isShowScanningOptions())
			h[i++] = DmhMessageText.getText("scanningOptions_heading_configured");

		h[i++] = DmhComponentAttribute.NUMBER_OF_MEMBER_RECORDS.getDescription();
		h[i++] = DmhMessageText.getText("metaComponent_sourceLocation");
		h[i++] = DmhComponentType.SITE.getDescription(dmhRequest);
		h = addAnnotTextHeaders(dmhRequest, h, getRenderSelection() ? 2 : 1);
		return h;
	}

	/** 
	 * Return the url more appropriate for the underlying type of file than showing a generic  
	 * "File" server page.  For example, for MainBatch, rather than all the way to CU, code must
	 * determine underlying type (batch_job here) to fill.
	 * @param dmhRequest
	 * @param url : The current url
	 * @return : more specific type-oriented url, or null if none
	 */
	public static DmhURL getSpecificAssetTypeURL(
		DmhRequest dmhRequest,
		DmhURL url) {
		// A more specific URL is looked up only for the member component type and only when
		// showFile is not 1. Otherwise null is returned.
		int cmpntType = dmhRequest.getUrlParameterInt("cmpntType");
		if (cmpntType != DmhComponentType.ID_MEMBER) {
			return (null);
		}
		if (dmhRequest.getUrlParameterInt("showFile") == 1) {
			return (null);
		}

		// Default key to file_id unless can find more exact value.
		int key = dmhRequest.getUrlParameterInt("key");
		DmhURL newURL = null;
		String sql =
			"SELECT language_cd, file_type_cd FROM $(SCHEMA).dmh_file WHERE file_id = ?";
		DmhResultSet rs = null;
		try {
			rs = DmhDatabase.executeReusableQuery(sql, key);
			if (rs.next()) {
				rs.setAutoTrim(true);
				String languageCd = rs.getString("language_cd");
				String fileTypeCd = rs.getString("file_type_cd");
				if ("MAIN".equals(fileTypeCd)) {
					if ("JCL".equals(languageCd)) {
						// Get Batch Job
						sql =
							"SELECT batch_job_id FROM $(SCHEMA).dmh_batch_job WHERE member_id = ?";
						// A lookup that finds no row yields -1, and no new URL is then built.
						key =
							DmhDatabase.executeReusableQueryForSingleInt(
								sql,
								new Object[] { new Integer(key)},
								-1);
						cmpntType = DmhComponentType.ID_BATCH_JOB;
					} else {
						// Get CU
						sql =
							"SELECT comp_unit_id FROM $(SCHEMA).dmh_compile_unit WHERE member_id = ?";
						key =
							DmhDatabase.executeReusableQueryForSingleInt(
								sql,
								new Object[] { new Integer(key)},
								-1);
						cmpntType = DmhComponentType.ID_PROGRAM;
					}
				} else if ("MAP".equals(fileTypeCd) && "ASM".equals(languageCd)) {
					// Get MapSet
					sql =
						"SELECT DISTINCT map.mapset_id FROM $(SCHEMA).dmh_map map "
							+ "JOIN $(SCHEMA).dmh_map_file mapfile ON mapfile.map_id = map.map_id "
							+ "WHERE mapfile.file_id = ?";
					key =
						DmhDatabase.executeReusableQueryForSingleInt(
							sql,
							new Object[] { new Integer(key)},
							-1);
					cmpntType = DmhComponentType.ID_BMS_MAP_SET_DEFINITION;
				} else if ("DBD".equals(fileTypeCd)) {
					// Get DBD
					sql =
						"SELECT dbd_id FROM $(SCHEMA).dmh_ims_dbd WHERE member_id = ?";
					key =
						DmhDatabase.executeReusableQueryForSingleInt(
							sql,
							new Object[] { new Integer(key)},
							-1);
					cmpntType = DmhComponentType.ID_IMS_DBD;
				} else if ("PSB".equals(fileTypeCd)) {
					// Get PSB
					sql =
						"SELECT psb_id FROM $(SCHEMA).dmh_ims_psb WHERE member_id = ?";
					key =
						DmhDatabase.executeReusableQueryForSingleInt(
							sql,
							new Object[] { new Integer(key)},
							-1);
					cmpntType = DmhComponentType.ID_IMS_PSB;
				}
			}

			// If found more type-specific url, then create it.
			if (cmpntType != DmhComponentType.ID_MEMBER && key != -1) {
				newURL = new DmhURL(url.toString());
				newURL.addQueryItem("cmpntType", String.valueOf(cmpntType));
				newURL.addQueryItem("key", String.valueOf(key));
			}
		} finally {
			if (rs != null) {
				rs.close();
			}
		}

		return (newURL);
	}

	/**
	 * Table row renderer that gets created for the list and summary views
	 */
	class RowRenderer extends DmhTableRowRenderer {
		RowRenderer(DmhTable table) {
			super(table);
		}

		/**
		 * @see com.ibm.dmh.uiview.DmhTableRowRenderer#getData(DmhResultSet)
		 */
		public Object[] getData(DmhResultSet rs) throws DmhException {
			// Cells must be filled in the same order and under the same conditions as
			// getTableRowHeaderData, or the data will sit under the wrong headings.
			String[] data = new String[getNumberOfSummaryColumns()];
			int i = 0;
			DmhComponentMember mem =
				new DmhComponentMember(
					dmhRequest,
					rs.getInt("member_id"));
			mem.setFromDetailsQueryResults(rs);
			if (getRenderSelection()) {
				data[i++] = getComponentCheckboxString(mem, null);
			}
			data[i++] = isFileLink() ? mem.getDetailsLink() : mem.getName();
			if (isShowContainer()) {
				data[i++] = mem.getLibrary().getDetailsLink();
			}
			data[i++] = mem.getLanguageString();
			String memberType = mem.getMemberTypeString();
			// A blank member type becomes a non-breaking space so the cell still renders.
			if (memberType.trim().length() == 0) {
				memberType = "&nbsp;";
			}
			data[i++] = memberType;
			data[i++] = mem.getMemberAnalysisStatusString();
			data[i++] = mem.getSummaryActionLinks();
			// If the scanning options column is shown, render the configured
			// options, or a blank cell if there are none.
			if(isShowScanningOptions()) {
				DmhScanningOptions options = new DmhScanningOptions(mem);
				String[] result = options.toConfiguredAllHTML();
				if(result != null) {
					data[i++] = result[1];
				}
				else {
					data[i++] = "&nbsp;";
				}
			}
			data[i++] = mem.getLineCountString();
			data[i++] = mem.getSourceLink();
			data[i++] = mem.getSite().getDetailsLink();
			data = addAnnotTextData(dmhRequest, mem, data, getRenderSelection() ? 2 : 1);
			return data;
		}
	}

	/**
	 * Gets the renderer object that is used to form this sort of component list table's row/cell data.
	 * The containing UI will close the result set when done.
	 * @param table
	 * @return The row renderer object for this sort of component.
	 */
	public DmhTableRowRenderer getRowRenderer(DmhTable table) {
		return (new RowRenderer(table));
	}

	/**
	 * There are eight fixed columns, plus one each for selection, container and scanning options.
	 * For example, with selection and container shown and scanning options hidden, there are 10
	 * columns.
	 */
	protected int getNumberOfSummaryColumns() {
		int size = SUMMARY_COLUMNS;
		if (getRenderSelection()) {
			size++;
		}
		if (isShowContainer()) {
			size++;
		}
		// extend the size by 1 when scanning option column is used
		if(isShowScanningOptions()) {
			size++;
		}
		return (size);
	}

	public static int[] queueFiles() {

		// This two-element result for an empty selection is safe because processUpdate reads
		// changes[1] and changes[2] only after finding changes[0] > 0.
		int[] result = { 0, 0 };

		// We get the selected component to queue from the request parms.
		// This is simply a list of Member primary keys.
		String cmpntStrIds[] =
			DmhRequest.currentRequest().getParameterValues("components");
		if (cmpntStrIds == null || cmpntStrIds.length == 0) {
			return (result);
		}

		// Convert parms to int array.
		int[] cmpntIds = new int[cmpntStrIds.length];

		for (int i = 0; i < cmpntStrIds.length; i++) {
			// A non-numeric component id throws NumberFormatException here.
			cmpntIds[i] = Integer.parseInt(cmpntStrIds[i]);
		}
		// Place the file ids onto the DMH_ANALYSIS_QUEUE.
		result = queueFiles(cmpntIds, true);

		return (result);

	}

	/** 
	 * Queue a file, or group of files, by primary id, to the Analysis Queue.
	 * Files created by the distributed importer and binary files are not queued.
	 * @param cmpntIds : Array of file ids
	 * @param commit   : true if should commit the changes to the database
	 * @return         : int[3]: {total, distributedAsset, binaryAsset} 
	 */
	public static int[] queueFiles(int[] cmpntIds, boolean commit) {
		int[] result = { 0, 0, 0 };
		int rowsAffected = 0;

		int distAssetCount = 0; // Keep track of non-queued distributed assets
		int binaryAssetCount = 0;
		// Query for the file's type, language, creating tool and site name.
		StringBuffer sqlInfo = new StringBuffer();
		sqlInfo
			.append("SELECT")
			.append("  file.file_type_cd")
			.append(", file.language_cd")
			.append(", file.create_tool_id")
			.append(", site.name")
			.append(" FROM")
			.append("  $(SCHEMA).dmh_file file")
			.append(", $(SCHEMA).dmh_file_to_cont f2c")
			.append(", $(SCHEMA).dmh_container cnr")
			.append(", $(SCHEMA).dmh_site site")
			.append(" WHERE")
			.append("      file.file_id = f2c.file_id")
			.append(" AND f2c.container_id = cnr.container_id")
			.append(" AND cnr.site_id = site.site_id")
			.append(" AND file.file_id = ?");

		StringBuffer sql = new StringBuffer();
		sql
			.append("INSERT INTO $(SCHEMA).dmh_analysis_queue ")
			.append(" (")
			.append("  RELATED_ID_1 ")
			.append(", RELATED_ID_2 ")
			.append(", ANALYSIS_TYPE_CD")
			.append(", CMPNT_TYPE_ID_1")
			.append(", CMPNT_TYPE_ID_2")
			.append(", CREATE_TIMESTAMP")
			.append(", CREATE_TOOL_ID")
			.append(", CREATE_USER_ID")
			.append(", ANALYSIS_PARMS")
			.append(" )")
			.append(" SELECT ")
			.append("  CAST(? AS INTEGER) ") // RELATED_ID_1 (member_id)
			.append(", 0 ") // RELATED_ID_2
			.append(", CAST(? AS INTEGER)")
			.append(", ")
			.append(DmhComponentType.ID_MEMBER) // CMPNT_TYPE_ID_1 (member)
			.append(", 0") // CMPNT_TYPE_ID_2
			.append(", CURRENT TIMESTAMP")
			.append(", ")
			.append(DmhModel.CREATE_TOOL_ID) // CREATE_TOOL_ID
			.append(", USER")
			.append(", CAST(? AS VARCHAR(80))") // ANALYSIS_PARMS (Site name)
			.append(" FROM SYSIBM.SYSDUMMY1 ") // Single-row source; NOT EXISTS skips files already queued
			.append(" WHERE ")
			.append("  NOT EXISTS ")
			.append("   (")
			.append("   SELECT 1 FROM $(SCHEMA).dmh_analysis_queue ")
			.append("    WHERE cmpnt_type_id_1 = ")
			.append(DmhComponentType.ID_MEMBER)
			.append("      and related_id_1 = ?") // RELATED_ID_1 (member_id)
			.append("      and cmpnt_type_id_2 = 0 ")
			.append("      and related_id_2 = 0 ")
			.append("      and analysis_type_cd = ?")
			.append("   )");

		DmhResultSet rs = null;
		try {
			for (int i = 0; i < cmpntIds.length; i++) {
				Integer cmpntId = new Integer(cmpntIds[i]);

				rs =
					DmhDatabase.executeReusableQuery(
						sqlInfo.toString(),
						new Object[] { cmpntId });
				rs.setAutoTrim(true);
				if (rs.next()) {
					// The file is found only through inner joins to container and site, so a file
					// without a container or site gives no row and is skipped. It is still counted
					// in result[0].
					String fileTypeCd = rs.getString("file_type_cd");
					String languageCd = rs.getString("language_cd");
					String siteName = rs.getString("name");
					int createToolId = rs.getInt("create_tool_id");
					if (createToolId == DmhModel.DISTRIBUTED_ASSETS_TOOL_ID) {
						++distAssetCount; // Keep track of non-queued distributed assets
					} else if (languageCd.equals("BIN")) {
						++binaryAssetCount; // Do not analyze binary type.
					} else {
						// All queued files use analysis type 8.
						Integer queueType = null;
						if (fileTypeCd.equals("UNKN")) {
							queueType = new Integer(DmhQueueType.DMH_QUEUE_Identify_Member_Language);
						}
						else if (   !fileTypeCd.equals("MAIN")
							&& !fileTypeCd.equals("MAP")
							&& !fileTypeCd.equals("DBD")
							&& !fileTypeCd.equals("PSB")) {
							queueType = new Integer(DmhQueueType.DMH_QUEUE_Identify_Member_Language);
						} else {
							queueType = new Integer(DmhQueueType.DMH_QUEUE_Identify_Member_Language);
						}

						// The five parameters follow the placeholders in order: member id,
						// analysis type, site text, then member id and analysis type again for the
						// NOT EXISTS check. A file already queued with the same analysis type
						// inserts nothing and adds 0.
						rowsAffected += DmhDatabase.executeReusableUpdate(
							sql.toString(),
							new Object[] {
								cmpntId,
								queueType,
								"SITE=" + siteName,
								cmpntId,
								queueType });
					}
				}
				rs.close();
				rs = null;
			}
			// Changes are committed only when commit is set and at least one row was inserted.
			if (rowsAffected > 0 && commit) {
				DmhDatabase.commit();
			}
		} catch (DmhException e) {
			// On failure, everything done in this call is rolled back and logged only when an
			// SQLException is the cause. The counts gathered so far are still returned.
			DmhDatabase.rollback();
			if (e.getSourceException() instanceof SQLException) {
				SQLException sqlExc =
					(SQLException) e.getSourceException();
				int sqlCode = sqlExc.getErrorCode();
				String sqlState = sqlExc.getSQLState();
				DmhLog.writeAlways(
					"Queueing files.  "
						+ "SQLCODE="
						+ sqlCode
						+ " SQLSTATE="
						+ sqlState
						+ "\n"
						+ sql.toString(),
					e);
			}
		} finally {
			if (rs != null) {
				rs.close();
			}
		}

		// The total is the number of ids passed in, not the number of rows inserted. It includes
		// skipped, distributed, binary and already queued files.
		result[0] = cmpntIds.length;
		result[1] = distAssetCount;
		result[2] = binaryAssetCount;

		return (result);
	}

	/** 
	 * Process the request from the custom component's, queue pushbutton.
	 * Note that this should only be available for administrators.
	 */
	public DmhURL processUpdate(DmhURL nextURL) {
		String action = dmhRequest.getUrlParameterString("action");
		if (action.equals("queue")) {
			int[] changes = queueFiles();
			if (changes != null && changes[0] > 0) {
				if (changes[1] == 0 && changes[2] == 0) {
					dmhRequest.addMessageToURL(
							nextURL,
							5186,
							new String[] { "selected count" },
							new String[] { String.valueOf(changes[0])});
				} else {
					dmhRequest.addMessageToURL(
							nextURL,
							5187,
							new String[] { "mvs count", "distributed count", "binary count" },
							new String[] { String.valueOf(changes[0] - changes[1] - changes[2]),
								  				   String.valueOf(changes[1]), String.valueOf(changes[2]) });
				}
			}
		}
		return (nextURL);
	}

	/**
	 * Get the URL that should be followed when the user presses the queue button. This is standard across sites.
	 * A key of -1 adds no component, so the selected components of the request are used.
	 * @return The URL.
	 */
	public static DmhURL getQueueURL(int key) {
		DmhURL url = DmhURL.getServletURL();
		url.addQueryItem("pagetype", "updateAndReturn");
		url.addQueryItem("action", "queue");
		url.addQueryItem("cmpntType", String.valueOf(DmhComponentType.ID_MEMBER));
		// A key of -1 leaves the components to the selected checkboxes. A single key also records
		// where to return to.
		if (key != -1) {
			url.addQueryItem("components", String.valueOf(key));
			url.addQueryItem("returnURL", DmhURL.getCurrentServletURL().toString());
		}
		return (url);
	}

	/**
	 * Add component list actions specific to this particular type of component. 
	 * The actions are only offered to administrators.
	 * @param cl
	 */
	public void addComponentListActions(DmhViewComponentList cl) {
		DmhRequest dmhRequest = DmhRequest.currentRequest();
		boolean isAdministrator = dmhRequest.isUserAdministrator();
		// Selection checkboxes are shown only to administrators, who are also the only users
		// offered actions that take selected components.
		cl.setRenderSelection(isAdministrator);
		if (isAdministrator) {
			cl.addAction(
				DmhMessageText.getText("metaComponent_queue_files"),
				getQueueURL(-1).toString());
			if(isShowAssignLanguageAction()) {
				cl.addAction(
					DmhMessageText.getText("component_memassignlang"),
					DmhFileLanguageWizard.getSetLanguageURL(), "assignLanguage");
			}

			if (isShowScanningOptionAction()) {
				cl.addAction(
						DmhMessageText.getText("component_specify_scanning_options"),
						DmhScanningOptionsWizard.getURL(this),
						"specifyScanningOptions");
			}
		}
	}

	public void addComponentListAttributes(DmhViewComponentList cl) {
		int selection = (cl.getRenderSelection() ? 1 : 0);
		// Wrap these columns by default.
		cl.setColumnWrapped(1 + selection, true);
		cl.setColumnWrapped(5 + selection, true);
		cl.setColumnWrapped(6 + selection, true);
		if(getType().getName().equalsIgnoreCase(DmhComponentType.MEMBER.getName()))
			cl.setColumnJustification(6 + selection, DmhTableAttribute.RIGHT_JUSTIFY);
		cl.setColumnWrapped(7 + selection, true);
	}

	/**
	 * Returns the default File Encoding used to read the Mvs Asset contents.
	 * @return defaultFileEncoding
	 */
	public static String getDefaultFileEncoding() {
		// The value is cached in a static field shared by all requests, and an empty string means
		// not loaded yet. Outside MVS post-processing it stays empty and is checked again on every
		// call.
		if (defaultFileEncoding.length() == 0) {
			if (DmhRequest.currentRequest().isPostProcessingOnMVS()) {
				defaultFileEncoding = DmhMVSConfig.get("Common.MVS.fileEncoding");
			}
		}
		return defaultFileEncoding;
	}

	// getter
	public boolean isShowContainer() {
		return isShowContainer;
	}

	// Setter
	public void setShowContainer(boolean b) {
		isShowContainer = b;
	}

	// get
	public boolean isFileLink() {
		return isFileLink;
	}

	// set
	public void setFileLink(boolean isLink) {
		isFileLink = isLink;
	}

	public OrderedMap getSummaryTabs() {
		OrderedMap summaryTabs = new OrderedMap();
		summaryTabs.put(new Integer(TAB_OVERVIEW), DmhMessageText.getText("component_tab_overview"));
		summaryTabs.put(new Integer(TAB_METRICS), DmhMessageText.getText("component_tab_metrics"));
		// The same-content tab is offered only when the database holds hashsums.
		if(DmhDatabase.hasHashsums())
			summaryTabs.put(new Integer(TAB_HASHSUM), DmhMessageText.getText("Component_same_content"));
		return summaryTabs;
	}

	public void renderSummaryTabContent(int tab, PrintWriter out) {
		// Only the hashsum and metrics tabs are rendered here. Any other tab number, including
		// TAB_OVERVIEW, writes a not-supported message.
		if(tab == TAB_HASHSUM) {
			renderSummaryTabContentHashsums(out);
		}
		else if(tab == TAB_METRICS) {
			renderSummaryTabContentMetrics(out);
		}
		else {
			out.write("Summary Tab: " + tab + " not supported for File!");
		}

	}

	/**
	 * Only hashsum values shared by more than one file are listed, largest group first. A hashsum
	 * of 0 is excluded by the query.
	 */
	private void renderSummaryTabContentHashsums(PrintWriter out) {
		int numberOfFiles = 0;
		long hs = 0;
		DmhResultSet rs = null;
		try {
			String sql =
				"select count(*), hashsum as count from $(SCHEMA).dmh_file mem where mem.hashsum <> 0 group by mem.hashsum order by 1 desc";
			// ensure to close this resultset
			rs = DmhDatabase.executeQuery(sql);

			out.write("<ul>"); 
			while (rs.next()) {
				numberOfFiles = rs.getInt(1);
				if (numberOfFiles > 1) {
					hs = Long.parseLong(rs.getString(2));
					out.write("<li>"+getSummaryLinkForHashsum(hs, numberOfFiles)+"</li>");
				}
			}
			out.write("</ul>");
		}
		catch(Exception e) {
			out.write("Problem ocurred retrieving files with the same content!");
		}
		finally {
			if (rs != null) {
				rs.close();
			}
		}
	}
	
	public void renderSummaryTabContentMetrics(PrintWriter out) {
		
		DmhViewComponentList cl = new DmhViewComponentList();
		DmhMetaComponentMemberForMetrics mfm = new DmhMetaComponentMemberForMetrics();
		mfm.addComponentListAttributes(cl);
		cl.renderScoped(dmhRequest, out, mfm, DmhViewComponentList.InitialView.PAGED);
	}
	
	/**
	 * if called with true, the scanning options will be rendered for each single file row
	 * @param isShow set/reset rendering the scanning option column
	 */
	public void setShowScanningOptions(boolean isShow) {
		this.isShowScanningOptions = isShow;
	}
	
	/**
	 * @return If the scanning options are rendered in the list components.
	 */
	public boolean isShowScanningOptions() {
		return this.isShowScanningOptions; 
	}
	
	/**
	 * set rendering the scanning option action
	 * @param isShow
	 */
	public void setShowScanningOptionAction(boolean isShow) {
		this.isShowScanningOptionAction = isShow;
	}
	
	/**
	 * @return If the scanning option action is rendered in the component list actions.
	 */
	public boolean isShowScanningOptionAction() {
		return this.isShowScanningOptionAction;
	}
	
	public boolean isShowAssignLanguageAction() {
		return isShowAssignLanguageAction;
	}
	
	public void setShowAssignLanguageAction(boolean isShowAssignLanguageAction) {
		this.isShowAssignLanguageAction = isShowAssignLanguageAction;
	}
	
	public static int getSameHashsumCount(long hashsum) {
		int numberOfFiles=0;
		DmhResultSet rs = null;
		try {
			String sql = "SELECT count(*) from $(SCHEMA).dmh_file where hashsum = " + hashsum;
			rs = DmhDatabase.executeQuery(sql);
			if (rs.next()) {
				numberOfFiles = rs.getInt(1);
			} 
		}
		catch(Exception e) {
			numberOfFiles = 0;
		}
		finally {
			if (rs != null) {
				rs.close();
			}
		}
		return numberOfFiles;
	}
	
	/**
	 * This form runs a count query on every call. Use the two-argument form when the count is
	 * already known.
	 */
	public static String getSummaryLinkForHashsum(long hashsum) {
		return getSummaryLinkForHashsum(hashsum, getSameHashsumCount(hashsum));
	}
	
	public static String getSummaryLinkForHashsum(long hashsum, int numberOfFiles) {
		String[][] advSearch = new String[1][2];
		advSearch[0][0] = "hashsum";
		// The hashsum is passed as an advanced search value, and the link text is the file count.
		advSearch[0][1] = ""+hashsum;
		DmhScope scope = new DmhScope(DmhRequest.currentRequest());
		scope.setFilter("*");
		return DmhView.makeLink(DmhRequest.currentRequest(), 
												 DmhMetaComponent.getSummaryUrl(DmhRequest.currentRequest(), scope, getComponentType(), advSearch), 
												 ""+numberOfFiles);
	}
	
	public static void init() {
		Logger logger = LoggerMgr.getMainLogger();
		String DMH = DbAdmin.getSchemaName().toUpperCase();
		String insertSQL = "INSERT INTO "+DMH+".DMH_LANGUAGE(description, language_cd) VALUES(?, ?)";
		String updateSQL = "UPDATE "+DMH+".DMH_LANGUAGE SET description = ? WHERE language_cd = ?";
		String sql = null;
		PreparedStatement stInsert = null;
		PreparedStatement stUpdate = null;
		try {
			stInsert = DbAdmin.getPreparedStatement(insertSQL);
			stUpdate = DbAdmin.getPreparedStatement(updateSQL);
			ConfigFile analyzers = ConfigMgr.getConfigFile("Analyzers");
			Iterator i = analyzers.getSectionNames().iterator();
			
			while(i.hasNext()) {
				String sectionName = (String) i.next();
				if(sectionName == null)
					continue;
				String langCd = analyzers.getValue(sectionName+".languageCd", "");
				String ext = analyzers.getValue(sectionName+".extensions", "");
				String desc = analyzers.getValue(sectionName+".description", sectionName);
				// A section is used only if it has a language code and either has extensions or is
				// the EASY language.
				if((ext.length() <=0 && !langCd.equals("EASY")) || langCd.length()<=0)
					continue;
				
				int rowsAffected = 0;
				// The statement in use is kept in sql so the error log can name it.
				sql = updateSQL;
				stUpdate.setString(1, desc.trim());
				stUpdate.setString(2, langCd.trim());
				rowsAffected = stUpdate.executeUpdate();
				// When the update hits no row, the language is inserted instead.
				if (rowsAffected < 1) {
					sql = insertSQL;
					stInsert.setString(1, desc.trim());
					stInsert.setString(2, langCd.trim());
					rowsAffected = stInsert.executeUpdate();
					if (rowsAffected < 1)
						logger.log(1, "* Could not update/insert DMH_LANGUAGE for lang=["+langCd+"] description=["+desc+"]");
				}
			}
			stInsert.close();
			stInsert = null;
			stUpdate.close();
			stUpdate = null;
			// The commit happens only after all sections succeed. An SQLException skips it and
			// only logs the error.
			DbAdmin.doCommit();
		} catch(SQLException e) {
			logger.logErr(1, "SQLException occurred trying to update DMH_LANGUAGE.  SQL=["+sql+"].", e);
		} finally {
			DbAdmin.close(stInsert, null);
			stInsert = null;
			DbAdmin.close(stUpdate, null);
			stUpdate = null;
		}
	}

}
