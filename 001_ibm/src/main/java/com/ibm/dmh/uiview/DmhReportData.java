/*
 * Builds the component summary table as a DmhResultSetArray of HTML strings, with one row per
 * component type in a group. getExploreComponentsTable always fills a description column. It adds
 * a total column only when asked for totals, and a search column only when the request's scope is
 * active. Any cell may become a link to the component's summary or details page, and
 * escapeAttribute fits those URLs inside a quoted href. main only checks the command line for a
 * memberId option.
 */
package com.ibm.dmh.uiview;

import com.ibm.dmh.model.DmhComponentGroup;
import com.ibm.dmh.model.DmhComponentType;
import com.ibm.dmh.model.DmhIHTMLLink;
import com.ibm.dmh.model.DmhMetaComponent;
import com.ibm.dmh.model.DmhModel;
import com.ibm.dmh.model.DmhResultSet;
import com.ibm.dmh.model.DmhResultSetArray;
import com.ibm.dmh.util.DmhCommandLine;
import com.ibm.dmh.util.DmhLog;
import com.ibm.dmh.util.DmhMessageText;
import com.ibm.dmh.util.DmhRequest;

import java.util.Iterator;
import java.util.List;

/**
* This is a common utility class that performs common reporting functions.<P>
 */
public class DmhReportData {
   static final String copyright =
         "Licensed Material - Property of Acme Software\n" +
         "5655-D92\n" +
         "(C) Copyright Acme Software 2000, 2001\n" +
         "The source code for this program is not published or otherwise\n" +
         "divested of its trade secrets, irrespective of what has been\n" +
         "deposited with the U.S. Copyright Office.";

