package com.ibm.dmh.model;

import com.ibm.dmh.uiview.DmhViewComponentList;
import com.ibm.dmh.uiview.DmhViewGenericTable;
import com.ibm.dmh.uiview.DmhViewITabbedContent;
import com.ibm.dmh.util.DmhMessageText;
import com.ibm.dmh.util.DmhRequest;
import java.io.PrintWriter;

public class DmhComponentMember extends DmhComponent implements
		DmhViewITabbedContent {

	private void renderDataSets(PrintWriter out) {
		// Only programs have data sets. Other member types render nothing here.
		if (!isProgram()) {
			return;
		}

		DmhResultSetArray rsa = getDataSetRsa();

		String dsnTitle = DmhComponentType.DATA_SET.getDescription(dmhRequest);
		String dsTitle = DmhComponentType.DATA_STORE.getDescription(dmhRequest);
		String ruTitle = DmhComponentType.RUN_UNIT.getDescription(dmhRequest);

		DmhViewGenericTable cl = new DmhViewGenericTable(dmhRequest, rsa);
		cl.setShowTopBorder(false);
		cl.setRenderMessageNotFound(true);
		cl.setTitleText(DmhMessageText
				.getText("component_datasetsusedbyprogram"));
		// Headings 1, 3 and 5 are the name columns of the six-column query: data set, data store
		// and run unit. Columns 2, 4 and 6 carry the matching ids.
		cl.setHeading(1, dsnTitle);
		cl.setHeading(3, dsTitle);
		cl.setHeading(5, ruTitle);
		// Each id column name must match an alias in the query for the links to be built. A rename
		// on either side breaks the links.
		cl
				.renderNameAsDetailsLink(DmhComponentType.DATA_SET, dsnTitle,
						"DATASET_ID");
		cl.renderNameAsDetailsLink(DmhComponentType.DATA_STORE, dsTitle,
				"DATA_STORE_ID");
		cl.renderNameAsDetailsLink(DmhComponentType.RUN_UNIT, ruTitle,
				"RUN_UNIT_ID");
		cl.render(out);

		rsa.close();
	}

	/**
	 * The outer query for "data sets used by program" returns six columns in the
	 * result set for rendering dataset names, data store names, transaction (run
	 * unit) names.
	 * 
	 * params: 1. prog cu id 2. prog cu id 3. site id 4. prog cu id
	 */
	private DmhResultSetArray getDataSetRsa() {
		// Generate SQL statement
		StringBuffer sql = new StringBuffer();
		// The three branches are joined by UNION, so duplicate rows are dropped. The ORDER BY uses
		// the column aliases of the whole union, so all branches must keep the same six columns in
		// the same order.
		sql.append("SELECT").append("  ds.dataset_name")
				.append(", ds.dataset_id").append(", dstore.data_store_name")
				.append(
						", RTRIM(CHAR(ruc.target_cu_id)) || '_' || CHAR(dstore.data_store_id) AS data_store_id")
				.append(", eps_ru.ep_symbol AS run_unit_name").append(
						", ru.run_unit_id").append(" FROM").append(
						"  $(SCHEMA).dmh_dataset ds").append(
						", $(SCHEMA).dmh_online_dstore ods").append(
						", $(SCHEMA).dmh_transaction txn").append(
						", $(SCHEMA).dmh_run_unit_cntnt ruc").append(
						", $(SCHEMA).dmh_run_unit ru").append(
						"  JOIN $(SCHEMA).dmh_ep_symbol eps_ru ON eps_ru.ep_symbol_id = ru.ep_symbol_id").append(
						", $(SCHEMA).dmh_data_store dstore").append(" WHERE")
				.append("     ods.dataset_id = ds.dataset_id").append(
						" AND ods.region_id = txn.region_id").append(
						" AND txn.run_unit_id = ruc.run_unit_id").append(
						" AND ods.file_name = dstore.data_store_name").append(
						" AND dstore.comp_unit_id = ruc.target_cu_id").append(
						" AND dstore.data_store_type_cd = 'CICSFILE'").append(
						" AND ruc.run_unit_id = ru.run_unit_id").append(
						" AND ruc.target_cu_id = ?").append(" UNION").append(
						" SELECT").append("  ds.dataset_name").append(
						", ds.dataset_id").append(", dstore.data_store_name")
				.append(
						", RTRIM(CHAR(ruc.target_cu_id)) || '_' || CHAR(dstore.data_store_id) AS data_store_id")
				.append(", eps_ru.ep_symbol AS run_unit_name").append(
						", ru.run_unit_id").append(" FROM").append(
						"  $(SCHEMA).dmh_dataset ds").append(
						", $(SCHEMA).dmh_dd_concat dd").append(
						", $(SCHEMA).dmh_invoke_ru iru").append(
						", $(SCHEMA).dmh_run_unit ru").append(
						"  JOIN $(SCHEMA).dmh_ep_symbol eps_ru ON eps_ru.ep_symbol_id = ru.ep_symbol_id").append(
						", $(SCHEMA).dmh_run_unit_cntnt ruc").append(
						", $(SCHEMA).dmh_data_store dstore").append(" WHERE")
				.append("     dd.dataset_id = ds.dataset_id").append(
						" AND dd.batch_job_id = iru.batch_job_id").append(
						" AND dd.job_step_seq = iru.job_step_seq").append(
						" AND iru.run_unit_id = ruc.run_unit_id").append(
						" AND iru.run_unit_id = ru.run_unit_id").append(
						" AND dd.dd_name = dstore.data_store_name").append(
						" AND dstore.comp_unit_id = ruc.target_cu_id").append(
						" AND dstore.data_store_type_cd = 'FILE'").append(
						" AND ruc.target_cu_id = ?").append(" UNION").append(
						" SELECT").append("  ds.dataset_name").append(
						", ds.dataset_id").append(", dstore.data_store_name")
				.append(
						", RTRIM(CHAR(ruc.target_cu_id)) || '_' || CHAR(dstore.data_store_id) AS data_store_id")
				.append(", eps_ru.ep_symbol AS run_unit_name").append(
						", ru.run_unit_id").append(" FROM").append(
						"      $(SCHEMA).dmh_run_unit_cntnt ruc").append(
						" JOIN $(SCHEMA).dmh_invoke_ru iru ON iru.run_unit_id = ruc.run_unit_id")
				.append(
						" JOIN $(SCHEMA).dmh_job_step js ON js.batch_job_id = iru.batch_job_id AND js.job_step_seq = iru.job_step_seq")
				.append(
						" JOIN $(SCHEMA).dmh_dd_concat dd ON dd.batch_job_id = js.batch_job_id AND dd.job_step_seq = js.job_step_seq")
				.append(
						" JOIN $(SCHEMA).dmh_dataset ds ON ds.dataset_id = dd.dataset_id").append(
						" JOIN $(SCHEMA).dmh_data_store dstore ON dstore.comp_unit_id = ruc.target_cu_id AND dstore.data_store_type_cd = 'IMSSEGMT'").append(
						" JOIN $(SCHEMA).dmh_ims_psb psb ON psb.psb_id = iru.psb_id").append(
						" JOIN $(SCHEMA).dmh_ims_pcb pcb ON pcb.psb_id = psb.psb_id").append(
						" JOIN $(SCHEMA).dmh_ims_dbd dbd ON dbd.dbdname = pcb.dbdname").append(
						" JOIN $(SCHEMA).dmh_ims_dbd_dd dbd_dd ON dbd_dd.dbd_id = dbd.dbd_id AND dbd_dd.ddname = dd.dd_name").append(
						" JOIN $(SCHEMA).dmh_file_to_cont dbd_f2c ON dbd_f2c.file_id = dbd.member_id").append(
						" JOIN $(SCHEMA).dmh_container dbd_cnr ON dbd_cnr.container_id = dbd_f2c.container_id AND dbd_cnr.site_id = ?").append(
						" JOIN $(SCHEMA).dmh_ims_pcb_segmnt pcb_seg ON pcb_seg.psb_id = psb.psb_id").append(
						" JOIN $(SCHEMA).dmh_run_unit ru ON ru.run_unit_id = ruc.run_unit_id").append(
						" JOIN $(SCHEMA).dmh_ep_symbol eps_ru ON eps_ru.ep_symbol_id = ru.ep_symbol_id").append(
						" WHERE").append("     ruc.target_cu_id = ?").append(
						" AND dstore.data_store_name = pcb_seg.segment_name")
				.append(
						" ORDER BY dataset_name, data_store_name, run_unit_name");

		// Supply SQL parameters
		Object[] parms = { new Integer(getProgram().getKey().getId1()),
				new Integer(getProgram().getKey().getId1()),
				new Integer(getSite().getKey().getId1()),
				new Integer(getProgram().getKey().getId1()) };

		// The values must follow the order of the ? markers in the SQL text. The third branch has
		// its site marker in a JOIN, ahead of its WHERE marker, which is why the site id comes
		// third and not last.
		DmhResultSetArray rsa = DmhResultSetArray.createWithReusableQuery(sql
				.toString(), parms);

		return rsa;
	}

	private void renderDataStores(PrintWriter out) {
		if (!isProgram()) {
			return;
		}

		DmhMetaComponentDataStore mc = getMetaForDataStores();

		// Data stores used by the program
		DmhViewComponentList cl = new DmhViewComponentList();
		cl.setShowTopBorder(false);
		cl.setRenderMessageNotFound(true);
		cl
				.setTitleText(DmhMessageText
						.getText("component_datastoresusedbyprogram"));
		// The columns hidden here repeat what the page already shows for this program.
		cl.hideColumnWithHeading(getType().getDescription(dmhRequest));
		cl.hideColumnWithHeading(DmhComponentType.SITE
				.getDescription(dmhRequest));
		cl.hideColumnWithHeading(DmhSourceLocation
				.getDescription(dmhRequest));
		cl.renderScoped(dmhRequest, out, mc,
				DmhViewComponentList.InitialView.SHOW_ALL);
	}

	private DmhMetaComponentDataStore getMetaForDataStores() {
		// The program key is written straight into the filter text rather than passed as a
		// parameter.
		DmhSqlQuery mod = new DmhSqlQuery("", "", new StringBuffer()
				.append(" and dst.comp_unit_id = ").append(getProgram().getKey())
				.append("").toString(), "");

		DmhMetaComponentDataStore mc = new DmhMetaComponentDataStore();
		mc.setQueryModifier(mod);
		return mc;
	}

	private void renderDds(PrintWriter out) {
		// DD statements belong to batch jobs only.
		if (!isBatchJob()) {
			return;
		}

		// The second argument adds the batch job table to the FROM list, so it starts with a
		// comma. The filter starts with " and " because it is appended to the meta component's
		// existing conditions.
		DmhSqlQuery mod = new DmhSqlQuery("", ", $(SCHEMA).dmh_batch_job job ",
				new StringBuffer().append(
						" and dd.batch_job_id = job.batch_job_id " +
						" and job.batch_job_id = ").append(getBatchJob().getKey())
						.append("").toString(),
				" dd.job_step_seq, dd.dd_name, dd.concatenation_seq, ");
		DmhMetaComponentDdName mc = new DmhMetaComponentDdName();
		mc.setQueryModifier(mod);

		DmhViewComponentList cl = new DmhViewComponentList();
		cl.setShowTopBorder(false);
		cl.setRenderMessageNotFound(true);
		cl
				.setTitleText(DmhMessageText
						.getText("component_ddstatementsinjob"));
		cl.hideColumnWithHeading(getType().getDescription(dmhRequest));
		cl.hideColumnWithHeading(DmhComponentType.SITE.getDescription(dmhRequest));
		// The procedure column is hidden only when the job has no external procedures or includes.
		if (!hasExternalProceduresOrIncludes()) {
			cl.hideColumnWithHeading(DmhMessageText.getText("metaComponent_proc"));
		}
		cl.hideColumnWithHeading(DmhComponentType.BATCH_JOB
				.getDescription(dmhRequest));
		cl.hideColumnWithHeading(DmhMessageText
				.getText("metaComponent_sourceLocation"));
		cl.setColumnWrapped(6, true); // Column 6 is wrapped
		cl.renderScoped(dmhRequest, out, mc,
				DmhViewComponentList.InitialView.PAGED);
	}

	private void renderEntryPoints(PrintWriter out) {

		if (!isProgram()) {
			return;
		}

		// Create routine/entry point meta component
		DmhMetaComponentEntryPoint ep = getMetaForEntryPoints();

		// Render the entry point section
		DmhViewComponentList cl = new DmhViewComponentList();
		cl.setShowTopBorder(false);
		cl.setRenderMessageNotFound(true);
		cl.setTitleText(DmhMessageText
				.getText("component_entrypointsinprogram"));
		cl.hideColumnWithHeading(getType().getDescription(dmhRequest));
		cl.hideColumnWithHeading(DmhComponentType.SITE
				.getDescription(dmhRequest));
		cl.hideColumnWithHeading(DmhComponentType.PROGRAM
				.getDescription(dmhRequest));
		cl.hideColumnWithHeading(DmhMessageText
				.getText("metaComponent_sourceLocation"));
		cl.hideColumnWithHeading(DmhMessageText
				.getText("metaComponent_language"));
		cl.setRenderSelection(false);
		cl.renderScoped(dmhRequest, out, ep,
				DmhViewComponentList.InitialView.SHOW_ALL);
	}

	private DmhMetaComponentEntryPoint getMetaForEntryPoints() {
		// The program key is written straight into the filter text rather than passed as a
		// parameter.
		DmhSqlQuery mod = new DmhSqlQuery("", "", new StringBuffer().append(
				" and ep.comp_unit_id = ").append(getProgram().getKey())
				.append("").toString(), "");
		DmhMetaComponentEntryPoint ep = new DmhMetaComponentEntryPoint();
		ep.setQueryModifier(mod);
		return ep;
	}

	public static String getProgramCalledParameters(int callerCuId,
			int xferId, int xferSequence) {
		DmhRequest dmhRequest = DmhRequest.currentRequest();
		StringBuffer parameters = new StringBuffer(128);
		StringBuffer sql = new StringBuffer();
		sql
				.append("SELECT")
				.append("  lit.literal_text AS parameterName").append(
						", ap.cmpnt_type_id AS type").append(
						", ap.related_id AS related_id_1").append(
						", 0 AS related_id_2").append(
						", ap.sequence AS parm_seq").append(" FROM").append(
						"  $(SCHEMA).dmh_literal lit").append(
						", $(SCHEMA).dmh_actual_parm ap").append(" WHERE")
				.append("    ap.comp_unit_id = ?")
				.append(" AND ap.xfer_id = ?").append(" AND ap.xfer_seq = ?")
				.append(" AND ap.cmpnt_type_id = ").append(
						12).append(
						" AND ap.related_id = lit.literal_id").append(
						" UNION ALL").append(" SELECT").append(
						"  sym.symbol_text AS parameterName").append(
						", ap.cmpnt_type_id AS type").append(
						", ap.comp_unit_id AS related_id_1").append(
						", ap.related_id AS related_id_2").append(
						", ap.sequence AS parm_seq").append(" FROM").append(
						"  $(SCHEMA).dmh_data_elmt_alas dea").append(
						", $(SCHEMA).dmh_actual_parm ap").append(
						", $(SCHEMA).dmh_symbol sym").append(" WHERE").append(
						"    ap.comp_unit_id = ?").append(" AND ap.xfer_id = ?")
				.append(" AND ap.xfer_seq = ?").append(" AND ap.cmpnt_type_id = ").append(
						2).append(
						" AND ap.comp_unit_id = dea.comp_unit_id").append(
						" AND ap.related_id = dea.alias_id").append(
						" AND dea.symbol_id = sym.symbol_id").append(
						" ORDER BY parm_seq");
		// There are two groups of three for the two UNION ALL branches. Each group is caller
		// compile unit, transfer id and transfer sequence.
		Object[] parms = { new Integer(callerCuId), new Integer(xferId),
				new Integer(xferSequence), new Integer(callerCuId),
				new Integer(xferId), new Integer(xferSequence) };
		DmhResultSet rs = null;
		boolean first = true;
		try {
			rs = DmhDatabase.executeReusableQuery(sql.toString(), parms);
			while (rs.next()) {
				// The separator goes only between links. When there are no parameters the result
				// is just the trailing "&nbsp;".
				if (!first) {
					parameters.append(", &nbsp;");
				}
				String name = rs.getString("parameterName");
				int type = rs.getInt("type");
				int id1 = rs.getInt("related_id_1");
				int id2 = rs.getInt("related_id_2");
				DmhComponent cmpnt = null;
				// Type 12 is a literal, anything else a data element
				if (type == 12) {
					cmpnt = new DmhComponentLiteral(dmhRequest, id1, name);
				} else {
					cmpnt = new DmhComponentDataElement(dmhRequest,
							new DmhComponentKey(id1, id2).toString(), name);
				}
				parameters.append(cmpnt.getDetailsLink());
				first = false;
			}
		} finally {
			if (rs != null) {
				rs.close();
			}
		}
		parameters.append("&nbsp;");
		return parameters.toString();
	}

	private void renderRunUnits(PrintWriter out) {
		if (!isProgram()) {
			return;
		}
		
		
		DmhSqlQuery program = new DmhSqlQuery(
				", ru.name ",
				", $(SCHEMA).dmh_resolve_type rt, $(SCHEMA).dmh_run_unit_cntnt ruc, $(SCHEMA).dmh_compile_unit cu ",
				new StringBuffer().append(" and cu.comp_unit_id = ").append(
						getProgram().getKey()).append(
						" and cu.comp_unit_id = ruc.target_cu_id" +
								" and ru.run_unit_id = ruc.run_unit_id " +
								"and rt.resolve_type_id = ruc.resolve_type_id ").toString(), "");
		// A program can reach the same run unit through several content rows with different
		// callers or resolve types. DISTINCT lists each run unit once.
		program.setDistinctRequested(true);

		// Run units/transactions containing this program
		DmhMetaComponentRunUnit ru = new DmhMetaComponentRunUnit();
		ru.setQueryModifier(program);

		DmhViewComponentList cl = new DmhViewComponentList();
		cl.setShowTopBorder(false);
		cl.setRenderMessageNotFound(true);
		cl.setTitleText(DmhMessageText.getText(
				"component_rununitsusingprogram"));
		cl.hideColumnWithHeading(DmhComponentType.SITE.getDescription(dmhRequest));
		cl.setRenderSelection(false);
		cl.renderScoped(dmhRequest, out, ru,
				DmhViewComponentList.InitialView.PAGED);
		ru = null;

	}

	private void renderParentPrograms(PrintWriter out) {
		if (!isProgram()) {
			return;
		}
		// The derived table cu1 holds each calling compile unit once. The join then yields one row
		// per parent program no matter how many calls it makes.
		DmhSqlQuery mod = new DmhSqlQuery("", new StringBuffer()
				.append(", (SELECT DISTINCT cu.comp_unit_id FROM $(SCHEMA).dmh_run_unit_cntnt ruc ,$(SCHEMA).dmh_compile_unit cu WHERE ruc.target_cu_id = ")
				.append(getProgram().getKey()).append(
						" AND ruc.caller_cu_id = cu.comp_unit_id) cu1 ")
				.toString(), " and cu1.comp_unit_id = cu.comp_unit_id ", "");

		// Programs that call this program
		DmhMetaComponentProgram mc = new DmhMetaComponentProgram();
		mc.setQueryModifier(mod);

		DmhViewComponentList cl = new DmhViewComponentList();
		cl.setShowTopBorder(false);
		cl.setRenderMessageNotFound(true);
		cl.setTitleText(DmhMessageText.getText(
				"component_program_parents"));
		cl.hideColumnWithHeading(DmhComponentType.SITE.getDescription(dmhRequest));
		cl.setRenderSelection(false);
		cl.renderScoped(dmhRequest, out, mc,
				DmhViewComponentList.InitialView.SHOW_ALL);

	}
}
