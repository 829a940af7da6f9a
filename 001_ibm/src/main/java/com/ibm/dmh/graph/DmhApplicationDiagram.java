/*
 * Builds a diagram of an application that shows its batch jobs and transactions, each linked to
 * the data stores its run units read or write. addNodesAndRels first runs three database queries:
 * jobs with their dd to data set bindings, transactions, and data stores used by the run units of
 * both. It then matches each job or transaction to the data stores of its run unit. All matches
 * for the same target node are merged into one I/O code, and one relationship per node pair is
 * added, with arrow ends chosen by that code. Nodes are reused by id from the diagram, or by type
 * and name from dataStoreNodes, so a shared resource appears once.
 */
package com.ibm.dmh.graph;

import com.ibm.dmh.model.DmhComponentApplication;
import com.ibm.dmh.model.DmhComponentType;
import com.ibm.dmh.model.DmhDatabase;
import com.ibm.dmh.model.DmhResultSet;
import com.ibm.dmh.util.DmhMessageText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Diagram depicting the batch jobs, transactions and data stores of an application.
 */
public class DmhApplicationDiagram extends DmhAssetDiagram {

	/**
	 * One row of the job query: a batch job, a run unit invoked by one of its steps, and one dd
	 * name with the data set bound to it. A single job may yield several of these entries.
	 */
	class BatchJobInfo {
		int jobId;
		String name;
		int stepSeq;
		int ruId;
		String ddName;
		int dsId;
		String dsName;
		
		BatchJobInfo(int jobId, String name, int stepSeq, int ruId, String ddName, int dsId, String dsName) {
			this.jobId = jobId;
			this.name = name;
			this.stepSeq = stepSeq;
			this.ruId = ruId;
			this.ddName = ddName;
			this.dsId = dsId;
			this.dsName = dsName;
		}
		/**
		 * The identity hash code is included so that separate entries for the same job can be told
		 * apart in the output.
		 */
		public String toString() {
			StringBuffer buffer = new StringBuffer();
			buffer.append("hashCode=").append(this.hashCode());
			buffer.append(" jobId=").append(this.jobId);
			buffer.append(" name=").append(this.name);
			buffer.append(" ruId=").append(this.ruId);
			buffer.append(" ddName=").append(this.ddName);
			buffer.append(" dsId=").append(this.dsId);
			buffer.append(" dsName=").append(this.dsName);
			return buffer.toString();
		}
	}

	/**
	 * A transaction of the application. type holds the component type id from the query and is
	 * later used as the node type id. The constructor takes type before tranId, which is the
	 * reverse of the field order.
	 */
	class TransactionInfo {
		int tranId;
		int type;
		String name;
		int ruId;
		int regionId;

		TransactionInfo(int type, int tranId, String name, int ruId, int regionId) {
			this.type = type;
			this.tranId = tranId;
			this.name = name;
			this.ruId = ruId;
			this.regionId = regionId;
		}
	}

	/**
	 * A data store touched by a run unit. The meaning of relatedId1 and relatedId2 depends on
	 * dsType: for most rows they are the comp_unit_id and the data store id, for "SQLTABLE" they
	 * are 0 and the table id, and for "CICSMAP" they are the map id and 0. ioType holds the
	 * query's mod column.
	 */
	class DataStoreForRUInfo {
		int ruId;
		String dsType;
		int relatedId1;
		int relatedId2;
		int cmpntTypeId;
		String dsName;
		String ioType;

		DataStoreForRUInfo(int ruId, String type, int cmpntTypeId, int relatedId1, int relatedId2, String name, String io) {
			this.ruId = ruId;
			this.dsType = type;
			this.cmpntTypeId = cmpntTypeId;
			this.relatedId1 = relatedId1;
			this.relatedId2 = relatedId2;
			this.dsName = name;
			this.ioType = io;
		}
	}

	/**
	 * One online file definition: a file name within a region, with the id and name of the data
	 * set bound to it. It is used to turn a "CICSFILE" data store into a data set node.
	 */
	class OnlineDataStore {
		int regionId;
		String name;
		int dsetId;
		String dsetName;

		OnlineDataStore(int regionId, String name, int dsetId, String dsetName) {
			this.regionId = regionId;		
			this.name = name;		
			this.dsetId = dsetId;		
			this.dsetName = dsetName;	
		}
	}
	
	/**
	 * Cache of data store nodes keyed by "type_name". It lives as long as this diagram object, so
	 * matches from different jobs and transactions with the same type and name share one node even
	 * when their ids differ.
	 */
	Map dataStoreNodes = new HashMap();

	/**
	 * The application is stored as the component. addNodesAndRels casts it back, so the component
	 * must remain a DmhComponentApplication.
	 */
	public DmhApplicationDiagram(DmhComponentApplication app) {
		setComponent(app);
	}

