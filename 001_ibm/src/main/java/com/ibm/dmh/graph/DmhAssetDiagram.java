/*
 * Builds the content of an asset diagram from repository queries. Each add method runs a SQL query
 * scoped by a caller-supplied predicate, turns the rows into DmhPersistentDiagramNode objects, and
 * adds nodes and relationships to the diagram returned by getDiagram(). Several methods attach new
 * nodes to run-unit nodes they look up by type 5 and ID, so those nodes must already be in the
 * diagram or the link is skipped. The query builders splice the predicate directly after a column
 * reference, so it must be condition text such as "= 12" or "IN (SELECT ...)". The hide-utilities
 * flag changes only the call-hierarchy query.
 */
package com.ibm.dmh.graph;

import com.ibm.dmh.model.DmhComponentType;
import com.ibm.dmh.model.DmhDatabase;
import com.ibm.dmh.model.DmhResultSet;
import com.ibm.dmh.model.DmhResultSetArray;
import com.ibm.dmh.util.DmhLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The diagram generator class
 */
public abstract class DmhAssetDiagram extends DmhDiagramBean {

    static final String copyright = "Licensed Material - Property of Example Corp\n"
	    + "5655-D92\n"
	    + "(C) Copyright Example Corp. 2000, 2002\n"
	    + "The source code for this program is not published or otherwise\n"
	    + "divested of its trade secrets, irrespective of what has been\n"
	    + "deposited with the U.S. Copyright Office.";

    // Diagram options
    private boolean isHideUtilities = false;

    /**
     * Adds a node for every batch job and transaction tied to the selected run units and links
     * each one to its run unit. A batch job is routed through an executable node when its job step
     * names a program other than the run unit.
     */
    protected void addBatchJobsAndTransactions4RUs(String ruSQL) {

	DmhResultSet rs = null;

	try {
	    DmhPersistentDiagramNode node = null;

	    rs = DmhDatabase.executeQuery(getBatchJobsAndTransactions4RUsQuery(ruSQL));
	    rs.setAutoTrim(true);

	    while (rs.next()) {
		int ruId = rs.getInt("run_unit_id");
		String ruName = rs.getString("run_unit_name");
		String name = rs.getString("name");
		int id = rs.getInt("id");
		String type = rs.getString("type");
		String exeName = rs.getString("exe_name");
		int exeRuId = rs.getInt("exe_ru_id");

		// Type "B" only comes from the batch-job half of the query. "C" and "I" come from a
		// transaction's region_type_cd, and any other code leaves typeId at -1.
		int typeId = -1;
		if (type.equals("B")) {
		    typeId = 7;
		} else if (type.equals("C")) {
		    typeId = 6;
		} else if (type.equals("I")) {
		    typeId = 29;
		}
		node = new DmhPersistentDiagramNode(typeId, id, name);
		getDiagram().addNode(node);

		// Add the EXE node that links the Batch Job to the Run Unit.
		// But only if the exe_name is different from the ru_name.

		if ((exeName.length() > 0) && (!ruName.equals(exeName))) {
		    // Rows from the transaction half carry an empty exe_name, so only batch jobs reach
		    // this branch. For example, a step executing "PGMA" for run unit "PGMB" gives the
		    // chain job -> PGMA -> run unit.
		    DmhPersistentDiagramNode exeNode = new DmhPersistentDiagramNode(DmhComponentType.ID_RUN_UNIT, exeRuId, exeName);
		    getDiagram().addNode(exeNode);

		    // If the EXE node did not exist as a RUNUnit, then don't draw a link to it.
		    if (exeRuId == -1) {
			// exeRuId is -1 when the query's outer join found no run unit for the executable
			// symbol at that site.
			exeNode.setLink(false);
		    }

		    getDiagram().addRel(node, DmhPersistentDiagram.REL_END_NONE, exeNode, DmhPersistentDiagram.REL_END_ARROW);

		    // The new node is the exe node.
		    node = exeNode;
		}

		// Get the Run Unit node.
		DmhPersistentDiagramNode ruNode = getDiagram().getNodeById(5, ruId);

		// When no run unit node with type 5 and this ID is already in the diagram, the row's nodes
		// stay unconnected to a run unit.
		if (ruNode != null) {
		    getDiagram().addRel(node, DmhPersistentDiagram.REL_END_NONE, ruNode, DmhPersistentDiagram.REL_END_ARROW);
		}
	    }

	} finally {
	    // rs stays null if executeQuery throws, so the close is guarded.
	    if (rs != null) {
		rs.close();
	    }
	}

    }

