/*
 * Represents one data store, identified by a compile unit id and a data store id, and renders its
 * details page: a header, action links and tabbed content. Most properties load lazily. Their
 * getters call getInfo while the field is still unset, and one joined query then fills name, type,
 * program, site, update time, user and member id. The member id drives getSourceLocation, which
 * looks up the source file and its library and also fills the container field. renderDetails
 * builds the tab bar, and renderContent is called back with the chosen tab to render references
 * or, for "FILE" and "CICSFILE" stores, dataset tables; the same queries also feed the attribute
 * and relationship lookups.
 */
package com.ibm.dmh.model;

import com.ibm.dmh.uiview.DmhView;
import com.ibm.dmh.uiview.DmhViewComponentList;
import com.ibm.dmh.uiview.DmhViewGenericTable;
import com.ibm.dmh.uiview.DmhViewITabbedContent;
import com.ibm.dmh.uiview.DmhViewTabbedContent;
import com.ibm.dmh.util.DmhLog;
import com.ibm.dmh.util.DmhMessageText;
import com.ibm.dmh.util.DmhRequest;
import com.ibm.dmh.util.DmhURL;

import java.io.PrintWriter;

public class DmhComponentDataStore extends DmhComponent implements DmhViewITabbedContent {

	/**
	 * Filled only as a side effect of getSourceLocation, never by getInfo.
	 */
	private DmhComponentLibrary container = null;
	private String dataStoreType = null;
	/**
	 * -1 marks "not loaded yet" and makes getMemberId run getInfo; getInfo stores the row's
	 * member_id, where 0 means no source member and turns off the source and library lookups.
	 */
	private int memberId = -1;
	private DmhComponentProgram program = null;
	private DmhComponentSite site = null;
	private DmhSourceLocation sourceLocation = null;
	/**
	 * Holds a display string already built by getLocaleTimestamp, not a raw database value.
	 */
	private String updateTimestamp = null;
	private String updateUser = null;

	/**
	 * Passes null request, type and key to the superclass, so an instance built this way cannot
	 * run any of the key-based queries.
	 */
	private DmhComponentDataStore() {
		super(null, null, (DmhComponentKey)null);
	}

	public DmhComponentDataStore(DmhRequest dmhRequest, DmhComponentKey componentKey) {
		super(dmhRequest, DmhComponentType.DATA_STORE, componentKey);
	}

	public DmhComponentDataStore(DmhRequest dmhRequest, String key) {
		super(dmhRequest, DmhComponentType.DATA_STORE, new DmhComponentKey(key));
	}

	/**
	 * Presetting the name lets getNameFromDB return it without running getInfo.
	 */
	public DmhComponentDataStore(DmhRequest dmhRequest, String key, String name) {
		super(dmhRequest, DmhComponentType.DATA_STORE, new DmhComponentKey(key));
		this.name = name;
	}

	/**
	 * Returns a fixed array of two entries. When memberId is 0 or no source row is found the second entry stays null, so
	 * callers see a null slot rather than a shorter array.
	 */
	public String[] getActions() {
		final int numOfGenericActions = 2;
		String actions[] = new String[numOfGenericActions];
	
		int i = 0;
		// The create-impact link always fills slot 0; only the source link in slot 1 is
		// conditional.
		actions[i++] = DmhView.makeLink(dmhRequest, getCreateImpactUrl(), DmhMessageText.getText("metaComponent_createimpactproject"), "_blank");
		// With member id 0 the && stops before getSourceLocation, so no file query is issued.
		if (getMemberId() != 0 && getSourceLocation() != null) {
			actions[i++] = DmhView.makeLink(dmhRequest, getSourceLocation().getDetailsUrl(), DmhMessageText.getText("component_memviewsource"), "source");
		}
		return actions;
	}

	public DmhComponentLibrary getContainer() {
		// The container is only set inside getSourceLocation, so that call is made purely for its
		// side effect; with member id 0 no lookup happens and null is returned.
		if (container == null && getMemberId() != 0) {
			getSourceLocation();
		}
		return container;
	}

	public String getDataStoreType() {
		// If getInfo finds no row the field stays null, so every later call repeats the query.
		if (dataStoreType == null) {
			getInfo();
		}
		return dataStoreType;
	}

