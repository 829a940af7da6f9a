/*
 * Builds a diagram of how transactions pass control to one another, for a single transaction, a
 * CICS group or an application. addNodesAndRels chooses a getTransactionFlow4* method by the
 * component's type id. Each of those methods gathers starting transaction names and hands them to
 * getTransactionFlow4Transactions. That method loads every transfer in the region, links the
 * TransactionFlowInfo objects to their callers and targets, and keeps only those connected to the
 * starting names. The resulting map then drives node and edge creation, PSB and data store
 * additions, and finally the run-unit-to-target edges. TransactionFlowInfo objects share state
 * through their callers sets and transferInfo lists, so setCallers and setTargets must run before
 * those fields are read.
 */
package com.ibm.dmh.graph;

import com.ibm.dmh.model.DmhComponentApplication;
import com.ibm.dmh.model.DmhComponentCicsGroup;
import com.ibm.dmh.model.DmhComponentProgram;
import com.ibm.dmh.model.DmhComponentTransaction;
import com.ibm.dmh.model.DmhComponentType;
import com.ibm.dmh.model.DmhDatabase;
import com.ibm.dmh.model.DmhResultSet;
import com.ibm.dmh.util.DmhLog;
import com.ibm.dmh.util.DmhMessageText;
import com.ibm.wsaa.util.OrderedMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The constructors only store the component; the component's type id decides later which query
 * path addNodesAndRels takes.
 */
public class DmhTransactionDiagram extends DmhAssetDiagram
{
   /**
    * Guards initialize so that its one-time work runs at most once per instance.
    */
   private boolean initialized = false;
   /**
    * Null means not yet decided; isShowDataStores fills it from the request on first use, or
    * setShowDataStores sets it directly.
    */
   private Boolean showDataStores;
   private DmhPersistentDiagramNode tranNode = null;

   public DmhTransactionDiagram(DmhComponentApplication app) {
      setComponent(app);
   }

   public DmhTransactionDiagram(DmhComponentCicsGroup group) {
      setComponent(group);
   }

   public DmhTransactionDiagram(DmhComponentTransaction transaction) {
      setComponent(transaction);
   }

