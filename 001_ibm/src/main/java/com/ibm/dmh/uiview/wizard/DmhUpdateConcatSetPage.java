package com.ibm.dmh.uiview.wizard;

import com.ibm.dmh.model.DmhComponentConcatenationSet;
import com.ibm.dmh.model.DmhDatabase;
import com.ibm.dmh.model.DmhMetaComponentLibrary;
import com.ibm.dmh.model.DmhResultSet;
import com.ibm.dmh.model.DmhSqlQuery;
import com.ibm.dmh.msg.MsgMgr;
import com.ibm.dmh.msg.WsaaRuntimeException;
import com.ibm.dmh.uiview.DmhView;
import com.ibm.dmh.uiview.DmhViewSelectList;
import com.ibm.dmh.util.DmhMessageText;
import com.ibm.dmh.util.DmhURL;

import java.io.PrintWriter;
import java.util.Set;

/**
 * The page that allows the user to add and remove volumes and directories
 * from a concatenation set.
 */
class DmhUpdateConcatSetPage extends DmhInventoryWizardPage
{
   static final String copyright =
      "Licensed Material - Property of Sample Vendor\n" +
      "5655-D92\n" +
      "(C) Copyright Sample Vendor Inc. 2000, 2001\n" +
      "The source code for this program is not published or otherwise\n" +
      "divested of its trade secrets, irrespective of what has been\n" +
      "deposited with the U.S. Copyright Office.";

   public static final String ID = "updateConcat";

   /**
    * Initialize the page size and the update flag.
    */
   DmhUpdateConcatSetPage(DmhWizard wizard) {
      super(wizard);

      setPageSize(620, 615);

      // This writes back the stored value, defaulting to 0, so updatedConcatSet always has a value
      // from construction on.
      setProperty("updatedConcatSet", String.valueOf(getPropertyInt("updatedConcatSet", 0)));
   }

   /**
    * Add the property names to the list of items.
    *
    * @param propertyNames  Set of property names
    */
   public void addPropertyNames(Set propertyNames)
   {
      propertyNames.add("newConcatSetId");
      propertyNames.add("updatedConcatSet");
   }

   /**
    * Return the HTML for a button that calls the Add Containers page.
    * The page opens in a dialog.
    *
    * @param buttonText  Text to use for the button
    * @return HTML for add containers button
    */
   public String getAddContainersButton(String buttonText)
   {
      // Make the URL for the add containers page
      String url = getAddContainersURL();
      // The add containers page opens in a window named AddContainers.
      url = DmhView.makeDialogURL(url, "AddContainers", "scrollbars=yes,resizable=yes");

      // Render a button to add concatenation containers
      String addonClick = " onClick=\"" + url + "\"";
      String button =
         "<input type=\"button\" style=\"width: 75;\" class=\"button\" " +
         "value=\"" + buttonText + "\"" + addonClick + ">";
      
      // Return the button
      return button;
   }

   /**
    * Get the URL for the Add Containers page.
    *
    * @return URL for the add containers page
    */
   public String getAddContainersURL()
   {
      // The dialog page is reached through the set's details URL, with dialog=1 and the site,
      // which may be -1.
      DmhURL url = new DmhURL(getConcatenationSet().getDetailsUrl());
      url.addQueryItem("pagetype", "DmhAddContainers");
      url.addQueryItem("dialog", "1");
      url.addQueryItem("site", String.valueOf(getSite()));
      return url.toString();
   }

	DmhComponentConcatenationSet concatSet = null;

	/**
	 * Return the concatenation for this page.
	 *
	 * @return DmhComponentConcatenationSet
	 */
   protected DmhComponentConcatenationSet getConcatenationSet()
   {
      int concatSetId = getPropertyInt("newConcatSetId", 0);
      // The set is built once per page instance and then reused. It stays null while
      // newConcatSetId is 0, and the callers here dereference the result, so that property must be
      // set before rendering.
      if (concatSet == null && concatSetId != 0)
         concatSet = new DmhComponentConcatenationSet(getRequest(), concatSetId);
      return concatSet;
   }

   /**
    * Return the direction to go when the page is finished.
    * Overrides the default method in DmhWizardPage.
    *
    * @return String containing the name of a wizard direction
    */
   protected String getDefaultDirection()
   {
      // Stay on the same page by default
      return "SAME";
   }

   /**
    * Return the page identifier for this page.  This is used by the
    * wizard to reference wizard pages.  It can't have spaces.
    *
    * @return String page identifier
    */
   public String getID()
   {
      // This must match ID and the id passed to getPageIndex in getNextPageId.
      return "updateConcat";
   }

