/*
 * Shows a summary of the custom query and, on finish, saves the query. renderPage lists the name,
 * description, user and each column with its search, view and sort flags. process reads the
 * per-column comma lists set by earlier pages into parallel arrays. Where no column uses a
 * feature, it blanks that feature's arrays. It then builds a Cq with one CqColumn per column plus
 * an optional link, persists it, drops the cached list view and sets a success or failure message.
 */
package com.ibm.dmh.uiview.wizard.cq;

import com.ibm.dmh.cq.Cq;
import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.dmh.msg.MsgMgr;
import com.ibm.dmh.msg.WsaaException;
import com.ibm.dmh.ui.ListViewMgr;
import com.ibm.dmh.uiview.wizard.DmhWizard;
import com.ibm.dmh.uiview.wizard.DmhWizardPage;
import com.ibm.dmh.util.ArrayUtils;
import com.ibm.wsaa.util.StringUtils;

import java.io.PrintWriter;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;

class CqWizPage4_Finish extends DmhWizardPage
{
   public static final String ID = "Page4";

   private static String i18n_Instructions;
   private static String i18n_Title;
   private static String i18n_Name;
   private static String i18n_Description;
   private static String i18n_User;
   private static String i18n_Columns;
   private static String i18n_search;
   private static String i18n_view;
   private static String i18n_sort;
   
   static {
      try {
         ResourceBundle rb = ResourceBundle.getBundle("com.ibm.dmh.uiview.wizard.cq.CqWiz");
         i18n_Instructions = rb.getString("Page4_Instructions");
         i18n_Title = rb.getString("Page4_Title");
         i18n_Name = rb.getString("Page4_Name");
         i18n_Description = rb.getString("Page4_Description");
         i18n_User = rb.getString("Page4_User");
         i18n_Columns = rb.getString("Page4_Columns");
         i18n_search = rb.getString("Page4_search");
         i18n_view = rb.getString("Page4_view");
         i18n_sort = rb.getString("Page4_sort");
      } catch (MissingResourceException e) {
         e.printStackTrace();
      }
   }

   public CqWizPage4_Finish(DmhWizard wizard)
   {
      super(wizard);
      setPageSize(630, 630);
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
      // All column arrays are indexed together, so each property list needs an entry for every
      // name in ColNames.
      String[] colNames     = StringUtils.split(getProperty("ColNames"),     ',', true, true);
      String[] colLabels    = StringUtils.split(getProperty("ColLabels"),    ',', true, true);
      boolean[]colIsSearches= ArrayUtils.getBooleans( StringUtils.split(getProperty("ColIsSearches"),',', true, true));
      boolean[]colIsViews   = ArrayUtils.getBooleans( StringUtils.split(getProperty("ColIsViews"),   ',', true, true));
      boolean[]colIsSorts   = ArrayUtils.getBooleans( StringUtils.split(getProperty("ColIsSorts"),   ',', true, true));

      out.println("<p>");
      // Free-text properties go through toValidXml before being placed in the HTML.
      out.println("	<b>"+i18n_Name+":</b> '"+StringUtils.toValidXml(getProperty("Name"))+"'<br>");
      out.println("	<b>"+i18n_Description+":</b> '"+StringUtils.toValidXml(getProperty("Description"))+"'<br>");
      out.println("	<b>"+i18n_User+":</b> '"+StringUtils.toValidXml(getProperty("User"))+"'<br>");
      out.println("	<b>"+i18n_Columns+":</b> ");
      out.println("	<ul>");
      for (int i=0; i<colNames.length; i++) {
         List attrs = new LinkedList();
         if (colIsSearches[i])
            attrs.add(i18n_search);
         if (colIsViews[i])
            attrs.add(i18n_view);
         if (colIsSorts[i])
            attrs.add(i18n_sort);
         // A column named st_city, labelled City, with search and sort set prints "st_city - City
         // (search,sort)", using the bundle's texts for those words; with no flags the parentheses
         // are omitted.
         out.println("<li>"+StringUtils.convertToHtml(colNames[i]+" - "+colLabels[i]+" "+((attrs.size()>0)?  "("+StringUtils.join(attrs.iterator(),',',true)+")":"")));
      }
      out.println("	</ul>");
      out.println("</p>");
   }

   // ------------------------------------------------------------------------------------------

   public void initialize()
   {
   }

