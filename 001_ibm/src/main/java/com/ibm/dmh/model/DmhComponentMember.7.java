package com.ibm.dmh.model;
import com.ibm.dmh.model2.AssetType;
import com.ibm.dmh.msg.WsaaMessage;
import com.ibm.dmh.uiview.DmhViewITabbedContent;
import com.ibm.dmh.util.DmhException;
import com.ibm.dmh.util.DmhLog;
import com.ibm.dmh.util.DmhMessageText;
import com.ibm.dmh.util.DmhRemoteRequest;
import com.ibm.dmh.util.DmhRequest;
import com.ibm.wsaa.util.StringUtils;
import java.io.Reader;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Model component class for a Member in the Definitive Model.
 *  
 */
public class DmhComponentMember extends DmhComponent implements DmhViewITabbedContent {

	/**
	 * A null response message means the request succeeded and the "Contents" part can be read. Any
	 * message is thrown as a DmhException.
	 */
	public Reader getFileReader() {
		DmhRemoteRequest req = new DmhRemoteRequest();
		req.setRemoteRequest("getFile");  //$NON-NLS-1$
		req.addQueryItem("name", getFilePath()); //$NON-NLS-1$
		req.addQueryItem("exit", getReadExitName());     //$NON-NLS-1$
		WsaaMessage msg = req.getResponseMessage();
		if (msg == null) {
			return req.getFile("Contents", getFileEncoding()); //$NON-NLS-1$
		} else {
			throw new DmhException(msg);
		}
	}

	private String fileEncoding = null;
	
	/**
	 * Sets the file encoding. If not set, the default file encoding of DmhMetaComponentMember is used.
	 */
	public void setFileEncoding(String fileEncoding) {
		this.fileEncoding = fileEncoding;
	}
	
	/**
	 * Gets the Java charset name used to translate the file into characters. This implementation returns the
	 * default file encoding of DmhMetaComponentMember if none was set.
	 */
	public String getFileEncoding() {
		// The default is cached on the first call, so later changes to the default encoding do not
		// affect this instance.
		if (fileEncoding == null) {
			fileEncoding = DmhMetaComponentMember.getDefaultFileEncoding();
		}
		return fileEncoding;
	}
	
	/**
	 * Get the list of other Files that reference the given DataElement.
	 * @param cuId
	 * @param aliasId
	 * @return
	 */
	public List getOtherFilesReferencingDataElement(int cuId, int aliasId) {
		List links = new ArrayList();
		
		// This member is excluded, and DISTINCT keeps one entry per member even when it references
		// the element many times. Results are sorted by library, then member name.
		final String sql = 
			"SELECT DISTINCT mem.member_name, mem.member_id, lib.library_name" +  //$NON-NLS-1$
			" FROM $(SCHEMA).dmh_member mem, $(SCHEMA).dmh_cu_data_use du" + " , $(SCHEMA).dmh_library lib" + //$NON-NLS-1$
			" WHERE mem.member_id = du.member_id and mem.library_id = lib.library_id" + //$NON-NLS-1$
			" and du.comp_unit_id = ?" + //$NON-NLS-1$
			" AND du.cmpnt_type_id = 2" + //$NON-NLS-1$
			" AND du.related_id = ?" + //$NON-NLS-1$
            " AND mem.member_id <> ?" +
			" ORDER BY lib.library_name, mem.member_name";  //$NON-NLS-1$ 
	
		DmhResultSet rs = null;
		try {
			Object[] parms = { new Integer(cuId), new Integer(aliasId), new Integer(getKey().getId1()) };

			rs = DmhDatabase.executeReusableQuery(sql.toString(), parms);
			
			// One data element instance is shared by every returned location, so each details link
			// points back to the same element.
			final DmhComponentDataElement dea = new DmhComponentDataElement(dmhRequest, new DmhComponentKey(cuId, aliasId));
			
			while (rs.next()) {
				final String memberName = rs.getString("member_name");   //$NON-NLS-1$
				final int memberId = rs.getInt("member_id");  //$NON-NLS-1$
				DmhComponentMember member = new DmhComponentMember(dmhRequest, memberId, memberName);
				DmhSourceLocation loc = member.getSourceLocation();
				loc.setDea(dea);
				final String link = loc.getDetailsLink();
				links.add(link);
			}
			return links;

		} finally {
			if (rs != null) {
				rs.close();
			}
		}
	}
	