	/**
	 * Allocates 6 rows, which is exactly enough when the library row is present. When memberId is
	 * 0 or no library row is found the last row stays as two nulls.
	 */
	public String[][] getDetailsHeader() {
		final int items = 6;

		String h[][] = new String[items][2];
		int i = 0;
		h[i][0] = DmhMessageText.getText("component_colon", getType().getDescription(dmhRequest).trim()); h[i++][1] = getName();
		h[i][0] = DmhMessageText.getText("component_colon", DmhMessageText.getText("metaComponent_type")); h[i++][1] = getDataStoreType();
		// The library row only appears with a source member, and getContainer may run the file
		// query at this point.
		if (getMemberId() != 0 && getContainer() != null) {
			h[i][0] = DmhMessageText.getText("component_colon", DmhComponentType.LIBRARY.getDescription(dmhRequest).trim()); h[i++][1] = getContainer().getDetailsLink();
		}
		// These rows need getInfo to have found the data store, because getProgram and getSite
		// return null when no row exists.
		h[i][0] = DmhMessageText.getText("component_colon", DmhComponentType.PROGRAM.getDescription(dmhRequest).trim()); h[i++][1] = getProgram().getDetailsLink();
		h[i][0] = DmhMessageText.getText("component_colon", DmhComponentType.SITE.getDescription(dmhRequest).trim()); h[i++][1] = getSite().getDetailsLink();
		// Arguments evaluate left to right, so getUpdateTimestamp runs getInfo if needed before
		// getUpdateUser reads the field that same call fills.
		h[i][0] = DmhMessageText.getText("component_databaseupdated"); h[i++][1] = DmhMessageText.getText("component_databaseupdateddata", getUpdateTimestamp(), getUpdateUser());
		return h;
	}

	/**
	 * Loads this key's data store row together with its compile unit, member, library and site.
	 * The five tables are inner-joined, so a missing row in any of them gives no result; then only
	 * a log line is written and every field keeps its unset value.
	 */
	private void getInfo() {
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT");
		sql.append("  ds.comp_unit_id");
		sql.append(", ds.data_store_name");
		sql.append(", ds.data_store_type_cd");
		sql.append(", ds.member_id");
		// Creation date and time are selected as separate columns and joined into one display
		// string below.
		sql.append(", time(ds.create_timestamp) as t");
		sql.append(", date(ds.create_timestamp) as d");
		sql.append(", ds.create_user_id as update_user_id");
		sql.append(", cu.comp_unit_name");
		sql.append(", cumem.member_name as cu_member");
		sql.append(", cumem.member_id as cu_member_id");
		sql.append(", culib.library_id as cu_library_id");
		sql.append(", culib.library_name as cu_library");
		sql.append(", site.site_id"); 
		sql.append(", site.name as site_name");
		sql.append(" FROM");
		sql.append("  $(SCHEMA).dmh_data_store ds");
		sql.append(", $(SCHEMA).dmh_compile_unit cu");
		sql.append(", $(SCHEMA).dmh_member cumem");
		sql.append(", $(SCHEMA).dmh_library culib");
		sql.append(", $(SCHEMA).dmh_site site");
		sql.append(" WHERE");
		// The placeholders take the key's id1 as compile unit id and id2 as data store id.
		sql.append(" ds.comp_unit_id = ? AND ds.data_store_id = ?");
		sql.append(" AND cu.comp_unit_id = ds.comp_unit_id");
		sql.append(" AND cumem.member_id = cu.member_id");
		sql.append(" AND culib.library_id = cumem.library_id");
		sql.append(" AND culib.site_id = site.site_id");

		DmhResultSet rs = null;
		try {
			rs = DmhDatabase.executeReusableQuery(sql.toString(), new Object[] {new Integer(getKey().getId1()), new Integer(getKey().getId2())});
	
			if (rs.next()) {
				// Turned on before any column is read, so the string values below come back
				// trimmed.
				rs.setAutoTrim(true);
				setName(rs.getString("data_store_name"));
				setDataStoreType(rs.getString("data_store_type_cd"));
				setProgram(new DmhComponentProgram(dmhRequest, rs.getInt("comp_unit_id"), rs.getString("comp_unit_name")));
				setSite(new DmhComponentSite(dmhRequest, rs.getString("site_id"), rs.getString("site_name")));
				// The creation timestamp and creation user serve as the "updated" values shown in
				// the header.
				setUpdateTimestamp(getLocaleTimestamp(rs.getObject("d").toString(),rs.getObject("t").toString()));
				setUpdateUser(rs.getString("update_user_id"));
				// Stored last; any value other than -1 stops getMemberId from querying again.
				setMemberId(rs.getInt("member_id"));
			} else if (DmhLog.isEnabled) DmhLog.write("DmhComponentDataStore.getInfo() - key not found:"+getKey().toString());
		} finally {
			// Runs on success and on exceptions, so the result set is released either way.
			if (rs != null) rs.close();
		}
	}