   /**
    * Return the instructions for the page.
    */
   public String getInstructions()
   {
      String link = getConcatenationSet().getDetailsLink("_blank");
      return DmhMessageText.getText("inventoryBean_subtitle_updateConcat", link);
   }

   /**
    * Get the next page when the next button is pressed.
    * Overrides the default method in DmhWizardPage.  The next button
    * goes to the page two positions before this page.
    *
    * @return String id of the next page
    */
   protected String getNextPageId(String direction)
   {
      String nextPageId = super.getNextPageId(direction);
      // NEXT jumps to the page two positions before this one. If this page is at index 5, it goes
      // to the page at index 3. Other directions keep the superclass result.
      if (direction.equals("NEXT"))
         nextPageId = getPageId(getPageIndex("updateConcat")-2);
      return nextPageId;
   }

   /**
    * Get the site selected for display.
    *
    * @return site identifier
    */
   private int getSite() {
      // This is -1 outside the inventory wizard, or when the site property is unset.
      int siteId = -1;
      if (getWizard().getWizardType().equals("inventory")) {
         siteId = getPropertyInt("site", -1);
      }
      return siteId;
   }

   private Boolean changed = null;

   /**
    * Check if the concatenation set has changed as a result of the
    * last command (if any).
    */
   protected boolean isChanged() {
      // The result is cached, so the add or remove command in the URL runs at most once per page
      // instance, however often this is called. When both parameters are present, "add" wins and
      // "remove" is ignored.
      if (changed == null) {
         changed = Boolean.FALSE;
         int containerId = getRequest().getUrlParameterInt("add");
         if (containerId != 0) {
            try {
               getConcatenationSet().addContainer(containerId);
               changed = Boolean.TRUE;
            }
            catch (WsaaRuntimeException ex) {
               // A failed add leaves changed false and resets updatedConcatSet to 0, so
               // processForSame does not show the "updated" message after an error.
               setErrorMessage(ex.getWsaaMessage());
               setProperty("updatedConcatSet", "0");
            }
         }
         else {
            containerId = getRequest().getUrlParameterInt("remove");
            if (containerId != 0) {
               // Unlike add, a failure here is not caught and propagates to the caller.
               getConcatenationSet().removeContainer(containerId);
               changed = Boolean.TRUE;

            }
         }
      }
      return changed;
   }

   /**
    * Check if the page is a subpage.
    *
    * @return true if this is a subpage; otherwise, false
    */
   protected boolean isSubpage() {
      boolean subPage = false;
      // This page counts as a subpage only in the inventory and defaultConcat wizards.
      if (getWizard().getWizardType().equals("inventory")
      || getWizard().getWizardType().equals("defaultConcat"))
         subPage = true;
      return subPage;
   }

   /*==============================================================*/
   /* Server processing                                            */
   /*==============================================================*/

   /**
    * Process the page.
    */
   protected void processForSame()
   {
      // Determine if an action command was made that caused the set to change
      if (isChanged()) {
         // Once updatedConcatSet is 1, the message repeats on every later same-page submit. It
         // stops only when a failed add resets the property to 0.
         getWizard().setDatabaseUpdated(true);
         setProperty("updatedConcatSet", "1");
      }

      // Show a message if the concatenation set was updated
      if (getPropertyInt("updatedConcatSet", 0) == 1)
         setTransientMessage(MsgMgr.dmh5172i());
   }

   /*==============================================================*/
   /* HTML rendering                                               */
   /*==============================================================*/

