package com.ibm.dmh.model;

import com.ibm.dmh.graph.DmhBatchJobDiagram;
import com.ibm.dmh.graph.DmhPersistentDiagram;
import com.ibm.dmh.graph.DmhProgramDiagram;
import com.ibm.dmh.graph.DmhProjectDataFlowDiagram;
import com.ibm.dmh.msg.WsaaMessage;
import com.ibm.dmh.uiview.DmhViewITabbedContent;
import com.ibm.dmh.uiview.DmhViewRadioButton;
import com.ibm.dmh.uiview.DmhViewSearchForm;
import com.ibm.dmh.uiview.DmhViewTabbedContent;
import com.ibm.dmh.util.DmhException;
import com.ibm.dmh.util.DmhLog;
import com.ibm.dmh.util.DmhMVSConfig;
import com.ibm.dmh.util.DmhMessageText;
import com.ibm.dmh.util.DmhRemoteRequest;
import com.ibm.dmh.util.DmhURL;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;

/**
 * Detail page for a member, with a tab set chosen by the member kind and diagram and source
 * helpers.
 */
public class DmhComponentMember extends DmhComponent implements DmhViewITabbedContent {

	private DmhComponentSite site = null;

	// tabs
	public static int TAB_INCLUDED_SOURCE_NON_CU = 1;
	public static int TAB_INCLUDED_SOURCE_CU = 2;
	public static int TAB_BATCH_JOBS_USING_THIS = 3;
	public static int TAB_PROGRAMS_USING_THIS = 4;

	public static int TAB_BATCH_JOB_STEPS = 5;
	public static int TAB_BATCH_JOB_DDS = 6;

	public static int TAB_ENTRY_POINTS = 7;
	public static int TAB_RUN_UNITS = 8;
	public static int TAB_PARENT_PROGRAMS = 9;
	public static int TAB_PROGRAMS_CALLED = 10;

	public static int TAB_DATA_STORES = 11;
	public static int TAB_DB2_TABLES = 12;
	public static int TAB_DB2_COLUMNS = 13;
	public static int TAB_DB2_STORED_PROC = 14;

	public static int TAB_DB2 = 17;

	public static int TAB_CONTROL_TRANSFERS = 18;
	public static int TAB_DATA_SETS = 19;

	public static int TAB_TRANSACTIONS_USING_THIS = 20;
	public static int TAB_BATCH_JOBS_USING_INC = 21;
	public static int TAB_CICS_TXN_USING_INC = 22;
	public static int TAB_IMS_TXN_USING_INC = 23;
	public static int TAB_PROGRAMS_WITH_ERRORS = 24;