    /**
     * Draws the program call tree of the run units in two passes over one cached result array. The
     * first pass adds one node per target_cu_id and links direct calls to their run unit. The
     * second adds caller-to-callee links, looking callers up in the map the first pass fills, so
     * every node must exist before any link is drawn.
     */
    protected void addCUHierarchy4RunUnits(String ruSQL) {

	// The rows are read three times (placeholder renumbering, nodes, links), which is why they are
	// fetched once into an array and rewound with beforeFirst.
	DmhResultSetArray rsa = DmhResultSetArray.create(getCUHierarchy4RunUnitsQuery(ruSQL).toString());
	HashMap nodes = new HashMap();

	// Replace the target_cu_id with a unique ID for each placeholder.
	// This is necessary so that we can distinguish different utilities nodes.
	setCompUnitIdsForPlaceholders(rsa);
	// setCompUnitIdsForPlaceholders leaves the cursor at the end, so it must be rewound before the
	// node pass.
	rsa.beforeFirst();

	// Add the nodes first.

	HashMap idToName = new HashMap();
	while (rsa.next()) {

	    int cuId = rsa.getInt("target_cu_id");
	    int ruId = rsa.getInt("run_unit_id");
	    String cuName = rsa.getString("transfer_target");
	    int resolveTypeId = rsa.getInt("resolve_type_id");
	    int level = rsa.getInt("level");
	    String resolveType = rsa.getString("description");
	    Integer key = new Integer(cuId);

	    // A caller_cu_id of 0 means the node is called directly by the run unit
	    int callerId = rsa.getInt("caller_cu_id");

	    // Only the first row for a given cuId creates a node. Later rows for the same ID are seen
	    // only by the relationship pass, so the direct run-unit link is tested just for that first
	    // row.
	    if (!idToName.containsKey(key)) {
		idToName.put(key, cuName);
		DmhPersistentDiagramNode node = new DmhPersistentDiagramNode(DmhComponentType.ID_PROGRAM, cuId, cuName);

		// Any resolve type other than 2 draws the program as an unresolved, non-hyperlinked node.
		// Its tool tip is the name plus the resolve description, which the query truncates to 40
		// characters, e.g. "PGMX - " followed by that text.
		if (resolveTypeId != 2) {
		    node.setToolTip("" + cuName + " - " + resolveType);
		    node.setLink(false);
		    node.setNodeType(DmhINode.TYPE_UNRESOLVED_PROGRAM);
		}
		getDiagram().addNode(node);
		// nodes maps the cuId, possibly a renumbered negative placeholder, to its node for the
		// relationship pass; idToName only serves as the seen-set above.
		nodes.put(new Integer(cuId), node);
		if (DmhLog.isEnabled) {
		    DmhLog.write("Added node.  node=" + getDebugNodeInfo(node));
		}

		if (callerId == 0) {
		    // Get the Run Unit node.
		    DmhPersistentDiagramNode ruNode = getDiagram().getNodeById(5, ruId);

		    if (ruNode != null) {
			getDiagram().addRel(ruNode, DmhPersistentDiagram.REL_END_NONE, node, DmhPersistentDiagram.REL_END_ARROW);
			if (DmhLog.isEnabled) {
			    DmhLog.write("Added rel from RU to node=" + getDebugNodeInfo(node));
			}
		    }
		}

	    }
	}

	// Now add the relationships.
	rsa.beforeFirst();
	// Second pass: rows are revisited now that every target node is in the nodes map.
	while (rsa.next()) {
	    int cuId = rsa.getInt("target_cu_id");
	    String cuName = rsa.getString("transfer_target");
	    int level = rsa.getInt("level");

	    // Get the caller_cu_id so we can see who this one comes from
	    int callerId = rsa.getInt("caller_cu_id");
	    int resolveTypeId = rsa.getInt("resolve_type_id");
	    String resolveType = rsa.getString("description");

	    if (DmhLog.isEnabled) {
		DmhLog.write("target_cu_id=" + cuId + " cuName=" + cuName + " callerId=" + callerId + " resolveType=" + resolveType);
	    }

	    Integer key = new Integer(cuId);
	    DmhPersistentDiagramNode node = (DmhPersistentDiagramNode) nodes.get(key);

	    // Rows with callerId 0 were linked to the run unit in the first pass, so only non-zero
	    // callers get a link here, with the caller found by its own ID in nodes.
	    if (callerId != 0) {
		DmhPersistentDiagramNode callerNode = (DmhPersistentDiagramNode) nodes.get(new Integer(callerId));
		getDiagram().addRel(callerNode, DmhPersistentDiagram.REL_END_NONE, node, DmhPersistentDiagram.REL_END_ARROW);
		if (DmhLog.isEnabled) {
		    DmhLog.write("Added rel from callerNode to node.  caller=" + getDebugNodeInfo(callerNode) + " node=" + getDebugNodeInfo(node));
		}
	    }
	}
    }

