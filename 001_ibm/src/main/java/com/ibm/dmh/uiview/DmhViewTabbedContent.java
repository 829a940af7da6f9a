package com.ibm.dmh.uiview;

import com.ibm.dmh.model.DmhCommonTabbedContent;
import com.ibm.dmh.uiview.wizard.DmhWizardPage;
import com.ibm.dmh.util.DmhRequest;
import com.ibm.dmh.util.DmhURL;

import java.io.PrintWriter;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * The controlling class for tabbed content.
 *
 */
public class DmhViewTabbedContent
{
  /**
   * Test program.
   *
   * @param args Command line arguments (ignored).
   *
   */
  public static void main(String[] args)
  {
    try{
      DmhViewITabbedContent content = new DmhViewITabbedContent(){
        public void renderContent( PrintWriter out , DmhViewTabbedContent tab)
        {
          out.println("Rendering contents....");
        }
      };
      DmhViewTabbedContent tabs = new DmhViewTabbedContent(content);

      tabs.setSelectedTab(2);
      tabs.add(10 , "First tab");
      tabs.add(20 , "Second tab");
      tabs.add(30 , "Third tab");
      tabs.getSelectedTabId();
      PrintWriter pw = new PrintWriter(System.out);
      tabs.render(pw);
      pw.flush();
    }catch(Exception e){
      e.printStackTrace();
    }
  }

  /**
   * Each tab is a String[] of {text, url, id}. Tab indices are 1-based, and -1 in the int fields
   * means unset.
   */
  DmhViewITabbedContent content = null;
  ArrayList tabs = new ArrayList();
  int selected = -1;
  int tabValueFromURL = -1;
  int defaultTab = -1;
  String item = null;
  DmhURL baseURL = null;
  boolean isOnWizardPage = false;
  /**
   * removeInvalidQueryItems never removes these query parameters from the base URL.
   */
  static Set parmsToKeep = null;
  static {
    parmsToKeep = new HashSet();
    parmsToKeep.add("SHOWTIME");
    parmsToKeep.add("SHOWSQL");
    parmsToKeep.add("projCtx");
  }
  /**
   * Creates a new tabbed content object with an associated view tab object.
   *
   * @param content The view tab associated with this tabbed content object
   *
   */
  public DmhViewTabbedContent(DmhViewITabbedContent content)
  {
    this(content, "tab");
  }

  /**
   * Creates a new tabbed content object with an associated view tab object
   * and parameter name for the tab index in the url.
   *
   * @param content The view tab associated with this tabbed content object
   * @param tabName The parameter name for the tab index in the url
   *
   */

  public DmhViewTabbedContent(DmhViewITabbedContent content, String tabName)
  {
    super();
    this.content = content;
    // The base URL is captured once and then changed by every add(int, String) call.
    baseURL = DmhURL.getCurrentServletURL();
    if(content instanceof DmhWizardPage) {
      isOnWizardPage = true;
    }
    setURLQueryItemName(tabName);
  }

  public DmhURL getBaseURL() {
    return baseURL;
  }

  /**
   * Sets the parameter name for the tab index in the url.
   *
   * @param item The parameter name for the tab index in the url
   *
   */
  public void setURLQueryItemName(String item) {
    this.item = item;
    // The URL parameter holds a tab id, not an index, and an empty string counts as absent. Wizard
    // pages fall back to the "S_"-prefixed parameter.
    String tabValueFromURLStr = DmhRequest.currentRequest().getUrlParameterString(getURLQueryItemName());
    if(tabValueFromURLStr.length() > 0) {
      tabValueFromURL = DmhRequest.currentRequest().getUrlParameterInt   (getURLQueryItemName());
    } else if(isOnWizardPage) {
      tabValueFromURLStr = DmhRequest.currentRequest().getUrlParameterString("S_" + getURLQueryItemName());
      if(tabValueFromURLStr.length() > 0) {
        tabValueFromURL = DmhRequest.currentRequest().getUrlParameterInt   ("S_" + getURLQueryItemName());
      }
    }
  }

  /**
   * Gets the parameter name for the tab index in the url.
   *
   * @return The parameter name for the tab index in the url
   *
   */
  public String getURLQueryItemName() {
    return item;
  }

  /**
   * Adds a new tab to the tabbed content object with a name, url, and identifier.
   *
   * @param first if true add the tab as the first tab
   *        text The displayed text in the tab
   *        url The link to the web document or page to be shown when this tab
   *        is selected.
   *        id An identifier for this tab.
   *
   * @return The number of tabs.
   *
   * @see #selected
   *
   */
  protected int add(boolean first, String text, String url, String id)
  {
    // Inserting at the front shifts the 1-based index of every existing tab by one.
    if(first)
      tabs.add(0,  new String[]{ text, url, id });
    else
      tabs.add(    new String[]{ text, url, id });

    // This is the tab count, which equals the new tab's index only when the tab was appended.
    return tabs.size();
  }

