/*
 * Builds the SQL that lists data element names (symbols with at least one data element alias)
 * within the current scope, and renders each name as a two-column table row.
 * buildcmpntBuildScopedSql assembles separate select, from, where and order buffers, narrows them
 * by application, site, impact project and name pattern, and then hands them to DmhSqlQuery.
 * getListRowQuery builds the per-row query, keyed by $(KEY), that counts the aliases sharing one
 * symbol. getTableRowHeaderData and RowRenderer produce columns that match that query's
 * symbol_text and count, and both are sized by getNumberOfSummaryColumns.
 */
package com.ibm.dmh.model;

import com.ibm.dmh.uiview.DmhTable;
import com.ibm.dmh.uiview.DmhTableRowRenderer;
import com.ibm.dmh.uiview.DmhView;
import com.ibm.dmh.uiview.DmhViewIPagable;
import com.ibm.dmh.uiview.DmhViewISelectable;
import com.ibm.dmh.util.DmhException;
import com.ibm.dmh.util.DmhMessageText;
import com.ibm.dmh.util.DmhRequest;

public class DmhMetaComponentDataElementName extends DmhMetaComponent implements DmhViewIPagable, DmhViewISelectable {

   static final String copyright =
      "Licensed Material - Property of Example Vendor\n" +
      "5655-D92\n" +
      "(C) Copyright Example Vendor 2000, 2001\n" +
      "The source code for this program is not published or otherwise\n" +
      "divested of its trade secrets, irrespective of what has been\n" +
      "deposited with the U.S. Copyright Office.";

   /**
    * Marks the component as selectable and not annotatable, so name rows can be picked but not
    * annotated.
    */
   public DmhMetaComponentDataElementName() {
      super(DmhMetaComponentDataElementName.getComponentType());
      this.setSelectable(true);
      this.setAnnotatable(false);
   }
   public static DmhComponentType getComponentType() {
      return DmhComponentType.DATA_ELEMENT_NAME;
   }

