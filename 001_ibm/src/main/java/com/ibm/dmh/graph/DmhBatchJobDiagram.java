/*
 * Builds a rotated diagram of one batch job: the job node, its job-level DD statements, each job
 * step with its program and run unit, the step's DD statements and data sets, and the tables and
 * non-FILE data stores each run unit reads or updates. The constructor reads the show/hide flags
 * and the chosen step numbers from the request, and addNodesAndRels turns these into SQL filters
 * and node-skipping rules. idToNodeMap is shared across the whole build, so a data set or data
 * store reached from several DDs or run units becomes one node with several edges. getStepNames
 * caches the job's step names, which the step-number labels, the navigation links from
 * getFilterSummary and the select list from getFilterFields all rely on.
 */
package com.ibm.dmh.graph;

import com.ibm.dmh.model.DmhComponentBatchJob;
import com.ibm.dmh.model.DmhComponentType;
import com.ibm.dmh.model.DmhDatabase;
import com.ibm.dmh.model.DmhHTMLLink;
import com.ibm.dmh.model.DmhResultSet;
import com.ibm.dmh.uiview.DmhViewCheckbox;
import com.ibm.dmh.uiview.DmhViewSelectList;
import com.ibm.dmh.util.DmhMessageText;
import com.ibm.dmh.util.DmhURL;
import com.ibm.wsaa.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Class for generating batch job diagrams. 
 * Special step-level DD's (STEPLIB, SYSUDUMP, etc.), job-level DD's and
 * DD's without data sets can be filtered out, as can job steps.
 * Precondition: Tables dmh_job_step, dmh_ep_symbol, dmh_run_unit.
 */

public class DmhBatchJobDiagram extends DmhAssetDiagram implements DmhIDiagramFilter
{
    boolean hasRunUnits = false;
    /**
     * Keys used here are "dataset_<id>" for data sets, "runUnit_<id>" for run units and
     * "<dataStoreType>_<cuId>_<dsId>" for tables and data stores.
     */
    HashMap idToNodeMap = new HashMap();			/* Map of node keys to node objects */
    ArrayList stepDDs   = new ArrayList();			/* List of special step-level DD's - STEPLIB, etc. */
    
    boolean isShowSpecialDDs = true;		 			/* Whether to show STEPLIB and other special step DDs */
    boolean isShowJobDDs     = true;					/* Whether to show JCL DD statements before the first step */
    boolean isShowNonDataSetDDs = true;			/* Whether to show DD's that don't point to data sets */
    /**
     * An empty list means no step filter: isShowStep then returns true for every step and
     * getJobStepList returns null.
     */
    List visibleJobSteps     = new ArrayList();		/* List of Integers */
    /**
     * Filled lazily by getStepNames on first use and then kept for the life of this instance.
     */
    List stepNames           = null;				/* All steps in this job:  List of Strings */
    
    
    /**
     * Constructor
     */
    public DmhBatchJobDiagram(DmhComponentBatchJob batchJob)
    {			
        /*------------------------------------------------------------------
		 * Rotate to left is built-in
		 *------------------------------------------------------------------*/
        setRotated(true);
        // Together with setRotated(true), this lays the diagram out left to right with node labels
        // beside the nodes.
        setLabelsOnRight(true);
        
        /*------------------------------------------------------------------
		 * Get URL parameters saying what to show/hide in diagram
		 *------------------------------------------------------------------*/
        setShowSpecialDDs(dmhRequest.getUrlParameterInt("hideSpecial") == 0);
        // Any nonzero value of the hide parameter turns the matching section off; the check boxes
        // from getFilterFields submit "1" when ticked.
        setShowJobDDs(dmhRequest.getUrlParameterInt("hideJob") == 0);
        setShowNonDataSetDDs(dmhRequest.getUrlParameterInt("hideNonDSN") == 0);
			
        /*------------------------------------------------------------------
		 * Get URL parameters saying which steps to show in diagram
		 *------------------------------------------------------------------*/
        String js = dmhRequest.getUrlParameterString("steps");
        String[] jsList = StringUtils.split(js, ',');
        jsList = dmhRequest.getParameterValues("steps");
        // Each value of the repeated "steps" parameter is parsed as a step number; values that are
        // not integers are dropped silently, and duplicates are ignored by setShowStep.
        for (int i=0; jsList != null && i<jsList.length; i++)
        { 
            try { 
                int value = Integer.parseInt(jsList[i]);	
                setShowStep(value, true);
            } catch (NumberFormatException nfe) {
            }
        }
        /*------------------------------------------------------------------
		 * Set special DD's - it's just the built-in  list....
		 *------------------------------------------------------------------*/
        stepDDs.add("STEPLIB");
        stepDDs.add("STEPCAT");
        stepDDs.add("SYSABEND");
        stepDDs.add("SYSUDUMP");
        stepDDs.add("SYSMDUMP");
        stepDDs.add("SYSCHK");
        stepDDs.add("SYSCKEOV");
        
		// Set last, after every filter flag and the step list are in place.
		setComponent(batchJob);
    }

