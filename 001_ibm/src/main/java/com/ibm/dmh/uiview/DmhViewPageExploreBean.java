package com.ibm.dmh.uiview;

import com.ibm.dmh.dataobj.DataObjectException;
import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.dmh.model.DmhHTMLLinkManager;
import com.ibm.dmh.model2.AssetType;
import com.ibm.dmh.util.DmhLog;
import com.ibm.dmh.util.DmhMessageText;
import com.ibm.dmh.util.DmhRequest;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;

//----------------------------------------------------------------
// Explore bean for the home page tag library
//----------------------------------------------------------------
public class DmhViewPageExploreBean {

   public DmhViewPageExploreBean() {
   }

   //----------------------------------------------------------------
   // Render counts of mainframe assets associated with home page
   //----------------------------------------------------------------
   public void renderCounts(DmhRequest dmhRequest, PrintWriter out) {
      try {
         DmhViewComponentCounts counts = new DmhViewComponentCounts(dmhRequest);
         counts.renderMVSAssets(out, true);
      } catch (Exception e) {
         DmhLog.writeAlways("Rendering counts from bean",e);
         StringWriter trace = new StringWriter();
         e.printStackTrace(new PrintWriter(trace, true));
         out.print(DmhView.toXMLSafeString(trace.toString()));
      }
   }

   //----------------------------------------------------------------
   // Render the explore page title
   //----------------------------------------------------------------
   public void renderPageTitle(DmhRequest dmhRequest, PrintWriter out) {
      out.print(getPageTitle());
   }

   public String getPageTitle() {
   	  return DmhView.toXMLSafeString(
         DmhMessageText.getText("viewPageExploreBean_pageTitle"));
   }

   public String getWindowTitle() {
      String title = null;
      try {
         title=getPageTitle();
      }
      catch (Throwable t) {}
      return title;
   }

   //----------------------------------------------------------------
   // Render the search instructions for the explore page
   //----------------------------------------------------------------
   public void renderSearchInst(DmhRequest dmhRequest, PrintWriter out) {
      out.print("<p>");
      out.print(DmhMessageText.getText("viewSearchForm_useasterisk"));
      out.println("</p>");
   }

   //----------------------------------------------------------------
   // Render the first level explore actions, including the basic
   // actions that always appear and the home page actions
   //----------------------------------------------------------------
   public void renderActions(DmhRequest dmhRequest, PrintWriter out) {
      String[] actions = { };    // No anchors actions now
      DmhViewActionsList actionsList = new DmhViewActionsList();
      // Add the anchor links (if any)
      actionsList.addAnchorLinks(actions);
      // Add links for site/image-specific home page queries
      // prior to rendering
      try {
         ArrayList links = DmhHTMLLinkManager.getHomePageLinks(
           AssetType.lookup("ExploreMvsAssets").id.intValue());
         actionsList.addHTMLLinks(links);
      } catch (DataObjectException e) {
         LoggerMgr.getMainLogger().logErr(1, e);
      }
      // Render actions list
      actionsList.render(out);
   }

}