    /**
     * Data-store links drawn from compile unit nodes rather than from run units.
     */
    protected void addDataStoreUse4CUs(String cuSQL) {

	addDataStoreUse4CUs(cuSQL, false);

    }

    /**
     * Collects every data store, SQL table and map used by the compile units that cuSQL selects,
     * then draws one node per distinct store. Each store is linked to its compile unit or, when
     * connectToRU is true, to every run unit containing that compile unit. A read puts an arrow at
     * the program end and an update puts one at the store end.
     */
    protected void addDataStoreUse4CUs(String cuSQL, boolean connectToRU) {

	DmhResultSet rs = null;

	try {
	    DmhResultSetArray rsa = null;
	    DmhPersistentDiagramNode node = null;
	    List resources = new ArrayList();
	    Map datastores = new HashMap();

	    rs = DmhDatabase.executeQuery(getDataStoreUse4CUsQuery(cuSQL));
	    rs.setAutoTrim(true);

	    // Find all the CICS DataSets/Maps/DB2 tables used by the compile units
	    while (rs.next()) {

		int cuId = rs.getInt("comp_unit_id");
		int dsId = rs.getInt("data_store_id");
		String name = rs.getString("data_store_name");
		String modified = rs.getString("modified_flag");
		String type = rs.getString("data_store_type_cd");
		String extra = rs.getString("extra");
		int extraId = rs.getInt("extraId");
		// typeId is fixed at 3 for every row and passed on to getResourceUsedInfo.
		int typeId = 3;

		name = removeQuotes(name);

		// CICS maps are linked using the MapId
		if (type.equals("CICSMAP"))
		    dsId = extraId;

		// The same resources list is handed over on every row, and the returned entry receives the
		// extra info and access type set below.
		DmhResourceUsedInfo resource = DmhResourceUsedInfo.getResourceUsedInfo(resources, 0, typeId, cuId, dsId, name, type);

		// The map ID and table ID are kept as extra info because, for both, the node ID differs
		// from data_store_id: map rows have data_store_id 0, and table rows carry the SQL table's
		// related_id.
		if (type.equals("CICSMAP"))
		    resource.setExtraInfo("MapId", extraId);
		else if (type.equals("SQLTABLE"))
		    resource.setExtraInfo("DB2TableId", extraId);

		// modified_flag is 'T' for writes, 'F' for reads, ' ' for static file definitions, '?' for
		// unknown record instructions, and empty for other transfer types, as produced by
		// getDataStoreUse4CUsQuery.
		resource.setAccessType(modified);
	    }

	    // Draw the nodes and relationships
	    Iterator i = resources.iterator();
	    // Second phase: one node per resource, then its link.
	    while (i.hasNext()) {

		DmhResourceUsedInfo resource = (DmhResourceUsedInfo) i.next();
		String name = resource.name;
		String type = resource.dataStoreType;
		int cuId = resource.cuId;
		int dsId = resource.dsId;
		int ruId = 0;

		// SQL tables reuse a node of type 39 with the same table ID that is already in the
		// diagram, so a table is drawn once even when several compile units use it.
		if (type.equals("SQLTABLE")) {
		    int tableId = resource.getExtraInfoInt("DB2TableId");
		    node = getDiagram().getNodeById(39, tableId);
		    if (node == null) {
			node = new DmhPersistentDiagramNode(DmhComponentType.ID_DB2_TABLE, tableId, name);
		    }
		} else {
		    // Other stores are shared through datastores, keyed by type and name, so a "CICSFILE"
		    // named "ACCTS" used by two compile units becomes one node built with the first unit's
		    // cuId. Map keys also append dsId, which for maps was replaced by the map ID, giving
		    // "CICSMAP_MAP1_42" for map 42.
		    String key = type + "_" + name;
		    if (type.equals("CICSMAP")) {
			// CICSMAP requires a DataStoreID appended to the key to avoid duplicate rectangles from being drawn
			key = key + "_" + dsId;
		    }

		    node = (DmhPersistentDiagramNode) datastores.get(key);
		    if (node == null) {
			if (type.equals("CICSMAP")) {
			    int mapId = resource.getExtraInfoInt("MapId");
			    node = new DmhPersistentDiagramNode(DmhComponentType.ID_BMS_MAP_DEFINITION, mapId, 0, name);
			} else {
			    node = new DmhPersistentDiagramNode(DmhComponentType.ID_DATA_STORE, cuId, dsId, name);
			}
			datastores.put(key, node);
		    }

		    // Stores of type "CICSFILE" get a fixed node type; every other store records its type
		    // code on the node.
		    if (type.equals("CICSFILE")) {
			node.setNodeType(DmhINode.TYPE_CICS_FILE1);
		    } else {
			node.setDataStoreType(type);
		    }
		}

		// Both ends default to no arrow; a resource that is both read and updated gets arrows at
		// both ends.
		int srcEnd = DmhPersistentDiagram.REL_END_NONE;
		int trgEnd = DmhPersistentDiagram.REL_END_NONE;
		if ((resource != null) && (resource.isRead)) {
		    srcEnd = DmhPersistentDiagram.REL_END_ARROW;
		}
		if ((resource != null) && (resource.isUpdated)) {
		    trgEnd = DmhPersistentDiagram.REL_END_ARROW;
		}

		getDiagram().addNode(node);

		if (connectToRU) {
		    // The run-unit-to-compile-unit mapping is queried once, on the first resource, and
		    // reused for the rest. cuSQL follows target_cu_id, so the "IN (SELECT ...)" text built
		    // by addDataStoreUse4RUs fits here.
		    if (rsa == null) {
			String ruSQL = "SELECT DISTINCT ruc.run_unit_id, ruc.target_cu_id as comp_unit_id "
				+ "FROM $(SCHEMA).dmh_run_unit_cntnt ruc WHERE ruc.target_cu_id <> 0 AND ruc.target_cu_id " + cuSQL;
			rsa = DmhResultSetArray.create(ruSQL);
		    }

		    rsa.beforeFirst();
		    // Every run unit containing this compile unit gets a link, and each node returned by
		    // getNodesById for that run unit ID is linked.
		    while (rsa.next()) {
			int ruId1 = rsa.getInt("run_unit_id");
			int cuId1 = rsa.getInt("comp_unit_id");

			if (cuId1 == cuId) {
			    List ruNodes = getDiagram().getNodesById(5, ruId1);
			    if (ruNodes != null) {
				Iterator j = ruNodes.iterator();
				while (j.hasNext()) {
				    DmhPersistentDiagramNode ruNode = (DmhPersistentDiagramNode) j.next();
				    getDiagram().addRel(ruNode, srcEnd, node, trgEnd);
				}
			    }
			}
		    }
		} else {
		    // Without connectToRU the link starts at the compile unit node of type 1; a store
		    // whose compile unit is not in the diagram still gets a node, but no link.
		    DmhPersistentDiagramNode cuNode = getDiagram().getNodeById(1, cuId);
		    if (cuNode != null) {
			getDiagram().addRel(cuNode, srcEnd, node, trgEnd);
		    }
		}

	    }

	} finally {
	    if (rs != null) {
		rs.close();
	    }
	}
    }

