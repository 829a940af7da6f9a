package com.ibm.dmh.uiview.wizard;

import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.dmh.msg.MsgMgr;
import com.ibm.dmh.msg.WsaaMessage;
import com.ibm.dmh.msg.WsaaRuntimeException;
import com.ibm.dmh.ui.Utils;
import com.ibm.dmh.uiview.DmhView;
import com.ibm.dmh.uiview.DmhViewDialogBean;
import com.ibm.dmh.util.DmhLog;
import com.ibm.dmh.util.DmhRequest;
import com.ibm.dmh.util.DmhURL;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

abstract public class DmhWizard extends DmhViewDialogBean
{
   static final String copyright = "Licensed Material - Property of Acme Software\n"
                                 + "5655-D92\n"
                                 + "(C) Copyright Acme Software 2000, 2001\n"
                                 + "The source code for this program is not published or otherwise\n"
                                 + "divested of its trade secrets, irrespective of what has been\n"
                                 + "deposited with the U.S. Copyright Office.";

   //
   // static constants
   //

   /** Direction value of the BACK button. **/
   public final static String DIRECTION_BACK = "BACK";
   /** Direction value of the NEXT button. **/
   public final static String DIRECTION_NEXT = "NEXT";
   /** Direction value of the SAME button. **/
   public final static String DIRECTION_SAME = "SAME";

   //
   // Static data
   //

   static Map     typeMap = new HashMap();

   //
   // Static methods
   //

   /**
    * Returns the wizard for the current request, creating it and storing it as the
    * request's dialog bean if needed.
    * @return The DmhWizard object for the request.
    **/
   public static DmhWizard create()
   {
      DmhWizard wizard = null;
      DmhRequest dmhRequest = DmhRequest.currentRequest();
      // The wizard is kept as the request's dialogBean attribute, so every call during one request
      // returns the same instance.
      wizard = (DmhWizard) dmhRequest.getRequest().getAttribute("dialogBean");
      if (wizard == null) {
         // TODO: Consider issuing a message if the wizardType is null or empty.
         String wizardType = dmhRequest.getUrlParameterString("wizardType");
         // Types added with registerType() take precedence over the derived class name.
         String className = (String) typeMap.get(wizardType);
         if (className == null) {
            // An unregistered type becomes a class name by capitalizing its first letter, e.g.
            // wizardType "export" gives com.ibm.dmh.uiview.wizard.DmhExportWizard.
            className = "com.ibm.dmh.uiview.wizard.Dmh"+wizardType.substring(0,1).toUpperCase()+wizardType.substring(1)+"Wizard";
         }
         wizard = (DmhWizard) DmhViewDialogBean.create(className);
         dmhRequest.getRequest().setAttribute("dialogBean", wizard);
      }
      return wizard;
   }

   /**
    * Returns the HTML link to start a wizard at the first page, with optional parms and a target.
    * The link goes to the DmhPageServlet.
    * @param wizardType A String that identifies the wizard type.  If it was not registered with
    * registerType(wizardType, class), the class name is derived from the wizard type.
    * @param linkText The text of the link.
    * @param targetWindow The targeted window for the link.
    * @param parms Any optional request parameters for the URL.  They must be URL encoded;
    * a leading & is added if missing.
    * @return A String of HTML containing the link.
    **/
   public static String getLink(String wizardType, String linkText, String targetWindow, String parms) {
      DmhRequest dmhRequest = DmhRequest.currentRequest();
      String link = "DmhPageServlet?pagetype=DmhWizard"; // hardcode pagetype=dmhwizard
      link += "&wizardType="+wizardType+"&dialog=1&jump=1";
      // A parms value of "id=5" ends the link with "&jump=1&id=5"; the same link results with or
      // without its leading &.
      if (parms != null && parms.length() > 0) {
         if (!parms.startsWith("&")) {
            link += "&";
         }
         link += parms;
      }
      link = dmhRequest.getDmhUrlBean().renderServletUrl(link);
      link = DmhView.makeLink(dmhRequest, link, linkText, targetWindow);
      return link;
   }
   
   /**
    * Returns the HTML link to start a wizard at the first page.
    * The link goes to the DmhPageServlet.
    * @param wizardType A String that identifies the wizard type.  If it was not registered with
    * registerType(wizardType, class), the class name is derived from the wizard type.
    * @param linkText The text of the link.
    * @param targetWindow The targeted window for the link.
    * @return A String of HTML containing the link.
    **/
   public static String getLink(String wizardType, String linkText, String targetWindow) {
      return getLink(wizardType, linkText, targetWindow, null);
   }

