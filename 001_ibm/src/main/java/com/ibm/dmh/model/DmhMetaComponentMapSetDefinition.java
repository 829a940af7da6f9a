/*
 * Builds the SQL that lists or counts BMS map set components and renders each map set as a table
 * row. buildcmpntBuildScopedSql starts from dmh_mapset and, for an application, site or project
 * scope, puts a derived table of matching map set ids in front of it in FROM and joins on
 * mapset_id. It then adds advanced search and name pattern filters. Advanced search goes through a
 * correlated subquery yielding the files of the set's maps, so its filters act as member filters.
 * The list query returns id and name, which the row renderer turns into a details link plus
 * annotation cells.
 */
package com.ibm.dmh.model;

import com.ibm.dmh.msg.MsgMgr;
import com.ibm.dmh.msg.WsaaRuntimeException;
import com.ibm.dmh.uiview.DmhTable;
import com.ibm.dmh.uiview.DmhTableRowRenderer;
import com.ibm.dmh.uiview.DmhViewIPagable;
import com.ibm.dmh.util.DmhException;
import com.ibm.dmh.util.DmhRequest;

public class DmhMetaComponentMapSetDefinition
   extends DmhMetaComponent
   implements DmhViewIPagable
{
   static final String copyright = "Licensed Material - Property of Example Corp\n5655-D92\n(C) Copyright Example Corp. 2000, 2001\nThe source code for this program is not published or otherwise\ndivested of its trade secrets, irrespective of what has been\ndeposited with the U.S. Copyright Office.";
   public DmhMetaComponentMapSetDefinition(){
      super(getComponentType());
      setAllowUserDefinedRelationships(true);
   }
   public static DmhComponentType getComponentType(){
      return DmhComponentType.BMS_MAP_SET_DEFINITION;
   }

   /**
    * Returns the list SQL, or the count SQL when countFlag is set. Single-node application scoping
    * throws WsaaRuntimeException instead of returning a query.
    */
   public String buildcmpntBuildScopedSql(boolean countFlag, DmhScope scope, DmhSqlQuery queryModifier){
      String qs = null;
      // Without advanced search, an active scope or a query modifier, the count comes from the
      // stored instance count for the type rather than from scanning dmh_mapset.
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

      // Counting distinct ids keeps a map set that matches through several joined rows from being
      // counted more than once. List mode likewise selects DISTINCT id and name, ordered by name.
      if(countFlag)
         qWhat.append(" COUNT(DISTINCT ms.mapset_id) ");
      else{
         qWhat.append(" DISTINCT ms.mapset_id, ms.mapset_name ");
         qOrder.append(" ORDER BY ms.mapset_name");
      }
      qFrom.append(" $(SCHEMA).dmh_mapset ms ");

      if(scope!=null ) {
         StringBuffer mapStmt = new StringBuffer();
         mapStmt.append("(")
                .append(DmhComponentStatement.STMT_TYPE_CICS_RECEIVE_MAP)
                .append(", ")
                .append(DmhComponentStatement.STMT_TYPE_CICS_RECEIVE_MAP_MAPPINGDEV)
                .append(", ")
                .append(DmhComponentStatement.STMT_TYPE_CICS_SEND_MAP)
                .append(", ")
                .append(DmhComponentStatement.STMT_TYPE_CICS_SEND_MAP_MAPPINGDEV)
                .append(")");
         int PHRASE_CICS_MAP = 296;
         int PHRASE_CICS_MAPSET = 302;
         int ATTN_EXEC_CICS = 30;

         // Application scope collects map set ids from two sources. Both are joined through
         // dmh_appl_closure so that each application the closure lists under the named one is
         // covered.
         if(scope.getApplication()!=null ) {
            if (scope.getApplicationNodeOnly()) {
               throw new WsaaRuntimeException(MsgMgr.dmh9999i("Single application scoping of BMS map set not implemented."));
            }
            StringBuffer applQuery = new StringBuffer(255);

            // First branch: map sets whose maps are stored in files that are components of those
            // applications.
            applQuery.append(" (");
            applQuery.append(" SELECT ");
            applQuery.append(" DISTINCT map.mapset_id");// mapset_id
            applQuery.append(" FROM");
            applQuery.append("      $(SCHEMA).dmh_appl_cmpnt ac");
            applQuery.append(" JOIN $(SCHEMA).dmh_appl_closure apcl ON apcl.descend_appl_id = ac.application_id");
            applQuery.append(" JOIN $(SCHEMA).dmh_map_file mapfile ON mapfile.file_id = ac.related_id_1 AND ac.cmpnt_type_id = 9 AND ac.related_id_2 = 0");
            applQuery.append(" JOIN $(SCHEMA).dmh_map map ON map.map_id = mapfile.map_id");
            applQuery.append(" WHERE");
            applQuery.append(new StringBuffer().append("  apcl.application_id = ").append(scope.getApplication().getKey()).toString());

            // Second branch: map sets passed as actual parameters of control transfers in compile
            // units whose members belong to those applications and carry a positive numeric
            // attribute of the filtered type. UNION merges ids that both branches find.
            applQuery.append(" UNION ");
            applQuery.append(" SELECT ");
            applQuery.append(" DISTINCT ap.related_id AS mapset_id");// mapset_id
            applQuery.append(" FROM");
            applQuery.append("      $(SCHEMA).dmh_appl_cmpnt ac");
            applQuery.append(" JOIN $(SCHEMA).dmh_appl_closure apcl ON apcl.descend_appl_id = ac.application_id");
            applQuery.append(" JOIN $(SCHEMA).dmh_compile_unit cu ON cu.member_id = ac.related_id_1 AND ac.cmpnt_type_id = 9 AND ac.related_id_2 = 0");
            applQuery.append(" JOIN $(SCHEMA).dmh_mem_num_attr memAttr ON memAttr.member_id = cu.member_id AND memAttr.attr_type_id = 30 AND memAttr.attr_num_value > 0");
            applQuery.append(" JOIN $(SCHEMA).dmh_control_xfer xfer ON xfer.comp_unit_id = cu.comp_unit_id");
            applQuery.append(" JOIN $(SCHEMA).dmh_actual_parm ap ON ap.comp_unit_id = xfer.comp_unit_id AND ap.xfer_id = xfer.xfer_id AND ap.xfer_seq = xfer.xfer_seq AND ap.cmpnt_type_id = 20");
            applQuery.append(" WHERE");
            applQuery.append(new StringBuffer().append("  apcl.application_id = ").append(scope.getApplication().getKey()).toString());
            applQuery.append(" ) as tmpapcl, ");

            // Each derived table is inserted at position 0 and ends in ', '. With application and
            // site both set, FROM reads the site table, then the application table, then ms.
            qFrom.insert(0, applQuery);
            qWhere.append(" and ms.mapset_id = tmpapcl.mapset_id ");
         }


         // Site scope mirrors the two application branches, reaching files through the containers
         // of the site instead of through application components.
         if(scope.getSite()!=null ) {
            StringBuffer siteQuery = new StringBuffer(255);

            siteQuery.append(" (");
            siteQuery.append(" SELECT ");
            siteQuery.append(" DISTINCT map.mapset_id");
            siteQuery.append(" FROM");
            siteQuery.append("      $(SCHEMA).dmh_container cnr");
            siteQuery.append(" JOIN $(SCHEMA).dmh_file_to_cont f2c ON f2c.container_id = cnr.container_id");
            siteQuery.append(" JOIN $(SCHEMA).dmh_file file ON file.file_id = f2c.file_id");
            siteQuery.append(" JOIN $(SCHEMA).dmh_map_file mapfile ON mapfile.file_id = file.file_id");
            siteQuery.append(" JOIN $(SCHEMA).dmh_map map ON map.map_id = mapfile.map_id");
            siteQuery.append(" WHERE");
            siteQuery.append(new StringBuffer().append("  cnr.site_id = ").append(scope.getSite().getKey()).toString());

            siteQuery.append(" UNION ");
            siteQuery.append(" SELECT ");
            siteQuery.append(" DISTINCT ap.related_id AS mapset_id");// mapset_id
            siteQuery.append(" FROM");
            siteQuery.append("      $(SCHEMA).dmh_container cnr");
            siteQuery.append(" JOIN $(SCHEMA).dmh_file_to_cont f2c ON f2c.container_id = cnr.container_id");
            siteQuery.append(" JOIN $(SCHEMA).dmh_file file ON file.file_id = f2c.file_id");
            siteQuery.append(" JOIN $(SCHEMA).dmh_compile_unit cu ON cu.member_id = file.file_id");
            siteQuery.append(" JOIN $(SCHEMA).dmh_mem_num_attr memAttr ON memAttr.member_id = cu.member_id AND memAttr.attr_type_id = 30 AND memAttr.attr_num_value > 0");
            siteQuery.append(" JOIN $(SCHEMA).dmh_control_xfer xfer ON xfer.comp_unit_id = cu.comp_unit_id");
            siteQuery.append(" JOIN $(SCHEMA).dmh_actual_parm ap ON ap.comp_unit_id = xfer.comp_unit_id AND ap.xfer_id = xfer.xfer_id AND ap.xfer_seq = xfer.xfer_seq AND ap.cmpnt_type_id = 20");
            siteQuery.append(" WHERE");
            siteQuery.append(new StringBuffer().append("  cnr.site_id = ").append(scope.getSite().getKey()).toString());
            siteQuery.append(" ) as tmpsite, ");

            qFrom.insert(0, siteQuery);
            qWhere.append(" and ms.mapset_id = tmpsite.mapset_id ");
         }

         // The project expression from buildTableExpressionInIA goes in front of all others. The
         // join expects it to expose alias imp with column key1 holding the map set id.
         if(scope.getProject()!=null) {
            StringBuffer qProj = buildTableExpressionInIA(scope);
            qProj.append(", ");
            qFrom.insert(0, qProj);
            qWhere.insert(0, " AND imp.key1 = ms.mapset_id ");
         }
         addAdvancedSearchPredicates(qWhat, qFrom, qWhere);
         if (scope.getPattern() != null) {
            qWhere.append(DmhModel.createWhereClause(scope.getPattern(), "and",
                                                     "ms.mapset_name")); }
      }

      // For example, site scope only, in list mode, gives SELECT  DISTINCT ms.mapset_id,
      // ms.mapset_name  FROM  ( ... ) as tmpsite,  $(SCHEMA).dmh_mapset ms  WHERE 1=1  and
      // ms.mapset_id = tmpsite.mapset_id  ORDER BY ms.mapset_name.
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
   /**
    * Passes a subquery correlated on ms.mapset_id that returns the file ids of the set's maps,
    * with MEMBER as the type, so advanced member filters select map sets through their map files.
    * It only resolves inside a query that has ms in FROM.
    */
   void addAdvancedSearchPredicates(StringBuffer qWhat ,StringBuffer qFrom ,StringBuffer qWhere) {
      StringBuffer mapStmt = new StringBuffer();
      mapStmt.append("SELECT mapfile.file_id FROM $(SCHEMA).dmh_map map ");
      mapStmt.append("JOIN $(SCHEMA).dmh_map_file mapfile ON map.map_id = mapfile.map_id ");
      mapStmt.append("WHERE map.mapset_id = ms.mapset_id");
      super.addAdvancedSearchPredicates(qWhat
                                       ,qFrom
                                       ,qWhere
                                       ,mapStmt.toString()
                                       ,null
                                       ,null
                                       ,DmhComponentType.MEMBER);
   }
   ///////////////////////////////////////////////////////////////
   // get single row

   private static final String KEY = " ms.mapset_id ";
   /**
    * Reads the id and name of one map set; $(SCHEMA) and $(KEY) stay as tokens in the returned
    * text.
    */
   private static final String LIST_ROW_QUERY =
      "SELECT "
      +"  ms.mapset_id "
      +", ms.mapset_name "
      +"FROM $(SCHEMA).dmh_mapset ms "
      +"WHERE "
      +" ms.mapset_id "+" = $(KEY) ";


   public final String getListRowQuery(DmhRequest dmhRequest) { return LIST_ROW_QUERY;}

   /**
    * The type description comes first, and annotation headers are added with index 1, the same
    * index RowRenderer passes for the data row.
    */
   public String[] getTableRowHeaderData(DmhRequest dmhRequest){
      String h[] = new String[2];
      int i = 0;
      h[i++] = getType().getDescription(dmhRequest);
      h = addAnnotTextHeaders(dmhRequest, h, 1);
      return h;
   }

   class RowRenderer extends DmhTableRowRenderer {
      RowRenderer(DmhTable table) {
         super(table);
      }
      /**
       * Reads mapset_id and mapset_name, the columns that both the list query and LIST_ROW_QUERY
       * return, and fills the details link before the annotation data.
       */
      public Object[] getData(DmhResultSet rs) throws DmhException {
         String data[] = new String[2];
         int i = 0;
         DmhComponentMapSetDefinition m = new DmhComponentMapSetDefinition(DmhMetaComponentMapSetDefinition.this.dmhRequest
                                              ,rs.getInt("mapset_id")
                                              ,rs.getString("mapset_name"));
         data[i++] = m.getDetailsLink();
         data = addAnnotTextData(DmhMetaComponentMapSetDefinition.this.dmhRequest, m, data, 1);  // add annot data after all static data
         return data;
      }
   }
   public DmhTableRowRenderer getRowRenderer(DmhTable table) {
      return new RowRenderer(table);
   }

   /**
    * Returns the key column compared to the given text, inserted as given; for example, key 7
    * gives ' ms.mapset_id =7'.
    */
   public static String getKeySqlPhrase(String key) {
      return new StringBuffer().append(KEY).append("=").append(key).toString();
   }
}
