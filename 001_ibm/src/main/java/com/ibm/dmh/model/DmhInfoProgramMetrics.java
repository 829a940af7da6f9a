package com.ibm.dmh.model;

import com.ibm.dmh.uiview.DmhTableAttribute;
import com.ibm.dmh.uiview.DmhViewGenericTable;
import com.ibm.dmh.uiview.DmhViewSearchForm;
import com.ibm.dmh.util.DmhMessageText;
import com.ibm.dmh.util.DmhRequest;

import java.io.PrintWriter;

/**
 * Renders the program metrics table: seven fixed columns, then one column per metric attribute
 * found at render time. The compile unit id is selected last and feeds the details link.
 */
public class DmhInfoProgramMetrics extends DmhInfoSorted
{

    static final String copyright =
    "Licensed Material - Property of Example Corp\n" +
    "5655-D92\n" +
    "(C) Copyright Example Corp. 2000, 2005\n" +
    "The source code for this program is not published or otherwise\n" +
    "divested of its trade secrets, irrespective of what has been\n" +
    "deposited with the U.S. Copyright Office.";

    // the control flow transfer statement types
     static final String STMT_TYPES_CTRL_FLOW_XFER =
                            " 4002,  4601,  8001,  8004,  8009,  8011,  8012,"
                            +"  8015,  8025,  8034,  8056,  8059,  8060,  8246,  8282,"
                            +"  8131,  8132,  8160,  9018,  9025,  9015,  7011,"
                            +"  4605,  5003,  5007,  5008,  5013,  5014,  5037,  5039,  4609 ";

    /**
     * Parallel with metricsAttribueIds: entry i labels the column whose value comes from attribute
     * id i. Both belong to the instance, so a render on another thread does not change them.
     */
    private String[] metricsColumNames = null;

    private int[]  metricsAttribueIds  = null;

    /**
     * Count of fixed SELECT columns before the metrics. Metric i (from 0) lands in result column
     * baseNumberOfColums + 1 + i, so with 3 metrics they fill columns 8 to 10.
     */
    private final static int baseNumberOfColums = 7;