   /**
    * Returns the HTML link to a URL with a target.
    * @param url The URL for the link.
    * @param linkText The text of the link.
    * @param targetWindow The targeted window for the link.
    * @return A String of HTML containing the link.
    **/
   public static String getLinkFromURL(String url, String linkText, String targetWindow) {
      DmhRequest dmhRequest = DmhRequest.currentRequest();
      return DmhView.makeLink(dmhRequest, url, linkText, targetWindow);
   }

   /**
    * Registers the wizardType.
    **/
   public static void registerType(String wizardType, Class classInfo) {
      // Only the class name is kept; create() instantiates it by name. The map is static, so a
      // registration applies to every request.
      typeMap.put(wizardType, classInfo.getName());
   }


   //
   // Instance data
   //

   private String  firstPageId = null; // First page of the wizard
   private Boolean isRefreshParentWhenCancelled = null; // Should the parent window refresh when canceled?
   private Boolean isRefreshParentWhenFinished = null; // Should the parent window refresh when finished?
   private String  refreshParentWhenFinishedURL = null; // Full URL of page to be displayed when finished.
   private String  lastPageId = null; // Last page of the wizard

   protected boolean logging = DmhLog.isEnabled;

   private List pageIds = new ArrayList();
   private List pages = new ArrayList();
   private boolean recalcPages = true;

   //
   // Constructor
   //

   public DmhWizard() {
      // Rewrites databaseUpdated under both names as "1" or "0"; anything but 1 in the request,
      // including a missing or non-numeric value, becomes "0".
      setDatabaseUpdated(isDatabaseUpdated());
   }

   //
   // Public methods
   //

   public void addPage(DmhWizardPage page) {
      addPageAt(pageIds.size(), page);
   }

   public void addPageAfter(String prevPageId, DmhWizardPage page) {
      // An unknown prevPageId gives index -1, so the page is inserted at the front.
      int pageIdx = getPageIndex(prevPageId);
      addPageAt(pageIdx+1, page);
   }

   public void addPageAt(int pageIdx, DmhWizardPage page) {
      // -1 means append at the end.
      if (pageIdx == -1) {
         pageIdx = pageIds.size();
      }
      if (pageIds.contains(page.getID())) {
         throw new IllegalStateException("The page id \""+page.getID()+"\" is already being used by page="+getPage(page.getID()));
      }

      // pageIds and pages are parallel lists kept at the same indexes; recalcPages makes the first
      // and last page IDs recompute on next use.
      pageIds.add(pageIdx, page.getID());
      pages.add(pageIdx, page);
      recalcPages = true;
   }

   protected void dumpProperties(String text)
   {
      if (logging) {
         DmhLog.writeAlways("dumpState() starting");
         DmhLog.writeAlways(text);
         Iterator i = getAllPropertyNames().iterator();
         while (i.hasNext()) {
            String key = (String) i.next();
            String current = getRequest().getUrlParameterString(key);
            String value = getProperty(key);
            DmhLog.writeAlways(" key="+key+" value="+value+" urlVal="+current);
         }
         DmhLog.writeAlways("dumpState() completed");
      }
   }
   public Set getAllPropertyNames()
   {
      // A TreeSet drops names added twice by the wizard and its pages and keeps them sorted, so
      // hidden fields render in name order.
      Set props = new TreeSet();
      addPropertyNames(props);
      for (int i=0; i<getPageCount(); i++) {
         DmhWizardPage page = getPageAt(i);
         page.addPropertyNames(props);
      }
      return props;
   }

   protected String getButtonPressedValue() {
      // Upper-casing lets "next" match DIRECTION_NEXT. A blank direction becomes a single space,
      // which matches no DIRECTION_ constant, so no page is processed.
      String result = getRequest().getUrlParameterString("direction").toUpperCase();
      if (result==null || result.length()==0) result = " ";
      return result;
   }

   /**
    * Returns the current DmhWizardPage object for this wizard being rendered and/or processed.
    * @return The current DmhWizardPage object.
    **/
   protected DmhWizardPage getCurrentPage() {
      return getPage(getCurrentPageId());
   }

