/*
 * Renders data element references as table rows with five columns: the referencing component,
 * statement, program, source location and site. The header array and the RowRenderer output have
 * the same length and order. Each row rebuilds the statement from its compile unit, line and
 * column, and takes the referenced component from the outer result set's cmpntTypeRef, cuIdRef and
 * relatedIdRef columns.
 */
package com.ibm.dmh.model;

import com.ibm.dmh.uiview.DmhTable;
import com.ibm.dmh.uiview.DmhTableRowRenderer;
import com.ibm.dmh.util.DmhException;
import com.ibm.dmh.util.DmhMessageText;
import com.ibm.dmh.util.DmhRequest;

public class DmhMetaComponentDataElementReference extends DmhMetaComponentStatement {

   static final String copyright =
      "Licensed Material - Property of Example Vendor\n" +
      "5655-D92\n" +
      "(C) Copyright Example Vendor 2000, 2001\n" +
      "The source code for this program is not published or otherwise\n" +
      "divested of its trade secrets, irrespective of what has been\n" +
      "deposited with the U.S. Copyright Office.";
   /**
    * Column count shared by the header and by each rendered row, so the two always stay the same
    * length.
    */
   private static final int SUMMARY_COLUMNS = 5;
   public DmhMetaComponentDataElementReference() {
      super(DmhMetaComponentDataElementReference.getComponentType());
      this.setAnnotatable(false);
   }
   public DmhMetaComponentDataElementReference(DmhComponentDataElement dea) {
      super(dea);
      this.setAnnotatable(false);
   }
   public static DmhComponentType getComponentType() {
      return DmhComponentType.DATA_ELEMENT_REFERENCE;
   }
   public String[] getTableRowHeaderData(DmhRequest dmhRequest) {
      String[] h = new String[SUMMARY_COLUMNS];
      int i=0;

      h[i++] = getType().getDescription(dmhRequest);
      h[i++] = DmhComponentType.STATEMENT.getDescription(dmhRequest);
      h[i++] = DmhComponentType.PROGRAM.getDescription(dmhRequest);
      h[i++] = DmhSourceLocation.getDescription(dmhRequest);
      h[i++] = DmhComponentType.SITE.getDescription(dmhRequest);

      return h;
   }

   class RowRenderer extends DmhTableRowRenderer {
      RowRenderer(DmhTable table) {
         super(table);
      }

      /**
       * The first column is filled inside a try block. If resolving the referenced component
       * fails, a non-breaking space is written and i still advances, so the statement, program,
       * source and site columns keep their positions.
       */
      public Object[] getData(DmhResultSet rs) throws DmhException {
         String[] data;
         int i;

         // Create an array of strings to accept the data
         data = new String[SUMMARY_COLUMNS];
         i = 0;

         int cuId = rs.getInt("comp_unit_id");
         int srcLineNo = rs.getInt("source_line_no");
         int verbColNo = rs.getInt("verb_column_no");
         // The statement key is the triple of compile unit id, source line and verb column read
         // from the current row.
         DmhComponentStatement st = new DmhComponentStatement( DmhMetaComponentDataElementReference.this.dmhRequest
                                                            , new DmhComponentKey(cuId, srcLineNo, verbColNo));
         DmhComponent  cmpnt  = null;

         try {
            DmhResultSet ors = rs.getOuterResultSet();
            int cmpntType = ors.getInt("cmpntTypeRef");
            int refId1 = ors.getInt("cuIdRef");
            int refId2 = ors.getInt("relatedIdRef");

            switch (cmpntType) {
               // Literals are keyed only by the related id; the compile unit id is replaced by 0.
               case DmhComponentType.ID_LITERAL:
                  cmpnt = DmhModel.makeComponent(DmhMetaComponentDataElementReference.this.dmhRequest, cmpntType, refId2, 0);
                  break;
               // An SQL column reference resolved to a DB2 table and column is shown as that DB2
               // column instead. If no row matches, the type and ids stay unchanged and the SQL
               // column reference is built.
               case DmhComponentType.ID_SQL_COLUMN_REFERENCE:
                  DmhResultSet rsTemp = null;
                  String  sql = "SELECT db2_table_id, db2_column_id"
                              + " FROM $(SCHEMA).dmh_sql_column"
                              + " WHERE comp_unit_id = ?"
                              + " AND sql_column_id = ?"
                              + " AND db2_table_id <> 0 AND db2_column_id <> 0"
                              ;
                  try {
                     rsTemp  = DmhDatabase.executeReusableQuery(sql, new Object[] {new Integer(refId1), new Integer(refId2)});
                     if ( rsTemp.next() ) {  // SQL column is referenced to a DB2 table/column.
                        refId1 = rsTemp.getInt("db2_table_id" );
                        refId2 = rsTemp.getInt("db2_column_id");
                        cmpntType = DmhComponentType.ID_DB2_COLUMN;
                     }
                  }
                  finally { if (rsTemp != null) rsTemp.close(); }
                  // fall through to build the component
               default:
                  cmpnt = DmhModel.makeComponent(DmhMetaComponentDataElementReference.this.dmhRequest, cmpntType, refId1, refId2);
                  break;
            }
            data[i] = DmhMessageText.getText("metaComponent_colon"
                                              , cmpnt.getType().getDescription(DmhMetaComponentDataElementReference.this.dmhRequest)
                                              , cmpnt.getDetailsLink()
                                              );
            i++;
         }
         catch (Throwable e) {
            data[i++] = "&nbsp;";
         }

         data[i++] =  st.getDetailsLink();
         data[i++] =  st.getProgram().getDetailsLink();
         DmhSourceLocation src = st.getSourceLocation();
         // The outer component's dea is attached to the source location before its link is built.
         src.setDea(DmhMetaComponentDataElementReference.this.dea);
         data[i++] = src.getDetailsLink();
         data[i++] =  st.getSite().getDetailsLink();
         return data;
      }
   }

   public DmhTableRowRenderer getRowRenderer(DmhTable table) {
      return new RowRenderer(table);
   }

}
