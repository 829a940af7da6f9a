/*
 * Builds the wizard page on which the user picks and orders the columns of a query's default view.
 * initialize reads the column names, labels and view flags from wizard properties. It then either
 * restores cached sequence numbers or loads them per column from DMH_CQ_COLUMN. renderPage turns
 * those numbers into comma lists for the client-side view column component, and preprocess
 * converts the submitted column list back into sequence numbers. Results are cached in wizard
 * properties keyed on the current column names and view flags, and initialize must run before
 * renderPage, which reads the arrays it fills.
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

class CqWizPage3c1_ViewDef extends DmhWizardPage {

   public static final String ID = "Page3c1";

   private static String i18n_Instructions;
   private static String i18n_Title;
   private static String i18n_Default_view_columns;

   static {
      try {
         ResourceBundle rb = ResourceBundle.getBundle("com.ibm.dmh.uiview.wizard.cq.CqWiz");
         i18n_Instructions = rb.getString("Page3c1_Instructions");
         i18n_Title = rb.getString("Page3c1_Title");
         i18n_Default_view_columns = rb.getString("Page3c1_Default_view_columns");
      } catch (MissingResourceException e) {
         e.printStackTrace();
      }
   }

   /**
    * Parallel per-column arrays indexed alike: colNames, colLabels and colIsViews come from the
    * wizard properties, and vcDefViewSeqs holds each column's 1-based position in the default
    * view, with 0 meaning the column is not shown.
    */
   private String[] colNames;
   private String[] colLabels;
   /**
    * Column names in the default view order read from the database, sent to the client as the
    * reset list.
    */
   private String[] vcDefViewOriginal;
   private boolean[] colIsViews;
   private int[] vcDefViewSeqs;
   // vcDefViewSeqs format example: [ 3, 0, 5, 1, 2, 2] for columns [a,b,c,d,e,f]

   /**
    *  CqWizPage3c1_ViewDef constructor.
    *  @param wizard    (in) -- The wizard that this page belongs to.
    */
   public CqWizPage3c1_ViewDef(DmhWizard wizard) {
      super(wizard);
      setPageSize(780,630);
   }

   /**
    *  Collects the property names that receive special handling
    *  and records them in the specified Set.
    *
    *  @param propertyNames -- Where the property names are collected.
    */
   public void addPropertyNames(Set propertyNames) {
      CqWiz.setPropertyNames(propertyNames);
   }

   public String getID() {
      return ID;
   }

   public String getInstructions() {
      return i18n_Instructions;
   }

   public String getTitle() {
      return i18n_Title;
   }

   protected void renderPage(PrintWriter out) {
      out.println("<script src='/"+ConfigMgr.get("Common.WsaaWebApp.webPath")+
            "/components/Utils.js' "+
            "type='text/javascript' language='Javascript1.5'></script>");
      out.println("<script src='/"+ConfigMgr.get("Common.WsaaWebApp.webPath")+
            "/components/CollectionClasses.js' "+
            "type='text/javascript' language='Javascript1.5'></script>");
      out.println("<script src='/"+ConfigMgr.get("Common.WsaaWebApp.webPath")+
            "/components/ViewColumns_i18n.jsp' "+
            "type='text/javascript' language='Javascript1.5'></script>");
      out.println("<script src='/"+ConfigMgr.get("Common.WsaaWebApp.webPath")+
            "/components/ViewColumns.js' "+
            "type='text/javascript' language='Javascript1.5'></script>");

      // create list of editable views (available and initial)
      List allVcColNames = new LinkedList();
      List allVcColLabels = new LinkedList();
      // Only columns flagged as views are offered as choices, and names and labels are added
      // together so they stay paired by position.
      for (int i = 0; i < colIsViews.length; ++i) {
         if (colIsViews[i]) {
            allVcColNames.add(colNames[i]);
            allVcColLabels.add(colLabels[i]);
         }
      }
      // Orders the current columns by scanning sequence numbers 1 through colNames.length and, for
      // each number, every column carrying it. Ties keep column order, 0 never matches, and
      // numbers above the column count are dropped. With the seqs [3,0,5,1,2,2] for [a,b,c,d,e,f]
      // all flagged as views, the result is d,e,f,a,c.
      List currCols = new LinkedList();
      for (int i = 1; i <= colNames.length; ++i) {
         int lookForSeqNum = i;
         for (int j = 0; j < vcDefViewSeqs.length; ++j) {
            if (vcDefViewSeqs[j] == lookForSeqNum && colIsViews[j]) {
               currCols.add(colNames[j]);
            }
         }
      }

      // compute initialization values for javascript function calls
      String allColNames = StringUtils.join(allVcColNames.iterator(), ',', true);
      String allColLabels = StringUtils.join(allVcColLabels.iterator(), ',', true);
      String resetColNames = StringUtils.join(vcDefViewOriginal, ',', true);
      // The available set equals all view columns, so every editable column can be added to the
      // view.
      String availRegCols = allColNames;
      String initRegCols = StringUtils.join(currCols.iterator(), ',', true);
      // The joined values are placed inside single-quoted JavaScript string literals below, so
      // both quote characters are passed to StringUtils.escapeChars before output.
      char[] escapeChars = { '\'', '"' };

      // call javascript functions (render the editable view section)
      out.println("<script type='text/javascript'>");
      out.println("	viewColumnSection.renderHtml('"+i18n_Default_view_columns+"', false);");
      out.println("	viewColumnSection.setInitData('"+StringUtils.escapeChars(allColNames, escapeChars)+"','"+StringUtils.escapeChars(allColLabels, escapeChars)+"');");
      out.println("	viewColumnSection.setModeDataReg('"+StringUtils.escapeChars(availRegCols, escapeChars)+"','"+StringUtils.escapeChars(initRegCols, escapeChars)+"','"+StringUtils.escapeChars(resetColNames, escapeChars)+"');");
      out.println("	viewColumnSection.setInitGb(false);");
      out.println("	viewColumnSection.initialize(true, false);");
      out.println("</script>");
   }

   /**
    *  This routine performs the required initialization of the wizard page.
    */
   public void initialize() {
      // Compute initialization values
      colNames = StringUtils.split(getProperty("ColNames"), ',', true, true);
      colLabels = StringUtils.split(getProperty("ColLabels"), ',', true, true);
      colIsViews = ArrayUtils.getBooleans(StringUtils.split(getProperty("ColIsViews"), ',', true, true));
      vcDefViewSeqs = new int[colNames.length];

      // The cache key joins the raw ColNames and ColIsViews properties. When an earlier pass
      // computed values for the same key, they are restored from properties instead of re-queried,
      // so the sequence numbers written by preprocess are what the page shows on return.
      String initializedFor = getProperty("Page3c1_InitializedFor");
      String currentKey = getProperty("ColNames") + "|" + getProperty("ColIsViews");

      if (initializedFor.equals(currentKey)) {
         // re-retrieve computed values from properties
         vcDefViewSeqs = ArrayUtils.getInts(StringUtils.split(getProperty("VcDefViewSeqs"), ',', true, true), 0);
         vcDefViewOriginal = StringUtils.split(getProperty("VcDefViewOriginal"), ',', true, true);
         return;
      }

      // reset initialization values
      setProperty("Page3c1_InitializedFor", currentKey);
      Statement st = null;
      ResultSet rs = null;
      String sql = null;
      String DMH = DbAdmin.getSchemaName();

      // Every column starts outside the view; with an Id of 0 no query runs, all seqs stay 0 and
      // the original order comes out empty.
      Arrays.fill(vcDefViewSeqs, 0);
      try {
         int cqId = getPropertyInt("Id", 0);
         st = DbAdmin.getStatement();
         // One query per column; single quotes in the name are doubled for the SQL literal, and a
         // column with no matching row keeps 0.
         for (int i = 0; i < colNames.length; ++i) {
            if (cqId != 0) {
               sql = "select DEF_VIEW_SEQ from " + DMH + ".DMH_CQ_COLUMN "
                     + "where CQ_ID=" + cqId + " and NAME='" + colNames[i].replace("'", "''")
                     + "'";
               rs = st.executeQuery(sql);
               if (rs.next())
                  vcDefViewSeqs[i] = rs.getInt(1);
               rs.close();
            }
         }
         setProperty("VcDefViewSeqs", StringUtils.join(ArrayUtils
               .getStrings(vcDefViewSeqs), ',', true));

         // Compute original default view column order
         List origCols = new LinkedList();
         // Same ordering scan as in renderPage but without the view filter, giving the stored
         // order used for reset.
         for (int i = 1; i <= colNames.length; ++i) {
            int lookForSeqNum = i;
            for (int j = 0; j < vcDefViewSeqs.length; ++j) {
               if (vcDefViewSeqs[j] == lookForSeqNum)
                  origCols.add(colNames[j]);
            }
         }
         vcDefViewOriginal = (String[]) origCols
               .toArray(new String[origCols.size()]);
         setProperty("VcDefViewOriginal", StringUtils.join(vcDefViewOriginal, ',', true));
      } catch (Exception e) {
         // On any failure the SQL text being run goes into the transient message and the error is
         // logged; the statement and result set are closed in finally either way.
         setTransientMessage(MsgMgr.dmh5355e(sql));
         LoggerMgr.getMainLogger().logErr(1, e);
      } finally {
         DbAdmin.close(st, rs);
      }
   }

   /**
    *  Performs wizard page input validation.
    */
   public void validate() {
      // the current view column list must not be empty
      if (getProperty("VC_CurrColsString").equals("")) {
         // At least one column must remain in the submitted default view list.
         setErrorMessage(MsgMgr.dmh5451e());
      }
   }

   /**
    *  Performs additional wizard page processing performed when wizard
    *  page input needs to be collected.
    */
   public void preprocess() {
      // Process editable views section
      colNames = StringUtils.split(getProperty("ColNames"), ',', true, true);
      // Rebuilds sequence numbers from the submitted ordered list: each listed column gets its
      // 1-based position and every other column 0. For columns [a,b,c] and the list c,a the result
      // is [2,0,1]. Each listed name has to be found in colNames for the index to be usable.
      vcDefViewSeqs = new int[colNames.length];
      String[] vcCurrCols = StringUtils.split(getProperty("VC_CurrColsString"), ',', true, false);
      Arrays.fill(vcDefViewSeqs, 0);
      for(int i = 0; i < vcCurrCols.length; ++i) {
         int idx = ArrayUtils.indexOf(vcCurrCols[i], colNames);
         vcDefViewSeqs[idx] = i+1;
      }
      // Only VcDefViewSeqs is rewritten here; VcDefViewOriginal keeps the order read from the
      // database for later resets.
      setProperty("VcDefViewSeqs", StringUtils.join(ArrayUtils
            .getStrings(vcDefViewSeqs), ',', true));
   }
} // end class CqWizPage3c1_ViewDef