   /**
    * Returns the current page ID for this wizard being rendered and/or processed.
    * @return The current page ID.
    **/
   public String getCurrentPageId() {
      String pageId = getProperty("page");
      // A missing or unknown page ID falls back to the first major page.
      if (getPageIndex(pageId)==-1) {
         pageId = getFirstPageId();
      }
      return pageId;
   }

   /**
    * Returns the wizard's URL for the currently displayed page, without the wizard properties.
    **/
   public String getCurrentURL()
   {
      DmhURL  url = new DmhURL(getRequest().getDmhUrlBean().modifyUrlParm("","",""));
      // page, jump, dialogBean and every wizard property are removed so the URL carries no wizard
      // state; process() uses it as the next page.
      url.removeQueryItem("page");
      url.removeQueryItem("jump");
      url.removeQueryItem("dialogBean");
      Iterator i = getAllPropertyNames().iterator(); // That list also includes the hidden variables
      while (i.hasNext()) {
         String key = (String)i.next();
         url.removeQueryItem(key);
      }
      return url.toString();
   }

   /**
    * Return the error message object to render.
    * OK to return "null"
    */
   public WsaaMessage getErrorMessage()
   {
      return super.getMessage();
   }

   /**
    * Returns the ID of the first page of the wizard experience.
    * This method may return null, which would be illegal for most wizards.
    * @return The ID of the first page of the wizard.
    **/
   public String getFirstPageId() {
      if (recalcPages) {
         initializePageInfo();
      }
      return firstPageId;
   }

   public int getHeight() {
      // The dialog is sized to the largest page; with no pages the height is 0. getWidth() works
      // the same way.
      int height = 0;
      for (int i=0; i<getPageCount(); i++) {
         height = Math.max(height, getPageAt(i).getPageHeight());
      }
      return height;
   }

   public String getHelpKey() {
      return getCurrentPage().getHelpKey();
   }

   /**
    * Returns the ID of the last page of the wizard experience.
    * @return The ID of the last page of the wizard.
    **/
   public String getLastPageId() {
      if (recalcPages) {
         initializePageInfo();
      }
      return lastPageId;
   }

   /**
    * Returns the ID of the applicable next page.  Used to set the page property in process().
    * @return The ID of the applicable next page.
    **/
   public String getNextPageId() {
      String nextPageId = getCurrentPage().getNextPageId(getButtonPressedValue());
      int nextPageIdx = getPageIndex(nextPageId);
      // An ID not in the list falls back to index 0, the first page added, which may be a subpage.
      if (nextPageIdx==-1) {
         nextPageIdx=0;
      } else if (nextPageIdx>=pageIds.size()) {
         nextPageIdx=pageIds.size()-1;
      }
      nextPageId = getPageId(nextPageIdx);
      return nextPageId;
   }

   /**
    * Returns the page for the specified ID.
    * @param pageId The ID of the desired page.
    * @return The page for the specified ID, or null if it is not found.
    **/
   public DmhWizardPage getPage(String pageId) {
      DmhWizardPage page = null;
      int pageIdx = getPageIndex(pageId);
      return pageIdx==-1 ? null : getPageAt(pageIdx);
   }

   /**
    * Returns the page for the specified 0-based index.
    * @param pageIdx The 0-based page index.
    * @return The page at the specified index.
    **/
   public DmhWizardPage getPageAt(int pageIdx) {
      DmhWizardPage page = null;
      // Out-of-range indexes throw rather than return null.
      if (pageIdx<0 || pageIdx>=pages.size()) {
         throw new IllegalArgumentException("pageIdx was "+pageIdx+".  There are "+pages.size()+" pages.");
      }
      page = (DmhWizardPage)pages.get(pageIdx);
      return page;
   }

   /**
    * Returns the number of pages in this wizard.
    * @return The number of page in this wizard.
    **/
   public int getPageCount() {
      return pages.size();
   }

   protected String getPageId(int pageIndex)
   {
      String pageId = getFirstPageId(); // An out-of-range index falls back to the first page
      if (pageIndex>=0 && pageIndex<pageIds.size()) {
         pageId = (String)pageIds.get(pageIndex);
      }
      return pageId;
   }

   protected int getPageIndex(String pageId)
   {
      return pageIds.indexOf(pageId);
   }