	public void renderDetails(PrintWriter out) {

		// Handle the case when navigation goes directly to the 'messages' tab of this member.
		boolean showMsgs = (dmhRequest.getUrlParameterInt("showMsgs") != 0);
		// The script is printed before the tabs are rendered, so it clicks only if an element with
		// id 'message' already exists. The guard avoids a script error when it does not.
		if (showMsgs) {
			// Simulate a click of the 'messages' tab with JavaScript.
			out.println("<SCRIPT language=\"JavaScript\">");
			out.println("  var msgs = document.getElementById('message');");
			out.println("  if (msgs) msgs.click();");
			out.println("</SCRIPT>");
		}

		DmhViewTabbedContent tabbedContent = new DmhViewTabbedContent(this);
		// Remove leftover invalid tab ids from the list of query items
		// that define the url returned by tabbedContent.getBaseURL()
		tabbedContent.removeInvalidQueryItems(getDetailsUrl());
		DmhURL url = tabbedContent.getBaseURL();
		// Remove the pagination query item from the base url.
		url.removeQueryItem("pg");

		// The branch order matters: a member that passes more than one of these checks gets only
		// the first matching tab set.
		if (isJCLProcOrInclude()) {
			tabbedContent.add(TAB_BATCH_JOBS_USING_THIS, DmhMessageText.getText("component_tab_batch_jobs"));
			tabbedContent.add(TAB_INCLUDED_SOURCE_NON_CU, DmhMessageText.getText("component_tab_included_source"));
		}
		else if ( isLanguageIncludeOrMacro() ) {
			tabbedContent.add(TAB_BATCH_JOBS_USING_INC, DmhMessageText.getText("component_tab_batch_jobs"));
			tabbedContent.add(TAB_CICS_TXN_USING_INC, DmhMessageText.getText("component_tab_cics_transactions"));
			tabbedContent.add(TAB_IMS_TXN_USING_INC, DmhMessageText.getText("component_tab_ims_transactions"));
			tabbedContent.add(TAB_PROGRAMS_WITH_ERRORS, DmhMessageText.getText("component_tab_programs_with_errors"));
			// The two tabs added with addFirst come after sort(), so the sort does not place them.
			tabbedContent.sort();
			tabbedContent.addFirst(TAB_INCLUDED_SOURCE_NON_CU, DmhMessageText.getText("component_tab_included_source"));
			tabbedContent.addFirst(TAB_PROGRAMS_USING_THIS, DmhMessageText.getText("component_tab_programs"));
		}	
		else if (isInclude()) {
			tabbedContent.add(TAB_PROGRAMS_USING_THIS, DmhMessageText.getText("component_tab_programs"));
			tabbedContent.add(TAB_INCLUDED_SOURCE_NON_CU, DmhMessageText.getText("component_tab_included_source"));
		}
		else if (isBatchJob()) {
			tabbedContent.add(TAB_BATCH_JOB_STEPS, DmhMessageText.getText("component_tab_steps"));
			tabbedContent.add(TAB_BATCH_JOB_DDS, DmhMessageText.getText("component_tab_dds"));
			tabbedContent.add(TAB_INCLUDED_SOURCE_NON_CU, DmhMessageText.getText("component_tab_procs_and_includes"));
		}
		else if (isProgram()) {
			tabbedContent.add(TAB_BATCH_JOBS_USING_THIS, DmhMessageText.getText("component_tab_batch_jobs"));
			tabbedContent.add(TAB_TRANSACTIONS_USING_THIS,  DmhMessageText.getText("component_tab_transactions"));
			tabbedContent.add(TAB_ENTRY_POINTS, DmhMessageText.getText("component_tab_entry_points"));
			tabbedContent.add(TAB_RUN_UNITS, DmhMessageText.getText("component_tab_run_units"));
			tabbedContent.add(TAB_CONTROL_TRANSFERS, DmhMessageText.getText("component_tab_control_transfers"));
			tabbedContent.add(TAB_DATA_STORES,  DmhMessageText.getText("component_tab_data_stores"));
			tabbedContent.add(TAB_DATA_SETS,  DmhMessageText.getText("component_tab_data_sets"));
			if (! isAsm()) {
			    // The DB2 tab is not shown for ASM members.
				tabbedContent.add(TAB_DB2, DmhMessageText.getText("component_tab_db2"));
			}
			tabbedContent.sort();
			tabbedContent.addFirst(TAB_INCLUDED_SOURCE_CU, DmhMessageText.getText("component_tab_included_source"));
		}
		tabbedContent.render(out);
	}