    /**
     * Add nodes and relationships for the batch job, its job-level DD's,
     * job steps, run units, step DD's, data sets, tables and data stores.
     * Precondition:  Database class has been initialized with site and application ID's.
     */
    protected void addNodesAndRels()
    {
        // Break-detection state for the ordered rows: a new step starts when job_step_seq differs
        // from prevStep, and a new DD node is made only when the DD name differs from prevDD.
        int prevStep = 0;
        String prevDD = "";
        int prevDSN = 0;
        DmhPersistentDiagramNode stepNode = null;
        DmhPersistentDiagramNode ruNode = null;
        DmhPersistentDiagramNode ddNode = null;
        DmhPersistentDiagramNode dsnNode = null;
        
        DmhResultSet rs = null;
        StringBuffer sqlBuffer = null;
        
        try
        {
			/*------------------------------------------------------------------
			 * Add node for this batch job
			 *------------------------------------------------------------------*/
			DmhPersistentDiagramNode componentNode = new DmhPersistentDiagramNode
			(
					getComponent().getType().getId(), 
					getComponent().getKey().getId1(), 
					getComponent().getName()
			);
			// The job node is the root; job-level DDs and every job step are linked from it.
			getDiagram().addNode(componentNode);
            
            /*------------------------------------------------------------------
			 * Add DD statements that appear before the first job step
			 *------------------------------------------------------------------*/
            sqlBuffer = new StringBuffer();
            // Job-level DDs are stored with job_step_seq -1, so they are read in their own query
            // before any step rows.
            if (isShowJobDDs())
            {
                sqlBuffer.append("SELECT dd.dd_name")
						.append(", dd.concatenation_seq")
						.append(", ds.dataset_id")
						.append(", ds.dataset_name")
						.append(" FROM $(SCHEMA).dmh_dd_concat dd")
						.append("  LEFT OUTER JOIN $(SCHEMA).dmh_dataset ds")
						.append("  ON dd.dataset_id = ds.dataset_id")
						.append(" WHERE dd.batch_job_id = ").append(getBatchJobId())
						.append("  AND dd.job_step_seq = -1")
						.append("  ORDER BY dd.dd_name, dd.concatenation_seq ");
                // Rows come sorted by DD name and concatenation, so all concatenated data sets of
                // one DD arrive together and attach to the same DD node.
                rs = DmhDatabase.executeQuery(sqlBuffer.toString());
                rs.setAutoTrim(true);
                while (rs.next())
                {
                    String ddName = rs.getString("dd_name");
                    int dsnId = rs.getInt("dataset_id");
                    String dsn = rs.getString("dataset_name");
					
                    // A DD with several concatenated data sets gets one node; later rows with the
                    // same name only add data set edges.
                    if (ddName != null && !ddName.equals(prevDD))
                    {
                        /*------------------------------------------------------------------
						 * Add DD node
						 *------------------------------------------------------------------*/
						ddNode = new DmhPersistentDiagramNode(DmhComponentType.ID_DD_NAME, getBatchJobId(), -1, ddName);
						getDiagram().addNode(ddNode);
						getDiagram().addRel(componentNode, DmhPersistentDiagram.REL_END_NONE, ddNode, DmhPersistentDiagram.REL_END_NONE);
						prevDD = ddName;
                    }
                    
                    /*------------------------------------------------------------------
					 * Add Dataset node and relationship to previous DD node
					 *------------------------------------------------------------------*/
                    if (ddNode != null && dsn != null && !dsn.equals(""))
                    {
						// Looking the data set up first means a data set named by several DDs,
						// here or in any step, is drawn once.
						dsnNode = (DmhPersistentDiagramNode) idToNodeMap.get("dataset_" + dsnId);
                        if (dsnNode == null)
                        {
							dsnNode = new DmhPersistentDiagramNode(DmhComponentType.ID_DATA_SET, dsnId, dsn);
							getDiagram().addNode(dsnNode);
							idToNodeMap.put("dataset_" + dsnId, dsnNode);
                        }
						getDiagram().addRel(ddNode, DmhPersistentDiagram.REL_END_NONE, dsnNode, DmhPersistentDiagram.REL_END_NONE);
                    }
                }
                rs.close();
            }
            // Cleared after the explicit close so the finally block does not close this result set
            // a second time.
            rs = null;
            
            /*------------------------------------------------------------------
			 * Get all resources used by this JCL
			 *------------------------------------------------------------------*/
            List fileResources = getFileResources();
            // Both resource lists are read once for the whole job and searched per run unit in the
            // loop below.
            List tableAndDataStoreResources = getTableAndDataStoreResources();
            
			/*------------------------------------------------------------------
			 * Read data related to job steps, dd_names, & run units
			 * Filter on desired job steps 
			 *------------------------------------------------------------------*/
            String jsList = getJobStepList();
            // With no steps chosen there is no IN filter and every step is read; choosing steps 2
            // and 5 gives " AND js.job_step_seq IN(2, 5)".
            String jsFilter = (jsList == null) 
                								? "" 
                										: " AND js.job_step_seq IN(" + jsList + ")";
            
            sqlBuffer = new StringBuffer();
            // One row per step, DD and concatenated data set, joined through dmh_invoke_ru to the
            // step's run unit; because those joins are inner, a step with no invoked run unit
            // returns no rows and is not drawn. The step name becomes "STEP.PROCSTEP" when a
            // procedure step name is present.
            sqlBuffer.append("SELECT js.job_step_seq")
                .append(", CASE ")
                .append("       WHEN js.proc_step_name <> '' ")
                .append("       THEN RTRIM(js.job_step_name)||'.'||js.proc_step_name ")
                .append("       ELSE js.job_step_name ")
                .append("  END AS job_step_name")
                .append(", eps_js.ep_symbol AS executable_name")
                .append(", dd.dd_name")
                .append(", dd.concatenation_seq")
				.append(", dd.dataset_parm")
                .append(", ds.dataset_id")
                .append(", ds.dataset_name")
                .append(", ru.run_unit_id")
                .append(", eps_ru.ep_symbol AS ru_name")
                .append(" FROM $(SCHEMA).dmh_job_step js")
                .append("  JOIN $(SCHEMA).dmh_ep_symbol eps_js ON eps_js.ep_symbol_id = js.ep_symbol_id")
                .append(" LEFT OUTER JOIN $(SCHEMA).dmh_dd_concat dd ON js.batch_job_id = dd.batch_job_id AND js.job_step_seq = dd.job_step_seq ")
                .append(" LEFT OUTER JOIN $(SCHEMA).dmh_dataset ds ON dd.dataset_id = ds.dataset_id")
                .append(", $(SCHEMA).dmh_invoke_ru iru")
                .append(", $(SCHEMA).dmh_run_unit ru")
                .append("  JOIN $(SCHEMA).dmh_ep_symbol eps_ru ON eps_ru.ep_symbol_id = ru.ep_symbol_id")
                .append(" WHERE js.batch_job_id = ").append(getBatchJobId())
                .append(" AND js.batch_job_id = iru.batch_job_id")
				.append(" AND js.job_step_seq = iru.job_step_seq")
                .append(jsFilter)
                .append(" AND iru.run_unit_id = ru.run_unit_id")
                .append(" ORDER BY js.job_step_seq")
                .append(", dd.dd_name")
                .append(", dd.concatenation_seq ");
			
            rs = DmhDatabase.executeQuery(sqlBuffer.toString());
            rs.setAutoTrim(true);
			
			// Edges that can only be drawn once a step is complete are held here until the next
			// step begins or the rows run out.
			DmhPersistentDiagramNode pgmSave = null;
			DmhPersistentDiagramNode ruSave = null;
			
            while (rs.next()) {
                int jobStepSeq   = rs.getInt("job_step_seq");
                String jobStep   = rs.getString("job_step_name");
                String exeName   = rs.getString("executable_name");
                String ddName    = rs.getString("dd_name");
                int concatSeq    = rs.getInt("concatenation_seq");
                String ruName    = rs.getString("ru_name");
                int ruId         = rs.getInt("run_unit_id");
                String dsn       = rs.getString("dataset_name");
                int dsnId		   = rs.getInt("dataset_id");
				String dsParm    = rs.getString("dataset_parm");
                
                if (jobStepSeq != prevStep) {
					/*------------------------------------------------------------------
					 * Finish the previous step: connect it to its program
					 * and add the run unit's tables and data stores
					 *------------------------------------------------------------------*/
					if (pgmSave != null) {
						// The step points at its program: the executable node if one was made,
						// otherwise the run unit itself.
						getDiagram().addRel(stepNode, DmhPersistentDiagram.REL_END_NONE, pgmSave, DmhPersistentDiagram.REL_END_ARROW);
						pgmSave = null;
					}
					if (ruSave != null) {
						// Tables and data stores come after the step's DD rows so they hang from
						// that step's run unit node.
						addTableAndDataStoreNodes(true, tableAndDataStoreResources, ruSave);
						ruSave = null;
					}
					
                    /*------------------------------------------------------------------
					 * Add job step and connect to batch job
					 *------------------------------------------------------------------*/
                    stepNode = new DmhPersistentDiagramNode( DmhComponentType.ID_JOB_STEP, getBatchJobId(), jobStepSeq, jobStep);
					getDiagram().addNode(stepNode);
					getDiagram().addRel(componentNode, DmhPersistentDiagram.REL_END_NONE, stepNode, DmhPersistentDiagram.REL_END_ARROW);	
					
					/*------------------------------------------------------------------
					 * Executable program of the step, if it differs from the run unit
					 *------------------------------------------------------------------*/
					DmhPersistentDiagramNode exeNode = null;
					// A separate program node appears only when the executable name differs from
					// the run unit name; when they match, the run unit stands in for the program
					// through pgmSave.
					if (exeName != null && !exeName.equals("") && !exeName.equals(ruName)) {
						// Looks up the run unit id for the executable name within the component's
						// site, giving the program node its key.
						int ruId1 = getRunUnitId(getComponent().getSite().getKeyId(), exeName);
						exeNode = new DmhPersistentDiagramNode
						(
								5, ruId1, 0, 0,
								exeName
						);
						getDiagram().addNode(exeNode);
						pgmSave = exeNode;
					}
					
					/*------------------------------------------------------------------
					 * RunUnit for 1st side of the relationship
					 * Save as reference for all following rows for the step
					 * Add to list for easy look-up for related objects
					 *------------------------------------------------------------------*/
					ruNode = new DmhPersistentDiagramNode(DmhComponentType.ID_RUN_UNIT, ruId, ruName);
					ruSave = ruNode;
                    getDiagram().addNode( ruNode );
                    // Stored by run unit id so other code in this class can find the node again.
                    idToNodeMap.put("runUnit_"+ruId, ruNode);
					
					if (exeNode != null) {
						getDiagram().addRel( exeNode, DmhPersistentDiagram.REL_END_NONE, ruNode, DmhPersistentDiagram.REL_END_ARROW);
					} else {
						pgmSave = ruNode;
					}
                    
					// Reset per step, so a DD name already used in the previous step (for example
					// SYSPRINT) still gets its own node here.
					prevDD = "";
					prevDSN = 0;
					ddNode = null;
                }
				
				boolean skipDD = false;
				/*------------------------------------------------------------------
				 * Are we showing special step-level DD's?
				 * If not, skip the DD and its data set.
				 *------------------------------------------------------------------*/
                if (!isShowSpecialDDs() && stepDDs.contains(ddName)) {
					skipDD = true;
                    dsn = null;
                }
				
				/*------------------------------------------------------------------
				 * DD node - per step
				 * Related to the run unit, or to the step for special DD's
				 *------------------------------------------------------------------*/
				if (ruNode != null && ddName != null && !ddName.equals(prevDD) && !ddName.equals("") 
					&& !skipDD && (isShowNonDataSetDDs() || (dsn != null && !dsn.equals(""))) ) 
				{
					ddNode = new DmhPersistentDiagramNode(DmhComponentType.ID_DD_NAME, getBatchJobId(), jobStepSeq, ddName);
					getDiagram().addNode(ddNode);
					
					DmhPersistentDiagramNode parentNode = ruNode;
					// Special DDs that are shown belong to the step as a whole, so they connect to
					// the step node rather than the run unit.
					if (stepDDs.contains(ddName)) {
						parentNode = stepNode;
					}
					
					/*------------------------------------------------------------------
					 * Add the relationship with arrow(s)
					 *------------------------------------------------------------------*/
					DmhResourceUsedInfo resource = DmhResourceUsedInfo.getResourceWithName(fileResources, ruId, ddName, "FILE");
					int srcEnd = DmhPersistentDiagram.REL_END_NONE;
					int trgEnd = DmhPersistentDiagram.REL_END_NONE;
					// A read puts an arrow at the parent end (data flows into the program) and an
					// update puts one at the DD end; a file that is both read and updated gets
					// arrows at both ends.
					if (resource != null  &&  resource.isRead) {
						srcEnd = DmhPersistentDiagram.REL_END_ARROW;
					}
					if (resource != null  &&  resource.isUpdated) {
						trgEnd = DmhPersistentDiagram.REL_END_ARROW;
					}
					getDiagram().addRel(parentNode, srcEnd, ddNode, trgEnd);	
					
					// The DD's parameter text is shown as a tooltip after the DD name when
					// present.
					if (dsParm != null && !dsParm.equals("")) {
					    ddNode.setToolTip( ddName + " " + dsParm);
					}
				}
				// Set even for skipped DDs, so the next concatenated row of the same DD is not
				// treated as a new DD.
				prevDD = ddName;
                
                /*------------------------------------------------------------------
				 * Add Dataset node and relationship to previous DD node
				 *------------------------------------------------------------------*/
                if (ddNode != null && dsn != null && !dsn.equals(""))
                {
					dsnNode = (DmhPersistentDiagramNode) idToNodeMap.get("dataset_" + dsnId);
                    if (dsnNode == null)
                    {
						dsnNode = new DmhPersistentDiagramNode(DmhComponentType.ID_DATA_SET, dsnId, dsn);
						getDiagram().addNode(dsnNode);
						idToNodeMap.put("dataset_" + dsnId, dsnNode);
                    }
					getDiagram().addRel(ddNode, DmhPersistentDiagram.REL_END_NONE, dsnNode, DmhPersistentDiagram.REL_END_NONE);
                }
                prevStep = jobStepSeq;
            }	/* end for each row */
			
			/*------------------------------------------------------------------
			 * Last one....
			 *------------------------------------------------------------------*/
			if (pgmSave != null) {
				getDiagram().addRel(stepNode, DmhPersistentDiagram.REL_END_NONE, pgmSave, DmhPersistentDiagram.REL_END_ARROW);
				pgmSave = null;
			}
			
			if (ruSave != null) {
				addTableAndDataStoreNodes(true, tableAndDataStoreResources, ruSave);
				ruSave = null;
			}
            
        } 
        finally 
        {
            // Closes the step query on both normal exit and exception; the job-level query was
            // already closed and nulled above.
            if (rs != null) {
                rs.close();
            }
            rs = null;
        }
    }
	
