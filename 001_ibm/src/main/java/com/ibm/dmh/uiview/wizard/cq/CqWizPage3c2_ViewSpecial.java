/*
 * Builds the wizard page where, for each view column of a query, the user marks whether it has a
 * hyperlink and whether it has a value map. initialize fills per-column flag arrays, either
 * restored from properties when the column names and view flags are unchanged or derived from the
 * LINK_URL and MAP_NAME fields of DMH_CQ_COLUMN. renderPage draws a table of checkboxes from those
 * arrays, plus client-side script that packs the checkbox states into hidden VcHasLinks and
 * VcHasMaps fields. The arrays are parallel and indexed by column position, and initialize must
 * run before renderPage.
 */
package com.ibm.dmh.uiview.wizard.cq;

import com.ibm.dmh.db.DbAdmin;
import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.dmh.msg.MsgMgr;
import com.ibm.dmh.uiview.wizard.DmhWizard;
import com.ibm.dmh.uiview.wizard.DmhWizardPage;
import com.ibm.dmh.util.ArrayUtils;
import com.ibm.wsaa.util.StringUtils;

import java.io.PrintWriter;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;

class CqWizPage3c2_ViewSpecial extends DmhWizardPage {

   public static final String ID = "Page3c2";

   private static String i18n_Instructions;
   private static String i18n_Title;
   private static String i18n_Column_label;
   private static String i18n_Column_type;
   private static String i18n_Has_hyperlink;
   private static String i18n_Has_hyperlink_desc;
   private static String i18n_Has_value_map;
   private static String i18n_Has_value_map_desc;

   static {
      // Loads the page's localized strings once per class; a missing key leaves that string and
      // the later ones null and only prints the stack trace.
      try {
         ResourceBundle rb = ResourceBundle
               .getBundle("com.ibm.dmh.uiview.wizard.cq.CqWiz");
         i18n_Instructions = rb.getString("Page3c2_Instructions");
         i18n_Title = rb.getString("Page3c2_Title");
         i18n_Column_label = rb.getString("Column_label");
         i18n_Column_type = rb.getString("Column_type");
         i18n_Has_hyperlink = rb.getString("Page3c2_Has_hyperlink");
         i18n_Has_hyperlink_desc = rb.getString("Page3c2_Has_hyperlink_desc");
         i18n_Has_value_map = rb.getString("Page3c2_Has_value_map");
         i18n_Has_value_map_desc = rb.getString("Page3c2_Has_value_map_desc");
      } catch (MissingResourceException e) {
         e.printStackTrace();
      }
   }

   /**
    * Parallel per-column arrays indexed like the ColNames property; colSqlTypeStrs holds the type
    * text shown in the table's second column.
    */
   String[] colLabels;
   String[] colSqlTypeStrs;
   boolean[] colIsViews;

   /**
    * Per-column flags behind the hyperlink and value map checkboxes, indexed like colLabels.
    */
   boolean[] vcHasLinks;
   boolean[] vcHasMaps;