	public String getNameFromDB() {
		if (name == null) {
			getInfo();
		}
		return name;
	}

	public DmhComponentProgram getProgram() {
		if (program == null) {
			getInfo();
		}
		return program;
	}

	public DmhComponentSite getSite() {
		if (site == null) {
			getInfo();
		}
		return site;
	}

	public int getMemberId() {
		if (memberId < 0) {
			getInfo();
		}
		return memberId;
	}

	/**
	 * Gets the source for the data store, if available
	 *
	 * @return Source location
	 */
	public DmhSourceLocation getSourceLocation() {
		// A found location is cached, but when no file row exists the field stays null and each
		// call queries again.
		if (sourceLocation == null) {
			DmhResultSet rs1 = null;
			try {
				// getMemberId may run getInfo first; with member id 0 the method returns null
				// without touching the database.
				if (getMemberId() != 0) {
					// The member id is used as the file id, and the file is joined through
					// dmh_file_to_cont to its container.
					String sql = "SELECT file.file_name, file.file_id, cnr.container_name, cnr.container_id FROM $(SCHEMA).dmh_file file JOIN $(SCHEMA).dmh_file_to_cont f2c ON f2c.file_id = file.file_id JOIN $(SCHEMA).dmh_container cnr ON cnr.container_id = f2c.container_id WHERE file.file_id = ?";
					rs1 = DmhDatabase.executeReusableQuery(sql, getMemberId());
					// Only the first row is used if a file belongs to several containers.
					if (rs1.next()) {
						DmhComponentLibrary cnr = new DmhComponentLibrary(dmhRequest, rs1.getInt("container_id"), rs1.getString("container_name"));
						DmhComponentMember file = new DmhComponentMember(dmhRequest, rs1.getInt("file_id"), rs1.getString("file_name"));
						DmhSourceLocation src = new DmhSourceLocation(dmhRequest, cnr, file);
						setSourceLocation(src);
						// Setting the container here is what getContainer depends on.
						setContainer(cnr);
					}
				}
			} finally {
				if (rs1 != null) rs1.close();
			}
		}
		return sourceLocation;
	}

	/**
	 * Get the Actions links for the lower right of the Component Summary.
	 * Returns enough space when there are no valid links.
	 *
	 * @return Actions links for table
	 */
	public String getSummaryActionLinks() {
		StringBuffer links = new StringBuffer(128);
		boolean isAny = false;

		// A null result from getAnnotateLink means no annotate link, leaving just the trailing
		// space.
		String s = getAnnotateLink("component_annotate");
		if (s != null) {
			// isAny records whether a link was already added, so a comma goes only between links.
			if (isAny) {
				links.append(", ");
			}
			links.append(s);
			isAny = true;
		}

		links.append("&nbsp;");
		return links.toString();
	}

	public String getUpdateTimestamp() {
		if (updateTimestamp == null) {
			getInfo();
		}
		return updateTimestamp;
	}

	public String getUpdateUser() {
		// Unlike the other getters this one never calls getInfo; it returns whatever getInfo last
		// stored, or null.
		return updateUser;
	}

    /**
     * Is the file type one where there are related datasets?
     *
     * @return true for the FILE and CICSFILE types
     */
    public boolean isTypeWithDataSets() {
    	// Comparing the literal against the value gives false rather than an exception when the
    	// type is null.
    	return "FILE".equals(getDataStoreType()) || "CICSFILE".equals(getDataStoreType());
    }