	/*------------------------------------------------------------------
	 * Get Run Unit ID from Program Name
	 * Precondition:  dmh_run_unit and dmh_ep_symbol have been loaded
	 * @param siteId - site of the run unit
	 * @param ruName - program name
	 *------------------------------------------------------------------*/
	protected int getRunUnitId(int siteId, String ruName) 
	{			
		// Site and program name are bound as parameters rather than spliced into the SQL text.
		String sql = "SELECT ru.run_unit_id"
			+ " FROM $(SCHEMA).dmh_run_unit ru "
			+ "     JOIN $(SCHEMA).dmh_ep_symbol eps_ru "
			+ "       ON eps_ru.ep_symbol_id = ru.ep_symbol_id "
			+ " WHERE ru.site_id = ? "
			+ "   AND eps_ru.ep_symbol = ?";
		int id = DmhDatabase.executeReusableQueryForSingleInt( sql, 
															   new Object[] { new Integer(siteId), ruName }, 0 );				
		return id;			
	}
		
	/**
	 * Draws an edge from one run unit to each table or non-FILE data store it uses. With
	 * reuseResources true, a table used by several run units becomes a single shared node; with it
	 * false each call creates a new node and replaces the map entry. Does nothing for an empty
	 * list or a null node.
	 */
	void addTableAndDataStoreNodes(boolean reuseResources, List resources, DmhPersistentDiagramNode ruNode) 
	{
		if (resources.size() > 0 && ruNode != null) {
			Iterator iterator = resources.iterator();	   
			while (iterator.hasNext()) 
			{
				DmhResourceUsedInfo resource = (DmhResourceUsedInfo)iterator.next();
				// Only resources recorded for this run unit id are taken, and FILE data stores are
				// left out because they are drawn through DD nodes instead.
				if (ruNode.getKey().getId1() == resource.ruId  &&  (resource.cmpntTypeId == DmhComponentType.ID_SQL_TABLE_REFERENCE  ||  !resource.dataStoreType.equals("FILE")) ) 
				{
					// Keying on type, compilation unit and data store id keeps one node per
					// distinct store, for example "SQLTABLE_42_7".
					String mapId = resource.dataStoreType + "_" + resource.cuId + "_" + resource.dsId;
					DmhPersistentDiagramNode dsNode = (DmhPersistentDiagramNode) idToNodeMap.get(mapId);
					if (dsNode == null  ||  !reuseResources)  
					{
						if (resource.cmpntTypeId == DmhComponentType.ID_SQL_TABLE_REFERENCE) 
						{
							// Table nodes are keyed by the DB2 table id saved under "DB2TableId"
							// by getTableAndDataStoreResources, not by the SQL table id.
							int db2TableId = resource.getExtraInfoInt("DB2TableId");
							dsNode = new DmhPersistentDiagramNode( DmhComponentType.ID_DB2_TABLE, db2TableId, resource.name );  
						}
						else 
						{
							dsNode = new DmhPersistentDiagramNode
							(
									resource.cmpntTypeId, resource.cuId, 
									resource.dsId, resource.name
							);
						}
						dsNode.setDataStoreType(resource.dataStoreType);
						idToNodeMap.put(mapId, dsNode);
					}
					
					// Add the relationship with arrow(s)
					int srcEnd = DmhPersistentDiagram.REL_END_NONE;
					int trgEnd = DmhPersistentDiagram.REL_END_NONE;
					// Same arrow rule as for DDs: read marks the run unit end, update marks the
					// store end.
					if (resource.isRead) {
						srcEnd = DmhPersistentDiagram.REL_END_ARROW;
					}
					if (resource.isUpdated) {
						trgEnd = DmhPersistentDiagram.REL_END_ARROW;
					}
					getDiagram().addRel(ruNode, srcEnd, dsNode, trgEnd);
				}
			}
		}
	}
 
