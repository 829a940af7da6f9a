package com.ibm.dmh.model;

import com.ibm.dmh.msg.WsaaException;
import com.ibm.dmh.ui.SqlUtil;
import com.ibm.dmh.uiview.DmhTable;
import com.ibm.dmh.uiview.DmhTableRowRenderer;
import com.ibm.dmh.uiview.DmhView;
import com.ibm.dmh.uiview.DmhViewIPagable;
import com.ibm.dmh.uiview.DmhViewISelectable;
import com.ibm.dmh.util.DmhException;
import com.ibm.dmh.util.DmhMessageText;
import com.ibm.dmh.util.DmhRequest;
import com.ibm.wsaa.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class DmhMetaComponentDB2Column extends DmhMetaComponent
  implements DmhViewIPagable, DmhViewISelectable {

  static final String copyright =
    "Licensed Material - Property of Example Corp"
  + "\n5655-D92"
  + "\n(C) Copyright Example Corp. 2000, 2004"
  + "\nThe source code for this program is not published or otherwise"
  + "\ndivested of its trade secrets, irrespective of what has been"
  + "\ndeposited with the U.S. Copyright Office.";
  
  final int MAX_LIST_COLUMNS = 10; 
  protected boolean showSequence = false;
  private static String dataTypesTS = null;
  private static String[] dataTypes = null; // data types accessed from DMH_DB2_COLUMN

  /**
   * RowRenderer reads the row by these column aliases, so renaming any of them breaks the list.
   * KEY1 is the table id and KEY2 is the column id.
   */
  private static final String LIST_ROW_QUERY =
      "SELECT  "
    + " db2c.db2_column_id "
    + ", symc.symbol_text as column_name"
    + ", db2c.data_type "
    + ", db2c.length "
    + ", db2c.nullable "
    + ", db2c.key_sequence "
    + ", db2t.db2_table_id "
    + ", db2t.cmpnt_type_id as table_type_id "
    + ", symt.symbol_text as table_name "
    + ", db2sub.db2_subsystem_id "
    + ", db2sub.name as subsystem_name "
    + ", site.site_id "
    + ", site.name as site_name "
    + "FROM  "
    + " $(SCHEMA).dmh_db2_column db2c "
    + "  JOIN $(SCHEMA).dmh_symbol symc ON symc.symbol_id = db2c.name_sym_id "
    + "  JOIN $(SCHEMA).dmh_db2_table db2t ON db2t.db2_table_id = db2c.db2_table_id "
    + "  JOIN $(SCHEMA).dmh_symbol symt ON symt.symbol_id = db2t.fullname_sym_id "
    + "  JOIN $(SCHEMA).dmh_db2_subsystem db2sub ON db2sub.db2_subsystem_id = db2t.db2_subsystem_id "
    + "  JOIN $(SCHEMA).dmh_site site ON db2sub.site_id = site.site_id "
    + "WHERE  "
    + " db2c.db2_table_id = $(KEY1)"
    + " and db2c.db2_column_id = $(KEY2)"
    + " ";
  
  /**
   * Constructor
   * 
   */
  public DmhMetaComponentDB2Column()
  {
    super(DmhComponentType.DB2_COLUMN);
    // Every DB2 column can be selected and can take part in user-defined relationships.
    setSelectable(true); // these are always selectable
    setAllowUserDefinedRelationships(true);
  }
  
  /**
   * Type of this component
   * return the DB2 Column component type id
   *        as defined in DmhComponentType.
   */
  public DmhComponentType getComponentType()
  {
    return getType();
  }

  /**
   Show the key_sequence column
   */
  public void setShowSequence(boolean showSequence)
  {
    this.showSequence = showSequence;
  }
  
  /**
   * Provide application equijoins required for the search filter.
   * Builds a SQL statement for selecting or counting the DB2 columns
   * that match the search criteria defined by the DmhScope.
   *
   * @param countFlag : false if a row query ("select")
   *                    true  if a count query
   * @param scope     : the DmhScope instance
   * @param queryModifier Optional additional query terms to append to this base query,
   *                      or null to not send a modifier query.
   *
   * return the generated SQL select statement.
   */
  public String buildcmpntBuildScopedSql(boolean countFlag,
                                         DmhScope scope,
                                         DmhSqlQuery queryModifier)
  {
    // Special case: An unscoped count operation
    if ((countFlag)
    && (! needsAdvancedSearchPredicates())
    && (scope == null || (! scope.isActive()))
    && (queryModifier == null))
    {
      // This shortcut reads the stored instance count from dmh_cmpnt_type instead of counting
      // rows. It applies only to a count request with no advanced search parameters, no active
      // scope and no modifier. Any of those forces the full generated query below.
      String qs = "SELECT instances FROM $(SCHEMA).dmh_cmpnt_type where cmpnt_type_id = ";
      qs += getComponentType();
      return qs;
    }
    
    StringBuffer qWhat  = new StringBuffer(128);
    StringBuffer qFrom  = new StringBuffer(128);
    StringBuffer qWhere = new StringBuffer(256);
    StringBuffer qOrder = new StringBuffer(128);
  
    DmhSqlQuery query = new DmhSqlQuery();
  
    query.setCountRequested(countFlag);
    query.setDistinctRequested(false);
   
    qWhat.append(" db2c.db2_table_id, db2c.db2_column_id, symt.symbol_text, symc.symbol_text ");
    qFrom.append(" $(SCHEMA).dmh_db2_column db2c ");
    qFrom.append(" JOIN $(SCHEMA).dmh_symbol symc ON symc.symbol_id = db2c.name_sym_id ");
    qFrom.append(" JOIN $(SCHEMA).dmh_db2_table db2t ON db2t.db2_table_id = db2c.db2_table_id ");
    qFrom.append(" JOIN $(SCHEMA).dmh_symbol symt ON symt.symbol_id = db2t.fullname_sym_id ");    

    // Application, site and project scoping, advanced search predicates and the pattern filter are
    // all added only when a scope is given. Without one, the request search parameters are not
    // applied.
    if (scope != null)
    {
      if (scope.getApplication() != null)
      {                                   //  application scope
        if (scope.getApplicationNodeOnly())
        {                                 //  only this application
          // The derived table db2c_in_app holds the (table id, column id) pairs of columns whose
          // table is assigned directly to this application.
          qFrom.append(", ("); // start derived table for application
          qFrom.append("select DISTINCT db2c.db2_table_id, db2c.db2_column_id ");
          qFrom.append("     from $(SCHEMA).dmh_db2_column db2c ");
          qFrom.append("        , (select distinct ac.related_id_1 as db2_table_id ");
          qFrom.append("             from $(SCHEMA).dmh_appl_cmpnt  ac ");
          qFrom.append("            where ac.application_id = ");
          qFrom.append(scope.getApplication().getKey().toString());
          qFrom.append("              and ac.cmpnt_type_id  = ");
          qFrom.append(DmhComponentType.DB2_TABLE);
          qFrom.append(" ) as tmpap ");
          qFrom.append("    where db2c.db2_table_id = tmpap.db2_table_id ");
          qFrom.append("  ) db2c_in_app ");           // end derived table for application
        }
        else
        {                                 //  application closure
          // The closure version covers two sets of columns. The first is columns of tables
          // assigned to the application or any descendant. The second is columns referenced by SQL
          // in compile units of members assigned to those applications (only rows whose
          // related_id_2 is 0). UNION removes duplicates between the two sets.
          qFrom.append(", ("); // start derived table for application
          qFrom.append("select DISTINCT db2c.db2_table_id, db2c.db2_column_id ");
          qFrom.append("     from $(SCHEMA).dmh_db2_column db2c ");
          qFrom.append("        , (select distinct ac.related_id_1 as db2_table_id ");
          qFrom.append("             from $(SCHEMA).dmh_appl_closure apcl ");
          qFrom.append("                , $(SCHEMA).dmh_appl_cmpnt  ac ");
          qFrom.append("            where apcl.application_id = ");
          qFrom.append(scope.getApplication().getKey().toString());
          qFrom.append("              and apcl.descend_appl_id = ac.application_id ");
          qFrom.append("              and ac.cmpnt_type_id  = ");
          qFrom.append(DmhComponentType.DB2_TABLE);
          qFrom.append(" ) as tmpapcl ");
          qFrom.append("    where db2c.db2_table_id = tmpapcl.db2_table_id ");
          qFrom.append("   UNION ");
          qFrom.append("select DISTINCT sqlc.db2_table_id, sqlc.db2_column_id ");
          qFrom.append("     from $(SCHEMA).dmh_appl_closure apcl ");
          qFrom.append("        , $(SCHEMA).dmh_appl_cmpnt   ac   ");
          qFrom.append("        , $(SCHEMA).dmh_compile_unit cu   ");
          qFrom.append("        , $(SCHEMA).dmh_sql_column   sqlc ");
          qFrom.append("    where apcl.application_id = ");
          qFrom.append(scope.getApplication().getKey().toString());
          qFrom.append("      and apcl.descend_appl_id = ac.application_id ");
          qFrom.append("      and ac.cmpnt_type_id  = ");
          qFrom.append(DmhComponentType.MEMBER);
          qFrom.append("      and ac.related_id_1   = cu.member_id ");
          qFrom.append("      and ac.related_id_2   = 0 ");
          qFrom.append("      and sqlc.comp_unit_id = cu.comp_unit_id ");
          qFrom.append("  ) db2c_in_app ");           // end derived table for application
        }
        // Every predicate added to qWhere starts with " and ". New predicates must keep that form
        // so the order in which they are added does not matter.
        qWhere.append(" and db2c.db2_table_id = db2c_in_app.db2_table_id ");
        qWhere.append(" and db2c.db2_column_id = db2c_in_app.db2_column_id ");
      }
  
      if (scope.getSite() != null)
      {
        // The subsystem table is joined only for site scope. Its join condition lives in qWhere
        // because it is added with a comma.
        qFrom.append(", $(SCHEMA).dmh_db2_subsystem db2sub ");
        qWhere.append(" and db2sub.db2_subsystem_id = db2t.db2_subsystem_id ");
        qWhere.append(" and db2sub.site_id = " + scope.getSite().getKey().toString());
        qWhere.append(" ");
      }
  
      if (scope.getProject() != null)
      {
        StringBuffer qProj = new StringBuffer(255);
        qProj.append(" ( select distinct ");
        qProj.append("    ci.related_id_1 as key1, ci.related_id_2 as key2 ");
        qProj.append("   FROM $(SCHEMA).dmh_change_impact ci ");
        qProj.append("   WHERE ci.project_id = ");
        qProj.append(scope.getProject().getKey().toString());
        qProj.append("     and ci.cmpnt_type_id = ");
          qProj.append(DmhComponentType.DB2_COLUMN);
        // INSCOPE wins over OUTSCOPE and S wins over B. If both of a pair are set, only the first
        // is applied.
        if (scope.hasFilterItem("INSCOPE")) {
          qProj.append("   and ci.in_scope_flag <> 'F' ");
        }
        else if (scope.hasFilterItem("OUTSCOPE")) {
          qProj.append("   and ci.in_scope_flag = 'F' ");
        }
        if (scope.hasFilterItem("S")) {
          qProj.append("   and ci.direct_impact > 0 ");
          qProj.append("   and ci.origin_impact_id = 0 ");
        }
        else if (scope.hasFilterItem("B")) {
          // The exclusion compares related_id_1, the table id. So every column of a table that has
          // any direct, original column impact in the project is left out, not only the impacted
          // column itself.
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
        // The impact derived table goes in front of the db2c table, and the trailing ", " in qProj
        // separates the two. It cannot be appended at the end, because qFrom already ends with the
        // JOIN ... ON chain of db2c.
        qFrom.insert(0, qProj);
        qWhere.insert(0, " and imp.key1 = db2c.db2_table_id and imp.key2 = db2c.db2_column_id "); // put change impact join first on predicate list
      }

      // Add advanced search criteria.
      addAdvancedSearchPredicates(qWhat, qFrom, qWhere);
  
      // Add simple text search criteria to the query.
      if (scope.getPattern() != null)
      {
        qWhere.append(DmhModel.createWhereClause(scope.getPattern(), "and", "symc.symbol_text"));
      }
    }
  
    // A count query gets no ORDER BY. Rows are sorted by column name, then by table name.
    if (!countFlag)
    {
       qOrder.append(" symc.symbol_text, symt.symbol_text ");
    }
  
    query.setClauses(qWhat, qFrom, qWhere, qOrder);
    // The modifier is applied after the base clauses are set, so its terms are added to them.
    query.modifyUsing(queryModifier);
  
    StringBuffer sql = query.generateSQL();
  
    return sql.toString();
  }

//! Do we need to add advanced search predicate clauses?
//! Perform a quick examination of the HTML parameters and context to determine whether
//! advanced database and/or file searches are required.
//! @return boolean indicating whether advanced search clauses must be added
//! to the select statement.
//
  boolean needsAdvancedSearchPredicates()
  {
    // Any one of these request parameters switches on advanced predicates. For db2_datatype,
    // nullable and db2_sub, "0" means no selection. For len and db2_table, any non-empty text
    // counts. These tests must stay in step with addAdvancedSearchPredicates, or a count can take
    // the unscoped shortcut while rows are filtered.
    boolean changed = false;
    {
      String dataType = DmhRequest.currentRequest().getParameter("db2_datatype");
      if (dataType != null && ! dataType.equals("0"))
      {
        changed = true;
      }//if
      else
      {
        // DB2 column length
        String len = DmhRequest.currentRequest().getParameter("len");
        if (len != null && len.length() > 0)
        {
          changed = true;
        }//if
        else
        {
          // DB2 nullable
          String nullable = DmhRequest.currentRequest().getParameter("nullable");
          if (nullable != null && ! nullable.equals("0"))
          {
            changed = true;
          }//if
          else
          {
            // DB2 subsystem
            String db2_sub = DmhRequest.currentRequest().getParameter("db2_sub");
            if (db2_sub != null && ! db2_sub.equals("0"))
            {
              changed = true;
            }//if
            else
            {
              // DB2 table
              String db2_table = DmhRequest.currentRequest().getParameter("db2_table");
              if (db2_table != null && db2_table.length() > 0)
              {
                changed = true;
              }//if
              else
              {
                // Use the superclass default processing otherwise:
                changed = super.needsAdvancedSearchPredicates();
              }//else
            }//else
          }//else
        }//else
      }//else
    }
    return changed;
  }//needsAdvancedSearchPredicates

  /** 
   Add advanced search where predicate clauses for the DB2 data type, length,
   nullability, DB2 subsystem and DB2 table, then let the superclass add its
   common predicates.
   */
  void addAdvancedSearchPredicates(StringBuffer qWhat, StringBuffer qFrom, StringBuffer qWhere)
  {
    DmhRequest dmhRequest = DmhRequest.currentRequest();
  
    // Any WsaaException from building these predicates is rethrown as a RuntimeException that
    // carries only its message.
    try
    {
      // DB2 datatype
      String dataType = dmhRequest.getParameter("db2_datatype");
      if (! StringUtils.isEmpty(dataType) && ! dataType.equals("0"))
      {
        // Single quotes are doubled so the value stays inside the SQL string literal.
        dataType = dataType.replace("'", "''");
        qWhere.append(" and db2c.data_type = '" + dataType + "' ");
      }
      
      // DB2 length
      String len = DmhRequest.currentRequest().getParameter("len");
      // SqlUtil turns the raw len text into search tokens and a predicate on db2c.length. Matching
      // is case-insensitive.
      if (len != null && len.length() > 0)
      {
        // Build a clause for the length search predicate.
        String connector = "AND";
        boolean isCaseSensitive = false;
        int columnType = 4;
        String criteria = len;
        String columnName = "db2c.length";
        StringBuffer sb = new StringBuffer(
          " " + connector + " " +
          SqlUtil.getSearchWhereClause(
            columnName,
            SqlUtil.getSearchTokens(criteria, columnType),
            isCaseSensitive,
            columnType,
            0, false, false, false, false)
          + " " );
        qWhere.append(sb);
      }
  
      // DB2 nullable
      String nullable = DmhRequest.currentRequest().getParameter("nullable");
      if (nullable != null && nullable.length() > 0 && ! nullable.equals("0"))
      {
        // Only the first character of the parameter is compared, with any quote doubled.
        String nullFlag = String.valueOf(nullable.charAt(0)).replace("'", "''");
        qWhere.append(" and db2c.nullable = '" + nullFlag + "' ");
      }
  
      // DB2 subsystem
      String db2_sub = DmhRequest.currentRequest().getParameter("db2_sub");
      if (! StringUtils.isEmpty(db2_sub) && ! db2_sub.equals("0"))
      {
        // parseInt lets only an integer reach the SQL. Non-numeric text throws
        // NumberFormatException, which the catch below does not handle.
        qWhere.append(" and db2t.db2_subsystem_id = " + Integer.parseInt(db2_sub.trim()) + " ");
      }
  
      // DB2 table selection
      String db2_table = DmhRequest.currentRequest().getParameter("db2_table");
      if (db2_table != null && !db2_table.equals(""))
      {
         qWhere.append(DmhModel.createWhereClause(db2_table, "and", "symt.symbol_text", true));
      }
    }
    catch (WsaaException e)
    {
      // Return error page immediately.
      throw new RuntimeException(e.getMessage());
    }
  
    // The superclass adds its common predicates, keyed on the table id and column id pair, after
    // the ones added here.
    super.addAdvancedSearchPredicates(qWhat, qFrom, qWhere,
                                      "db2c.db2_table_id", "db2c.db2_column_id",
                                      null,
                                      getComponentType());
  }

  /**
   * Get the SQL required to build the list of all components of this type.
   */
  public final String getListRowQuery(DmhRequest dmhRequest)
  {
    return LIST_ROW_QUERY;
  }
  /**
   * List data support.
   * @return the number of data column header values returned for any
   * given row of a view of this component type.
   */
  protected int getNumberOfSummaryColumns()
  {
    // There are ten data columns, plus one for the selection checkbox. For example, with selection
    // on the array holds 11 entries. The row array in RowRenderer uses the same size.
    int size = MAX_LIST_COLUMNS;
    if (getRenderSelection()) { size++; }
    return size;
  }
  
  /**
   * Return an array of summary data headings values
   * for display as an HTML list of components.
   * This is the set of column headers in the list table.
   *
   * @return a String array of column # values.
   */
  public String[] getTableRowHeaderData(DmhRequest dmhRequest)
  {
    String[] h = new String[getNumberOfSummaryColumns()];
    int i = 0;
    if (getRenderSelection())
    {
      h[i++] = getSelectionHeading();
    }
    if (showSequence)
    {
      h[i++] = DmhMessageText.getText("componentDB2_sequence");
      h[i++] = DmhMessageText.getText("componentDB2_PK");
    }
    h[i++] = getType().getDescription(dmhRequest);

    h[i++] = DmhComponentType.DB2_TABLE.getDescription(dmhRequest);
    h[i++] = DmhMessageText.getText("componentDB2_data_type");
    h[i++] = DmhMessageText.getText("componentDB2_length");
    h[i++] = DmhMessageText.getText("componentDB2_nullable");
    h[i++] = DmhMessageText.getText("metaComponent_action");
    h[i++] = DmhComponentType.DB2_SUBSYSTEM.getDescription(dmhRequest);
    h[i++] = DmhComponentType.SITE.getDescription(dmhRequest);
    
    // This is the index of the first annotation column, right after the component name. For
    // example, with sequence and selection both on it is 1 + 2 + 1 = 4, just after the name at
    // index 3. It must match the order of the headings above and the calculation in RowRenderer.
    int annotPosition = 1; // annotations here, counting known extra columns
    if (showSequence) { annotPosition += 2; }
    if (getRenderSelection()) { annotPosition++; }
    h = addAnnotTextHeaders(dmhRequest, h, annotPosition);
    
    return h;
  }
  /**
   * Provide column data for an HTML list row.
   * This returns a subset of column values for the row.
   */
  class RowRenderer extends DmhTableRowRenderer {
    RowRenderer(DmhTable table) { super(table); }
    public Object [] getData(DmhResultSet rs) throws DmhException {
      // This uses the same size as the heading array, so each data cell lines up with a heading.
      String [] data = new String[getNumberOfSummaryColumns()];
      int i = 0;
      
      DmhComponentKey key = new DmhComponentKey(rs.getInt("db2_table_id"),
                                                rs.getInt("db2_column_id"));

      // Save cursor fields in an instance of the current column.
      DmhComponentDB2Column c = new DmhComponentDB2Column(dmhRequest,
                                                          key.toString(),
                                                          rs.getString("column_name"));
      if (getRenderSelection())
      {
        data[i++] = getComponentCheckboxString(c, null);
      }
      if (showSequence)
      {
        data[i++] = rs.getString("db2_column_id"); // sequence
        // A positive key_sequence marks the column as part of the primary key. Other columns get a
        // non-breaking space so the cell is not empty.
        if (rs.getInt("key_sequence") > 0) {
          data[i++] = "*";               // primary key
        }
        else data[i++] = "&nbsp;";
      }
      data[i++] = c.getDetailsLink(); // component details pure HTML.
  
      // Get DB2 table cursor fields containing attributes needed for the details link.
      DmhComponentDB2Table t = DmhMetaComponentDB2Table.getDB2Table(rs.getInt("table_type_id"),
                                                                    rs.getInt("db2_table_id"),
                                                                    rs.getString("table_name"));
      data[i++] = t.getDetailsLink(); // DB2 table details embedded in servlet link pure HTML.
  
      data[i++] = rs.getString("data_type");
      data[i++] = rs.getString("length");
      String allowNulls = rs.getString("nullable");
  
      // Translate the Y/N into more descriptive values:
      if (allowNulls == null) allowNulls = "";
      allowNulls = allowNulls.toUpperCase();
      if (allowNulls.equals("Y"))
      {
        allowNulls = DmhMessageText.getText("componentDB2_YES");
      }
      else
      {
        allowNulls = DmhMessageText.getText("componentDB2_NO");
      }
      data[i++] = allowNulls; // allow NULLs?
      data[i++] = c.getSummaryActionLinks();
  
      // DB2 Subsystem -----------------------------------------------------------------------//
  
      // Save cursor fields in an instance of the current DB2 subsystem.
      DmhComponentDB2Subsystem sub =
        new DmhComponentDB2Subsystem(dmhRequest,
                                     rs.getString("db2_subsystem_id"),
                                     rs.getString("subsystem_name"));
      data[i++] = sub.getDetailsLink(); // DB2 Subsystem details embedded in servlet link pure HTML.
  
      // Site ----------------------------------------------------------------------------------//
  
      // Save cursor fields in an instance of the current Site.
      DmhComponentSite site =
        new DmhComponentSite(dmhRequest,
                             rs.getString("site_id"),
                             rs.getString("site_name"));
      data[i++] = site.getDetailsLink(); // Site details embedded in servlet link pure HTML.
  
      // This must give the same position as in getTableRowHeaderData, so annotation data lines up
      // under its headings.
      int annotPosition = 1; // annotations here, counting known extra columns
      if (showSequence) { annotPosition += 2; }
      if (getRenderSelection()) { annotPosition++; }
      data = addAnnotTextData(dmhRequest, c, data, annotPosition);
      return data;
    }
  }
  /**
   * Create the renderer that provides the list row data for a table.
   */
  public DmhTableRowRenderer getRowRenderer(DmhTable table) {
    return new RowRenderer(table);
  }
  /**
   Get a list of DB2 column components that comprise a particular DB2 Table's
   primary key, if there is a primary key, in key_sequence order.
   */
  public static List getPrimaryKeyColumnsFor(DmhComponentDB2Table db2Table)
  {
    List keys = new ArrayList();
    DmhRequest dmhRequest = DmhRequest.currentRequest();
    // Only columns with a positive key_sequence are returned, ordered by that sequence. A table
    // without a primary key gives an empty list.
    String q = new StringBuffer()
                            .append("SELECT  ")
                            .append(" db2c.db2_column_id ")
                            .append(", db2c.db2_table_id ")
                            .append(", symc.symbol_text as column_name")
                            .append(" FROM  ")
                            .append(" $(SCHEMA).dmh_db2_table db2t , $(SCHEMA).dmh_db2_column db2c ")
                            .append("  JOIN $(SCHEMA).dmh_symbol symc ON symc.symbol_id = db2c.name_sym_id ")
                            .append("WHERE ")
                            .append(" db2t.db2_table_id = ")
                            .append(db2Table.getKey().toString())
                            .append(" and db2c.key_sequence > 0")
                            .append(" and db2t.db2_table_id = db2c.db2_table_id ")
                            .append("ORDER BY ")
                            .append("db2c.key_sequence")
                            .toString();
    DmhResultSet rs = null;
    try {
      rs = DmhDatabase.executeQuery(q);
      while (rs.next())
      {
        int colId = rs.getInt("db2_column_id");
        int tabId = rs.getInt("db2_table_id");
        String colName = rs.getString("column_name");
        String key = new DmhComponentKey(tabId, colId).toString();
        DmhComponentDB2Column c = 
          new DmhComponentDB2Column(dmhRequest, key, colName);
        keys.add(c);
      }
    }
    finally {
      // The result set is closed even when reading throws.
      if (rs != null) rs.close();
    }
    return keys;
  }
  /**
   Return a column object, given the table id from the DB2_TABLE table
        and column id from the DB2_COLUMN table.
   @param db2TableId id of the parent table in table DMH_DB2_TABLE
   @param db2ColumnId id of the column component in table DMH_DB2_COLUMN
     A column object is returned if found, otherwise a null value is returned.
   */
  public static DmhComponentDB2Column getDB2Column(int db2TableId, int db2ColumnId)
  {
    DmhComponentDB2Column result = null;
    // A zero id on either side is treated as no column, and null is returned without a query.
    if (db2TableId == 0 || db2ColumnId == 0)
    {
    }
    else
    {
      DmhResultSet rs = null;
      DmhRequest dmhRequest = DmhRequest.currentRequest();
      try {
        // The parameter markers let the same prepared statement be reused across calls. Only the
        // first row is read, since the two ids identify one column.
        String sql = "SELECT symc.symbol_text as name " +
                     " FROM $(SCHEMA).dmh_db2_column db2c " +
                     "   JOIN $(SCHEMA).dmh_symbol symc ON symc.symbol_id = db2c.name_sym_id " +
                     " WHERE db2c.db2_table_id = ? and db2c.db2_column_id = ? " +
                     "OPTIMIZE FOR 1 ROW";
        // using a reusable query anticipates a large number of invocations:
        rs = DmhDatabase.executeReusableQuery(sql,
              new Object[] { new Integer(db2TableId), new Integer(db2ColumnId) } );
        if (rs.next()) {
          String name = rs.getString("name");
          String key = new DmhComponentKey(db2TableId, db2ColumnId).toString();
          result = new DmhComponentDB2Column(dmhRequest, key, name);
        } 
      }
      finally {
        if (rs != null) rs.close();
      }
    }
    return result;
  }
  /**
   Return an HTML link to a column object, given the table id and column id.
   @param db2TableId id of the parent table in table DMH_DB2_TABLE
   @param db2ColumnId id of the column component in table DMH_DB2_COLUMN
   @return the HTML details "A" tag for the column if found, otherwise "&nbsp;".
   */
  public static String getDB2ColumnLink(int db2TableId, int db2ColumnId)
  {
    // The non-breaking space keeps the HTML cell from being empty when the column is not found.
    String result = "&nbsp;";
    DmhComponentDB2Column db2c = getDB2Column(db2TableId, db2ColumnId);
    if (db2c != null) {
      result = db2c.getDetailsLink();
    }
    return result;
  }
  /**
   * Get data types
   * @returns a static String array of data types found
   * in DMH_DB2_COLUMN.
   */
  public static synchronized String[] getDataTypes() {
    // The cached list is rebuilt whenever the change_timestamp of this component type differs from
    // the one saved last time. A null timestamp always forces a re-read. The method is
    // synchronized because both cache fields are static and shared.
    String sql = "SELECT change_timestamp" +
                 " FROM $(SCHEMA).dmh_cmpnt_type " +
                 "WHERE cmpnt_type_id = 40";
    String currentTS = DmhDatabase.querySingleString(sql);
    if (currentTS == null ||
       (dataTypesTS == null || (! currentTS.equals(dataTypesTS)))) {
      dataTypesTS = currentTS;
      // re-read dmh_db2_column table and recreate cached data types array:
      sql = "SELECT DISTINCT db2c.data_type" +
                " FROM $(SCHEMA).dmh_db2_column db2c" +
            " ORDER BY db2c.data_type";
      DmhResultSet rs = null;
      try {
        rs = DmhDatabase.executeQuery(sql);
        rs.setAutoTrim(true);
        int rows = rs.getRowCount();
        // The array is sized from the row count before the rows are read. The same static array is
        // returned to every caller, so changing it changes the cache.
        dataTypes = new String[rows];
        int row = 0;
        while (rs.next()) {
          dataTypes[row++] = rs.getString(1);
        }
      }
      finally { if (rs != null) rs.close(); }
    }
    return dataTypes;
  }
  /** 
   * Return an HTML tag providing details for this component.
   */ 
  public static String getDetailsLink(DmhComponentKey key,
                                      String colName,
                                      boolean isScoped)
  {
    DmhRequest dmhRequest = DmhRequest.currentRequest();
    String linkData = "DmhPageServlet?pagetype=details&cmpntType=40";
    linkData += "&key=" + key.toString();
    // The current scope is carried into the link only when the caller asks for it and the request
    // is scoped by program.
    if (isScoped && DmhMetaComponentProgram.isScopedByProgram())
    {
      linkData += "&scope=" + dmhRequest.getScope().toString();
    }
    linkData = DmhView.makeServletLink(dmhRequest, linkData, colName);
    return linkData;
  }

} // end class