	public void renderContent(PrintWriter out, DmhViewTabbedContent tabbedContent) {
		// A selected tab id not listed below renders nothing.
		int tab = tabbedContent.getSelectedTabId();
		if (tab == TAB_INCLUDED_SOURCE_NON_CU)
			renderIncludedSourceNames(out);
		else if (tab == TAB_INCLUDED_SOURCE_CU)
			renderCuIncludes(out);
		else if (tab == TAB_BATCH_JOBS_USING_THIS) {
	  		// This tab id is shared by JCL procs or includes and by programs; a member that is
	  		// neither gets no content.
	  		if (isInclude()) 
				renderBatchJobsIncludingThis(out); 
			else if (isProgram())
				renderBatchJobsInvokingThis(out); 
		}
		else if (tab == TAB_TRANSACTIONS_USING_THIS)
			renderTransactionsInvokingThis(out);
		else if (tab == TAB_PROGRAMS_USING_THIS)
				renderProgramsIncludingThis(out);
		else if (tab == TAB_BATCH_JOB_STEPS)
			renderBatchJobSteps(out);
		else if (tab == TAB_BATCH_JOB_DDS)
			renderDds(out);
		else if (tab == TAB_ENTRY_POINTS)
			renderEntryPoints(out);
		else if (tab == TAB_RUN_UNITS)
			renderRunUnits(out);
		else if (tab == TAB_PARENT_PROGRAMS)
			renderParentPrograms(out);
		else if (tab == TAB_PROGRAMS_CALLED)
			renderProgramsCalled(out);
		else if (tab == TAB_DATA_STORES)
				renderDataStores(out);
		else if (tab == TAB_DATA_SETS)
			renderDataSets(out);
		else if (tab == TAB_DB2)
			renderDB2(out);
		else if (tab == TAB_CONTROL_TRANSFERS)
			renderControlTranfers(out);
		else if (tab == TAB_BATCH_JOBS_USING_INC) 
			renderBatchJobsUsingInclude(out);
		else if (tab == TAB_CICS_TXN_USING_INC)
			renderCicsTransactionsUsingInclude(out);
		else if (tab == TAB_IMS_TXN_USING_INC) 
			renderImsTransactionsUsing(out);
		else if (tab == TAB_PROGRAMS_WITH_ERRORS)
			renderOtherFilesWithErrorsUsingInclude(out);
	}


	/**
	 * Pairs a subview id, used as a url parameter value, with the label of its radio button.
	 */
	class Subitem {
		int id;
		String title;
		
		Subitem(int id, String title) {
			this.id=id;
			this.title=title;
		}
	}

	// DB2 tab with table, column and stored procedure subviews
	public void renderDB2(PrintWriter out) {
		
		DmhURL url = DmhURL.getRequestURL();
	    url.removeQueryItem("pg");
	    // The search text is dropped so that switching the DB2 subview does not carry the previous
	    // search.
	    url.removeQueryItem("iText");
		int db2type = dmhRequest.getUrlParameterInt("db2type");
		// A missing or zero db2type defaults to 39, the tables subview; any value other than 40 or
		// 41 also ends in the tables branch below.
		db2type = db2type == 0 ? 39 : db2type;
		Subitem[] db2types = new Subitem[] {
				new Subitem(39,DmhMessageText.getText("component_tab_db2_tables")),
				new Subitem(40,DmhMessageText.getText("component_tab_db2_columns")),
				new Subitem(41,DmhMessageText.getText("component_tab_db2_stored_procedures"))
		};
	    out.println("<table cellspacing=\"0\" cellpadding=\"5\" width=\"100%\" border=\"0\" class=\"caption_toolbar\">");
	    out.println("<tr>");
	    out.println("<td width=\"100%\">");
	    out.println(DmhMessageText.getText("component_choosedb2type"));
		for (int i=0; i<db2types.length; i++) {
			int id = db2types[i].id;
			String title = db2types[i].title;
			// The url is turned into text when the onclick string is built, so each button carries
			// the db2type value set just above it, even though the same url object is reused for
			// every button.
			url.addQueryItem("db2type", String.valueOf(id));
			DmhViewRadioButton button = new DmhViewRadioButton("db2type",db2type == id);
			button.setId("db2type_" + id); // <-- the id must be distinct from the name
			button.setOnClick("redirectWindow(window,'" + url + "');");
			button.setLabel(title);
			out.println(button);
		}
	    out.println("</td></tr></table>");
	
		DmhViewSearchForm searchForm = new DmhViewSearchForm();
	
		searchForm.setAdvancedEnabled(true);
		searchForm.setAdvanced(true);
		searchForm.removeCriteria();
	    searchForm.setShowApplicationCriteria(true);
		searchForm.setSearchTextRequired(false);
		searchForm.setShowSiteCriteria(false);
		searchForm.setAttachedToTable(true);
		if(db2type==40) {
			searchForm.addDB2TablePatternCriteria();
			searchForm.render(dmhRequest,out);
			renderDB2Columns(out);
		}
		else if(db2type==41) {
			searchForm.render(dmhRequest,out);
			renderDB2StoredProcedures(out);
		}
		else {
			searchForm.addDB2TableTypeCriteria();
			searchForm.render(dmhRequest,out);
			renderDB2Tables(out);
		}
	}