    public String getActionText()
    {
        return "";
    }
    
    /**
     * Get the ID of the batch job we're diagramming
     */
    public int getBatchJobId()
    {
        // The id1 of the job's component key; every query here appends it to its SQL as a number.
        return getComponent().getKey().getId1();
    }
    
	
	/*------------------------------------------------------------------
	 * Get list of FILE data stores used by this JCL,
	 * read or updated, by individual run unit
	 *------------------------------------------------------------------*/
	List getFileResources()
	{
		// Collects FILE usage per run unit from two sources: data use records with component type
		// 3, and record-level instructions mapped to an update flag.
		List resources = new ArrayList();
        DmhResultSet rs = null;
		
        try 
        {
			StringBuffer sqlBuffer = new StringBuffer();
			sqlBuffer.append("SELECT DISTINCT ruc.run_unit_id")
				.append(", ruc.target_cu_id as comp_unit_id")
				.append(", cudata.related_id as data_store_id")
				.append(", ds.data_store_name")
				.append(", cudata.modified_flag")
				.append(" FROM $(SCHEMA).dmh_job_step js")
				.append(", $(SCHEMA).dmh_invoke_ru iru")
				.append(", $(SCHEMA).dmh_run_unit_cntnt ruc")
				.append(", $(SCHEMA).dmh_cu_data_use cudata")
				.append(", $(SCHEMA).dmh_data_store ds")
				.append(" WHERE js.batch_job_id = ").append(getBatchJobId())
				.append("  AND js.batch_job_id = iru.batch_job_id")
				.append("  AND js.job_step_seq = iru.job_step_seq")
				.append("  AND iru.run_unit_id = ruc.run_unit_id")
				.append("  AND ruc.target_cu_id = cudata.comp_unit_id")
				.append("  AND ds.comp_unit_id = cudata.comp_unit_id")
				.append("  AND cudata.cmpnt_type_id = ").append(3)
				.append("  AND ds.data_store_id = cudata.related_id")
				.append("  AND ds.data_store_type_cd = 'FILE' ");
			// UNION also drops duplicate rows produced by the two halves.
			sqlBuffer.append(" UNION ");
			// Each record instruction becomes a modified flag: write, put, delete, insert, replace
			// and load style verbs give 'T', read and get style verbs give 'F', and any other
			// gives '?'.
			sqlBuffer.append("SELECT DISTINCT ruc.run_unit_id")
				.append(", ruc.target_cu_id as comp_unit_id")
				.append(", rdata.data_store_id as data_store_id")
				.append(", ds.data_store_name")
				.append(", CASE rdata.instruction")
				.append(" WHEN 'WRITE'       THEN 'T'")
				.append(" WHEN 'WRITEFROM'   THEN 'T'")
				.append(" WHEN 'REWRITE'     THEN 'T'")
				.append(" WHEN 'REWRITEFROM' THEN 'T'")
				.append(" WHEN 'GET'         THEN 'F'")  
				.append(" WHEN 'PUT'         THEN 'T'")
				.append(" WHEN 'DLET'        THEN 'T'")
				.append(" WHEN 'ISRT'        THEN 'T'")
				.append(" WHEN 'REPL'        THEN 'T'")
				.append(" WHEN 'LOAD'        THEN 'T'" )
				.append(" WHEN 'READ'        THEN 'F'" )
				.append(" WHEN 'READINTO'    THEN 'F'")
				.append(" WHEN 'READPTR'     THEN 'F'")
				.append(" WHEN 'GN'          THEN 'F'")
				.append(" WHEN 'GNP'         THEN 'F'")
				.append(" WHEN 'GU'          THEN 'F'")
				.append(" WHEN 'POS'         THEN 'F'")
				.append(" ELSE '?'")
				.append(" END as modified_flag")
				.append(" FROM $(SCHEMA).dmh_job_step js")
				.append(", $(SCHEMA).dmh_invoke_ru iru")
				.append(", $(SCHEMA).dmh_run_unit_cntnt ruc")
				.append(", $(SCHEMA).dmh_data_record rdata")
				.append(", $(SCHEMA).dmh_data_store ds")
				.append(" WHERE js.batch_job_id = ").append(getBatchJobId())
				.append("  AND js.batch_job_id = iru.batch_job_id")
				.append("  AND js.job_step_seq = iru.job_step_seq")
				.append("  AND iru.run_unit_id = ruc.run_unit_id")
				.append("  AND ruc.target_cu_id = rdata.comp_unit_id")
				.append("  AND ds.comp_unit_id = rdata.comp_unit_id")
				.append("  AND ds.data_store_id = rdata.data_store_id")
				.append("  AND ds.data_store_type_cd = 'FILE'");

			rs = DmhDatabase.executeQuery( sqlBuffer.toString() );
			rs.setAutoTrim(true);
			
			while (rs.next()) 
			{
				int ruId            = rs.getInt("run_unit_id");
				int cuId			= rs.getInt("comp_unit_id");
				int dataStoreId     = rs.getInt("data_store_id");
				String name         = rs.getString("data_store_name");
				String modified     = rs.getString("modified_flag");
				
				// Each row is recorded in resources with type 3 and data store type "FILE", keyed
				// by run unit, compilation unit and data store id.
				DmhResourceUsedInfo ds = DmhResourceUsedInfo.getResourceUsedInfo
						(
								resources, ruId, 3,
								cuId, dataStoreId, name, "FILE"
						);
				// The modified flag ('T', 'F' or '?') is handed over so the resource can set its
				// read and update flags.
				ds.setAccessType(modified);
		   }     
        } finally {
			if (rs != null) {
				rs.close();
			}
			rs = null;
        }
			
		return resources;
	}
    
