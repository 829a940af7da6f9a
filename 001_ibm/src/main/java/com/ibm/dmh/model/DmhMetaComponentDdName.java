package com.ibm.dmh.model;

import com.ibm.dmh.uiview.DmhTable;
import com.ibm.dmh.uiview.DmhTableRowRenderer;
import com.ibm.dmh.uiview.DmhViewComponentList;
import com.ibm.dmh.uiview.DmhViewIPagable;
import com.ibm.dmh.util.DmhException;
import com.ibm.dmh.util.DmhMessageText;
import com.ibm.dmh.util.DmhRequest;

/**
 * <class>DmhMetaComponentDdName </class>
 * 
 * The class is the meta class for DD names.
 */
public class DmhMetaComponentDdName extends DmhMetaComponent
    implements DmhViewIPagable
{

  /*----------------------------------------------------------------------------*
   *                                                                            *
   * Class variables                                                            *
   *                                                                            *
   *----------------------------------------------------------------------------*/

  static final String  copyright = 
      "Licensed Material - Property of IBM" + "\n" + "5655-D92" + "\n" + 
      "(C) Copyright IBM Corp. 2000, 2001" + "\n" + 
      "The source code for this program is not published or otherwise" + "\n" + 
      "divested of its trade secrets, irrespective of what has been" + "\n" + 
      "deposited with the U.S. Copyright Office.";
  
  /**
  * Control whether data set names are shown as links in web view.
  * @see #isShowDataSetAsLink
  */
  private boolean     isShowDataSetAsLink = true;
  /**
   * Constant that defines the list row query.
   */
  private static final String LIST_ROW_QUERY = 
      "SELECT "
		+ "  dd.dd_name "
		+ " , value(js.job_step_name, ' ') as job_step_name "
		+ " , value(js.proc_step_name, ' ') as proc_step_name "
		+ " , value(ds.dataset_name, ' ') as dataset_name "
		+ " , dd.batch_job_id "
        + " , dd.status "
        + " , dd.disposition "
        + " , dd.dataset_parm "
		+ " , dd.dataset_id "
		+ " , lib.library_name "
		+ " , lib.library_id "
		+ " , mem.member_name "
		+ " , bj.batch_job_name "
		+ " , bj.batch_job_id "
		+ " , mem.member_id "
        + " , site.name as site_name "
        + " , site.site_id "
		+ " , value(procMem.file_id, 0) as proc_member_id "
		+ " , value(procMem.file_name, ' ') as proc_member_name "
        + "FROM $(SCHEMA).dmh_batch_job bj "
        + " , $(SCHEMA).dmh_library lib "
        + " , $(SCHEMA).dmh_member mem "
        + " , $(SCHEMA).dmh_site site "
        + " , $(SCHEMA).dmh_dd_concat dd "
        + " LEFT OUTER JOIN $(SCHEMA).dmh_dataset ds "
        + " on ds.dataset_id = dd.dataset_id "
        + " LEFT OUTER JOIN $(SCHEMA).dmh_job_step js "
	    + " on  js.job_step_seq = dd.job_step_seq "
	    + "     AND js.batch_job_id = dd.batch_job_id "
    	+ " LEFT OUTER JOIN $(SCHEMA).dmh_file   procMem "
	    + " on  procMem.file_id = js.member_id "
        + "WHERE "
	    + "     bj.batch_job_id = dd.batch_job_id " 
	    + " and mem.member_id = bj.member_id " 
	    + " and lib.site_id = site.site_id " 
	    + " and mem.library_id = lib.library_id " 
	    + " and dd.batch_job_id = $(KEY1) and dd.job_step_seq = $(KEY2) and dd.dd_name = $(KEY3) and dd.concatenation_seq = $(KEY4)";
  /**
   * Constant that defines the number of summary columns, including the type 
   * which is always the first column.
   */
  private static final int SUMMARY_COLUMNS    =  8;

  /*----------------------------------------------------------------------------*
   *                                                                            *
   * Constructor                                                                *
   *                                                                            *
   *----------------------------------------------------------------------------*/

  /**
   * Constructor for DmhMetaComponentDdName
   */
  public DmhMetaComponentDdName()
  {
    super(getComponentType());

	// DD name component type doesn't support annotations
	setAnnotatable(false);  
	// Allow user defined relationships
	setAllowUserDefinedRelationships(true);  

  }
  /*----------------------------------------------------------------------------*
   *                                                                            *
   * Generic method collection. Override, if needed!                            *
   *                                                                            *
   *----------------------------------------------------------------------------*/

  /**
   * The method returns the component type that is administered with this DD
   * name component type object.
   * 
   * @return Returns the component type.
   */
  public static DmhComponentType getComponentType()
  {
    return DmhComponentType.DD_NAME;
  }
  /**
   * Override the DmhModel implementation to handle the special case for a
   * non-application unrestricted DD name search.
   * @param  countFlag  
   *          <code>true</code> if to be countered component entries shall be found 
   *          (select count(*)), <code>false</code> if to be found component entries
   *          comprise the attributes (component instances) needed.
   * @param  scope
   *          optional scope restricting the search result to this application, 
   *          project, or site.   
   * @param  queryModifier
   *          An optional query modifier for filtering and sorting the results.
   */
  public String buildcmpntBuildScopedSql(
      boolean       countFlag,
      DmhScope      scope,
      DmhSqlQuery   queryModifier)
  {
    String qs = null;
  
    // Counts with no advanced predicates, no active scope and no query modifier read the stored
    // instance count for the DD name type instead of counting dmh_dd_concat rows. Any new filter
    // must be added to this condition, or counts will ignore it.
    if (   countFlag
        && ! needsAdvancedSearchPredicates()
        && (scope == null || ! scope.isActive())
        && queryModifier == null)
    {
      // The component type is concatenated in its string form as the cmpnt_type_id value.
      qs  =  "SELECT instances FROM $(SCHEMA).dmh_cmpnt_type where cmpnt_type_id = ";
      qs  =  qs + getComponentType();

      return qs;
    }
        
  
    StringBuffer  qWhat  = new StringBuffer(128);
    StringBuffer  qFrom  = new StringBuffer(128);
    StringBuffer  qWhere = new StringBuffer(256);
    StringBuffer  qOrder = new StringBuffer(128);
	  
	// always need the dd_concat table
    qFrom.append(" $(SCHEMA).dmh_dd_concat dd ");

    if (countFlag)
	  {
	    qWhat.append(" count(*) ");
	  }
	  else
	  {
	    // These four columns, in this order, are the row key that LIST_ROW_QUERY consumes as
	    // $(KEY1) to $(KEY4). Reordering them breaks the row lookup.
	    qWhat.append(" dd.batch_job_id, dd.job_step_seq, dd.dd_name, dd.concatenation_seq ");
	  }
  
	  if (scope != null)
	  {
      if (scope.getApplication() != null)
      {
	    StringBuffer qApp = new StringBuffer(255);
	  
	    qApp.append(" and dd.batch_job_id in");
	  
	    // The application node only checks members assigned directly to the application. The other
	    // branch also includes descendant applications via dmh_appl_closure.
	    if (scope.getApplicationNodeOnly() )
	    {
	      qApp.append("(select job.batch_job_id");
	      qApp.append("    from $(SCHEMA).dmh_appl_cmpnt ac");
	      qApp.append("       , $(SCHEMA).dmh_batch_job  job");
	      qApp.append("  where ac.application_id = ");
	      qApp.append(scope.getApplication().getKey().toString());
	      qApp.append("    and ac.cmpnt_type_id  = ");
	      qApp.append(DmhComponentType.MEMBER);
	      qApp.append("    and ac.related_id_1   = job.member_id )");
	    }
	    else
	    {
	      qApp.append("(select job.batch_job_id");
	      qApp.append("    from $(SCHEMA).dmh_appl_closure apcl");
	      qApp.append("       , $(SCHEMA).dmh_appl_cmpnt ac");
		  qApp.append("       , $(SCHEMA).dmh_batch_job  job");
	      qApp.append("  where apcl.application_id = ");
	      qApp.append(scope.getApplication().getKey().toString());
	      qApp.append("    and apcl.descend_appl_id = ac.application_id");
	      qApp.append("    and ac.cmpnt_type_id  = ");
	      qApp.append(DmhComponentType.MEMBER);
	      qApp.append("    and ac.related_id_1   = job.member_id )");
	    }
	  
	    // The application predicate begins with " and " and is put ahead of any other predicates.
	    // It filters through the batch job's member.
	    qWhere.insert(0, qApp);
	  }
      // This runs only inside the scope != null block. It keeps DD names whose batch job's member
      // lies in a library of the given site.
      if (scope.getSite() != null)
      {
        qWhere.append(" and exists                                          ");
        qWhere.append("   (select mem.member_id                             ");
        qWhere.append("       from $(SCHEMA).dmh_member     mem             ");
        qWhere.append("          , $(SCHEMA).dmh_library    lib             ");
        qWhere.append("          , $(SCHEMA).dmh_batch_job  job             ");
        qWhere.append("     where lib.site_id       = ");
        qWhere.append(scope.getSite().getKey().toString());
        qWhere.append("       and lib.library_id    = mem.library_id        ");
        qWhere.append("       and mem.member_id     = job.member_id         ");
        qWhere.append("       and job.batch_job_id  = dd.batch_job_id)      ");
      }        
      // Returns null, not SQL, for a project scope, dropping any application or site predicates
      // already built. Callers must handle a null query.
      if (scope.getProject() != null)
      {
        // project scope is not supported for DD names
        return null;
      }        

      // add ad hoc search predicates, keyed via dd.batch_job_id
      addAdvancedSearchPredicates(qWhat, qFrom, qWhere);

	    // The name pattern always filters on dd.dd_name.
	    if (scope.getPattern() != null)
      {
	      qWhere.append(DmhModel.createWhereClause(scope.getPattern(), "and", "dd.dd_name"));
      }
	  }

	  if ( ! countFlag )
	  {
	    qOrder.append(" dd_name ");
	  }

      if (queryModifier != null)
	  {
        qWhat.append(queryModifier.getWhat());
        qFrom.append(queryModifier.getFrom());
        qWhere.append(queryModifier.getWhere());
        if ( ! countFlag )
        {
          // The modifier's order text goes first and dd_name stays the last sort key. The two are
          // joined with no separator, so the modifier's text must fit directly in front of "
          // dd_name ".
          qOrder.insert(0, queryModifier.getOrder());
        }
      }
  
      // Builds "SELECT <what> FROM <from> WHERE 1=1 <where>". The constant 1=1 lets every
      // predicate fragment start with "and", whatever is present.
      qWhat.insert(0, "SELECT ").append(" FROM ").append(qFrom);
      qWhat.append(" WHERE 1=1 ").append(qWhere);
    
      if ( ! countFlag )
      {
        // ORDER BY is added only for row queries, since a count(*) result has nothing to sort.
        qOrder.insert(0, " ORDER BY ");
        qWhat.append(qOrder);
      }

      qs = qWhat.toString();
  
      return qs;
  }
  /**
   * The method supplies additional meta information that is supported by
   * the component type and passes this information to the specified table view. 
   * 
   * @param  cl  Table view for the component list.
   */
  public void addComponentListAttributes(DmhViewComponentList cl)
  {
    // Index 6 is where the disposition heading sits in getTableRowHeaderData. A selection column
    // rendered first shifts every column right by one.
    int     acOffs = cl.getRenderSelection() ? 1 : 0;

    cl.setColumnWrapped(6 + acOffs, true);
  }
  /**
   * Check if the object needs special predicates for Advanced Find
   * @return <code>true</code> or <code>false</code>
   */
  boolean needsAdvancedSearchPredicates()
  {
    boolean changed = false;

    changed = super.needsAdvancedSearchPredicates();

    return changed;
  }
  /**
   * Add special predicates to advanced find
   * @param  qWhat what clause
   * @param  qFrom from clause
   * @param  qWhere where clause
   */
  void addAdvancedSearchPredicates(
      StringBuffer  qWhat,
      StringBuffer  qFrom,
      StringBuffer  qWhere)
  {
    // Advanced search predicates are tied to DD names through dd.batch_job_id.
    super.addAdvancedSearchPredicates(
          qWhat, qFrom, qWhere, "dd.batch_job_id", null, null, getComponentType());
  }
  /**
   * Returns the query for the list row SELECT statement.
   */
  public final String getListRowQuery(DmhRequest dmhRequest)
  {
    // The same query is returned for every request. The four keys come from the columns selected
    // in buildcmpntBuildScopedSql.
    return LIST_ROW_QUERY;
  }
  /**
   * The method presents an array of strings that are written into the header
   * of the component table.
   * 
   * @param   dmhRequest  Request data and context.
   * @return  Returns the table header.
   */
  public String[] getTableRowHeaderData(DmhRequest dmhRequest)
  {
	// SUMMARY_COLUMNS must equal the number of headings set here, and their order must match the
	// cells filled in RowRenderer.getData. Adding a column means changing all three.
	String[] h = new String[SUMMARY_COLUMNS];
	int i = 0;
		
	h[i++] = getType().getDescription(dmhRequest);
	h[i++] = DmhComponentType.BATCH_JOB.getDescription(dmhRequest);
	h[i++] = DmhComponentType.JOB_STEP.getDescription(dmhRequest);
	h[i++] = DmhMessageText.getText("metaComponent_proc");
	h[i++] = DmhMessageText.getText("metaComponent_sourceLocation");
	h[i++] = DmhMessageText.getText("metaComponent_parameters");
	h[i++] = DmhMessageText.getText("metaComponent_disposition");
	h[i++] = DmhComponentType.SITE.getDescription(dmhRequest);
		
	return h;
  }
  /**
   * Row renderer for the DD name component table.
   */
  class RowRenderer extends DmhTableRowRenderer
  {
    /**
     * Creates a row renderer for the given table.
     * @param table
     */
    RowRenderer(DmhTable table)
    {
       super(table);
    }
    /**
     * Builds the cell contents of one table row from the result set.
     * @param rs
     * @return the cell contents of the row
     * @throws DmhException
     */
    public Object[]  getData(DmhResultSet rs)
        throws DmhException
    {
      String[] data   = new String[SUMMARY_COLUMNS];
      int      i      = 0; 
      // The query turns a missing proc step into ' ', so after trimming it becomes "" rather than
      // null.
      String   proc   = rs.getString("proc_step_name").trim();
      
      if (!proc.equals(""))
      {
        // Joins job step and proc step with a dot. For example, job step "STEP1" with proc step
        // "S2" shows "STEP1.S2".
        proc = "." + proc;
      }
      
      data[i++]       = rs.getString("dd_name");
      
      
      // Uses the enclosing meta component's request, so links are built for the request that owns
      // this renderer.
      DmhComponentBatchJob bj = new DmhComponentBatchJob(DmhMetaComponentDdName.this.dmhRequest, rs.getInt("batch_job_id"), rs.getString("batch_job_name"));
      data[i++]       = bj.getDetailsLink();

      String jobStep = rs.getString("job_step_name").trim()+proc;
      // An empty cell becomes "&nbsp;" so the HTML table cell still renders.
      if(jobStep.length()==0)
        jobStep="&nbsp;";
      data[i++]       = jobStep;
      DmhComponentMember procMem = 
        new DmhComponentMember(DmhMetaComponentDdName.this.dmhRequest, rs.getInt("proc_member_id"), rs.getString("proc_member_name"));
      DmhComponentMember mem = 
        new DmhComponentMember(DmhMetaComponentDdName.this.dmhRequest, rs.getInt("member_id"), rs.getString("member_name"));
      DmhComponentLibrary lib = 
        new DmhComponentLibrary(DmhMetaComponentDdName.this.dmhRequest, rs.getInt("library_id"), rs.getString("library_name"));
      String procLink = "&nbsp;";
      // The proc link is shown only when the job step has a proc member (the query turns a missing
      // one into id 0) and that member is not the job's own member.
      if (procMem.getKey().getId1() != 0  &&  !procMem.getKey().equals(mem.getKey()))
        procLink = procMem.getDetailsLink();
      data[i++]       = procLink;

      DmhSourceLocation src = new DmhSourceLocation(DmhMetaComponentDdName.this.dmhRequest,lib,mem);
      data[i++]       = src.getDetailsLink();
      
      DmhComponentDataSet r =
        new DmhComponentDataSet(DmhMetaComponentDdName.this.dmhRequest, rs.getString("dataset_id"), rs.getString("dataset_name"));
     
      // Whether the data set is shown as a link or as a plain name follows the isShowDataSetAsLink
      // setting of the enclosing meta component.
      String dsn =
        (isShowDataSetAsLink())?r.getDetailsLink():r.getName();

      // show the data set parameters if present, otherwise the data set name
      String dsParms = rs.getString("dataset_parm");
	  // Data set parameters, when present, replace the data set name or link in this column.
	  if (dsParms == null || dsParms.length()== 0)
        data[i++] = dsn;
      else
        data[i++] = dsParms;
      
      String disp = rs.getString("disposition");
      disp = fixDisposition(disp);
      // A blank disposition becomes "&nbsp;" with no comma. For example, status "NEW" with "CATLG"
      // gives "NEW,CATLG", and with a blank disposition gives "NEW&nbsp;".
      if (disp == null || disp.trim().equals(""))
        disp = "&nbsp;";
      else
        disp = ","+disp;
      
      String status = rs.getString("status");
      disp = (status == null ? "" : status.trim())+disp;

      data[i++] = disp;

	DmhComponentSite s = new DmhComponentSite(DmhMetaComponentDdName.this.dmhRequest, rs.getString("site_id"), rs.getString("site_name")); 
	data[i++] = s.getDetailsLink();

      return data;            
    }
  }
  /*----------------------------------------------------------------------------*
   *                                                                            *
   * fixDisposition                                                             *
   *                                                                            *
   *----------------------------------------------------------------------------*/
  /**
   * The method checks the disposition and truncates them if
   * a standard disposition is specified, ie DELETE,KEEP, etc.
   * 
   * @param disp disposition to be checked and fixed
   * @return formatted disposition
   */
  private String fixDisposition(String disp) 
  {
	String result = disp;
	
	if (result != null)
	{
	  // Only the first four characters are checked, and the name is expanded to its standard
	  // spelling, e.g. "CATL..." becomes "CATLG". Values matching no prefix are returned
	  // unchanged, and null stays null.
	  if (result.startsWith("DELE"))
	    result = "DELETE";
	  else if (result.startsWith("KEEP"))
	    result = "KEEP";
	  else if (result.startsWith("PASS"))
	    result = "PASS";
	  else if (result.startsWith("CATL"))
	    result = "CATLG";
	  else if (result.startsWith("UNCL"))
	    result = "UNCATLG";
	}
			
    return result;
  }

  public DmhTableRowRenderer getRowRenderer(DmhTable table)
  {
    return new RowRenderer(table);
  }

  /**
   * Tells whether data set names are shown as links.
   * 
   * @return  Returns the isShowDataSetAsLink.
   */
  public boolean isShowDataSetAsLink()
  {
    return this.isShowDataSetAsLink;
  }
  /**
   * Sets whether data set names are shown as links.
   * 
   * @param isShowDataSetAsLink
   *          The isShowDataSetAsLink to set.
   */
  public void setShowDataSetAsLink(boolean isShowDataSetAsLink)
  {
    this.isShowDataSetAsLink = isShowDataSetAsLink;
  }
}