   /**
    * Returns the scoped listing SQL, or a count query when countFlag is true. Scope pieces that
    * need extra tables are inserted at the front of the from list, and each one ends with ", " so
    * the base symbol/alias tables that follow still form a valid list. Where pieces begin with "
    * and ", and DmhSqlQuery is relied on to combine them. queryModifier is applied last, after the
    * default clauses are set.
    */
   public String buildcmpntBuildScopedSql(   boolean countFlag
                                        ,  DmhScope dmhScope
                                        ,  DmhSqlQuery queryModifier
                                        ) {
      StringBuffer  qWhat  = new StringBuffer(128);
      StringBuffer  qFrom  = new StringBuffer(128);
      StringBuffer  qWhere = new StringBuffer(256);
      StringBuffer  qOrder = new StringBuffer(128);

      DmhSqlQuery query = new DmhSqlQuery();
      query.setCountRequested(countFlag);
      // DISTINCT collapses duplicate symbol ids, which arise when one symbol has several aliases
      // or compile units.
      query.setDistinctRequested(true);
      query.setOptimizeFor1RowRequested(true);

      qWhat.append(  " sym.symbol_id ");
      qFrom.append(  " $(SCHEMA).dmh_symbol sym "
                  +  ", $(SCHEMA).dmh_data_elmt_alas dea "
                  );
      qWhere.append( " and sym.symbol_id = dea.symbol_id ");

      // handle scope
      if (dmhScope != null) {

         // add where clause elements based on the application
         if (dmhScope.getApplication() != null) {
            StringBuffer qApp = new StringBuffer(255);
            // Node-only scope joins the application's own member components directly, without
            // walking the application closure, so descendant applications are left out.
            if (dmhScope.getApplicationNodeOnly()) {
               qApp.append("   $(SCHEMA).dmh_appl_cmpnt   a_ac  ");
               qApp.append(" , $(SCHEMA).dmh_compile_unit a_cu  ");
               qApp.append(" , ");
               // Inserting at 0 puts the application tables ahead of dmh_symbol, and the trailing
               // comma keeps the list joined.
               qFrom.insert(0, qApp);
               qApp.setLength(0);
               qApp.append("   and a_ac.application_id = "); qApp.append(dmhScope.getApplication().getKey().toString());
               qApp.append("   and a_ac.cmpnt_type_id  = "); qApp.append(DmhComponentType.MEMBER);
               qApp.append("   and a_ac.related_id_1 = a_cu.member_id    ");
               qApp.append("   and a_ac.related_id_2 = 0 ");
               qApp.append("   and a_cu.comp_unit_id = dea.comp_unit_id  ");
               qWhere.insert(0, qApp);
            }
            else {
               // Whole-application scope uses a derived table over dmh_appl_closure, so members of
               // every descendant application count. Only compile units of member components with
               // related_id_2 = 0 are selected.
               qApp.append("(select distinct cu.comp_unit_id ");
               qApp.append("   from $(SCHEMA).dmh_appl_closure apcl ");
               qApp.append("      , $(SCHEMA).dmh_appl_cmpnt   ac   ");
               qApp.append("      , $(SCHEMA).dmh_compile_unit cu   ");
               qApp.append("  where apcl.application_id = "); qApp.append(dmhScope.getApplication().getKey().toString());
               qApp.append("    and apcl.descend_appl_id = ac.application_id");
               qApp.append("    and ac.cmpnt_type_id  = "); qApp.append(DmhComponentType.MEMBER);
               qApp.append("    and ac.related_id_1   = cu.member_id    ");
               qApp.append("    and ac.related_id_2   = 0 ) as tmpapcl, ");
               qFrom.insert(0, qApp);
               qWhere.insert(0, " and tmpapcl.comp_unit_id = dea.comp_unit_id ");
            }
         }

         // add where clause element based on the site
         if (dmhScope.getSite() != null) {
            qWhere.append( " and exists                                                ");
            qWhere.append( "   (select mem.member_id                                   ");
            qWhere.append( "       from $(SCHEMA).dmh_member       mem                 ");
            qWhere.append( "          , $(SCHEMA).dmh_compile_unit cu                  ");
            qWhere.append( "          , $(SCHEMA).dmh_library      lib                 ");
            qWhere.append( "     where lib.site_id     = "); qWhere.append(dmhScope.getSite().getKey().toString());
            qWhere.append( "       and lib.library_id  = mem.library_id                ");
            qWhere.append( "       and mem.member_id   = cu.member_id                  ");
            qWhere.append( "       and cu.comp_unit_id = dea.comp_unit_id)             ");
         }

         // handle project related scope items (i.e., impact scope)
         if (dmhScope.getProject() != null) {
            StringBuffer qProj = new StringBuffer(255);
            qProj.append( " ( select distinct ");
            qProj.append(  "    ci.related_id_1 as comp_unit_id, ci.related_id_2 as alias_id ");
            qProj.append(  "   FROM $(SCHEMA).dmh_change_impact ci ");
            qProj.append(  "   WHERE ci.project_id = "); qProj.append(dmhScope.getProject().getKey().toString());
            qProj.append(  "     and ci.cmpnt_type_id = "); qProj.append(DmhComponentType.ID_DATA_ELEMENT);

            // INSCOPE is checked first, so if both INSCOPE and OUTSCOPE are present only the
            // in-scope condition applies.
            if (dmhScope.hasFilterItem("INSCOPE")) {
               qProj.append(  "   and ci.in_scope_flag <> 'F' ");
            }
            else if (dmhScope.hasFilterItem("OUTSCOPE")) {
               qProj.append(  "   and ci.in_scope_flag = 'F' ");
            }

            if (dmhScope.hasFilterItem("S")) {
               qProj.append(  "   and ci.direct_impact > 0 ");
               qProj.append(  "   and ci.origin_impact_id = 0 ");
            }
            else if ( dmhScope.hasFilterItem("D") ) {
               qProj.append(  "   and ci.direct_impact > 0 ");
               qProj.append(  "   and ci.origin_impact_id > 0 ");
               // don't include entries which also have direct impact without an origin
               qProj.append(  "   and not exists (");
               qProj.append(  "     SELECT 1 FROM $(SCHEMA).dmh_change_impact ci1 WHERE ");
               qProj.append(  "         ci1.project_id = ci.project_id ");
               qProj.append(  "     and ci1.direct_impact > 0 ");
               qProj.append(  "     and ci1.origin_impact_id = 0 ");
               qProj.append(  "     and ci1.related_id_1 = ci.related_id_1 ");
               qProj.append(  "     and ci1.related_id_2 = ci.related_id_2 ");
               qProj.append(  "     and ci1.related_id_3 = ci.related_id_3 ");
               qProj.append(  "     and ci1.cmpnt_type_id = ci.cmpnt_type_id ");
               qProj.append(  "   )");
            }
            else if ( dmhScope.hasFilterItem("I") ) {
               qProj.append(  "   and ci.direct_impact = 0 ");
               // don't include entries which also have direct impact
               qProj.append(  "     and not exists(");
               qProj.append(  "   SELECT ci1.related_id_1 ");
               qProj.append(  "   FROM $(SCHEMA).dmh_change_impact ci1 ");
               qProj.append(  "   WHERE ci1.project_id    = ci.project_id ");
               qProj.append(  "     and ci1.cmpnt_type_id = ci.cmpnt_type_id ");
               qProj.append(  "     and ci1.related_id_1  = ci.related_id_1 ");
               qProj.append(  "     and ci1.related_id_2  = ci.related_id_2 ");
               qProj.append(  "     and ci1.related_id_3  = ci.related_id_3 ");
               qProj.append(  "     and ci1.direct_impact > 0 ");
               qProj.append(  "     )");
            }

            // Closes the derived table and adds the trailing comma needed before the tables that
            // follow.
            qProj.append(  " ) as imp, ");

            qFrom.insert(0, qProj);
            qWhere.insert( 0, " and imp.comp_unit_id = dea.comp_unit_id ");
            qWhere.insert( 0, " and imp.alias_id = dea.alias_id ");
         }  // end if dmhScope.getProject() != null

         // add where clause elements based on the pattern
         if ( dmhScope.getPattern() != null ) {
            // The pattern is matched against sym.symbol_text with an "and" connector, so it joins
            // the other where conditions.
            qWhere.append( DmhModel.createWhereClause( dmhScope.getPattern(), "and", "sym.symbol_text") );
         }
      }  // end if dmhScope != null

      // A default order is added only for a listing query whose caller's modifier supplies no
      // order. Count queries and modifier-specified orders skip it.
      if (countFlag) {}  // no-op
      else if ( !qOrder.toString().trim().equals("") ) {}  // no-op
      else if ( queryModifier != null
         &&     !queryModifier.getOrder().trim().equals("") ) {}  // no-op
      else {
         // symbol_text is added to the select list alongside the ORDER BY, so the sort column is
         // part of the DISTINCT result.
         qWhat.append( ", sym.symbol_text" );
         qOrder.append( " symbol_text " );
      }

      query.setClauses(qWhat, qFrom, qWhere, qOrder);
      // Applied after setClauses so the modifier's clauses act on the fully scoped query.
      query.modifyUsing(queryModifier);
      StringBuffer sql = query.generateSQL();

      return sql.toString();
   }   // end of method