  /**
   * Adds a new tab to the tabbed content object with a name (text) and url where the
   * url points to an external website/page.
   *
   * @param text The displayed text.
   *        url The link.
   * @param id An internal ID identifier.
   *
   * @return The number of tabs.
   *
   * @see #selected
   *
   */
  public int add(int id, String text, String url)
  {
    return add(false, text, url, String.valueOf(id));
  }
  
  public int addFirst   (int id, String text)
 {
    // The URL string is captured right after the query item is set, so each tab's link carries its
    // own id.
    getBaseURL().addQueryItem(getURLQueryItemName(), String.valueOf(id));
    return add(true, text, getBaseURL().toString(), String.valueOf(id));
 }
   
  /**
   * Adds a new tab to the tabbed content object with a name (text) and url where the
   * url points to itself with the id, which is used as a parameter for the rendering
   *  of the current page.
   *
   * @param id The displayed id.
   * @param text The displayed text.
   *
   * @return The index of the tab, 1 through n.
   *
   * @see #selected
   *
   */
  public int add(int id, String text)
  {
    getBaseURL().addQueryItem(getURLQueryItemName(), String.valueOf(id));
    return add(false, text, getBaseURL().toString(), String.valueOf(id));
  }

  /**
   *  Sets the tab index to be selected when the tab content is rendered.
   *
   * @param selected the tab index to be selected
   * @return void
   *
   * @see #selected
   * @see #render(PrintWriter)
   */
  public void setSelectedTab(int selected) { this.selected = selected; }

  /**
   * Gets the current selected tab index using the id specified, if any using
   * the value of the url parameter or selected by default.
   *
   * @return the tab index for the tabbed content
   *
   * @see #selected
   *
   */
  public int getSelectedTab()
  {
    // Precedence is explicit selection, then the tab id from the URL, then defaultTab, then 1.
    // With ids 10, 20, 30 and tab=20 in the URL, the result is index 2.
    int result = this.selected;
    if(result == -1 && tabValueFromURL != -1) {
      Iterator t = tabs.iterator();
      int i = 1;
      String selectedId = String.valueOf(tabValueFromURL);
      while(result == -1 && t.hasNext()) {
        String[] tab = (String[])t.next();
        if(tab[2].equals(selectedId))
          result = i;
        i++;
      }
    }

    if(result == -1)
      result = defaultTab;

    if(result == -1)
      result = 1;

    return result;
  }

  /**
   * Gets the current selected tab id specified, if any using
   * the value of the url parameter or selected by default.
   *
   * @return the tab id for the tabbed content
   *
   * @see #selected
   *
   */
  public int getSelectedTabId()
  {
    int index = getSelectedTab();
    int selectedId = -1;
    // An out-of-range index gives -1. A non-numeric stored id throws NumberFormatException.
    if(index > 0 && index <= tabs.size()) {
      String[] tab = (String[])tabs.get(index - 1);
      selectedId = Integer.valueOf(tab[2]).intValue();
    }
    return selectedId;
  }

  /**
   * Sets the default tab index when the tabbed content is rendered.  Really
   * only needed to default the tab to something other than 1.  Set to -1 to
   * default to 1.
   *
   * @param defaultTab the tab index to be selected by default
   * @return void
   *
   * @see #selected
   * @see #render(PrintWriter)
   */
  public void setDefaultTab(int defaultTab) { this.defaultTab = defaultTab; }

  /**
   * Renders the top/beginning part of the tab object.
   *
   * @param out The print writer to use when printing
   *
   * @return void
   */
  protected void renderBegin(PrintWriter out)
  {
    out.println("<!-- Begin tabbedContent -->");
    out.println("<table cellspacing=\"0\" cellpadding=\"0\" width=\"100%\" border=\"0\">");
    out.println(" <tr><td>");
  }