	/**
	 * Get the list of line numbers in this File where the given DataElement is referenced.
	 */
	public List getReferencedLineNumbers(int cuId, int aliasId) {
		return getLineNumbers(cuId, aliasId, false);
	}
	
	/**
	 * Get the list of line numbers in this File where the given DataElement is modified.
	 */
	public List getModifiedLineNumbers(int cuId, int aliasId) {
		return getLineNumbers(cuId, aliasId, true);
	}
	
	private List getLineNumbers(int cuId, int aliasId, boolean modified) {
		List lines = new ArrayList();
		// Selects modification rows ("T") or reference rows ("F"). The join with
		// dmh_data_elmt_alas keeps only uses whose alias row exists.
		final String modifiedFlag = modified ? "T" : "F"; //$NON-NLS-1$ //$NON-NLS-2$
		
		final String sqlRoot = 
			"SELECT DISTINCT du.file_line_no " +  //$NON-NLS-1$
			" FROM $(SCHEMA).dmh_cu_data_use du" + //$NON-NLS-1$
			", $(SCHEMA).dmh_data_elmt_alas dea" + //$NON-NLS-1$
			" WHERE du.comp_unit_id = ?" + //$NON-NLS-1$
			" AND du.related_id = ?" + //$NON-NLS-1$
			" AND du.cmpnt_type_id = 2" + //$NON-NLS-1$
			" AND du.modified_flag = ?" + //$NON-NLS-1$
			" AND du.member_id = ?" + //$NON-NLS-1$
			" AND du.comp_unit_id = dea.comp_unit_id" + //$NON-NLS-1$
			" AND du.related_id = dea.alias_id" + //$NON-NLS-1$
			" ORDER BY "; //$NON-NLS-1$
		
		final StringBuffer sql = new StringBuffer();
		sql.append(sqlRoot);
		sql.append("file_line_no");  //$NON-NLS-1$
		
		DmhResultSet rs = null;
		try {
			// The parameter order must match the placeholders: compunit, alias, flag, member id.
			Object[] parms = { new Integer(cuId), new Integer(aliasId), modifiedFlag, new Integer(getKey().getId1()) };

			rs = DmhDatabase.executeReusableQuery(sql.toString(), parms);
						
			while (rs.next()) {
				final Integer lineNo = new Integer(rs.getInt("file_line_no")); //$NON-NLS-1$
				lines.add(lineNo);				
			}
			return lines;

		} finally {
			if (rs != null) {
				rs.close();
			}
		}
	}
	
	/**
	 * Get an initialized CodeHighlighterInfo instance for this File.
	 */
	public CodeHighlighterInfo getCodeHighlighterInfo() {
		CodeHighlighterInfo info = new CodeHighlighterInfo();
		return info;
	}

	/**
	 * Get an initialized CodeHighlighterInfo instance for this File.
	 * @param lines the line ranges, e.g. "nnn", "nnn-nnn" or a comma-separated list of these
	 */
	public CodeHighlighterInfo getCodeHighlighterInfo(String lines) {
		CodeHighlighterInfo info = new CodeHighlighterInfo(lines);
		return info;
	}

	/**
	 * Get an initialized CodeHighlighterInfo instance for this File.
	 * @param at the asset type
	 * @param deaId the id of the DataElement whose definition, references and modifications should
	 *        be highlighted.
	 */
	public CodeHighlighterInfo getCodeHighlighterInfo(AssetType at, String deaId) {
		CodeHighlighterInfo info = new CodeHighlighterInfo(at, deaId);
		return info;
	}

	/**
	 * Class to hold information needed to format hyperlinks and set highlighting styles
	 * for a File.
	 */
	public class CodeHighlighterInfo
	{
		DmhComponentMember file = DmhComponentMember.this;
		DmhComponentDataElement dea = null;
		String deaId = "";  //$NON-NLS-1$
		String lines = null;
		int lineStart = -1;
		int lineEnd = -1;
		String defLink = null;
		String modLinks = null;
		String refLinks = null;
		String otherLinks = null;
		String fileLink = ""; //$NON-NLS-1$
		String fileLabel = ""; //$NON-NLS-1$

		
		String deaUsedByPgmColor = "#CCCCCC"; //$NON-NLS-1$