    /**
     * Rewrites a run-unit predicate into the "IN (SELECT DISTINCT ...)" form that
     * getDataStoreUse4CUsQuery recognises. The prefix is inserted at index 0 after the select is
     * built, producing "IN (SELECT DISTINCT ruc.target_cu_id as comp_unit_id FROM ... WHERE
     * ruc.run_unit_id " + ruSQL + ")".
     */
    protected void addDataStoreUse4RUs(String ruSQL) {
	StringBuffer cuSQL = new StringBuffer();

	cuSQL.append("SELECT DISTINCT ruc.target_cu_id as comp_unit_id");
	cuSQL.append(" FROM $(SCHEMA).dmh_run_unit_cntnt ruc");
	cuSQL.append(" WHERE ruc.run_unit_id ");
	cuSQL.append(ruSQL);
	cuSQL.insert(0, "IN (");
	cuSQL.append(")");

	// Passing true links each store to the run units instead of to compile unit nodes.
	addDataStoreUse4CUs(cuSQL.toString(), true);
    }

    /**
     * Adds a node for each PSB used by a transaction of the selected run units and joins it to its
     * run unit node with a plain line, with no arrow at either end.
     */
    protected void addPSB4IMSTransactions(String ruSQL) {

	DmhResultSet rs = null;

	try {
	    DmhPersistentDiagramNode node = null;

	    rs = DmhDatabase.executeQuery(getPSBs4RUs(ruSQL));
	    rs.setAutoTrim(true);

	    while (rs.next()) {
		int ruId = rs.getInt("run_unit_id");
		String psbname = rs.getString("psbname");
		int psbId = rs.getInt("psb_id");

		node = new DmhPersistentDiagramNode(DmhComponentType.ID_IMS_PSB, psbId, psbname);
		getDiagram().addNode(node);

		// Get the Run Unit node.
		DmhPersistentDiagramNode ruNode = getDiagram().getNodeById(5, ruId);

		if (ruNode != null) {
		    getDiagram().addRel(ruNode, DmhPersistentDiagram.REL_END_NONE, node, DmhPersistentDiagram.REL_END_NONE);
		}
	    }

	} finally {
	    if (rs != null) {
		rs.close();
	    }
	}
    }