	public void renderContent(PrintWriter out, DmhViewTabbedContent tabbedContent) {
		// Tab ids match those registered in renderDetails: 2 for references and 4 for datasets.
		// Any other id, including the default tab 1, renders nothing here.
		int tab = tabbedContent.getSelectedTabId();
		
		if (tab == 2) {
			renderReferences(out);
		} else if (tab == 4) {
			// "CICSFILE" stores use the online query and "FILE" stores the batch one; other types
			// render an empty tab body.
			if ("CICSFILE".equals(getDataStoreType())) {
				renderOnlineDataSets(out);
			} else if ("FILE".equals(getDataStoreType())) {
				renderDataSets(out);
			}
		}
	}

	/**
	 * Fills a three-column in-memory table with links to each dataset, run unit and batch job from
	 * getDataSetQuery, then renders it paged; column numbers are 1-based and line up with the
	 * headings.
	 */
	private void renderDataSets(PrintWriter out) {
		DmhSqlQuery sql = getDataSetQuery();
		DmhResultSet rsTemp = null;
		DmhResultSetArray rsa = new DmhResultSetArray();

		try {
			rsa.addColumn("dataSet");
			rsa.addColumn("runUnit");
			rsa.addColumn("batchJob");

			rsTemp = DmhDatabase.executeQuery(sql.generateSQL().toString()); 
			while (rsTemp.next()) {
				rsa.addRow();
				rsa.setString(1, new DmhComponentDataSet(dmhRequest, rsTemp.getString("dataset_id"), rsTemp.getString("dataset_name")).getDetailsLink());
				rsa.setString(2, new DmhComponentRunUnit(dmhRequest, rsTemp.getInt("run_unit_id"), rsTemp.getString("run_unit_name")).getDetailsLink());
				rsa.setString(3, new DmhComponentBatchJob(dmhRequest, rsTemp.getInt("batch_job_id"), rsTemp.getString("batch_job_name")).getDetailsLink());
			}

			DmhViewGenericTable cl = new DmhViewGenericTable(dmhRequest, rsa);
			cl.setShowTopBorder(false);
			cl.setDescription(DmhComponentType.DATA_SET.getDescription(dmhRequest));
			// With zero rows the table shows a not-found message instead of an empty grid.
			cl.setRenderMessageNotFound(true);
			cl.setHeading(1, DmhComponentType.DATA_SET.getDescription(dmhRequest));
			cl.setHeading(2, DmhComponentType.RUN_UNIT.getDescription(dmhRequest));
			cl.setHeading(3, DmhComponentType.BATCH_JOB.getDescription(dmhRequest));
			cl.render(out, DmhViewComponentList.InitialView.PAGED);
		} finally {
			if (rsTemp != null) rsTemp.close();
			if (rsa != null) rsa.close();
		}
	}

	/**
	 * Arguments are the select list, from list, where conditions and order by. The key ids are
	 * appended straight into the text as numbers. The chain runs from the data store's compile
	 * unit to run units containing it, their job step invocations, the DD concatenations of that
	 * same job step, and the batch job. A dataset matches only when its DD name equals the data
	 * store name.
	 */
	private DmhSqlQuery getDataSetQuery() {
		// gets the datasets, run units and batch jobs that use this data store
		DmhSqlQuery sql = new DmhSqlQuery(
					"ds.dataset_id, ds.dataset_name, bj.batch_job_id, bj.batch_job_name, ru.run_unit_id, eps_ru.ep_symbol as run_unit_name",
					" $(SCHEMA).dmh_dataset ds, $(SCHEMA).dmh_data_store dst, $(SCHEMA).dmh_run_unit_cntnt ruc, $(SCHEMA).dmh_invoke_ru iru, $(SCHEMA).dmh_job_step js, $(SCHEMA).dmh_batch_job bj, $(SCHEMA).dmh_dd_concat dd, $(SCHEMA).dmh_run_unit ru   JOIN $(SCHEMA).dmh_ep_symbol eps_ru ON eps_ru.ep_symbol_id = ru.ep_symbol_id",
					new StringBuffer()
					.append(" AND dst.comp_unit_id = ").append(getKey().getId1()).append(" AND dst.data_store_id = ").append(getKey().getId2())
					.append(" AND dst.comp_unit_id = ruc.target_cu_id")
					.append(" AND ruc.run_unit_id = iru.run_unit_id")
					.append(" AND iru.batch_job_id = js.batch_job_id").append(" AND iru.job_step_seq = js.job_step_seq")
					.append(" AND iru.batch_job_id = dd.batch_job_id").append(" AND iru.job_step_seq = dd.job_step_seq")
					.append(" AND js.batch_job_id = bj.batch_job_id")
					.append(" AND dd.dataset_id = ds.dataset_id")
					.append(" AND dst.data_store_name = dd.dd_name")
					.append(" AND ruc.run_unit_id = ru.run_unit_id")
					.toString(),
					"ds.dataset_name, run_unit_name, batch_job_name");
		// Several job steps or concatenations can yield the same dataset, run unit and job triple,
		// so duplicates are removed.
		sql.setDistinctRequested(true);
		return sql;
	}