	/**
	 * All three lists are loaded before any node is made, because both the job pass and the
	 * transaction pass search the same data store list. The online file lookup runs between the
	 * two passes and is used only by the transaction pass.
	 */
	protected void addNodesAndRels() {
		DmhComponentApplication app = (DmhComponentApplication)this.getComponent();

		List batchJobs = this.getBatchJobs4Application(app);
		List transactions = this.getTransactions4Application(app);
		List dataStores = this.getDataStoresForRU4Application(app);
		
		// Create a node for each of the batch jobs.
		Iterator i = batchJobs.iterator();
		while( i.hasNext() ) {
			BatchJobInfo job = (BatchJobInfo)i.next();
			// An existing node is reused because the job list can hold several entries for one
			// job, one per dd binding, and all of them must attach to a single job node.
			DmhPersistentDiagramNode node = this.getDiagram().getNodeById(7, job.jobId);
			if( node == null ) {
				node = new DmhPersistentDiagramNode(DmhComponentType.ID_BATCH_JOB, job.jobId, job.name);
				this.getDiagram().addNode(node);
			}

			// Map to consolidate the dataStore nodes and get the final I/O type.
			Map resources = new HashMap();

			// Search the dataStore list for the data stores used by the job's run unit;
			// files must also match the job's dd name.
			List foundDataStores = this.searchDataStores(dataStores, job.ruId, job.ddName);
			if( foundDataStores != null && !foundDataStores.isEmpty() ) {
				Iterator j = foundDataStores.iterator();
				while( j.hasNext() ) {
					DataStoreForRUInfo dataStore = (DataStoreForRUInfo)j.next();
					DmhPersistentDiagramNode dataNode;
					// For a "FILE" match, the node is the data set bound to the job's dd, not the
					// data store itself; searchDataStores returns only files whose name equals
					// this dd name. For example, dd "INPUT" bound to data set 12, plus a run unit
					// file named "INPUT", gives the node of data set 12.
					if( dataStore.dsType.equals("FILE") ) {
						dataNode = this.addDataSetNode(job.dsId, job.dsName);
					} else {
						dataNode = this.addDataStoreNode(dataStore);
					}
					// Several data stores can resolve to the same node, so their codes are folded
					// together. For example, a first match with "F" followed by one with "T"
					// leaves "U" for that node.
					String ioType = (String)resources.get(dataNode);
					if( ioType == null ) {
						resources.put(dataNode, dataStore.ioType);
					} else {
						// Merge the I/O type of the data store nodes.
						String newIoType = this.mergeIoType(ioType, dataStore.ioType);
						if( !newIoType.equals(ioType) ) {
							resources.remove(dataNode);
							resources.put(dataNode, newIoType);
						}
					}
				}
			} else {
				// The run unit has no matching data store, but the dd has a bound data set. The
				// job is still linked to that data set with "?", which later selects the
				// relationship with no arrows.
				if( job.dsName != null && job.dsName.length() > 0 ) {
					DmhPersistentDiagramNode dataNode = this.addDataSetNode(job.dsId, job.dsName);
					String ioType = (String)resources.get(dataNode);
					if( ioType == null ) {
						resources.put(dataNode, "?");
					}
				}
			}
			
			// Add relationships as we found the resources related to this batch job.
			if( resources.keySet() != null ) {
				// Each distinct node gets exactly one relationship. "U" draws arrows at both ends,
				// "T" points from the job to the data node, "F" points from the data node to the
				// job, and any other code, such as "?" or "", draws a plain line.
				Iterator j = resources.keySet().iterator();
				while( j.hasNext() ) {
					DmhPersistentDiagramNode dataNode = (DmhPersistentDiagramNode)j.next();
					String ioType = (String)resources.get(dataNode);
					if( ioType.equals("U") ) {
						this.getDiagram().addRel(node, DmhPersistentDiagram.REL_END_ARROW, dataNode, DmhPersistentDiagram.REL_END_ARROW);
					} else if( ioType.equals("T") ) {
						this.getDiagram().addRel(node, DmhPersistentDiagram.REL_END_NONE, dataNode, DmhPersistentDiagram.REL_END_ARROW);
					} else if( ioType.equals("F") ) {
						this.getDiagram().addRel(dataNode, DmhPersistentDiagram.REL_END_NONE, node, DmhPersistentDiagram.REL_END_ARROW);
					} else {
						this.getDiagram().addRel(node, DmhPersistentDiagram.REL_END_NONE, dataNode, DmhPersistentDiagram.REL_END_NONE);
					}
				}
			}
		}
		
		// Get the information of VSAM online files defined in the region(s)
		// where given transactions are running.
		List onlineDataStores = this.getOnlineDataStores(transactions, dataStores);

		// Create a node for all the transactions
		i = transactions.iterator();
		while( i.hasNext() ) {
			TransactionInfo tran = (TransactionInfo)i.next();
			// Transactions are looked up by their own type id and transaction id, so the two
			// transaction kinds from the query keep separate nodes.
			DmhPersistentDiagramNode node = this.getDiagram().getNodeById(tran.type, tran.tranId);
			if( node == null ) {
				node = new DmhPersistentDiagramNode(tran.type, tran.tranId, tran.name);
				this.getDiagram().addNode(node);
			}

			// Map to consolidate the dataStore nodes and get the final I/O type.
			Map resources = new HashMap();

			// Search the dataStore list for the data stores used by the transaction's run unit.
			List foundDataStores = this.searchDataStores(dataStores, tran.ruId, null);
			// Passing null as the dd name means no "FILE" data store ever matches for a
			// transaction. Files reach a transaction only as "CICSFILE" entries resolved through
			// its region.
			if( foundDataStores != null && !foundDataStores.isEmpty() ) {
				Iterator j = foundDataStores.iterator();
				while( j.hasNext() ) {
					DataStoreForRUInfo dataStore = (DataStoreForRUInfo)j.next();
					DmhPersistentDiagramNode dataNode = null;
					if( dataStore.dsType.equals("CICSFILE") ) {
						// The file name is resolved against the definitions in the transaction's
						// region. When no definition matches, the result is null and the data
						// store is skipped below.
						dataNode = this.addDataSetNodeForOnline(tran.regionId, dataStore.dsName, onlineDataStores);
					} else {
						dataNode = this.addDataStoreNode(dataStore);
					}
					if( dataNode != null ) {
						String ioType = (String)resources.get(dataNode);
						if( ioType == null ) {
							resources.put(dataNode, dataStore.ioType);
						} else {
							// Merge the I/O type of the data store nodes.
							String newIoType = this.mergeIoType(ioType, dataStore.ioType);
							if( !newIoType.equals(ioType) ) {
								resources.remove(dataNode);
								resources.put(dataNode, newIoType);
							}
						}
					}
				}
			}

			// Add relationships as we found the resources related to this transaction.
			if( resources.keySet() != null ) {
				// The arrow rules are the same as for batch jobs, with the transaction at the
				// program end.
				Iterator j = resources.keySet().iterator();
				while( j.hasNext() ) {
					DmhPersistentDiagramNode dataNode = (DmhPersistentDiagramNode)j.next();
					String ioType = (String)resources.get(dataNode);
					if( ioType.equals("U") ) {
						this.getDiagram().addRel(node, DmhPersistentDiagram.REL_END_ARROW, dataNode, DmhPersistentDiagram.REL_END_ARROW);
					} else if( ioType.equals("T") ) {
						this.getDiagram().addRel(node, DmhPersistentDiagram.REL_END_NONE, dataNode, DmhPersistentDiagram.REL_END_ARROW);
					} else if( ioType.equals("F") ) {
						this.getDiagram().addRel(dataNode, DmhPersistentDiagram.REL_END_NONE, node, DmhPersistentDiagram.REL_END_ARROW);
					} else {
						this.getDiagram().addRel(node, DmhPersistentDiagram.REL_END_NONE, dataNode, DmhPersistentDiagram.REL_END_NONE);
					}
				}
			}
		}
	}