    /**
     * The column aliases are the names addBatchJobsAndTransactions4RUs reads, and both halves of
     * the UNION must return them in the same order and types.
     */
    protected String getBatchJobsAndTransactions4RUsQuery(String ruSQL) {

	StringBuffer sql = new StringBuffer();

	sql.append("SELECT DISTINCT");
	sql.append("  js.run_unit_id");
	sql.append(", bj.batch_job_name as name");
	sql.append(", bj.batch_job_id as id");
	sql.append(", 'B' as type");
	sql.append(", js.ru_name as run_unit_name");
	sql.append(", js.executable_name as exe_name");

	// Get the RU (if it exists) that would be executed
	// Having this allows the EXE nodes to be non-hyperlinked in the diagram
	sql.append(", VALUE(ru1.run_unit_id, -1) as exe_ru_id");

	sql.append(" FROM $(SCHEMA).dmh_batch_job bj ");

	sql.append(", (SELECT eps_js.ep_symbol AS executable_name, js.batch_job_id, ru.run_unit_id, eps_ru.ep_symbol AS ru_name, ru.site_id, js.ep_symbol_id ");
	sql.append("FROM $(SCHEMA).dmh_job_step js ");
	sql.append("JOIN $(SCHEMA).dmh_ep_symbol eps_js ON eps_js.ep_symbol_id = js.ep_symbol_id ");
	sql.append("JOIN $(SCHEMA).dmh_invoke_ru rui ON rui.batch_job_id = js.batch_job_id AND rui.job_step_seq = js.job_step_seq ");
	sql.append("JOIN $(SCHEMA).dmh_run_unit ru ON ru.run_unit_id = rui.run_unit_id ");
	sql.append("JOIN $(SCHEMA).dmh_ep_symbol eps_ru ON eps_ru.ep_symbol_id = ru.ep_symbol_id ) js");
	// The left outer join keeps job steps whose executable symbol has no run unit at the same
	// site; VALUE then yields -1 for them.
	sql.append("  LEFT OUTER JOIN $(SCHEMA).dmh_run_unit ru1 ON ru1.site_id = js.site_id AND ru1.ep_symbol_id = js.ep_symbol_id");

	sql.append(" WHERE bj.batch_job_id = js.batch_job_id ");
	sql.append(" AND js.run_unit_id ");
	sql.append(ruSQL);

	// Transactions have no job step, so they supply empty names and -1, which keeps them out of
	// the executable-node branch.
	sql.append(" UNION ");

	sql.append(" SELECT DISTINCT");
	sql.append("   tran.run_unit_id");
	sql.append(",  tran.transaction_name as name");
	sql.append(", tran.transaction_id as id");
	sql.append(", tran.region_type_cd as type");
	sql.append(", '' as run_unit_name");
	sql.append(", '' as exe_name");
	sql.append(", -1 as exe_ru_id");

	sql.append(" FROM $(SCHEMA).dmh_transaction tran");

	sql.append(" WHERE tran.run_unit_id ");
	sql.append(ruSQL);

	sql.append(" ORDER BY type, name");

	return sql.toString();

    }