   /**
    * Fills the diagram in a fixed order: transaction and run-unit nodes with their edges, then PSB
    * and data store additions keyed by run unit ids, then edges from run units to transfer
    * targets. The last step needs the run-unit nodes created in the first step.
    */
   protected void addNodesAndRels() {
      DmhPersistentDiagramNode ruNode = null;
      DmhPersistentDiagramNode tranNode = null;
      OrderedMap transactions = null;

      // Type ids 6 and 29 are both handled as a single transaction, 33 as a CICS group and 26 as
      // an application.
      if (getComponent().getType().getId() == 6 ||
          getComponent().getType().getId() == 29) {
         DmhComponentTransaction trans = (DmhComponentTransaction) getComponent();
         transactions = getTransactionFlow4Transaction(trans);
      } else if (getComponent().getType().getId() == 33) {
         DmhComponentCicsGroup group = (DmhComponentCicsGroup) getComponent();
         transactions = getTransactionFlow4Group(group);
      } else if (getComponent().getType().getId() == 26) {
         DmhComponentApplication app = (DmhComponentApplication) getComponent();
         transactions = getTransactionFlow4Application(app);
      }

      // The logging loop consumes this iterator, which is why a fresh one is taken before nodes
      // are built.
      Iterator i = transactions.values().iterator();
      if (DmhLog.isEnabled) {
         DmhLog.write("Dump transaction info:");
         while (i.hasNext()) {
            DmhLog.write(" txInfo=" + i.next());
         }
      }

      // Existing nodes are looked up under the diagram component's type (29 if the component is
      // 29, otherwise 6), while new nodes take each info's own cmpntTypeId from its region type.
      int cmpntTypeId = 6;
      if (getComponent().getType().getId() == 29) {
         cmpntTypeId = 29;
      }

      i = transactions.values().iterator();
      while (i.hasNext()) {
         TransactionFlowInfo t = (TransactionFlowInfo) i.next();

         // Reuses a node already in the diagram for this type and id rather than adding a second
         // one.
         tranNode = getDiagram().getNodeById(cmpntTypeId,t.transactionId);
         if (DmhLog.isEnabled) DmhLog.write("tranNode=" + tranNode);
         if (tranNode == null) {
            tranNode = new DmhPersistentDiagramNode(t.cmpntTypeId, t.transactionId,
                                                    t.name);
            getDiagram().addNode(tranNode);
         }

         // A zero run unit id gets no run-unit node and no edge, so this transaction's transfers
         // draw no edges later.
         if (t.runUnitId != 0) {
            ruNode = new DmhPersistentDiagramNode(DmhComponentType.ID_RUN_UNIT,
                                                  t.runUnitId, t.runUnitName);
            getDiagram().addNode(ruNode);

            // The edge goes from the transaction to its run unit, with the arrow at the run-unit
            // end.
            getDiagram().addRel(tranNode, DmhPersistentDiagram.REL_END_NONE, ruNode,
                                DmhPersistentDiagram.REL_END_ARROW);
         }
      }

      // Create a SQL statement that will identify the run units linked to the
      // transactions
      StringBuffer ruSQL = new StringBuffer();
      // For a transaction or application, the clause is a literal id list: run units 12 and 40
      // give "12, 40", and after wrapping "IN(12, 40)". For a group it is a subquery over the
      // group's type-6 resources, so it is never empty.
      if (getComponent().getType().getId() != 33) {
         i = transactions.values().iterator();
         while (i.hasNext()) {
            TransactionFlowInfo t = (TransactionFlowInfo) i.next();

            if (ruSQL.length() > 0) ruSQL.append(", ");
            ruSQL.append(t.runUnitId);
         }
      } else {
         ruSQL.append("SELECT DISTINCT").append(" trans.run_unit_id")
              .append(" FROM $(SCHEMA).dmh_cics_group_res res")
              .append(", $(SCHEMA).dmh_transaction trans")
              .append(" WHERE")
              .append("     res.cmpnt_type_id = 6")
              .append(" AND res.related_id_1 = trans.transaction_id")
              .append(" AND res.group_id = "+getComponent().getKey().getId1());
      }

      // The clause is empty only when a non-group component yielded no transactions; in that case
      // no PSB or data store work is done.
      if (ruSQL.length() > 0) {
         if (ruSQL.length() > 0) {
            ruSQL.insert(0, "IN(");
            ruSQL.append(")");
         }

         addPSB4IMSTransactions(ruSQL.toString());

         // Data stores are added when the "ds" URL parameter is absent or nonzero. For example, a
         // missing "ds" or "ds=1" adds them, while "ds=0" skips them. This reads "ds", not the
         // "showDS" option behind isShowDataStores.
         if (getRequest().getUrlParameterString("ds").length() == 0 ||
             getRequest().getUrlParameterInt("ds") != 0) {
            addDataStoreUse4RUs(ruSQL.toString());
         }
      }

      // Must come after the node loop, because it finds run-unit nodes by id and draws no edge
      // when none exists.
      addTransactionFlowRelationships(transactions, cmpntTypeId);
   }

   /**
    * For each transaction, draws an arrow from its run-unit node to each transfer target. Targets
    * already in the diagram are reused; otherwise a node is created.
    */
   private void addTransactionFlowRelationships(OrderedMap transactions, int cmpntTypeId)
   {
      Iterator i = transactions.values().iterator();
      while (i.hasNext()) {
         TransactionFlowInfo t = (TransactionFlowInfo) i.next();

         if (DmhLog.isEnabled) DmhLog.write("t="+t);

         // Looks up the node with type 5 and this transaction's run unit id; null when no such
         // node was added, which suppresses the edges but not the target nodes.
         DmhPersistentDiagramNode ruNode = getDiagram().getNodeById(5, t.runUnitId);

         for (int j = 0; j < t.getTransferCount(); j++) {
            // Find the destination transaction
            TransactionFlowInfo transferInfo = t.getTransferInfo(j);

            DmhPersistentDiagramNode targetNode = null;
            // A null info means setTargets found no transaction of that name in the map. A
            // non-link placeholder with id 0 and the raw target name is added, a new one for each
            // such transfer.
            if (transferInfo == null) {
               targetNode = new DmhPersistentDiagramNode(t.cmpntTypeId, 0, t.getTransferName(j));
               targetNode.setLink(false);
               getDiagram().addNode(targetNode);
            } else {
               targetNode = getDiagram().getNodeById(t.cmpntTypeId, transferInfo.transactionId);
               if (targetNode == null) {
                  targetNode = new DmhPersistentDiagramNode(t.cmpntTypeId,
                                                            transferInfo.transactionId,
                                                            transferInfo.name);
                  getDiagram().addNode(targetNode);
               }
            }

            if (ruNode != null && targetNode != null) {
               getDiagram().addRel(ruNode, DmhPersistentDiagram.REL_END_NONE, targetNode,
                                   DmhPersistentDiagram.REL_END_ARROW);
            }

            if (DmhLog.isEnabled) DmhLog.write("ruNode=" + ruNode + " targetNode=" + targetNode);
         }
      }
   }