	/**
	 * The outer joins keep jobs that have no invoked run unit or no dd bindings, and VALUE fills
	 * the missing columns with 0 or ''. Ordering by jobId keeps each job's rows together, and the
	 * loop below relies on that. The job qualifies when a component of this application, or of any
	 * application paired with it as descend_appl_id in dmh_appl_closure, points at its member_id.
	 */
	private List getBatchJobs4Application(DmhComponentApplication app) {
		List batchJobs = new ArrayList();
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT");
		sql.append("  batch.batch_job_id AS jobId");
		sql.append(", batch.batch_job_name AS name");
		sql.append(", VALUE(iru.job_step_seq, 0) AS stepSeq");
		sql.append(", VALUE(iru.run_unit_id, 0) AS ruId");
		sql.append(", VALUE(ddcon.dd_name, '') AS ddName");
		sql.append(", VALUE(ddcon.dataset_id, 0) AS dsId");
		sql.append(", VALUE(ds.dataset_name, '') AS dsName");
		sql.append(" FROM");
		sql.append("  $(SCHEMA).dmh_appl_closure appc");
		sql.append(", $(SCHEMA).dmh_appl_cmpnt appcmpnt");
		sql.append(", $(SCHEMA).dmh_batch_job batch");
		sql.append(" LEFT OUTER JOIN $(SCHEMA).dmh_invoke_ru iru ON iru.batch_job_id = batch.batch_job_id");
		sql.append(" LEFT OUTER JOIN $(SCHEMA).dmh_dd_concat ddcon ON ddcon.batch_job_id = iru.batch_job_id AND ddcon.job_step_seq = iru.job_step_seq");
		sql.append(" LEFT OUTER JOIN $(SCHEMA).dmh_dataset ds ON ds.dataset_id = ddcon.dataset_id");
		sql.append(" WHERE");
		sql.append("      appc.application_id = ").append(app.getKey().getId1());
		sql.append("  AND appc.descend_appl_id = appcmpnt.application_id");
		sql.append("  AND appcmpnt.cmpnt_type_id = 9");
		sql.append("  AND appcmpnt.related_id_1 = batch.member_id");
		sql.append(" ORDER BY jobId, stepSeq, ddName");

		DmhResultSet rs = null;
		try {
			rs = DmhDatabase.executeQuery(sql.toString());
			rs.setAutoTrim(true);
			int prevJobId = -1;
			int jobId = -1;
			BatchJobInfo jobInfo = null;
			while( rs.next() ) {
				jobId = rs.getInt("jobId");
				String name = rs.getString("name");
				int stepSeq = rs.getInt("stepSeq");
				int ruId = rs.getInt("ruId");
				String ddName = rs.getString("ddName");
				int dsId = rs.getInt("dsId");
				String dsName = rs.getString("dsName");
				// When the job id changes, a pending entry left from the previous job is added
				// with its dd and data set cleared, so the job still appears with its run unit.
				// For example, job 7 whose only row has dsId 0 yields one entry with a blank dd
				// and data set.
				if( prevJobId != jobId && jobInfo != null && !batchJobs.contains(jobInfo) ) {
					jobInfo.dsId = 0;
					jobInfo.ddName = "";
					jobInfo.dsName = "";
					batchJobs.add(jobInfo);
				}
				// Each row becomes a candidate. A row with a real data set on an ordinary dd is
				// kept at once and the pending slot is cleared. Any other row, one with no data
				// set or a dd such as "STEPLIB", stays pending and is replaced by the next row of
				// the same job.
				jobInfo = new BatchJobInfo(jobId, name, stepSeq, ruId, ddName, dsId, dsName);
				if( dsId != 0 && !isSpecialDDName(ddName) ) {
					batchJobs.add(jobInfo);
					jobInfo = null;
				}
				prevJobId = jobId;
			}
			// The last job's pending entry is flushed the same way after the loop, because no
			// later job id exists to trigger the flush.
			if( jobInfo != null && !batchJobs.contains(jobInfo) ) { 
				jobInfo.dsId = 0;
				jobInfo.ddName = "";
				jobInfo.dsName = "";
				batchJobs.add(jobInfo);
			}
		} finally {
			if( rs != null ) {
				rs.close();
				rs = null;
			}
		}
		return batchJobs;
	}