   public static void main(String args[]) {
      try {
         DmhCommandLine cmdLine = new DmhCommandLine(args);
         // validate returns null when every listed option is present; otherwise the returned text
         // names what is missing and is printed.
         String err = cmdLine.validate(null, "memberId");
         if (err != null) {
            System.out.println("The following option(s) must be specified: " + err);
         } else {
            cmdLine.getOption("memberId");
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

/**
 * The column set is fixed before any row is added: description, then total if showTotalCounts,
 * then search if the scope is active, so the later setString calls by name only reach columns that
 * exist. Counts come back from DmhMetaComponent as strings, and the n/a message texts are compared
 * against them to decide whether a count gets a link.
 */
public static DmhResultSet getExploreComponentsTable
                      (DmhRequest     dmhRequest, 
                       boolean        showTotalCounts, 
                       DmhComponentGroup group) {

   DmhResultSetArray     list        = null;
   String          value;
   // Localized n/a text; a total count equal to it is not linked unless the type is one of the
   // three always-linked types.
   String              mapmessage  = DmhMessageText.getText("metaComponent_na");

   if (DmhLog.isEnabled) 
   DmhLog.write("DmhReportData",
                    "DmhReportData.getExploreComponentsTable() " +
                    "started dmhRequest=" + dmhRequest +
                    " showTotalCounts=" + showTotalCounts +
                    " group=" + group);

   // An inactive scope leaves out the search column entirely rather than showing empty cells.
   boolean showScopedCounts = dmhRequest.getScope().isActive();
   List compList = DmhComponentGroup.getComponentTypes(group);
   new StringBuffer();

   if (DmhLog.isEnabled) 
      DmhLog.write("#components in group=" + compList.size());

// Define data columns
   list = new DmhResultSetArray();
   list.addColumn("description");
   if (showTotalCounts)  list.addColumn("total");
   if (showScopedCounts) list.addColumn("search");

   // Populate data
   Iterator iter = compList.iterator();
   while (iter.hasNext()) {

       DmhIHTMLLink toolTip = null;
       boolean isLink = false;

       DmhComponentType compType  = (DmhComponentType)iter.next();
       list.addRow();

       // One meta component per type supplies the tooltip, counts and summary URLs for that row.
       DmhMetaComponent mComp = DmhModel.makeMetaComponent(compType);

       // Description column
       isLink = false;
       value = "";
       value += compType.getDescription(dmhRequest);
       toolTip = mComp.getToolTipHelpLink(dmhRequest);
       if (toolTip != null) {
         value += "&nbsp;" + toolTip.toString();
       }

      // Test mode on the explore page prefixes the description with a checkbox whose value is the
      // component type id.
      if ( dmhRequest.getParameter("test") != null
             && dmhRequest.getParameter("pagetype").equals("explore") ) {
          value = "<input type=checkbox name='componenttype' value="
                  + compType.getId()
                  + " unchecked  onClick='updated = true;'>" + value;
        }

       // Components with no unscoped total get their description linked instead, because their
       // total cell is blanked below.
       if (showTotalCounts &&
                   !mComp.supportsUnscopedTotal()) {
            String url = mComp.getSummaryUrlInCountContext(dmhRequest, null, true);
            value = DmhView.makeLink(dmhRequest, url, value);
       }
       // Column 1 is the description column.
       list.setString(1, value);

       // Total column
       if (showTotalCounts) {

           String totalCount = mComp.getScopedCount(dmhRequest, null);

           value = "";
           isLink = false;

           // && binds tighter than ||, so the three listed types are linked even at a count of
           // "0". Any other type is linked only if its count is neither "0" nor the n/a text.
           if (compType == DmhComponentType.CONCATENATION_SET 
               || compType == DmhComponentType.APPLICATION
                || compType == DmhComponentType.PROJECT 
          || !totalCount.equals("0") 
          && !totalCount.equals(mapmessage)) {
              isLink = true;
              value = "<a href=";
              value += mComp.getSummaryUrlInCountContext(dmhRequest, null, false); 
              value += ">";
           }
           value +=  totalCount;
           if (isLink) {
               value += "</a>";
           }
           // This replaces whatever was built above, link included.
           if (!mComp.supportsUnscopedTotal()) {
               value = "&nbsp;";
           }
           list.setString("total", value);
       }
    
       // Scoped count column
       if (showScopedCounts) {
           String scopedCount = mComp.getScopedCount(dmhRequest, dmhRequest.getScope()); 

           value = "";
           isLink = false;
           String componentNa = DmhMessageText.getText("component_na");
	   String metaComponentNa = DmhMessageText.getText("metaComponent_na");

           // A zero count or either n/a message text leaves the count as plain text.
           if (scopedCount.equals("0")
		|| scopedCount.equals(componentNa)
		|| scopedCount.equals(metaComponentNa))
           {
               // Do not show as link
           } else {
               isLink = true;
               value = "<a href=\"";
                // Without an adRmCmpnt parameter, the link is the scoped summary URL with the
                // current annots value carried over. With it, a fresh query string points at the
                // details page for this component type and that adRmCmpnt, keeping the key
                // parameter.
                if (dmhRequest.getParameter("adRmCmpnt") == null 
                    ) 
                {

                  String newURL ="";
                  newURL= mComp.getSummaryUrlInCountContext(dmhRequest, dmhRequest.getScope(), true);

                  newURL= dmhRequest.getDmhUrlBean().modifyUrlParm (newURL
                                                              , "annots=" 
                                                              , dmhRequest.getUrlParameterString("annots"));

                  // The URL lands inside a double-quoted href, so quotes and angle brackets must
                  // become entities.
                  value += escapeAttribute(newURL);
             
                 }
             else {
                 String newURL = "";
                 newURL= dmhRequest.getDmhUrlBean().modifyUrlParm ("", "adRmCmpntType=", mComp.getType().toString());
                 newURL= dmhRequest.getDmhUrlBean().modifyUrlParm (newURL, "adRmCmpnt=", dmhRequest.getParameter("adRmCmpnt"));
                 newURL= dmhRequest.getDmhUrlBean().modifyUrlParm (newURL, "pagetype=", "details" );
                 newURL= dmhRequest.getDmhUrlBean().modifyUrlParm (newURL,"key=", dmhRequest.getUrlParameterString("key"));
                 value += escapeAttribute(newURL);                 
                }
                 value += "\">";
           }
           value += scopedCount;
           if (isLink) {
               value += "</a>";
           }
           list.setString("search", value);
       }
   }

   if (DmhLog.isEnabled) 
      DmhLog.write("Resulting collection has " + list.getRowCount() + " rows.");

    return list;
  }

  /**
   * Returns "" for null. Otherwise it replaces <, >, " and ' with character references and copies
   * every other char, so a"b becomes a&quot;b.
   */
  private static String escapeAttribute(String s) {
     if (s == null) {
        return "";
     }
     StringBuffer sb = new StringBuffer(s.length());
     for (int i = 0; i < s.length(); i++) {
        char c = s.charAt(i);
        switch (c) {
           case '<':  sb.append("&lt;");   break;
           case '>':  sb.append("&gt;");   break;
           case '"':  sb.append("&quot;"); break;
           case '\'': sb.append("&#39;");  break;
           default:   sb.append(c);
        }
     }
     return sb.toString();
  }
}