    // Set the page title
    public String getPageTitle()
    {
        return "";
    }
    
    public String getNumberedStepName(String name)
    {
        // Prefixes a 1-based position zero-padded to the width of the step count. With 12 steps,
        // the third name "STEP3" gives len 2 and stepNum 3, so "03. STEP3"; a name not in the list
        // gives stepNum 0 and "00. name".
        String result = name;
        
        String zeros = "0000000000";
        int stepNum = getStepNames().indexOf(name) + 1;
        int len = String.valueOf(getStepNames().size()).length();
        String num = String.valueOf(stepNum);
        
        result = zeros.substring(0,len-num.length()) + num + ". " + result;
        
        return result;
    }
		
	public List getStepNames()
	{
		// The query runs only on the first call; later calls return the same list.
		if (stepNames == null)
		{
			stepNames = new ArrayList();
	        DmhResultSet rs = null;
	        
	        try 
	        {
				StringBuffer sqlBuffer = new StringBuffer();
				// Uses the same "STEP.PROCSTEP" naming as the diagram query, so names in the list
				// match the step node labels.
				sqlBuffer.append("SELECT js.job_step_seq")
					.append(", CASE ")
					.append("       WHEN js.proc_step_name <> '' ")
					.append("       THEN RTRIM(js.job_step_name)||'.'||js.proc_step_name ")
					.append("       ELSE js.job_step_name ")
					.append("  END AS job_step_name")
					.append(" FROM $(SCHEMA).dmh_job_step js")
					.append(" WHERE js.batch_job_id = ").append(getBatchJobId())
	                .append(" ORDER BY js.job_step_seq");
	
				rs = DmhDatabase.executeQuery( sqlBuffer.toString() );
				rs.setAutoTrim(true);
				
				while (rs.next()) {
					// Names are added in job_step_seq order, so position i holds step number i+1
					// as used by the select list and navigation links.
					stepNames.add(rs.getString("job_step_name"));
			   }
			   
	        } finally {
				if (rs != null) {
					rs.close();
				}
	        }
		}
			
		return stepNames;
	}
	
	
	/*------------------------------------------------------------------
	 * Get list of resources used by this JCL,
	 * read or updated, by individual run unit:
	 * - SQL tables
	 * - data stores other than FILE
	 *------------------------------------------------------------------*/
	List getTableAndDataStoreResources()
	{
		// Gathers, per run unit, the SQL tables (component type 15, declare flag N or B) and all
		// data stores whose type is not FILE.
		List resources = new ArrayList();
        DmhResultSet rs = null;
		
        try 
        {
			StringBuffer sqlBuffer = new StringBuffer();
				sqlBuffer.append("SELECT DISTINCT ruc.run_unit_id")
					.append(", ruc.target_cu_id as comp_unit_id")
					.append(", sqlt.sql_table_id as data_store_id")
					.append(", symt.symbol_text as data_store_name")
					.append(", 'SQLTABLE' as data_store_type_cd")
					.append(", cudata.modified_flag")
					.append(", sqlt.db2_table_id as extra_id")
					.append(" FROM $(SCHEMA).dmh_job_step js")
					.append(", $(SCHEMA).dmh_invoke_ru iru")
					.append(", $(SCHEMA).dmh_run_unit_cntnt ruc")
					.append(", $(SCHEMA).dmh_sql_table sqlt")
					.append("    JOIN $(SCHEMA).dmh_symbol symt ON symt.symbol_id = sqlt.fullname_sym_id")
					.append(", $(SCHEMA).dmh_cu_data_use cudata")
					.append(" WHERE js.batch_job_id = ").append(getBatchJobId())
					.append(" AND js.batch_job_id = iru.batch_job_id")
					.append(" AND js.job_step_seq = iru.job_step_seq")
					.append(" AND iru.run_unit_id = ruc.run_unit_id")
					.append(" AND ruc.target_cu_id = sqlt.comp_unit_id")
					.append(" AND ruc.target_cu_id = cudata.comp_unit_id")
					.append(" AND cudata.cmpnt_type_id = ").append(15)
					.append(" AND sqlt.sql_table_id = cudata.related_id")
					.append(" AND sqlt.declare_flag IN ('N', 'B')");
				sqlBuffer.append(" UNION ");
				sqlBuffer.append(" SELECT DISTINCT ruc.run_unit_id")
					.append(", ds.comp_unit_id")
					.append(", ds.data_store_id")
					.append(", ds.data_store_name as data_store_name")
					.append(", ds.data_store_type_cd as data_store_type_cd")
					.append(", CASE rdata.instruction")
					.append(" WHEN 'WRITE'       THEN 'T'")
					.append(" WHEN 'WRITEFROM'   THEN 'T'")
					.append(" WHEN 'REWRITE'     THEN 'T'")
					.append(" WHEN 'REWRITEFROM' THEN 'T'")
					.append(" WHEN 'GET'         THEN 'F'")  
					.append(" WHEN 'PUT'         THEN 'T'")
					.append(" WHEN 'DLET'        THEN 'T'")
					.append(" WHEN 'ISRT'        THEN 'T'")
					.append(" WHEN 'REPL'        THEN 'T'")
					.append(" WHEN 'LOAD'        THEN 'T'" )
					.append(" WHEN 'READ'        THEN 'F'" )
					.append(" WHEN 'READINTO'    THEN 'F'")
					.append(" WHEN 'READPTR'     THEN 'F'")
					.append(" WHEN 'GN'          THEN 'F'")
					.append(" WHEN 'GNP'         THEN 'F'")
					.append(" WHEN 'GU'          THEN 'F'")
					.append(" WHEN 'POS'         THEN 'F'")
					.append(" ELSE '?'")
					.append(" END as modified_flag")
					.append(", 0 as extra_id")
					.append(" FROM")
					.append("  $(SCHEMA).dmh_job_step js")
					.append(", $(SCHEMA).dmh_invoke_ru iru")
					.append(", $(SCHEMA).dmh_run_unit_cntnt ruc")
					.append(", $(SCHEMA).dmh_data_store ds")
					.append(", $(SCHEMA).dmh_data_record rdata")
					.append(" WHERE js.batch_job_id = ").append(getBatchJobId())
					.append(" AND js.batch_job_id = iru.batch_job_id")
					.append(" AND js.job_step_seq = iru.job_step_seq")
					.append(" AND iru.run_unit_id = ruc.run_unit_id")
					.append(" AND ruc.target_cu_id = ds.comp_unit_id")
					.append(" AND ds.data_store_type_cd NOT IN ('FILE')")
					.append(" AND ds.comp_unit_id = rdata.comp_unit_id")
					.append(" AND ds.data_store_id = rdata.data_store_id order by data_store_name");
			rs = DmhDatabase.executeQuery( sqlBuffer.toString() );
			rs.setAutoTrim(true);
			
			while (rs.next()) 
			{
				int ruId            = rs.getInt("run_unit_id");
				int cuId			= rs.getInt("comp_unit_id");
				int dsId            = rs.getInt("data_store_id");
				String modified     = rs.getString("modified_flag");
				String name         = rs.getString("data_store_name");
				String type			= rs.getString("data_store_type_cd");
				int extraId			= rs.getInt("extra_id");
				
				// Type 15 matches the cmpnt_type_id used to select table usage above; every other
				// data store keeps type 3.
				int typeId			= 3;
				if (type.equals("SQLTABLE")) {
				   typeId = 15;
				}
				DmhResourceUsedInfo resource = DmhResourceUsedInfo.getResourceUsedInfo
						(
								resources, ruId, typeId, cuId,
								dsId, name, type
						);
				resource.setAccessType(modified);
				// Stored for every row; addTableAndDataStoreNodes reads it only for table
				// references.
				resource.setExtraInfo("DB2TableId", extraId);
		   }     
        } finally {
			if (rs != null) {
				rs.close();
			}
			rs = null;
        }
			
		return resources;
	}
	