   /**
    *  CqWizPage3c2_ViewSpecial constructor.
    *  @param wizard    (in) -- The wizard that this page belongs to.
    */
   public CqWizPage3c2_ViewSpecial(DmhWizard wizard) {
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

      // Counts all columns, not only views, so the scripts loop over every column position and the
      // hidden values line up with the server-side arrays.
      int numCols = colLabels.length;

      out.println("<script>");
      // The emitted selectAll sets every enabled checkbox varName0 through varName(numCols-1) to
      // the header box's state. Ids of non-view columns have no element and are skipped by the
      // null check, and the hidden field is refreshed afterwards.
      out.println("	function selectAll(varName, cb) {");
      out.println("		for (var i = 0; i < " + numCols + "; i++) {");
      out.println("			var x = document.getElementById(varName+i);");
      out.println("			if (x != null && x.checked != cb.checked && ! x.disabled) x.checked = cb.checked;");
      out.println("		}");
      out.println("		updateVar(varName);");
      out.println("	}");
      // The emitted updateVar writes one entry per column position into the element with id
      // varName. A checkbox gives 'true' or 'false', a text box its text, and a missing or
      // disabled element an empty entry, all joined with commas. For three columns where only the
      // first is a view and is checked, the value is 'true,,'.
      out.println("	function updateVar(varName) {");
      out.println("		var a = new Array;");
      out.println("		for (var i = 0; i < " + numCols + "; i++) {");
      out.println("			var x = document.getElementById(varName+i);");
      out.println("			if (x != null && ! x.disabled) {");
      // The Java literal emits two backslashes into the script, which the JavaScript string
      // literal reduces to one, so each comma inside a text value is sent as backslash-comma and
      // is not read as a separator.
      out.println("				if (x.type == 'text') a[i] = x.value.replace(/,/g,'\\\\,');");
      out.println("				if (x.type == 'checkbox') a[i] = x.checked ? 'true' : 'false';");
      out.println("			} else ");
      out.println("				a[i] = '';");
      out.println("		}	");
      out.println("		document.getElementById(varName).value = a.join(',')");
      out.println("	}");
      out.println("</script>");

      out.println("<p>");
      out.println("	<b>" + i18n_Has_hyperlink + ":</b> "
            + i18n_Has_hyperlink_desc + "<br>");
      out.println("	<b>" + i18n_Has_value_map + ":</b> "
            + i18n_Has_value_map_desc + "<br>");
      out.println("</p>");

      // Starts at 1 because the header cells below emit the labels for VcHasLinks0 and VcHasMaps0
      // with their visible text.
      for (int i = 1; i < colLabels.length; ++i) {
         out.println(getLabelTag(("VcHasLinks" + i), ""));
         out.println(getLabelTag(("VcHasMaps" + i), ""));
      }
      out.println("<table border='1'>");
      out.println("	<tbody>");
      out.println("		<tr>");
      out.println("			<th class='column_heading'>" + i18n_Column_label
            + "</th>");
      out.println("			<th class='column_heading'>" + i18n_Column_type
            + "</th>");
      // The header checkbox starts checked when CqWiz.isAllCbChecked reports so for the hyperlink
      // flags and view mask; it only drives selectAll and has no id of its own.
      out.println("			<th class='column_heading'>"
            + getLabelTag("VcHasLinks0", i18n_Has_hyperlink)
            + "<br><input type='checkbox' onclick='selectAll(\"VcHasLinks\", this)' "
            + (CqWiz.isAllCbChecked(vcHasLinks, colIsViews) ? "checked" : "")
            + "></th>");
      out.println("			<th class='column_heading'>"
            + getLabelTag("VcHasMaps0", i18n_Has_value_map)
            + "<br><input type='checkbox' onclick='selectAll(\"VcHasMaps\", this)' "
            + (CqWiz.isAllCbChecked(vcHasMaps, colIsViews) ? "checked" : "")
            + "></th>");
      out.println("		</tr>");
      // Rows appear only for view columns, but checkbox ids use the full column index i, matching
      // the positions updateVar walks.
      for (int i = 0; i < colLabels.length; ++i) {
         if (colIsViews[i]) {
            out.println("     <tr>");
            out.println("			<td>" + StringUtils.toValidXml(colLabels[i])
                  + "</td>");
            out.println("			<td>"
                  + StringUtils.toValidXml(colSqlTypeStrs[i]) + "</td>");
            out
                  .println("			<td align='center'><input type='checkbox' id='VcHasLinks"
                        + i
                        + "' onchange='updateVar(\"VcHasLinks\")' "
                        + (vcHasLinks[i] ? "checked" : "") + "></td>");
            out
                  .println("			<td align='center'><input type='checkbox' id='VcHasMaps"
                        + i
                        + "' onchange='updateVar(\"VcHasMaps\")' "
                        + (vcHasMaps[i] ? "checked" : "") + "></td>");
            out.println("		</tr>");
         }
      }
      out.println("	</tbody>");
      out.println("</table>");
      // The name attributes make these hidden fields part of the submitted form, carrying the
      // comma lists built by updateVar.
      out.println("<input type='hidden' id='VcHasLinks' name='VcHasLinks'>");
      out.println("<input type='hidden' id='VcHasMaps' name='VcHasMaps'>");
      // Filling both hidden fields on load means a submit without any click still sends the
      // initial flag states.
      out.println("<script>");
      out.println(" 	updateVar('VcHasLinks');");
      out.println(" 	updateVar('VcHasMaps');");
      out.println("</script>");

   }

