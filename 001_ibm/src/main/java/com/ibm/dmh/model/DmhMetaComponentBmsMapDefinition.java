package com.ibm.dmh.model;

import com.ibm.dmh.msg.MsgMgr;
import com.ibm.dmh.msg.WsaaRuntimeException;
import com.ibm.dmh.uiview.DmhTable;
import com.ibm.dmh.uiview.DmhTableRowRenderer;
import com.ibm.dmh.uiview.DmhViewIPagable;
import com.ibm.dmh.util.DmhException;
import com.ibm.dmh.util.DmhRequest;

public class DmhMetaComponentBmsMapDefinition extends DmhMetaComponent implements DmhViewIPagable {

	static final String copyright = "Licensed Material - Property of Example Vendor\n5655-D92\n(C) Copyright Example Vendor Inc. 2000, 2001\nThe source code for this program is not published or otherwise\ndivested of its trade secrets, irrespective of what has been\ndeposited with the U.S. Copyright Office.";

	/**
	* Table row id expression.
	*/
	private static final String KEY = " map.map_id ";

	/**
	 * Data request for list action display.
	 */
	private static final String LIST_ROW_QUERY
		= "SELECT "
			+ "   map.map_id     "
			+ ",  map.map_name   "
			+ ",  ms.mapset_id   "
			+ ",  ms.mapset_name "

			+ "FROM  "
			+ "$(SCHEMA)."
			+ "dmh_map map   "
			+ ",  "
			+ "$(SCHEMA)."
			+ "dmh_mapset ms "

			+ "WHERE map.map_id = "
			+ "$(KEY) "
			+ " and map.mapset_id = ms.mapset_id ";

	/**
	 * Constructor
	 */
	public DmhMetaComponentBmsMapDefinition() {
		// The type is passed to the superclass constructor. Annotation is turned off, so no
		// annotation columns are expected here.
		super(getComponentType());
		setAnnotatable(false); // not annotatable yet
		setAllowUserDefinedRelationships(true);
	}

	/**
	 * Get component type for meta component class.
	 */
	public static DmhComponentType getComponentType() {
		return DmhComponentType.BMS_MAP_DEFINITION;
	}