		String deaDefinedColor = "lightgrey"; //$NON-NLS-1$
		String deaModifiedColor = "yellow"; //$NON-NLS-1$
		String deaReferencedColor = "lightgreen"; //$NON-NLS-1$
		String singleRangeColor = "lightgreen"; //$NON-NLS-1$
		
		String hRange = ""; //$NON-NLS-1$
		String hStyle = ""; //$NON-NLS-1$
		boolean initialized = false;

		CodeHighlighterInfo() {
		}
		
		/**
		 * Takes the number before the first hyphen or comma, whichever comes first. For example,
		 * "120-130,200" gives lineStart 120. lines must not be null, and that leading part must be
		 * an integer or parseInt throws NumberFormatException. lineEnd is not set here.
		 */
		CodeHighlighterInfo(String lines) {
			this.lines = lines;
			final int hyphen = lines.indexOf("-"); //$NON-NLS-1$
			final int comma = lines.indexOf(","); //$NON-NLS-1$
			int delim = -1;
			if (hyphen != -1 && (delim == -1 || hyphen < delim)) {
				delim = hyphen;
			}
			if (comma != -1 && (delim == -1 || comma < delim)) {
				delim = comma;
			}
			String lineStartStr = lines;
			if (delim > -1) {
				lineStartStr = lineStartStr.substring(0, delim);
			}
			lineStart = Integer.parseInt(lineStartStr);
		}
		
		CodeHighlighterInfo(AssetType at, String deaId) {
			if (at != null) {
				at.getId();
			}
			this.deaId = deaId;
		}

		public String getComponentLink(String target) {
			final String link = getComponent().getDetailsLink(target);
			return link;
		}

		public DmhComponent getComponent() {
			DmhComponent component = file;
			// A program takes precedence over a batch job. Otherwise the file itself is the
			// target.
			if (file.isProgram()) {
				component = file.getProgram();
			} else if (file.isBatchJob()) {
				component = file.getBatchJob();
			}
			return component;
		}

		
		public String getDataElementLink(String target) {
			initialize();
			String link = ""; //$NON-NLS-1$
			if (dea != null) {
				String level = String.valueOf(dea.getLevel());
				// Pads the level to at least two digits. For example, level 5 is shown as "05 "
				// followed by the link.
				while (level.length() < 2) {
					level = "0" + level; //$NON-NLS-1$
				}
				link = level + " " + dea.getDetailsLink(target); //$NON-NLS-1$
			}
			return link;
		}

		public String getHighlightingRange() {
			initialize();
			return hRange;
		}

		public String getHighlightingStyle() {
			initialize();
			return hStyle;
		}

		public String getDefinitionLink() {
			initialize();
			return defLink;
		}

		public String getModificationLinks() {
			initialize();
			return modLinks;
		}

		public String getReferenceLinks() {
			initialize();
			return refLinks;
		}
		
		public String getOtherProgramLinks() {
			initialize();
			return otherLinks;
		}
		
		private String getLinkList(List links) {
			final String list = StringUtils.join(links.iterator(), ", "); //$NON-NLS-1$
			return list;
		}
		
		private String getRefLinks(List numbers) {

			List list = new ArrayList();
			for (Iterator i = numbers.iterator(); i.hasNext();) {
				final String text = i.next().toString();
				// Each number links to the in-page anchor "#L<number>", the same form used for the
				// definition link.
				String link = "<a href=\"#L" + text + "\">" + text + "</a>";  //$NON-NLS-1$  //$NON-NLS-2$ //$NON-NLS-3$
				list.add(link);
			}
			return getLinkList(list);		
		}
		
		private String getNumberList(List numbers) {
			return StringUtils.join(numbers.iterator(), ","); //$NON-NLS-1$
		}
		
		/**
		 * Yields times copies of color joined by commas. For example, 3 gives "c,c,c", and 0 or
		 * less gives an empty string.
		 */
		private String getColorList(String color, int times) {
			StringBuffer colors = new StringBuffer();
			if (times > 0) {
				colors.append(color);
			}
			for (int i = 1; i < times; ++i) {
				colors.append(",").append(color);  //$NON-NLS-1$
			}
			return colors.toString();
		}
		
