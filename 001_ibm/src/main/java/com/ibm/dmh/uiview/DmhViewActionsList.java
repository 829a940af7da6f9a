/*
 * Gathers action links from anchor strings, diagram beans and ready-made link objects into one
 * list, then renders them as a drop-down of actions. The render method adds a bookmark link and
 * sorts the list. It then writes a hidden anchor for each link, before the select element whose
 * options refer to those anchors by id, and finally wraps the select in a one-row labelled table.
 */
package com.ibm.dmh.uiview;

import com.ibm.dmh.graph.DmhDiagramBean;
import com.ibm.dmh.model.DmhHTMLLink;
import com.ibm.dmh.model.DmhHTMLLinkManager;
import com.ibm.dmh.model.DmhIHTMLLink;
import com.ibm.dmh.util.DmhMessageText;
import com.ibm.wsaa.util.ConfigMgr;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

public class DmhViewActionsList {
  /**
   * Holds the links that render casts to DmhIHTMLLink; the add methods and render all append to
   * it.
   */
  ArrayList links = new ArrayList();
  
  /**
   * A null array and null entries are skipped, and any anchor that parses to a null or empty URL
   * is left out.
   */
  public void addAnchorLinks(String[] anchors) {
    if (anchors != null) {
      for (int i=0; i<anchors.length; ++i) {
        if (anchors[i] != null) {
    	  DmhHTMLLink link = new DmhHTMLLink(anchors[i]);
    	  // Skip links without a URL
    	  if (link.getURL() != null && link.getURL().length() > 0)
    		links.add(link);
        }
  	  }
    }
  }

  /**
   * Only beans with a non-empty details URL add their details link; the order they arrive in does
   * not matter, since render sorts the list.
   */
  public void addDiagramBeanLinks(Set diagramBeans) {
    if (diagramBeans != null) {
      Iterator ii = diagramBeans.iterator();
      while (ii.hasNext()) {
        DmhDiagramBean bean = (DmhDiagramBean)ii.next();
        if (bean.getDetailsURL() != null && bean.getDetailsURL().length() > 0) 
        	links.add(bean.getDetailsLink());
      }
    }
  }
  
  /**
   * htmlLinks must not be null, because ArrayList.addAll throws NullPointerException on null.
   */
  public void addHTMLLinks(ArrayList htmlLinks) {
  	links.addAll(htmlLinks);
  }
  
  public int size() {
    return links.size();
  }
  
  public void render(PrintWriter out) {
    String headerText = DmhMessageText.getText("viewPageDetails_actions");
    String bookmarkText = DmhMessageText.getText("view_bookmarkThisPage");
    String bmURL = ConfigMgr.get("Urls.BookmarkWizard");
    // The target is not "_self", so this yields a javascript: URL that opens a window named
    // "bookmark" at 493 by 545.
    bmURL = DmhView.makeDialogURL(bmURL, "bookmark", "scrollbars=yes,resizable=yes,width=493,height=545");
    DmhHTMLLink bmLink = new DmhHTMLLink(bookmarkText, bmURL);
    links.add(bmLink);
    DmhHTMLLinkManager.sort(links);
    
    DmhViewSelectList list = new DmhViewSelectList();
    list.setId("actions");
    list.setCSSClass(null);
    // The prompt option sits at index 0 with an empty value, so no hidden link answers to it.
    list.addTextAndValue(DmhMessageText.getText("view_selectAnAction"), "");
    list.setProperty("isNoFocus", "true"); // prevents actions list from capturing focus on page load
    
    Iterator ii = links.iterator();
    // Numbering starts at 1, so the first action option, right after the prompt, refers to
    // hiddenLink1.
    int i = 1;
    while (ii.hasNext()) {
      DmhIHTMLLink aLink = (DmhIHTMLLink)ii.next();
      aLink.setCSSClass("actions_link");
      aLink.getLinkText();
      //
      // Show the link text in the drop-down; the option value
      // refers to the hidden link written below.
      //
      list.addTextAndValue(aLink.getLinkText(), "hiddenLink" + i);
      
      // Hide the link...
      out.print("<a style=\"display: none;\"");
      out.print(" id=\"hiddenLink" + i + "\"");
      out.print(" href=\"" + aLink.getURL() + "\"");
      if (aLink.getOnClick() != null && aLink.getOnClick().length() > 0) 
        out.print(" onClick=\"" + aLink.getOnClick() + "\"");
      if (aLink.getTarget() != null && aLink.getTarget().length() > 0) 
        out.print(" target=\"" + aLink.getTarget() + "\"");        
      out.print(">");
      if (aLink.getLinkText() != null && aLink.getLinkText().length() > 0) 
      	out.print(aLink.getLinkText());
      out.println("</a>");               
      ++i;
    }
    list.setDisabled(false);
    // Setting selectedIndex back to 0 after each choice shows the prompt again, so the same action
    // can be picked twice in a row.
    list.setOnChange("selectAction(this); this.selectedIndex = 0;");
    
    out.println("<table cellspacing=\"0\" cellpadding=\"3\" width=\"100%\" border=\"0\">");
      out.println("<tr>");
    	out.println("<th nowrap style=\"text-align: right;\" class=\"actions_label\"><label for=\"actions\">" + headerText + "</label></th>");
    	out.println("<th>");
    	  out.println(list.toString());
    	out.println("</th>");      
      out.println("</tr>");
    out.println("</table>");
  }
}