	public void renderDetails(PrintWriter out) {
		// The pg query item is dropped from the base URL the tab links are built from.
		DmhViewTabbedContent tabbedContent = new DmhViewTabbedContent(this);
		DmhURL url = tabbedContent.getBaseURL();
		url.removeQueryItem("pg");
		tabbedContent.setDefaultTab(1);

		tabbedContent.add(2, DmhMessageText.getText("metaComponent_references"));
		// The dataset tab is offered only for the two types renderContent can draw a dataset table
		// for.
		if (isTypeWithDataSets()) {
			tabbedContent.add(4, DmhMessageText.getText("metaComponent_datasets"));
		}

		tabbedContent.render(out);
	}

	/**
	 * Same layout as renderDataSets, but the third column is a transaction instead of a batch job.
	 */
	private void renderOnlineDataSets(PrintWriter out) {
		DmhSqlQuery sql = getOnlineDataSetQuery();
		DmhResultSet rsTemp = null;
		DmhResultSetArray rsa = new DmhResultSetArray();

		try {
			rsa.addColumn("dataSet");
			rsa.addColumn("runUnit");
			rsa.addColumn("transaction");

			rsTemp = DmhDatabase.executeQuery(sql.generateSQL().toString()); 
			while (rsTemp.next()) {
				rsa.addRow();
				rsa.setString(1, new DmhComponentDataSet(dmhRequest, rsTemp.getString("dataset_id"), rsTemp.getString("dataset_name")).getDetailsLink());
				rsa.setString(2, new DmhComponentRunUnit(dmhRequest, rsTemp.getInt("run_unit_id"), rsTemp.getString("run_unit_name")).getDetailsLink());
				DmhComponentTransaction tx = null; 
				// Region code "C" picks DmhComponentCicsTransaction and any other code, for
				// example "I", picks DmhComponentImsTransaction; calling equals on the column
				// value requires region_type_cd to be non-null.
				if (rsTemp.getString("region_type_cd").equals("C") ) {
					tx = new DmhComponentCicsTransaction(dmhRequest, rsTemp.getInt("transaction_id"), rsTemp.getString("transaction_name"));
				}
				else {
					tx = new DmhComponentImsTransaction(dmhRequest, rsTemp.getInt("transaction_id"), rsTemp.getString("transaction_name"));
				}
				rsa.setString(3, tx.getDetailsLink());
			}

			DmhViewGenericTable cl = new DmhViewGenericTable(dmhRequest, rsa);
			cl.setShowTopBorder(false);
			cl.setDescription(DmhComponentType.DATA_SET.getDescription(dmhRequest));
			cl.setRenderMessageNotFound(true);
			cl.setHeading(1, DmhComponentType.DATA_SET.getDescription(dmhRequest));
			cl.setHeading(2, DmhComponentType.RUN_UNIT.getDescription(dmhRequest));
			cl.setHeading(3, DmhMessageText.getText("metaComponent_transaction"));
			cl.render(out, DmhViewComponentList.InitialView.PAGED);
		} finally {
			if (rsTemp != null) rsTemp.close();
			if (rsa != null) rsa.close();
		}
	}