	/**
	 * Selects distinct transactions of the application's components whose type id is 6 or 29. The
	 * type id is kept so that addNodesAndRels and getOnlineDataStores can tell the two kinds
	 * apart.
	 */
	private List getTransactions4Application(DmhComponentApplication app) {
		List transactions = new ArrayList();
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT DISTINCT");
		sql.append("  appcmpnt.cmpnt_type_id AS typeId");
		sql.append(", trans.transaction_id AS id");
		sql.append(", trans.transaction_name AS name");
		sql.append(", trans.run_unit_id AS ruId");
		sql.append(", trans.region_id AS regionId");
		sql.append(" FROM");
		sql.append("  $(SCHEMA).dmh_appl_closure appc");
		sql.append(", $(SCHEMA).dmh_appl_cmpnt appcmpnt");
		sql.append(", $(SCHEMA).dmh_transaction trans");
		sql.append(" WHERE");
		sql.append("      appc.application_id = ").append(app.getKey().getId1());
		sql.append("  AND appc.descend_appl_id = appcmpnt.application_id");
		sql.append("  AND (appcmpnt.cmpnt_type_id = 6");
		sql.append("      OR appcmpnt.cmpnt_type_id = 29)");
		sql.append("  AND appcmpnt.related_id_1 = trans.transaction_id");

		DmhResultSet rs = null;
		try {
			rs = DmhDatabase.executeQuery(sql.toString());
			rs.setAutoTrim(true);
			while( rs.next() ) {
				int typeId = rs.getInt("typeId");
				String name = rs.getString("name");
				int id = rs.getInt("id");
				int ruId = rs.getInt("ruId");
				int regionId = rs.getInt("regionId");
				transactions.add(new TransactionInfo(typeId, id, name, ruId, regionId));
			}
		} finally {
			if( rs != null ) {
				rs.close();
				rs = null;
			}
		}
		return transactions;
	}

