/*
 * Shows a BMS map set as a tabbed details page and builds the SQL behind it. renderDetails
 * registers three tabs and passes this object to DmhViewTabbedContent, which calls renderContent
 * back with the selected tab id. renderContent then sends output to renderBmsMaps, renderUsage or
 * renderFiles. The map and file tabs narrow an existing meta component's list query with a
 * DmhSqlQuery fragment scoped to this set's id. The usage tab runs its own join and fills a
 * DmhResultSetArray of links for a generic table. Separate helpers read activity-log and
 * analysis-queue rows for the files that define the set's maps.
 */
package com.ibm.dmh.model;

import com.ibm.dmh.uiview.DmhViewComponentList;
import com.ibm.dmh.uiview.DmhViewGenericTable;
import com.ibm.dmh.uiview.DmhViewITabbedContent;
import com.ibm.dmh.uiview.DmhViewTabbedContent;
import com.ibm.dmh.util.DmhMessageText;
import com.ibm.dmh.util.DmhRequest;
import com.ibm.dmh.util.DmhURL;

import java.io.PrintWriter;

/**
 * Implementing DmhViewITabbedContent is what lets the tabbed view call renderContent on this
 * instance once it knows the selected tab.
 */
public class DmhComponentMapSetDefinition
	extends DmhComponent
	implements DmhViewITabbedContent
{
	static final String copyright =
		"Licensed Material - Property of Example Corp\n5655-D92\n(C) Copyright Example Corp. 2000, 2001\nThe source code for this program is not published or otherwise\ndivested of its trade secrets, irrespective of what has been\ndeposited with the U.S. Copyright Office.";

	/**
	 * Tab ids must match between the add calls in renderDetails and the checks in renderContent.
	 * The files tab uses DmhComponentType.ID_MEMBER (9) in both places, so a new tab id must differ
	 * from 1, 2 and 9. These fields are not final, so reassigning one changes both places at once.
	 */
	public static int TAB_BMS_MAPS = 1;
	public static int TAB_USAGE    = 2;

	/**
	 * Filled only by getInfo, from the mapset_id column read as a string, and null until then.
	 */
	String mapsetId = null;

	/**
	 * Request, type and key are all null here; the cast on null selects the superclass constructor
	 * overload that takes a DmhComponentKey.
	 */
	private DmhComponentMapSetDefinition()
	{
		super(null, null, (DmhComponentKey)null);
	}



	/**
	 * Takes an existing key as is; each public constructor fixes the type to
	 * BMS_MAP_SET_DEFINITION.
	 */
	public DmhComponentMapSetDefinition(DmhRequest request, DmhComponentKey key)
	{
		super(request, DmhComponentType.BMS_MAP_SET_DEFINITION, key);
	}



	/**
	 * Constructor accepting a dmhRequest and a component id number corresponding to a component key, but no name.
	 * @param dmhRequest dmhRequest
	 * @param id id number indicating a specific component key
	 */
	public DmhComponentMapSetDefinition(DmhRequest dmhRequest, int id)
	{
		super(dmhRequest, DmhComponentType.BMS_MAP_SET_DEFINITION, new DmhComponentKey(id));
	}



	/**
	 * Constructor accepting a dmhRequest and a component id number and name
	 * @param dmhRequest dmhRequest
	 * @param id id number indicating a specific component key
	 * @param name name to display with the component
	 */
	public DmhComponentMapSetDefinition(DmhRequest dmhRequest, int id, String name)
	{
		super(dmhRequest, DmhComponentType.BMS_MAP_SET_DEFINITION, new DmhComponentKey(id));
		this.name = name;
	}

	/**
	 * The key is built from its text form rather than from a numeric id.
	 */
	public DmhComponentMapSetDefinition(DmhRequest dmhRequest, String keyText)
	{
		super(dmhRequest, DmhComponentType.BMS_MAP_SET_DEFINITION, new DmhComponentKey(keyText));
	}


	/**
	 * Map sets offer no actions, and an empty array is returned rather than null.
	 */
	public String[] getActions()
	{
return new String[0];
	}

	/**
	 * Returns the return code, analysis type and message of activity-log entries for every file
	 * that defines a map of the set whose id is key, ordered by CREATE_TIMESTAMP.
	 */
	public DmhResultSetArray getActivityRecords(
		int cmpntTypeId1
		, int cmpntTypeId2
		, int key)

	{
        StringBuffer sql = new StringBuffer();
        sql.append("SELECT al.rc");
		sql.append(", al.analysis_type");
		sql.append(", al.message_text");
		sql.append(" FROM");
		sql.append(" $(SCHEMA).dmh_map map");
		sql.append(" JOIN $(SCHEMA).dmh_map_file mapfile ON mapfile.map_id = map.map_id");
		// The path runs map to map file to log entry, so a file that defines two maps of the same
		// set has each of its log entries returned twice.
		sql.append(" JOIN $(SCHEMA).dmh_activity_log al ON al.cmpnt_type_id = 9 AND al.related_id_1 = mapfile.file_id");
		sql.append(" WHERE map.mapset_id = " + key);
		sql.append(" ORDER BY CREATE_TIMESTAMP");
		DmhResultSetArray rsa = DmhResultSetArray.create(sql.toString());
		rsa.setAutoTrim(true);
		return rsa;
	}



	/**
	 * Lists analysis-queue entries for the files behind the set's maps, sorted by the queue type's
	 * run order and then by when each entry was created.
	 */
	public DmhResultSetArray getQueueRecords(
		int cmpntTypeId1,
		int key1)
	{
		StringBuffer sql = new StringBuffer();

		sql.append("SELECT");
		sql.append("  analysis_type_cd");
		sql.append(", analysis_parms");
		// VALUE supplies an empty description and run order 0 when the LEFT OUTER JOIN finds no
		// queue type, so such entries still appear and sort as order 0.
		sql.append(", VALUE(t.description, '') AS description");
		sql.append(", VALUE(t.queue_run_order, 0) AS queue_run_order");

		sql.append(" FROM");
		sql.append("    $(SCHEMA).dmh_map_file mapfile");
		sql.append(" JOIN $(SCHEMA).dmh_map map ON map.map_id = mapfile.map_id");
		sql.append(" JOIN $(SCHEMA).dmh_analysis_queue q ON");
		// Only queue rows whose first component type is 9 and second is 0 match, and related_id_1
		// is compared with the file id.
		sql.append(" q.related_id_1 = mapfile.file_id AND q.cmpnt_type_id_1 = 9 AND q.cmpnt_type_id_2 = 0");
		sql.append(" LEFT OUTER JOIN $(SCHEMA).dmh_queue_type t");
		sql.append(" ON t.queue_type_id = q.analysis_type_cd");
		sql.append(" WHERE map.mapset_id = " + key1);
		sql.append("  ORDER BY queue_run_order, q.create_timestamp");
		DmhResultSetArray rsa = DmhResultSetArray.create(sql.toString());
		rsa.setAutoTrim(true);

		return rsa;
	}

//------------------------------------------------------------------
// getKeySqlPhrase
//------------------------------------------------------------------

	public String getKeySqlPhrase()
	{
		// Delegates to the meta component using this component's key text; the overload below lets
		// callers pass "?" to get a phrase with a bind marker instead.
		return DmhMetaComponentMapSetDefinition.getKeySqlPhrase(getKey().toString());
	}


	public String getKeySqlPhrase(String key)
	{
		return DmhMetaComponentMapSetDefinition.getKeySqlPhrase(key);
	}


//------------------------------------------------------------------
// getName
//------------------------------------------------------------------

	public String getNameFromDB()
	{
		// The "?" phrase is bound to the key's id1 through the argument array; the fetched set
		// name is stored in the inherited name field as well as returned.
		String query =
			new StringBuffer()
				.append(" SELECT ms.mapset_name")
				.append(" FROM $(SCHEMA).dmh_mapset ms")
				.append(" WHERE " + getKeySqlPhrase("?"))
				.toString();

		name = DmhDatabase.executeReusableQueryForSingleString( query, new Object[] {new Integer(getKey().getId1())}, "" );
		return name;
	}

	
	/**
	 * Allocates 30 rows but fills only the first, pairing a label made from the trimmed type
	 * description with the name; rows 1 to 29 stay null.
	 */
	public String[][] getDetailsHeader()
	{
			String h[][] = new String[30][2];
			int    i     = 0;

			// Map Set
			h[i][0] = DmhMessageText.getText("component_colon"
					, getType().getDescription(dmhRequest).trim());
			h[i++][1] = getName();
			return h;
	}


	/**
	 * Loads name and mapsetId with one query bound to the key's id1.
	 */
	private void getInfo()
	{
		String q =
			new StringBuffer()
				.append(" SELECT")
				.append("   ms.mapset_id")
				.append("   , ms.mapset_name")
				.append("  FROM $(SCHEMA).dmh_mapset ms")
				.append("  WHERE " + getKeySqlPhrase("?"))
				.toString();

		DmhResultSet rs = null;
		try
		{
			rs = DmhDatabase.executeReusableQuery(q, new Object[] {new Integer(getKey().getId1())});
			// Columns are read right after next() without checking its result, so the key must
			// match a row; the finally block closes the result set even if a read throws.
			rs.next();
			name = rs.getString("mapset_name");
			mapsetId = rs.getString("mapset_id");
		}
		finally
		{
			if (rs != null) rs.close();
		}
	}

	/**
	 * Reuses the BMS map list, adding a condition that starts with "and" so it extends the meta
	 * component's own WHERE clause to this set's id. The map-set column is hidden because every
	 * row shares the same set.
	 */
	private void renderBmsMaps(PrintWriter out)
	{
		DmhSqlQuery mod =  new DmhSqlQuery(
			""	// SELECT
			, ""
			, new StringBuffer()
				.append(" and map.mapset_id = ").append(getKey().getId()).append("")
				.toString()
			, ""
			, "");
		DmhMetaComponentBmsMapDefinition mc = new DmhMetaComponentBmsMapDefinition();
		mc.setQueryModifier(mod);
		DmhViewComponentList cl = new DmhViewComponentList();
		cl.setShowTopBorder(false);
		cl.setRenderMessageNotFound(true);
		cl.setTitleText(DmhMessageText.getText("component_bmsmaps_in_mapset"));
		cl.hideColumnWithHeading(DmhComponentType.BMS_MAP_SET_DEFINITION.getDescription(dmhRequest));
		cl.renderScoped(dmhRequest, out, mc, DmhViewComponentList.InitialView.PAGED);
	}


	/**
	 * Lists the members that define any map of this set. The fragment adds dmh_map_file and
	 * dmh_map to the FROM list and joins them to mem.file_id, so the member query must use the
	 * alias mem.
	 */
	private void renderFiles(PrintWriter out)
	{
		DmhSqlQuery mod =  new DmhSqlQuery(
			""	// SELECT
			, ", $(SCHEMA).dmh_map_file mapfile, $(SCHEMA).dmh_map map"
			, new StringBuffer()
				.append(" and map.mapset_id = ").append(getKey().getId())
				.append(" and map.map_id = mapfile.map_id")
				.append(" and mapfile.file_id = mem.file_id ")
				.toString()
			, "");
		// Without DISTINCT, a file that defines several maps of the set would be listed once per
		// map.
		mod.setDistinctRequested(true);
		DmhMetaComponentMember mc = new DmhMetaComponentMember();
		mc.setQueryModifier(mod);
		mc.setShowContainer(true);
		mc.setFileLink(false);
		mc.setShowScanningOptionAction(false);
		DmhViewComponentList cl = new DmhViewComponentList();
		mc.setShowScanningOptions(false);
		mc.addComponentListActions(cl);
		cl.setShowTopBorder(false);
		cl.setRenderMessageNotFound(true);
		cl.setTitleText(DmhMessageText.getText("component_files_defining_mapset"));
		cl.hideColumnWithHeading(DmhComponentType.BMS_MAP_SET_DEFINITION.getDescription(dmhRequest));
		cl.hideColumnWithHeading(DmhMessageText.getText("metaComponent_language"));
		cl.hideColumnWithHeading(DmhMessageText.getText("metaComponent_type"));
		cl.renderScoped(dmhRequest, out, mc, DmhViewComponentList.InitialView.PAGED);
	}


/**
 * Finds RMAP and SMAP control transfers whose actual parameters name both this map set and a BMS
 * map. Each one becomes a paged table row of statement type, map, program, source location and
 * site, all rendered as links except the type.
 */
private void renderUsage(PrintWriter out)
{
	StringBuffer sql = new StringBuffer();
	sql.append("SELECT DISTINCT");
	sql.append("  cu.comp_unit_id");
	sql.append(", cu.comp_unit_name");
	sql.append(", stype.description");
	sql.append(", file.file_id");
	sql.append(", file.file_name");
	sql.append(", cnr.container_id");
	sql.append(", cnr.container_name");
	sql.append(", site.site_id");
	sql.append(", site.name AS site_name");
	sql.append(", map.map_id");
	sql.append(", map.map_name");

	sql.append(" FROM");

	sql.append(" ${tschema}.dmh_control_xfer xfer");
	sql.append(" JOIN ${tschema}.dmh_actual_parm ap ON ap.comp_unit_id = xfer.comp_unit_id");
	sql.append("    AND ap.xfer_id = xfer.xfer_id AND ap.xfer_seq = xfer.xfer_seq");

	// dmh_actual_parm is joined twice on the same transfer (compile unit, xfer id and sequence):
	// ap carries the map-set parameter filtered in WHERE, and apmap carries the map parameter.
	sql.append(" JOIN ${tschema}.dmh_actual_parm apmap ON apmap.comp_unit_id = xfer.comp_unit_id");
	sql.append("    AND apmap.xfer_id = xfer.xfer_id AND apmap.xfer_seq = xfer.xfer_seq AND apmap.cmpnt_type_id = ").append(DmhComponentType.ID_BMS_MAP_DEFINITION);
	sql.append(" JOIN ${tschema}.dmh_map map ON map.map_id = apmap.related_id");

	sql.append(" JOIN ${tschema}.dmh_compile_unit cu ON cu.comp_unit_id = xfer.comp_unit_id");
	sql.append(" JOIN ${tschema}.dmh_file file ON file.file_id = xfer.member_id");
	sql.append(" JOIN ${tschema}.dmh_stmt_type stype ON stype.stmt_type_id = xfer.related_id");

	// A file held in several containers produces one row per container, each with its own source
	// location and site.
	sql.append(" JOIN ${tschema}.dmh_file_to_cont f2c ON f2c.file_id = file.file_id");
	sql.append(" JOIN ${tschema}.dmh_container cnr ON cnr.container_id = f2c.container_id");
	sql.append(" JOIN ${tschema}.dmh_site site ON site.site_id = cnr.site_id");

	sql.append(" WHERE");
	sql.append(" xfer.transfer_type IN ('RMAP', 'SMAP')");
	sql.append(" AND ap.cmpnt_type_id = ").append(DmhComponentType.ID_BMS_MAP_SET_DEFINITION);
	sql.append(" AND ap.related_id = ").append(getKey().getId());
	sql.append(" ORDER BY map_name, comp_unit_name, site_name, stype.description");

	DmhResultSet rs = null;
	DmhResultSetArray rsa = null;
	try
	{
		rs = DmhDatabase.executeQuery(sql.toString());
		// Column numbers in setString and setHeading follow the addColumn order, starting at 1: 1
		// stmttype, 2 map, 3 program, 4 sourcelocation, 5 site.
		rsa = new DmhResultSetArray();
		rsa.addColumn("stmttype");
		rsa.addColumn("map");
		rsa.addColumn("program");
		rsa.addColumn("sourcelocation");
		rsa.addColumn("site");
		while(rs.next())
		{
			// addRow opens the row that the setString calls at the end of the loop fill.
			rsa.addRow();
			// A compile unit id of 0 has no program to link to, so show the plain name.
			String program = "";
			int compUnitId = rs.getInt("comp_unit_id");
			if (compUnitId == 0)
			{
				program = rs.getString("comp_unit_name");
			}
			else
			{
				DmhComponentProgram p = new DmhComponentProgram(dmhRequest, compUnitId, rs.getString("comp_unit_name"));
				program = p.getDetailsLink();
			}
			String stmttype = rs.getString("description").trim();

			DmhComponentBmsMapDefinition map = new DmhComponentBmsMapDefinition(dmhRequest, rs.getInt("map_id"), rs.getString("map_name"));
			String mapLink = map.getDetailsLink();

			DmhComponentLibrary lib = new DmhComponentLibrary(dmhRequest, rs.getInt("container_id"), rs.getString("container_name"));
			DmhComponentMember mem = new DmhComponentMember(dmhRequest, rs.getInt("file_id"), rs.getString("file_name"));
			DmhSourceLocation src = new DmhSourceLocation(dmhRequest, lib, mem);
			String sourcelocation = src.getDetailsLink();

			DmhComponentSite s = new DmhComponentSite(dmhRequest, rs.getString("site_id"), rs.getString("site_name"));
			String site = s.getDetailsLink();

			rsa.setString(1, stmttype);
			rsa.setString(2, mapLink);
			rsa.setString(3, program);
			rsa.setString(4, sourcelocation);
			rsa.setString(5, site);
		}
		DmhViewGenericTable table = new DmhViewGenericTable(dmhRequest, rsa);
		table.setShowTopBorder(false);
		table.setRenderMessageNotFound(true);
		table.setTitleText(DmhMessageText.getText("component_mapset_usage"));
		table.setHeading(1, DmhMessageText.getText("componentMapSetDefinition_stmt"));
		table.setHeading(2, DmhMessageText.getText("componentMapSetDefinition_map"));
		table.setHeading(3, DmhComponentType.PROGRAM.getDescription(dmhRequest));
		table.setHeading(4, DmhMessageText.getText("componentMapSetDefinition_sourcelocation"));
		table.setHeading(5, DmhComponentType.SITE.getDescription(dmhRequest));
		table.render(out, DmhViewComponentList.InitialView.PAGED);
	}
	finally
	{
		// Both objects are null-checked because a failure in executeQuery or before the array is
		// created leaves them unset.
		if (rsa != null) rsa.close();
		if (rs != null) rs.close();
	}
}



	/**
	 * The ids passed to add are the same values renderContent compares against, and render calls
	 * renderContent back for the selected tab.
	 */
	public void renderDetails(PrintWriter out)
	{
		DmhViewTabbedContent tabbedContent = new DmhViewTabbedContent(this);
		DmhURL url = tabbedContent.getBaseURL();
		// The pg query item is removed from the tab base URL before any tab is added.
		url.removeQueryItem("pg");
		tabbedContent.add(TAB_BMS_MAPS, DmhMessageText.getText("component_tab_bms_maps"));
		tabbedContent.add(TAB_USAGE, DmhMessageText.getText("component_tab_usage"));
		tabbedContent.add(DmhComponentType.ID_MEMBER, DmhMessageText.getText("component_tab_files"));
		tabbedContent.render(out);
	}


	/**
	 * A selected id that matches none of the three tabs writes nothing.
	 */
	public void renderContent(PrintWriter out, DmhViewTabbedContent tabbedContent)
	{
		int tab = tabbedContent.getSelectedTabId();
		DmhViewComponentList cl = null;
		DmhSqlQuery mod = null;

		if (tab == TAB_BMS_MAPS)
		{
			renderBmsMaps(out);
		}
		else if (tab == TAB_USAGE)
		{
			renderUsage(out);
		}
		else if (tab == DmhComponentType.ID_MEMBER)
		{
			renderFiles(out);
		}
	}


	/**
	 * link is always null here, so this always returns "&nbsp;".
	 */
	public String getSummaryActionLinks()
	{
		StringBuffer buffer = new StringBuffer(128);
		boolean isAny = false;
		String link = null;

		if (link != null)
		{
			if (isAny)
			{
				buffer.append(", ");
			}
			buffer.append(link);
			isAny = true;
		}

		buffer.append("&nbsp;");

		return buffer.toString();
	}
}
