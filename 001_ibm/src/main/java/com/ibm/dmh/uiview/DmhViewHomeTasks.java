/*
 * Renders the home page task list as nested HTML tables with collapsible sections, using the item
 * tree that DmhViewHomeTasksConfig loads and sorts. renderTasks writes the inline JavaScript
 * helpers first, then the outer panel, then calls renderItem for each top-level item with ids
 * ITEM_0, ITEM_1 and so on. renderItem recurses into child items and appends "_" plus the child
 * index to the id, so each nested row id starts with its ancestors' ids; the script's indexOf
 * prefix checks depend on this. Collapse state lives only in the inline display style of the row
 * whose id is the item id, and the arrow image's id is that id plus "_img".
 */
package com.ibm.dmh.uiview;

import com.ibm.dmh.model.DmhHTMLLink;
import com.ibm.dmh.msg.WsaaException;
import com.ibm.dmh.msg.WsaaRuntimeException;
import com.ibm.dmh.util.DmhHelp;
import com.ibm.dmh.util.DmhLog;
import com.ibm.dmh.util.DmhMessageText;
import com.ibm.dmh.util.DmhRequest;

import java.io.PrintWriter;
import java.util.Iterator;
import java.util.List;

public class DmhViewHomeTasks {

	/**
	 * Source of indentation for renderItem, which takes level*2+5 characters of it; a tree deep
	 * enough to need more than its length makes substring throw.
	 */
	static final String spaces =
                                                                                                        "                                                                                  ";
	/**
	 * These paths must match the image paths hard-coded in the emitted toggle script, which swaps
	 * between them on click.
	 */
	static final String imageCollapsed = "images/arrow_collapsed.gif";
	static final String imageExpanded = "images/arrow_expanded.gif";
	
	public DmhViewHomeTasks() {
		DmhRequest dmhRequest = DmhRequest.currentRequest();
		
		// A nonzero "test" URL parameter clears the config's loaded flag, so the next config
		// getter parses the XML file again.
		if (dmhRequest != null && dmhRequest.getUrlParameterInt("test") != 0)
			DmhViewHomeTasksConfig.reload();
	}	