	/**
	 * Joins the data store's run units to their transactions, then to online data store entries in
	 * the transaction's region whose file name equals the data store name, and from those to
	 * datasets.
	 */
	private DmhSqlQuery getOnlineDataSetQuery() {
		// gets the datasets, run units and transactions that use this data store online
		DmhSqlQuery sql = new DmhSqlQuery(
					" ds.dataset_id, ds.dataset_name, ru.run_unit_id, eps_ru.ep_symbol as run_unit_name, tran.transaction_id, tran.transaction_name, tran.region_type_cd",
					" $(SCHEMA).dmh_data_store dst, $(SCHEMA).dmh_run_unit_cntnt ruc, $(SCHEMA).dmh_run_unit ru   JOIN $(SCHEMA).dmh_ep_symbol eps_ru ON eps_ru.ep_symbol_id = ru.ep_symbol_id, $(SCHEMA).dmh_transaction tran, $(SCHEMA).dmh_online_dstore ods, $(SCHEMA).dmh_dataset ds",
					new StringBuffer()
					.append(" AND dst.comp_unit_id = ").append(getKey().getId1()).append(" AND dst.data_store_id = ").append(getKey().getId2())
					.append(" AND dst.comp_unit_id = ruc.target_cu_id")
					.append(" AND ruc.run_unit_id = ru.run_unit_id ")
					.append(" AND ru.run_unit_id = tran.run_unit_id")
					.append(" AND tran.region_id = ods.region_id")
					.append(" AND dst.data_store_name = ods.file_name")
					.append(" AND ods.dataset_id = ds.dataset_id")
					.toString(),
					" dataset_name, run_unit_name, transaction_name");
		sql.setDistinctRequested(true);
		return sql;
	}

	/**
	 * Builds an 11-column table of the data elements in this store's I/O records. Columns are
	 * filled by position through col, so the order of the setString calls must match the addColumn
	 * order and the headings below.
	 */
	public void renderReferences(PrintWriter out) {
		DmhResultSet rsTemp = null;
		DmhResultSetArray rsa = new DmhResultSetArray();
		rsa.addColumn("dataElement");
		rsa.addColumn("instruction");
		rsa.addColumn("programSource");
		rsa.addColumn("declLine");
		rsa.addColumn("level");
		rsa.addColumn("language");
		rsa.addColumn("dataType");
		rsa.addColumn("physicalLength");
		rsa.addColumn("logicalLength");
		rsa.addColumn("scale");
		rsa.addColumn("declInCopy");

		try {
			DmhSqlQuery deaQuery = getIOReferencedDeaQuery();

			rsTemp = DmhDatabase.executeQuery(deaQuery.generateSQL().toString());
			DmhHTMLLink link;
			while (rsTemp.next()) {
				// Each row builds a data element from key1 and key2 and then fills its details
				// from the same row, with no extra query.
				DmhComponentDataElement dea = new DmhComponentDataElement(dmhRequest, new DmhComponentKey(rsTemp.getInt("key1"),rsTemp.getInt("key2")));
				dea.setFromDetailsQueryResults(rsTemp);
	
				rsa.addRow();
				int col = 1;
				rsa.setString(col++, dea.getDetailsLink());
				rsa.setString(col++, rsTemp.getString("instruction"));
	
				// Program Source Location
				DmhSourceLocation programSource = dea.getProgramSourceLocation();
				// The element is attached to its program source location before that location's
				// link is built.
				programSource.setDea(dea);
				rsa.setString(col++, programSource.getDetailsLink(true));
	
				// Program Declaration Line
				rsa.setString(col++, "" + dea.getDeclarationProgramLine());
	
				// Level
				rsa.setString(col++, "" + dea.getLevel());
	
				// Language
				rsa.setString(col++, rsTemp.getString("language_cd") + "&nbsp;");
	
				// Type
				rsa.setString(col++, dea.getDeaTypeCd() + "&nbsp;");
	
				// Physical Length
				rsa.setString(col++, dea.getPhysicalLengthString() + "&nbsp;");
	
				// Logical Length
				rsa.setString(col++, dea.getLogicalLengthString() + "&nbsp;");
	
				// Scale
				rsa.setString(col++, dea.getScaleString() + "&nbsp;");
	
				// Declared in copy
				if (dea.isFromInclude()) {
					String linkStr = "";
					DmhSourceLocation src = dea.getSourceLocation();
					// A library id1 of 0 yields plain "yes" text, because there is no source to
					// link to.
					if (src.getLib().getKey().getId1() == 0) {
						linkStr = DmhMessageText.getText("metaComponent_deaincopyyes");
					} else {
						// The link target name is "SRC_9_" followed by the member key.
						link = new DmhHTMLLink(DmhMessageText.getText("metaComponent_deaincopyyes"), src.getDetailsUrl(), "SRC_9_"+src.getMem().getKey());
						link.setAlternateText(src.getFullyQualifiedName());
						linkStr = link.toString();
					}
					rsa.setString(col++, linkStr);
				} else {
					rsa.setString(col++, DmhMessageText.getText("metaComponent_deaincopyno"));
				}
			}
	
			// Headings use the same 1-based positions as the row loop above.
			DmhViewGenericTable table = new DmhViewGenericTable(dmhRequest, rsa);
			table.setShowTopBorder(false);
			table.setDescription(DmhComponentType.IO_RECORD_DESCRIPTION.getDescription(dmhRequest));
			table.setRenderMessageNotFound(true);
			int col = 1;
			table.setHeading(col++, DmhComponentType.IO_RECORD_DESCRIPTION.getDescription(dmhRequest));
			table.setHeading(col++, DmhMessageText.getText("metaComponent_instruction"));
			table.setHeading(col++, DmhMessageText.getText("metaComponent_deaprogramsource"));
			table.setHeading(col++, DmhMessageText.getText("metaComponent_deaprogramline"));
			table.setHeading(col++, DmhMessageText.getText("metaComponent_dealevel"));
			table.setHeading(col++, DmhMessageText.getText("metaComponent_language"));
			table.setHeading(col++, DmhMessageText.getText("metaComponent_type"));
			table.setHeading(col++, DmhMessageText.getText("metaComponent_deaplen"));
			table.setHeading(col++, DmhMessageText.getText("metaComponent_deallen"));
			table.setHeading(col++, DmhMessageText.getText("metaComponent_deascale"));
			table.setHeading(col++, DmhMessageText.getText("metaComponent_deaincopy"));
			table.render(out, DmhViewComponentList.InitialView.PAGED);
		} finally {
			if (rsTemp != null) rsTemp.close();
			if (rsa != null) rsa.close();
		}
	}