		/**
		 * Runs only once per instance. The flag is set before any work, so if a query throws,
		 * later getters return whatever was filled in up to that point.
		 */
		private void initialize()
		{
			if (initialized) {
				return;
			}
			initialized = true;
			// hRange and hStyle are parallel comma-separated lists: the n-th style applies to the
			// n-th line. The order is definition, then references, then modifications. For
			// example, with definition line 5, references [10, 12] and modification [12], hRange
			// is "5,10,12,12" and hStyle holds four background colors.
			if (deaId.length() > 0) {
				dea = new DmhComponentDataElement(dmhRequest, deaId);
				if (file.getKey().getId1() == dea.getMember().getKey().getId1()) {
					final int dline = dea.getDeclarationMemberLine();
					// A declaration line of 0 means the definition line is not known. The link
					// text is then just "0", and no line is highlighted.
					if (dline == 0) { // We don't know (yet) where the field is Defined.
						defLink = String.valueOf(dline);
					} else {
						defLink = "<a href=\"#L" + dline + "\">" + dline + "</a>"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						if (hRange.length() > 0) {
							hRange += ","; //$NON-NLS-1$
						}
						hRange += dline;
						
						if (hStyle.length() > 0) {
							hStyle += ",";  //$NON-NLS-1$
						}
						hStyle += "background-color:" + deaDefinedColor; //$NON-NLS-1$
					}
				} else {
					// The definition lies in another member, so a details link to that source
					// location is used instead of an in-page anchor.
					defLink = dea.getSourceLocation(true).getDetailsLink();
				}
				
				List others = file.getOtherFilesReferencingDataElement(dea.getKey().getId1(), dea.getKey().getId2());
				if (others.size() > 0) {
					otherLinks = getLinkList(others);
				}
				
				List refs = file.getReferencedLineNumbers(dea.getKey().getId1(), dea.getKey().getId2());
				String refStr = getNumberList(refs);
				if (refs.size() > 0) {
					if (hRange.length() > 0) {
						hRange += ","; //$NON-NLS-1$
					}
					hRange += refStr;
					if (hStyle.length() > 0) {
						hStyle += ",";  //$NON-NLS-1$
					}
					hStyle += getColorList("background-color:" + deaReferencedColor, refs.size()); //$NON-NLS-1$
					refLinks = getRefLinks(refs);
				} else {
					refLinks = DmhMessageText.getText("sourceViewer_none");  //$NON-NLS-1$
				}

				List mods = file.getModifiedLineNumbers(dea.getKey().getId1(), dea.getKey().getId2());
				String modStr = getNumberList(mods);
				if (mods.size() > 0) {
					if (hRange.length() > 0) {
						hRange += ","; //$NON-NLS-1$
					}
					hRange += modStr;
					if (hStyle.length() > 0) {
						hStyle += ",";  //$NON-NLS-1$
					}
					hStyle += getColorList("background-color:" + deaModifiedColor, mods.size()); //$NON-NLS-1$
					modLinks = getRefLinks(mods);
				} else {
					modLinks = DmhMessageText.getText("sourceViewer_none");  //$NON-NLS-1$
				}
			} else if (lines != null && lines.length() > 0) {
				hRange = lines;
				String[] ranges = StringUtils.split(lines, ',');
				for (int i = 0; i < ranges.length; ++i) {
					if (i > 0) {
						hStyle += ", ";  //$NON-NLS-1$
					}
					hStyle += "background-color:" + singleRangeColor; //$NON-NLS-1$
				}				
			}
		}
	}
	
