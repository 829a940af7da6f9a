/*
 * Lets the user choose the default sort columns of a custom query and saves that choice as wizard
 * properties. initialize reads the column lists from properties. Unless it was already run for the
 * same columns, it loads each column's stored sort sequence and direction from DMH_CQ_COLUMN for
 * the query Id. renderPage turns the fields into calls on a client-side sortColumnSection.
 * preprocess reads the order posted back in SC_CurrCols/SC_CurrDirs and rewrites
 * OcDefaultSeqs/OcDefaultDirs. renderPage relies on the fields set by initialize, so initialize
 * must run first.
 */
package com.ibm.dmh.uiview.wizard.cq;

import com.ibm.dmh.db.DbAdmin;
import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.dmh.msg.MsgMgr;
import com.ibm.dmh.uiview.wizard.DmhWizard;
import com.ibm.dmh.uiview.wizard.DmhWizardPage;
import com.ibm.dmh.util.ArrayUtils;
import com.ibm.wsaa.util.ConfigMgr;
import com.ibm.wsaa.util.StringUtils;

import java.io.PrintWriter;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;

class CqWizPage3d1_Sort extends DmhWizardPage
{
   public static final String ID = "Page3d1";

   private static String i18n_Instructions;
   private static String i18n_Title;
   private static String i18n_Default_sort_columns;
   
   /**
    * Parallel arrays indexed by column position in ColNames; ocDefaultOrigTokens instead holds
    * "name-dir" tokens already arranged in sort-sequence order.
    */
   String colNames[], colLabels[], ocDefaultOrigTokens[];
   boolean colIsSorts[];
   /**
    * Sort position per column, starting at 1, where 0 means the column is not in the default
    * order; the matching direction is 'U' when none is set.
    */
   int    ocDefaultSeqs[];
   char   ocDefaultDirs[];
   
   static {
      // A missing key prints the exception and skips the remaining lookups, so those strings stay
      // null.
      try {
         ResourceBundle rb = ResourceBundle.getBundle("com.ibm.dmh.uiview.wizard.cq.CqWiz");
         i18n_Instructions = rb.getString("Page3d1_Instructions");
         i18n_Title = rb.getString("Page3d1_Title");
         i18n_Default_sort_columns = rb.getString("Page3d1_Default_sort_columns");
      } catch (MissingResourceException e) {
         e.printStackTrace();
      }
   }

   public CqWizPage3d1_Sort(DmhWizard wizard)
   {
      super(wizard);
      setPageSize(780, 630);
   }

   public void addPropertyNames(Set props)
   {
      CqWiz.setPropertyNames(props);
   }
   
   public String getID()
   {
      return ID;
   }

   public String getInstructions()
   {
      return i18n_Instructions;
   }

   public String getTitle()
   {
      return i18n_Title;
   }

   // ------------------------------------------------------------------------------------------