   /**
    * Render the add/remove button.
    *
    * @param out  Output writer for HTML
    * @param action  Name of the action
    */
   protected void renderContainers(PrintWriter out, String action)
   {
      // Render the new button
      String newText = DmhMessageText.getText("inventoryBean_new");
      String newButton = getAddContainersButton(newText);
      
      // Render the view button
      String viewText = DmhMessageText.getText("inventoryBean_view");
      String viewURL = "DmhPageServlet?pagetype=details&cmpntType=23";
      viewURL = getRequest().getDmhUrlBean().renderServletUrl(viewURL);
      DmhURL tempURL = new DmhURL(viewURL);
      // Any existing key is dropped and "&key=" is left at the end, so viewContainer appends the
      // selected option value to it. For example, "...&key=" becomes "...&key=42".
      tempURL.removeQueryItem("key");
      viewURL = tempURL.toString() + "&key=";
      String viewButton =
         "<input type=\"button\" style=\"width: 75;\" class=\"button\" " +
         "onClick=\"viewContainer(document.getElementById('" + action + "Cnrs'),'" + viewURL + "');\" " +
         "value=\"" + viewText + "\">";
      
      // Build the URL parameters to add or remove containers
      DmhURL url = DmhURL.getRequestURL();
      // Earlier add or remove values are stripped so that the action parameter appears only once
      // at the end of the URL.
      url.removeQueryItem("add");
      url.removeQueryItem("remove");
      String addRemoveURL = url.toString() + "&" + action + "=";

      // Render a button to add or remove concatenation containers
      String addRemoveText = DmhMessageText.getText("inventoryBean_" + action);
      String addRemoveButton =
         "<input type=\"button\" style=\"width: 75;\" class=\"button\" " +
         "onClick=\"executeContainerAction(document.getElementById('" + action + "Cnrs')," +
         "document.forms[0]." + action + ");\" " +
         "value=\"" + addRemoveText + "\">";

      // Render a field to contain the add or remove action (id value)
      out.println("<input type=\"hidden\" name=\"" + action + "\" value=\"0\"/>");

      // Render a table with the list box and buttons
      out.println("<table width=\"100%\" cellpadding=0 cellspacing=0>");
      out.println(" <tr>");
      
      // Render the list box
      out.println("  <td width=\"1\">");
      renderContainersList(out, action);
      out.println("  </td>");

      // Render the button column
      out.println("  <td width=\"1\" height=\"100%\">");
      out.println("   <table height=\"100%\">");
      
      // Render the add/remove button
      out.println("    <tr>");
      out.println("     <td valign=top height=\"1\">");
      out.println(addRemoveButton);
      out.println("     </td>");
      out.println("    </tr>");
      
      // Render the view button
      out.println("    <tr>");
      out.println("     <td valign=top height=\"1\">");
      out.println(viewButton);
      out.println("     </td>");
      out.println("    </tr>");
      
      // Render the new button
      out.println("    <tr>");
      out.println("     <td valign=bottom>");
      // The "new" button appears only beside the remove list, in the bottom cell of the button
      // column.
      if (action.equals("remove"))  // Only render for the remove list
      out.println(newButton);
      out.println("     </td>");
      out.println("    </tr>");
      
      out.println("   </table>");
      out.println("  </td>");

      // Render space (last column)
      out.println("  <td>");
      out.println("   &nbsp;");
      out.println("  </td>");
      
      out.println(" </tr>");
      out.println("</table>");
   }

   /**
    * Render the list of LIBRARY containers.
    *
    * @param out  Output writer for HTML
    * @param action  Name of the action (i.e., "add" or "remove")
    */
   protected void renderContainersList(PrintWriter out, String action)
   {
      // Modify the list of LIBRARY containers based on the action
      DmhSqlQuery mod = null;
      // The add list shows PDS, NTFS and PAN containers not yet in this set. The remove list shows
      // the current members, ordered by lic.sequence.
      if (action.equals("add"))
      {
         // Include LIBRARY containers that are not assigned to this concatenation set
         mod = new DmhSqlQuery(", lib.container_name, lib.container_type_cd, site.site_id, site.name AS site_name ",
                          ", $(SCHEMA).dmh_site site ",
                          " and lib.container_type_cd in ('PDS', " +
                          "'NTFS', " +
                          "'PAN') " +
                          "and lib.container_id not in " +
                          "(select lic.library_id FROM $(SCHEMA).dmh_libincl_concat lic " +
                          "WHERE lic.concat_set_id = " + getConcatenationSet().getKey().toString() + ") " +
                          "AND lib.site_id = site.site_id",
                          "", "");
      }
      else
      {
         // Include LIBRARY containers that are currently assigned to this concatenation set
         mod = new DmhSqlQuery(", lib.container_name, lib.container_type_cd, site.site_id, site.name AS site_name ",
                          ", $(SCHEMA).dmh_libincl_concat lic, " +
                          "$(SCHEMA).dmh_site site ",
                          " and lic.concat_set_id = " + getConcatenationSet().getKey().getId() + " " +
                          "AND lic.library_id = lib.container_id  AND lib.site_id = site.site_id",
                          "", " lic.sequence ");
      }

      // Query rows from the LIBRARY table
      DmhViewSelectList list = new DmhViewSelectList("" + action + "Cnrs");
      DmhMetaComponentLibrary mc = new DmhMetaComponentLibrary();
      mc.setQueryModifier(mod);
      String sql = mc.getQueryScoped(getRequest(), getRequest().getScope());
      DmhResultSet rs = DmhDatabase.executeQuery(sql);
      rs.setAutoTrim(true);

      // Add the volumes and directories to the list box
      int panResMgrId = DmhMetaComponentLibrary.getResourceManagerId("PAN");
      // The site suffix is added only when there is more than one site. The type suffix is added
      // whenever a PAN resource manager id exists, giving for example "NAME @ SITE (PDS)".
      boolean isMultiSite = DmhChooseSitePage.getSiteCount() > 1;
      boolean first = true;
      while (rs.next())
      {
         String id = rs.getString("container_id");
         String name = rs.getString("container_name");
         String typeCode = rs.getString("container_type_cd");
         if (isMultiSite)
            name += " @ " + rs.getString("site_name");
         if (panResMgrId != -1)
            name += " (" + typeCode + ")";
         list.addTextAndValue(name, id);
         // The first row is preselected so the buttons act without an explicit choice. An empty
         // result leaves nothing selected.
         if (first)
            list.setSelectedText(name);
         first = false;
      }
      rs.close();

      // Set the id of the list box
      list.setId("" + action + "Cnrs");

      // Determine the size of the list box
      int rows = rs.getRowCount();
      if (action.equals("add"))
         rows = 9;
      else
         rows = 6;
      list.setSize(rows);

      // Set the width of the list box
      list.setWidth(400);
      
      // Render the list box
      out.println(list);
   }