	/**
	 * Changes the language of this Member to the specified language code.
	 * This will delete and re-create this componunit and its parent File and reset this component's values 
	 * from the new File record.
	 */
	public void changeLanguage(String newLanguageCd) {

		if (isDistributedMember()) {
			return;
		}

		// Return if the language hasn't changed
		if (newLanguageCd.equals(getLanguageCd())) {
			return;
		}
		
		// Return if the current language is binary.
		if (getLanguageCd().equals("BIN")) { //$NON-NLS-1$
			return;
		}

		
		String sql = ""; //$NON-NLS-1$

		try {
			// Get all values that are needed to re-use the file.
			
			// Get the file master values. 
			sql = "SELECT * FROM $(SCHEMA).dmh_file WHERE file_id = ?"; //$NON-NLS-1$
			// Every row this method will restore is read before deleteComponent runs, because the
			// delete removes the file, its container links, application links and annotations from
			// the database.
			final DmhResultSetArray rsaFile = DmhResultSetArray.createWithReusableQuery(sql, new Object[] {new Integer(getKey().getId1())});
		
			// Get containers
			sql = "SELECT * FROM $(SCHEMA).dmh_file_to_cont WHERE file_id = ?"; //$NON-NLS-1$
			final DmhResultSetArray rsaF2C = DmhResultSetArray.createWithReusableQuery(sql, new Object[] {new Integer(getKey().getId1())});

			// Get apps.
			sql = "SELECT application_id, relationship_cd FROM $(SCHEMA).dmh_appl_cmpnt WHERE cmpnt_type_id = 9" +  //$NON-NLS-1$
					" AND related_id_1 = ? AND related_id_2 = 0"; //$NON-NLS-1$
			final DmhResultSetArray rsaApps = DmhResultSetArray.createWithReusableQuery(sql, new Object[] {new Integer(getKey().getId1())});
			
			// Get annotations.
			StringBuffer sqlBuffer = new StringBuffer();
			sqlBuffer
				.append("SELECT *") //$NON-NLS-1$
				.append(" FROM $(SCHEMA).dmh_system_attr s_attr") //$NON-NLS-1$
				.append("    , $(SCHEMA).dmh_char_property c_prop") //$NON-NLS-1$
				.append(" WHERE") //$NON-NLS-1$
				.append("  c_prop.cmpnt_type_id = ").append(9) //$NON-NLS-1$
				.append(" AND c_prop.attr_type_id = s_attr.sys_attr_id") //$NON-NLS-1$
				.append(" AND s_attr.sys_int_attr = ").append(150) //$NON-NLS-1$
				.append(" AND c_prop.related_id_1 = ?") //$NON-NLS-1$
				.append(" AND c_prop.related_id_2 = 0") //$NON-NLS-1$
				.append(" AND c_prop.related_id_3 = 0"); //$NON-NLS-1$
			sql = sqlBuffer.toString();
			final DmhResultSetArray rsaAnnot = DmhResultSetArray.createWithReusableQuery(sql, new Object[] {new Integer(getKey().getId1())});
			
			
			// Delete the componunit. Don't commit.
			final boolean isDeleted = deleteComponent(false);
			
			// Return if componunit was not deleted
			if (isDeleted == false) {
				return;
			}
			
			// Move to the file record
			rsaFile.next();

			
			// Add a file back with the new language code.
			sql = "INSERT INTO $(SCHEMA).dmh_file" + //$NON-NLS-1$
					"(FILE_ID, LANGUAGE_CD, FILE_TYPE_CD, ANALYSIS_STATUS_CD, CREATE_TIMESTAMP, CREATE_TOOL_ID, " + //$NON-NLS-1$
					"CREATE_USER_ID, UPDATE_COUNT, UPDATE_TIMESTAMP, UPDATE_TOOL_ID, UPDATE_USER_ID, LAST_SEEN, FILE_NAME) " + //$NON-NLS-1$
					"VALUES(?, ?, 'UNKN', 'I', CURRENT TIMESTAMP, ?, USER, 0, CURRENT TIMESTAMP, ?, USER, CURRENT TIMESTAMP, ?)"; //$NON-NLS-1$
			// The file keeps its original id, so containers, applications and annotations can be
			// re-linked by the same id, and this object's key stays valid.
			Object[] parms = {new Integer(getKey().getId1()), newLanguageCd, new Integer(rsaFile.getInt("CREATE_TOOL_ID")),  //$NON-NLS-1$
					new Integer(rsaFile.getInt("UPDATE_TOOL_ID")), rsaFile.getString("FILE_NAME")}; //$NON-NLS-1$ //$NON-NLS-2$
			DmhDatabase.executeReusableUpdate(sql, parms);			

			// Add containers
			sql = "INSERT INTO $(SCHEMA).dmh_file_to_cont(FILE_ID, CONTAINER_ID) VALUES(?, ?)"; //$NON-NLS-1$
			while (rsaF2C.next()) {
				DmhDatabase.executeReusableUpdate(sql, 
						new Object[]{new Integer(rsaF2C.getInt("FILE_ID")), //$NON-NLS-1$
									 new Integer(rsaF2C.getInt("CONTAINER_ID"))}); //$NON-NLS-1$
			}

			// Restore Apps.
			sql = ""; //$NON-NLS-1$
			while (rsaApps.next()) {
				// Application links are rebuilt with type 9 and second id 0, the same values the
				// select above filtered on.
				DmhComponentApplication.insertAsset(rsaApps.getInt("application_id"), 9, getKey().getId1(), 0, rsaApps.getInt("relationship_cd")); //$NON-NLS-1$
			}

			// Restore Annotations
			sql = "INSERT INTO $(SCHEMA).dmh_char_property " + //$NON-NLS-1$
				"(CMPNT_TYPE_ID, RELATED_ID_1, RELATED_ID_2, RELATED_ID_3, ATTR_TYPE_ID, CREATE_TOOL_ID, CHAR_VALUE) " + //$NON-NLS-1$
				"VALUES(?, ?, ?, ?, ?, ?, ?)"; //$NON-NLS-1$
			while (rsaAnnot.next()) {
				parms = new Object[]{
					new Integer(rsaAnnot.getInt("CMPNT_TYPE_ID")),  //$NON-NLS-1$
					new Integer(rsaAnnot.getInt("RELATED_ID_1")),  //$NON-NLS-1$
					new Integer(rsaAnnot.getInt("RELATED_ID_2")),  //$NON-NLS-1$
					new Integer(rsaAnnot.getInt("RELATED_ID_3")),  //$NON-NLS-1$
					new Integer(rsaAnnot.getInt("ATTR_TYPE_ID")),  //$NON-NLS-1$
					new Integer(rsaAnnot.getInt("CREATE_TOOL_ID")),  //$NON-NLS-1$
					rsaAnnot.getString("CHAR_VALUE")}; //$NON-NLS-1$
				DmhDatabase.executeReusableUpdate(sql, parms);			
			}
			
			// Queue the File for processing. 
			DmhMetaComponentMember.queueFiles(new int[] {getKey().getId1()}, false);
					
			// Commit the changes
			DmhDatabase.commit();
			
			// Reset information for current File component.
			resetInfo();
			

		} catch (DmhException e) {
			// Any DmhException after the reads undoes the uncommitted delete and inserts. The
			// method then returns without rethrowing, so callers cannot tell failure from success.
			DmhDatabase.rollback();
			
			if (e.getSourceException() instanceof SQLException) {
				final SQLException sqlExc = (SQLException)e.getSourceException();
				final int sqlCode = sqlExc.getErrorCode();
				final String sqlState = sqlExc.getSQLState();
				
				// sql holds the text of the last statement assigned before the failure, which
				// identifies the step that failed.
				DmhLog.writeAlways("Changing language. SQL=" + sql);
				DmhLog.writeAlways("SQLCODE=" + sqlCode + " SQLSTATE=" + sqlState, e);
			}

			return;
		}
	}
	
