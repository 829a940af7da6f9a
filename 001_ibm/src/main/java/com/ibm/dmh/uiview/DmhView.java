package com.ibm.dmh.uiview;

import com.ibm.dmh.model.DmhComponent;
import com.ibm.dmh.model.DmhComponentBatchJob;
import com.ibm.dmh.model.DmhComponentKey;
import com.ibm.dmh.model.DmhComponentProgram;
import com.ibm.dmh.model.DmhComponentType;
import com.ibm.dmh.model.DmhDatabase;
import com.ibm.dmh.model.DmhResultSet;
import com.ibm.dmh.util.DmhLog;
import com.ibm.dmh.util.DmhMessageText;
import com.ibm.dmh.util.DmhRequest;
import com.ibm.dmh.util.DmhString;
import com.ibm.dmh.util.DmhURL;
import com.ibm.wsaa.util.StringUtils;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The purpose of this class is to provide generic methods
 * to be used by all view classes.
 *
 */
public final class DmhView {
	static final String copyright =
		"Licensed Material - Property of IBM\n"
			+ "5655-D92\n"
			+ "(C) Copyright IBM Corp. 2000, 2001\n"
			+ "The source code for this program is not published or otherwise\n"
			+ "divested of its trade secrets, irrespective of what has been\n"
			+ "deposited with the U.S. Copyright Office.";
	
	public static final String BGCOLOR = "#CBE8DD";

  public static final String DRP_TARGET_FRAME = "WSAA_DRP";
  public static final String TARGET_FRAME_ATTRIBUTE = "targetFrame";

  /**
   * This method modifies the given HTML string to include the
   * default background color.
   * 
   * @param s The input HTML block
   * @return A colored HTML block.
   */
  public static final String withBgColor(String s) {
    return withBgColor(s, null, BGCOLOR);
  }
  
  /**
   * This method modifies the given HTML string to include the
   * given foreground and background colors.
   * 
   * @param s The input HTML block
   * @param foreground The foreground color
   * @param background the background color
   * @return A colored HTML block.
   */
  public static final String withBgColor(String s, String foreground, String background) {
    String so;
    if (foreground != null)
      // Turn on the foreground color
      s = "<font color=\"" + foreground + "\">" + s + "</font>";
    so =
      "<table border=\"0\" width=\"100%\" cellspacing=\"0\">" +
        "<tr>" +
          "<td width=\"100%\" bgcolor=\"" + background + "\">" +
            "<strong>&nbsp;" +
              s +
            "&nbsp;</strong>" +
          " </td>" +
        "</tr>" +
      "</table>";

    return so;
  }
  
  // Make the caller specify the target frame
  public static void setTargetFrame(DmhRequest req, String targetFrame) {
    req.getRequest().setAttribute(TARGET_FRAME_ATTRIBUTE, targetFrame); 
  }
  
  public static String getTargetFrame(DmhRequest req) {
    String target = (String)req.getRequest().getAttribute(TARGET_FRAME_ATTRIBUTE);
    if (target != null && target.trim().equals(""))
      target = null;      
    return target;    
  }

  public static String makeLink(DmhRequest req, String link, String text) { 
    return DmhView.makeLink(req, link, text, null);
  }
  
  public static String makeLink(DmhRequest req, String link, String text, String target) { 
  	String tag = "";
  	
  	//
  	// strip blanks out
  	//
  	target = target == null ? target : DmhString.replace(target, " ", "");
  	
  	
  	String origTarget = target;
  	if (target != null) {
  		tag = " target='" + target + "' ";
  	} else {
  		target = DmhView.getTargetFrame(req);
  		//
  		// strip blanks out
  		//
  		target = target == null ? target : DmhString.replace(target, " ", "");
  		
  		if (target != null) {
  			tag = " target='" + target + "' ";
  		}
  	}
  	origTarget = target == null ? "" : target;
  	String sLink = "";
  	
  	// Determine if this is a dialog
  	boolean isDialog = (link.indexOf("&dialog=1") > -1);
  	
    if (isDialog && !origTarget.equals("_self"))
      sLink = "<a href=\"" + DmhView.makeDialogURL(link, origTarget) + "\">" + text + "</a>";
    else
      sLink = "<a " + tag + "href=\"" + link + "\" >" + text + "</a>";

    return sLink;
  }
  
  /**
   * Builds a dialog URL opened in a new window.
   */
  public static String makeDialogURL(String link) {
    return makeDialogURL(link, null);
  }