   /**
    * Gathers every wizard property into parallel per-column arrays, persists the query and leaves
    * exactly one transient message: success, the WsaaException's message, or the generic error.
    */
   public void process()
   {
      int id = getPropertyInt("Id", 0);
      String name = getProperty("Name");
      String description = getProperty("Description");
      String user = getProperty("User");
      int expireTime = getPropertyInt("ExpireTime", 0);
      int expireMethod = getPropertyInt("ExpireMethod", 0);

      boolean hasActions = StringUtils.getBoolean(getProperty("HasActions"));
      String actionViewType = getProperty("ActionViewType");
      String actionViewAssetType = getProperty("ActionViewAssetType");
      String actionViewTargetWindow = getProperty("ActionViewTargetWindow");

      String sqlQuery = getProperty("SqlQuery");
      int executeTime = getPropertyInt("ExecuteTime", 0);

      String[] colNames = StringUtils.split(getProperty("ColNames"), ',', true, true);
      int[] colSqlTypes = ArrayUtils.getInts(StringUtils.split(getProperty("ColSqlTypes"), ',', true, true), 0);
      String[] colLabels = StringUtils.split(getProperty("ColLabels"), ',', true, true);
      boolean[] colIsSearches = ArrayUtils.getBooleans(StringUtils.split(getProperty("ColIsSearches"), ',', true, true));
      boolean[] colIsViews = ArrayUtils.getBooleans(StringUtils.split(getProperty("ColIsViews"), ',', true, true));
      boolean[] colIsSorts = ArrayUtils.getBooleans(StringUtils.split(getProperty("ColIsSorts"), ',', true, true));

      boolean[] scIsMainSearches = ArrayUtils.getBooleans(StringUtils.split(getProperty("ScIsMainSearches"), ',', true, true));
      String[] scDefaults = StringUtils.split(getProperty("ScDefaults"), ',', true, true);
      // Tests the raw comma list for any true flag. When there is none, the search arrays are
      // replaced with blanks sized to the column count, so leftover search settings are not saved.
      if (getProperty("ColIsSearches").indexOf("true") == -1) {   // if no search columns reset:
         scIsMainSearches = new boolean[colNames.length];
         scDefaults = new String[colNames.length];
         Arrays.fill(scIsMainSearches, false);
         Arrays.fill(scDefaults, "");
      }

      int[] vcDefViewSeqs = ArrayUtils.getInts(StringUtils.split(getProperty("VcDefViewSeqs"), ',', true, true), 0);
      String[] vcLinkUrls = StringUtils.split(getProperty("VcLinkUrls"), ',', true, true);
      String[] vcLinkWinNames = StringUtils.split(getProperty("VcLinkWinNames"), ',', true, true);
      String[] vcLinkWinFeats = StringUtils.split(getProperty("VcLinkWinFeats"), ',', true, true);
      // Same blanking for link settings, keyed on VcHasLinks rather than on a per-column flag
      // list.
      if (getProperty("VcHasLinks").indexOf("true") == -1) {      // if no links columns reset:
         vcLinkUrls = new String[colNames.length];
         vcLinkWinNames = new String[colNames.length];
         vcLinkWinFeats = new String[colNames.length];
         Arrays.fill(vcLinkUrls, "");
         Arrays.fill(vcLinkWinNames, "");
         Arrays.fill(vcLinkWinFeats, "");
      }

      String[] vcMapNames = StringUtils.split(getProperty("VcMapNames"), ',', true, true);
      if (getProperty("VcHasMaps").indexOf("true") == -1) {       // if no maps columns reset:
         vcMapNames = new String[colNames.length];
         Arrays.fill(vcMapNames, "");
      }

      int[] ocDefaultSeqs = ArrayUtils.getInts(StringUtils.split(getProperty("OcDefaultSeqs"), ',', true, true), 48);
      char[] ocDefaultDirs = ArrayUtils.getChars(StringUtils.split(getProperty("OcDefaultDirs"), ',', true, true), 'U');
      // With no sortable column, any stored sort order is discarded and every column is saved as
      // unsorted.
      if (getProperty("ColIsSorts").indexOf("true") == -1) {      // if no sort columns reset:
         ocDefaultSeqs = new int[colNames.length];
         ocDefaultDirs = new char[colNames.length];
         Arrays.fill(ocDefaultSeqs, 0);
         Arrays.fill(ocDefaultDirs, 'U');
      }

      try {
         Cq cq = new Cq(id);
         cq.setFields(name, description, user, sqlQuery, expireMethod, expireTime, executeTime);
   
         // Existing columns are cleared first, and then each one is set at position i+1, so the
         // saved order is the ColNames order.
         cq.clearColumns();
         for (int i=0; i<colNames.length; i++) {
            int seq = i+1;
   
            // Every array is read at i, so each must have at least as many entries as colNames.
            Cq.CqColumn cqc = new Cq.CqColumn(colNames[i], colLabels[i], colSqlTypes[i],
                  colIsSearches[i], scIsMainSearches[i], colIsViews[i], colIsSorts[i], scDefaults[i],
                  vcDefViewSeqs[i], ocDefaultSeqs[i], ocDefaultDirs[i], vcLinkUrls[i], vcLinkWinNames[i], vcLinkWinFeats[i], vcMapNames[i]);
            cq.setColumn(seq, cqc);   // use the order they provided/was initialized
         }
         // Without actions any previous link is cleared, so it is not persisted again.
         if (hasActions)
            cq.cqLink = new Cq.CqLink(actionViewType, actionViewAssetType, actionViewTargetWindow);
         else
            cq.cqLink = null;
   
         // The full XML form is logged before the database write, so it is still on record if
         // persistence fails.
         LoggerMgr.getMainLogger().log(2, "Persisting custom query\n" + cq.persistToXml());
         // DoCopy is passed to persistToDb along with the user.
         cq.persistToDb(user,StringUtils.getBoolean(getProperty("DoCopy")));
   
         // The cache key is built from cq.id after persisting, so it matches the id the query was
         // saved under.
         ListViewMgr.removeName("CustomQuery"+cq.id); // drop the cached list view for this query
         setTransientMessage(MsgMgr.dmh5358i(name));
         // Returns early so the success message is not overwritten by the generic error below.
         return;
      }
      catch (WsaaException e) {
         setTransientMessage(e.getWsaaMessage());
         LoggerMgr.getMainLogger().logErr(1, e);
         return;
      }
      catch (Throwable e) {
         // Any other failure is only logged and then falls through to the generic error message.
         LoggerMgr.getMainLogger().logErr(1, e);
      }
      setTransientMessage(MsgMgr.dmh5360e());
   }
}