    public void render( PrintWriter out)
    {
        // Must run first, because the orderCol limit, the SQL and the -1 replacement all depend on
        // the metric arrays.
        setMetricsAttribues();

        // First create the minimal program data set.

        DmhSqlQuery mod = new DmhSqlQuery ( ", cu.comp_unit_name, cu.member_id", "","", "");

        DmhMetaComponentProgram mc = new DmhMetaComponentProgram();

        String pgmSQL = mc.buildcmpntBuildScopedSql(false, DmhRequest.currentRequest().getScope(), mod);

        // Keeps the sort column inside the SELECT list, since it is written into ORDER BY as a
        // column position. With 3 metrics the range is 1 to 10: 0 becomes 1 and 15 becomes 10.
        int orderCol
            = Math.min(Math.max(
                   1,DmhRequest.currentRequest().getUrlParameterInt("orderCol") ),
                       baseNumberOfColums+metricsColumNames.length);

        String orderDir = DmhRequest.currentRequest().getUrlParameterString("orderDir");
        // Only the literals asc and desc ever reach the ORDER BY text. Anything else, including a
        // missing parameter, falls back to asc.
        if( orderDir==null
            || ( !"asc".equals(orderDir)
                && (!"desc".equals(orderDir)) ))
        {
            orderDir = "asc";              // default
        }

        //remove the ORDER BY clause appended to the sub query string to get the statistics
        // Do this because makeStatsSql() function will take the base SQL sub-statement
        // and append an ORDER BY option column that has been specifed by the url param
        // calculated above.

        int orderIndex = pgmSQL.indexOf("ORDER BY");
        // Everything from the first ORDER BY on is dropped, because the scoped query is wrapped as
        // a derived table in FROM and the outer statement supplies its own ORDER BY.
        if (orderIndex > -1)
        { pgmSQL = pgmSQL.substring(0, orderIndex); }


        // Build the SQL statement to return the full set of program metrics.
        StringBuffer sql = makeStatsSql( orderCol,orderDir, pgmSQL);

        DmhViewSearchForm searchForm = new DmhViewSearchForm();
        searchForm.setSearchTextRequired( true);
        searchForm.setAttachedToTable   ( true);
        searchForm.setSearchLabel
            ( DmhMessageText.getText( "viewPageSummary_searchAssets"
                                     ,DmhComponentType.PROGRAM
                                      .getDescription( DmhRequest.currentRequest())));


        String programHeading
            = DmhComponentType.PROGRAM.getDescription( DmhRequest.currentRequest());

        // The name column is column 1 both in the table and in the ORDER BY positions.
        programHeading += getSortLink( orderCol, orderDir, 1);


        // The Detail Stats SQL will always return a row-- if any one of the
        // supporting DBMS tables is empty, it will be covered by an outer join
        // so we can just assume that some rows are going to be returned
        // automatically and we don't have to test for row count separately
        // before executing.

        // The exception to this is that because there is no 'pre-join' or
        // sub-query limiting the set returned we want the same result handling
        // as we have for searches, which is that we do not report that not
        // rows were found unless the user has requested at least SOME type of
        // query.

        DmhResultSetArray rsa = null;
        // Until search text is entered, an empty result set is shown and no metrics query runs.
        if (searchForm.isSearchTextRequired()
            && !searchForm.hasSearchText())
        {
            rsa = new DmhResultSetArray();
        }
        else {
            rsa = createResults(sql);
        }

        DmhViewGenericTable table
            = new DmhViewGenericTable( DmhRequest.currentRequest(), rsa);

        table.setRenderMessageNotFound( true);
        table.setSearchToolbar(searchForm);
        table.setShowTopBorder(false);

        // Does user want listing for filtered get list?
        DmhScope scope = DmhRequest.currentRequest().getScope();
         if (scope == null
             || scope.getPattern() == null
             || scope.getPattern().equals("") )
         {
             /**
              * the user choose to execute the summary panel, filtered
              * by name, but has not entered a search pattern yet
              */
             table.setTitleText
                 (DmhMessageText.getText( "ebusiness_enter_search_pattern"));
         }

        // COMP_UNIT_ID is the last selected column, after all metrics, so it does not shift the
        // numbered columns.
        table.renderNameAsDetailsLink
            ( DmhComponentType.PROGRAM, programHeading, "COMP_UNIT_ID");

        //pgm_line_count ,comment_line_count, pgm_xfers, data_stores, includes, dea

        int newPosToAdd = 1;

        // Heading positions must follow the SELECT order in makeStatsSql, because the number
        // passed to getSortLink becomes the ORDER BY column position.
        table.setHeading(newPosToAdd,programHeading);
        ++newPosToAdd;      // increment for next table item
        table.setHeading(newPosToAdd
                        ,DmhMessageText.getText
                            ( "metaComponent_pgm_col_stat_lines_pgm")
                            + getSortLink( orderCol, orderDir, newPosToAdd));
        table.setColumnWrapped(newPosToAdd, true);
        table.setColumnJustification
            (newPosToAdd, DmhTableAttribute.RIGHT_JUSTIFY);
        ++newPosToAdd;     // increment for next table item

        table.setHeading(newPosToAdd
                        ,DmhMessageText.getText
                            ( "metaComponent_pgm_col_stat_lines_comment")
                            + getSortLink( orderCol, orderDir, newPosToAdd));
        table.setColumnWrapped(newPosToAdd, true);
        table.setColumnJustification(newPosToAdd,DmhTableAttribute.RIGHT_JUSTIFY);
        ++newPosToAdd;     // increment for next table item

        table.setHeading(newPosToAdd
                        ,DmhMessageText.getText
                            ( "metaComponent_pgm_col_stat_ext_xfers")
                            + getSortLink( orderCol, orderDir, newPosToAdd));
        table.setColumnWrapped(newPosToAdd, true);
        table.setColumnJustification(newPosToAdd,DmhTableAttribute.RIGHT_JUSTIFY);
        ++newPosToAdd;     // increment for next table item

        table.setHeading(newPosToAdd
                        ,DmhMessageText.getText
                            ( "metaComponent_pgm_col_stat_data_stores")
                            + getSortLink( orderCol, orderDir, newPosToAdd));
        table.setColumnWrapped(newPosToAdd, true);
        table.setColumnJustification(newPosToAdd,DmhTableAttribute.RIGHT_JUSTIFY);
        ++newPosToAdd;     // increment for next table item

        table.setHeading(newPosToAdd
                        ,DmhMessageText.getText
                            ( "metaComponent_pgm_col_stat_incl_files")
                            + getSortLink( orderCol, orderDir, newPosToAdd));
        table.setColumnWrapped(newPosToAdd, true);
        table.setColumnJustification(newPosToAdd,DmhTableAttribute.RIGHT_JUSTIFY);
        ++newPosToAdd;     // increment for next table item

        table.setHeading(newPosToAdd
                        ,DmhMessageText.getText
                            ( "metaComponent_pgm_col_stat_vars")
                            + getSortLink( orderCol, orderDir, newPosToAdd));
        table.setColumnWrapped(newPosToAdd, true);
        table.setColumnJustification(newPosToAdd,DmhTableAttribute.RIGHT_JUSTIFY);
        ++newPosToAdd;     // increment for next table item

        // Same order as metricsAttribueIds (ascending attribute id), matching the cnt_mtcs columns
        // in the SELECT.
        for (int i =0; i <  metricsColumNames.length; i++)
        {
            table.setHeading(newPosToAdd
                            ,metricsColumNames[i]
                                + getSortLink( orderCol, orderDir, newPosToAdd));
            table.setColumnWrapped(newPosToAdd, true);
            table.setColumnJustification(newPosToAdd,DmhTableAttribute.RIGHT_JUSTIFY);
            ++newPosToAdd;     // increment for next table item
        }
        // Now done setting the heading for the grid itself, it's time to draw.
        table.renderPaged(out);

    }  // end of render()