  /**
   * Builds a dialog URL for the given target with the default window features.
   */
  public static String makeDialogURL(String link, String target) {
  	return makeDialogURL(link, target, "scrollbars=yes,resizable=yes");
  }
  
  /**
   * Builds a dialog URL for the given target and window features.
   * Unless the target is "_self", the result is a javascript: URL
   * that calls submitAction().
   */
  public static String makeDialogURL(String link, String target, String winFeatures) {
  	String escapedLink = null;
		if (!link.equals("about:blank")) {
	      // Preserve URL query parameter value special characters like % and #.
  		  
	  		DmhURL url = new DmhURL(link);
	  		String perEnc  = StringUtils.htmlEscape("%");	
	  		perEnc = StringUtils.htmlEscape(perEnc);
	  		
	  		String pndEnc  = StringUtils.htmlEscape("#");	
	  		pndEnc = StringUtils.htmlEscape(pndEnc);
	  		
	  		List names = new ArrayList(url.getQueryNames());
  			Iterator ii = names.iterator();
  			while (ii.hasNext()) {
  	  			String query = (String)(ii.next());
  		  		String value = url.getQueryItem(query);
	  			
  	  			//
  	  			// Replace character sequences that we want to preserve
  	  			value = DmhString.replace(value, "%", perEnc);
  	  			value = DmhString.replace(value, "#", pndEnc);
  	  			//
  	  			// Set it back again.
  	  			url.addQueryItem(query, value);
  			}
	  			
	  		url.addQueryItem("dialog", "1");
	
			// Build JavaScript escaped link
			escapedLink = DmhString.replace(url.toString(), "%", "\\%");
			
			link = url.toString();
					
		} else {
			// LINK IS "about:blank"
  		  	escapedLink = link;  			
		}    
  	
  	//
  	// Set the default
  	//
  	if (target == null) target = "_blank";
  		
  	//
  	// Strip blanks from the target name.
  	//
  	target = DmhString.replace(target, " ", "");
  		
  	if (!target.equals("_self")) {
  		//
  	    // Use a javascript: URL to open the dialog.
  		//
  		link = "javascript:submitAction('" + escapedLink + "', '" + target + "', '" + winFeatures + "');";
  	}
  	return link;
  }
    
  public static String makeServletLink(DmhRequest req, String server, String text) {
  	
  	String url = req.getDmhUrlBean().renderServletUrl(server);
    
    return DmhView.makeLink(req, url, text);
  }
  
  public static String makeServletLink(DmhRequest req, String server, String text, String target) {
  	
  	String url = req.getDmhUrlBean().renderServletUrl(server);
    
    return DmhView.makeLink(req, url, text, target);
  } 

  /**
   * Renders a table of the text values (annotations) of an asset.
   * 
   * @param out The where annotation text blocks are written.
   * @param req The DMHRequest object.
   * @param component The asset for which all annotations will be displayed.
   * @param isShowEmpty true/false Show or suppress the text block if no entries exist for this asset.
   * @param isBlanks true/false; whether the table is rendered with a top border.
   */
  public static void renderAnnotText(PrintWriter out, DmhRequest req, DmhComponent component, boolean isShowEmpty, boolean isBlanks) {

    boolean foundAnyRecords = false;
    DmhResultSet rs = null;

    DmhComponentKey key = component.getKey();
    DmhComponentType type = null;

    //
    // Missing ID2 or ID3 are matched as zero.
    //
    String filters = " and b.related_id_1 = " + key.getId1();
    if (key.hasId2())
      filters += " and b.related_id_2 = " + key.getId2();
    else
      filters += " and b.related_id_2 = 0";

    if (key.hasId3())
      filters += " and b.related_id_3 = " + key.getId3();
    else
      filters += " and b.related_id_3 = 0";

    //
    // For batch jobs and programs, the member's type is used.
    //
    type = component.getType();

    if (DmhLog.isEnabled)  DmhLog.write("DmhView", "DmhView.renderAnnotText(), ctype = " + type);

    if (component instanceof DmhComponentBatchJob) {
      if (DmhLog.isEnabled)  DmhLog.write("DmhView", "DmhView.renderAnnotText(), component is Batch Job!");
      DmhComponentBatchJob bat = (DmhComponentBatchJob)component;
      type = bat.getMember().getType();

    } else if (component instanceof DmhComponentProgram) {
      if (DmhLog.isEnabled)  DmhLog.write("DmhView", "DmhView.renderAnnotText(), component is Program!");
      DmhComponentProgram prog = (DmhComponentProgram)component;
      type = prog.getMember().getType();
    } else {
      if (DmhLog.isEnabled)
        DmhLog.write("DmhView", "DmhView.renderAnnotText(), component is " + component.getClass().toString());
    }

    final String sql =
      "select a.description, b.char_value " +
      "FROM $(SCHEMA).dmh_attr_name a, " +
      "$(SCHEMA).dmh_char_property b " +
      "WHERE a.attr_type_id=b.attr_type_id" +
      filters +
      " and b.cmpnt_type_id = " + type.toString() +
      " and a.attr_type_id in (" +
      " select c.attr_type_id " +
      "FROM $(SCHEMA).dmh_attr_name c, " +
      "$(SCHEMA).dmh_system_attr s" +
      " WHERE s.sys_int_attr=" +
      150 +
      " and s.sys_attr_id=c.attr_type_id" +
      ") " +
      "order by description";
    try {
      rs = DmhDatabase.executeQuery(sql);
    	String title = DmhMessageText.getText("annotationText_assetTextValues", component.getType().getDescription(req), component.getName());
      foundAnyRecords = true;
      DmhViewGenericTable qt = new DmhViewGenericTable(req, rs);
      qt.setShowTopBorder(isBlanks);      
      qt.setRenderMessageNotFound(isShowEmpty);
      qt.setTitleText(title);
      qt.setCountInHeading(false);
    	qt.setColumnWrapped(2, true);
      qt.setHeading(1, DmhMessageText.getText("annotationText_classificationHeading"));
      qt.setHeading(2, DmhMessageText.getText("annotationText_textValueHeading"));
      qt.render(out);
    } finally {
      if (rs != null) rs.close();
      rs = null;
    }

    if (foundAnyRecords)
      out.println("<br>");
  }
  