   /**
    * Builds the query for one table row. $(KEY) stands for the symbol id being rendered, and the
    * count is the number of alias rows for that symbol inside the scope. The scope comes from
    * DmhRequest.currentRequest(), not from the dmhRequest argument. Unlike the listing query, the
    * application part always uses the full closure, and the project part applies no
    * INSCOPE/OUTSCOPE or S/D/I filters.
    */
   public final String getListRowQuery(DmhRequest dmhRequest) {
      DmhScope scope = DmhRequest.currentRequest().getScope();

      StringBuffer rowQuery = new StringBuffer(256);
      rowQuery.append( " select sym.symbol_text, count(*) as count ");
      rowQuery.append( " from $(SCHEMA).dmh_symbol sym, $(SCHEMA).dmh_data_elmt_alas dea ");

      if (scope.getApplication() != null) {
         // Derived tables are appended after the base tables, each with a leading comma.
         rowQuery.append( ", (select distinct cu.comp_unit_id ");
         rowQuery.append( "   from $(SCHEMA).dmh_appl_closure apcl ");
         rowQuery.append( "      , $(SCHEMA).dmh_appl_cmpnt   ac   ");
         rowQuery.append( "      , $(SCHEMA).dmh_compile_unit cu   ");
         rowQuery.append( "  where apcl.application_id = " + scope.getApplication().getKey().toString());
         rowQuery.append( "    and apcl.descend_appl_id = ac.application_id");
         rowQuery.append( "    and ac.cmpnt_type_id  = " + DmhComponentType.MEMBER);
         rowQuery.append( "    and ac.related_id_1   = cu.member_id    ");
         rowQuery.append( "    and ac.related_id_2   = 0 ) as tmpapcl ");
      }

      if (scope.getProject() != null) {
         rowQuery.append( " , ( select distinct ");
         rowQuery.append(  "    ci.related_id_1 as comp_unit_id, ci.related_id_2 as alias_id ");
         rowQuery.append(  "   FROM $(SCHEMA).dmh_change_impact ci ");
         rowQuery.append(  "   WHERE ci.project_id = " + scope.getProject().getKey().toString());
         rowQuery.append(  "     and ci.cmpnt_type_id = " + DmhComponentType.ID_DATA_ELEMENT);
         rowQuery.append(  " ) as imp ");
      }

      rowQuery.append( " where sym.symbol_id = $(KEY) and dea.symbol_id = sym.symbol_id ");

      if (scope.getApplication() != null) {
         rowQuery.append( " and tmpapcl.comp_unit_id = dea.comp_unit_id ");
      }

      if (scope.getSite() != null) {
         rowQuery.append( " and exists                                                ");
         rowQuery.append( "   (select mem.member_id                                   ");
         rowQuery.append( "       from $(SCHEMA).dmh_member       mem                 ");
         rowQuery.append( "          , $(SCHEMA).dmh_compile_unit cu                  ");
         rowQuery.append( "          , $(SCHEMA).dmh_library      lib                 ");
         rowQuery.append( "     where lib.site_id     = "); rowQuery.append(scope.getSite().getKey().toString());
         rowQuery.append( "       and lib.library_id  = mem.library_id                ");
         rowQuery.append( "       and mem.member_id   = cu.member_id                  ");
         rowQuery.append( "       and cu.comp_unit_id = dea.comp_unit_id)             ");
      }
      
      if (scope.getProject() != null) {
         rowQuery.append( " and imp.comp_unit_id = dea.comp_unit_id ");
         rowQuery.append( " and imp.alias_id = dea.alias_id ");
      }

      // Grouping by symbol_text yields one row whose count is the number of matching alias rows;
      // for example, 3 aliases in scope give count 3.
      rowQuery.append( " group by sym.symbol_text " + " "); 
      rowQuery.append( " optimize for 1 row ");

      return rowQuery.toString();
   }