   /**
    * Returns the page ID for the next major step, skipping any of the subpages in between.
    * @param startingId The page ID from which to start searching.
    * @return The page ID for the next major step, skipping any of the subpages in between.
    **/
   public String getNextMajorPageId(String startingId) {
      String nextPageId = null;
      // An unknown startingId gives index 0, so the search covers every page. The result is null
      // when no major page follows.
      int pageIdx = getPageIndex(startingId)+1; // The ++ is intentional.
      while (nextPageId==null && pageIdx<getPageCount()) {
         DmhWizardPage page = getPageAt(pageIdx++); // the ++ is intentional
         if (!page.isSubpage()) {
            nextPageId = page.getID();
         }
      }

      return nextPageId;
   }

   /**
    * Returns the page ID for the previous major step, skipping any of the subpages in between.
    * @param startingId The page ID from which to start searching.
    * @return The page ID for the previous major step, skipping any of the subpages in between.
    **/
   public String getPreviousMajorPageId(String startingId) {
      String previousPageId = null;
      // An unknown startingId gives -2 and the loop does not run, so the result is null, as it is
      // when no major page precedes.
      int pageIdx = getPageIndex(startingId)-1; // The -- is intentional.
      while (previousPageId==null && pageIdx>=0) {
         DmhWizardPage page = getPageAt(pageIdx--); // the - - is intentional
         if (!page.isSubpage()) {
            previousPageId = page.getID();
         }
      }
      return previousPageId;
   }

   /**
    * A value submitted under the plain name wins, and the "S_" copy written by
    * renderHiddenFields() is the fallback, so a property keeps its value across requests unless a
    * form field overrides it. The result is never null: a missing property is "" and every value
    * is trimmed.
    */
   protected String getProperty(String name)
   {
      String result = null;
      if (result==null) {
         result = getRequest().getParameter(name);
      }
      if (result==null) {
         result = getRequest().getParameter("S_"+name);
      }
      if (result==null) {
         result = "";
      }
      return result.trim();
   }

   public Map getProperties()
   {
      // Plain names win over "S_" copies whatever the map's iteration order, because an "S_" value
      // is only put when the key is absent and a plain value always overwrites. Example: page=3
      // and S_page=2 give page=3.
      Map       m      = new HashMap();
      Map       reqParams = getRequest().getParameters();
      Iterator  i      = reqParams.keySet().iterator();
      while (i.hasNext()) {
         String key = (String)i.next();
         String value = (String)reqParams.get(key);
         if (key.startsWith("S_")) { // strip the S_ prefix; an unprefixed value takes precedence
            key = key.substring(2);
            if (!m.containsKey(key)) {
               m.put(key,value.trim());
            }
         } else {
            m.put(key,value.trim());
         }
      }
      return m;
   }

   protected String[] getPropertyValues(String name)
   {
      return getRequest().getParameterValues(name);
   }

   protected int getPropertyInt(String name, int defaultValue)
   {
      int result = defaultValue;
      String resultStr = getProperty(name);
      if (resultStr != null && resultStr.length() > 0) {
         try {
            // getProperty() has already trimmed the text, so " 1 " parses as 1; non-numeric text
            // keeps the default.
            result = Integer.valueOf(resultStr).intValue();
         } catch (NumberFormatException nfe) {
            //ignore... the default will be used
         }
      }
      return result;
   }

   /**
    * Appends the list of possible properties used by this dialog and/or its pages.
    */
   public void addPropertyNames(Set props) {
      // These names are written as hidden "S_" fields on every page and stripped from
      // getCurrentURL(); pages add their own through getAllPropertyNames().
      props.add("page");
      props.add("transientMsg");
      props.add("nextpage");
      props.add("currentpage");
      props.add("databaseUpdated");
      props.add("finished");
      props.add("isRefreshParentWhenCancelled");
      props.add("isRefreshParentWhenFinished");
      props.add("refreshParentWhenFinishedURL");
   }

   public int getStepNumber(boolean majorPage)
   {
      int pagenum = 0;
      boolean done = false;
      int subpagenum = 0;
      // Counting starts at the first major page and stops after the current page. Example: pages
      // A, A1, A2, B where A1 and A2 are subpages; on A2 the major number is 1 and the subpage
      // number 2, shown by getStepText() as "1.2"; on B it shows "2".
      for (int p=getPageIndex(getFirstPageId()); !done && p<getPageCount(); p++) {
         DmhWizardPage page = getPageAt(p);
         if (page != null) {
            if (!page.isSubpage()) {
               pagenum++;
               subpagenum = 0;
            } else {
               subpagenum++;
            }
            if (getCurrentPageId().equals(getPageId(p))) {
               done = true;
            }
         }
      }
      return majorPage ? pagenum : subpagenum;
   }