    /**
     * Returns the buffer itself; addCUHierarchy4RunUnits converts it with toString.
     */
    protected StringBuffer getCUHierarchy4RunUnitsQuery(String ruSQL) {

	StringBuffer sql = new StringBuffer();

	sql.append(" SELECT DISTINCT ");
	sql.append("   ru.run_unit_id");
	sql.append(",  eps_ru.ep_symbol AS name");
	sql.append(",  ruc.target_cu_id ");
	sql.append(",  ruc.caller_cu_id ");
	sql.append(",  ruc.level ");
	sql.append(",  eps_ruc.ep_symbol AS transfer_target");
	sql.append(",  rtype.resolve_type_id ");
	sql.append(",  SUBSTR(rtype.description, 1, 40) as description ");

	sql.append(" FROM $(SCHEMA).dmh_run_unit_cntnt ruc ");

	sql.append(" JOIN $(SCHEMA).dmh_ep_symbol eps_ruc ON eps_ruc.ep_symbol_id = ruc.ep_symbol_id");

	sql.append(" JOIN $(SCHEMA).dmh_run_unit ru ON ru.run_unit_id = ruc.run_unit_id ");
	sql.append(" JOIN $(SCHEMA).dmh_ep_symbol eps_ru ON eps_ru.ep_symbol_id = ru.ep_symbol_id");

	sql.append(" JOIN $(SCHEMA).dmh_resolve_type rtype ON rtype.resolve_type_id = ruc.resolve_type_id ");

	sql.append(" WHERE ru.run_unit_id ");
	sql.append(ruSQL);

	// With hide utilities on, rows of resolve type 1 are dropped before they reach the placeholder
	// renumbering.
	if (isHideUtilities()) {
	    sql.append(" AND ruc.resolve_type_id <> 1");
	}

	sql.append(" ORDER BY name, level, transfer_target, target_cu_id ");

	return sql;
    }