   protected void renderPage(PrintWriter out)
   {
      out.println("<script src='/" + ConfigMgr.get("Common.WsaaWebApp.webPath") + "/components/Utils.js' type='text/javascript' language='Javascript1.5'></script>");
      out.println("<script src='/" + ConfigMgr.get("Common.WsaaWebApp.webPath") + "/components/CollectionClasses.js' type='text/javascript' language='Javascript1.5'></script>");
      out.println("<script src='/" + ConfigMgr.get("Common.WsaaWebApp.webPath") + "/components/SortColumns_i18n.jsp' type='text/javascript' language='Javascript1.5'></script>");
      out.println("<script src='/" + ConfigMgr.get("Common.WsaaWebApp.webPath") + "/components/SortColumns.js' type='text/javascript' language='Javascript1.5'></script>");

      try {
         // figure out all the table's column names and labels (that can be sort columns)
         List  allOcColNames  = new LinkedList();
         List  allOcColLabels = new LinkedList();
         // Only columns flagged as sortable are offered to the client, keeping names and labels in
         // ColNames order.
         for (int i=0; i<colIsSorts.length; i++)
            if (colIsSorts[i]) {
              allOcColNames.add(colNames[i]);
              allOcColLabels.add(colLabels[i]);
            }
         
         // figure out the columns that have an order associated with them i.e. typically only the default sort columns
         List currCols = new LinkedList();
         // Walks the sequence numbers 1..n and, for each, scans for columns holding it, so tokens
         // come out in sort order rather than column order. For example, names {a,b,c}, seqs
         // {0,2,1} and dirs {U,d,a} give "c-a,b-d". Columns with a sequence but not sortable are
         // dropped.
         for (int i=1; i<=colNames.length; i++) {
            int lookForSeqNum = i;
            for (int j=0; j<ocDefaultSeqs.length; j++)
               if (ocDefaultSeqs[j] == lookForSeqNum)
                  if (colIsSorts[j])
                     currCols.add(colNames[j] + "-" + ocDefaultDirs[j]);
         }
         
         String allColNames  = StringUtils.join(allOcColNames.iterator(),  ',', true);  // "multi,st_address,st_city,st_state,st_zip,ClassName,Description"
         String allColLabels = StringUtils.join(allOcColLabels.iterator(), ',', true);  // "Disabled,Street Address,City,State,Zip,Class Name,Description"
         String resetColTokens     = StringUtils.join(ocDefaultOrigTokens, ',', true);     // "st_state-d,st_city-a,ClassName-a,st_address-a,st_zip-d"
         String initCols     = StringUtils.join(currCols.iterator(), ',', true);     // "st_state-d,st_city-a,ClassName-a,st_address-a,st_zip-d"
         
         // Both quote kinds are escaped because every value is written inside a single-quoted
         // JavaScript string literal.
         char[] escapeChars = {'\'','"'};
         out.println("<script type='text/javascript'>");
         out.println("	sortColumnSection.renderHtml('"+ i18n_Default_sort_columns +"');");
         out.println("	sortColumnSection.setInitData('"+ StringUtils.escapeChars(allColNames,escapeChars) +"', '"+ StringUtils.escapeChars(allColLabels,escapeChars) +"', 1);");
         out.println("	sortColumnSection.setModeData(1, '"+ StringUtils.escapeChars(allColNames,escapeChars) +"', '"+ StringUtils.escapeChars(initCols,escapeChars) +"', '"+ StringUtils.escapeChars(resetColTokens,escapeChars)  +"');");
         out.println("	sortColumnSection.setMode(1);");
         out.println("</script>");
      }
      catch (Exception e)
      {
         // Any output written before the failure stays in the page.
         e.printStackTrace(System.err);
      }
   }

   // ------------------------------------------------------------------------------------------