  /**
   * Renders the tab objects.
   *
   * @param out The print writer to use when printing
   *
   * @return void
   */
  protected void renderTabs(PrintWriter out)
  {
    out.println("<!-- Begin tabbedContent - tabs -->");
    if(isOnWizardPage) {
      // The hidden field carries the tab parameter when the wizard form is submitted. Tab links
      // set its value by script.
      out.println( "  <INPUT type=\"HIDDEN\" name=\"" + getURLQueryItemName() + "\" value=\"" + getSelectedTabId() + "\"/>");
    }
    out.println("  <table cellspacing=\"0\" cellpadding=\"3\" width=\"100%\" border=\"0\">");
    out.println("   <tr>");

    int numTabs = tabs.size();
    String wiz = isOnWizardPage ? "_wiz" : "";
    for (int i = 0; i < numTabs; i++) {
      String[] tabInfo = (String[])tabs.get(i);
      String text = tabInfo[0];
      String url = tabInfo[1];
      String id = tabInfo[2];

      // On wizard pages a tab link posts the form with direction SAME instead of following the
      // stored URL.
      if(isOnWizardPage)
        url = "javascript:document.forms[0].direction.value='SAME'; document.forms[0]." + getURLQueryItemName() + ".value = '" + id + "'; submitWindow(window);";

      // i + 1 converts the 0-based loop position to the 1-based tab index.
      String tdClass = (i + 1) == getSelectedTab() ? "active_tab"+wiz : "inactive_tab";

      String tabText = "<h3>" + text + "</h3>";

      StringBuffer a = new StringBuffer();

      if( (i + 1) != getSelectedTab()) {
        a.append("<a class=\"inactivetab_link\" href=\"" + url + "\">");
        a.append(tabText);
        a.append("</a>");
      } else {
        a.append("<span class=\"activetab_link\">" + tabText + "</span>");
      }

      out.println("   <td nowrap class=\"" + tdClass + "\">" + a.toString() + "</td>");

      if(i < (numTabs - 1))
        out.println("   <td class=\"tab_spacer"+wiz+"\">&nbsp;</td>");
      else
        out.println("   <td class=\"tab_spacer"+wiz+"\" width=\"100%\">&nbsp;</td>");
    }

    out.println("   </tr>");
    out.println("  </table>");
    out.println("<!-- End tabbedContent - tabs -->");
  }
  
  /**
   * Renders the bottom part of the tab object.
   *
   * @param out The print writer to use when printing
   *
   * @return void
   */
  protected void renderEnd(PrintWriter out)
  {
    out.println(" </td></tr>");
    out.println("</table>");
    out.println("<!-- End tabbedContent -->");
  }

  /**
   * Removes the query items of the base url that are not present in the given url,
   * except for the parameters that are always kept.
   *
   * @param validURLStr The url holding the valid query items
   *
   * @return void
   */
  public void removeInvalidQueryItems(String validURLStr) {
    DmhURL validURL = new DmhURL(validURLStr);
    DmhURL baseURL = getBaseURL();
    Set namesToRemove = new HashSet();
    Iterator n = baseURL.getQueryNames().iterator();
    while(n.hasNext()) {
      String name = (String)n.next();
      String q = validURL.getQueryItem(name);
      if(q == null) {
        namesToRemove.add(name);
      }
    }
    // Names are removed in a second pass so that the base URL's query names are not changed while
    // they are being iterated.
    n = namesToRemove.iterator();
    while(n.hasNext()) {
      String name = (String)n.next();
      if(!parmsToKeep.contains(name)) {
        baseURL.removeQueryItem(name);
      }
    }
  }

  public void sort() {
    // Sorting reorders tabs and therefore changes which tab each index refers to. Sort before the
    // selected index is resolved.
    Collections.sort(tabs, new TabComparator());
  }

  class TabComparator implements Comparator {
    Collator comp = Collator.getInstance(DmhRequest.currentRequest().getLocale());
    public TabComparator() {}

    public int compare(Object o1, Object o2)
    {
      String[] tab1 = (String[])o1;
      String[] tab2 = (String[])o2;
      String tabText1 = tab1[0];
      String tabText2 = tab2[0];
      return comp.compare(tabText1, tabText2);
    }
  }

  /**
   * The main rendering method.
   *
   * @param out The print writer to use when printing
   *
   * @return void
   */
  public void render(PrintWriter out) {
    // Common tabs are added before the selection is fixed, so the selected index counts them.
    DmhCommonTabbedContent.addCommonTabs(this, content);
    // Freezing the resolved index keeps every getSelectedTab call during rendering consistent.
    setSelectedTab(getSelectedTab());

    renderBegin(out);
    renderTabs (out);

    out.println("<!-- Begin tabbedContent - content -->");
    boolean handled = DmhCommonTabbedContent.handleCommonTabs(this, content, out);
    // The content object renders only when no common tab handled the output.
    if(!handled) {
      content.renderContent(out, this);
    }
    out.println("<!-- End tabbedContent - content -->");
    
    renderEnd  (out);
  }


  /**
   * Renders the start of the bordered content area of a tab.
   *
   * @param out The print writer to use when printing
   *
   * @return void
   */
  public void renderContentStart(PrintWriter out)
  {
    out.println("<table class=\"table_border\" style=\"padding: 10px;\" cellspacing=\"0\" cellpadding=\"0\" border=\"0\" width=\"100%\"><tr><td width=\"100%\">");
  }
  /**
   * Renders the end of the bordered content area of a tab.
   *
   * @param out The print writer to use when printing
   *
   * @return void
   */
  public void renderContentEnd(PrintWriter out)
  {
    out.println("</td></tr></table>");
  }
}