	/**
	 * Builds one four-branch UNION: data stores from data use records, data stores with their
	 * record instructions, SQL tables, and maps. Every branch is limited to the run units of the
	 * application's transactions and job steps. Column names come from the first branch's aliases.
	 */
	private List getDataStoresForRU4Application(DmhComponentApplication app) {
		List dataStores = new ArrayList();
		StringBuffer sql = new StringBuffer();

		// Subquery selecting the run unit IDs of the application's transactions and batch jobs.
		StringBuffer ruSql = new StringBuffer();
		// ruSql begins with "IN(" so it can be appended directly after "ruc.run_unit_id " in each
		// branch. It unions the run units of transactions with the run units invoked by the steps
		// of batch jobs.
		ruSql.append("IN( ");
		ruSql.append("SELECT DISTINCT");
		ruSql.append("  trans.run_unit_id");
		ruSql.append(" FROM");
		ruSql.append("  $(SCHEMA).dmh_appl_closure appc");
		ruSql.append(", $(SCHEMA).dmh_appl_cmpnt appcmpnt");
		ruSql.append(", $(SCHEMA).dmh_transaction trans");
		ruSql.append(" WHERE");
		ruSql.append("      appc.application_id = ").append(app.getKey().getId1());
		ruSql.append("  AND appc.descend_appl_id = appcmpnt.application_id");
		ruSql.append("  AND (appcmpnt.cmpnt_type_id = 6");
		ruSql.append("      OR appcmpnt.cmpnt_type_id = 29)");
		ruSql.append("  AND appcmpnt.related_id_1 = trans.transaction_id");
		ruSql.append(" UNION");
		ruSql.append(" SELECT DISTINCT");
		ruSql.append("  iru.run_unit_id");
		ruSql.append(" FROM");
		ruSql.append("  $(SCHEMA).dmh_appl_closure appc");
		ruSql.append(", $(SCHEMA).dmh_appl_cmpnt appcmpnt");
		ruSql.append(", $(SCHEMA).dmh_batch_job batch");
		ruSql.append(", $(SCHEMA).dmh_job_step step");
		ruSql.append(", $(SCHEMA).dmh_invoke_ru iru");
		ruSql.append(" WHERE");
		ruSql.append("      appc.application_id = ").append(app.getKey().getId1());
		ruSql.append("  AND appc.descend_appl_id = appcmpnt.application_id");
		ruSql.append("  AND appcmpnt.cmpnt_type_id = 9");
		ruSql.append("  AND appcmpnt.related_id_1 = batch.member_id");
		ruSql.append("  AND step.batch_job_id = batch.batch_job_id");
		ruSql.append("  AND step.batch_job_id = iru.batch_job_id");
		ruSql.append("  AND step.job_step_seq = iru.job_step_seq");
		ruSql.append(" )");

		// Getting the data stores used by the run units, except for CICS maps.
		sql.append("SELECT DISTINCT");
		sql.append("  ruc.run_unit_id AS ruId");
		sql.append(", ds.data_store_type_cd AS type");
		sql.append(", ds.comp_unit_id AS relatedId1");
		sql.append(", ds.data_store_id AS relatedId2");
		sql.append(", ds.data_store_name AS dsName");
		// Here mod is taken directly from modified_flag, while the next branch derives it from
		// record instructions.
		sql.append(", cudata.modified_flag AS mod");
		sql.append(" FROM");
		sql.append("  $(SCHEMA).dmh_run_unit_cntnt ruc");
		sql.append(", $(SCHEMA).dmh_cu_data_use cudata");
		sql.append(", $(SCHEMA).dmh_data_store ds");
		sql.append(" WHERE");
		sql.append("      ruc.run_unit_id ").append(ruSql);
		sql.append("  AND ruc.target_cu_id = cudata.comp_unit_id");
		sql.append("  AND ds.comp_unit_id = cudata.comp_unit_id");
		sql.append("  AND cudata.cmpnt_type_id = 3");
		sql.append("  AND ds.data_store_id = cudata.related_id");
		sql.append("  AND ds.data_store_type_cd <> 'CICSMAP'");

		// UNION drops rows that are exact duplicates, but the same store can still appear several
		// times with different mod values; addNodesAndRels merges those with mergeIoType.
		sql.append(" UNION ");

		sql.append("SELECT DISTINCT");
		sql.append("  ruc.run_unit_id AS ruId");
		sql.append(", ds.data_store_type_cd AS type");
		sql.append(", ds.comp_unit_id AS relatedId1");
		sql.append(", ds.data_store_id AS relatedId2");
		sql.append(", ds.data_store_name AS dsName");
		// Write-type instructions map to 'T' and read-type ones map to 'F'. When there is no
		// record row, the outer join leaves instruction null, and that falls through to ELSE '?'.
		sql.append(", CASE rdata.instruction");
		sql.append("    WHEN 'WRITE'       THEN 'T'");
		sql.append("    WHEN 'WRITEFROM'   THEN 'T'");
		sql.append("    WHEN 'REWRITE'     THEN 'T'");
		sql.append("    WHEN 'REWRITEFROM' THEN 'T'");
		sql.append("    WHEN 'GET'         THEN 'F'");
		sql.append("    WHEN 'PUT'         THEN 'T'");
		sql.append("    WHEN 'DLET'        THEN 'T'");
		sql.append("    WHEN 'ISRT'        THEN 'T'");
		sql.append("    WHEN 'REPL'        THEN 'T'");
		sql.append("    WHEN 'LOAD'        THEN 'T'");
		sql.append("    WHEN 'READ'        THEN 'F'");
		sql.append("    WHEN 'READINTO'    THEN 'F'");
		sql.append("    WHEN 'READPTR'     THEN 'F'");
		sql.append("    WHEN 'GN'          THEN 'F'");
		sql.append("    WHEN 'GNP'         THEN 'F'");
		sql.append("    WHEN 'GU'          THEN 'F'");
		sql.append("    WHEN 'POS'         THEN 'F'");
		sql.append("    ELSE '?'");
		sql.append("  END AS mod");
		sql.append(" FROM");
		sql.append("  $(SCHEMA).dmh_run_unit_cntnt ruc");
		sql.append(", $(SCHEMA).dmh_data_store ds");
		sql.append(" LEFT OUTER JOIN $(SCHEMA).dmh_data_record rdata");
		sql.append("      ON ds.comp_unit_id = rdata.comp_unit_id");
		sql.append("     AND ds.data_store_id = rdata.data_store_id");
		sql.append(" WHERE");
		sql.append("      ruc.run_unit_id ").append(ruSql);
		sql.append("  AND ruc.target_cu_id = ds.comp_unit_id");
		sql.append("   AND ds.data_store_type_cd <> 'CICSMAP'");

		// Getting SQL table information.
		sql.append(" UNION ");
		sql.append("SELECT DISTINCT");
		sql.append("  ruc.run_unit_id AS ruId");
		// SQL table rows get a constant type and 0 in relatedId1. The table id placed in
		// relatedId2 is what addDataStoreNode uses as the node id.
		sql.append(", 'SQLTABLE' AS type");
		sql.append(", 0 AS relatedId1");
		sql.append(", sqlt.db2_table_id AS relatedId2");
		sql.append(", symt.symbol_text AS dsName");
		sql.append(", cudata.modified_flag AS mod");
		sql.append(" FROM");
		sql.append("  $(SCHEMA).dmh_run_unit_cntnt ruc");
		sql.append(", $(SCHEMA).dmh_cu_data_use cudata");
		sql.append(", $(SCHEMA).dmh_sql_table sqlt");
		sql.append("  JOIN $(SCHEMA).dmh_symbol symt ON symt.symbol_id = sqlt.fullname_sym_id ");
		sql.append(" WHERE");
		sql.append("      ruc.run_unit_id ").append(ruSql);
		sql.append("  AND ruc.target_cu_id = cudata.comp_unit_id");
		sql.append("  AND cudata.comp_unit_id = sqlt.comp_unit_id");
		sql.append("  AND cudata.cmpnt_type_id = 15");
		sql.append("  AND sqlt.sql_table_id = cudata.related_id");
		sql.append("  AND sqlt.declare_flag IN ('N', 'B')");

		// Getting CICS MAP information.
		sql.append(" UNION");
		// mod is 'T' for transfer type 'SMAP', 'F' for 'RMAP', and '' otherwise; an empty code
		// produces a relationship without arrows.
		sql.append(" SELECT ruc.run_unit_id AS ruId, 'CICSMAP' AS TYPE,  map.map_id AS relatedId1, 0 AS relatedId2, map.map_name as dsName, CASE WHEN xfer.transfer_type = 'SMAP' THEN 'T' WHEN xfer.transfer_type = 'RMAP' THEN 'F' ELSE '' END as mod");
		sql.append(" FROM $(SCHEMA).dmh_run_unit_cntnt ruc");
		sql.append(" JOIN $(SCHEMA).dmh_control_xfer xfer ON xfer.comp_unit_id = ruc.target_cu_id");
		sql.append(" JOIN $(SCHEMA).dmh_actual_parm ap ON ap.comp_unit_id = xfer.comp_unit_id AND ap.xfer_id = xfer.xfer_id AND ap.xfer_seq = xfer.xfer_seq");
		sql.append(" JOIN $(SCHEMA).dmh_map map ON map.map_id = ap.related_id AND ap.cmpnt_type_id = ").append(13);
		sql.append(" JOIN $(SCHEMA).dmh_mapset mapset ON mapset.mapset_id = map.mapset_id");
		sql.append(" WHERE ruc.run_unit_id ").append(ruSql);

		DmhResultSet rs = null;
		try {
			rs = DmhDatabase.executeQuery(sql.toString());
			rs.setAutoTrim(true);
			while( rs.next() ) {
				int ruId = rs.getInt("ruId");
				String type = rs.getString("type");
				int relatedId1 = rs.getInt("relatedId1");
				int relatedId2 = rs.getInt("relatedId2");
				String dsName = rs.getString("dsName");
				String mod = rs.getString("mod");
				dsName = DmhDiagramBean.removeQuotes(dsName);
				// The default is 3, and "CICSMAP" rows get 13, which is the same value the map
				// branch filters on in ap.cmpnt_type_id.
				int cmpntTypeId = 3;
				if( type.equals("CICSMAP") ) {
					cmpntTypeId = 13;
				}
				dataStores.add(new DataStoreForRUInfo(ruId, type, cmpntTypeId, relatedId1, relatedId2, dsName, mod));
			}
		} finally {
			if( rs != null ) {
				rs.close();
				rs = null;
			}
		}
		return dataStores;
	}