    /*------------------------------------------------------------------
     * Do not allow the use of cached/saved diagram data. 
     * The diagram is regenerated each time
     * because the UI supports filtering details out of the diagram.
     *------------------------------------------------------------------*/
    protected boolean isCachingEnabled()
    {
        // Returning false forces addNodesAndRels to run on every request, so changed filters
        // always take effect.
        return false;
    }
	
	
	/*------------------------------------------------------------------
	 * Getters and setters for displaying special DD's & steps
	 *------------------------------------------------------------------*/
    
    public boolean isShowSpecialDDs()
	{
		return isShowSpecialDDs;
	}
    
    public void setShowSpecialDDs(boolean b)
	{
		isShowSpecialDDs = b;
	}

    public boolean isShowJobDDs()
	{
		return isShowJobDDs;
	}

    public void setShowJobDDs(boolean b)
	{
		isShowJobDDs = b;
	}

    public boolean isShowNonDataSetDDs()
	{
		return isShowNonDataSetDDs;
	}

    public void setShowNonDataSetDDs(boolean b)
	{
		isShowNonDataSetDDs = b;
	}
	
	/**
	 * Keeps each step number at most once; hiding a step that was never chosen leaves the list
	 * unchanged.
	 */
	public void setShowStep(int stepSequence, boolean visible) {
		Integer stepValue = new Integer(stepSequence);
		if (visible) {
			if (!visibleJobSteps.contains(stepValue)) {
				visibleJobSteps.add(stepValue);
			}
		} else {
			visibleJobSteps.remove(new Integer(stepSequence));
		}
	}
	