	public String buildcmpntBuildScopedSql(
		boolean countFlag,
		DmhScope scope,
		DmhSqlQuery queryModifier) {

		// No scoping, simple unfiltered count - get it out of metadata
		if ( countFlag
			&& !needsAdvancedSearchPredicates()
			&& (scope == null || !scope.isActive())
			&& queryModifier == null ){
			// A status request parameter other than "0" makes needsAdvancedSearchPredicates true
			// and bypasses this stored count.
			String qs =
				"SELECT instances "
					+ "FROM $(SCHEMA).dmh_cmpnt_type "
					+ "where cmpnt_type_id = ";
			qs = qs + getComponentType();
			return qs;
		}

		StringBuffer qWhat = new StringBuffer(128);
		StringBuffer qFrom = new StringBuffer(128);
		StringBuffer qWhere = new StringBuffer(256);
		StringBuffer qOrder = new StringBuffer(128);

		// In the list branch, DISTINCT covers all three selected columns. Any column added there
		// must have a single value per map, or rows will repeat.
		if (countFlag) {
			// Joins added later may repeat a map, so only distinct map ids are counted.
			qWhat.append(" COUNT(DISTINCT map.map_id) ");
		} else {
			// DISTINCT qualifies the entire SELECT list, be careful
			qWhat.append(" DISTINCT map.map_id, map.map_name, mapset1.mapset_name ");
		}

		// The map and its mapset join form the base FROM item. Scope derived tables are inserted
		// before it, each ending in a comma.
		qFrom.append(" " + "$(SCHEMA)." + "dmh_map map ");
		// making sure to join in mapset.mapset_id, not mapset.set_id
		qFrom.append(" JOIN " + "$(SCHEMA)." + "dmh_mapset mapset1 ON mapset1.mapset_id = map.mapset_id ");

		if (scope != null) {

		    StringBuffer mapStmt = new StringBuffer();
            mapStmt.append( "(" )
                   .append(  DmhComponentStatement.STMT_TYPE_CICS_RECEIVE_MAP )
                   .append(", ")
                   .append(  DmhComponentStatement.STMT_TYPE_CICS_RECEIVE_MAP_MAPPINGDEV )
                   .append(", ")
                   .append(  DmhComponentStatement.STMT_TYPE_CICS_SEND_MAP  )
                   .append(", ")
                   .append(  DmhComponentStatement.STMT_TYPE_CICS_SEND_MAP_MAPPINGDEV )
                   .append( ")" );
		    
        	final int PHRASE_CICS_MAP    = 296; // static value from phrase_id in dmh_xlnk_trgt_attr_trans
        	
        	final int PHRASE_CICS_MAPSET = 302; // static value from phrase_id in dmh_xlnk_trgt_attr_trans
        	
            final int ATTN_EXEC_CICS = 30;

			if (scope.getApplication() != null) {
				if (scope.getApplicationNodeOnly())
				{
					// Scoping to the application node alone raises a runtime exception instead of
					// falling back to closure scoping.
					throw new WsaaRuntimeException(
							MsgMgr.dmh9999i("Single application scoping of BMS map not implemented."));
				}
				else
				{
					// Maps are reached from the application closure two ways: files listed in
					// dmh_map_file for a member, and map ids passed as actual parameters in
					// control transfers of compile units whose member has a positive
					// ATTN_EXEC_CICS attribute. UNION keeps a map found both ways only once.
					StringBuffer buffer3 = new StringBuffer(255);
					buffer3.append(" (");
						buffer3.append(" SELECT ")
								.append(" DISTINCT mapfile.map_id")
							.append(" FROM")
								.append("      " + "$(SCHEMA)." + "dmh_appl_cmpnt ac")
								.append(" JOIN " + "$(SCHEMA)." + "dmh_appl_closure apcl ON apcl.descend_appl_id = ac.application_id")
								.append(" JOIN " + "$(SCHEMA)." + "dmh_map_file mapfile ON mapfile.file_id = ac.related_id_1 AND ac.cmpnt_type_id = 9 AND ac.related_id_2 = 0")
							.append(" WHERE")
								.append("  apcl.application_id = ").append(scope.getApplication().getKey())
						;
					buffer3.append(" UNION ");
						buffer3.append(" SELECT ")
								.append(" DISTINCT ap.related_id AS map_id")
							.append(" FROM")
								.append("      " + "$(SCHEMA)." + "dmh_appl_cmpnt ac")
								.append(" JOIN " + "$(SCHEMA)." + "dmh_appl_closure apcl ON apcl.descend_appl_id = ac.application_id")
								.append(" JOIN " + "$(SCHEMA)." + "dmh_compile_unit cu ON cu.member_id = ac.related_id_1 AND ac.cmpnt_type_id = 9 AND ac.related_id_2 = 0")
								.append(" JOIN " + "$(SCHEMA)." + "dmh_mem_num_attr memAttr ON memAttr.member_id = cu.member_id AND memAttr.attr_type_id = "+ATTN_EXEC_CICS+" AND memAttr.attr_num_value > 0")
								.append(" JOIN " + "$(SCHEMA)." + "dmh_control_xfer xfer ON xfer.comp_unit_id = cu.comp_unit_id")
								.append(" JOIN " + "$(SCHEMA)." + "dmh_actual_parm ap ON ap.comp_unit_id = xfer.comp_unit_id AND ap.xfer_id = xfer.xfer_id AND ap.xfer_seq = xfer.xfer_seq AND ap.cmpnt_type_id = 13")
							.append(" WHERE")
								.append("  apcl.application_id = ")
								.append(scope.getApplication().getKey())
						;
					// The trailing comma makes tmpapcl a FROM item ahead of the map join.
					buffer3.append(" ) as tmpapcl, ");
					qFrom.insert(0, buffer3);
					qWhere.append(" and map.map_id = tmpapcl.map_id ");
				} 
			} 

			// This uses the same two routes as application scoping, starting from files held in
			// containers of the site.
			if (scope.getSite() != null) {
				StringBuffer buffer3 = new StringBuffer(255);
				buffer3.append(" (");
					buffer3.append(" SELECT ")
							.append(" DISTINCT mapfile.map_id")
						.append(" FROM")
							.append("      " + "$(SCHEMA)." + "dmh_container cnr")
							.append(" JOIN " + "$(SCHEMA)." + "dmh_file_to_cont f2c ON f2c.container_id = cnr.container_id")
							.append(" JOIN " + "$(SCHEMA)." + "dmh_file file ON file.file_id = f2c.file_id")
							.append(" JOIN " + "$(SCHEMA)." + "dmh_map_file mapfile ON mapfile.file_id = file.file_id")
						.append(" WHERE")
							.append("  cnr.site_id = ").append(scope.getSite().getKey())
					;
				buffer3.append(" UNION ");
					buffer3.append(" SELECT ")
							.append(" DISTINCT ap.related_id AS map_id")
						.append(" FROM")
							.append("      " + "$(SCHEMA)." + "dmh_container cnr")
							.append(" JOIN " + "$(SCHEMA)." + "dmh_file_to_cont f2c ON f2c.container_id = cnr.container_id")
							.append(" JOIN " + "$(SCHEMA)." + "dmh_file file ON file.file_id = f2c.file_id")
							.append(" JOIN " + "$(SCHEMA)." + "dmh_compile_unit cu ON cu.member_id = file.file_id")
							.append(" JOIN " + "$(SCHEMA)." + "dmh_mem_num_attr memAttr ON memAttr.member_id = cu.member_id AND memAttr.attr_type_id = "+ATTN_EXEC_CICS+" AND memAttr.attr_num_value > 0")
							.append(" JOIN " + "$(SCHEMA)." + "dmh_control_xfer xfer ON xfer.comp_unit_id = cu.comp_unit_id")
							.append(" JOIN " + "$(SCHEMA)." + "dmh_actual_parm ap ON ap.comp_unit_id = xfer.comp_unit_id AND ap.xfer_id = xfer.xfer_id AND ap.xfer_seq = xfer.xfer_seq AND ap.cmpnt_type_id = 13")
						.append(" WHERE")
							.append("  cnr.site_id = ")
							.append(scope.getSite().getKey())
					;
				buffer3.append(" ) as tmpsite, ");
				qFrom.insert(0, buffer3);
				qWhere.append(" and map.map_id = tmpsite.map_id ");
			}
			
			if( scope.getProject() != null )
			{
				// The returned expression must expose imp.key1, which is joined to map.map_id. The
				// appended comma makes it a FROM item.
				StringBuffer qProj = buildTableExpressionInIA( scope );
				qProj.append( ", " );
				qFrom.insert( 0, qProj );
				qWhere.insert( 0, " AND imp.key1 = map.map_id " );
			}

			// This runs for every non-null scope. The override below passes a subquery of the
			// map's files, so the member predicates apply to those files.
			addAdvancedSearchPredicates(qWhat, qFrom, qWhere);

			if (scope.getPattern() != null) {
				qWhere.append(
					DmhModel.createWhereClause(
						scope.getPattern(),
						"and",
						"map.map_name"));
			}
		}

			// The modifier is merged whenever one is given. Its parts are appended as they
			// are, so each must carry its own leading comma or and.
			if( queryModifier != null  )
			{
				qWhat.append(queryModifier.getWhat());
				qFrom.append(queryModifier.getFrom());
				qWhere.append(queryModifier.getWhere());
				qOrder.append(queryModifier.getOrder());
			}
		// Counts get no ORDER BY.
		if (!countFlag) {
			qOrder.append(" ORDER BY map.map_name, mapset1.mapset_name  ");
		}
		// The query is assembled as SELECT what FROM from WHERE 1=1 where order. The 1=1 lets
		// every where fragment begin with and.
		qWhat.insert(0, "SELECT ").append(" FROM ").append(qFrom);
		qWhat.append(" WHERE 1=1 ").append(qWhere);
		qWhat.append(qOrder);
		return qWhat.toString();
	}