	/**
	 * Loads the online file definitions needed to resolve "CICSFILE" data stores into data sets,
	 * restricted to the region and file name pairs actually used by the application's
	 * transactions.
	 */
	private List getOnlineDataStores(List transactions, List dataStores) {
		List onlineDataStores = new ArrayList();
		StringBuffer sql = new StringBuffer();

		StringBuffer query = new StringBuffer();
		Iterator i = dataStores.iterator();
		while( i.hasNext() ) {
			DataStoreForRUInfo ds = (DataStoreForRUInfo)i.next();
			if( ds.dsType.equals("CICSFILE") ) {
				// Select the file in the region of each transaction whose run unit uses it.
				Iterator j = transactions.iterator();
				while( j.hasNext() ) {
					TransactionInfo tran = (TransactionInfo)j.next();
					// Only a transaction of type 6 whose run unit uses the file adds a region and
					// file name pair, and each pair becomes one OR term. Single quotes are doubled
					// so the name stays a literal; for example, region 3 and file A'B give
					// (ods.region_id = 3 and  ods.file_name = 'A''B').
					if( tran.ruId == ds.ruId && tran.type == 6 ) {
						if( query.length() > 0 ) {
							query.append(" or ");
						}
						query.append("(ods.region_id = ").append(tran.regionId);
						query.append(" and ");			
						query.append(" ods.file_name = '").append(ds.dsName == null ? null : ds.dsName.replace("'", "''")).append("')");
					}
				}
			}
		}

		sql.append("SELECT DISTINCT");
		sql.append("  ods.region_id AS regionId");
		sql.append(", ods.file_name AS name");
		sql.append(", dset.dataset_id AS dsetId");
		sql.append(", dset.dataset_name AS dsetName");
		sql.append(" FROM");
		sql.append("  $(SCHEMA).dmh_online_dstore ods");
		sql.append(", $(SCHEMA).dmh_dataset dset");
		sql.append(" WHERE");
		sql.append("      ods.dataset_id = dset.dataset_id");
		// When no pair was collected, the filter is left out and the query returns every online
		// data store joined to its data set.
		if( query.length() > 0 ) {
			sql.append("  AND (").append(query).append(")");
		}

		DmhResultSet rs = null;
		try {
			rs = DmhDatabase.executeQuery(sql.toString());
			rs.setAutoTrim(true);
			while( rs.next() ) {
				int regionId = rs.getInt("regionId");
				String name = rs.getString("name");
				int dsetId = rs.getInt("dsetId");
				String dsetName = rs.getString("dsetName");
				onlineDataStores.add(new OnlineDataStore(regionId, name, dsetId, dsetName));
			}
		} finally {
			if( rs != null ) {
				rs.close();
				rs = null;
			}
		}
		return onlineDataStores;
	}