	public boolean isShowStep(int stepSequence) {
		// True for every step when no steps were chosen, otherwise only for the chosen ones.
		return visibleJobSteps.size() == 0  ||  visibleJobSteps.contains(new Integer(stepSequence));
	}		
	
	protected String getJobStepList()
	{
        String result = null;
        
        if (visibleJobSteps.size() > 0)
        {
            // Sorts the shared list in place, so later readers see the steps in ascending order;
            // [5, 2] becomes "2, 5".
            Collections.sort(visibleJobSteps);
            result = StringUtils.join(visibleJobSteps.iterator(), ", ");
        }
        return result;
	}
    
    /**
     * Return a list of Strings to display above the diagram:
     * navigation to the previous and next job step.
     */
    public List getFilterSummary()
    {   
        // Returns nothing when no steps are chosen; otherwise the entries are the previous-step
        // part, a spacer and the next-step part.
        List list = new ArrayList();
        Integer min = null;
        
        if (visibleJobSteps.size() > 0)
        { 
            // Navigation is relative to the lowest chosen step only, even if several steps are
            // chosen.
            min = (Integer) Collections.min(visibleJobSteps);
        }
        
        if (min != null) 
        {
            // Put up backward/forward icons
			int startStep = min.intValue();
            // Step 1 has no previous step, so it gets the disabled backward icon.
            String gif = startStep > 1 ? "backward_nav.gif" : "backward_nav_disabled.gif";
            String gifAltText = startStep > 1 ? "Backward navigation enabled" : "Backward navigation disabled";
            String text = DmhMessageText.getText("view_previous_step");
            String imgPrev = "<img style=\"margin: 0 0 -4 0;\" " +
                "src=\"landf/images/summary_table/" + gif + "\" " +
  	            "alt=\"" + gifAltText + "\" " + 
  	            "width=\"16\" height=\"16\" " + 
                "title=\"" + text + "\" " + 
                "border=\"0\" />";
			// The forward icon is enabled while the lowest chosen step is below the step count;
			// with 4 steps and step 4 chosen it is disabled.
			int maxSteps = getStepNames().size();
            gif = startStep < maxSteps ? "forward_nav.gif" : "forward_nav_disabled.gif";
            gifAltText = startStep < maxSteps ? "Forward navigation enabled" : "Forward navigation disabled";
            text = DmhMessageText.getText("view_next_step");
            String imgNext = "<img style=\"margin: 0 0 -4 0;\" " +
                "src=\"landf/images/summary_table/" + gif + "\" " +
                "alt=\"" + gifAltText + "\" " + 
                "width=\"16\" height=\"16\" " + 
                "title=\"" + text + "\" " + 
                "border=\"0\" />";
            String spacer = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
            if (min.intValue() > 1) 
            {
                // Show the previous step in place of the 'backward' icon
                // Set visible step to previous
                DmhURL url = DmhURL.getRequestURL();
    			url.addQueryItem("steps", String.valueOf(min.intValue()-1));
                // The list is 0-based, so index min-2 holds the name of step min-1; with step 3
                // chosen this reads index 1, the second step.
                String stepName = (String) getStepNames().get(min.intValue()-1-1);
                stepName = getNumberedStepName(stepName);
     			int stepNum = min.intValue() - 1;
                // The link runs client-side script that selects only the previous step in the
                // select list and submits the filter form, redrawing the diagram for that step.
                DmhHTMLLink link = new DmhHTMLLink( imgPrev,
                    "javascript:deselectAllInList('steps'); " +
                    "selectListItemWithValue('steps', " + (stepNum) + "); " + 
                    "var form = document.getElementById('filterForm'); form.submit();");
                list.add("<strong>" + stepName + "</strong>&nbsp;&nbsp;" + link.toString());
            } else {
                list.add(imgPrev);
            }
            list.add(spacer);
            if (min.intValue() < getStepNames().size()) 
            {
                // Show the next step in place of the 'forward' icon
                // Set visible step to next
                DmhURL url = DmhURL.getRequestURL();
    			url.addQueryItem("steps", String.valueOf(min.intValue()+1));
                // Index min holds step min+1 in the 0-based list; with step 3 chosen this reads
                // the fourth step's name.
                String stepName = (String) getStepNames().get(min);
                stepName = getNumberedStepName(stepName);
    			int stepNum = min.intValue() + 1;
                DmhHTMLLink link = new DmhHTMLLink( imgNext,
                    "javascript:deselectAllInList('steps'); " + 
                    "selectListItemWithValue('steps', " + (stepNum) + "); " + 
                    "var form = document.getElementById('filterForm'); form.submit();");
                list.add(link.toString() + "&nbsp;&nbsp;<strong>" + stepName + "</strong>");
            } else {
                list.add(imgNext);
            }
        }
        return list;
    }
    