   public String getStepText()
   {
      int pagenum = getStepNumber(true);
      int subpagenum = getStepNumber(false);
      String subpage = "";
      // A major page has subpage number 0 and shows no ".n" suffix.
      if (subpagenum > 0) {
         subpage = subpage+"."+subpagenum;
      }
      return ""+pagenum+subpage;
   }

   /**
    * Returns the title of the wizard.
    * @return String - the title of the wizard.
    **/
   abstract public String getTitle();

   public String getWindowTitle()
   {
      return getTitle();
   }

   public int getTotalStepCount()
   {
      int steps = 0;
      // Only major pages from the first one onward are counted; subpages add no steps.
      for (int p=getPageIndex(getFirstPageId()); p<getPageCount(); p++) {
         DmhWizardPage page = getPageAt(p);
         if (page != null && !page.isSubpage()) {
            steps++;
         }
      }
      return steps;
   }

   String getTransientMessage()
   {
      return getProperty("transientMsg");
   }

   public int getWidth() {
      int width = 0;
      for (int i=0; i<getPageCount(); i++) {
         width = Math.max(width, getPageAt(i).getPageWidth());
      }
      return width;
   }

   /**
    * Returns the currently running wizard type, taken from the wizardType URL parameter.
    * @return String The currently running wizard type.
    **/
   public String getWizardType()
   {
      return getRequest().getUrlParameterString("wizardType");
   }

   public boolean hasErrorMessage() {
      return getErrorMessage() != null;
   }

   public boolean hasTransientMessage() {
      String msg = getTransientMessage();
      return msg != null && msg.length() > 0;
   }

   public void initialize()
   {
      // The flag is read before super.initialize() so the one-time setup below runs only if this
      // bean was not initialized on entry.
      boolean init = initialized;
      if (logging) DmhLog.writeAlways("initialize called.  already inited="+init+" page="+getCurrentPageId()+" HttpServletRequest="+getRequest().getRequest().hashCode());
      super.initialize();
      if (!init) {
         if (refreshParentWhenFinishedURL == null) {
            getRefreshParentWhenFinishedURL(); // Loads the URL from the request properties.
            if (!isRefreshParentWhenFinished()) {
               setRefreshParentWhenFinished(true);
            }
         }
         if (isRefreshParentWhenCancelled == null) {
            setRefreshParentWhenCancelled(true);
         }

         // A non-blank jump parameter, as sent by links from getLink(), marks a fresh start, so a
         // message left from an earlier run is dropped.
         if (getRequest().getUrlParameterString("jump").trim().length() != 0) {
            clearTransientMessage();
         }
         initializeWizard();
      }
   }

   private void initializePageInfo()
   {
      if (recalcPages) {
         // The flag is cleared before the loop because getFirstPageId() below calls back into this
         // method while recalcPages is true; clearing it first stops that from recursing. If every
         // page is a subpage, firstPageId is null and lastPageId keeps its earlier value.
         recalcPages = false;
         setFirstPageId(null);

         for (int i=0; i<getPageCount(); i++) {
            if (!getPage(getPageId(i)).isSubpage()) {
               if (getFirstPageId()==null) {
                  setFirstPageId(getPageId(i)); // The first non-subpage is firstPageId.
               }
               setLastPageId(getPageId(i)); // The last non-subpage is lastPageId.
            }
         }
      }
   }

   /**
    * Called by initialize(). Override to add any wizard-specific initialization.
    */
   protected void initializeWizard()
   {
      return;
   }

   /**
    * Returns true if the database was updated; false if not.
    **/
   public boolean isDatabaseUpdated() {
      int result = getPropertyInt("databaseUpdated", 0);
      // Only the value 1 means updated; a missing or non-numeric value reads as 0.
      return result == 1;
   }

   /**
    * Whether the wizard is finished.
    */
   public boolean isFinished()
   {
      return getRequest().getUrlParameterInt("finished") == 1;
   }

   protected boolean isNextRequested() {
      boolean result = false;
      if (getButtonPressedValue().equals(DIRECTION_NEXT)) {
         result = true;
      }
      return result;
   }

