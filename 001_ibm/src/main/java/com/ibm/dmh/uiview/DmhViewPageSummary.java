/*
 * Renders the summary page for the component type named by the request's cmpntType parameter as a
 * paged component list, optionally split into tabs. The meta component and the request are each
 * looked up once and cached in fields. renderSummary stores the pageable and search form, then
 * either renders the overview at once when there are no tabs or builds a DmhViewTabbedContent that
 * calls back into renderContent for the selected tab. getActions must run before renderActions,
 * because only getActions fills the shared actions list.
 */
package com.ibm.dmh.uiview;

import com.ibm.dmh.model.DmhHTMLLinkManager;
import com.ibm.dmh.model.DmhMetaComponent;
import com.ibm.dmh.model.DmhModel;
import com.ibm.dmh.util.DmhMessageText;
import com.ibm.dmh.util.DmhRequest;
import com.ibm.wsaa.util.OrderedMap;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;

//--------------------------------------------------------------------
// Summary page
//--------------------------------------------------------------------
public class DmhViewPageSummary implements DmhViewITabbedContent {
    DmhViewIPagable pageable=null;
    DmhViewSearchForm  searchForm=null;
    DmhViewActionsList actionsList = new DmhViewActionsList();
    DmhRequest dmhRequest =null;

    public DmhViewPageSummary() {
    }

    DmhMetaComponent mc=null;

    /**
     * Built on the first call from the current request's cmpntType parameter; later calls return
     * the same object.
     */
    public DmhMetaComponent getMetaComponent() {
        if( mc==null ) {
            String ct = DmhRequest.currentRequest().getParameter("cmpntType");
            mc=DmhModel.makeMetaComponent(ct);
        }
        return mc;
    }

    public String getWindowTitle() {
        return getPageTitle();
    }

    /**
     * Any failure, including a null meta component, gives an empty title instead of an exception.
     */
    public String getPageTitle() {
        String title="";
        try {
           title=getMetaComponent().getPageTitle(getRequest());
        }
        catch (Throwable t) {}
        return title;
    }

    public DmhRequest getRequest () {
        if( dmhRequest==null )
            dmhRequest = DmhRequest.currentRequest();
        return dmhRequest;
    }

    public void renderPageTitle(DmhRequest dmhRequest, PrintWriter out) {
       out.print(getPageTitle());
    }

    public void renderSearchInst(DmhRequest dmhRequest, PrintWriter out) {
       // Picks the message variant by the first letter of the lowercased description; for example
       // "application" starts with "a" and takes the vowel form.
       String cmpntName = getMetaComponent().getType().getDescription(dmhRequest).toLowerCase();
       if (cmpntName.startsWith("a") || cmpntName.startsWith("e") || cmpntName.startsWith("i") ||
           cmpntName.startsWith("o") || cmpntName.startsWith("u") || cmpntName.startsWith("y")) {
          out.print(DmhMessageText.getText("viewSearchForm_summaryinstrvowel", cmpntName));
       } else {
          out.print(DmhMessageText.getText("viewSearchForm_summaryinstr", cmpntName));
       }
       out.print("<br>");
       out.print(DmhMessageText.getText("viewSearchForm_useasterisk"));
       out.println("<br>");
    }

    public void renderSummary(DmhRequest dmhRequest, PrintWriter out, DmhViewSearchForm searchForm)
    {
        try {
            // The cast requires the meta component to implement DmhViewIPagable. Any Throwable,
            // including a failed cast, is written into the page as the escaped class name, message
            // and stack trace.
            renderSummary( dmhRequest, (DmhViewIPagable)getMetaComponent(), out, searchForm );
        }
        catch (Throwable t) {
            out.println( "<H3>"+DmhView.toXMLSafeString(t.getClass().getName())+"</H3>");
            out.println( "<B>"+DmhView.toXMLSafeString(String.valueOf(t.getMessage()))+"</B>" );
            out.println( "<PRE>" );
            StringWriter trace = new StringWriter();
            t.printStackTrace( new PrintWriter(trace, true));
            out.print( DmhView.toXMLSafeString(trace.toString()) );
            out.println( "</PRE>" );
        }
    }