	/**
	 * These values are the ctxtype url parameter values for the control transfer subviews.
	 */
	public static int CALLED_PROGRAM = 1;
	public static int CALLING_PROGRAM = 2;

	// CONTROL XFER
	public void renderControlTranfers(PrintWriter out) {
		
		DmhURL url = DmhURL.getRequestURL();
	    url.removeQueryItem("pg");
		int ctxtype = dmhRequest.getUrlParameterInt("ctxtype");
		// A missing or zero ctxtype defaults to called programs; any value other than
		// CALLING_PROGRAM shows called programs.
		ctxtype = (ctxtype == 0)?CALLED_PROGRAM:ctxtype;
		Subitem[] ctxtypes = new Subitem[] {
				new Subitem(CALLED_PROGRAM,DmhMessageText.getText("component_tab_called_programs_and_others")),
				new Subitem(CALLING_PROGRAM,DmhMessageText.getText("component_tab_calling_programs"))
		};
	    out.println("<table cellspacing=\"0\" cellpadding=\"5\" width=\"100%\" border=\"0\" class=\"caption_toolbar\">");
	    out.println("<tr>");
	    out.println("<td width=\"100%\">");
		for (int i=0; i<ctxtypes.length; i++) {
			int id = ctxtypes[i].id;
			String title = ctxtypes[i].title;
			url.addQueryItem("ctxtype", String.valueOf(id));
			DmhViewRadioButton button = new DmhViewRadioButton("ctxtype",ctxtype == id);
			button.setId("ctxtype_" + id); // <-- the id must be distinct from the name
			button.setOnClick("redirectWindow(window,'" + url + "');");
			button.setLabel(title);
			out.println(button);
		}
	    out.println("</td></tr></table>");
		
		if (ctxtype == CALLING_PROGRAM) {
			this.renderParentPrograms(out);
		} else {
			this.renderProgramsCalled(out);
		}
	}

	/**
	 * Programs and batch jobs take their activity records from the program or job object; other
	 * members use the inherited records.
	 */
	public DmhResultSetArray getActivityRecords() {
		if (isProgram()) {
			return getProgram().getActivityRecords();
		} else if (isBatchJob()) {
			return getBatchJob().getActivityRecords();
		}
		return super.getActivityRecords();
	}

	public void renderDiagram(PrintWriter out) {
		// The project data-flow diagram takes precedence; the flag is cleared only after it
		// renders, so any exception there falls back to the standard diagrams.
		boolean showStandardDiagram = true;
		
		if (canShowProgramStructure() && DmhMetaComponentProject.isInProjectContext(dmhRequest)) {
			try {
				DmhComponentProject project = DmhMetaComponentProject.getProjectContext(dmhRequest);
				DmhProjectDataFlowDiagram dfDiagram = new DmhProjectDataFlowDiagram(dmhRequest, project, getProgram());
				int diagramId = dfDiagram.getDiagramId();
				// A diagram id of -1 means no stored diagram exists yet for this program, so one
				// is created before it is loaded.
				if (diagramId == -1) {
					diagramId = dfDiagram.createDiagram();				
				}
				String heading = DmhMessageText.getText("componentProject_programDataFlowHeader", project.getDetailsLink());
				out.print("<p>");
				out.println(heading);
				DmhPersistentDiagram pDiagram = DmhPersistentDiagram.get(diagramId);
				pDiagram.renderDiagram(null);
				showStandardDiagram =  false;
			} catch (Exception e) {
				DmhLog.writeAlways("Rendering data flow diagram for program", e);
			}
		}
		
		// The program and batch job diagrams are checked independently, so both render if both
		// structures can be shown.
		if (showStandardDiagram && canShowProgramStructure()) {    
			try {
				DmhComponentProgram pgm = getProgram();
				if (pgm != null) {
					DmhProgramDiagram pgmDiagram = new DmhProgramDiagram(pgm);
					pgmDiagram.renderDiagram();
				}
			}
			catch (RuntimeException e) {
				DmhLog.writeAlways("DmhComponentMember - batch job diagram exception",e);
			}
		}
		
		if (showStandardDiagram && canShowJobStructure()) {    
			try {
				DmhComponentBatchJob bj = getBatchJob();
				if (bj != null) {
					DmhBatchJobDiagram jobDiagram = new DmhBatchJobDiagram(bj);
					jobDiagram.renderDiagram();
				}
			}
			catch (RuntimeException e) {
				DmhLog.writeAlways("DmhComponentMember - batch job diagram exception",e);
			}
		}
	}

