package com.ibm.dmh.uiview;

import com.ibm.dmh.model.DmhHTMLLink;
import com.ibm.dmh.model.DmhIHTMLLink;
import com.ibm.dmh.util.DmhMessageText;
import com.ibm.wsaa.util.ConfigMgr;

/**
 * Add brief help ToolTips to user-interface elements.
 *
 */
public class DmhToolTip {
  private String text = "";
  private String icon = "images/term_help.gif";
  private DmhIHTMLLink link = null;
  private boolean isAbove = false;
  
  /**
   * Constructor using the default icon.
   * 
   * @param text
   */
  public DmhToolTip(String text) {
    this.text = text;
    link = null;
  }
  /**
   * Constructor with icon name specified.
   * 
   * @param text
   * @param icon
   */
  public DmhToolTip(String text, String icon) {
    setText(text);
    setIcon(icon);
  }
  /**
   * Explicitly set the icon name.
   */
  public void setIcon(String icon) {
    this.icon = icon;
    this.link = null;
  }
  /**
   * @return The text associated with the ToolTip.
   */
  public String getText() {
    return text;
  }
  /**
   * Explicitly set the tip text.
   */
  public void setText(String text) {
    this.text = text;
    this.link = null;
  }
  
  /**
   * @param isAbove Specify whether the ToolTip is above or below
   * the item being annotated.
   */
  public void setShowAbove(boolean isAbove) {
    this.isAbove = isAbove;
    this.link = null;
  }
  public String getJavaScript() {
    //
    // Transform the text into a string that is safe for embedding into XML.
    //
    String tip = DmhView.toXMLSafeString(this.text);
    return " onMouseOver=\"javascript:showToolTip(event, '" + tip + "', " + isAbove+ ");\" onMouseOut=\"javascript:hideToolTip();\"";
  }

  public DmhIHTMLLink getLink() {
    //
    // Cache the link; the setters reset it.
    //
    if (link == null) {
      
      String event = "";
      boolean isAVT = ConfigMgr.getBoolean("Common.isAVT", false);
      String altnateText = isAVT ? "ToolTip text for AVT testing" : "";

      //
      // Transform the text into a string that is safe for embedding into XML.
      //
      String tip = DmhView.toXMLSafeString(this.text);
      
      //
      // Add the JavaScript event to the image
      //
      event = " onMouseOver=\"javascript:showToolTip(event, '" + tip + "', " + isAbove+ ");\" onMouseOut=\"javascript:hideToolTip();\"";
     
      String display = "<img src=\"" + icon 
      				 + "\" alt=\"" + altnateText + "\" border=\"0\"" +
      				 	" style=\"margin: 0 0 -5 0;\"" +
      				 	" width=\"16\" height=\"16\"" + event + "/>";
      
      link = new DmhHTMLLink(display, "");
    }
    return link;
  }

  public String toString() {
    return getLink().toString();
  }

  /**
   * @return The ToolTip for the component search field.
   */
  public static DmhToolTip getSearchNameToolTip() {
    return new DmhToolTip(DmhMessageText.getText("component_tooltip_search"), "components/icons/TextValue.gif");
  }
}