	/**
	 * Starts from the data element details query keyed by the record's compile unit and alias ids,
	 * then uses modifyUsing to add the instruction and symbol text columns, the dmh_data_record
	 * table, a filter on this key, and ordering by symbol text and data type. renderReferences and
	 * getIODeaReferences share it.
	 */
	private DmhSqlQuery getIOReferencedDeaQuery() {
		// get SQL which extracts data element nodes for a data store
		DmhSqlQuery deaQuery = DmhComponentDataElement.getDetailsQuery("rec.comp_unit_id", "rec.alias_id");
		DmhSqlQuery mod = new DmhSqlQuery(", rec.instruction, sym.symbol_text",
				", $(SCHEMA).dmh_data_record rec", 
				new StringBuffer()
				.append(" AND rec.comp_unit_id = ").append(getKey().getId1())
				.append(" AND rec.data_store_id = ").append(getKey().getId2())
				.toString(),
				" sym.symbol_text, dea.data_type_cd");
		deaQuery.modifyUsing(mod);
		return deaQuery;
	}

	public void setContainer(DmhComponentLibrary container) {
		this.container = container;
	}

	public void setDataStoreType(String dataStoreType) {
		this.dataStoreType = dataStoreType;
	}

	public void setProgram(DmhComponentProgram program) {
		this.program = program;
	}

	public void setSite(DmhComponentSite site) {
		this.site = site;
	}

	public void setSourceLocation(DmhSourceLocation srcLocation) {
		this.sourceLocation = srcLocation;
	}

	public void setMemberId(int memberId) {
		this.memberId = memberId;
	}

	public void setUpdateTimestamp(String updateTimestamp) {
		this.updateTimestamp = updateTimestamp;
	}

	public void setUpdateUser(String updateUser) {
		this.updateUser = updateUser;
	}
	