   // Business logic methods

   public String getActionText() {
      // The text describes the program type, whatever the diagram's component type is.
      String type = DmhComponentType.PROGRAM.getDescription(getRequest());
      return DmhMessageText.getText("component_basic_diagram_link", type);
   }

   public String getPageTitle() {
      String type = getComponent().getType().getDescription(getRequest());
      return DmhMessageText.getText("component_basic_diagram_title", type);
   }

   /**
    * Returns null when the name is not a key; callers use that null to mean the name is not a
    * known transaction.
    */
   TransactionFlowInfo getTransaction(OrderedMap transactions, String name)
   {
      return (TransactionFlowInfo) transactions.get(name);
   }

   /**
    * Collects transaction names from the application and every application in its closure, grouped
    * by region id. Each region's flow is computed separately and the results are merged.
    */
   OrderedMap getTransactionFlow4Application(DmhComponentApplication app)
   {
      // Determine the regions in the application
      Map namesByRegion = new HashMap();

      StringBuffer sql = new StringBuffer();
      // Keeps components of types 29 and 6 only; DISTINCT stops the same name and region pair from
      // being listed twice.
      sql.append("SELECT DISTINCT")
         .append("  trans.transaction_name")
         .append(", trans.region_id")
         .append(" FROM")
         .append("  $(SCHEMA).dmh_appl_closure appc")
         .append(", $(SCHEMA).dmh_appl_cmpnt   appcmpnt")
         .append(", $(SCHEMA).dmh_transaction trans")
         .append(" WHERE")
         .append("     appc.application_id = ?")
         .append(" AND appc.descend_appl_id = appcmpnt.application_id")
         .append(" AND appcmpnt.cmpnt_type_id IN (29, 6)")
         .append(" AND appcmpnt.related_id_1 = trans.transaction_id");

      DmhResultSet rs = null;

      try {
         rs = DmhDatabase.executeReusableQuery(sql.toString(), app.getKey().getId1());
         rs.setAutoTrim(true);
         while (rs.next()) {
            String name = rs.getString("transaction_name");
            int id = rs.getInt("region_id");
            // Lists are keyed by boxed region id; the first name seen for a region creates its
            // list.
            List names = (List) namesByRegion.get(new Integer(id));
            if (names == null) {
               names = new ArrayList();
               namesByRegion.put(new Integer(id), names);
            }

            names.add(name);
         }
      } finally {
         if (rs != null) rs.close();
      }

      OrderedMap transactionFlows = new OrderedMap();
      // HashMap iteration order is unspecified, so regions are processed in no fixed order.
      Iterator i = namesByRegion.keySet().iterator();
      while (i.hasNext()) {
         Integer regionId = (Integer) i.next();
         List names = (List) namesByRegion.get(regionId);
         // Each region triggers a full region query, so an application spanning N regions runs N
         // flow queries.
         transactionFlows.putAll(getTransactionFlow4Transactions(regionId.intValue(), names));
      }

      return transactionFlows;
   }

   /**
    * Starts the flow from every type-6 resource in the group. The region comes from the group
    * itself, not from the transactions.
    */
   OrderedMap getTransactionFlow4Group(DmhComponentCicsGroup group)
   {
      List names = new ArrayList();

      StringBuffer sql = new StringBuffer();
      sql.append("SELECT")
         .append(" trans.transaction_name")
         .append(" FROM")
         .append("  $(SCHEMA).dmh_cics_group_res res")
         .append(", $(SCHEMA).dmh_transaction trans")
         .append(" WHERE")
         .append("     res.group_id = ?")
         .append(" AND res.cmpnt_type_id = 6")
         .append(" AND res.related_id_1 = trans.transaction_id");

      DmhResultSet rs = null;

      try {
         rs = DmhDatabase.executeReusableQuery(sql.toString(), group.getKey().getId1());
         rs.setAutoTrim(true);
         while (rs.next()) {
            String name = rs.getString("transaction_name");
            names.add(name);
         }
      } finally {
         if (rs != null) rs.close();
      }

      return getTransactionFlow4Transactions(group.getRegion().getKey().getId1(), names);
   }