	/**
	 * Also requires advanced search predicates when a status filter is requested.
	 * @see com.ibm.dmh.model.DmhMetaComponent#needsAdvancedSearchPredicates()
	 */
	boolean needsAdvancedSearchPredicates() {
		boolean changed = false;
		DmhRequest dmhRequest = DmhRequest.currentRequest();
		String status = dmhRequest.getParameter("status");
		// Any status value other than null or "0" forces advanced predicates; otherwise the
		// superclass decides.
		if( status != null && !status.equals("0") ) {
			changed = true;
		} else {
			changed = super.needsAdvancedSearchPredicates();
		}
		return changed;
	}

	/*
	 * Applies the advanced search predicates to the member files holding the map.
	 */
	void addAdvancedSearchPredicates(StringBuffer qWhat,
										StringBuffer qFrom,
										StringBuffer qWhere)
	{
		// This correlated subquery yields the file ids of the current map, so member-level
		// predicates filter maps through their files.
		super.addAdvancedSearchPredicates(qWhat, qFrom, qWhere,
				"SELECT mapfile.file_id FROM " + "$(SCHEMA)." + "dmh_map_file mapfile WHERE mapfile.map_id = map.map_id",
				null, null, DmhComponentType.MEMBER );
	}
	
	/**
	 * Get the data for BMS map definition ID.
	 * 
	 * @param dmhRequest the current request.
	 * @return String - Where clause data.
	 */
	public String getListRowQuery(DmhRequest dmhRequest) {
		return LIST_ROW_QUERY;
	}