	/**
	 * Get the attribute value for this component.  Use
      * getRelatedComponents for the components related
      * to this component.
	 *
	 * @param attributeName Name of the attribute whose value is returned.
     *
	 * @return The value for the attribute "attributeName".
	 */
	public String getAttributeComponentSpecific(String attributeName) {
		String attributeValue = null;
		// The match ignores case, and any other attribute name returns null.
		if (attributeName.equalsIgnoreCase("Type")) {
			attributeValue = getDataStoreType();
		}
		return attributeValue;
	}
	
	/**
	 * Get the Components related to this Component.
     *
	 * @param relationshipName Name of relationship to get
     *
	 * @return The Components related to this component by
	 *         the relationship "relationshipName".
	 */
	public DmhComponent[] getRelatedComponentsComponentSpecific(String relationshipName) {
		DmhComponent cmpts[] = null; 
		// Names are compared ignoring case; an unknown relationship returns null, not an empty
		// array.
		if (relationshipName.equalsIgnoreCase("DataSet")) {
			cmpts = getDataSets();
		} else if (relationshipName.equalsIgnoreCase("Program")) {
			// The program relationship always yields a one-element array, even when getProgram
			// returns null.
			cmpts = new DmhComponentProgram[1];
			cmpts[0] = getProgram();
		} else if (relationshipName.equalsIgnoreCase("IORecordDataElement")) {
			cmpts = getIODeaReferences();
		}
		return cmpts;
	}
	
	/**
	 * Gets the list of batch and online datasets used by this data store.
	 *
	 * @return Array of datasets
	 */
	private DmhComponentDataSet[] getDataSets() {
		// Starting with an empty array means the method returns length 0 rather than null when
		// nothing is found.
		DmhComponentDataSet[] dataSets = new DmhComponentDataSet[0];

		DmhSqlQuery sqlDataSet = getDataSetQuery();
		DmhSqlQuery sqlOnlineDataSet = getOnlineDataSetQuery();

		DmhResultSet rsDataSet = null;
		DmhResultSet rsOnlineDataSet = null;

		try {
			rsDataSet = DmhDatabase.executeQuery(sqlDataSet.generateSQL().toString());
			rsOnlineDataSet = DmhDatabase.executeQuery(sqlOnlineDataSet.generateSQL().toString());

			// Sized from both row counts up front: 3 batch rows and 2 online rows give length 5,
			// with batch entries at 0 to 2 and online entries at 3 to 4.
			dataSets = new DmhComponentDataSet[rsDataSet.getRowCount()+rsOnlineDataSet.getRowCount()];
			int i = 0;

			while (rsDataSet.next()) {
				dataSets[i] = new DmhComponentDataSet(this.dmhRequest, rsDataSet.getString("dataset_id"), rsDataSet.getString("dataset_name"));
				i++;
			}

			// online datasets follow the batch ones
			int onlineIndex = i;
			while (rsOnlineDataSet.next()) {
				dataSets[onlineIndex] = new DmhComponentDataSet(this.dmhRequest, rsOnlineDataSet.getString("dataset_id"), rsOnlineDataSet.getString("dataset_name"));
				onlineIndex++;
			}
		} finally {
			if (rsDataSet != null) rsDataSet.close();
			if (rsOnlineDataSet != null) rsOnlineDataSet.close();
		}

		return dataSets;
	}

	/**
	 * Gets the data elements of the IO records of this data store.
	 *
	 * @return Array of references
	 */
	private DmhComponentDataElement[] getIODeaReferences() {
		DmhComponentDataElement[] ioRefs = null;
	
		DmhSqlQuery deaQuery = getIOReferencedDeaQuery();
		DmhResultSet rsTemp = DmhDatabase.executeQuery(deaQuery.generateSQL().toString());

		try {
		// The array length equals the row count, so zero rows give an empty array.
		ioRefs = new DmhComponentDataElement[rsTemp.getRowCount()]; 
		int i = 0;
		while (rsTemp.next()) {
			DmhComponentDataElement dea = new DmhComponentDataElement(new DmhComponentKey(rsTemp.getInt("key1"),rsTemp.getInt("key2")));
			dea.setFromDetailsQueryResults(rsTemp);
			ioRefs[i] = dea;
			i++;
		}
		} finally {
			if (rsTemp != null) rsTemp.close();
		}

		return ioRefs;
	}
}