   protected boolean isPrevRequested() {
      boolean result = false;
      if (getButtonPressedValue().equals(DIRECTION_BACK)) {
         result = true;
      }
      return result;
   }

   public boolean isRefreshParentWhenCancelled()
   {
      if (isRefreshParentWhenCancelled == null) {
         // Read from the request once, then cached in the field; any value other than 1 means
         // false.
         int value = getPropertyInt("isRefreshParentWhenCancelled", 0);
         setRefreshParentWhenCancelled(value == 1);
      }
      return isRefreshParentWhenCancelled.booleanValue();
   }
   public boolean isRefreshParentWhenFinished()
   {
      if (isRefreshParentWhenFinished == null) {
         int value = getPropertyInt("isRefreshParentWhenFinished", 0);
         setRefreshParentWhenFinished(value == 1);
      }
      return isRefreshParentWhenFinished.booleanValue();
   }

   protected boolean isSameRequested() {
      boolean result = false;
      if (getButtonPressedValue().equals(DIRECTION_SAME)) {
         result = true;
      }
      return result;
   }

   public boolean needsResizing()
   {
      boolean result = false;
      // True only on a jump=1 request that shows the first page, which is when a wizard opened
      // from getLink() first appears.
      if (getRequest().getUrlParameterInt("jump") == 1 && getCurrentPageId().equals(getFirstPageId())) {
         result = true;
      }
      return result;
   }

   protected void process() {
      if (logging) DmhLog.writeAlways("process() called");
      // The transient message is cleared on every post; validate() clears it only for NEXT.
      clearTransientMessage();
      try {
         // "page" is reset to the page the form was posted from, so getCurrentPage() in the steps
         // below refers to that page and not to the one the request asked to show.
         setProperty("page", getProperty("currentpage"));
         if (isNextRequested()) {
            if (logging) DmhLog.writeAlways("Yes, NEXT is requested.");
            getCurrentPage().process();
         } else if (isSameRequested()) {
            if (logging) DmhLog.writeAlways("SAME is requested.");
            getCurrentPage().processForSame();
         } else {
            if (logging) DmhLog.writeAlways("** No, NEXT/SAME is NOT requested. button=" + getButtonPressedValue());
         }
         // With an error message set, "page" stays at the posted page, so that page is shown again
         // with the message.
         if (!hasErrorMessage()) {
            setNextPage(getCurrentURL());
            // getNextPageId() asks the current page, so it must run before "page" is overwritten
            // on the next line.
            String nextPageId = getNextPageId();
            setProperty("page", nextPageId);
            if (logging) DmhLog.writeAlways("No error messages.  pagePage=" + nextPageId);
         }
      } catch (Throwable e) {
         // The text falls back from the message to toString() to the class name, so the reported
         // message is never empty. Setting the message makes hasErrorMessage() true.
         String msg = e.getMessage();
         if (msg == null || msg.length() == 0) msg = e.toString();
         if (msg == null || msg.length() == 0) msg = e.getClass().getName();
         LoggerMgr.getMainLogger().logErr(1, e);
         setMessage(MsgMgr.dmh5105e(getClass().getName(), msg));
      }
   }

   /**
    * Removes all of the wizard pages.
    **/
   public void removeAllPages() {
      pageIds.clear();
      pages.clear();
      recalcPages = true;
   }

   public void removePage(String pageId) {
      int pageIdx = getPageIndex(pageId);
      // An unknown ID is ignored.
      if (pageIdx!=-1) {
         pageIds.remove(pageIdx);
         pages.remove(pageIdx);
         recalcPages = true;
      }
   }

   protected void renderHiddenFields(PrintWriter out)
   {
      Iterator i = getAllPropertyNames().iterator();
      while (i.hasNext()) {
         String key = (String)i.next();
         String value = getProperty(key);
         // Each property goes out under its "S_" name so that, on the next post, a visible field
         // with the plain name overrides it. Empty values are not written; getProperty() reads a
         // missing one as "" anyway.
         String S_key = "S_"+key;
         value = DmhView.toXMLSafeString(value);
         if (value != null && value.length() > 0) {
            out.println("<INPUT TYPE=\"HIDDEN\" NAME=\"" + S_key + "\" VALUE=\"" + value + "\"/>");
         }
      }
   }

