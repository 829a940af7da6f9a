package com.ibm.dmh.model;

import com.ibm.dmh.uiview.DmhTable;
import com.ibm.dmh.uiview.DmhTableRowRenderer;
import com.ibm.dmh.uiview.DmhView;
import com.ibm.dmh.uiview.DmhViewIPagable;
import com.ibm.dmh.uiview.DmhViewISelectable;
import com.ibm.dmh.util.DmhException;
import com.ibm.dmh.util.DmhMessageText;
import com.ibm.dmh.util.DmhRequest;
import com.ibm.wsaa.util.StringUtils;

/***********************************************************************************************
 * The DmhMetaComponentDB2Table class holds meta data describing DB2 tables used in the DMH UI.
 * The class extends the DmhMetaComponent class and implements the interfaces for paging and
 * selection.
 **********************************************************************************************/

public class DmhMetaComponentDB2Table extends DmhMetaComponent implements DmhViewIPagable, DmhViewISelectable
{
	static final String copyright =
	   "Licensed Material - Property of Acme Software\n" +
	   "5655-D92\n" +
	   "(C) Copyright Acme Software 2000, 2004\n" +
	   "The source code for this program is not published or otherwise\n" +
	   "divested of its trade secrets, irrespective of what has been\n" +
	   "deposited with the U.S. Copyright Office.";
	
  final int MAX_LIST_COLUMNS = 5;