	/**
	 * Gets a list of all Statements within this compunit. 
	 */
	private DmhComponent[] getStatements() {
		return getStatementsWithType(null);
	}

	private DmhComponent[] getControlTransferStatements() {
		// Statement types that transfer control
		String statementTypes =
			" 4002,  4601,  8001,  8004,  8009,  8011,  8012,  8015,  8025,  8034,  8056,  8059,  8060,  8246,  " //$NON-NLS-1$
			+ "8282,  8131,  8132,  8160,  9018,  9025,  9015,  7011,  4605,  5003,  5007,  5008,  5013,  5014," //$NON-NLS-1$
			+ "  5037,  5039,  4609 "; //$NON-NLS-1$

		return getStatementsWithType(statementTypes);
	}

	/**
	 * Gets the Statements within this compunit, ordered by source line.
	 * @param statementTypes comma-separated statement type ids to filter on, or empty/null for all.
	 * @return the statement components.
	 */
	private DmhComponent[] getStatementsWithType(String statementTypes) {
		DmhComponentStatement[] statements = new DmhComponentStatement[0];

		String inPredicate = ""; //$NON-NLS-1$
		// statementTypes is spliced into the SQL text, so it must be a comma-separated list of
		// integer ids.
		if (!StringUtils.isEmpty(statementTypes)) {
			inPredicate = " and STMT_TYPE_ID in (" + statementTypes + ") "; //$NON-NLS-1$ //$NON-NLS-2$
		}
		String query =
			" SELECT " + DmhComponentStatement.getSqlKey() + " FROM " + "   $(SCHEMA).dmh_cu_stmt stmt " //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			+ " WHERE stmt.comp_unit_id = " + getKey().getId() + inPredicate + " ORDER by SOURCE_LINE_NO "; //$NON-NLS-1$ //$NON-NLS-2$

		DmhResultSet rs = null;
		try {
			rs = DmhDatabase.executeQuery(query);

			// The array is sized from the row count. If fewer rows are read, the remaining entries
			// stay null.
			statements = new DmhComponentStatement[rs.getRowCount()];
			for (int i = 0; i < statements.length; i++) {
				if (!rs.next()) {
					break;
				}
				DmhComponentKey stmtKey = new DmhComponentKey(rs.getInt(1), rs.getInt(2), rs.getInt(3));
				statements[i] = new DmhComponentStatement(DmhRequest.currentRequest(), stmtKey);
			}
		} finally {
			if (rs != null) {
				rs.close();
			}
		}

		return statements;
	}

	
	