	/**
	 * Returns every data store of the given run unit, in list order. For "FILE" entries the name
	 * must equal ddName exactly, so a null or blank ddName excludes files. An empty list means
	 * nothing matched.
	 */
	private List searchDataStores(List dataStores, int ruId, String ddName) {
		List match = new ArrayList();
		Iterator i = dataStores.iterator();
		while( i.hasNext() ) {
			DataStoreForRUInfo dataStore = (DataStoreForRUInfo)i.next();
			if( dataStore.ruId == ruId ) {
				if( dataStore.dsType.equals("FILE") ) {
					// If the data store is file, its name must match the given dd name. 
					if( dataStore.dsName.equals(ddName) ) {
						match.add(dataStore);
					}
				} else {
					// Other types of resources, such as SQL tables and CICS maps, don't have 
					// to have any specific attributes for the search.
					match.add(dataStore);
				}
			}
		}
		return match;
	}

	/**
	 * Returns the diagram's existing node for this data set id, or creates and adds one, so
	 * repeated bindings to the same data set share a node.
	 */
	private DmhPersistentDiagramNode addDataSetNode(int dsId, String dsName) {
		DmhPersistentDiagramNode node = this.getDiagram().getNodeById(4, dsId);
		if( node == null ) {
			node = new DmhPersistentDiagramNode(DmhComponentType.ID_DATA_SET, dsId, dsName);
			this.getDiagram().addNode(node);
		}
		return node;
	}