   public void initialize()
   {
      colNames   = StringUtils.split(getProperty("ColNames"),   ',', true, true);
      colLabels  = StringUtils.split(getProperty("ColLabels"),  ',', true, true);
      colIsSorts = ArrayUtils.getBooleans( StringUtils.split(getProperty("ColIsSorts"),  ',', true, true));

      // Sized from colNames, so ColLabels and ColIsSorts are expected to have the same number of
      // entries.
      ocDefaultSeqs  = new int[colNames.length];
      ocDefaultDirs  = new char[colNames.length];

      // if the page was already initialized for the same columns, keep whatever the user has set
      String s1 = getProperty("Page3d1_InitializedFor");
      // The key joins the column names and the sortable flags, so changing either on an earlier
      // page discards the user's sort choices and reloads them from the database.
      String s2 = getProperty("ColNames") + "|" + getProperty("ColIsSorts");
      if (s1.equals(s2)) {
         ocDefaultSeqs  = ArrayUtils.getInts(StringUtils.split(getProperty("OcDefaultSeqs"), ',', true, true), 0);
         ocDefaultDirs  = ArrayUtils.getChars(StringUtils.split(getProperty("OcDefaultDirs"), ',', true, true), 'U');
         ocDefaultOrigTokens = StringUtils.split(getProperty("OcDefaultOrigTokens"), ',', true, true);
         return;
      }
      // Recorded before the database read, so a later call with the same columns takes the restore
      // branch even if this read fails.
      setProperty("Page3d1_InitializedFor", s2);

      Statement st=null; ResultSet rs=null; String sql=null;
      String DMH = DbAdmin.getSchemaName();
      // Columns with no row, and every column when Id is 0, stay unsorted.
      Arrays.fill(ocDefaultSeqs,  0);
      Arrays.fill(ocDefaultDirs,  'U');
      try {
         int cqId = getPropertyInt("Id", 0);
         st = DbAdmin.getStatement();

         for (int i=0; i<colNames.length; i++) {
            // An Id of 0 means no saved query, so nothing is read and the all-zero defaults are
            // stored.
            if (cqId != 0) {
               // Single quotes in the column name are doubled to keep the SQL string literal
               // intact.
               sql = "select DEF_SORT_SEQ, DEF_SORT_DIR from " + DMH + ".DMH_CQ_COLUMN " +
                     "where CQ_ID=" + cqId + " and NAME=" + "'" + colNames[i].replace("'", "''") + "'";
               rs  = st.executeQuery(sql);
               if (rs.next()) {
                  ocDefaultSeqs[i]  = rs.getInt(1);
                  ocDefaultDirs[i]  = StringUtils.getChar(rs.getString(2), 'U');
               }
               // Each result set is closed inside the loop before the next query reuses the
               // statement.
               rs.close();
            }
         }

         // Stored as comma lists so the restore branch above and later pages can rebuild the
         // arrays.
         setProperty("OcDefaultSeqs",  StringUtils.join(ArrayUtils.getStrings(ocDefaultSeqs),  ',', true));
         setProperty("OcDefaultDirs",  StringUtils.join(ArrayUtils.getStrings(ocDefaultDirs),  ',', true));

         // get the default order to be displayed
         List originalTokens = new LinkedList();

         // figure out the columns that have an order associated with them i.e. typically only the default sort columns
         for (int i=1; i<=colNames.length; i++) {
            int lookForSeqNum = i;
            for (int j=0; j<ocDefaultSeqs.length; j++)
               if (ocDefaultSeqs[j] == lookForSeqNum)
                  if (colIsSorts[j])
                     originalTokens.add(colNames[j] + "-" + ocDefaultDirs[j]);
         }
            
         // These tokens become the reset value that renderPage hands to the client.
         ocDefaultOrigTokens = (String[])originalTokens.toArray(new String[originalTokens.size()]); 
         setProperty("OcDefaultOrigTokens",  StringUtils.join(ocDefaultOrigTokens,  ',', true));
      }
      catch (Exception e) {
         // The message carries the SQL text of the query that failed; it is null if the failure
         // came before the first query.
         setTransientMessage(MsgMgr.dmh5355e(sql));
         LoggerMgr.getMainLogger().logErr(1, e);
         e.printStackTrace(System.err);
      }
      finally {
         DbAdmin.close(st, rs);
      }
   }
   
   /**
    * Rebuilds the sort fields from the order posted by the client, where position i in SC_CurrCols
    * becomes sequence i+1. For example, ColNames "a,b,c" with SC_CurrCols "c,a" and SC_CurrDirs
    * "d,a" give seqs {2,0,1} and dirs {a,U,d}.
    */
   public void preprocess()
   {
      // SC_CurrCols/SC_CurrDirs: "ClassName,st_address" will contain the order of the sort columns selected
      // they will be stored in OcDefaultSeqs/OcDefaultDirs
      String currCols[] = StringUtils.split(getProperty("SC_CurrCols"), ',', true, false);
      // Directions are paired with names by index, so this list needs at least as many entries as
      // SC_CurrCols.
      String currDirs[] = StringUtils.split(getProperty("SC_CurrDirs"), ',', true, false);
      
      // Only colNames is refreshed here; colLabels and colIsSorts keep the values from initialize.
      colNames = StringUtils.split(getProperty("ColNames"), ',', true, true);

      ocDefaultSeqs  = new int[colNames.length];
      ocDefaultDirs  = new char[colNames.length];
      Arrays.fill(ocDefaultSeqs,  0);
      Arrays.fill(ocDefaultDirs,  'U');

      for (int i=0; i<currCols.length; i++) {
         // Each posted name must be one of ColNames for its index to be found.
         int idx = ArrayUtils.indexOf(currCols[i], colNames);
         ocDefaultSeqs[idx]  = i+1;
         ocDefaultDirs[idx]  = StringUtils.getChar(currDirs[i], 'U');
      }
      
      setProperty("OcDefaultSeqs",  StringUtils.join(ArrayUtils.getStrings(ocDefaultSeqs),  ',', true));
      setProperty("OcDefaultDirs",  StringUtils.join(ArrayUtils.getStrings(ocDefaultDirs),  ',', true));
   }
}