	/**
	 * Items with children produce a header row, holding an arrow link and a label link that both
	 * call toggle(id), and a row with id=id that wraps a nested table of children; items without
	 * children produce one row. The indent grows with level: level 1 uses 7 spaces and level 2
	 * uses 9.
	 */
	protected void renderItem(PrintWriter out, DmhViewHomeTasksConfig.Item item, int level, String id)
	{
		String indent = spaces.substring(0, (level*2)+5);
		String className = null;
		
		if (item.hasChildren())
		{
			String alt;
			String style = "";
			// Collapsed items start hidden with display:none, which the script's isExpanded reads
			// as collapsed.
			if (item.isCollapsed())
				style = "display: none;";
			String src = item.isCollapsed() ? imageCollapsed : imageExpanded;
			alt = item.isCollapsed() ?
			              DmhMessageText.getText("component_collapsed") :
			              DmhMessageText.getText("component_expanded");
			alt = DmhView.toXMLSafeString(alt);
			// The toggle script finds the arrow by this id to change its src, alt and title.
			String idAnchor = new StringBuffer().append(id).append("_img").toString();
			String img = new StringBuffer()
			   .append("<img id=\"").append(idAnchor).append("\" border=\"0\" src=\"").append(src).append("\" alt=\"").append(alt).append("\">").toString();
			String bgcolor = item.hasBackgroundColor() ? 
					new StringBuffer().append(" background-color: ").append(item.getBackgroundColor()).append(";").toString() 
					: "";
		  // Only top-level items with children get the section class; nested parents get the
		  // subsection class.
		  className = item.isSection() ? " class=\"home_task_section\"" : " class=\"home_task_subsection\"";
			DmhHTMLLink aLink = new DmhHTMLLink(img, 
					new StringBuffer().append("javascript:toggle('").append(id).append("');").toString());
			DmhHTMLLink tLink = new DmhHTMLLink(item.getLabel(), 
					new StringBuffer().append("javascript:toggle('").append(id).append("');").toString());
			// The "all" link is written only when at least one child has children of its own.
			boolean addAll = item.hasGrandChildren();
			
			// A top border is drawn as a 5px spacer row followed by a 2px row filled with the
			// border color.
			if (item.hasBorderTopColor()) {
				out.println(new StringBuffer().append(indent).append("<tr").append(className).append("><td colspan=\"2\" style=\"height: 5px;\"></td></tr>").toString());
				out.println(new StringBuffer().append(indent).append("<tr").append(className).append("><td colspan=\"2\" style=\"height: 2px; background-color: ").append(item.getBorderTopColor()).append(";\"></td></tr>").toString());
			}
			
			out.print(new StringBuffer().append(indent).append("<tr").append(className).append("><td class=\"home_task_toggle\"").toString());
			if (bgcolor.length() > 0 ) out.print(new StringBuffer().append(" style=\"").append(bgcolor).append("\"").toString());
			out.print(new StringBuffer().append(">").append(aLink).append("</td>").toString());
			out.print("<td");
			if (bgcolor.length() > 0) out.print(new StringBuffer().append(" style=\"").append(bgcolor).append("\"").toString());
			out.print(">");
			// With the "all" link present, the label cell holds an inner table, so the label fills
			// the width and the link sits right-aligned in a nowrap cell.
			if (addAll) {
			  out.print("<table width=\"100%\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\"><tr><td");
			  if (bgcolor.length() > 0) out.print(new StringBuffer().append(" style=\"").append(bgcolor).append("\"").toString());
			  out.print(" width=\"100%\">");
			}
			out.print(tLink);
      DmhHTMLLink allLink = new DmhHTMLLink(DmhMessageText.getText("component_all"), 
      		new StringBuffer().append("javascript:showAllChildren('").append(id).append("', '").append(idAnchor).append("');").toString());
      // Appending bgcolor gives the link the same background as its row.
      allLink.setStyle(new StringBuffer().append("text-decoration: underline; color: blue;").append(bgcolor).toString());
      if (addAll) {
      	out.print(new StringBuffer().append("</td><td nowrap")
    		  	 .append(( bgcolor.length() > 0 ? new StringBuffer().append(" style=\"").append(bgcolor).append("\"").toString() : "") )
    		  	 .append(" align=\"right\">").append(allLink)
    		  	 .append("<span style=\"width: 5px;\">&nbsp;</span></td></tr></table>").toString());
      }
			
			out.println("</td></tr>");
			out.println(new StringBuffer().append(indent).append("<tr id=\"").append(id).append("\"").toString());
			if (style.length() > 0) out.print(new StringBuffer().append(" style=\"").append(style).append("\"").toString());
			out.print("><td></td><td>");
			out.println(new StringBuffer().append(indent).append(" <table class=\"home_task_list\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">").toString());
			// Consecutive child leaves that have help are grouped into one <ul> row, and any other
			// child closes the open list before it recurses. For children [leafA, leafB, section,
			// leafC], the output is ul(A, B), then the section rows, then ul(C).
			boolean inList = false;
			for (int i = 0; i < item.getItems().length; i++)
			{
				String tempId = new StringBuffer().append(id).append("_").append(i).toString();
				DmhViewHomeTasksConfig.Item subItem = item.getItems()[i];
				if (!subItem.hasChildren() && subItem.hasHelp())
				{
					if (!inList)
						out.println(new StringBuffer().append(indent).append(" <tr><td colspan=\"2\" width=\"100%\"><ul>").toString());
					inList = true;
					// A help value that starts with "http" is used as the URL directly; any other
					// value is resolved as a help page name.
					String url = subItem.getHelp().startsWith("http") ? subItem.getHelp() : DmhHelp.getPageHelpURL(subItem.getHelp());
			    DmhHTMLLink link = new DmhHTMLLink(
			    	subItem.getLabel(), 
			    	url,
			    	subItem.getTarget());
			    out.println(new StringBuffer().append(indent).append("  <li>").append(link).append("</li>").toString());
				}
				else
				{
					if (inList) 
					{
						out.println(new StringBuffer().append(indent).append(" </ul></td></tr>").toString());
						inList = false;
					}
					// A child at index 2 of ITEM_0 gets the id ITEM_0_2 and one more indent step.
					renderItem(out, subItem, level+1, tempId);
				}
			}
			// Closes a list that is still open after the last child.
			if (inList)
				out.println(new StringBuffer().append(indent).append(" </ul></td></tr>").toString());
			inList = false;
			out.println(new StringBuffer().append(indent).append(" </table></td></tr>").toString());
		}
		else
		{
			// Reached for top-level leaves and for child leaves without help, because child leaves
			// with help were already written as list entries above. A leaf without help is shown
			// as plain label text.
			if (item.hasHelp())
			{
        String url = item.getHelp().startsWith("http") ? item.getHelp() : DmhHelp.getPageHelpURL(item.getHelp());
        DmhHTMLLink link = new DmhHTMLLink(
        	item.getLabel(), 
        	url,
        	item.getTarget());
				out.print(new StringBuffer().append(indent).append(" <tr class=\"home_task_item\"><td></td><td width=\"100%\">").toString());
	      out.print(link);
	      out.println("</td></tr>");
			}
			else
			{
				out.print(new StringBuffer().append(indent).append(" <tr class=\"home_task_subsection\"><td></td><td width=\"100%\">").toString());
				out.print(item.getLabel());
				out.println("</td></tr>");
			}
		}
	}
	
	/**
	 * The config getter may run a full load, so its checked exception is rethrown unchecked.
	 */
	public String getTitle() {
		String title = null;
		
		try {
			title = DmhViewHomeTasksConfig.getTitle();
		} catch (WsaaException e) {
			throw new WsaaRuntimeException(e);
		}
		
		return title;
	}
	
	public String getWidth()
	{
		String width = null;
		try {		
		  width = DmhViewHomeTasksConfig.getWidth();
		} catch (WsaaException e) {
			throw new WsaaRuntimeException(e);
		}
		
		return width;
	}
	
	/**
	 * All of the output is inside a catch of Throwable, so a failure such as a config load error
	 * is only logged, and writing stops wherever it failed.
	 */
	public void renderTasks(PrintWriter out)
	{
		try {
			List items = DmhViewHomeTasksConfig.getItems();
			Iterator iterator = items.iterator();
			
			String s;
			String collapsed;
			String expanded;
			
			// The localized texts are escaped once and embedded as JavaScript string literals in
			// toggle.
			collapsed = DmhMessageText.getText("component_collapsed");
			expanded = DmhMessageText.getText("component_expanded");
			collapsed = DmhView.toXMLSafeString(collapsed);
			expanded = DmhView.toXMLSafeString(expanded);
			
			out.println("<SCRIPT language=\"JavaScript\">");
			
			// Visits every descendant element whose id starts with id and compares its isExpanded
			// state with the element's own. Child arrow images also match the prefix and have no
			// display style, so they count as expanded.
			s =
			"// Are  all the children in the same state as the pass element?\n" +
			"function doAllChildrenHaveSameState(id) {\n" +
			"  var e = document.getElementById(id);\n" +
			"  var result = false;\n" +
			"  if (e) {\n" +
			"     result = true;\n" +
			"     var state = isExpanded(e);\n" +
			"     var children = e.getElementsByTagName(\"*\");\n" +
			"     for (i = 0; i < children.length; i++) {\n" +
			"        var child = children[i];\n" +
			"        var childId = child.id;\n" +
			"        if (childId && childId.indexOf(id) == 0) {\n" + 
			"           if (state != isExpanded(child))"
			;
			
			out.println(s);
			s =
			"             return false;\n" +
			"        }\n" +
			"     }\n" +
			"  }\n" +
			"\n" +
			"  return result;\n" +
			"}\n"
			;
			out.println(s);
			// If the item and all of its descendants are already expanded, only the item itself is
			// collapsed. Otherwise each hidden descendant is toggled open, and then the item too
			// if it is hidden.
			s = 
			"// Show this item and all its children\n" +
			"function showAllChildren(id) {\n" +
			"  var e = document.getElementById(id);\n" +
			"  if (e) {\n" +
			"     var state = isExpanded(e);\n" +
			"     var allSame = doAllChildrenHaveSameState(id);\n" +
			"     // Is this item expanded?   Are all it's children expanded?\n" +
			"     // If so, collapse this item.\n" +
			"     if (state && allSame) {\n" +
			"       toggle(id);\n" +
			"       return;\n" +
			"     }\n" +
			"     var children = e.getElementsByTagName(\"*\");\n" +
			"     for (i = 0; i < children.length; i++) {\n" +
			"        var child = children[i];\n" +
			"        var childId = child.id;\n" +
			"        if (childId && childId.indexOf(id) == 0) {\n" + 
			"           var display = child.style.display;\n" +
			"           // If the child section isn't expanded, expand it\n" +
			"           if (display == \"none\") {\n" +
			"             toggle(childId);\n" +
			"           }\n" +
			"        }\n" +
			"     }\n" +
			"\n" +
			"    // Ensure the section itself is expanded\n" +
			"    var display = e.style.display;\n" +
			"    if (display == \"none\")\n" +
			"      toggle(id);\n" +
			"  }\n" +
			"}\n" +
			"\n" +
			"// Is the passed element expanded?\n" +
			"function isExpanded(e) {\n" +
			"  var isExpanded = false;\n" +
			"  if (e) {\n" +
			"     var display = e.style.display;\n" +
			"     if (display == \"\" || display == \"block\") {\n" +
			"       isExpanded = true;\n" +
			"     }\n" +
			"  }\n" +
			"  return isExpanded;\n" +
			"}\n"
			;
			out.println(s);
			// toggle flips display between "none" and "" and changes the arrow found at id+"_img"
			// to match.
			s = 
			"// Toggle the state of the specified item\n" +
			"function toggle(id) {\n" +
			"  var e = document.getElementById(id);\n" +
			"  if (e) {\n" +
			"     var image = document.getElementById(id+\"_img\");\n" +
			"     if (isExpanded(e)) {\n" +
			"       e.style.display = \"none\";\n" +
			"       image.src = \"images/arrow_collapsed.gif\";\n" +
			"       image.alt = \"" + collapsed + "\";\n" +
			"       image.title = \"" + collapsed + "\";\n" +
			"     } else {\n" +
			"       e.style.display = \"\";\n" +
			"       image.src = \"images/arrow_expanded.gif\";\n" +
			"       image.alt = \"" + expanded + "\";\n" +
			"       image.title = \"" + expanded + "\";\n" +
			"     }\n" +
			"  }\n" +
			"}\n" +
			"</SCRIPT>"
			;
			out.println(s);
			// Opens a table cell, so the caller must already be inside a table row. The width
			// comes from the config, which defaults to 350px.
			out.println("<td class=\"home_task_list\" valign=\"top\" align=\"left\" style=\"width: " + getWidth() + "; border-right: black 1px solid; border-left: black 1px solid\">");
	    out.println(" <table border=\"0\" cellpadding=\"0\" cellspacing=\"0\" width=\"100%\">");
			out.println("  <tr>");
			out.println("   <td>");
			out.println("    <table width=\"100%\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">");
			out.println("      <tr><td id=\"home_task_list_heading\" align=\"center\">" + getTitle() + "</td></tr>");
			out.println("    </table>");
			out.println("   </td>");
			out.println("  </tr>");
			out.println("  <tr>");
			out.println("   <td width=\"100%\" height=\"100%\">");
			out.println("    <div id=\"tasks\" class=\"home_task_list\">");
			out.println("     <table class=\"home_task_list\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">");
			
			// Numbers the top-level items, which gives the ITEM_n id roots.
			int i = 0;
	 
			while (iterator.hasNext()) {
				DmhViewHomeTasksConfig.Item item = (DmhViewHomeTasksConfig.Item)iterator.next();
		    renderItem(out, item, 1, new StringBuffer().append("ITEM_").append(i++).toString());
			}
			out.println("     </table>");
			out.println("    </div>");
			out.println("   </td>");
			out.println("  </tr>");
			out.println(" </table>");
			out.println(" </td>");
		} catch (Throwable e) {
			DmhLog.writeAlways("Rendering Home page tasks", e);
		}
	}
	
}