   /**
    * Starts the flow from every transaction in the given transaction's region, sorted by name, so
    * the result covers the whole region.
    */
   OrderedMap getTransactionFlow4Region(DmhComponentTransaction trans)
   {
      // Get a list of transaction names for the region
      String sql = new StringBuffer()
         .append("SELECT transaction_name FROM $(SCHEMA).dmh_transaction WHERE region_id = ")
         .append(trans.getRegionId()).append(" ORDER BY 1")
         .toString();

      List names = new ArrayList();

      DmhResultSet rs = null;

      try {
         rs = DmhDatabase.executeQuery(sql);

         rs.setAutoTrim(true);
         while (rs.next()) {
            String name = rs.getString("transaction_name");
            names.add(name);
         }
      } finally {
         if (rs != null) rs.close();
      }

      return getTransactionFlow4Transactions(trans.getRegionId(), names);
   }

   /**
    * Loads every transaction in the region, with its run unit and each transfer target name, into
    * TransactionFlowInfo objects keyed by transaction name. Target names are then resolved to
    * objects. Callers are not set here.
    */
   OrderedMap getTransactionFlow4Region(int regionId)
   {
      // Get the control transfers for every transaction in the region
      String transferTypes = "'RTRN'";

      OrderedMap transactions = new OrderedMap();

      StringBuffer sql = new StringBuffer();

      // The region type is trimmed so the comparisons with "C" below match values stored with
      // padding. It decides whether the START branches are included.
      String regionType = DmhDatabase.executeReusableQueryForSingleString("SELECT region_type_cd FROM $(SCHEMA).dmh_online_region WHERE region_id = ?",new Object[]{new Integer(regionId)}, "C").trim();

      // First branch: RTRN transfers whose related id is a data item alias, resolved to a literal
      // through the literal-for-alias table. Figurative constants are excluded.
      sql.append("SELECT DISTINCT")
         .append("  tran.transaction_id")
         .append(", tran.transaction_name")
         .append(", tran.region_type_cd")
         .append(", eps_ru.ep_symbol AS run_unit_name")
         .append(", ru.run_unit_id")
         .append(", cu.comp_unit_id")
         .append(", cu.comp_unit_name")
         .append(", xfer.transfer_type")
         .append(", xfer.related_id")
         .append(", xfer.cmpnt_type_id")
         .append(", lit.literal_text AS target_tran_name")
         .append(" FROM ")
         .append("  $(SCHEMA).dmh_transaction tran")
         .append(", $(SCHEMA).dmh_run_unit ru")
         .append("  JOIN $(SCHEMA).dmh_ep_symbol eps_ru ON eps_ru.ep_symbol_id = ru.ep_symbol_id")
         .append(", $(SCHEMA).dmh_run_unit_cntnt ruc")
         .append(", $(SCHEMA).dmh_compile_unit cu")
         .append(", $(SCHEMA).dmh_control_xfer xfer")
         .append(", $(SCHEMA).dmh_lit_for_dea lit4dea")
         .append(", $(SCHEMA).dmh_literal lit")
         .append(" WHERE")
         .append("     tran.region_id = "+regionId)
         .append(" AND tran.run_unit_id = ru.run_unit_id")
         .append(" AND ru.run_unit_id = ruc.run_unit_id")
         .append(" AND ruc.target_cu_id = cu.comp_unit_id")
         .append(" AND cu.comp_unit_id = xfer.comp_unit_id")
         .append(" AND xfer.transfer_type IN ("+transferTypes+")")
         .append(" AND xfer.cmpnt_type_id = 2")
         .append(" AND xfer.comp_unit_id = lit4dea.comp_unit_id ")
         .append(" AND xfer.related_id = lit4dea.alias_id")
         .append(" AND lit4dea.literal_id = lit.literal_id")
         .append(" AND lit.literal_text NOT IN("+DmhComponentProgram.FIGURATIVE_CONSTANTS+")");
      // Second branch: RTRN transfers whose related id is itself the literal id, so no alias
      // lookup is needed.
      sql.append(" UNION")
         .append(" SELECT DISTINCT")
         .append("  tran.transaction_id")
         .append(", tran.transaction_name")
         .append(", tran.region_type_cd")
         .append(", eps_ru.ep_symbol AS run_unit_name")
         .append(", ru.run_unit_id")
         .append(", cu.comp_unit_id")
         .append(", cu.comp_unit_name")
         .append(", xfer.transfer_type")
         .append(", xfer.related_id")
         .append(", xfer.cmpnt_type_id")
         .append(", lit.literal_text AS target_tran_name")
         .append(" FROM ")
         .append("  $(SCHEMA).dmh_transaction tran")
         .append(", $(SCHEMA).dmh_run_unit ru")
         .append("  JOIN $(SCHEMA).dmh_ep_symbol eps_ru ON eps_ru.ep_symbol_id = ru.ep_symbol_id")
         .append(", $(SCHEMA).dmh_run_unit_cntnt ruc")
         .append(", $(SCHEMA).dmh_compile_unit cu")
         .append(", $(SCHEMA).dmh_control_xfer xfer")
         .append(", $(SCHEMA).dmh_literal lit")
         .append(" WHERE")
         .append("     tran.region_id = "+regionId)
         .append(" AND tran.run_unit_id = ru.run_unit_id")
         .append(" AND ru.run_unit_id = ruc.run_unit_id")
         .append(" AND ruc.target_cu_id = cu.comp_unit_id")
         .append(" AND cu.comp_unit_id = xfer.comp_unit_id")
         .append(" AND xfer.transfer_type IN ("+transferTypes+")")
         .append(" AND xfer.cmpnt_type_id = 12")
         .append(" AND xfer.related_id = lit.literal_id");
      // Third branch: every transaction in the region, with blank transfer columns. The outer
      // joins keep transactions that have no run unit or no transfers, and VALUE turns a missing
      // run unit name into an empty string.
      sql.append(" UNION")
         .append(" SELECT DISTINCT")
         .append("  tran.transaction_id")
         .append(", tran.transaction_name")
         .append(", tran.region_type_cd")
         .append(", VALUE(eps_ru.ep_symbol, '') AS run_unit_name")
         .append(", ru.run_unit_id")
         .append(", 0 AS comp_unit_id")
         .append(", '' AS comp_unit_name")
         .append(", '' AS transfer_type")
         .append(", 0 AS related_id")
         .append(", 0 AS cmpnt_type_id")
         .append(", '' AS target_tran_name")
         .append(" FROM ")
         .append("  $(SCHEMA).dmh_transaction tran")
         .append(" LEFT OUTER JOIN $(SCHEMA).dmh_run_unit ru ON ru.run_unit_id = tran.run_unit_id")
         .append(" LEFT OUTER JOIN $(SCHEMA).dmh_ep_symbol eps_ru ON eps_ru.ep_symbol_id = ru.ep_symbol_id")
         .append(" WHERE")
         .append("     tran.region_id = "+regionId);

      // Only the three START statement type ids are put into the IN list; it is built as "8127,
      // 8128, 8129".
      int STMT_TYPE_CICS_LINK = 8085;
      int STMT_TYPE_CICS_START = 8127;
      int STMT_TYPE_CICS_START_ATTACH = 8128;
      int STMT_TYPE_CICS_START_BREXIT = 8129;
      int STMT_TYPE_CICS_XCTL = 8160;

      int PHRASE_CICS_TRANSID = 510;

      StringBuffer cicsStmtTypes = new StringBuffer();
      cicsStmtTypes.append(STMT_TYPE_CICS_START)
                   .append(", ").append(STMT_TYPE_CICS_START_ATTACH)
                   .append(", ").append(STMT_TYPE_CICS_START_BREXIT);

      // Fourth branch, for region type "C" only: START statements whose TRANSID phrase names a
      // data item resolved through the alias table. These rows are tagged 'STRT'.
      if (regionType.equals("C")) {
      sql.append(" UNION")
         .append(" SELECT DISTINCT")
         .append("  tran.transaction_id")
         .append(", tran.transaction_name")
         .append(", tran.region_type_cd")
         .append(", eps_ru.ep_symbol AS run_unit_name")
         .append(", ru.run_unit_id")
         .append(", cu.comp_unit_id")
         .append(", cu.comp_unit_name")
         .append(", 'STRT' AS transfer_type")
         .append(", cdu.related_id")
         .append(", cdu.cmpnt_type_id")
         .append(", lit.literal_text as target_tran_name")
         .append(" FROM ")
         .append("  $(SCHEMA).dmh_transaction tran")
         .append(", $(SCHEMA).dmh_run_unit ru")
         .append("  JOIN $(SCHEMA).dmh_ep_symbol eps_ru ON eps_ru.ep_symbol_id = ru.ep_symbol_id")
         .append(", $(SCHEMA).dmh_run_unit_cntnt ruc")
         .append(", $(SCHEMA).dmh_compile_unit cu")
         .append(", $(SCHEMA).dmh_cu_stmt cs")
         .append(", $(SCHEMA).dmh_cu_data_use cdu")
         .append(", $(SCHEMA).dmh_lit_for_dea lit4dea")
         .append(", $(SCHEMA).dmh_literal lit")
         .append(" WHERE")
         .append("     tran.region_id = "+regionId)
         .append(" AND tran.run_unit_id = ru.run_unit_id")
         .append(" AND ru.run_unit_id = ruc.run_unit_id")
         .append(" AND ruc.target_cu_id = cu.comp_unit_id")
         .append(" AND cu.comp_unit_id = cs.comp_unit_id")
         .append(" AND cs.stmt_type_id IN ("+cicsStmtTypes+")")
         .append(" AND cs.comp_unit_id = cdu.comp_unit_id")
         .append(" AND cs.source_line_no = cdu.source_line_no")
         .append(" AND cs.verb_column_no = cdu.verb_column_no")
         .append(" AND cs.file_line_no = cdu.file_line_no")
         .append(" AND cdu.phrase_type_id = "+PHRASE_CICS_TRANSID) // from the TRANSID clause
         .append(" AND cdu.cmpnt_type_id = 2")
         .append(" AND cdu.comp_unit_id = lit4dea.comp_unit_id ")
         .append(" AND cdu.related_id = lit4dea.alias_id")
         .append(" AND lit4dea.literal_id = lit.literal_id")
         .append(" AND lit.literal_text NOT IN("+DmhComponentProgram.FIGURATIVE_CONSTANTS+")");
      }

      // Fifth branch, for region type "C" only: START statements whose TRANSID phrase is a literal
      // directly, also tagged 'STRT'.
      if (regionType.equals("C")) {
      sql.append(" UNION")
         .append(" SELECT DISTINCT")
         .append("  tran.transaction_id")
         .append(", tran.transaction_name")
         .append(", tran.region_type_cd")
         .append(", eps_ru.ep_symbol AS run_unit_name")
         .append(", ru.run_unit_id")
         .append(", cu.comp_unit_id")
         .append(", cu.comp_unit_name")
         .append(", 'STRT' AS transfer_type")
         .append(", cdu.related_id")
         .append(", cdu.cmpnt_type_id")
         .append(", lit.literal_text as target_tran_name")
         .append(" FROM ")
         .append("  $(SCHEMA).dmh_transaction tran")
         .append(", $(SCHEMA).dmh_run_unit ru")
         .append("  JOIN $(SCHEMA).dmh_ep_symbol eps_ru ON eps_ru.ep_symbol_id = ru.ep_symbol_id")
         .append(", $(SCHEMA).dmh_run_unit_cntnt ruc")
         .append(", $(SCHEMA).dmh_compile_unit cu")
         .append(", $(SCHEMA).dmh_cu_stmt cs")
         .append(", $(SCHEMA).dmh_cu_data_use cdu")
         .append(", $(SCHEMA).dmh_literal lit")
         .append(" WHERE")
         .append("     tran.region_id = "+regionId)
         .append(" AND tran.run_unit_id = ru.run_unit_id")
         .append(" AND ru.run_unit_id = ruc.run_unit_id")
         .append(" AND ruc.target_cu_id = cu.comp_unit_id")
         .append(" AND cu.comp_unit_id = cs.comp_unit_id")
         .append(" AND cs.stmt_type_id IN ("+cicsStmtTypes+")")
         .append(" AND cs.comp_unit_id = cdu.comp_unit_id")
         .append(" AND cs.source_line_no = cdu.source_line_no")
         .append(" AND cs.verb_column_no = cdu.verb_column_no")
         .append(" AND cs.file_line_no = cdu.file_line_no")
         .append(" AND cdu.phrase_type_id = "+PHRASE_CICS_TRANSID) // from the TRANSID clause
         .append(" AND cdu.cmpnt_type_id = 12")
         .append(" AND cdu.related_id = lit.literal_id");
      }

      // The ordering applies to the whole UNION, and UNION also drops rows that are identical
      // across branches.
      sql.append(" ORDER BY transaction_name, target_tran_name");

      DmhResultSet rs = null;

      try {
         rs = DmhDatabase.executeQuery(sql.toString());
         rs.setAutoTrim(true);
         while (rs.next()) {
            String regionTypeCd = rs.getString("region_type_cd");

            int transactionId = rs.getInt("transaction_id");
            String name = rs.getString("transaction_name");

            int runUnitId = rs.getInt("run_unit_id");
            String runUnitName = rs.getString("run_unit_name");

            String transferType = rs.getString("transfer_type");
            String transferName = rs.getString("target_tran_name");
            transferName = DmhDiagramBean.removeQuotes(transferName);

            // Region type "C" maps to 6 and "I" to 29; any other code leaves 0.
            int cmpntTypeId = 0;
            if (regionTypeCd.equals("C")) {
               cmpntTypeId = 6;
            } else if (regionTypeCd.equals("I")) {
               cmpntTypeId = 29;
            }

            // Create the transaction object if it doesn't already exist
            TransactionFlowInfo t = getTransaction(transactions, name);
            // The first row for a name creates the info with that row's ids and run unit; later
            // rows for the same name only add targets.
            if (t == null) {
               t = new TransactionFlowInfo(cmpntTypeId, transactionId, name,
                                           runUnitId, runUnitName);
               transactions.put(name, t);
            }

            // Rows with an empty target, such as those from the third branch, register the
            // transaction but add no transfer.
            if (t != null && transferName != null && transferName.length() > 0) {
               t.addTarget(transferType, transferName);
            }
         }
      } finally {
         if (rs != null) rs.close();
      }

      // Resolves each target name against this region's map; names not found stay null.
      setTargets(transactions);

      return transactions;
   }