    /**
     * Unions four selects over the compile units chosen by cuSQL: static data stores, stores used
     * through data records, SQL tables, and maps sent or received. Each branch yields the same
     * seven columns that addDataStoreUse4CUs reads.
     */
    protected String getDataStoreUse4CUsQuery(String cuSQL) {

	StringBuffer sql = new StringBuffer();

	// The CU SQL is either an IN with a sub select or a condition on the CUID
	// If it's an IN, the sub select is used as the table cu of matching compile units
	// Otherwise the condition is wrapped in a sub select on the compile units
	if ((cuSQL.indexOf("IN (") == 0) && (cuSQL.indexOf("SELECT DISTINCT") > -1)) {
	    // substring(2) strips the leading "IN", so "IN (SELECT ...)" becomes ", (SELECT ...) AS
	    // cu(comp_unit_id) ", a derived table joined into every branch.
	    cuSQL = ", " + cuSQL.substring(2) + " AS cu(comp_unit_id) ";
	} else {
	    // For example, cuSQL "= 7" becomes ", (SELECT comp_unit_id FROM $(SCHEMA).dmh_compile_unit
	    // WHERE comp_unit_id = 7) AS cu(comp_unit_id) ".
	    cuSQL = ", (SELECT comp_unit_id FROM $(SCHEMA).dmh_compile_unit WHERE comp_unit_id " + cuSQL + ") AS cu(comp_unit_id) ";
	}
	// cuWhere stays empty and is appended to each branch, adding no condition.
	String cuWhere = "";

	// Static CICS Files
	sql.append(" SELECT DISTINCT ds.comp_unit_id, ds.data_store_id, ds.data_store_name, ' ' as modified_flag, "
		+ "ds.data_store_type_cd, '' as extra, 0 as extraId");
	// Static definitions report a single space as modified_flag, so they carry no read or write.
	sql.append(" FROM $(SCHEMA).dmh_data_store ds");
	sql.append(cuSQL);
	sql.append(" WHERE ds.comp_unit_id = cu.comp_unit_id ");
	sql.append(" AND ds.data_store_type_cd <> 'CICSMAP'");
	sql.append(cuWhere);

	sql.append(" UNION");

	// Data stores accessed through data records
	sql.append(" SELECT DISTINCT rdata.comp_unit_id, rdata.data_store_id, ds.data_store_name");
	// Writing instructions map to 'T' and reading ones to 'F'; any other instruction gives '?'.
	sql.append(", CASE rdata.instruction");
	sql.append(" WHEN 'WRITE'       THEN 'T'");
	sql.append(" WHEN 'WRITEFROM'   THEN 'T'");
	sql.append(" WHEN 'REWRITE'     THEN 'T'");
	sql.append(" WHEN 'REWRITEFROM' THEN 'T'");
	sql.append(" WHEN 'GET'         THEN 'F'");
	sql.append(" WHEN 'PUT'         THEN 'T'");
	sql.append(" WHEN 'DLET'        THEN 'T'");
	sql.append(" WHEN 'ISRT'        THEN 'T'");
	sql.append(" WHEN 'REPL'        THEN 'T'");
	sql.append(" WHEN 'LOAD'        THEN 'T'");
	sql.append(" WHEN 'READ'        THEN 'F'");
	sql.append(" WHEN 'READINTO'    THEN 'F'");
	sql.append(" WHEN 'READPTR'     THEN 'F'");
	sql.append(" WHEN 'GN'          THEN 'F'");
	sql.append(" WHEN 'GHN'         THEN 'F'");
	sql.append(" WHEN 'GNP'         THEN 'F'");
	sql.append(" WHEN 'GHNP'        THEN 'F'");
	sql.append(" WHEN 'GU'          THEN 'F'");
	sql.append(" WHEN 'GHU'         THEN 'F'");
	sql.append(" WHEN 'POS'         THEN 'F'");
	sql.append(" ELSE '?'");
	sql.append(" END as modified_flag");
	sql.append(", ds.data_store_type_cd, '' as extra, 0 as extraId");
	sql.append(" FROM $(SCHEMA).dmh_data_record rdata");
	sql.append("    , $(SCHEMA).dmh_data_store ds");
	sql.append(cuSQL);
	sql.append(" WHERE ds.comp_unit_id = rdata.comp_unit_id");
	sql.append("   AND ds.data_store_id = rdata.data_store_id");
	sql.append("   AND ds.data_store_type_cd <> 'CICSMAP'");
	sql.append("   AND rdata.comp_unit_id = cu.comp_unit_id");
	sql.append(cuWhere);

	sql.append(" UNION");

	// SQL Table
	sql.append(" SELECT DISTINCT cudata.comp_unit_id, cudata.related_id as data_store_id, symt.symbol_text as data_store_name, "
		+ "cudata.modified_flag, 'SQLTABLE' as data_store_type_cd, '' as extra, sqlt.db2_table_id as extraId ");
	// Only data-use rows of component type 15 whose SQL table has declare_flag 'N' or 'B' are
	// kept, and the table ID goes out as extraId.
	sql.append(" FROM $(SCHEMA).dmh_cu_data_use cudata");
	sql.append("    , $(SCHEMA).dmh_sql_table sqlt");
	sql.append("     JOIN $(SCHEMA).dmh_symbol symt ON symt.symbol_id = sqlt.fullname_sym_id ");
	sql.append(cuSQL);
	sql.append(" WHERE cudata.comp_unit_id = sqlt.comp_unit_id");
	sql.append("   AND cudata.cmpnt_type_id = ");
	sql.append(15);
	sql.append("   AND sqlt.sql_table_id = cudata.related_id");
	sql.append("   AND sqlt.declare_flag IN ('N', 'B')");
	sql.append("   AND cudata.comp_unit_id = cu.comp_unit_id");
	sql.append(cuWhere);

	sql.append(" UNION");

	// CICS Maps sent or received through control transfers
	sql.append(" SELECT xfer.comp_unit_id, 0 AS data_store_id, map.map_name as data_store_name, "
		+ "CASE WHEN xfer.transfer_type = 'SMAP' THEN 'T' WHEN xfer.transfer_type = 'RMAP' THEN 'F' ELSE '' END as modified_flag, "
		+ "'CICSMAP' as data_store_type_cd, mapset.mapset_name as extra, map.map_id as extraId");
	// Map rows carry data_store_id 0 and the map ID in extraId; 'SMAP' transfers give 'T' and
	// 'RMAP' transfers give 'F'.
	sql.append(" FROM $(SCHEMA).dmh_control_xfer xfer");
	sql.append(" JOIN $(SCHEMA).dmh_actual_parm ap ON ap.comp_unit_id = xfer.comp_unit_id AND ap.xfer_id = xfer.xfer_id AND ap.xfer_seq = xfer.xfer_seq");
	sql.append(" JOIN $(SCHEMA).dmh_map map ON map.map_id = ap.related_id AND ap.cmpnt_type_id = ");
	sql.append(13);
	sql.append(" JOIN $(SCHEMA).dmh_mapset mapset ON mapset.mapset_id = map.mapset_id");
	sql.append(cuSQL);
	sql.append(" WHERE xfer.comp_unit_id = cu.comp_unit_id ");
	sql.append(cuWhere);

	// Sorting by type and name keeps each store's rows together for the resource collection.
	sql.append(" ORDER BY data_store_type_cd, data_store_name, comp_unit_id");

	return sql.toString();
    }

