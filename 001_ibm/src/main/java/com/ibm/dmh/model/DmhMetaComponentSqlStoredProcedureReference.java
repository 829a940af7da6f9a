/*
 * Describes the stored procedure reference component type for the model and the list view: it
 * builds the scoped SQL that lists references, the per-row SQL, and table rows that show a linked
 * procedure name and a reference count. buildcmpntBuildScopedSql gathers select, from, where and
 * order fragments from the scope and passes them to a DmhSqlQuery, which generates the statement.
 * For each listed row, RowRenderer.getData reads the name and procedure id, runs
 * getListRowRefCountQuery to total the references, and fills two cells that line up with the two
 * headers from getTableRowHeaderData. getCUScopingPredicate narrows both row queries to one
 * compile unit when DmhMetaComponentProgram reports program scoping. The static lookup methods
 * turn a procedure id into a details link.
 */
package com.ibm.dmh.model;

import com.ibm.dmh.uiview.DmhTable;
import com.ibm.dmh.uiview.DmhTableRowRenderer;
import com.ibm.dmh.uiview.DmhView;
import com.ibm.dmh.uiview.DmhViewIPagable;
import com.ibm.dmh.util.DmhException;
import com.ibm.dmh.util.DmhMessageText;
import com.ibm.dmh.util.DmhRequest;