   /**
    * Uses the transaction's name as the only starting point within its own region.
    */
   OrderedMap getTransactionFlow4Transaction(DmhComponentTransaction trans)
   {
      List names = new ArrayList();
      names.add(trans.getName());
      return getTransactionFlow4Transactions(trans.getRegionId(), names);
   }

   /**
    * Returns the part of the region's transaction graph reachable from the given names, following
    * transfers in either direction.
    */
   OrderedMap getTransactionFlow4Transactions(int regionId, List names)
   {
      if (DmhLog.isEnabled) {
         DmhLog.write("getTxnFlow4Txns starting.  regionId=" + regionId +
                      " names.size=" + names.size());
      }

      // The whole region is always loaded, even for a single starting name.
      OrderedMap all = getTransactionFlow4Region(regionId);

      if (DmhLog.isEnabled) DmhLog.write("Transaction flow for region is size=" + all.size());

      Set usedTransactions = new HashSet();
      List todo = new ArrayList();
      Iterator n = names.iterator();
      while (n.hasNext()) {
         String name = (String) n.next();
         TransactionFlowInfo info = getTransaction(all, name);
         todo.add(info);
         usedTransactions.add(info);
         if (DmhLog.isEnabled) DmhLog.write("starting tx name=" + name + " info=" + info);
      }

      // Callers must be set before the walk, since the walk follows caller links as well as
      // targets.
      setCallers(all);

      for (int i = 0; i < todo.size(); i++) {
         TransactionFlowInfo t = (TransactionFlowInfo) todo.get(i);
         if (t != null) {
            if (usedTransactions.contains(t) == false) {
               usedTransactions.add(t);
            }

            for (int j = 0; j < t.getTransferCount(); j++) {
               TransactionFlowInfo transferInfo = t.getTransferInfo(j);
               if (transferInfo != null) {
                  if (todo.contains(transferInfo) == false) {
                     todo.add(transferInfo);
                  }
               }
            }

            Set callers = t.getCallers();
            Iterator j = callers.iterator();
            while (j.hasNext()) {
               TransactionFlowInfo c = (TransactionFlowInfo) j.next();
               if (todo.contains(c) == false) {
                  todo.add(c);
               }
            }
         }
      }

      if (DmhLog.isEnabled) {
         DmhLog.write("Used transaction count=" + usedTransactions.size());
      }

      // Filtering by iterating `all` keeps all's order rather than the order in which the walk
      // reached each transaction.
      OrderedMap result = new OrderedMap();
      Iterator i = all.values().iterator();
      while (i.hasNext()) {
         TransactionFlowInfo t = (TransactionFlowInfo) i.next();
         if (usedTransactions.contains(t)) {
            result.put(t.name, t);
         }
      }

      // Re-resolves targets against the filtered map, so any target absent from the result becomes
      // null.
      setTargets(result);

      return result;
   }