  /**
   * Rowset query for returning information on a specific DB2 table, need to substitute
   * KEY where the sub-select criteria goes.
   */
	private static final String LIST_ROW_QUERY = "SELECT "+
	  "  db2t.db2_table_id " +
	  ", db2t.cmpnt_type_id " +
	  ", symt.symbol_text as name " +
	  ", db2sub.db2_subsystem_id " +
	  ", db2sub.name as subsystem_name " +
	  ", site.site_id " +
	  ", site.name as site_name "+
   "FROM   $(SCHEMA).dmh_db2_table db2t "+
   "  JOIN $(SCHEMA).dmh_symbol symt ON symt.symbol_id = db2t.fullname_sym_id "+
   "  JOIN $(SCHEMA).dmh_db2_subsystem db2sub ON db2sub.db2_subsystem_id = db2t.db2_subsystem_id "+
   "  JOIN $(SCHEMA).dmh_site site ON site.site_id = db2sub.site_id "+
	  "WHERE   db2t.db2_table_id = $(KEY) ";
  
   
  /**
   * Instantiate a DmhMetaComponentDB2Table instance.
   */
  public DmhMetaComponentDB2Table()
  {
    // The protected constructor lets a subclass reuse this class under another component type, as
    // the view class does.
    this(DmhComponentType.DB2_TABLE);
  }
  /**
   * Instantiate a DmhMetaComponentDB2Table instance.
   */
  protected DmhMetaComponentDB2Table(DmhComponentType type)
  {
    super(type);

    // Rows get checkboxes, and the user may define relationships for these components.
    setSelectable(true);
    setAllowUserDefinedRelationships(true);
  }
  /**
   * @see com.ibm.dmh.uiview.DmhViewIPagable#getComponentType()
   */
  public DmhComponentType getComponentType()
  {
    return getType();
  }
  /**
   * This method provides a generalized SQL query for basic component searches and
   * constructs one based on the scope passed.
   *
   * The count version of the query simply returns the number of DB2 tables and views in the
   * database.  This method is overridden to add the view component type
   * @params boolean countFlag: true if counting components (as opposed to selecting)
   * @params DmhScope queryScope: describes current scope within the application
   * @params DmhSqlQuery queryModifier: query modifier understood by this class to modify SQL phrases
   * @see com.ibm.dmh.uiview.DmhViewIPagable#buildcmpntBuildScopedSql()
   */
  public String buildcmpntBuildScopedSql(boolean countFlag, DmhScope queryScope, DmhSqlQuery queryModifier)
  {
    // When counting with no advanced search, no active scope and no modifier, the count is the
    // stored instance totals for type ids 39 and 44. Those are the ids getDB2Table maps to a table
    // and to a view, so the table count includes views, as the unfiltered list query does.
    String qs = null;

    // The count can be taken from the model table only when counting with
    // no advanced search, no active scope and no query modifier.
    if (countFlag == false || needsAdvancedSearchPredicates() == true
        || (queryScope != null && queryScope.isActive() == true)
        || queryModifier != null)
    {
      // Start by building the pieces for the query.

      StringBuffer qWhat = new StringBuffer(128);
      StringBuffer qFrom = new StringBuffer(128);
      StringBuffer qWhere = new StringBuffer(256);
      StringBuffer qOrder = new StringBuffer(128);

      // Build query modifier phrases based on any passed in and the selection criteria

      DmhSqlQuery query = new DmhSqlQuery();

      // The same clauses serve both the count and the list query, so the count flag decides in
      // generateSQL which one is produced.
      query.setCountRequested(countFlag);
      query.setDistinctRequested(false);

      // Select what we are interested in.

      qWhat.append(" db2t.db2_table_id, db2t.cmpnt_type_id, symt.symbol_text ");
      // The symbol table is joined for the displayed name, the sort order and pattern matching.
      qFrom.append(" $(SCHEMA).dmh_db2_table db2t ");
      qFrom.append(" JOIN $(SCHEMA).dmh_symbol symt ON symt.symbol_id = db2t.fullname_sym_id ");
      // The subsystem join is needed by the site predicate, which filters on db2sub.site_id.
      qFrom.append(" JOIN $(SCHEMA).dmh_db2_subsystem db2sub ON db2sub.db2_subsystem_id = db2t.db2_subsystem_id ");

      // Include scoping predicates

      if (queryScope != null)
      {
        // See if this component is to be scoped by application.  If the application
        //  XOR is specified, then we will omit all db2_tables that are in this
        //  application.  Otherwise, we will search for those DB2 objects that are
        //  part of the application node or of its subtree.

        if (queryScope.getApplication() != null)
        {
          if (queryScope.getApplicationXOR() == true)
          {
            qWhere.append(" and db2t.db2_table_id not in ");
              qWhere.append("    (select ac.related_id_1 ");
              qWhere.append("       from $(SCHEMA).dmh_appl_cmpnt ac ");
              qWhere.append("      where ac.application_id = ");
              qWhere.append(queryScope.getApplication().getKey().toString());
              qWhere.append("        and ac.cmpnt_type_id  = ");
              qWhere.append(getComponentType());
              qWhere.append("     ) ");
          }
          else
          {
            StringBuffer qApp = new StringBuffer(255);

            if (queryScope.getApplicationNodeOnly() == true)
            {
              // db2t starts qFrom, so the prepended table must end with a comma. The JOIN ON
              // clauses name only db2t, symt and db2sub, so ac is joined through WHERE.
              qFrom.insert(0," $(SCHEMA).dmh_appl_cmpnt ac,");

              qApp.append(" and ac.application_id = ");
              qApp.append(queryScope.getApplication().getKey().toString());
              qApp.append(" and ac.cmpnt_type_id  = ");
              qApp.append(getComponentType());
              qApp.append(" and ac.related_id_1   = db2t.db2_table_id");

              // Each WHERE phrase begins with " and ", so phrases can be inserted or appended in
              // any order.
              qWhere.insert(0, qApp);
            }
            else
            {
              // First the DB2 tables that are in the application subtree directly,
              // then those used by the compile units of members in the subtree.

              qApp.append(" (select distinct ac.related_id_1 as db2_table_id ");
              qApp.append("       from $(SCHEMA).dmh_appl_closure apcl");
              qApp.append("          , $(SCHEMA).dmh_appl_cmpnt  ac   ");
              qApp.append("      where apcl.application_id = ");
              qApp.append(queryScope.getApplication().getKey().toString());
              qApp.append("        and apcl.descend_appl_id = ac.application_id");
              qApp.append("        and ac.cmpnt_type_id  = ");
              qApp.append(getComponentType());

              // UNION drops a table found both directly and through a compile unit.
              qApp.append("  UNION");
              
              qApp.append("   select distinct sqlt.db2_table_id  ");
              qApp.append("      from $(SCHEMA).dmh_appl_closure apcl ");
              qApp.append("         , $(SCHEMA).dmh_appl_cmpnt   ac   ");
              qApp.append("         , $(SCHEMA).dmh_compile_unit cu   ");
              qApp.append("         , $(SCHEMA).dmh_sql_table    sqlt ");
              qApp.append("     where apcl.application_id = ").append(queryScope.getApplication().getKey().toString());
              qApp.append("       and apcl.descend_appl_id = ac.application_id ");
              qApp.append("       and ac.cmpnt_type_id  = ").append(DmhComponentType.MEMBER);
              qApp.append("       and ac.related_id_1   = cu.member_id ");
              qApp.append("       and ac.related_id_2   = 0 ");
              qApp.append("       and sqlt.comp_unit_id = cu.comp_unit_id ");
              // Id 0 is left out; getDB2Table(int) also returns null for 0.
              qApp.append("       and sqlt.db2_table_id <> 0");
              
              // The trailing comma lets the derived table be prepended to a FROM list that begins
              // with db2t.
              qApp.append(" ) as tmpapcl, ");

              // It is joined to db2t through the tmpapcl predicate added to qWhere.
              qFrom.insert(0, qApp);

              qWhere.append(" and tmpapcl.db2_table_id = db2t.db2_table_id ");
            }
          }
        }
        
        if (queryScope.getSite() != null)
        {
          qWhere.append(" and db2sub.site_id = ");
          qWhere.append(queryScope.getSite().getKey().toString());
          qWhere.append(" ");
        }

        // Restrict to the tables and views impacted by the project, if any.

        if (queryScope.getProject() != null)
        {
          StringBuffer qProj = new StringBuffer(255);

          // Both table and view ids are taken, so a view-typed instance also matches. Its own type
          // predicate narrows the result.
          qProj.append(" ( select distinct ");
          qProj.append("    ci.related_id_1 as key1");
          qProj.append("   FROM $(SCHEMA).dmh_change_impact ci ");
          qProj.append("   WHERE ci.project_id = ");
          qProj.append(queryScope.getProject().getKey().toString());
          qProj.append("     and ci.cmpnt_type_id in (");
          qProj.append(DmhComponentType.DB2_TABLE);
          qProj.append("           , ");
          qProj.append(DmhComponentType.DB2_VIEW);
          qProj.append("           )");
          // INSCOPE wins if both filters are set. A NULL in_scope_flag fails both "<> 'F'" and "=
          // 'F'", so it matches neither.
          if (queryScope.hasFilterItem("INSCOPE") == true)
            qProj.append("   and ci.in_scope_flag <> 'F' ");
          else if (queryScope.hasFilterItem("OUTSCOPE") == true)
            qProj.append("   and ci.in_scope_flag = 'F' ");
          // S keeps only rows with a direct, origin-less impact. B keeps components that have no
          // such row for the same project and type. S wins if both are set.
          if ((queryScope.hasFilterItem("S")) == true)
          {
            qProj.append("   and ci.direct_impact > 0 ");
            qProj.append("   and ci.origin_impact_id = 0 ");
          }
          else if ((queryScope.hasFilterItem("B")) == true)
          {
            qProj.append("   and ci.related_id_1 not in  (");
            qProj.append("     SELECT ci1.related_id_1 ");
            qProj.append("     FROM $(SCHEMA).dmh_change_impact ci1 ");
            qProj.append("     WHERE ci1.project_id = ci.project_id ");
            qProj.append("       and ci1.cmpnt_type_id = ci.cmpnt_type_id ");
            qProj.append("       and ci1.direct_impact > 0 ");
            qProj.append("       and ci1.origin_impact_id = 0 ");
            qProj.append("   )");
          }

          qProj.append(" ) as imp, ");

          // Inserted at 0, this puts the project derived table ahead of any application derived
          // table in FROM.
          qFrom.insert(0, qProj);

          // Add the predicates
          qWhere.insert(0," and imp.key1 = db2t.db2_table_id");

        }

        // Include any advanced predicates if needed
        
        addAdvancedSearchPredicates(qWhat, qFrom, qWhere);
        
        // Handle any simple pattern specifications
        if (queryScope.getPattern() != null)
        {
          // The advanced and pattern predicates are only added when a scope is passed. With a null
          // scope, request parameters add no predicates.
          qWhere.append(DmhModel.createWhereClause(queryScope.getPattern(), "and", "symt.symbol_text"));
        }
      }
    
      // Enter sort transformations here

      if (countFlag == false)
      {
        // Add the columns to sort on to the select.

        qOrder.append(" symt.symbol_text ");
      }

      // The caller's modifier is merged after the clauses are set. The view subclass relies on
      // this to add its type predicate.
      query.setClauses(qWhat, qFrom, qWhere, qOrder);
      query.modifyUsing(queryModifier);
      StringBuffer sql = query.generateSQL();
      qs = sql.toString();
    }
    else
    {
      // Only allow counting in the model table...
      qs = "SELECT SUM(instances) FROM $(SCHEMA).dmh_cmpnt_type where cmpnt_type_id = 39 OR cmpnt_type_id = 44";
    }

    return qs;
  }
  /**
   * Returns true if the basic search (or get all) request needs advanced search predicates.
   * This occurs when a query parameter exists that this class can deal with.
   * @return boolean - answer
   */
  boolean needsAdvancedSearchPredicates()
  {
    boolean changed = false;

    String ttype = DmhRequest.currentRequest().getParameter("ttype");

    // Null and "0" both mean no filter. An empty ttype still counts as a filter, which
    // addAdvancedSearchPredicates maps to this instance's own type id.
    if (ttype != null && ttype.equals("0") == false)
    {
      changed = true;
    }
    else
    {
      String db2_sub = DmhRequest.currentRequest().getParameter("db2_sub");

      if (db2_sub != null && db2_sub.equals("0") == false)
      {
        changed = true;
      }
      else
      {
        changed = super.needsAdvancedSearchPredicates();
      }
    }

    return changed;
  }
  /**
   * Append advanced choices search as needed.  Overriden to add in search by DB2 subsystem and
   * overall advanced search screen.
   * @param qWhat StringBuffer - SQL phrase
   * @param qFrom StringBuffer - SQL phrase
   * @param qWhere StringBuffer - SQL phrase
   */
  void addAdvancedSearchPredicates(StringBuffer qWhat, StringBuffer qFrom, StringBuffer qWhere)
  {
    String ttype = DmhRequest.currentRequest().getParameter("ttype");
    if (ttype != null && ttype.equals("0") == false)
    {
      // be sure to handle the default case of all selected
      if (ttype.equals(""))
      {
        // An empty ttype means the default selection, so it becomes this component's own type id
        // as a string.
        ttype = new StringBuffer().append("").append(getType().getId()).toString();
      }
      // Only numeric values may go into the SQL text
      if (isInteger(ttype))
      {
        // ttype is appended untrimmed. A value such as "44 " passed isInteger and is still valid
        // SQL.
        qWhere.append(new StringBuffer().append(" and db2t.cmpnt_type_id = ").append(ttype).append(" ").toString());
      }
    }
    
    final String db2_sub = DmhRequest.currentRequest().getParameter("db2_sub");
    // db2_sub is only put into the SQL text once it parses as an integer. Any other value is
    // silently ignored.
    if (StringUtils.isEmpty(db2_sub) == false && db2_sub.equals("0") == false && isInteger(db2_sub))
    {
      qWhere.append(new StringBuffer().append(" and db2t.db2_subsystem_id = ").append(db2_sub).append(" ").toString());
    }
    
    
    // The superclass adds its generic predicates keyed on db2t.db2_table_id for this component
    // type.
    super.addAdvancedSearchPredicates(qWhat,qFrom,qWhere,"db2t.db2_table_id", null, null, getComponentType());
  }
  /**
   * Returns true if the given request value is a plain integer.
   */
  private static boolean isInteger(String value)
  {
    try
    {
      // The value is trimmed and a sign is allowed, so " -5" passes. "1.0", "" and values beyond
      // the long range, such as "9223372036854775808", fail.
      Long.parseLong(value.trim());
      return true;
    }
    catch (NumberFormatException e)
    {
      return false;
    }
  }
  /**
   * @see com.ibm.dmh.uiview.DmhViewIPagable#getListRowQuery(DmhRequest)
   */
  public String getListRowQuery(DmhRequest request)
  {
    // The text still holds $(SCHEMA) and $(KEY) for the caller to substitute. The request is not
    // used.
    return LIST_ROW_QUERY;
  }
  /**
   * Returns the number of columns in the summary table.
   */
  protected int getNumberOfSummaryColumns()
  {
    int size = MAX_LIST_COLUMNS;
    // The checkbox column adds one to the base column count.
    if (getRenderSelection() == true)
      size++;
    return size;
  }
 /**
   * @see com.ibm.dmh.uiview.DmhViewIPagable#getTableRowHeaderData()
   */
  public String[] getTableRowHeaderData(DmhRequest request)
  {
    // The header order must match RowRenderer.getData: checkbox, name, type (tables only),
    // actions, subsystem, site.
    String[] h = new String[getNumberOfSummaryColumns()];

    int i=0;
    
    if(getRenderSelection() == true)
    {
        h[i++] = getSelectionHeading();
    }
    
    h[i++] = getType().getDescription(request);
    // Only the table list, which also shows views, gets a type column.
    if (getType() == DmhComponentType.DB2_TABLE)
    {
      h[i++] = DmhMessageText.getText("metaComponent_type");
    }
    h[i++] = DmhMessageText.getText("metaComponent_action");
    h[i++] = DmhComponentType.DB2_SUBSYSTEM.getDescription(request);
    h[i++] = DmhComponentType.SITE.getDescription(request);

    // Add in annotation text headers if this table renders them.
    h = addAnnotTextHeaders(request, h, getRenderSelection() ? 2 : 1);

    return h;
  }
   /**
    * The RowRenderer class provides the formatting for each row in the DB2 table list.
    */
   class RowRenderer extends DmhTableRowRenderer
   {
      /**
       * Constructor.  This method is here only to pass through to the superclass.
       * @param t DmhTable - parent table
       */
      RowRenderer(DmhTable t)
      {
         super(t);
      }
      /**
       * Formats and returns the data for a particular row in the table.
       * @return Object[] - formatted data for a row
       */
      public Object[] getData(DmhResultSet rs) throws DmhException
      {
      	DmhComponentDB2Table tableOrView;
      	String typeText = "";
         // Sized by the outer meta component so it matches the header array.
         String [] data = new String[getNumberOfSummaryColumns()];

         int i=0;

         int cmpntTypeId = rs.getInt("cmpnt_type_id");

         // Type 39 gives a table object, 44 a view. Any other type yields null.
         tableOrView = getDB2Table(cmpntTypeId, rs.getInt("db2_table_id"), rs.getString("name"));

        if(getRenderSelection() == true)
        {
          data[i++] = getComponentCheckboxString(tableOrView, null);
        }

         // Name
         data[i++] = tableOrView.getDetailsLink();
          if(getType() == DmhComponentType.DB2_TABLE)
          {
         	// Any type other than 39 is labelled as a view.
         	if(cmpntTypeId == DmhComponentType.ID_DB2_TABLE)
         		typeText = DmhMessageText.getText("componentDB2_type_table");
         	else
         		typeText = DmhMessageText.getText("componentDB2_type_view");
         	data[i++] = typeText;
          }
         // Actions
         data[i++] = tableOrView.getSummaryActionLinks();

         // DB2 Subsystem
         DmhComponentDB2Subsystem sub = new DmhComponentDB2Subsystem(dmhRequest, rs.getString("db2_subsystem_id"), rs.getString("subsystem_name"));
         data[i++] = sub.getDetailsLink();

         DmhComponentSite s = new DmhComponentSite(dmhRequest, rs.getString("site_id"), rs.getString("site_name"));
         data[i++] = s.getDetailsLink();

          // Render annotation text (if any) if this table
          // renders annotations
          data = addAnnotTextData(dmhRequest, tableOrView, data, getRenderSelection() ? 2 : 1);

         return data;
      }

   }
  /**
    * Returns a row renderer to be used when paging results in a tabular report.
    * @see com.ibm.dmh.uiview.DmhViewIPagable#getRowRenderer(DmhTable)
    */
  public DmhTableRowRenderer getRowRenderer(DmhTable t)
  {
    return new RowRenderer(t);
  }
  /**
   * Returns the WHERE clause portion to select on a specific component key.
   */
  public static String getKeySqlPhrase(String key)
  {
    // Unlike the scope phrases, this one has no leading "and".
    return new StringBuffer().append("    db2t.db2_table_id = ").append(key).toString();
  }
  