   /**
    * Render the current page's contents and the wizard properties as hidden fields.
    * @param out PrintWriter
    */
   public void renderPage(PrintWriter out)
   {
      if (logging) DmhLog.writeAlways("renderPage() called *******");
      try {
         out.println("<table width=\"100%\" height=\"100%\" cellpadding=0 cellspacing=0>");
         out.println("<tr><td valign=\"top\">");
         getCurrentPage().render(out);
         renderHiddenFields(out);
         out.print("</td>");      // end table data of body

         out.println("</tr></table>");
      } catch (Throwable e) {
         // Save error message, display it, and continue.
         String msg = e.getMessage();
         if (msg == null || msg.length() == 0) msg = e.toString();
         if (msg == null || msg.length() == 0) msg = e.getClass().getName();
         LoggerMgr.getMainLogger().logErr(1, e);
         WsaaMessage wsaaMsg = MsgMgr.dmh5105e(getClass().getName(), msg);

         setMessage(wsaaMsg);
         out.println("<pre>");
         out.println(wsaaMsg.toTextString());
         out.println("</pre>");

         DmhLog.writeAlways("Trying to render wizard page.  page=" + getCurrentPageId(), e);
      }
   }

   /**
    * @param out PrintWriter
    */
   public void renderPageHeading(PrintWriter out)
   {
      if (logging) DmhLog.writeAlways("renderPageHeading() called *******");
      try {
         getCurrentPage().initialize();   // Call Initialize again to re-load properties if appropriate
         if (isFinished() && !hasErrorMessage()) {
            out.println("<SCRIPT LANGUAGE=\"JavaScript\">");
            if (isRefreshParentWhenFinished()) {
               if (getRefreshParentWhenFinishedURL() == null) {
                  out.println("  refreshParent();");
               } else {
                  // The URL sits inside a double-quoted script string, so it goes through
                  // toScriptSafeString().
                  out.println("  redirectWindow(window.opener, \"" + toScriptSafeString(getRefreshParentWhenFinishedURL()) + "\");");
               }
            }
            out.println("  self.close();");
            out.println("</SCRIPT>");
            // This branch opens no table, so returning here skips the closing tag after the try.
            return;
         } else {
            out.println("<table height=\"80\" cellpadding=\"5\" cellspacing=\"0\" width=\"100%\">");
            out.print("<tr><td class=\"wiz_caption_heading\">");
            out.print(getCurrentPage().getTitle());
            out.println("</td></tr>");
            out.print("<tr><td class=\"wiz_caption_text\">");
            out.print(getCurrentPage().getInstructions());
            out.println("</td></tr>");
         }
      } catch (Throwable e) {
         // Save error message, display it, and continue.
         String msg = e.getMessage();
         if (msg == null || msg.length() == 0) msg = e.toString();
         if (msg == null || msg.length() == 0) msg = e.getClass().getName();
         LoggerMgr.getMainLogger().logErr(1, e);
         WsaaMessage wsaaMsg = MsgMgr.dmh5105e(getClass().getName(), msg);

         setMessage(wsaaMsg);
         out.println("<pre>");
         out.println(wsaaMsg.toTextString());
         out.println("</pre>");
         DmhLog.writeAlways("Trying to render wizard page heading.  page=" + getCurrentPageId(), e);
      }
      out.println("</table>");
   }

   public void renderPageButtons(PrintWriter out)
   {
      getCurrentPage().renderButtons(out);
   }

   public void setDatabaseUpdated(boolean flag) {
      setProperty("databaseUpdated", flag ? "1" : "0");
   }

   public void setErrorMessage(WsaaMessage msg)
   {
      setMessage(msg);
   }

   public void setFirstPageId(String pageId) {
      firstPageId = pageId;
   }

   public void setLastPageId(String pageId) {
      lastPageId = pageId;
   }

   protected void setProperty(String name, int value)
   {
      setProperty(name, String.valueOf(value));
   }

   protected void setProperty(String name, String value)
   {
      // Setting the plain name too matters: getProperty() reads it before the "S_" copy, so
      // setting only "S_" would leave an older submitted value in effect.
      getRequest().setParameter("S_"+name, value);
      getRequest().setParameter(name, value);
   }

