package com.ibm.dmh.model;

import com.ibm.dmh.uiview.DmhTable;
import com.ibm.dmh.uiview.DmhTableRowRenderer;
import com.ibm.dmh.uiview.DmhView;
import com.ibm.dmh.uiview.DmhViewIPagable;
import com.ibm.dmh.util.DmhException;
import com.ibm.dmh.util.DmhMessageText;
import com.ibm.dmh.util.DmhRequest;

public class DmhMetaComponentDB2StoredProcedure extends DmhMetaComponent
  implements DmhViewIPagable
{
   static final String copyright =
   "Licensed Material - Property of Example Vendor Inc.\n5655-D92\n(C) Copyright Example Vendor Inc. 2000, 2001\nThe source code for this program is not published or otherwise\ndivested of its trade secrets, irrespective of what has been\ndeposited with the U.S. Copyright Office.";

   // Maximum number of columns to display for each row.
   // This is for formatting purposes.
   final int MAX_LIST_COLUMNS = 6;

   /**
    * Cache for getLanguages. It is read and written only inside that synchronized method.
    */
   private static String languagesTS = null;
   private static String[] languages = null;

   /**
    * $(KEY) takes one component key. The aliases name, subsystem_name and site_name are the column
    * names RowRenderer reads, so they must stay in step.
    */
   private static final String LIST_ROW_QUERY =
        "SELECT"
      + "   db2sp.db2_proc_id"
      + " , db2sp.language"
      + " , db2sp.external_name"
      + " , symsp.symbol_text as name"
      + " , db2sub.db2_subsystem_id"
      + " , db2sub.name as subsystem_name"
      + " , site.site_id"
      + " , site.name as site_name"
      + " FROM"
      + "   $(SCHEMA).dmh_db2_proc db2sp"
      + "   JOIN $(SCHEMA).dmh_symbol symsp"
      + " ON symsp.symbol_id = db2sp.fullname_sym_id"
      + "   JOIN $(SCHEMA).dmh_db2_subsystem db2sub"
      + " ON db2sub.db2_subsystem_id = db2sp.db2_subsystem_id"
      + "   JOIN $(SCHEMA).dmh_site site"
      + " ON site.site_id = db2sub.site_id"
      + " WHERE"
      + "   db2sp.db2_proc_id = $(KEY)"
      + " ";

   /**
    * Constructor.
    */
   public DmhMetaComponentDB2StoredProcedure()
   {
      // getComponentType() is static, so it can be called before the superclass constructor runs.
      super(getComponentType());
      setAllowUserDefinedRelationships(true);
   }

   /**
    * Return a DmhComponentType enum.
    * This must have the component type name in all capital letters
    * and the same string as the type name for this component's type.  Note that
    * this method is duplicated in DmhComponentXxxx objectivized component
    * classes, and these both must be the same and they must be referenced
    * using the example shown here from the constructor for this meta component.
    * This ensures that the right component type is always used throughout.
    */
   public static DmhComponentType getComponentType()
   { return DmhComponentType.DB2_STORED_PROCEDURE; }
   
   /**
    * Return a scoped SQL statement for retrieving the list of components
    * of this type for the current scope.
    * If count is set, then only the count of items is retrieved; not the items.
    */
   public String buildcmpntBuildScopedSql(boolean countFlag,
                                          DmhScope scope,
                                          DmhSqlQuery queryModifier)
   {
      String qs = null;

      // If the count of components is being obtained, then
      // attempt to obtain the count quickly by querying the data dictionary.
      if (countFlag
       && (!needsAdvancedSearchPredicates())
       &&  (scope == null || !scope.isActive())
       &&  queryModifier == null)
      {
         qs = "SELECT instances "
            + "FROM $(SCHEMA).dmh_cmpnt_type "
            + "where cmpnt_type_id = ";
         // The enum is concatenated through its toString(), so this literal must be the type's id
         // as stored in cmpnt_type_id.
         qs += getComponentType();
         return qs;
      }

      StringBuffer qWhat = new StringBuffer(128);
      StringBuffer qFrom = new StringBuffer(128);
      StringBuffer qWhere = new StringBuffer(256);
      StringBuffer qOrder = new StringBuffer(128);
      DmhSqlQuery query = new DmhSqlQuery();
      query.setCountRequested(countFlag);
      query.setDistinctRequested(false);

      qWhat.append(" db2sp.db2_proc_id, symsp.symbol_text ");
      qFrom.append(" $(SCHEMA).dmh_db2_proc db2sp ");
      qFrom.append(" JOIN $(SCHEMA).dmh_symbol symsp"
                 + " ON symsp.symbol_id = db2sp.fullname_sym_id ");

      // This is the query for obtaining the subset of components for the scope
      if (scope != null)
      {
         if (scope.getApplication() != null)
         {
            StringBuffer qApp = new StringBuffer(255);

            if (scope.getApplicationNodeOnly())
            {
               // Build the portion of the query specific to the above scope.
               qApp.append(" and db2sp.db2_proc_id in ");
               qApp.append("   (select distinct sqlsp.db2_proc_id ");
               qApp.append("      from $(SCHEMA).dmh_appl_cmpnt   ac ");
               qApp.append("         , $(SCHEMA).dmh_compile_unit cu ");
               qApp.append("         , $(SCHEMA).dmh_sql_proc     sqlsp ");
               qApp.append("     where ac.application_id = ");
               qApp.append(scope.getApplication().getKey().toString());
               qApp.append("       and ac.cmpnt_type_id  = ");
                   qApp.append(DmhComponentType.MEMBER);
               qApp.append("       and ac.related_id_1   = cu.member_id ");
               qApp.append("       and ac.related_id_2   = 0 ");
               qApp.append("       and sqlsp.comp_unit_id = cu.comp_unit_id ");
               qApp.append("       and sqlsp.db2_proc_id <> 0");
               qApp.append("   )");

            }
            else
            {
               // Build the portion of the query specific to the above scope.
               qApp.append(" and db2sp.db2_proc_id in ");
               qApp.append("   (select distinct sqlsp.db2_proc_id  ");
               qApp.append("      from $(SCHEMA).dmh_appl_closure apcl ");
               qApp.append("         , $(SCHEMA).dmh_appl_cmpnt   ac   ");
               qApp.append("         , $(SCHEMA).dmh_compile_unit cu   ");
               qApp.append("         , $(SCHEMA).dmh_sql_proc     sqlsp ");
               qApp.append("     where apcl.application_id = ");
               qApp.append(scope.getApplication().getKey().toString());
               qApp.append("       and apcl.descend_appl_id = ac.application_id ");
               qApp.append("       and ac.cmpnt_type_id  = ");
               qApp.append(DmhComponentType.MEMBER);
               qApp.append("       and ac.related_id_1   = cu.member_id ");
               qApp.append("       and ac.related_id_2   = 0 ");
               qApp.append("       and sqlsp.comp_unit_id = cu.comp_unit_id ");
               qApp.append("       and sqlsp.db2_proc_id <> 0");
               qApp.append("   )");
            }
            // Now append this string to the query phrase WHERE clause...
            qWhere.insert(0, qApp);
         }
         if (scope.getSite() != null)
         {
            // The subsystem table is added as a comma join after the JOIN chain. Its join
            // condition is placed in the WHERE clause on the next line.
            qFrom.append(", $(SCHEMA).dmh_db2_subsystem db2sub ");
            qWhere.append(" and db2sub.db2_subsystem_id = db2sp.db2_subsystem_id ");
            qWhere.append(" and db2sub.site_id = " + scope.getSite().getKey().toString());
            qWhere.append(" ");
         }
         if (scope.getProject() != null)
         {
            // The table expression goes in front of the FROM list with a trailing comma, so the
            // JOIN chain on db2sp still follows it. The imp.key1 predicate below refers to that
            // expression.
            StringBuffer qProj = buildTableExpressionInIA(scope);
            qProj.append(", ");
            qFrom.insert(0, qProj);

            // Inserted at position 0, so this lands ahead of the application predicate. Every
            // fragment in qWhere starts with its own connector, so their order does not change the
            // meaning.
            qWhere.insert(0, " AND imp.key1 = db2sp.db2_proc_id ");
         }

         // Advanced predicates are added only when a scope is present. The request parameters are
         // read again here.
         addAdvancedSearchPredicates(qWhat, qFrom, qWhere);

         // Add the user-entered pattern matching, if a search is requested...
         if (scope.getPattern() != null)
         {
             qWhere.append(DmhModel.createWhereClause(scope.getPattern(),
                                                       "and",
                                                       "symsp.symbol_text"));
         }
      }

      // A count query has no ORDER BY. Listing sorts by the procedure's full name.
      if (!countFlag)
      {
         qOrder.append(" symsp.symbol_text ");
      }

      // Insert the components of the query into the query tree model:
      query.setClauses(qWhat, qFrom, qWhere, qOrder);

      // Modify the query model using the queryModifier...
      query.modifyUsing(queryModifier);

      // Now finally generate the SQL query statement phrase.
      StringBuffer sql = query.generateSQL();

      return sql.toString();   // done
   } // end of buildcmpntBuildScopedSql

   /**
    * Returns true if any advanced search terms have been inserted in 
    * the current search request
    * 
    */
   boolean needsAdvancedSearchPredicates() 
   {
      boolean changed = false;
      
      DmhRequest.currentRequest();
      String language = DmhRequest.currentRequest().getParameter("db2_language");
      // These checks must match the ones in addAdvancedSearchPredicates. "0" means no language or
      // subsystem was picked, and "" means no external name was entered.
      if (language != null && !language.equals("0"))
      {
         changed = true;
      }
      else 
      {
         String db2_sub = DmhRequest.currentRequest().getParameter("db2_sub");
         if (db2_sub != null && !db2_sub.equals("0"))
         {
            changed = true;
         }
         else
         {
            String db2_ext_name = DmhRequest.currentRequest().getParameter("db2_ext_name");
            if (db2_ext_name != null && !db2_ext_name.equals(""))
            {
               changed = true;
            }
            else
            {
               // let the parent handle it
               changed = super.needsAdvancedSearchPredicates();
            }
         }
      }
      return changed;
   }

   /**
    * Add advanced search predicates into query
    * 
    */
   void addAdvancedSearchPredicates(StringBuffer qWhat,
                                    StringBuffer qFrom,
                                    StringBuffer qWhere)   
   {
      DmhRequest dmhRequest = DmhRequest.currentRequest();
      String language = dmhRequest.getParameter("db2_language");
      if (language != null && !language.equals("0"))
      {
         // escape quotes so the value stays inside the SQL literal
         qWhere.append(" and db2sp.language = '" + language.replace("'", "''") + "' " );
      } 
      String db2_sub = DmhRequest.currentRequest().getParameter("db2_sub");
      // the subsystem id is numeric; only digits may be put into the SQL text
      if (db2_sub != null && !db2_sub.equals("0") && db2_sub.matches("\\d+"))
      {
         qWhere.append(" and db2sp.db2_subsystem_id = " + db2_sub + " ");   
      }
      String db2_ext_name = DmhRequest.currentRequest().getParameter("db2_ext_name");
      if (db2_ext_name != null && !db2_ext_name.equals(""))
      {
         qWhere.append(DmhModel.createWhereClause(
             db2_ext_name,
             "and",
            "db2sp.external_name",
             true));
      }
      // let the super handle it
      super.addAdvancedSearchPredicates(qWhat,
                                        qFrom,
                                        qWhere,
                                        "db2sp.db2_proc_id",
                                        null,
                                        null,
                                        getComponentType());
  }
   
   /**
    * Return a scoping predicate string that scopes the current text settings
    * display. Returns an empty string if not currently scoped by a program.
    */
   static String getCUScopingPredicate(DmhRequest dmhRequest)
   {
      String predicate = "";
      if (DmhMetaComponentProgram.isScopedByProgram())
      {
          int cuId = DmhMetaComponentProgram.getScopingProgramId();
          // The column is unqualified, so the calling query must have exactly one comp_unit_id in
          // scope. Outside program scope the result is "".
          predicate = " and ( comp_unit_id = " + cuId + " )";
      }
      return predicate;
   }

   /**
    * Returns a String which is a query phrase which much include one replacement
    * parameter representing a composite key value (usually a single integer primary 
    * key for the component).
    * For example sql = "SELECT * from ABC where key = $(KEY)".
    * Subclasses should set this as appropriate.
    *
    */
   public final String getListRowQuery(DmhRequest dmhRequest)
   {
      return LIST_ROW_QUERY;
   }// end of getListRowQuery

   /**
    * Return an array of strings that represent the column headers for the
    * intersections table in this page for an explicit list.
    */
   public String[] getTableRowHeaderData(DmhRequest dmhRequest)
   {
      // The six headers match the six cells filled by RowRenderer, in the same order. Adding a
      // column means raising MAX_LIST_COLUMNS, or the array index overflows.
      String[] h = new String[MAX_LIST_COLUMNS];
      
      int i = 0;
      h[i++] = getType().getDescription(dmhRequest);
      h[i++] = DmhMessageText.getText("metaComponent_action");
      h[i++] = DmhMessageText.getText("componentDB2_language_cd");
      h[i++] = DmhMessageText.getText("componentDB2_external_name");
      h[i++] = DmhComponentType.DB2_SUBSYSTEM.getDescription(dmhRequest);
      h[i++] = DmhComponentType.SITE.getDescription(dmhRequest);
      // Annotation headers go in at index 1, the same index RowRenderer passes to
      // addAnnotTextData, so headers and cells line up.
      h = addAnnotTextHeaders(dmhRequest, h, 1);

      return h;
   } // end of getTableRowHeaderData

   // row rendering
   class RowRenderer extends DmhTableRowRenderer {
      RowRenderer(DmhTable table) { super(table); }
      public Object[] getData(DmhResultSet rs) throws DmhException 
      {
         String[] data = new String[MAX_LIST_COLUMNS];
         
         int i = 0;
         
         DmhComponentDB2StoredProcedure sp = new DmhComponentDB2StoredProcedure(
            DmhMetaComponentDB2StoredProcedure.this.dmhRequest
            , rs.getString("db2_proc_id")
            , rs.getString("name")
            );
         data[i++] = sp.getDetailsLink();
         data[i++] = sp.getSummaryActionLinks();
         // The appended &nbsp; keeps an empty value from collapsing the table cell.
         data[i++] = rs.getString("language") + "&nbsp;";
         data[i++] = rs.getString("external_name") + "&nbsp;";
         DmhComponentDB2Subsystem sub = new DmhComponentDB2Subsystem(
            DmhMetaComponentDB2StoredProcedure.this.dmhRequest
            , rs.getString("db2_subsystem_id")
            , rs.getString("subsystem_name")
            );
         data[i++] = sub.getDetailsLink();
         DmhComponentSite s = new DmhComponentSite(
            DmhMetaComponentDB2StoredProcedure.this.dmhRequest
            , rs.getString("site_id")
            , rs.getString("site_name")
            );
         data[i++] = s.getDetailsLink();
         data = addAnnotTextData(DmhMetaComponentDB2StoredProcedure.this.dmhRequest, sp, data, 1);
         return data;
      }
   }
   public DmhTableRowRenderer getRowRenderer(DmhTable table)
   {
       return new RowRenderer(table);
   }
   
   /**
    * Return the key SQL query comparison phrase for this component.
    * This is a value comparison phase that is included in a query statement.
    * The key is the composite key string for the component.
    * For example, it might be "PROG.HR_PROGRAM_ID = 100" when the 
    * purpose is to construct an sql query to compose an ID. For example, 
    * "select prog_id from prog where the value is key = 100".
    * There are many uses for this when the key phrase is an exact value
    * phrase like a relational column compared to a value, such as searching 
    * a group hierarchy, selecting an id when given a key as shown above, or 
    * subselecting a table subset like for sql text SELECTIONs.
    */
   public static String getKeySqlPhrase(String key)
   {
      // This is valid only in queries that alias dmh_db2_proc as db2sp. The key is put into the
      // text exactly as given.
      return " db2sp.db2_proc_id = " + key;
   }

   /**
    * Returns a DB2 stored procedure instance for a given
    * DMH_DB2_PROC.DB2_PROC_ID value.
    * If no rows are found a null value is returned.
    */
   static public DmhComponentDB2StoredProcedure getDB2StoredProcedure(int db2StoredProcedureId)
   {
      DmhComponentDB2StoredProcedure result = null;
      // An id of 0 returns null without touching the database.
      if (db2StoredProcedureId==0)
      {
         return result;
      }
      DmhResultSet rs = null;
      DmhRequest dmhRequest = DmhRequest.currentRequest();
      try
      {
         // optimize for 1 row to improve performance
         String sql =
            "SELECT symsp.symbol_text as name " +
            " FROM $(SCHEMA).dmh_db2_proc db2sp " +
            "   JOIN $(SCHEMA).dmh_symbol symsp " +
            "ON symsp.symbol_id = db2sp.fullname_sym_id " +
            " WHERE db2sp.db2_proc_id = ? " +
            "OPTIMIZE FOR 1 ROW";
         rs = DmhDatabase.executeReusableQuery(sql,
                                         new Object[]{ new Integer(db2StoredProcedureId) }
                                                  );
         if (rs.next())
         {
            String name = rs.getString("name");
            String key = new DmhComponentKey(db2StoredProcedureId).toString();

            result = new DmhComponentDB2StoredProcedure(dmhRequest, key, name);
         }
      }
      finally
      {
         // The finally block closes the result set even when next() or getString() throws.
         if (rs!=null)
         {
            rs.close();
         }
      }
      return result;
   }

   /**
    * Get a util link for a given component ID value.
    * An HTML link for a given db2 stored procedure ID.  If not found, the 
    * DB2 procedure is rendered as "&nbsp" .... in any case the result is a 
    * non-null HTML string.
    */
   static public String getDB2StoredProcedureLink(int db2StoredProcedureId)
   {
      // The result is never null. An unknown or 0 id renders as a blank cell.
      String result = "&nbsp;";
      DmhComponentDB2StoredProcedure db2sp = getDB2StoredProcedure(db2StoredProcedureId);
      if (db2sp!=null)
      {
         result = getDetailsLink(  db2sp.getKey()
                                 , db2sp.getName()
                                 , DmhMetaComponentProgram.isScopedByProgram()
                                 );
      }
      return result;
   }

   public static String getDetailsUrl(DmhComponentKey key, String spName, boolean isScoped)
   {
      DmhRequest dmhRequest = DmhRequest.currentRequest();

      //What we'll be rendering
      String linkData = "DmhPageServlet"
                        + "?pagetype=details"
                        + "&cmpntType=41";
                              
      linkData += "&key=" + key.toString();

      // Add the scope if we are scoped by a program
      if (isScoped && DmhMetaComponentProgram.isScopedByProgram())
      {
         linkData += "&scope=" + dmhRequest.getScope().toString();
      }
      linkData = dmhRequest.getDmhUrlBean().renderServletUrl(linkData);
      return linkData;
   }
   
   /**
    * Generate The html link to takes us to the details page of a given 
    * component.
    * 
    * @param key The key of the component to link to
    * @param spName The name of the compent for the link
    * @param isScoped True if the link should be scoped. When linking to a object within a
    *        program this should be false when the object is uniqe to the program.  
    *        When the sql text object is shared then this should be true.
    */
   public static String getDetailsLink(DmhComponentKey key, String spName, boolean isScoped)
   {

      DmhRequest dmhRequest = DmhRequest.currentRequest();
      String linkData = getDetailsUrl(key, spName, isScoped);
      linkData = DmhView.makeLink(dmhRequest, linkData, spName);
      
      return linkData;
   }
   

   /**
    * Returns the array of programming languages that are stored in DB2
    * stored proc components.
    *
    * The return value is cached and updated only when the list of components
    * is modified.
    *
    * Be sure and synchronize this method...
    *
    * @return String[] Array of programming languages of database
    * type definition list items.
    */
   static public synchronized String[] getLanguages()
   {
      // Update cache if change timestamp has changed.
      String sql =
         "SELECT change_timestamp " +
         "FROM $(SCHEMA).dmh_cmpnt_type " +
         "WHERE cmpnt_type_id = 41";

      DmhRequest.currentRequest();
      String currentTS = DmhDatabase.querySingleString(sql);

      // The list is re-read when the stored timestamp differs from the cached one or when either
      // is null. A null timestamp from the database forces a re-read on every call.
      if (   currentTS == null
          || languagesTS == null
          || !currentTS.equals(languagesTS) )
      {
         sql =
         "SELECT DISTINCT db2sp.language " +
         "FROM $(SCHEMA).dmh_db2_proc db2sp " +
         "ORDER BY db2sp.language";
         DmhResultSet rs = null;
         try
         {
            rs = DmhDatabase.executeQuery(sql);
            rs.setAutoTrim(true);
            int rows = rs.getRowCount();

            // The array is sized from the row count before iterating, so each distinct language
            // fills one slot.
            languages =
               new String[rows];

            int row = 0;
            while (rs.next())
            {
               languages[row++] = rs.getString("language");
            }
            languagesTS = currentTS;
         }
         finally
         {
            if (rs!=null)
            {
               rs.close();
            }
         }
      }
      return languages;
   }

}