    public void renderContent(PrintWriter out, DmhViewTabbedContent tabbedContent) {
        // Tab 1 is always the overview list; other ids go to the pageable, which renderSummary
        // must already have set.
        int tab = tabbedContent.getSelectedTabId();
        if (tab == 1) {
            renderSummaryOverviewContent(out, true);
            return;
        }
        pageable.renderSummaryTabContent(tab, out);
    }

    public void renderSummary(DmhRequest dmhRequest, DmhViewIPagable cmpIn, PrintWriter out, DmhViewSearchForm searchFormIn) {
        pageable = cmpIn;
        searchForm = searchFormIn;
        // A null tab map means no tab strip: the overview is rendered directly, without tabs.
        OrderedMap tabs = pageable.getSummaryTabs();
        if (tabs == null) {
            renderSummaryOverviewContent(out, false);
            return;
        }

        DmhViewTabbedContent tabbedContent = new DmhViewTabbedContent(this);
        // Prepare the url for the tabs
        String url = dmhRequest.getRealURL();
        // Empty Submit and iText parameters are appended to the request URL before it is handed to
        // the tabbed content.
        tabbedContent.removeInvalidQueryItems(
          url + "&Submit=&iText=");
        // Tabs are added in the map's key order; each key must be an Integer and each value a
        // String, or the casts throw.
        Iterator i = tabs.keySet().iterator();
        while (i.hasNext()) {
            Integer id = (Integer) i.next();
            String name =(String) tabs.get(id);
            tabbedContent.add(id.intValue(), name);
        }
        tabbedContent.render(out);
    }

    public void renderSummaryOverviewContent(PrintWriter out, boolean hasTabs) {
        DmhViewComponentList cl = new DmhViewComponentList();
        DmhMetaComponent mc = getMetaComponent();
        // Inside tabs the list is drawn without its top border.
        if(hasTabs==true)
            cl.setShowTopBorder(false);

        cl.setSearchToolbar(searchForm);
        cl.setRenderSelection(false);

        // Component-list actions are added only when the pageable is itself a meta component.
        if (pageable instanceof DmhMetaComponent)
            mc.addComponentListActions(cl);

        // Impact-capable types turn selection back on, overriding the false set above, and take
        // the impact submit texts.
        if ((mc instanceof DmhMetaComponent) && mc.canAnalyzeImpact()) {
            // Override the submit text
            cl.setSubmitText(DmhMessageText.getText("viewComponentList_showimpactselect"));
            cl.setSubmitPreText(DmhMessageText.getText("viewComponentList_selectforimpact"));
            cl.setRenderSelection(true);
        }

        mc.addComponentListAttributes(cl);

        cl.setRenderMessageNotFound(true);

        // Render comment
        out.write(pageable.getSummaryComment(DmhRequest.currentRequest()));

        // Uses the dmhRequest field, filled lazily by getRequest (for example through
        // getPageTitle), not a parameter.
        cl.renderScoped( dmhRequest, out, pageable, DmhViewComponentList.InitialView.PAGED );
    }

    public void renderBreadcrumbTrail(DmhRequest dmhRequest, PrintWriter out) {
		DmhBreadcrumbTrail bc = new DmhBreadcrumbTrail();
		bc.addLinks(getMetaComponent());
        out.println(bc);
    }

    public void renderActions(DmhRequest dmhRequest, PrintWriter out) {
        actionsList.render(out);
    }

    /**
     * Adds the dynamic and the static actions to the actions list
     * and returns the number of actions.
     *
     */
    public int getActions(DmhRequest dmhRequest)
    {
        // Add anchor links (if any)
        String[] actions=getMetaComponent().getActions(dmhRequest);

        // Add the summary page links
        int cmpntTypeId = dmhRequest.getUrlParameterInt("cmpntType");
        // Links are looked up by the numeric cmpntType URL parameter.
        ArrayList links = DmhHTMLLinkManager.getSummaryPageLinks(cmpntTypeId);

        actionsList.addAnchorLinks( actions );
        actionsList.addHTMLLinks(links);

        // The size counts both the anchor links and the HTML links appended above.
        return actionsList.size();
    }
}