   public void setRefreshParentWhenCancelled(boolean isRefreshParentWhenCancelled)
   {
      if (isRefreshParentWhenCancelled) {
         this.isRefreshParentWhenCancelled = Boolean.TRUE;
      } else {
         this.isRefreshParentWhenCancelled = Boolean.FALSE;
      }
      setProperty("isRefreshParentWhenCancelled", isRefreshParentWhenCancelled ? "1" : "0");
   }
   public void setRefreshParentWhenFinished(boolean isRefreshParentWhenFinished)
   {
      if (isRefreshParentWhenFinished) {
         this.isRefreshParentWhenFinished = Boolean.TRUE;
      } else {
         this.isRefreshParentWhenFinished = Boolean.FALSE;
      }
      // A plain true/false setting drops any earlier URL; the String overload sets its URL after
      // calling this.
      refreshParentWhenFinishedURL = null;
      setProperty("isRefreshParentWhenFinished", isRefreshParentWhenFinished ? "1" : "0");
      setProperty("refreshParentWhenFinishedURL", "");
   }

   public void setRefreshParentWhenFinished(String url)
   {
      setRefreshParentWhenFinished(true);
      refreshParentWhenFinishedURL = url;
      setProperty("refreshParentWhenFinishedURL", url);
   }

   void setTransientMessage(WsaaMessage msg)
   {
      // The HTML form is stored so it rides along as a hidden field to the next request; a null
      // message clears it.
      setProperty("transientMsg", msg != null ? msg.toHtmlString() : ""); // render in the pages and action
      if (msg != null) {
         Utils.addMessage(getRequest().getRequest(), msg);
      }
   }

   protected void validate() {
      if (logging) DmhLog.writeAlways("validate() called");
      try {
         setProperty("page", getProperty("currentpage"));
         // preprocess() runs for every direction; only NEXT validates the current page.
         preprocess();
         if (isNextRequested()) {
            clearTransientMessage();
            if (logging) DmhLog.writeAlways("Yes, NEXT is requested.");
            getCurrentPage().validate();
         } else {
            if (logging) DmhLog.writeAlways("** No, NEXT is NOT requested. button="+getButtonPressedValue());
         }
         if (logging) DmhLog.writeAlways("hasErrorMessages()="+hasErrorMessage());
      } catch (WsaaRuntimeException wsaaEx) {
         LoggerMgr.getMainLogger().logErr(1, wsaaEx);
         WsaaMessage wsaaMsg = wsaaEx.getWsaaMessage();
         setMessage(wsaaMsg);
      } catch (Throwable e) {
         String msg = e.getMessage();
         if (msg == null || msg.length() == 0) msg = e.toString();
         if (msg == null || msg.length() == 0) msg = e.getClass().getName();
         LoggerMgr.getMainLogger().logErr(1, e);
         WsaaMessage wsaaMsg = MsgMgr.dmh5105e(getClass().getName(), msg);
         setMessage(wsaaMsg);
      }
   }

   protected void preprocess() {
      getCurrentPage().preprocess();
   }

   public void clearTransientMessage() {
      setProperty("transientMsg", "");
   }

   public String getRefreshParentWhenFinishedURL()
   {
      // setRefreshParentWhenFinished(String) also switches refresh-when-finished on and stores the
      // URL under both names; an empty stored URL is then turned back into null so callers can
      // test for null alone.
      if (refreshParentWhenFinishedURL == null) {
         setRefreshParentWhenFinished(getProperty("refreshParentWhenFinishedURL"));
         if (refreshParentWhenFinishedURL != null && refreshParentWhenFinishedURL.length() == 0) {
            refreshParentWhenFinishedURL = null;
         }
      }
      return refreshParentWhenFinishedURL;
   }

   //
   // Private methods
   //

   /**
    * Escapes text for use inside a double-quoted JavaScript string literal in a SCRIPT block.
    **/
   public static String toScriptSafeString(String text)
   {
      // Null passes through as null.
      if (text == null) {
         return null;
      }
      StringBuffer buf = new StringBuffer();
      for (int i=0; i<text.length(); i++) {
         char c = text.charAt(i);
         // < and > are hex-escaped so text such as "</script>" cannot end the SCRIPT block early.
         // Example: a"b becomes a\"b.
         switch (c) {
            case '\\': buf.append("\\\\"); break;
            case '"':  buf.append("\\\""); break;
            case '\'': buf.append("\\'"); break;
            case '<':  buf.append("\\x3C"); break;
            case '>':  buf.append("\\x3E"); break;
            case '\n': buf.append("\\n"); break;
            case '\r': buf.append("\\r"); break;
            default:   buf.append(c);
         }
      }
      return buf.toString();
   }
}
