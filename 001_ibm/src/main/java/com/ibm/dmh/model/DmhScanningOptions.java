package com.ibm.dmh.model;

import com.ibm.dmh.util.DmhMessageText;
import com.ibm.dmh.util.DmhRequest;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Class DmhScanningOptions holds the scanning options stored for a component: the configured settings and the
 * settings actually used by a scan.
 * 
 */
public class DmhScanningOptions {

	static final String copyright = "Licensed Material - Property of Example Corp\n" + "5655-D92\n" + "(C) Copyright Example Corp. 2000, 2001\n" + "The source code for this program is not published or otherwise\n" + "divested of its trade secrets, irrespective of what has been\n" + "deposited with the U.S. Copyright Office."; //$NON-NLS-1$

	public static final int ID_COBOL_SCANNER_CONFIGURED = 181;

	public static final int ID_COBOL_LANGUAGE_CONFIGURED = 182;

	public static final int ID_COBOL_COMPILER_OPTIONS_CONFIGURED = 183;

	public static final int ID_PLI_SCANNER_CONFIGURED = 184;

	public static final int ID_PLI_COMPILER_OPTIONS_CONFIGURED = 185;

	public static final int ID_SQL_OPTIONS_CONFIGURED = 186;

	public static final int ID_COBOL_SCANNER_ACTUAL = 191;

	public static final int ID_COBOL_LANGUAGE_ACTUAL = 192;

	public static final int ID_COBOL_COMPILER_OPTIONS_ACTUAL = 193;

	public static final int ID_PLI_SCANNER_ACTUAL = 194;

	public static final int ID_PLI_COMPILER_OPTIONS_ACTUAL = 195;

	public static final int ID_SQL_OPTIONS_ACTUAL = 196;

	static final int ID_SCANNER_PROPRIETARY = 1;

	static final int ID_SCANNER_COMPILER_BASIC = 2;

	static final int ID_SCANNER_COMPILER_ENHANCED = 3;

	/**
	 * Zero acts as a wildcard for range or type in getIds, and is also what getSettingRange and
	 * getSettingType return for an ID not in allIds.
	 */
	static final int ALL_IDS = 0;

	static final int CONFIG_IDS = 1;

	static final int ACTUAL_IDS = 2;

	static final int NUM_ID = 1;

	static final int CHAR_ID = 2;

	/**
	 * Each row is {range, storage type, setting ID}. Range separates configured from actual
	 * settings and type selects dmh_char_property or dmh_num_property. getIds, getSettingRange and
	 * getSettingType all search this table, so an ID missing here is never loaded, removed or
	 * saved.
	 */
	static int[][] allIds = { 
			{ CONFIG_IDS, NUM_ID, ID_COBOL_SCANNER_CONFIGURED }, 
			{ CONFIG_IDS, CHAR_ID, ID_COBOL_LANGUAGE_CONFIGURED }, 
			{ CONFIG_IDS, CHAR_ID, ID_COBOL_COMPILER_OPTIONS_CONFIGURED }, 
			{ CONFIG_IDS, NUM_ID, ID_PLI_SCANNER_CONFIGURED }, 
			{ CONFIG_IDS, CHAR_ID, ID_PLI_COMPILER_OPTIONS_CONFIGURED }, 
			{ CONFIG_IDS, CHAR_ID, ID_SQL_OPTIONS_CONFIGURED }, 
			{ ACTUAL_IDS, NUM_ID, ID_COBOL_SCANNER_ACTUAL }, 
			{ ACTUAL_IDS, CHAR_ID, ID_COBOL_LANGUAGE_ACTUAL }, 
			{ ACTUAL_IDS, CHAR_ID, ID_COBOL_COMPILER_OPTIONS_ACTUAL }, 
			{ ACTUAL_IDS, NUM_ID, ID_PLI_SCANNER_ACTUAL }, 
			{ ACTUAL_IDS, CHAR_ID, ID_PLI_COMPILER_OPTIONS_ACTUAL }, 
			{ ACTUAL_IDS, CHAR_ID, ID_SQL_OPTIONS_ACTUAL } };

	private DmhComponent cmpnt;

	private int cmpntType;

	private int key;

	private String languageCd;

	/**
	 * Keys are Integer setting IDs and values are Strings. After loading it holds both configured
	 * and actual settings.
	 */
	private Map settings;

	private static String getCharIdsInRange(int range) {
		return getIds(range, DmhScanningOptions.CHAR_ID);
	}

