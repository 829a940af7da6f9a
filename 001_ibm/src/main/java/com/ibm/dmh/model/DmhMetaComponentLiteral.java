/*
 * Builds the SQL text that lists, counts and looks up literal components, and renders each listed
 * literal as a table row. buildcmpntBuildScopedSql produces either a shortcut count from the
 * component type table or a SELECT over dmh_literal. That SELECT can be joined to a project impact
 * subquery and filtered by advanced search and a text pattern. The row renderer builds a
 * DmhComponentLiteral from each result row and runs the reference count query from
 * getReferenceCountQuery, binding the literal id to each of its six placeholders. The header array
 * and the renderer's data array must line up column for column.
 */
package com.ibm.dmh.model;

import com.ibm.dmh.uiview.DmhTable;
import com.ibm.dmh.uiview.DmhTableRowRenderer;
import com.ibm.dmh.uiview.DmhViewIPagable;
import com.ibm.dmh.util.DmhException;
import com.ibm.dmh.util.DmhMessageText;
import com.ibm.dmh.util.DmhRequest;

public class DmhMetaComponentLiteral
   extends DmhMetaComponent
   implements DmhViewIPagable
{
   static final String copyright = "Licensed Material - Property of Example Corp\n5655-D92\n(C) Copyright Example Corp. 2000, 2001\nThe source code for this program is not published or otherwise\ndivested of its trade secrets, irrespective of what has been\ndeposited with the U.S. Copyright Office.";

   public DmhMetaComponentLiteral(){
      super(getComponentType());
      setAnnotatable(false);
      setAllowUserDefinedRelationships(true);
   }
   public static DmhComponentType getComponentType(){
      return DmhComponentType.LITERAL;
   }

   /**
    * Returns the SQL for the literal list, or for its row count when countFlag is set. It returns
    * null when the scope names an application or a site, so callers must handle a null query.
    */
   public String buildcmpntBuildScopedSql(boolean countFlag, DmhScope scope, DmhSqlQuery queryModifier){
      String qs = null;
      // When only a plain total is wanted (count requested, no advanced search, no active scope,
      // no query modifier), the stored instance count for the type is read instead of counting
      // dmh_literal rows.
      if ( countFlag
         && !needsAdvancedSearchPredicates()
         && (scope == null || !scope.isActive())
         && queryModifier == null) {
         qs="SELECT instances FROM $(SCHEMA).dmh_cmpnt_type where cmpnt_type_id = ";
         qs = new StringBuffer().append(qs).append(getComponentType()).toString();
         return qs;
      }
      StringBuffer qWhat = new StringBuffer(128);
      StringBuffer qFrom = new StringBuffer(128);
      StringBuffer qWhere = new StringBuffer(256);
      StringBuffer qOrder = new StringBuffer(128);

      // Count mode selects count(*); list mode selects only the key column, while LIST_ROW_QUERY
      // reads the text for a single key.
      if(countFlag)
         qWhat.append(" count(*) ");
      else
         qWhat.append(KEY);
      qFrom.append(" $(SCHEMA).dmh_literal lit ");

      if(scope!=null ) {
         // literals cannot be scoped by application or site
         if(scope.getApplication()!=null) {
            return null;
         }
         if(scope.getSite() != null ) {
            return null;
         }
         // For a project scope, a derived table of distinct literal ids from the project's impact
         // rows is put ahead of dmh_literal and joined on literal_id. The FROM then reads ( ... )
         // as imp,  $(SCHEMA).dmh_literal lit.
         if(scope.getProject() != null ) {
           StringBuffer qProj = new StringBuffer(255);
            qProj.append(" ( select distinct ");
            qProj.append("    ci.related_id_1 as literal_id ");
            qProj.append("   FROM $(SCHEMA).dmh_change_impact ci ");
            qProj.append("   WHERE ci.project_id = ");
            qProj.append(scope.getProject().getKey().toString());
            qProj.append("     and ci.cmpnt_type_id = ");
            qProj.append(DmhComponentType.LITERAL.getId());
            // INSCOPE keeps rows whose in_scope_flag is anything but 'F', and OUTSCOPE keeps only
            // 'F'. When both items are present INSCOPE wins, and with neither, every impact row of
            // the project counts.
            if (scope.hasFilterItem("INSCOPE")){
               qProj.append("   and ci.in_scope_flag <> 'F' ");
            }
            else if (scope.hasFilterItem("OUTSCOPE")){
               qProj.append("   and ci.in_scope_flag = 'F' ");
            }
            qProj.append( " ) as imp, ");
            qFrom.insert(0, qProj);
            qWhere.insert(0, " and imp" + ".literal_id = lit.literal_id ");
         }
         // Advanced search predicates and the text pattern are applied only when a scope object is
         // passed.
         addAdvancedSearchPredicates(qWhat, qFrom, qWhere);
         if (scope.getPattern() != null) {
            qWhere.append(DmhModel.createWhereClause(scope.getPattern(), "and", "lit.literal_text")); }
      }

      if(!countFlag){
         qOrder.append(" ORDER BY literal_text ");
      }
      // WHERE 1=1 lets every collected predicate begin with and. For example, a project scope with
      // no pattern in list mode yields SELECT  lit.literal_id  FROM ( ... ) as imp,
      // $(SCHEMA).dmh_literal lit  WHERE 1=1  and imp.literal_id = lit.literal_id  ORDER BY
      // literal_text.
      qWhat.insert(0,"SELECT ").append(" FROM ").append(qFrom);
      qWhat.append(" WHERE 1=1 ").append(qWhere);
      qWhat.append(qOrder);
      qs = qWhat.toString();
      return qs;
   }
   boolean needsAdvancedSearchPredicates() {
      boolean changed = false;
      changed = super.needsAdvancedSearchPredicates();
      return changed;
   }
   void addAdvancedSearchPredicates(StringBuffer qWhat ,StringBuffer qFrom ,StringBuffer qWhere) {
      super.addAdvancedSearchPredicates(qWhat ,qFrom ,qWhere
                       ,"lit.literal_id"
                       ,null
                       ,null
                       ,getComponentType());
   }

   ///////////////////////////////////////////////////////////////
   // get single row

   private static final String KEY = " lit.literal_id ";
   /**
    * Reads the text and id of one literal; the trailing space inside KEY separates the column list
    * from FROM. $(SCHEMA) and $(KEY) stay as tokens in the returned text.
    */
   private static final String LIST_ROW_QUERY =
      "SELECT "
      + "  lit.literal_text "
      + ","+KEY
      + "FROM $(SCHEMA).dmh_literal lit "
      +"WHERE lit.literal_id = $(KEY) ";

   public final String getListRowQuery(DmhRequest dmhRequest) { return LIST_ROW_QUERY;}

   /**
    * Three columns: the component type description, the reference count and the action cell. Index
    * 1 is passed to addAnnotTextHeaders, the same index RowRenderer passes for the row data.
    */
   public String[] getTableRowHeaderData(DmhRequest dmhRequest){
      String h[] = new String[3];
      int i = 0;
      h[i++] = getType().getDescription(dmhRequest);
      h[i++] = DmhMessageText.getText("metaComponent_references");
      h[i++] = DmhMessageText.getText("metaComponent_action");
      h = addAnnotTextHeaders(dmhRequest, h, 1);
      return h;
   }

   /**
    * Sums the references to a literal across the usage tables.
    */
   public static  StringBuffer getReferenceCountQuery() {
      StringBuffer sql = getReferenceQuery(true);
      sql.insert(0,"SELECT SUM(COUNT1) FROM (");
      sql.append(") AS REFS");
      return sql;
   }
   public static StringBuffer getReferenceCUQuery() {
      return getReferenceQuery(false);
   }
   /**
    * Builds a union of per-table selects, each exposing its value as COUNT1 and each taking the
    * literal id through its own ? placeholder. Count mode has six placeholders and listing mode
    * five, because the change impact branch is added only for counts.
    */
   private static StringBuffer getReferenceQuery(boolean isCount) {
      StringBuffer   query = new StringBuffer();
      String         whatCU = (isCount) ? "COUNT(comp_unit_id)" : "DISTINCT comp_unit_id";
      String         whatIA = (isCount) ? "COUNT(DISTINCT project_id)" : "DISTINCT project_id";
      // Counts use UNION ALL because UNION would drop branches that happen to return the same
      // number: with counts 2, 0, 2, 0, 1, 0, UNION would keep 2, 0, 1 and sum to 3 instead of 5.
      // Listing uses UNION to remove repeated compile unit ids.
      String         union  = (isCount) ? " UNION ALL" : " UNION";

      query.append("SELECT ")
          .append(whatCU).append(" AS COUNT1")
          .append(" FROM $(SCHEMA).dmh_lit_for_dea")
          .append(" WHERE literal_id = ? AND initial_flag = 'T'");

      query.append(union)
          .append(" SELECT ")
          .append(whatCU).append(" AS COUNT1")
          .append(" FROM $(SCHEMA).dmh_cu_data_use")
          .append(" WHERE related_id = ? AND cmpnt_type_id = 12");

      query.append(union)
          .append(" SELECT ")
          .append(whatCU).append(" AS COUNT1")
          .append(" FROM $(SCHEMA).dmh_control_xfer")
          .append(" WHERE related_id = ? AND cmpnt_type_id = 12");

      query.append(union)
          .append(" SELECT ")
          .append(whatCU).append(" AS COUNT1")
          .append(" FROM $(SCHEMA).dmh_actual_parm")
          .append(" WHERE related_id = ?  AND cmpnt_type_id = 12");

      if (isCount) {
        query.append(union)
            .append(" SELECT ")
            .append(whatIA).append(" AS COUNT1")
            .append(" FROM $(SCHEMA).dmh_change_impact")
            .append(" WHERE related_id_1 = ?  AND cmpnt_type_id = 12");
      }

      // The last branch counts distinct control transfers in compile units where the literal's
      // alias is the transfer target, matching dmh_lit_for_dea.alias_id to the transfer's
      // related_id.
      query.append(union)
          .append(" SELECT ")
          .append(whatCU).append(" AS COUNT1")
          .append(" FROM (SELECT DISTINCT xfer.comp_unit_id, xfer.xfer_id, xfer.xfer_seq")
          .append(" FROM $(SCHEMA).dmh_lit_for_dea lfd,")
          .append(" $(SCHEMA).dmh_control_xfer xfer")
          .append(" WHERE lfd.literal_id = ?")
          .append(" AND xfer.comp_unit_id = lfd.comp_unit_id")
          .append(" AND lfd.alias_id = xfer.related_id")
          .append(" AND xfer.cmpnt_type_id = 2) AS TMP");

      return query;
   }
   class RowRenderer extends DmhTableRowRenderer {
      RowRenderer(DmhTable table) {
         super(table);
      }
      /**
       * Builds three cells for one literal: its details link, its total reference count, and the
       * action links only when nothing references it, otherwise a non-breaking space.
       */
      public Object[] getData(DmhResultSet rs) throws DmhException {
         String data[] = new String[3];
         int cDea = 0,
             cParm = 0,
             cProj = 0,
             cUse = 0, cXfer = 0;

         int i = 0;
         DmhComponentLiteral lit = new DmhComponentLiteral(DmhMetaComponentLiteral.this.dmhRequest
                                              ,rs.getInt("literal_id")
                                              ,rs.getString("literal_text")
                                              );
         data[i++] = lit.getDetailsLink();
         // The id is parsed back from the component key so it can be bound as an Integer; a
         // non-numeric key id would throw NumberFormatException.
         int litId = Integer.parseInt(lit.getKey().getId());
         StringBuffer query = getReferenceCountQuery();
         // One value per ? in getReferenceCountQuery, so this array must grow or shrink with the
         // number of union branches.
         Object parms[] = new Object[]
                                {
                                  new Integer(litId)
                                 ,new Integer(litId)
                                 ,new Integer(litId)
                                 ,new Integer(litId)
                                 ,new Integer(litId)
                                 ,new Integer(litId)
                                };
         // One count query runs for every rendered row.
         int finalCount = DmhDatabase.executeReusableQueryForSingleInt(query.toString(),parms);

         data[i++] = String.valueOf(finalCount);
         if (finalCount == 0)
            data[i++] = lit.getSummaryActionLinks();
         else
            data[i++] = "&nbsp;";

         data = addAnnotTextData(DmhMetaComponentLiteral.this.dmhRequest, lit, data, 1);
         return data;
      }
   }
   public DmhTableRowRenderer getRowRenderer(DmhTable table) {
      return new RowRenderer(table);
   }
   /**
    * Returns the key column compared to the given text, inserted as given; for example, key 42
    * gives ' lit.literal_id =42'.
    */
   public static String getKeySqlPhrase(String key) {
      return new StringBuffer().append(KEY).append("=").append(key).toString();
   }
}