	private int getDataElementCount () {
		int count = 0;
		DmhSqlQuery mod = new DmhSqlQuery("", "", " and dea.comp_unit_id = " + getKeyId() + "" , " sequence "); //$NON-NLS-6$ //$NON-NLS-5$ //$NON-NLS-4$ //$NON-NLS-3$ //$NON-NLS-2$ //$NON-NLS-1$
		DmhMetaComponentDataElement mc = new DmhMetaComponentDataElement();
		mc.setQueryModifier(mod);

		String q = mc.buildcmpntBuildScopedSql(true,null,mod);
		DmhResultSet rs = 
			DmhDatabase.executeQuery(q);
		
		// Assumes the count query returns exactly one row. The result set is not closed if reading
		// it throws.
		rs.next();
		count = rs.getInt(1);
		rs.close();
		return count;
	}
	

	/**
	 * Gets top-level Dataelements within the member. 
	 */
	private DmhComponent[] getDataElementsTopLevel() {
		DmhSqlQuery mod = new DmhSqlQuery("", "", " and dea.alias_id = dea.root_alias_id  and dea.comp_unit_id = " + getKeyId() + "" , " sequence "); //$NON-NLS-6$ //$NON-NLS-5$ //$NON-NLS-4$ //$NON-NLS-3$ //$NON-NLS-2$ //$NON-NLS-1$
		return getDataElementsWithLevel(mod);
	}

	/**
	 * Gets Dataelements within the member. 
	 */
	private DmhComponent[] getDataElements() {
		DmhSqlQuery mod = new DmhSqlQuery("", "", 
				" and dea.comp_unit_id = " + getKeyId() + "" , " sequence "); //$NON-NLS-6$ //$NON-NLS-5$ //$NON-NLS-4$ //$NON-NLS-3$ //$NON-NLS-2$ //$NON-NLS-1$
		
		return getDataElementsWithLevel(mod);
	}

	/**
	 * Gets a scoped list of Dataelements within the Member.
	 */
	private DmhComponent[] getDataElementsWithLevel(DmhSqlQuery mod) {
		DmhComponentDataElement[] children = null;
		DmhMetaComponentDataElement mc = new DmhMetaComponentDataElement();
		mc.setQueryModifier(mod);
		DmhResultSet rs = mc.getResultsScoped(dmhRequest,null);
		
		int size = rs.getRowCount();
		children = new DmhComponentDataElement[size];
    	// Stops at whichever comes first, the end of the rows or the end of the array, so the
    	// array never overflows.
    	for (int i = 0; rs.next() && i < children.length; i++) {
			DmhComponentDataElement dea = new DmhComponentDataElement(
					dmhRequest, new DmhComponentKey(rs.getInt("key1"), rs.getInt("key2")));   //$NON-NLS-1$  //$NON-NLS-2$
			children[i] = dea;
		}
		return children;
	}



}