   /**
    * Marks the instance initialized and logs the component; later calls return immediately.
    */
   void initialize() {
      if (initialized) return;

      initialized = true;

      if (DmhLog.isEnabled) DmhLog.write("component=" + getComponent());
   }

   /**
    * Always returns true once initialize has run.
    */
   public boolean isActionAvailable() {
      boolean result = false;

      initialize();

      result = true;

      if (DmhLog.isEnabled) DmhLog.write("isActionAvailable=" + result +
                                         " component=" + getComponent());
      return result;
   }

   public boolean isCachingEnabled() {
      return false;
   }

   /**
    * Reads the "showDS" URL parameter once and caches the result. An absent parameter means true;
    * otherwise any nonzero value means true, so "showDS=0" gives false.
    */
   public boolean isShowDataStores() {
      // See if the option was already determined
      if (showDataStores == null) {
         int value = 1; // TRUE
         if (getRequest().getUrlParameterString("showDS").length() > 0) {
            value = getRequest().getUrlParameterInt("showDS");
         }

         setShowDataStores(value != 0);
      }

      // return the current value of the option
      return showDataStores.booleanValue();
   }

   /**
    * Rebuilds each transaction's callers as the set of transactions with a transfer naming it.
    * Callers are identified by transfer name, so unresolved names still collect callers but no
    * transaction receives them.
    */
   void setCallers(OrderedMap all)
   {
      // Clear any existing callers
      Iterator i = all.values().iterator();
      while (i.hasNext()) {
         TransactionFlowInfo t = (TransactionFlowInfo) i.next();
         t.callers.clear();
      }

      // Repeated transfers from one caller to the same name add it once, since the sets are
      // HashSets.
      Map tx2callers = new HashMap();
      i = all.values().iterator();
      while (i.hasNext()) {
         TransactionFlowInfo t = (TransactionFlowInfo) i.next();

         for (int j = 0; j < t.getTransferCount(); j++) {
            String transferName = t.getTransferName(j);
            Set callers = (Set) tx2callers.get(transferName);
            if (callers == null) {
               callers = new HashSet();
               tx2callers.put(transferName, callers);
            }
            callers.add(t);
         }
      }

      i = all.values().iterator();
      while (i.hasNext()) {
         TransactionFlowInfo t = (TransactionFlowInfo) i.next();
         Set callers = (Set) tx2callers.get(t.name);
         // A transaction nobody names gets a null set here; getCallers replaces that null with an
         // empty set when read.
         t.callers = callers;
      }
   }