	/**
	 * Get table header data. Array length must match column
	 * count, first column reserved for row links.
	 * 
	 * @param dmhRequest the current request.
	 * @return String Object array of table row data.
	 */
	public String[] getTableRowHeaderData(DmhRequest dmhRequest) {

		// There are two columns and no selection column, so the annotation offset is 1.
		String[] h = new String[2];
		int i = 0;

		h[i++] = getType().getDescription(dmhRequest);
		h[i++] = DmhComponentType.BMS_MAP_SET_DEFINITION.getDescription(dmhRequest);

		h = addAnnotTextHeaders(dmhRequest, h, 1);
		return h;
	}

	/**
	 * Get table row renderer for this meta component.
	 * @param table the table object
	 * @return table row renderer
	 */
	public DmhTableRowRenderer getRowRenderer(DmhTable table) {
		return new RowRenderer(table);
	}
	/**
	 * Table row renderer for BMS map definition.
	 *
	 */
	class RowRenderer extends DmhTableRowRenderer {

		/**
		 * Constructor
		 * @param table the table object
		 */
		RowRenderer(DmhTable table) {
			super(table);
		}
		/**
		 * Get table row data. First element in array must be the
		 * row link/method otherwise all rows are shifted by one
		 * and the data/header alignment is off.
		 * @param rs the component result set
		 * @return table row data
		 */
		public Object[] getData(DmhResultSet rs) throws DmhException {

			// The order must match the two headers: map first, then mapset.
			String[] data = new String[2];
			int i = 0;

			DmhComponentBmsMapDefinition bmd =
				new DmhComponentBmsMapDefinition(dmhRequest,
					rs.getInt("map_id"),
					rs.getString("map_name"));

			data[i++] = bmd.getDetailsLink();

			DmhComponentMapSetDefinition m = new DmhComponentMapSetDefinition(
				dmhRequest,
				rs.getInt("mapset_id"),
				rs.getString("mapset_name"));

			data[i++] = m.getDetailsLink();

			data = addAnnotTextData(dmhRequest,bmd, data, 1);
			return data;
		}
	}
	/**
	 * Get SQL predicate for component keys 
	 * @param key component key
	 * @return SQL predicate for component keys
	 */
	public static String getKeySqlPhrase(String key) {
		// The key is concatenated as given, so key "7" gives " map.map_id =7".
		return KEY + "=" + key;
	}
}