    /**
     * Return the filter form elements: the form tags, the step select list,
     * the hide check boxes and the redraw button.
     */
    public List getFilterFields()
    {   
        List list = new ArrayList();
        String form;
        
        DmhURL currentURL = DmhURL.getRequestURL();
        // The filter parameters are dropped from the action URL so the form's own fields are the
        // only source of them on submit.
        currentURL.removeQueryItem("steps");
        currentURL.removeQueryItem("hideSpecial");
        currentURL.removeQueryItem("hideJob");
        currentURL.removeQueryItem("hideNonDSN");
        // The form is POSTed and named filterForm, the id the navigation links' script looks up to
        // submit it.
        form = "<FORM name=\"filterForm\" method=\"POST\" " +
		    "style=\"margin: 0; padding: 0;\" " +
            "action=\"" + currentURL.toString() + "\">";
        list.add(form);
        
        DmhViewSelectList sl = new DmhViewSelectList("steps", 12);
        sl.setLabel(DmhMessageText.getText("view_stepsToShow"));
        sl.setAutoLabel(true);
        sl.setMultipleSelect(true);
        sl.setAllowSelectAll(true);
        Iterator stepIterator = getStepNames().iterator();
        int totalSteps = getStepNames().size();
        int nextStepNum = 1;
        while (stepIterator.hasNext()) {
            String stepName = (String) stepIterator.next();
            // Option values are 1-based positions in getStepNames order; these are the numbers the
            // constructor reads back from "steps".
            int stepNum = nextStepNum++;
            String num = String.valueOf(stepNum);
            stepName = getNumberedStepName(stepName);
            sl.addTextAndValue(stepName, num);
            // Preselects every step when no filter is set, or only the chosen ones otherwise.
            if (isShowStep(stepNum)) {
                sl.addSelectedValue(num);
            }
        }
        sl.setWidth(250);
        list.add(sl);
		
        StringBuffer checkBoxes = new StringBuffer();

        DmhViewCheckbox cb = null;
        checkBoxes.append("<BR>");

        // Each box is ticked when its section is hidden and submits "1", which the constructor
        // reads as hide.
        cb = new DmhViewCheckbox("hideJob");
        cb.setValue("1");
        cb.setLabel(DmhMessageText.getText("view_hideJob"));
        cb.setAutoLabel(true);
        cb.setChecked(!isShowJobDDs());
        checkBoxes.append(cb.toString());
		
        checkBoxes.append("<BR>");

        cb = new DmhViewCheckbox("hideSpecial");
        cb.setValue("1");
        cb.setLabel(DmhMessageText.getText("view_hideSpecial"));
        cb.setAutoLabel(true);
        cb.setChecked(!isShowSpecialDDs());
        checkBoxes.append(cb.toString());
        
        checkBoxes.append("<BR>");
        cb = new DmhViewCheckbox("hideNonDSN");
        cb.setValue("1");
        cb.setLabel(DmhMessageText.getText("view_hideNonDSN"));
        cb.setAutoLabel(true);
        cb.setChecked(!isShowNonDataSetDDs());
        checkBoxes.append(cb.toString());
        
        list.add(checkBoxes.toString());
        
        String button = "<BR><INPUT type=\"submit\" " +
            "class=\"button\" " +
            "value=\"" + DmhMessageText.getText("view_redrawDiagram") + "\"</>";
        list.add(button);
        
        form = "</FORM>";
        list.add(form);
        
        return list;
    }
    
    /**
     * DmhIDiagramFilter method
     * This diagram has filters in the second-level nav bar 
     * *and* a table summary above the diagram.
     */
    public DmhIDiagramFilter getDiagramFilter()
    {
        // The diagram acts as its own filter, supplying both the form fields and the navigation
        // summary.
        return this;
    }

}