	/**
	 * Distributed members are never actionable.
	 */
	public boolean isActionable() {
		return !isDistributedMember();
	}

	/**
	 * A member counts as distributed only when its create tool id equals exactly this string.
	 */
	public boolean isDistributedMember() {
		return getCreateToolId().equals("2000000");
	}


	public String getSourceLink() {
		String codeType;
		if(!isDistributedMember())
			return getSourceLocation().getDetailsLink();
		else {
			// The member type code is trimmed and lower-cased to match the map keys. An unknown
			// type, or "clas" (mapped to null), gives no code type, and the plain location text is
			// returned. A null site also returns the plain text.
			codeType = (String)distAssetLanguage.get(getMemberTypeCd().trim().toLowerCase().toString());
			if( codeType != null && site != null)
				return "<a target='source' href='"+site.getHttp_ip()+"/dmh1/sourceViewer.jsp?CodeType="+codeType+"&Table=DMH_FILE&Id="+getKey().toString()+"'>"+getSourceLocation().toString()+"</a>";
			return getSourceLocation().toString();
		}
	}



	/**
	 * The three maps are keyed by lower-case type codes but do not share the same keys. For
	 * example, "text" appears only in the table and language maps, and "ear", "war", "rar", "gif"
	 * and "jpg" appear only here.
	 */
	public static HashMap distAssetNames = new HashMap();
	
	public static HashMap distAssetTables = new HashMap();

	public static HashMap distAssetLanguage = new HashMap();

	static {
		distAssetNames.put("java","JavaClass");
		distAssetNames.put("jav","JavaClass");
		distAssetNames.put("clas","BytecodeClass");
		distAssetNames.put("cpp","Cpp");
		distAssetNames.put("h","Cpp");
		distAssetNames.put("c","Cpp");
		distAssetNames.put("hpp","Cpp");
		distAssetNames.put("xml","Xml");
		distAssetNames.put("html","Html");
		distAssetNames.put("htm","Html");
		distAssetNames.put("txt","Text");
		distAssetNames.put("bat","Text");
		distAssetNames.put("cfg","Text");
		distAssetNames.put("css","Text");
		distAssetNames.put("js","Text");
		distAssetNames.put("jsp","Jsp");
		distAssetNames.put("ear","Ear");
		distAssetNames.put("war","War");
		distAssetNames.put("rar","Rar");
		distAssetNames.put("tld","TagLibrary");
		distAssetNames.put("xmlc","Cell");
		distAssetNames.put("arch","ArchiveManifest");
		distAssetNames.put("mf","ArchiveManifest");
		distAssetNames.put("gif","Generic");
		distAssetNames.put("jpg","Generic");

		distAssetTables.put("java","DMH_JAVA");
		distAssetTables.put("jav","DMH_JAVA");
		distAssetTables.put("clas","DMH_BYTECODE_CLASS");
		distAssetTables.put("cpp","DMH_CPP");
		distAssetTables.put("h","DMH_CPP");
		distAssetTables.put("c","DMH_CPP");
		distAssetTables.put("hpp","DMH_CPP");
		distAssetTables.put("xml","DMH_XML");
		distAssetTables.put("html","DMH_HTML");
		distAssetTables.put("htm","DMH_HTML");
		distAssetTables.put("txt","DMH_TEXT");
		distAssetTables.put("text","DMH_TEXT");
		distAssetTables.put("bat","DMH_TEXT");
		distAssetTables.put("cfg","DMH_TEXT");
		distAssetTables.put("css","DMH_TEXT");
		distAssetTables.put("js","DMH_TEXT");
		distAssetTables.put("jsp","DMH_JSP");
		distAssetTables.put("tld","DMH_TAGLIB");
		distAssetTables.put("xmlc","DMH_W4AECELL");
		distAssetTables.put("arch","DMH_ARCH_MANIFEST");
		distAssetTables.put("mf","DMH_ARCH_MANIFEST");


        distAssetLanguage.put("java","Java");
        distAssetLanguage.put("jav","Java");
        // Storing null makes get() return the same result as a missing key, so class files never
        // get a source viewer link.
        distAssetLanguage.put("clas",null);
        distAssetLanguage.put("cpp","Cpp");
        distAssetLanguage.put("h","Cpp");
        distAssetLanguage.put("c","Cpp");
        distAssetLanguage.put("hpp","Cpp");
        distAssetLanguage.put("xml","Xml");
        distAssetLanguage.put("html","Html");
        distAssetLanguage.put("htm","Html");
        distAssetLanguage.put("txt","Text");
        distAssetLanguage.put("text","Text");
        distAssetLanguage.put("bat","Batch");
        distAssetLanguage.put("cfg","Config");
        distAssetLanguage.put("css","CSS");
        distAssetLanguage.put("js","JavaScript");
        distAssetLanguage.put("jsp","Jsp");
        distAssetLanguage.put("tld","Xml");
        distAssetLanguage.put("xmlc","Xml");
        distAssetLanguage.put("mf","Text");
        distAssetLanguage.put("arch","Text");
	}