  /**
   * Do not escape characters that are not special in XML.
   * 
   * @param in The string to escape.
   * @return A string that can be embedded within XML.
   */
  public static String toXMLSafeString(String in) {
	StringBuffer o = new StringBuffer();    
	for (int i=0, len = (in==null)?0:in.length(); in != null && i < len; ++i) {
      char aChar = in.charAt(i);
      if (aChar == '<') 		// less than  
        o.append("&lt;");
      else if (aChar == '>') 	// greater than 
        o.append("&gt;");
      else if (aChar == '&') 	// ampersand 
        o.append("&amp;");      
      else if (aChar == '"' )   // double quote
        o.append("&quot;");
      else if (aChar == '\'')   // single quote
      	o.append("&#039;");
      else 						//default: do not escape
      	o.append(aChar);
    }
    return o.toString();
  }

	public static final int MSG_INFO = 0;
	public static final int MSG_WARNING = 1;
	public static final int MSG_ERROR = 2;
	
  /**
   *  Return HTML to display message icon.
   */
  public static String getMessageIcon(int msgType, String altText) {
  	String icon;
  	switch (msgType) {
  		case MSG_INFO:
      		icon = "landf/images/errors/info.gif";
      		if (altText==null) {
         		altText = DmhMessageText.getText("component_msg_info");
      		}
      		break;
      		
  		case MSG_WARNING:
      		icon = "landf/images/errors/warning.gif";
      		if (altText==null) {
    			altText = DmhMessageText.getText("component_msg_warning");
      		}
      		break;

  		case MSG_ERROR:
      		icon = "landf/images/errors/error.gif";
      		if (altText==null) {
    			altText = DmhMessageText.getText("component_msg_error");
      		}
      		break;
      		
  		default:
  			//
  			// Assume information
  			//
      		icon = "landf/images/errors/info.gif";
      		if (altText==null) {
         		altText = DmhMessageText.getText("component_msg_info");
      		}
  	}
  	

    String s = "<img src=\"" + icon + "\"" +
    	" width=\"16\" height=\"16\"" +
    	" alt=\"" + altText + "\"" +
    	" border=\"0\" align=\"bottom\">";
    return s;  
  }
  public static String getMessageIcon(int msgType) {
  	return getMessageIcon(msgType, null);
  }
  
  /**
   * Format messages from a Analysis status table as one line. The message
   * text is sanitized for use in an XML block.
   * 
   * @param rc The analysis return code.
   * @param msg1 First token from analysis...
   * @param msg2 Second token from analysis...
   * @return The formatted message.
   */
  public static String formatAnalysisMessage(int rc, String msg1, String msg2) {
  	msg2 = DmhString.strip(msg2, "\"");
  	msg2 = toXMLSafeString(msg2);
    return DmhMessageText.getText("viewPageDetails_analysisMessage", String.valueOf(rc), msg1, msg2).toString();
  }
}