   /**
    * Stores the option as a Boolean so that null can keep meaning undecided in isShowDataStores.
    */
   public void setShowDataStores(boolean b) {
      if (b) {
         showDataStores = Boolean.TRUE;
      } else {
         showDataStores = Boolean.FALSE;
      }
   }

   /**
    * Points each transfer slot at the transaction of that name in the given map, or null if the
    * map has none. This overwrites any earlier resolution.
    */
   void setTargets(OrderedMap transactions)
   {
      Iterator i = transactions.values().iterator();
      while (i.hasNext()) {
         TransactionFlowInfo t = (TransactionFlowInfo) i.next();

         for (int j = 0; j < t.getTransferCount(); j++) {
            TransactionFlowInfo target = getTransaction(transactions, t.getTransferName(j));
            t.setTransferInfo(j, target);
         }
      }
   }

   /**
    * Holds one transaction's identity, its run unit, its outgoing transfers and the transactions
    * that transfer to it.
    */
   class TransactionFlowInfo
   {
      Set callers = new HashSet();
      int cmpntTypeId;
      String name;
      int runUnitId;
      String runUnitName;
      int transactionId;
      /**
       * These three lists are parallel: index j in each describes the same transfer, and addTarget
       * keeps them the same length.
       */
      List transferInfo = new ArrayList();
      List transferName = new ArrayList();
      List transferType = new ArrayList();