    /**
     * Create the ResultSetArray for the report. Replace any metrics values of
     * -1 (no value found) with an html non-breaking space.
     *
     * @param sql SQL for metrics ResultSetArray
     *
     * @see DmhResultSetArray.create()
     */
     private DmhResultSetArray createResults( StringBuffer sql)
     {
         DmhResultSetArray rsa = DmhResultSetArray.create(sql.toString());
         while( rsa.next())
         {
             // Only metric columns are checked. -1 comes from value(..., -1) when a program has no
             // row for that attribute, while the fixed columns default to 0.
             for(int i = 1; i < metricsColumNames.length + 1; i++)
             {
                 int value = rsa.getInt(baseNumberOfColums + i);
                 if (value == -1)
                 {
                     rsa.setString(baseNumberOfColums + i, "&nbsp;" );
                 }
             }
         }
         // Rewinds after the replacement pass so the table reads from the first row.
         rsa.beforeFirst();
         return rsa;
     }


     /**
      * @param orderCol  column to order the result by
      * @param orderDir  "asc" or "desc"
      * @param pgmSQL    scoped program sub-query returning comp_unit_id,
      *                  comp_unit_name and member_id
      * @return the SQL statement for the program metrics
      */
     private StringBuffer makeStatsSql( int orderCol
                                      ,String orderDir
                                      , String pgmSQL)
     {
         String namePatternWhereClause = null;

          // With a name pattern in scope, each count sub-select joins dmh_compile_unit and applies
          // the same pattern, so only matching units are counted. The clause is built with the and
          // connector, so it must follow a join condition.
          if( DmhRequest.currentRequest().getScope()!=null
               && DmhRequest.currentRequest().getScope().getPattern()!=null)
          {
              namePatternWhereClause = DmhModel.createWhereClause
                  ( DmhRequest.currentRequest().getScope().getPattern()
                  , "and"
                  , "cu.comp_unit_name").toString();
          }

          StringBuffer sql = new StringBuffer();

        // All joins below are left outer joins, so every program from the scoped query keeps its
        // row and value() fills the gaps. Includes use value(count, 1) - 1, so 3 include rows show
        // 2 and none show 0.
        sql.append("SELECT")

           .append("  cu.comp_unit_name")
           //pgm lines
           .append(", value(pgmnums.attr_num_value, 0) as pgm_line_count ")
           //comment lines
           .append(", value(cmnts.attr_num_value, 0) as comment_line_count ")
           //external transfers
           .append(", value(xfer.count, 0) as xternal_transfers ")
           //data_stores
           .append(", value(dstore.count, 0) as data_stores ")
           //includes
           .append(", value(incl.count, 1)-1 as includes ")
           // deas
           .append(", value(dea.count, 0) as deas ");

        // Add in the individual metrics attribues
        for (int i = 0; i < metricsAttribueIds.length; i++)
        {
            // Alias index i ties each cnt_mtcs column to the mtcs join with the same index below.
            sql.append( "" + ", value(mtcs" + i + ".attr_num_value, -1)"
                                            +" as cnt_mtcs" + i + " ");
        }

       sql.append(", cu.comp_unit_id ")

       .append(new StringBuffer()
               .append("FROM (").append(pgmSQL)
               .append(") as cu(comp_unit_id, comp_unit_name, member_id) ")
                                   .toString())

       /**** Comment lines ****/
       .append(" LEFT OUTER JOIN $(SCHEMA).dmh_mem_num_attr cmnts ")
       .append(" ON cmnts.member_id = cu.member_id ")
       .append(" AND cmnts.attr_type_id = 27 ")
       /**** Data stores ****/
       .append(" LEFT OUTER JOIN ")
       .append(" ( SELECT count(*) as count, s.comp_unit_id  ")
       .append(" FROM $(SCHEMA).dmh_data_store s ");
           if( namePatternWhereClause!=null){
               sql.append(new StringBuffer()
                    .append(" , $(SCHEMA).dmh_compile_unit cu ")
                    .append(" WHERE cu.comp_unit_id = s.comp_unit_id ")
                    .append(namePatternWhereClause).toString());
               }
       sql.append(" GROUP BY s.comp_unit_id ")
       .append(" )  dstore ")
       .append(" ON dstore.comp_unit_id = cu.comp_unit_id ")
       /**** Program lines ****/
       .append("LEFT OUTER JOIN (SELECT attr_num_value, comp_unit_id")
       .append(" FROM $(SCHEMA).dmh_cu_num_attr")
       .append(" WHERE attr_type_id = 26")
       .append(") pgmnums")
       .append(" ON pgmnums.comp_unit_id = cu.comp_unit_id ")
       /**** transfers ****/
       .append(" LEFT OUTER JOIN")
       .append(" ( SELECT stmt.comp_unit_id , count(*) as count ")

              .append(" FROM $(SCHEMA).dmh_cu_stmt stmt ");
          if( namePatternWhereClause!=null){
           sql.append(" , $(SCHEMA).dmh_compile_unit cu ");
           }
           sql.append(" WHERE ");
           // The pattern clause ends with and here because the statement type condition follows
           // it.
           if( namePatternWhereClause!=null){
               sql.append(new StringBuffer()
                   .append(" cu.comp_unit_id = stmt.comp_unit_id ")
                   .append(namePatternWhereClause)
                   .append(" and ").toString());
           }

       sql.append(" stmt_type_id"
                  + " in (" + STMT_TYPES_CTRL_FLOW_XFER + ") ")
          .append(" GROUP BY stmt.comp_unit_id )")
          .append(" xfer ")
          .append(" ON xfer.comp_unit_id = cu.comp_unit_id")
      /**** Includes ****/
      .append(" LEFT OUTER JOIN")
      .append(" ( SELECT count(*) as count ,")
      .append(" i.comp_unit_id  ")
      .append(" FROM $(SCHEMA).dmh_cu_include i ");
      if( namePatternWhereClause!=null){
          sql.append(new StringBuffer()
              .append(" , $(SCHEMA).dmh_compile_unit cu ")
              .append(" WHERE cu.comp_unit_id = i.comp_unit_id ")
              .append(namePatternWhereClause).toString());
      }
      sql.append(" GROUP BY i.comp_unit_id ")
         .append(" ) incl ")
         .append(" ON incl.comp_unit_id = cu.comp_unit_id")

      .append(" LEFT OUTER JOIN ")
      /**** data elements ****/
      .append(" ( SELECT count(*) count,")
      .append(" d.comp_unit_id  ")
      .append(" FROM $(SCHEMA).dmh_data_elmt_alas d ");
      if( namePatternWhereClause!=null){
          sql.append(new StringBuffer()
              .append(" , $(SCHEMA).dmh_compile_unit cu ")
              .append(" WHERE cu.comp_unit_id = d.comp_unit_id ")
              .append(namePatternWhereClause).toString());
          }

      sql.append(" GROUP BY d.comp_unit_id )")
         .append(" dea ")
         .append(" ON dea.comp_unit_id = cu.comp_unit_id ");

    // MTCS metrics attributes

    for (int i = 0; i < metricsAttribueIds.length; i++)
    {
        // One join per metric attribute, matched on member_id like the comment lines, each aliased
        // mtcs plus its index.
        sql.append(new StringBuffer()
            .append( "LEFT OUTER JOIN ")
            .append( "(SELECT attr_num_value, member_id")
            .append( " FROM $(SCHEMA).dmh_mem_num_attr ")
            .append( "WHERE attr_type_id = ")
            .append( metricsAttribueIds[i])
            .append( ") ")
            .append( "mtcs" + i + " ")
            .append( "ON mtcs" + i +".member_id")
            .append( " = cu.member_id ").toString());
    }

    // order by the requested column, then by name and data element count
    sql.append( " ORDER BY ")
       .append( orderCol)
       .append(" ")
       .append( orderDir)
       .append( ", ")
       .append( "1 asc, "+ baseNumberOfColums +" asc");

       return sql;
   }       // end of makeStatsSql()