	/**
	 * Get a list of all configuration IDs. This is used for listing all the settings for a component.
	 * 
	 * @return A string suitable for constructing a SQL IN() statement.
	 */
	public static String getAllConfigIds() {
		// Yields "181, 182, 183, 184, 185, 186" in table order.
		return getIds(DmhScanningOptions.CONFIG_IDS, ALL_IDS);
	}

	/**
	 * Return an in string containing either all of the scanner option IDs or a subset based on range and type.
	 * 
	 * @param range
	 *            The range of IDs to check
	 * @param type
	 *            The type of IDs to return.
	 * @return The SQL IN() formatted list of IDs. Such as: 1, 2, 3
	 */
	private static String getIds(int range, int type) {
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < allIds.length; i++) {
			int[] id = allIds[i];
			// Example: getIds(CONFIG_IDS, CHAR_ID) gives "182, 183, 185, 186" and
			// getIds(CONFIG_IDS, NUM_ID) gives "181, 184". The result is empty when no row
			// matches.
			if ((range == ALL_IDS || range == id[0]) && (type == ALL_IDS || id[1] == type)) {
				if (buffer.length() > 0) {
					buffer.append(", "); //$NON-NLS-1$
				}
				buffer.append(id[2]);
			}
		}
		return buffer.toString();
	}

	private static String getNumericIdsInRange(int range) {
		return getIds(range, DmhScanningOptions.NUM_ID);
	}

	/**
	 * Remove all the configured scanner option settings associated with the given component.
	 * 
	 * Note: This method commits any pending database changes.
	 * 
	 * @param cmpntType
	 *            The component type ID
	 * @param key
	 *            The component primary key/ID
	 */
	public static void removeSettings(int cmpntType, int key) {
		// Order matches the placeholders: related_id_1 first, then cmpnt_type_id.
		Object[] parms = { new Integer(key), new Integer(cmpntType) };
		StringBuffer sql = new StringBuffer();
		sql.append("DELETE FROM $(SCHEMA).dmh_char_property WHERE "); //$NON-NLS-1$
		sql.append("related_id_1 = ? AND "); //$NON-NLS-1$
		sql.append("related_id_2 = 0 AND "); //$NON-NLS-1$
		sql.append("related_id_3 = 0 AND "); //$NON-NLS-1$
		sql.append("cmpnt_type_id = ? AND attr_type_id IN("); //$NON-NLS-1$
		// Only configured IDs are deleted; rows for the actual IDs (191 to 196) are left in place.
		sql.append(DmhScanningOptions.getCharIdsInRange(DmhScanningOptions.CONFIG_IDS)).append(")"); //$NON-NLS-1$
		int changes = DmhDatabase.executeReusableUpdate(sql.toString(), parms);

		sql = new StringBuffer();
		sql.append("DELETE FROM $(SCHEMA).dmh_num_property WHERE "); //$NON-NLS-1$
		sql.append("related_id_1 = ? AND "); //$NON-NLS-1$
		sql.append("related_id_2 = 0 AND "); //$NON-NLS-1$
		sql.append("related_id_3 = 0 AND "); //$NON-NLS-1$
		sql.append("cmpnt_type_id = ? AND attr_type_id IN("); //$NON-NLS-1$
		sql.append(DmhScanningOptions.getNumericIdsInRange(DmhScanningOptions.CONFIG_IDS)).append(")"); //$NON-NLS-1$
		changes = DmhDatabase.executeReusableUpdate(sql.toString(), parms);

		// Both deletes are covered by this commit along with any other pending work.
		DmhDatabase.commit();
	}

	public DmhScanningOptions() {
		settings = new HashMap();
		// Type 0 and key 0 mean no component, so getComponent() returns null until setComponent is
		// called with nonzero values.
		setComponent(0, 0, ""); //$NON-NLS-1$
	}

	/**
	 * Create an instance of DmhScanningOptions and retrieve the settings for the given component.
	 * 
	 * @param cmpnt
	 */
	public DmhScanningOptions(DmhComponent cmpnt) {
		// Delegates with isGetSettings true, so stored settings are loaded from the database here.
		this(cmpnt.getType().getId(), cmpnt.getKey().getId1());
		this.cmpnt = cmpnt;
		languageCd = ""; //$NON-NLS-1$
	}

	/**
	 * Create a DmhScanningOptions for the given component that is preloaded with any stored settings.
	 * 
	 * @param cmpntType
	 *            The component type ID.
	 * @param key
	 *            The component primary key ID.
	 */
	public DmhScanningOptions(int cmpntType, int key) {
		this(cmpntType, key, true);
	}

	/**
	 * Create a DmhScanningOptions for the given component. Whether or not it is initialized from the settings stored in
	 * the database is determined by the value of isGetSettings.
	 * 
	 * @param cmpntType
	 *            The component type ID.
	 * @param key
	 *            The component primary key ID.
	 * @param isGetSettings
	 *            True to get any stored settings; false otherwise.
	 */
	public DmhScanningOptions(int cmpntType, int key, boolean isGetSettings) {
		settings = new HashMap();
		this.cmpntType = cmpntType;
		this.key = key;
		languageCd = ""; //$NON-NLS-1$

		if (isGetSettings) {
			// Replaces the empty map; getSettings(int, int) always returns a map, never null.
			settings = getSettings(cmpntType, key);
		}
	}

	/**
	 * Add an integer setting.
	 * 
	 * @param id
	 *            The setting ID.
	 * @param value
	 *            The setting value.
	 */
	public void addSetting(int id, int value) {
		settings.put(new Integer(id), String.valueOf(value));
	}

	/**
	 * Add a String setting.
	 * 
	 * @param id
	 *            The setting ID.
	 * @param value
	 *            The setting value.
	 */
	public void addSetting(int id, String value) {
		settings.put(new Integer(id), value);
	}

	/**
	 * Clear (remove) all settings.
	 */
	public void clearSettings() {
		settings.clear();
	}

	/**
	 * Get the DmhComponent that is related to these settings.
	 * 
	 * @return DmhComponent
	 */
	DmhComponent getComponent() {
		// Built lazily and only when both type and key are nonzero, so an instance from the
		// no-argument constructor returns null here.
		if (cmpnt == null && cmpntType != 0 && key != 0) {
			cmpnt = DmhModel.makeComponent(DmhRequest.currentRequest(), String.valueOf(key), String.valueOf(cmpntType));
		}
		return cmpnt;
	}

	/**
	 * Setup this instance to be related to the given component and associated data.
	 * 
	 * @param cmpntType
	 *            The type of component
	 * @param key
	 *            The primary key value for the component
	 * @param languageCd
	 *            The component's associated language code.
	 */
	public void setComponent(int cmpntType, int key, String languageCd) {
		this.cmpntType = cmpntType;
		this.key = key;
		this.languageCd = languageCd;
		// The cached component is dropped so getComponent() builds one for the new type and key.
		this.cmpnt = null;
	}

	/**
	 * Get a map of default settings inherited by a component of type 9 from its owning applications, containers or
	 * sites, tried in that order. Where several applications own the component, the settings of the one created
	 * first are used.
	 * 
	 * @return Map of the default settings or null; keys are Integer setting IDs and values are Strings.
	 */
	Map getDefaultSettings() {
		Map settings = null;
		int[] cmpntTypes = new int[] { DmhComponentType.ID_MEMBER, DmhComponentType.ID_APPLICATION, DmhComponentType.ID_LIBRARY, DmhComponentType.ID_SITE };

		// Only type 9 components inherit settings; the first entry is the component's own type and is skipped.

		if (cmpntType == DmhComponentType.ID_MEMBER) {
			for (int i = 1; i < cmpntTypes.length && settings == null; i++) {
				// This local shadows the cmpntType field, so getSettings below reads the owner's
				// settings (application 26, container 23 or site 25) while key stays the
				// component's own key.
				int cmpntType = cmpntTypes[i];
				String sql = null;
				DmhResultSet rs = null;
				try {
					if (cmpntType == DmhComponentType.ID_APPLICATION) {
						sql = "SELECT DISTINCT app.application_id, app.create_timestamp "; //$NON-NLS-1$
						sql += "FROM $(SCHEMA).dmh_appl_cmpnt ac "; //$NON-NLS-1$
						sql += "JOIN $(SCHEMA).dmh_appl_closure acl ON acl.descend_appl_id = ac.application_id "; //$NON-NLS-1$
						sql += "JOIN $(SCHEMA).dmh_application app ON app.application_id = acl.application_id "; //$NON-NLS-1$
						// Matches every application whose closure includes the application that
						// directly holds the component; ascending create_timestamp puts the
						// earliest-created application first.
						sql += "WHERE ac.related_id_1 = ? and ac.cmpnt_type_id = 9 "; //$NON-NLS-1$
						sql += "ORDER BY app.create_timestamp ASC"; //$NON-NLS-1$
					} else if (cmpntType == DmhComponentType.ID_LIBRARY) {
						sql = "SELECT f2c.container_id "; //$NON-NLS-1$
						sql += "FROM $(SCHEMA).dmh_file_to_cont f2c "; //$NON-NLS-1$
						sql += "JOIN $(SCHEMA).dmh_file f ON f.file_id = f2c.file_id "; //$NON-NLS-1$
						// For containers and sites the component key is matched against file_id.
						sql += "WHERE f.file_id = ?"; //$NON-NLS-1$
					} else if (cmpntType == DmhComponentType.ID_SITE) {
						sql = "SELECT s.site_id "; //$NON-NLS-1$
						sql += "FROM $(SCHEMA).dmh_file_to_cont f2c "; //$NON-NLS-1$
						sql += "JOIN $(SCHEMA).dmh_file f ON f.file_id = f2c.file_id "; //$NON-NLS-1$
						sql += "JOIN $(SCHEMA).dmh_container c ON c.container_id = f2c.container_id "; //$NON-NLS-1$
						sql += "JOIN $(SCHEMA).dmh_site s ON s.site_id = c.site_id "; //$NON-NLS-1$
						sql += "WHERE f.file_id = ?"; //$NON-NLS-1$
					}

					if (sql != null) {
						rs = DmhDatabase.executeReusableQuery(sql, new Object[] { new Integer(key) });
						// Owners are tried row by row until one has at least one stored setting;
						// an owner with an empty map is treated as having none, so the next row,
						// and then the next owner type, is tried.
						while (settings == null && rs.next()) {
							int id = rs.getInt(1);
							settings = getSettings(cmpntType, id);
							// getSettings(int, int) never returns null, so the size check is what
							// decides whether this owner counts.
							if (settings != null && settings.size() == 0) {
								settings = null;
							}
						}

						rs.close();
						rs = null;
					}
				} finally {
					if (rs != null) {
						rs.close();
					}
					rs = null;
				}
			}
		}
		// Null when this is not a type 9 component or no owner at any level has settings.
		return settings;
	}

	/**
	 * Get the integer value of a particular setting ID.
	 * 
	 * @param id
	 *            The setting ID.
	 * @param defaultValue
	 *            The number to return if the value is not found.
	 * @return The setting's integer value or the value of the passed defaultValue argument.
	 */
	public int getIntSetting(int id, int defaultValue) {
		int value = defaultValue;
		try {
			// A missing ID (null value), blank text or non-numeric text all end here with
			// defaultValue returned. Trim removes blanks around text produced by CHAR(num_value).
			String val = (String) settings.get(new Integer(id));
			value = Integer.parseInt(val.trim());
		} catch (Throwable t) {
		}
		return value;
	}

	/**
	 * Get the String value of a particular setting ID.
	 * 
	 * @param id
	 *            The setting ID.
	 * @param defaultValue
	 *            The String to return if the value is not found.
	 * @return The setting's String value or the value of the passed defaultValue argument.
	 */
	public String getSetting(int id, String defaultValue) {
		// Only an absent ID falls back to defaultValue; an empty stored string is returned as is.
		String value = (String) settings.get(new Integer(id));
		if (value == null) {
			value = defaultValue;
		}
		return value;
	}

	/**
	 * Get the current settings.
	 * 
	 * @return A Map containing the current settings as key-value pairs; keys are Integer setting IDs and values are
	 *         Strings. Use isCharacterSetting(int) or isNumericSetting(int) to decide between getSetting(int, String)
	 *         and getIntSetting(int, int).
	 */
	public Map getSettings() {
		// This is the instance's own map, so changes made through it are what saveSettings()
		// writes.
		return settings;
	}

	/**
	 * Get the scanning options for the given component.
	 * 
	 * @param cmpntType
	 *            The component type ID.
	 * @param key
	 *            The primary key ID for the component.
	 * 
	 * @return Map containing the settings as key-value pairs with the keys being Integer setting IDs and the values
	 *         being the setting's String value.
	 */
	private Map getSettings(int cmpntType, int key) {
		Map settings = new HashMap();

		StringBuffer sql = new StringBuffer();
		// Both tables are read in one query. The numeric half casts num_value to text so every map
		// value is a String, and ALL_IDS loads configured and actual settings together.
		sql.append(new StringBuffer().append("SELECT attr_type_id, char_value AS val FROM $(SCHEMA).dmh_char_property WHERE related_id_1 = ? AND related_id_2 = 0 AND related_id_3 = 0 AND cmpnt_type_id = ? AND attr_type_id IN(").append(getCharIdsInRange(ALL_IDS)).append(")").toString()); //$NON-NLS-1$
		sql.append(" UNION ALL"); //$NON-NLS-1$
		sql.append(new StringBuffer().append(" SELECT attr_type_id, CHAR(num_value) AS val FROM $(SCHEMA).dmh_num_property WHERE related_id_1 = ? AND related_id_2 = 0 AND related_id_3 = 0 AND cmpnt_type_id = ? AND attr_type_id IN(").append(getNumericIdsInRange(ALL_IDS)).append(")").toString()); //$NON-NLS-1$

		DmhResultSet rs = null;
		try {
			// The key and type pair is repeated because each half of the UNION ALL has its own two
			// placeholders, in related_id_1, cmpnt_type_id order.
			Object[] parms = { new Integer(key), new Integer(cmpntType), new Integer(key), new Integer(cmpntType) };
			rs = DmhDatabase.executeReusableQuery(sql.toString(), parms);
			while (rs.next()) {
				int attr_id = rs.getInt("attr_type_id"); //$NON-NLS-1$
				String value = rs.getString("val"); //$NON-NLS-1$
				// If an ID appears more than once, the last row read wins.
				settings.put(new Integer(attr_id), value);
			}
		} finally {
			if (rs != null) {
				rs.close();
			}
			rs = null;
		}

		return settings;
	}

	private int getSettingRange(int id) {
		for (int i = 0; i < allIds.length; i++) {
			int[] idInfo = allIds[i];
			if (idInfo[2] == id) {
				return idInfo[0];
			}
		}
		// An ID not listed in allIds is reported as ALL_IDS, which saveSettings treats as not
		// configured.
		return ALL_IDS;
	}

	private int getSettingType(int id) {
		for (int i = 0; i < allIds.length; i++) {
			int[] idInfo = allIds[i];
			if (idInfo[2] == id) {
				return idInfo[1];
			}
		}
		return ALL_IDS;
	}

	/**
	 * Does the given setting ID store a String value?
	 * 
	 * @param id
	 *            The setting ID in question.
	 * @return True if the setting ID does store a String value; false otherwise
	 */
	public boolean isCharacterSetting(int id) {
		return getSettingType(id) == DmhScanningOptions.CHAR_ID;
	}

	/**
	 * Does the given setting ID store an integer value?
	 * 
	 * @param id
	 *            The setting ID in question.
	 * @return True if the setting ID does store an integer value; false otherwise
	 */
	public boolean isNumericSetting(int id) {
		return getSettingType(id) == DmhScanningOptions.NUM_ID;
	}

	/**
	 * Save the defined settings into the DB for the component defined by this instance's component type and key.
	 * 
	 * Note: This method commits any pending database changes.
	 */
	public void saveSettings() {
		saveSettings(cmpntType, key, settings);
	}

	/**
	 * Save the defined configuration settings into the DB for the component defined by cmpntType and key.
	 * 
	 * Note: This method commits any pending database changes.
	 * 
	 * @param cmpntType
	 *            The type of component for which the settings are to be saved.
	 * @param key
	 *            The primary key value of the component for which the settings are to be saved.
	 * @param settings
	 *            A Map containing the settings to save where the keys and values are the setting ID-value pairs.
	 */
	public void saveSettings(int cmpntType, int key, Map settings) {
		// Existing configured rows are deleted and committed before any insert, so a null map only
		// clears the stored settings.
		removeSettings(cmpntType, key);
		if (settings == null) {
			return;
		}

		Iterator keys = settings.keySet().iterator();
		while (keys.hasNext()) {
			Integer keyId = (Integer) keys.next();
			Object value = settings.get(keyId);
			// Numeric IDs must hold integer text (surrounding blanks are trimmed); Integer.valueOf throws
			// NumberFormatException otherwise, after the old rows are already deleted.
			if (isNumericSetting(keyId)) {
				value = Integer.valueOf(value.toString().trim());
			} else {
				value = value.toString();
			}

			// Parameter order matches the INSERT column lists: type, key, attribute ID, value.
			Object[] parms = { new Integer(cmpntType), new Integer(key), keyId, value };
			// Only configured IDs are written; actual IDs and IDs unknown to allIds are skipped.
			if (getSettingRange(keyId.intValue()) == CONFIG_IDS) {
				String sql;
				if (isNumericSetting(keyId)) {
					sql = "INSERT INTO $(SCHEMA).dmh_num_property(cmpnt_type_id, related_id_1, attr_type_id, num_value) VALUES(?, ?, ?, ?)"; //$NON-NLS-1$
				} else {
					sql = "INSERT INTO $(SCHEMA).dmh_char_property(cmpnt_type_id, related_id_1, attr_type_id, char_value) VALUES(?, ?, ?, ?)"; //$NON-NLS-1$
				}
				DmhDatabase.executeReusableUpdate(sql, parms);
			}
		}

		DmhDatabase.commit();
	}

	public String[] toConfiguredPliHTML() {
		return toConfiguredHTML(DmhScanningOptions.ID_PLI_SCANNER_CONFIGURED);
	}

	public String[] toConfiguredCobolHTML() {
		return toConfiguredHTML(DmhScanningOptions.ID_COBOL_SCANNER_CONFIGURED);
	}

	public String[] toConfiguredAllHTML() {
		return toConfiguredAllHTML(false);
	}

	/**
	 * Get the HTML content for the configured scanner settings. Returns a string array. The first element will be the
	 * title and the second element is the HTML content.
	 * 
	 * @param isFull
	 *            True to include a row for COBOL and PLI even when no scanner is configured for them.
	 * @return A two-element string array containing a title and HTML content, or null if there is nothing to show
	 */
	public String[] toConfiguredAllHTML(boolean isFull) {
		String[] result = new String[2];

		StringBuffer buffer = new StringBuffer();
		String[] cobolSettings = toConfiguredCobolHTML();
		String[] pliSettings = toConfiguredPliHTML();
		toConfiguredHTML(DmhScanningOptions.ID_SQL_OPTIONS_CONFIGURED);

		// If full settings are being returned and no COBOL or PLI scanner settings are configured/applied
		// set the value of the setting so it may be returned.
		if (isFull && cobolSettings == null) {
			// With isFull, a language with no configured scanner still gets a row, showing the
			// scanningOptions_scanner_100 text.
			cobolSettings = new String[]{"COBOL", DmhMessageText.getText("scanningOptions_scanner_100")}; //$NON-NLS-1$
		}

		if (isFull && pliSettings == null) {
			pliSettings = new String[]{"PLI", DmhMessageText.getText("scanningOptions_scanner_100")}; //$NON-NLS-1$
		}

		// Build the table for the available scanner options.
		if (cobolSettings != null) {
			buffer.append("<TR>"); //$NON-NLS-1$

			// Label the row with "COBOL" unless this is a type 9 component with only COBOL settings and a known language.
			if (cmpntType != DmhComponentType.ID_MEMBER || pliSettings != null || "UNKN".equals(languageCd)) { //$NON-NLS-1$
				buffer.append("<TD VALIGN=\"TOP\">COBOL</TD><TD>&nbsp;</TD><TD VALIGN=\"TOP\">-</TD>"); //$NON-NLS-1$
				buffer.append("<TD>&nbsp;</TD>"); //$NON-NLS-1$
			}
			buffer.append("<TD>"); //$NON-NLS-1$
			buffer.append(cobolSettings[1]);
			buffer.append("</TD>"); //$NON-NLS-1$

			buffer.append("</TR>"); //$NON-NLS-1$
		}

		if (pliSettings != null) {
			buffer.append("<TR>"); //$NON-NLS-1$

			// Label the row with "PLI" unless this is a type 9 component with only PLI settings and a known language.
			if (cmpntType != DmhComponentType.ID_MEMBER || cobolSettings != null || "UNKN".equals(languageCd)) { //$NON-NLS-1$
				buffer.append("<TD VALIGN=\"TOP\">PLI</TD><TD>&nbsp;</TD><TD VALIGN=\"TOP\">-</TD>"); //$NON-NLS-1$
				buffer.append("<TD>&nbsp;</TD>"); //$NON-NLS-1$
			}
			buffer.append("<TD>"); //$NON-NLS-1$
			buffer.append(pliSettings[1]);
			buffer.append("</TD>"); //$NON-NLS-1$

			buffer.append("</TR>"); //$NON-NLS-1$
		}

		if (buffer.length() > 0) {
			buffer.insert(0, "<TABLE cellspacing=\"0\" cellpadding=\"0\" border=\"0\">"); //$NON-NLS-1$
			buffer.append("</TABLE>"); //$NON-NLS-1$

			result[0] = DmhMessageText.getText("scanningOptions_heading_configured"); //$NON-NLS-1$
			result[1] = buffer.toString();
		} else {
			// Null when neither a COBOL nor a PLI row was produced.
			result = null;
		}

		return result;
	}

	// Returns a two-element array (title, HTML) describing the configured options for the requested scanner or SQL
	// setting ID. If there are no such configured options, then the result will be null.
	private String[] toConfiguredHTML(int scannerIdRequested) {
		String[] result = new String[2];

		StringBuffer buffer = new StringBuffer();
		boolean isCOBOL = false;
		boolean isPLI = false;
		boolean isSQL = false;
		int scannerId;

		// Get the configured scanner ID, if any.

		scannerId = getIntSetting(ID_COBOL_SCANNER_CONFIGURED, -1);
		// COBOL is checked first. When PLI is requested, the COBOL test fails and the PLI scanner
		// setting is read instead.
		if (scannerId != -1 && scannerIdRequested == ID_COBOL_SCANNER_CONFIGURED) {
			isCOBOL = true;
		} else {
			scannerId = getIntSetting(ID_PLI_SCANNER_CONFIGURED, -1);
			if (scannerId != -1 && scannerIdRequested == ID_PLI_SCANNER_CONFIGURED) {
				isPLI = true;
			}
		}
		// An SQL request ignores the scanner flags above and depends only on the SQL option being
		// present.
		if (scannerIdRequested == ID_SQL_OPTIONS_CONFIGURED) {
			String sqlOption = getSetting(ID_SQL_OPTIONS_CONFIGURED, null);
			if (sqlOption != null) {
				isSQL = true;
			}
		}

		if (isSQL) {
			// A present but empty SQL option still returns a non-null result with an empty body.
			String sqlOptions = getSetting(ID_SQL_OPTIONS_CONFIGURED, ""); //$NON-NLS-1$
			if (sqlOptions.length() > 0) {
				buffer.append(DmhMessageText.getText("scanningOptions_heading_sql_options", sqlOptions)); //$NON-NLS-1$
			}

			result[0] = DmhMessageText.getText("component_colon", DmhMessageText.getText("scanningOptions_heading_configured")); //$NON-NLS-1$
			result[1] = buffer.toString();
		} else if (!isCOBOL && !isPLI) {
			result = null;
		} else {
			String scanner = null;
			// Scanner 1 gets a label naming the COBOL language (empty for PLI). Any other ID
			// selects a message by number, e.g. 3 gives "scanningOptions_heading_scanner_3" with
			// copybook or include as its argument.
			if (scannerId == DmhScanningOptions.ID_SCANNER_PROPRIETARY) {
				String language = ""; //$NON-NLS-1$
				if (isCOBOL) {
					int languageId = cobolLanguageToIndex(getSetting(DmhScanningOptions.ID_COBOL_LANGUAGE_CONFIGURED, "ANYCBL")); //$NON-NLS-1$
					language = DmhMessageText.getText("scanningOptions_cobolLanguage_" + languageId); //$NON-NLS-1$
				}
				scanner = DmhMessageText.getText("scanningOptions_heading_scanner_1", language); //$NON-NLS-1$
			} else {
				String type = isCOBOL ? DmhMessageText.getText("scanningOptions_copybook") : DmhMessageText.getText("scanningOptions_include"); //$NON-NLS-1$
				scanner = DmhMessageText.getText("scanningOptions_heading_scanner_" + scannerId, type); //$NON-NLS-1$
			}
			buffer.append(scanner);

			// Get the compiler options
			boolean isCompiler = false;
			// Scanner IDs are read again with 1 as the default, so a language with no scanner
			// setting never counts as a compiler scanner.
			scannerId = getIntSetting(ID_COBOL_SCANNER_CONFIGURED, ID_SCANNER_PROPRIETARY);
			if (isCOBOL && scannerId != ID_SCANNER_PROPRIETARY) {
				isCompiler = true;
			} else {
				scannerId = getIntSetting(ID_PLI_SCANNER_CONFIGURED, ID_SCANNER_PROPRIETARY);
				if (isPLI && scannerId != ID_SCANNER_PROPRIETARY) {
					isCompiler = true;
				}
			}

			String compilerOptions = isCOBOL ? getSetting(DmhScanningOptions.ID_COBOL_COMPILER_OPTIONS_CONFIGURED, null) : getSetting(DmhScanningOptions.ID_PLI_COMPILER_OPTIONS_CONFIGURED, null);
			if (isCompiler && compilerOptions != null) {
				buffer.append("&nbsp;"); //$NON-NLS-1$
				buffer.append(DmhMessageText.getText("scanningOptions_heading_compiler_options", compilerOptions)); //$NON-NLS-1$
			}

			// Get the SQL options
			String sqlOptions = getSetting(DmhScanningOptions.ID_SQL_OPTIONS_CONFIGURED, null);
			// In the configured view SQL options are shown only alongside a compiler scanner; the
			// actual view shows them whenever present.
			if (isCompiler && sqlOptions != null) {
				if (buffer.length() > 0) {
					buffer.append("&nbsp;"); //$NON-NLS-1$
				}
				buffer.append(DmhMessageText.getText("scanningOptions_heading_sql_options", sqlOptions)); //$NON-NLS-1$
			}

			result[0] = DmhMessageText.getText("scanningOptions_heading_configured"); //$NON-NLS-1$
			result[1] = buffer.toString();
		}

		return result;
	}

	/**
	 * Convert a COBOL language string to its index value 1..6.
	 * 
	 * @param cobolLanguage
	 *            The COBOL language ANYCBL, DOSCBL, OSCBL, VSCBL, CBL370, or CBL390.
	 * @return The index value for the language type; 1 if the language is not recognized.
	 */
	public static int cobolLanguageToIndex(String cobolLanguage) {
		final String[] languages = { "ANYCBL", "DOSCBL", "OSCBL", "VSCBL", "CBL370", "CBL390" }; //$NON-NLS-1$

		// Null is treated like any unrecognized value and maps to 1.
		cobolLanguage = cobolLanguage == null ? "" : cobolLanguage; //$NON-NLS-1$

		for (int i = 0; i < languages.length; i++) {
			if (languages[i].equals(cobolLanguage)) {
				// The index is 1-based: "OSCBL" gives 3 and "CBL390" gives 6.
				return i + 1;
			}
		}
		return 1;
	}

	/**
	 * Convert a COBOL language string index value 1... to its language string value ANYCBL, DOSCBL, OSCBL, VSCBL,
	 * CBL370, or CBL390.
	 * 
	 * @param index
	 *            The COBOL language string index value 1..6.
	 * @return The COBOL language string value; ANYCBL if the index is out of range.
	 */
	public static String indexToCobolLanguage(int index) {
		final String[] languages = { "ANYCBL", "DOSCBL", "OSCBL", "VSCBL", "CBL370", "CBL390" }; //$NON-NLS-1$

		if (index >= 1 && index <= languages.length) {
			// Inverse of cobolLanguageToIndex: 3 gives "OSCBL". Zero, negatives and values above 6
			// give "ANYCBL".
			return languages[index - 1];
		}

		return languages[0];

	}

	/**
	 * Get the HTML for the actual scanner settings stored for the component.
	 * 
	 * @return A two element string array where [0] is a title and [1] is the HTML content, or null if there are none
	 */
	public String[] toActualHTML() {
		String[] result = new String[2];

		StringBuffer buffer = new StringBuffer();
		boolean isCOBOL = false;
		boolean isPLI = false;
		int scannerId;

		// Get the actual scanner ID, if any.

		scannerId = getIntSetting(ID_COBOL_SCANNER_ACTUAL, -1);
		// COBOL takes precedence: if both actual scanner IDs are stored, only the COBOL one is
		// shown.
		if (scannerId != -1) {
			isCOBOL = true;
		} else {
			scannerId = getIntSetting(ID_PLI_SCANNER_ACTUAL, -1);
			if (scannerId != -1) {
				isPLI = true;
			}
		}

		if (!isCOBOL && !isPLI) {
			result = null;
		} else {
			String scanner = null;
			if (scannerId == DmhScanningOptions.ID_SCANNER_PROPRIETARY) {
				String language = ""; //$NON-NLS-1$
				if (isCOBOL) {
					int languageId = cobolLanguageToIndex(getSetting(DmhScanningOptions.ID_COBOL_LANGUAGE_ACTUAL, "ANYCBL")); //$NON-NLS-1$
					language = DmhMessageText.getText("scanningOptions_cobolLanguage_" + languageId); //$NON-NLS-1$
				}
				scanner = DmhMessageText.getText("scanningOptions_heading_scanner_1", language); //$NON-NLS-1$
			} else {
				String type = isCOBOL ? DmhMessageText.getText("scanningOptions_copybook") : DmhMessageText.getText("scanningOptions_include"); //$NON-NLS-1$
				scanner = DmhMessageText.getText("scanningOptions_heading_scanner_" + scannerId, type); //$NON-NLS-1$
			}
			buffer.append(scanner);
			// isPLI is the only other case reaching here, so the PLI options are read when isCOBOL
			// is false.
			String compilerOptions = isCOBOL ? getSetting(DmhScanningOptions.ID_COBOL_COMPILER_OPTIONS_ACTUAL, null) : getSetting(DmhScanningOptions.ID_PLI_COMPILER_OPTIONS_ACTUAL, null);
			if (compilerOptions != null) {
				buffer.append("&nbsp;"); //$NON-NLS-1$
				buffer.append(DmhMessageText.getText("scanningOptions_heading_compiler_options", compilerOptions)); //$NON-NLS-1$
			}

			String sqlOptions = getSetting(DmhScanningOptions.ID_SQL_OPTIONS_ACTUAL, null);
			if (sqlOptions != null) {
				buffer.append("&nbsp;"); //$NON-NLS-1$
				buffer.append(DmhMessageText.getText("scanningOptions_heading_sql_options", sqlOptions)); //$NON-NLS-1$
			}

			result[0] = DmhMessageText.getText("scanningOptions_heading_actual"); //$NON-NLS-1$
			result[1] = buffer.toString();
		}

		return result;
	}
}