      TransactionFlowInfo(int cmpntTypeId, int transactionId, String name,
                          int runUnitId, String runUnitName)
      {
         this.cmpntTypeId  = cmpntTypeId;
         this.transactionId   = transactionId;
         this.name         = name;
         this.runUnitId    = runUnitId;
         this.runUnitName  = runUnitName;
      }

      /**
       * The resolved target starts as null, until setTargets fills it in.
       */
      void addTarget(String type, String name)
      {
         transferType.add(type);
         transferName.add(name);
         transferInfo.add(null);
      }

      /**
       * Creates an empty set on demand, because setCallers can leave the field null.
       */
      Set getCallers()
      {
         if (callers == null) {
            callers = new HashSet();
         }

         return callers;
      }

      int getTransferCount()
      {
         return transferType.size();
      }

      TransactionFlowInfo getTransferInfo(int i)
      {
         return (TransactionFlowInfo) transferInfo.get(i);
      }

      String getTransferName(int i)
      {
         return (String) transferName.get(i);
      }

      String getTransferType(int i) {
         return (String) transferType.get(i);
      }

      void setTransferInfo(int i, TransactionFlowInfo info)
      {
         transferInfo.set(i, info);
      }

      /**
       * Reports only whether the transfer-info list exists, not its contents.
       */
      public String toString()
      {
         StringBuffer result = new StringBuffer();
         result.append("cmpntTypeId=").append(cmpntTypeId)
               .append(" txId=").append(transactionId)
               .append(" name=").append(name)
               .append(" ruId=").append(runUnitId)
               .append(" ruName=").append(runUnitName)
               .append(" xferType=").append(transferType)
               .append(" xferName=").append(transferName)
               .append(" xferInfo=").append(transferInfo !=  null);

         return result.toString();
      }
   }
}
