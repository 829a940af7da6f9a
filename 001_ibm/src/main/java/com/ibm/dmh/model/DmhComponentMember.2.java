package com.ibm.dmh.model;
import com.ibm.dmh.uiview.DmhView;
import com.ibm.dmh.uiview.DmhViewITabbedContent;
import com.ibm.dmh.uiview.wizard.DmhInventoryWizard;
import com.ibm.dmh.uiview.wizard.lang.DmhFileLanguageWizard;
import com.ibm.dmh.uiview.wizard.so.DmhScanningOptionsWizard;
import com.ibm.dmh.util.DmhMessageText;
import com.ibm.dmh.util.DmhURL;
import com.ibm.wsaa.util.ConfigMgr;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DmhComponentMember extends DmhComponent implements DmhViewITabbedContent {

	/**
	 * Cache of the concatenation set assigned to this object.
	 */
	private DmhComponentConcatenationSet concatenationSetAssigned = null;

	private DmhComponentConcatenationSet sqlConcatenationSetAssigned = null;

	private DmhComponentMapSetDefinition mapset = null;

	/**
	 * This HashMap stores the asset type for every asset, mapped to the language
	 * of the member.
	 */
	public static HashMap distAssetNames = new HashMap();

	/**
	 * This HashMap stores the asset table for every asset, mapped to the language
	 * of the member.
	 */
	public static HashMap distAssetTables = new HashMap();

	/**
	 * Returns null for any member type other than MAIN. The type "SQL" gets its own cached set,
	 * and every other type string shares the language set cache. Each set is built once per
	 * object, so later changes to either ID are not picked up.
	 */
	public DmhComponentConcatenationSet getConcatenationSetAssigned(String type) {
		DmhComponentConcatenationSet result = null;
		if (getMemberTypeCd().equals("MAIN")) {
			if (type.equals("SQL")) {
				if (sqlConcatenationSetAssigned == null) {
					sqlConcatenationSetAssigned = new DmhComponentConcatenationSet(dmhRequest,
							getSQLConcatenationSetId());
				}
				result = sqlConcatenationSetAssigned;
			} else {
				if (concatenationSetAssigned == null) {

					concatenationSetAssigned = new DmhComponentConcatenationSet(dmhRequest, getConcatenationSetId());
				}
				result = concatenationSetAssigned;
			}
		}
		return result;
	}

	private boolean showConcatenationSetAssigned() {

		// True when either the language or the SQL concatenation set ID is nonzero.
		return getConcatenationSetId() != 0 | getSQLConcatenationSetId() != 0;
	}

	public String getMemberTypeString() {
		return DmhMetaComponentMember.memberTypeFromCode(getMemberTypeCd(), getLanguageCd());
	}

	public String getMemberLanguageAndTypeString() {
		String s = "";
		// A member type of "&nbsp;" counts as empty, and only the language is shown.
		if ((getMemberTypeString().trim().equals("&nbsp;")) || (getMemberTypeString().trim().length() == 0)) {
			s = getLanguageString();
		} else {
			s = DmhMessageText.getText("component_memlanguagedata", getLanguageString(), getMemberTypeString());
		}
		return s;
	}

	public String getMemberAnalysisStatusString() {
		String s = "";
		// Only status code E is rendered as a link to the details page with messages shown
		// (showMsgs=1). Other codes are plain text.
		if ("E".equals(getAnalysisStatusCd())) {
			DmhURL url = new DmhURL(getDetailsUrl());
			url.addQueryItem("showMsgs", "1");
			DmhHTMLLink link = new DmhHTMLLink(
					DmhMetaComponent.analysisStatusFromCode(dmhRequest, getAnalysisStatusCd()),
					url.toString());

			s = link.toString();
		} else {
			s = DmhMetaComponent.analysisStatusFromCode(dmhRequest, getAnalysisStatusCd());
		}
		return s;
	}

	/**
	 * Returns true if impact can be analyzed on this component member.
	 */
	private boolean canAnalyzeImpact() {
		boolean b = false;
		if (isCobol() || isPli() || isAsm()) {
			if (getMemberTypeCd().trim().equals("MAIN") || getMemberTypeCd().trim().equals("INCL")
					|| getMemberTypeCd().trim().equals("MAC")) {
				b = true;
			}
		}
		return b;
	}

	/**
	 * Returns true if a concat set can be assigned to this member.
	 */
	private boolean canAssignConcatset() {
		boolean b = false;
		if (getMemberTypeCd().equals("MAIN")) {
			b = true;
		}
		return b;
	}

	/**
	 * Returns true if the job structure can be shown for this member. true for main
	 * JCL only.
	 */
	private boolean canShowJobStructure() {
		boolean b = false;
		if (getMemberTypeCd().equals("MAIN") && getLanguageCd().trim().equals("JCL")) {
			b = true;
		}
		return b;
	}

	/**
	 * Returns true if the source can be shown for this member. true for all members
	 * except those with language BIN, EMP? or GONE.
	 */
	public boolean canShowSource() {
		boolean b = true;
		if ((getLanguageCd().trim().equals("BIN")) || (getLanguageCd().trim().equals("EMP?"))
				|| (getLanguageCd().trim().equals("GONE"))) {
			b = false;
		}
		return b;
	}

	/**
	 * Returns true if source with dead code scanning can be shown for this member.
	 * true for main COBOL members whose source can be shown and whose analysis is
	 * complete, unless post processing runs on MVS.
	 */
	public boolean canShowDeadCode() {
		boolean b = false;
		// Analysis status is trimmed and compared ignoring case, while member type must be exactly
		// MAIN.
		if ((!dmhRequest.isPostProcessingOnMVS()) && canShowSource() && getLanguageCd().trim().equals("COB")
				&& getAnalysisStatusCd().trim().equalsIgnoreCase("C") && getMemberTypeCd().equals("MAIN")) {
			b = true;
		}
		return b;
	}

	/**
	 * Returns true if the program structure can be shown for this member. true for
	 * programs.
	 */
	private boolean canShowProgramStructure() {
		boolean b = isProgram();
		return b;
	}

	/**
	 * Returns true if the data elements can be shown for this member. true for
	 * programs.
	 */
	private boolean canShowDataElements() {
		boolean b = isProgram();
		return b;
	}

	/**
	 * Returns true if the metrics can be shown for this member. true for programs
	 * that have completed their analysis.
	 */
	private boolean canShowMetrics() {
		boolean b = false;
		if (isProgram() && isAnalysisComplete()) {
			b = true;
		}
		return b;
	}

	/**
	 * Returns true if member is written in JCL.
	 */
	public boolean isJCL() {
		boolean b = false;
		if (getLanguageCd().trim().equals("JCL")) {
			b = true;
		}
		return b;
	}

	/**
	 * Returns true if member is a program.
	 */
	public boolean isProgram() {
		boolean b = false;
		// A MAIN non-JCL member only counts as a program when a program object exists for it.
		if (getMemberTypeCd().equals("MAIN") && !getLanguageCd().trim().equals("JCL") && (getProgram() != null)) {
			b = true;
		}
		return b;
	}

	public boolean isAsm() {
		boolean b = false;
		if (getLanguageCd().equals("ASM")) {
			b = true;
		}
		return b;
	}

	public boolean isCobol() {
		boolean b = false;
		if (getLanguageCd().equals("COB")) {
			b = true;
		}
		return b;
	}

	public boolean isPli() {
		boolean b = false;
		if (getLanguageCd().equals("PLI")) {
			b = true;
		}
		return b;
	}

	/**
	 * Returns true if member is a batch job.
	 */
	public boolean isBatchJob() {
		boolean b = false;
		if (getMemberTypeCd().equals("MAIN") && getLanguageCd().trim().equals("JCL") && (getBatchJob() != null)) {
			b = true;
		}
		return b;
	}

	/**
	 * Returns true if member is a DBD.
	 */
	public boolean isImsDbd() {
		boolean b = false;
		if (getMemberTypeCd().equals("DBD")) {
			b = true;
		}
		return b;
	}

	/**
	 * Returns true if member is a PSB
	 */
	public boolean isImsPsb() {
		boolean b = false;
		if (getMemberTypeCd().equals("PSB")) {
			b = true;
		}
		return b;
	}

	/**
	 * Returns true if this object is being viewed on its details page
	 */
	public boolean isMemberDetailsPage() {
		boolean b = false;
		int cmpntType = dmhRequest.getUrlParameterInt("cmpntType");
		String pagetype = dmhRequest.getUrlParameterString("pagetype");
		// True only when cmpntType is 9 and pagetype is "details".
		if ((cmpntType == 9) && (pagetype.equals("details"))) {
			b = true;
		}
		return b;
	}

	/**
	 * Returns true if member is neither a main member nor of unknown type.
	 */
	public boolean isInclude() {
		boolean b = false;
		// Every type except MAIN and UNKN counts, including DBD, PSB and MAP.
		if (!getMemberTypeCd().equals("MAIN") && !getMemberTypeCd().equals("UNKN")) {
			b = true;
		}
		return b;
	}

	/**
	 * Returns true if member is an include or macro written in COBOL, PL/I or
	 * Assembler.
	 */
	public boolean isLanguageIncludeOrMacro() {
		boolean b = false;
		if ((getMemberTypeCd().equals("INCL") || isMacro()) && (isPli() || isCobol() || isAsm())) {
			b = true;
		}
		return b;
	}

	/**
	 * Returns true if member is a macro.
	 */
	public boolean isMacro() {
		boolean b = false;
		if (getMemberTypeCd().equals("MAC")) {
			b = true;
		}
		return b;
	}

	/**
	 * Returns true if member is a JCL Proc or Include.
	 */
	public boolean isJCLProcOrInclude() {
		boolean b = false;
		// This also covers MAIN JCL members that have no batch job object.
		if (isJCL() && !isBatchJob()) {
			b = true;
		}
		return b;
	}

	/**
	 * Returns true if member is a BMS map.
	 */
	public boolean isBMSMap() {
		boolean b = false;
		if (getMemberTypeCd().trim().equals("MAP") && getLanguageCd().trim().equals("ASM")) {
			b = true;
		}
		return b;
	}

	/**
	 * Returns the BMS mapset definition in which this map was defined if one was
	 * found. If isBMSMap() is false, null is returned.
	 */
	public DmhComponentMapSetDefinition getBMSMapSet() {
		// Only BMS maps (type MAP, language ASM) can have a mapset. All other members get null
		// without a query.
		if (!isBMSMap()) {
			return null;
		}
		// The mapset is cached only when a row is found. If the file has no mapset, the field
		// stays null and the query runs again on the next call.
		if (mapset == null) {
			DmhResultSet rs = null;
			try {
				String sql = new StringBuffer()
						.append("SELECT mapset.mapset_id, mapset.mapset_name")
						.append(" FROM $(SCHEMA).dmh_map_file mapfile")
						.append(" JOIN $(SCHEMA).dmh_map map ON map.map_id = mapfile.map_id")
						.append(" JOIN $(SCHEMA).dmh_mapset mapset ON mapset.mapset_id = map.mapset_id")
						.append(" WHERE mapfile.file_id = ").append(getKey().getId1()).toString();
				rs = DmhDatabase.executeQuery(sql);
				rs.setAutoTrim(true);
				// Only the first matching row is used.
				if (rs.next()) {
					int msId = rs.getInt("mapset_id");
					String msName = rs.getString("mapset_name");
					mapset = new DmhComponentMapSetDefinition(dmhRequest, msId, msName);
				}
			} finally {
				// The result set is closed even if the query or reading the row throws.
				if (rs != null)
					rs.close();
			}
		}
		return mapset;
	}

	/**
	 * Returns whether analysis has been completed.
	 */
	public final boolean isAnalysisComplete() {
		// This compares display text rather than the status code. For status E the text is a link,
		// so it can never equal the text for status C.
		return getMemberAnalysisStatusString().equals(DmhMessageText.getText("component_statusC"));
	}

	/**
	 * Implementation of the DmhViewITabbedContent interface. Returns the actions
	 * menu as an array of Strings.
	 */
	public String[] getActions() {
		List actions = getActionsList();
		return (String[]) actions.toArray(new String[actions.size()]);
	}

	/**
	 * Implementation of the DmhViewITabbedContent interface. Edit the list of
	 * actions in the details view
	 */
	public List getActionsList() {
		List actions = new ArrayList();

		// The annotate link is always the first action, even for members that are not actionable.
		actions.add(getAnnotateLink("annotationText_manage_text"));
		if (!isActionable()) {
			return actions;
		}

		if (isActionable()) {
			String linkData = ""; // Buffer used to hold action link data

			if (canAnalyzeImpact()) {
				actions.add(
						DmhView.makeLink(dmhRequest, getCreateImpactUrl(),
								DmhMessageText.getText("metaComponent_create_stmtrange_impactproject"),
								"_blank"));
			}

			if (dmhRequest.isUserAdministrator()) {
				if (canAssignConcatset()) {
					actions.add(DmhInventoryWizard.getDefaultConcatLink(this,
							DmhMessageText.getText("componentConcatenationSet_assign_concat"),
							new StringBuffer().append("assignConcat_").append(getType().toString()).append("_")
									.append(getKey().toString()).toString()));
				}

				// BIN members get neither the queue action nor the language action.
				if (!getLanguageCd().equals("BIN")) {
					linkData = DmhMetaComponentMember.getQueueURL(getKey().getId1()).toString();
					actions.add(
							DmhView.makeLink(dmhRequest, linkData, DmhMessageText.getText("component_memqueueforanalysis")));
				}

				if (!getLanguageCd().equals("BIN")) {
					actions.add(DmhFileLanguageWizard.getSetLanguageForFile(this,
							DmhMessageText.getText("component_memassignlang"),
							"assignLanguage"));
				}

				// For an unknown language or a COBOL/PL/I program, enable the
				// "Specify Scanning Options" action.
				if (getLanguageCd().trim().equals("UNKN")
						|| (isCobol() || isPli()) && isProgram()) {
					// Since && binds tighter than ||, this means UNKN, or a COBOL/PL/I program.
					// Programs pass their program object to the wizard, and UNKN members pass
					// themselves.
					actions.add(DmhScanningOptionsWizard.getLink(
							isProgram() ? getProgram() : this,
							DmhMessageText.getText("component_specify_scanning_options"),
							new StringBuffer()
									.append("scanningOptions_").append(getType().toString()).append("_")
									.append(getKey().toString())
									.toString()));
				}
			}

			if (canShowSource()) {
				actions.add(DmhView.makeLink(dmhRequest, getSourceLocation().getDetailsUrl(),
						DmhMessageText.getText("component_memviewsource"),
						"source"));
			}

			if (canShowDeadCode()) {
				// The flag is joined with &, so the source details URL must already carry a query
				// string.
				actions.add(DmhView.makeLink(dmhRequest,
						new StringBuffer().append(getSourceLocation().getDetailsUrl()).append("&showDeadCode=yes")
								.toString(),
						DmhMessageText.getText("component_memviewsourcedeadcode"),
						"source"));
			}

			if (canShowDataElements()) {
				// This is the data element summary search, filtered to this member's key
				// (DEAcuid).
				linkData = new StringBuffer()
						.append(DmhMetaComponent.getSummaryUrl(dmhRequest, dmhRequest.getScope(),
								DmhComponentType.DATA_ELEMENT))
						.append("&").append("DEAcuid").append("=")
						.append(getKey().toString()).append("&").append("DEAcuidActive")
						.append("=1&adv=yes&iText=*&Submit=1").toString();
				actions.add(
						DmhView.makeLink(dmhRequest, linkData,
								DmhMessageText.getText("component_showdataelements")));
			}

			if (canShowMetrics()) {
				actions.add(DmhEbusinessProgramInfo.getDetailsLink(getProgram()));
			}
		}
		return actions;
	}

	/**
	 * Returns an array containing the information to be shown in the header on the
	 * details view for a component member (in the table, label = header; value =
	 * data).
	 */
	public String[][] getDetailsHeader() {
		// There are 33 fixed slots plus one row per library container. Row i holds the label in
		// [i][0] and the value in [i][1]. Slots that are never filled stay null.
		int numOfAttributes = 33 + getContainers().length;
		String[][] h = new String[numOfAttributes][2];
		// string array to hold the data, label =h[][0]; data=h[][1]

		int i = 0; // index into the string array

		// MEMBER TYPE
		h[i][0] = DmhMessageText.getText("component_colon", getType().getDescription(dmhRequest).trim());

		// MEMBER NAME or Link?
		if (isMemberDetailsPage() || isProgram() || isBatchJob()) {
			// The label is written to [i][0] first. The index only advances when the value is
			// written, so both halves always land in the same row.
			h[i++][1] = getName();
		} else {
			h[i++][1] = getDetailsLink();
		}

		if (isProgram() && (getProgram() != null)) {
			h[i][0] = DmhMessageText.getText("component_colon",
					getProgram().getType().getDescription(dmhRequest).trim());
			if (isMemberDetailsPage()) {
				h[i++][1] = getProgram().getDetailsLink();
			} else {
				h[i++][1] = getProgram().getName();
			}
		}

		// The batch job row is added whenever a batch job exists, not only when isBatchJob() is
		// true.
		if (getBatchJob() != null) {
			h[i][0] = DmhMessageText.getText("component_colon",
					getBatchJob().getType().getDescription(dmhRequest).trim());
			if (isMemberDetailsPage()) {
				h[i++][1] = getBatchJob().getDetailsLink();
			} else {
				h[i++][1] = getBatchJob().getName();
			}
		}

		if (getImsDbd() != null) {
			h[i][0] = DmhMessageText.getText("component_colon",
					DmhComponentType.IMS_DBD.getDescription(dmhRequest).trim());
			h[i++][1] = getImsDbd().getDetailsLink();
		}

		if (getImsPsb() != null) {
			h[i][0] = DmhMessageText.getText("component_colon",
					DmhComponentType.IMS_PSB.getDescription(dmhRequest).trim());
			h[i++][1] = getImsPsb().getDetailsLink();
		}

		if (isBMSMap()) {
			// This local shadows the field. getBMSMapSet() fills and reuses the cached value.
			DmhComponentMapSetDefinition mapset = getBMSMapSet();
			if (mapset != null) {
				h[i][0] = DmhMessageText.getText("component_colon",
						mapset.getType().getDescription(dmhRequest).trim());
				h[i++][1] = mapset.getDetailsLink();
			}
		}

		// Member Type and Language
		h[i][0] = DmhMessageText.getText("component_memlanguage");
		h[i++][1] = getMemberLanguageAndTypeString();

		// For UNKN, only the options from the configuration file are shown, without a program
		// lookup.
		if (getLanguageCd().equals("UNKN")) {
			// don't query trying to find a program to get its scan options.
			DmhScanningOptions options = new DmhScanningOptions(this);
			String[] settings = null;
			settings = options.toConfiguredAllHTML(); // answer from configuration file
			if (settings != null) {
				h[i][0] = DmhMessageText.getText("component_colon", settings[0]);
				h[i++][1] = settings[1];
			}
		} else if (isProgram()) {
			DmhScanningOptions options = new DmhScanningOptions(this);
			String[] settings = null;
			boolean configuredFound = false;
			settings = options.toConfiguredCobolHTML(); // answer from configuration file
			if (settings != null) {
				h[i][0] = DmhMessageText.getText("component_colon", settings[0]);
				h[i++][1] = settings[1];
				configuredFound = true;
			}
			settings = options.toConfiguredPliHTML(); // answer from configuration file
			if (settings != null) {
				h[i][0] = DmhMessageText.getText("component_colon", settings[0]);
				h[i++][1] = settings[1];
				configuredFound = true;
			}
			// Actual scanning options take precedence. Without them, COBOL and PL/I fall back to
			// the scan parameter.
			settings = options.toActualHTML();
			if (settings != null) {
				h[i][0] = DmhMessageText.getText("component_colon", settings[0]);
				h[i++][1] = settings[1];
			} else if (isCobol()) {
				h[i][0] = DmhMessageText.getText("component_colon",
						DmhComponentAttribute.SCAN_PARAMETER_FOR_COBOL.getDescription());
				if (getScanParameter().length() == 0) {
					// An empty scan parameter is shown as &nbsp; so the cell is not left blank.
					h[i++][1] = "&nbsp;";
				} else {
					h[i++][1] = getScanParameter();
				}
			} else if (isPli()) {
				h[i][0] = DmhMessageText.getText("component_colon",
						DmhComponentAttribute.SCAN_PARAMETER_FOR_PLI.getDescription());
				if (getScanParameter().length() == 0) {
					h[i++][1] = "&nbsp;";
				} else {
					h[i++][1] = getScanParameter();
				}
			}
		}

		String distAssetLink = getDistAssetLink();
		if (distAssetLink != null) {
			h[i][0] = new StringBuffer().append(DmhMessageText.getText("component_distributedasset")).append(":&nbsp;")
					.toString();
			h[i++][1] = distAssetLink;
		}

		// Analysis Status
		h[i][0] = DmhMessageText.getText("component_analysisststus");
		h[i++][1] = DmhMetaComponent.analysisStatusFromCode(dmhRequest, getAnalysisStatusCd());

		// The returned index replaces i, so the rows that follow start after whatever rows this
		// call wrote.
		i = getAttributesToRender(h, i);

		// SITE
		h[i][0] = DmhMessageText.getText("component_colon", getSite().getType().getDescription(dmhRequest));
		h[i++][1] = getSite().getDetailsLink();

		// Library
		String libraryTypeDescription = DmhMessageText.getText("component_colon",
				DmhComponentType.LIBRARY.getDescription(dmhRequest));
		// One library row is added per container, prefixed with its library type description.
		for (int ci = 0; ci < getContainers().length; ci++) {
			h[i][0] = libraryTypeDescription;
			h[i++][1] = new StringBuffer().append(getContainers()[ci].getLibTypeDescription().trim()).append("&nbsp;")
					.append(getContainers()[ci].getDetailsLink()).toString();
		}

		// Database Updated
		h[i][0] = DmhMessageText.getText("component_databaseupdated");
		h[i++][1] = DmhMessageText.getText("component_databaseupdateddata", getUpdateTimestamp(), getUpdateUser());

		if (showConcatenationSetAssigned()) {
			// Concatenation Set Assigned
			DmhComponentConcatenationSet langConcat = getConcatenationSetAssigned(getLanguageCd());
			DmhComponentConcatenationSet sqlConcat = getConcatenationSetAssigned("SQL");
			StringBuffer buffer = new StringBuffer("<table cellpadding=\"0\" cellspacing=\"0\">");
			// A set with ID 0 is left out of the table. If both sets are left out, the row still
			// shows an empty table.
			if ((langConcat != null) && (langConcat.getKey().getId1() != 0)) {
				buffer.append("<tr><td>").append(getLanguageString()).append("</td>").append("<td>&nbsp;-&nbsp;</td>")
						.append("<td>").append(langConcat.getDetailsLink()).append("</td></tr>");
			}
			if ((sqlConcat != null) && (sqlConcat.getKey().getId1() != 0)) {
				buffer.append("<tr><td>").append("SQL").append("</td>").append("<td>&nbsp;-&nbsp;</td>")
						.append("<td>").append(sqlConcat.getDetailsLink()).append("</td></tr>");
			}
			buffer.append("</table>");

			h[i][0] = DmhMessageText.getText("component_memconcatsetassigned",
					DmhComponentType.CONCATENATION_SET.getDescription(dmhRequest));
			h[i++][1] = buffer.toString();
		}

		return h;
	}

	public String getDistAssetLink() {

		// Returns null for members that are not distributed.
		if (!isDistributedMember()) {
			return null;
		}

		String key = getKey().toString();
		// Both maps are looked up by the trimmed, lowercased language code. A link is only built
		// when both maps have an entry.
		String lang = getLanguageCd().trim().toLowerCase();
		String at = (String) distAssetNames.get(lang);
		String table = (String) distAssetTables.get(lang);

		if ((at == null) || (table == null)) {
			return null;
		}

		// The mapped asset type is selected as a constant column, so it comes back with the row as
		// ASSET_TYPE.
		String sql = new StringBuffer().append("select '").append(at)
				.append("' as ASSET_TYPE,ASSET_ID,NAME from $(SCHEMA).").append(table)
				.append(" where PHYSICAL_ID=").append(key).toString();

		String val = null;
		DmhResultSet rs = null;

		try {
			rs = DmhDatabase.executeQuery(sql);
			if (rs.next()) {
				String assetType = rs.getString("ASSET_TYPE");
				String assetId = rs.getString("ASSET_ID");
				String assetName = rs.getString("NAME");
				// The asset ID and name from the table are HTML-escaped. The servlet URL and asset
				// type are inserted as they are.
				val = new StringBuffer().append("<a href='").append(ConfigMgr.get("Urls.DistServlet"))
						.append("?SQL=DetailView&AssetType=").append(assetType).append("&Id=")
						.append(escapeHtml(assetId))
						.append("'>").append(escapeHtml(assetName)).append("</a>").toString();
			} else {
				val = null;
			}
		} finally {
			if (rs != null)
				rs.close();
		}

		return val;

	}

	/**
	 * Returns null for null input. The five HTML-special characters are replaced; for example
	 * a<'b' becomes a&lt;&#39;b&#39;. The single quote is escaped because the href above is quoted
	 * with single quotes.
	 */
	private static String escapeHtml(String s) {
		if (s == null) {
			return null;
		}
		StringBuffer sb = new StringBuffer(s.length());
		for (int n = 0; n < s.length(); n++) {
			char c = s.charAt(n);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\'':
				sb.append("&#39;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

}