	/**
	 * The first definition matching both region and file name wins. The returned node is keyed by
	 * the bound data set id, so a file reached from online and from batch can land on the same
	 * data set node.
	 */
	private DmhPersistentDiagramNode addDataSetNodeForOnline(int regionId, String dsName, List list) {
		Iterator i = list.iterator();
		while( i.hasNext() ) {
			OnlineDataStore ds = (OnlineDataStore)i.next();
			if( ds.regionId == regionId && ds.name.equals(dsName) ) {
				DmhPersistentDiagramNode node = this.getDiagram().getNodeById(4, ds.dsetId);
				if( node == null ) {
					node = new DmhPersistentDiagramNode(DmhComponentType.ID_DATA_SET, ds.dsetId, ds.dsetName);
					this.getDiagram().addNode(node);
				}			
				return node;
			}
		}
		return null;
	}

	/**
	 * SQL tables are keyed by table id in the diagram. All other types go through dataStoreNodes,
	 * keyed by type and name.
	 */
	private DmhPersistentDiagramNode addDataStoreNode(DataStoreForRUInfo dataStore) {
		if( dataStore.dsType.equals("SQLTABLE") ) {
			DmhPersistentDiagramNode node = this.getDiagram().getNodeById(39, dataStore.relatedId2);
			if( node == null ) {
				node = new DmhPersistentDiagramNode(DmhComponentType.ID_DB2_TABLE, dataStore.relatedId2, dataStore.dsName);
				this.getDiagram().addNode(node);
			}
			return node;
		}
		// For example, type "CICSMAP" with name "MENU1" gives the key "CICSMAP_MENU1".
		String key = dataStore.dsType + "_" + dataStore.dsName;
		DmhPersistentDiagramNode node = (DmhPersistentDiagramNode)dataStoreNodes.get(key);
		if( node == null ) {
			node = new DmhPersistentDiagramNode(dataStore.cmpntTypeId, dataStore.relatedId1, dataStore.relatedId2, dataStore.dsName);
			dataStoreNodes.put(key, node);
		}
		// This is applied on every call, including for a node taken from the cache.
		if( dataStore.dsType.equals("CICSFILE") ) {
			node.setNodeType(DmhINode.TYPE_CICS_FILE1);
		} else {
			node.setDataStoreType(dataStore.dsType);
		}
		return node;
	}

	/**
	 * "U" absorbs everything, "T" and "F" together become "U", and a repeated code is kept. When
	 * the first code is none of "U", "T" or "F", the second code is returned unchanged. For
	 * example, "?" then "F" gives "F", and "T" then "?" gives "T".
	 */
	private String mergeIoType(String ioType1, String ioType2) {
		if( ioType1.equals("U") ) {
			return "U";
		} else if( ioType1.equals("T") ) {
			if( ioType2.equals("U") ) {
				return "U";
			} else if( ioType2.equals("F") ) {
				return "U";
			} else {
				return "T";
			}
		} else if( ioType1.equals("F") ) {
			if( ioType2.equals("U") ) {
				return "U";
			} else if( ioType2.equals("T") ) {
				return "U";
			} else {
				return "F";
			}
		} else {
			return ioType2;
		}
	}

	/**
	 * The match is exact and case-sensitive. getBatchJobs4Application treats a row with one of
	 * these dd names like a row without a data set, so such a row never becomes an entry of its
	 * own.
	 */
	private boolean isSpecialDDName(String name) {
		if( name.equals("JOBLIB") ) {
			return true;
		} else if( name.equals("STEPLIB") ) {
			return true;
		} else if( name.equals("JOBCAT") ) {
			return true;
		} else if( name.equals("STEPCAT") ) {
			return true;
		} else if( name.equals("SYSABEND") ) {
			return true;
		} else if( name.equals("SYSMDUMP") ) {
			return true;
		} else if( name.equals("SYSUDUMP") ) {
			return true;
		} else if( name.equals("SYSCHK") ) {
			return true;
		} else if( name.equals("SYSCKEOV") ) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * The link text comes from a message key filled with the component type's description,
	 * localized for the current request.
	 */
	public String getActionText() {
		String type = this.getComponent().getType().getDescription(this.getRequest());
		return DmhMessageText.getText("component_basic_diagram_link", type);
	}

	/**
	 * The title uses the same type description with its own message key.
	 */
	public String getPageTitle() {
		String type = this.getComponent().getType().getDescription(this.getRequest());
		return DmhMessageText.getText("component_basic_diagram_title", type);
	}
	
	public boolean isCachingEnabled() {
		return false;
	}
}