   /**
    *  This routine performs the required initialization of the wizard page.
    */
   public void initialize() {
      // Compute initialization values

      colLabels = StringUtils.split(getProperty("ColLabels"), ',', true, true);
      colSqlTypeStrs = StringUtils.split(getProperty("ColSqlTypeStrs"), ',',
            true, true);
      colIsViews = ArrayUtils.getBooleans(StringUtils.split(getProperty("ColIsViews"), ',', true, true));
      // Flag arrays are sized from colLabels but filled by the index of ColNames below, so both
      // properties are expected to hold the same number of entries.
      vcHasLinks = new boolean[colLabels.length];
      vcHasMaps = new boolean[colLabels.length];

      String initializedFor = getProperty("Page3c2_InitializedFor");
      // Same key format as the view definition page, ColNames and ColIsViews joined with a bar,
      // tracked in this page's own marker property so each page resets independently.
      String currentKey = getProperty("ColNames") + "|" + getProperty("ColIsViews");

      if (initializedFor.equals(currentKey)) {
         // re-retrieve computed values from properties
         vcHasLinks = ArrayUtils.getBooleans(StringUtils.split(
               getProperty("VcHasLinks"), ',', true, true));
         vcHasMaps = ArrayUtils.getBooleans(StringUtils.split(
               getProperty("VcHasMaps"), ',', true, true));
         return;
      }

      // reset initialization values

      setProperty("Page3c2_InitializedFor", currentKey);
      Statement st = null;
      ResultSet rs = null;
      String sql = null;
      String DMH = DbAdmin.getSchemaName();

      // Flags default to false; with an Id of 0 no query runs and every column stays unmarked.
      Arrays.fill(vcHasLinks, false);
      Arrays.fill(vcHasMaps, false);

      try {
         int cqId = getPropertyInt("Id", 0);
         st = DbAdmin.getStatement();
         String[] colNames = StringUtils.split(getProperty("ColNames"), ',',
               true, true);

         if (cqId != 0) {
            for (int i = 0; i < colNames.length; ++i) {
               // One query per column with single quotes in the name doubled for the SQL literal.
               // A non-empty LINK_URL or MAP_NAME turns the matching flag on, and a column with no
               // row keeps false.
               sql = "select LINK_URL,MAP_NAME from " + DMH + ".DMH_CQ_COLUMN "
                     + "where CQ_ID=" + cqId + " and NAME='" + colNames[i].replace("'", "''")
                     + "'";
               rs = st.executeQuery(sql);
               if (rs.next()) {
                  vcHasLinks[i] = ! rs.getString(1).equals("");
                  vcHasMaps[i] = ! rs.getString(2).equals("");
               }
               rs.close();
            }
         }
         // Unlike VcDefViewSeqs on the other page, these results are written through
         // setPropertyIfNotSet rather than setProperty.
         setPropertyIfNotSet("VcHasLinks", StringUtils.join(ArrayUtils.getStrings(vcHasLinks), ',', true) );
         setPropertyIfNotSet("VcHasMaps", StringUtils.join(ArrayUtils.getStrings(vcHasMaps), ',', true) );
      } catch (Exception e) {
         // On any failure the SQL text being run goes into the transient message and the error is
         // logged; the finally block closes the statement and result set either way.
         setTransientMessage(MsgMgr.dmh5355e(sql));
         LoggerMgr.getMainLogger().logErr(1, e);
      } finally {
         DbAdmin.close(st, rs);
      }
   }

} // end class CqWizPage3c2_ViewSpecial