  /**
   * Return a DB2 Table or View object for the given component type (or
   * null if the type is neither a table nor a view).
   * @param cmpntTypeId component type id
   * @param db2TableId Table object db2_table_id key
   * @param name Table or view name
   */
  public static DmhComponentDB2Table getDB2Table(int cmpntTypeId, int db2TableId, String name)
  {
     DmhComponentDB2Table t = null;
  	  final DmhRequest dmhRequest = DmhRequest.currentRequest();

     // DmhComponentDB2View is assignable to DmhComponentDB2Table, so one return type covers both.
     if(cmpntTypeId == DmhComponentType.ID_DB2_TABLE)
     {
  	    t = new DmhComponentDB2Table(dmhRequest, String.valueOf(db2TableId), name);
     }
     else if(cmpntTypeId == DmhComponentType.ID_DB2_VIEW)
     {
     	t = new DmhComponentDB2View(dmhRequest, String.valueOf(db2TableId), name);
     }
     
  	  return t;
  }
  /**
   * Return a DB2 Table or View object by querying the database
   * (or null if the table or view could not be found).
   * @param db2TableId Table object db2_table_id key
   */
  public static DmhComponentDB2Table getDB2Table(int db2TableId)
  {
     DmhComponentDB2Table result = null;

     // Id 0 returns null without querying; 0 is never used as a table key.
     if (db2TableId == 0)
     {
     	return result;
     }
     
	  DmhResultSet rs = null;
	  
	  try
     { 
     	// Check the cmpnt data to see if the record exists
     	final String sql = "SELECT db2t.cmpnt_type_id, symt.symbol_text as name "+
	                        " FROM $(SCHEMA).dmh_db2_table db2t "+
	                        "   JOIN $(SCHEMA).dmh_symbol symt ON symt.symbol_id = db2t.fullname_sym_id "+
							  	   " WHERE db2t.db2_table_id = ? "+
	                        " OPTIMIZE FOR 1 ROW";
	  
		  // The id is a bound parameter, and OPTIMIZE FOR 1 ROW suits a single-key lookup. Only
		  // the first row is read.
		  rs = DmhDatabase.executeReusableQuery(sql, new Object[]{new Integer(db2TableId)});
		   
		  if (rs.next())
		  {
		  	 String name = rs.getString("name");
		  	 int cmpntTypeId = rs.getInt("cmpnt_type_id");

		  	 result = getDB2Table(cmpntTypeId, db2TableId, name);
		  }
     }
     finally
     {
     	// rs stays null if the query call throws. The finally block closes the result set even
     	// when reading a row fails.
     	if (rs != null)
     	{
     		rs.close();
     	}
     }
     
	  return result;
  }
  /**
   * Returns a hyperlink to display db2 table details if and only if a vaild db2 table exists 
   * for the given db2TableId; otherwise a placeholder is returned.
   * @param db2TableId int DB2 table db2_table_id key
   * @return a hyperlink for the db2 table.
   */
  public static String getDB2TableLink(int db2TableId)
  {
    // A non-breaking space keeps an HTML cell non-empty when no table or view is found.
    String result = "&nbsp;";

    DmhComponentDB2Table db2t = getDB2Table(db2TableId);
    
    if (db2t != null)
    {
    	// The scope is passed on only when the program scope is active.
    	result = getDetailsLink(db2t.getType().getId(), db2t.getKey(), db2t.getName(), DmhMetaComponentProgram.isScopedByProgram());
    }

    return result;
  } 
  /**
   * Return a hyper link to the details page for a DB2 table or view 
   * @param cmpntTypeId component type id
   * @param key DB2 table or view key
   * @param tableName text of the link
   * @param isScoped true to pass on the program scope
   */
  public static String getDetailsLink(int cmpntTypeId, DmhComponentKey key, String tableName, boolean isScoped)
  {
    final DmhRequest dmhRequest = DmhRequest.currentRequest();
    
    // Type 44 and key 123 give "DmhPageServlet?pagetype=details&cmpntType=44&key=123". The key
    // must be non-null.
    String linkData = new StringBuffer().append("DmhPageServlet?pagetype=details&cmpntType=").append(cmpntTypeId).toString();

    // Next, add the key
    linkData = new StringBuffer().append(linkData).append("&key=").append(key.toString()).toString();

    // Add in scoping, if needed
    if (isScoped == true && DmhMetaComponentProgram.isScopedByProgram() == true)
    {
      // Scope is added only when the caller asks for it and a program scope is active.
      linkData = new StringBuffer().append(linkData).append("&scope=").append(dmhRequest.getScope().toString()).toString();
    }
    
    // Make the descriptive link that is embedded
    linkData = DmhView.makeServletLink(dmhRequest, linkData, tableName);

    return linkData;
  }
  /**
   * Generate the WHERE clause phrase required to scope on a specific program.
   */
  static String getCUScopingPredicate()
  {
     String predicate = "";

     // Add specification for the scoping by program phrase if needed

     if (DmhMetaComponentProgram.isScopedByProgram() == true)
     {
        int cuId = DmhMetaComponentProgram.getScopingProgramId();

        // With id 17 this gives " and ( comp_unit_id = 17 )". When not scoped, the phrase is
        // empty. The column is unqualified, so the caller's FROM must contain only one
        // comp_unit_id.
        predicate = new StringBuffer().append(" and ( comp_unit_id = ").append(cuId).append(" )").toString();
     }

     return predicate;
  }           
}