    /**
     * Initialize all metric attributes that will be displayed in the summary
     * view.  Find the ATTR_TYPE_IDs from DMH_SYSTEM_ATTR for all attributes
     * that have a SyS_int_attr value of 600.  Then look up the column
     * label in DMH_ATTR_NAME for its SyS_attr_id and set the label in the
     * column list field.  ATTR_TYPE_IDs are stored in a field for
     * use in query construction during the request.
     */
private void setMetricsAttribues()
   {
       // Cleared and reloaded on every render, so the columns always reflect the current attribute
       // rows.
       metricsColumNames = null;
       metricsAttribueIds = null;

       String sql = "select description,  atrname.attr_type_id "
           +" from  $(SCHEMA).dmh_attr_name   "
           +" atrname,       $(SCHEMA).dmh_system_attr "
           +" sysattr "
           +" where  sysattr.sys_int_attr = 600"
           +"    and sysattr.sys_attr_id = atrname.attr_type_id "
           +" order by atrname.attr_type_id";

       // Rows are ordered by attribute id, which fixes the column order used by render and
       // makeStatsSql.
       DmhResultSetArray rsa = DmhResultSetArray.create(sql.toString());
       int numberOfMetricsAttributes = rsa.getRowCount();
       metricsAttribueIds = new int[numberOfMetricsAttributes];
       metricsColumNames = new String[numberOfMetricsAttributes];
       // next() is called exactly getRowCount times, so each array slot is filled once. The
       // description is trimmed for use as a heading.
       for (int i = 0; i< numberOfMetricsAttributes; i++)
       {
           rsa.next();
           metricsAttribueIds[i] = rsa.getInt("attr_type_id");
           metricsColumNames[i] = rsa.getString("Description").trim();
       }
       rsa.close();
   }


} // end of DmhInfoProgramMetrics class