public class DmhMetaComponentSqlStoredProcedureReference extends DmhMetaComponent
                                                         implements DmhViewIPagable {
   static final String copyright = "Licensed Material - Property of Example Vendor\n5655-D92\n(C) Copyright Example Vendor Inc. 2000, 2001\nThe source code for this program is not published or otherwise\ndivested of its trade secrets, irrespective of what has been\ndeposited with the U.S. Copyright Office.";

   /**
    * Size of both the header array and each row's data array; getTableRowHeaderData and
    * RowRenderer.getData each fill exactly two slots, so a new column needs this value raised and
    * both methods extended together.
    */
   final int              MAX_LIST_COLUMNS = 2;

   //Columns used to retrieve components' keys as set as query results aliases.
   private final static String KEY = " sqlsp.fullname_sym_id as key1, symsp.symbol_text key2 ";
   
   public DmhMetaComponentSqlStoredProcedureReference() {
       // The component type passed to the superclass comes from the static getComponentType, so
       // instances and static callers agree on one type.
       super(getComponentType());
       // References of this type are marked as not annotatable.
       setAnnotatable(false);
   }
   
   public static DmhComponentType getComponentType() {
      return DmhComponentType.SQL_STORED_PROCEDURE_REFERENCE;
   }

   /**
    * Returns the SQL text for listing references, or for counting them when countFlag is set;
    * every scope restriction is appended as a where fragment that starts with " and", so fragments
    * can be added or inserted in any order.
    */
   public String buildcmpntBuildScopedSql(boolean countFlag,
                                          DmhScope scope,
                                          DmhSqlQuery queryModifier) {
      String qs = null;
      /* short circuit introspection query */
      if ( countFlag &&
           !needsAdvancedSearchPredicates() &&
           (scope == null || !scope.isActive()) &&
           (queryModifier == null) ) {
         // A count with no advanced search, no active scope and no modifier gets a fixed query
         // against the one-row system table instead of a scan of the procedure table.
         qs = "SELECT 1 FROM SYSIBM.sysdummy1";
         return(qs);
      }
      StringBuffer qWhat = new StringBuffer(128);
      StringBuffer qFrom = new StringBuffer(128);
      StringBuffer qWhere = new StringBuffer(256);
      StringBuffer qOrder = new StringBuffer(128);
      StringBuffer qGroup = new StringBuffer(128);

      // Use a DmhSqlQuery object for constructing the query
      // and applying predicates to the query.
      DmhSqlQuery query = new DmhSqlQuery();
      // Distinct is requested because the scope subqueries and joins can otherwise return one
      // procedure more than once.
      query.setCountRequested    (countFlag);
      query.setDistinctRequested (true);
      query.setOptimizeFor1RowRequested(true);
      
      /**************
      build query
      **************/
      
      // What
      
      // key is included in every query.
      qWhat.append(KEY);

      
      // From
      qFrom.append(" $(SCHEMA).dmh_sql_proc sqlsp ");
      qFrom.append(" JOIN $(SCHEMA).dmh_symbol symsp ON symsp.symbol_id = sqlsp.fullname_sym_id ");

      // Where
      if (scope != null) {
          if (scope.getApplication() != null)
          {
              // Node-only scope matches compile units whose members are attached directly to this
              // application; the else branch goes through the closure table, so members of
              // descendant applications are matched as well.
              if (scope.getApplicationNodeOnly())
              {
                  qWhere.append(" and sqlsp.comp_unit_id in ");
                  qWhere.append("   (select cu.comp_unit_id ");
                  qWhere.append("      from $(SCHEMA).dmh_appl_cmpnt   ac ");
                  qWhere.append("         , $(SCHEMA).dmh_compile_unit cu ");
                  qWhere.append("     where ac.application_id = ");
                  qWhere.append(scope.getApplication().getKey().toString());
                  qWhere.append("       and ac.cmpnt_type_id  = ");
                  qWhere.append(DmhComponentType.MEMBER);
                  qWhere.append("       and ac.related_id_1   = cu.member_id ");
                  qWhere.append("       and ac.related_id_2   = 0 ) ");
              }
              else
              {
                  qWhere.append(" and sqlsp.comp_unit_id in ");
                  qWhere.append("   (select cu.comp_unit_id ");
                  qWhere.append("      from $(SCHEMA).dmh_appl_closure apcl ");
                  qWhere.append("         , $(SCHEMA).dmh_appl_cmpnt   ac   ");
                  qWhere.append("         , $(SCHEMA).dmh_compile_unit cu   ");
                  qWhere.append("     where apcl.application_id = ");
                  qWhere.append(scope.getApplication().getKey().toString());
                  qWhere.append("       and apcl.descend_appl_id = ac.application_id ");
                  qWhere.append("       and ac.cmpnt_type_id  = ");
                  qWhere.append(DmhComponentType.MEMBER);
                  qWhere.append("       and ac.related_id_1   = cu.member_id ");
                  qWhere.append("       and ac.related_id_2   = 0 ) ");
              }
          }

          if (scope.getSite() != null)
          {
              // Site scope follows compile unit to member to library and keeps a procedure only if
              // that library belongs to the given site.
              qWhere.append(" and exists                                          ");
              qWhere.append("   (select cu.comp_unit_id                           ");
              qWhere.append("      from $(SCHEMA).dmh_member       mem            ");
              qWhere.append("         , $(SCHEMA).dmh_library      lib            ");
              qWhere.append("         , $(SCHEMA).dmh_compile_unit cu             ");
              qWhere.append("     where sqlsp.comp_unit_id = cu.comp_unit_id       ");
              qWhere.append("       and cu.member_id      = mem.member_id         ");
              qWhere.append("       and mem.library_id    = lib.library_id        ");
              qWhere.append("       and lib.site_id       = ");
              qWhere.append(scope.getSite().getKey().toString());
              qWhere.append("    ) ");
          }
          if (scope.getProject() != null)
          { /* This is an entity entry.  The 'imp' must be the first table in
               the table list: */
             StringBuffer qProj = new StringBuffer(255);
             qProj.append(" ( select distinct ");
             qProj.append("    ci.related_id_1 as key1, ci.related_id_2 as key2 ");
             qProj.append("   FROM $(SCHEMA).dmh_change_impact ci ");
             qProj.append("   WHERE ci.project_id = ");
             qProj.append(scope.getProject().getKey().toString());
             qProj.append("     and ci.cmpnt_type_id = ");
             qProj.append(DmhComponentType.SQL_STORED_PROCEDURE_REFERENCE);
             qProj.append(" ) as imp, ");
             // The derived table imp is put at the front of the from list, ending in a comma, so
             // the sqlsp join that follows still reads as valid SQL.
             qFrom.insert(0, qProj);
             // Both inserts go at position 0, so the key2 test ends up ahead of the key1 test;
             // together they keep only procedures whose compile unit and procedure id are listed
             // as change impacts of the project.
             qWhere.insert(0, " and imp.key1 = sqlsp.comp_unit_id ");
             qWhere.insert(0, " and imp.key2 = sqlsp.sql_proc_id ");
          }

          // Advanced search predicates are added only inside this scope branch, after the project
          // insert, so they are appended behind the imp conditions.
          addAdvancedSearchPredicates(qWhat, qFrom, qWhere);
          
          if (scope.getPattern() != null) {
             qWhere.append( DmhModel.createWhereClause(scope.getPattern(), "and", "symsp.symbol_text"));
          }
          
          // A filter that begins with "CUID" limits the list to the compile unit returned by
          // DmhMetaComponentProgram.getScopingProgramId.
          if (scope.getFilter() != null && scope.getFilter().startsWith("CUID")) {
             int cuId = DmhMetaComponentProgram.getScopingProgramId();
             qWhere.append(" and sqlsp.comp_unit_id = " + cuId);
          }
      } //if scope != null

      //Order by
      if (!countFlag) {
          // Ordering is left out of count queries, since a sort adds nothing to a count.
          qOrder.append(" key2 ");
      }

      //Set clauses and default sort order in query,
      //and apply sql predicates modifier if one is provided.
      query.setClauses(qWhat, qFrom, qWhere, qGroup, qOrder);
      // The modifier is applied after the clauses are set, so its predicates land on top of the
      // scope restrictions built above.
      query.modifyUsing(queryModifier);

      // and generate SQL
      qs = query.generateSQL().toString();
      return(qs);
   }

   /**
    * Delegates to the superclass unchanged; the short-circuit check in buildcmpntBuildScopedSql
    * relies on this result.
    */
   boolean needsAdvancedSearchPredicates() {
       boolean changed = false;
       changed = super.needsAdvancedSearchPredicates();
       return( changed );
   }

   void addAdvancedSearchPredicates(
            StringBuffer qWhat,
            StringBuffer qFrom,
            StringBuffer qWhere )
   {
      // Ties the superclass predicates to sqlsp.comp_unit_id and to this component type, passing
      // no other column names.
      super.addAdvancedSearchPredicates(qWhat, qFrom, qWhere,
                                        "sqlsp.comp_unit_id", /* cu id column */
                                        null,
                                        null,
                                        getComponentType());  /* component type */
   }

   /**
    * Builds location.schema.name; a location forces the schema part even when the schema is empty.
    * Example: location " LOC ", schema null, name "..PROC" strips to "PROC", trims to "LOC" and
    * gives "LOC..PROC"; location "", schema "S", name " P" gives "S.P". A null name throws a
    * NullPointerException at the length call.
    */
   static final String formatSQLStoredProcedureName(String location, String schema, String storedProcedureName)
   {
      StringBuffer formattedName = new StringBuffer(64);
      boolean addLocation = false;
      boolean addCreator = false;

      // strip leading blank or '.' chars
      int i=0;
      // Stops at the first character that is neither a blank nor a dot; if every character is one
      // of these, i equals the length and the name becomes empty.
      for (i=0; i < storedProcedureName.length(); i++)
         if (storedProcedureName.charAt(i) != ' ' &&
             storedProcedureName.charAt(i) != '.')
            break;
      if (i > 0)
         storedProcedureName = storedProcedureName.substring(i);

      if (location == null) location = "";
      else                  location = location.trim();

      if (schema == null) schema = "";
      else                schema = schema.trim();

      if (!location.equals(""))
      {
         addLocation = true;
         addCreator = true;
      }
      if (!schema.equals(""))   
         addCreator = true;

      if (addLocation)
         formattedName.append(location).append('.');
      if (addCreator)
         formattedName.append(schema).append('.');
      formattedName.append(storedProcedureName);
      return formattedName.toString();
   }
   
   /**
    * Returns an empty string when program scoping is off, so callers can always append the result
    * behind "WHERE 1=1".
    */
   static String getCUScopingPredicate(DmhRequest dmhRequest) {
      String predicate = "";
      if (DmhMetaComponentProgram.isScopedByProgram()) {
         int cuId = DmhMetaComponentProgram.getScopingProgramId();
         predicate = " and ( comp_unit_id = " + cuId + " )";
      }
      return predicate;
   }

   /**
    * The references column is a constant zero here; the count shown in the table comes from
    * getListRowRefCountQuery inside RowRenderer.getData.
    */
   public final String getListRowQuery(DmhRequest dmhRequest) {
     StringBuffer sql = new StringBuffer(1024);
     sql.append("SELECT DISTINCT ")
        .append("  sqlsp.fullname_sym_id ")
        .append(", symsp.symbol_text as proc_name ")
        .append(", sqlsp.db2_proc_id ")
        .append(", 0 as references ")
        .append("FROM (SELECT * FROM $(SCHEMA).dmh_sql_proc WHERE 1=1 ")
        .append(getCUScopingPredicate(dmhRequest)).append(") sqlsp ")
        .append(" JOIN $(SCHEMA).DMH_SYMBOL symsp ON symsp.symbol_id = sqlsp.fullname_sym_id ")
        .append("WHERE sqlsp.fullname_sym_id = $(KEY1) ");
     return sql.toString();
  }

   /**
    * Counts the statements that use procedures with the name bound to the single parameter,
    * joining data-use rows of this component type to statements at the same line and verb column
    * and leaving out statement type 7030. Grouping by the filtered name yields at most one row.
    */
   public static final String getListRowRefCountQuery(DmhRequest dmhRequest) {
      StringBuffer sql = new StringBuffer(1024);
      String cuPredicate = getCUScopingPredicate(dmhRequest);
      sql.append("SELECT ")
         .append("  1 as seq, count(*) as references ")
         .append("FROM (SELECT * FROM $(SCHEMA).dmh_sql_proc WHERE 1=1 ")
         .append(cuPredicate).append(") sqlsp ")
         .append(" JOIN $(SCHEMA).dmh_symbol symsp ON symsp.symbol_id = sqlsp.fullname_sym_id ")
         .append(" JOIN $(SCHEMA).dmh_cu_data_use cdu ")
         .append("   ON cdu.comp_unit_id = sqlsp.comp_unit_id AND ")
         .append("      cdu.related_id = sqlsp.sql_proc_id AND ")
         .append("      cdu.cmpnt_type_id = ").append(DmhComponentType.ID_SQL_STORED_PROCEDURE_REFERENCE)
         .append(" JOIN $(SCHEMA).dmh_cu_stmt cstmt ")
         .append("   ON cstmt.comp_unit_id = cdu.comp_unit_id AND ")
         .append("      cstmt.source_line_no = cdu.source_line_no AND ")
         .append("      cstmt.verb_column_no = cdu.verb_column_no ")
         .append(" JOIN $(SCHEMA).dmh_stmt_type stype ")
         .append("   ON stype.stmt_type_id = cstmt.stmt_type_id AND stype.stmt_type_id <> 7030 ")
         .append("WHERE symsp.symbol_text = ? ")
         .append("GROUP BY ")
         .append(" symsp.symbol_text ");
      return sql.toString();
   }

   class RowRenderer extends DmhTableRowRenderer {
      RowRenderer(DmhTable table) {
         super(table);
      }

      /**
       * Builds the two display cells for one listed procedure from the proc_name and db2_proc_id
       * columns selected by getListRowQuery.
       */
      public Object[] getData(DmhResultSet rs) throws DmhException {
         String data[] = new String[MAX_LIST_COLUMNS];
         String location = "";
         String schema = "";
         String name = rs.getString("proc_name");
         int db2StoredProcedureId = rs.getInt("db2_proc_id");

         // Get data from table(s)
         
         DmhComponentKey detailsKey = null;
         
         //Look up the key of the component with this name.
         DmhResultSet rs1 = null;
         try {
            String sql =
                    "SELECT sqlsp.comp_unit_id, sqlsp.sql_proc_id"
                    +" FROM $(SCHEMA).dmh_sql_proc sqlsp"
                    +"  JOIN $(SCHEMA).dmh_symbol symsp ON symsp.symbol_id = sqlsp.fullname_sym_id "
                    +" WHERE symsp.symbol_text = ?";
            rs1 = DmhDatabase.executeReusableQuery(sql,new Object[]{name});
            if(rs1.next()){
               detailsKey = new DmhComponentKey(rs1.getInt("comp_unit_id"), rs1.getInt("sql_proc_id"));
            }
         } finally {
            if (rs1 !=null) rs1.close();
         }

         
         // Sums every row the count query returns; with its grouping at most one row comes back,
         // so a count of 5 gives the cell "5", and no match gives "0".
         int references = 0;
         try {
            String sql = getListRowRefCountQuery(dmhRequest);
            rs1 = DmhDatabase.executeReusableQuery(sql,new Object[]{name});
            while(rs1.next()) {
               int refs = rs1.getInt("references");
               references += refs;
            }
         } finally {
            if (rs1 !=null) rs1.close();
         }

         // The first cell links to the procedure object found by id, or shows the bare name when
         // no link is built.
         String db2ProcLink = DmhMetaComponentDB2StoredProcedure.getDB2StoredProcedureLink(db2StoredProcedureId);
         // getSqlStoredProcedureReferenceLink returns "&nbsp;" when no reference exists, so the
         // plain name is shown in that case.
         if (db2ProcLink==null || db2ProcLink.equals("&nbsp;"))
            db2ProcLink = name;
         
         int i=0;
         data[i++] = db2ProcLink;
         data[i++] = String.valueOf(references);
         return data;
      } // getData
   } // RowRenderer

   /**
    * Builds a details-page servlet link whose text is the formatted procedure name; the current
    * scope is added to the URL only when the caller asks for it and program scoping is active. A
    * null key throws a NullPointerException.
    */
   public static String getDetailsLink(DmhComponentKey key,
                                       String          location,
                                       String          schema,
                                       String          name,
                                       boolean         isScoped) {
      String linkData;
      DmhRequest dmhRequest = DmhRequest.currentRequest();
      linkData = "DmhPageServlet?pagetype=details&cmpntType=43";
      linkData += ("&key=" + key.toString());
      if (isScoped && DmhMetaComponentProgram.isScopedByProgram()) {
         linkData += ("&scope=" + dmhRequest.getScope().toString());
      }
      String storedProcedureName = formatSQLStoredProcedureName(location, schema, name);
      linkData = DmhView.makeServletLink(dmhRequest, linkData, storedProcedureName);
      return linkData;

   }
      
   /**
    * Each call returns a new inner renderer, which can read this component's MAX_LIST_COLUMNS.
    */
   public DmhTableRowRenderer getRowRenderer(DmhTable table) {
      return new RowRenderer(table);
   }

   /**
    * Header order matches the cell order in RowRenderer.getData: procedure description first,
    * reference count second.
    */
   public String[] getTableRowHeaderData(DmhRequest dmhRequest) {
      String h[] = new String[MAX_LIST_COLUMNS];
      int i = 0;
      h[i++] = DmhComponentType.DB2_STORED_PROCEDURE.getDescription(dmhRequest);
      h[i++] = DmhMessageText.getText("metaComponent_references");
      return h;
   }

   /**
    * Returns the reference for the first row with this procedure id, or null when none exists; its
    * key joins compile unit id and procedure id. The result set is closed in the finally block
    * even if the query or row reads fail.
    */
   public static DmhComponentSqlStoredProcedureReference getSqlStoredProcedureReference( int db2StoredProcedureId ) {
      DmhComponentSqlStoredProcedureReference result = null;
      DmhResultSet rs = null;
      DmhRequest dmhRequest = DmhRequest.currentRequest();
      
      try {
         String sql =
                    "SELECT sqlsp.comp_unit_id, sqlsp.sql_proc_id, symsp.symbol_text as name "
                    +" FROM $(SCHEMA).dmh_sql_proc sqlsp "
                    +"   JOIN $(SCHEMA).dmh_symbol symsp ON symsp.symbol_id = sqlsp.fullname_sym_id "
                    +" WHERE sqlsp.db2_proc_id = ? OPTIMIZE FOR 1 ROW";
         rs = DmhDatabase.executeReusableQuery(sql,new Object[]{ new Integer(db2StoredProcedureId)});
         if ( rs.next() ){
            int cuId = rs.getInt("comp_unit_id");
            int storedProcedureId = rs.getInt("sql_proc_id");
            String name = rs.getString("name");            
            String key = new DmhComponentKey(cuId, storedProcedureId).toString();
            result = new DmhComponentSqlStoredProcedureReference(dmhRequest, key, name);
         }         
      } finally {
        if (rs != null) rs.close();
      }

      return result;
   } 


   /**
    * Uses the found component's own getDetailsLink instead of the static five-argument version
    * above.
    */
   public static String getSqlStoredProcedureReferenceLink ( int db2StoredProcedureId ) {
      // "&nbsp;" is the no-link value, and RowRenderer.getData checks for it.
      String result = "&nbsp;";
      DmhComponentSqlStoredProcedureReference sqlsp = getSqlStoredProcedureReference( db2StoredProcedureId);
      if (sqlsp != null) {
         result = sqlsp.getDetailsLink();
      }
      return result;
   }


    /**
     * Reports that no total is offered for an unscoped list of these references.
     */
    public boolean supportsUnscopedTotal()
    {
        return(false);
    }

}