   /**
    * The summary figure is the scoped count of data elements, not of names. It comes from the data
    * element component's count query and is inserted into the message text.
    */
   public String getSummaryComment(DmhRequest dmhRequest) {
      DmhMetaComponentDataElement dea = new DmhMetaComponentDataElement();
      String deaCountSql = dea.buildcmpntBuildScopedSql(true, dmhRequest.getScope());
      String deaCount = DmhDatabase.querySingleString(deaCountSql);

      return DmhMessageText.getText("metaComponent_deanamesummarycomment", deaCount);
   }


   /**
    * Two columns, the linked name and its declaration count, used to size both the header and each
    * rendered row.
    */
   private int getNumberOfSummaryColumns() {
      return 2;
   }
   public String[] getTableRowHeaderData(DmhRequest dmhRequest) {
      String[] h = new String[getNumberOfSummaryColumns()];
      int i=0;

      h[i++] = getType().getDescription(dmhRequest);
      h[i++] = DmhMessageText.getText("metaComponent_numdeclarations");

      return h;
   }

   /**
    * Inner class that reads the outer component's dmhRequest to build links.
    */
   class RowRenderer extends DmhTableRowRenderer {
      RowRenderer(DmhTable table) {
         super(table);
      }

      public Object[] getData(DmhResultSet rs) throws DmhException {
         String[] data;
         int i;
         DmhScope sc;

         // Create an array of strings to accept the data
         data = new String[getNumberOfSummaryColumns()];
         i = 0;
         // The scope is copied so that setting the pattern for this row's link leaves the
         // request's own scope unchanged.
         sc = new DmhScope(DmhMetaComponentDataElementName.this.dmhRequest.getScope());  // create a scope that is a copy of the current scope
         sc.setPattern(rs.getString("symbol_text")); // set the pattern in the scope to be the name
         // Links to a data element summary filtered to this exact name, so following it lists
         // every declaration of the symbol.
         data[i++] = DmhView.makeLink(DmhMetaComponentDataElementName.this.dmhRequest, getSummaryUrl(DmhMetaComponentDataElementName.this.dmhRequest, sc, DmhComponentType.DATA_ELEMENT), rs.getString("symbol_text"));
         // "count" is the alias count produced by getListRowQuery.
         data[i++] = rs.getString("count");

         return data;
      }
   }

   public DmhTableRowRenderer getRowRenderer(DmhTable table) {
      return new RowRenderer(table);
   }
   public String toString() {
      String ret = "";
      // Prepends a newline to the superclass text.
      ret = ret + "\n";
      ret = ret + super.toString();

      return ret;
   }

}