    /**
     * Joins the selected run units' transactions to their PSBs for addPSB4IMSTransactions.
     */
    protected String getPSBs4RUs(String ruSQL) {

	StringBuffer sql = new StringBuffer();

	sql.append("SELECT DISTINCT");
	sql.append("  trans.run_unit_id ");
	sql.append(", psb.psbname");
	sql.append(", psb.psb_id");

	sql.append(" FROM $(SCHEMA).dmh_transaction trans");
	sql.append(", $(SCHEMA).dmh_ims_psb psb");

	sql.append(" WHERE");
	sql.append("     trans.run_unit_id ");
	sql.append(ruSQL);

	sql.append(" AND trans.psb_id = psb.psb_id");

	return sql.toString();

    }

    // Gives each placeholder (target_cu_id 0 or 1) a unique negative ID per run unit, resolve type and name

    private void setCompUnitIdsForPlaceholders(DmhResultSetArray rsa) {
	// The two dummy entries take indexes 0 and 1, so the first real key lands at index 2 and every
	// placeholder ID is -2 or lower, never 0 or -1.
	ArrayList utilNames = new ArrayList();
	utilNames.add("dummy1"); // Set dummy values in the ArrayList so we can start with index + 1
	utilNames.add("dummy2");

	rsa.beforeFirst();
	while (rsa.next()) {
	    int cuId = rsa.getInt("target_cu_id");
	    int ruId = rsa.getInt("run_unit_id");
	    String cuName = rsa.getString("transfer_target");
	    int resolveTypeId = rsa.getInt("resolve_type_id");
	    int level = rsa.getInt("level");
	    String resolveType = rsa.getString("description");
	    Integer key = new Integer(cuId);

	    int callerId = rsa.getInt("caller_cu_id");

	    // Only target IDs 0 and 1 are placeholders; all other rows keep their IDs.
	    if ((cuId == 1) || (cuId == 0)) {
		// For example, run unit 10, resolve type 1 and name "UTIL" give key "10_1_UTIL". The first
		// such key becomes -2, the next distinct key -3, and a repeat of "10_1_UTIL" reuses -2.
		String key1 = "" + ruId + "_" + resolveTypeId + "_" + cuName;
		int utilNameId = utilNames.indexOf(key1);

		if (utilNameId == -1) {
		    utilNames.add(key1);
		    utilNameId = utilNames.indexOf(key1);
		}
		// The new ID is written back into the cached array, which the node and link passes read
		// after rewinding.
		rsa.setInt("target_cu_id", -utilNameId);
	    }
	}

    }

    /**
     * Read by getCUHierarchy4RunUnitsQuery, so the flag must be set before the hierarchy query is
     * built.
     */
    public boolean isHideUtilities() {
	return isHideUtilities;
    }

    public void setHideUtilities(boolean isHideUtilities) {
	this.isHideUtilities = isHideUtilities;
    }

}