	private String getHLQ() {
		String HLQ = DmhMVSConfig.get("Common.MVS.HLQ");
		return HLQ;
	}
	/**
	 * Looks up the read exit registered for the resource manager of this file's container and
	 * builds its path under the configured HLQ.
	 */
	public String getReadExitName() {
		
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT")
			.append(" rmchar.attr_char_value as exit_name")
			.append(" FROM $(SCHEMA).dmh_file file")
			.append(", $(SCHEMA).dmh_file_to_cont fc")
			.append(", $(SCHEMA).dmh_container cnr")
			.append(", $(SCHEMA).dmh_resource_mngr resmgr")
			.append(", $(SCHEMA).dmh_rm_char_attr rmchar")
			.append(" WHERE file.file_id = ?")
			.append(" AND file.file_id = fc.file_id")
			.append(" AND fc.container_id = cnr.container_id")
			.append(" AND cnr.resource_mngr_id = resmgr.resource_mngr_id")
			.append(" AND resmgr.resource_mngr_id = rmchar.resource_mngr_id")
			.append(" AND rmchar.attr_type_id = 104");

		String exitName = DmhDatabase
			.executeReusableQueryForSingleString(sql.toString()
				, new Object[]{ new Integer(getKey().getId1())  }, "");
		// The result is trimmed without a null check, so the query call must return a non-null
		// string. An empty result skips the prefix and returns "". With HLQ "ABC" and exit "RDX",
		// this gives "ABC.CONFIG.REXX(RDX)" on MVS, otherwise "ABC\REXX\RDX".
		exitName = exitName.trim();
		if (exitName.length() > 0) {
			String hlq = getHLQ();
			if (dmhRequest.isPostProcessingOnMVS())
				exitName = hlq + ".CONFIG.REXX(" + exitName + ")";
			else
				exitName = hlq + "\\REXX\\" + exitName;
		}

		
		return exitName;
	}

	/**
	 * Get the file contents of this component's file. Use the readfile client exit that was registered
	 * for the container to which this component's file belongs.
	 */
	public String getFileContent() {
		
		String contents = null;
		try {
			DmhRemoteRequest req = new DmhRemoteRequest();
			req.setRemoteRequest("getFile");
			req.addQueryItem("name", getFilePath());
			// An empty exit name is still sent as the exit query item.
			req.addQueryItem("exit", getReadExitName());
			WsaaMessage msg = req.getResponseMessage();
			// A non-null response message is the remote error report and is thrown instead of
			// reading the contents. DmhException must be unchecked, because this method declares
			// no throws clause.
			if (msg != null)
				throw new DmhException(msg);
			contents = req.getFileContents("Contents", this.getFileEncoding());
		} catch (IOException e) {
			throw new DmhException("Reading File contents from servlet", e);
		}
		return contents;
	}
	
}