   /**
    * Render the FINISH button
    * Overrides the default button in WizardPage class.
    *
    * @param out  Output writer for HTML
    */
   protected void renderFinishButton(PrintWriter out)
   {
      // Get the text for the finish button
      String buttonText = getFinishButtonText();
      
      // Make the URL for submitting the page
      String url = "document.forms[0].action = '" + getWizard().getCurrentURL() + "';";
      
      // Make the action for closing the dialog (if applicable)
      String close = "";
      // The dialog is refreshed and closed only from the wizard's last page. Otherwise the form is
      // simply submitted with NEXT.
      if (getCurrentPageId().equals(getWizard().getLastPageId()))
         close = " refreshParent(); self.close();";

		// Render the "finish" button for the wizard page
		out.println("<input type=\"submit\" class=\"button\" " +
		            "name=\"finish\" value=\"" + buttonText + "\" " +
		            "onClick=\"" + url + " " +
		            "document.forms[0].direction.value='NEXT'; " +
		            "document.forms[0].nextpage.value='" + getNextPageId("NEXT") + "'; " +
		            "document.forms[0].currentpage.value='" + getCurrentPageId() + "'; " +
		            "document.forms[0].finished.value='1';" +
		            close + "\">");
   }

   /**
    * Render the JavaScript for this page.
    *
    * @param out  Output writer for HTML
    */
   protected void renderJavaScript(PrintWriter out)
   {

      // Render common JavaScript
      super.renderJavaScript(out);

      // Start the JavaScript
      out.println("<SCRIPT LANGUAGE=\"JavaScript\">");

      // Method to open a new window and show the container details
      out.println("// Open a new window and show the container details");
      out.println("function viewContainer(list, url) {");
      // With nothing selected, which happens when the query returned no rows, the button does
      // nothing.
      out.println("  if (list.selectedIndex < 0) return false;");
      out.println("  var id = list.options[list.selectedIndex].value;");
      out.println("  url += id;");
      out.println("  var w = window.open(url, '_blank');");
      out.println("  w.focus();");
      out.println("}");

      // Method to execute the add/remove button
      out.println("// Execute the add/remove button");
      out.println("function executeContainerAction(list, field) {");
      out.println("  if (list.selectedIndex < 0) return false;");
      out.println("  var id = list.options[list.selectedIndex].value;");
      // The hidden field named after the action carries the selected id to the server, where
      // isChanged reads it. Its rendered default of "0" means no action.
      out.println("  field.value = id;  // Set add/remove to id");
      out.println("  document.forms[0].submit();");
      out.println("}");

      // Close the JavaScript
      out.println("</SCRIPT>");
   }

   /**
    * Render the page HTML.
    *
    * @param out  Output writer for HTML
    */
   protected void renderPage(PrintWriter out)
   {
      // Reset the target frame for subsequent javascript
      DmhView.setTargetFrame(getRequest(), "_blank");
      
      // Render the current volumes and directories
      String action = "remove";
      // The label target matches the list box id set in renderContainersList, such as
      // "removeCnrs".
      out.print("<label for=\"" + action + "Cnrs\" class=\"wiz_input_text\">");
      out.print(DmhMessageText.getText("inventoryBean_updateConcat_" + action + "_instructions"));
      out.println("</label>");
      out.println("<br><br>");
      renderContainers(out, action);

      // Render a separator bar
      out.println("<hr>");

      // Render the volumes and directories to add
      action = "add";
      out.print("<label for=\"" + action + "Cnrs\" class=\"wiz_input_text\">");
      out.println(DmhMessageText.getText("inventoryBean_updateConcat_" + action + "_instructions"));
      out.println("</label>");
      out.println("<br><br>");
      renderContainers(out, action);
   }

}
