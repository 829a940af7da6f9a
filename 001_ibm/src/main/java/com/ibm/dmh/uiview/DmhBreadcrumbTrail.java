package com.ibm.dmh.uiview;

import com.ibm.dmh.model.DmhComponent;
import com.ibm.dmh.model.DmhComponentProject;
import com.ibm.dmh.model.DmhComponentType;
import com.ibm.dmh.model.DmhHTMLLink;
import com.ibm.dmh.model.DmhIHTMLLink;
import com.ibm.dmh.model.DmhMetaComponent;
import com.ibm.dmh.model.DmhMetaComponentProject;
import com.ibm.dmh.model.DmhScope;
import com.ibm.dmh.util.DmhMessageText;
import com.ibm.dmh.util.DmhRequest;
import com.ibm.dmh.util.DmhString;
import com.ibm.dmh.util.DmhURL;

import java.util.ArrayList;
import java.util.List;

/**
 * This class encapsulates the logic to build the breadcrumb trail that shows the context in which the user is
 * navigating the search results. A breadcrumb trail is composed of one or more steps in the selected navigation path.
 * Each step in the trail consists of the step name and a link back to that step. Each step in the trail is given a
 * type (the step's level in the context hierarchy) and the image associated with the type can be painted for ease
 * of viewing.
 * <p>
 * To accommodate a variety of applications, the maximum number of links shown in the trail can be changed via calls to
 * setMaximumLinks() and the current links in the trail can be obtained via a call to getLinks().
 *
 */
public class DmhBreadcrumbTrail
{
    static final String copyright = "Licensed Material - Property of Examplesoft\n" + "5655-D92\n"
                                    + "(C) Copyright Examplesoft 2000, 2005\n"
                                    + "The source code for this program is not published or otherwise\n"
                                    + "divested of its trade secrets, irrespective of what has been\n"
                                    + "deposited with the U.S. Copyright Office.";

    // ************************* Inner Class ************************************************
    /**
     * This inner class associates a link with a type.
     */
    public class LinkInfo
    {
        DmhIHTMLLink link;
        int type;

        public static final int SUMMARY = 1, DETAILS = 2, CONTEXT = 3, OTHER = 4;

        LinkInfo(int type, DmhIHTMLLink link) {
            this.link = link;
            this.type = type;
        }

        DmhIHTMLLink getLink() {
            return link;
        }

        int getType() {
            return type;
        }
    }

    // ************************* Data members ***********************************************
    private List links = new ArrayList(); // List of LinkInfo objects
    /**
     * toString shows only the last maximumLinks entries.
     */
    private int maximumLinks = 4;

    // ************************* Constructors ***********************************************

    /**
     * Constructs an empty breadcrumb trail.
     */
    public DmhBreadcrumbTrail() {
    }

    /**
     * Constructs a breadcrumb trail with the specified links.
     * @param links     A list of LinkInfo objects.
     */
    public DmhBreadcrumbTrail(List links) {
        // Entries must be LinkInfo objects, or the cast in toString fails with a
        // ClassCastException.
        addLinks(links);
    }

    // ************************* Methods ****************************************************
    /**
     * Adds a link to the breadcrumb trail.
     *
     * @param type      The type that corresponds to the step identified by this link.
     * @param link      The step in the trail.
     */
    public void addLink(int type, DmhIHTMLLink link) {
        links.add(new LinkInfo(type, link));
    }

    /**
     * Adds the breadcrumb trail links from a DmhComponent.
     * @param cmpnt
     */
    public void addLinks(DmhComponent cmpnt)
    {
        DmhRequest dmhRequest = DmhRequest.currentRequest();

        // home link
        DmhHTMLLink homeLink = new DmhHTMLLink(DmhMessageText.getText("menuBean_menu_home").toString(), "DmhPageServlet?pagetype=searchall");

        // explore link (explore type 3 is web services)
        DmhHTMLLink exploreLink = null;
        if (cmpnt.getMetaComponent().getExploreType() == DmhMetaComponent.EXPLORE_WEB_SERVICES)
        {
            exploreLink = new DmhHTMLLink(DmhMessageText.getText("viewPageExploreBean_exploreWebServices").toString(),"DmhAlQueryServlet?SQL=CountView&Name=WebServices");
        } else
        {
            exploreLink = new DmhHTMLLink(DmhMessageText.getText("viewPageExploreBean_pageTitle").toString(),  "DmhPageServlet?pagetype=explore");
        }

        // summary link
        DmhScope scope = new DmhScope();
        String name = cmpnt.getNameFromDB().trim();
        // replace any \ with \\
        name = DmhString.replace(name, "\\", "\\\\");
        // quote the name with whichever quote character it does not contain
        boolean q = name.indexOf("'") > -1;
        boolean qq = name.indexOf("\"") > -1;

        // The name is quoted with the quote kind it does not contain: O'Neil becomes "O'Neil", and
        // a"b becomes 'a"b'. If it contains both kinds or neither, double quotes are used with "
        // escaped, e.g. a'b"c becomes "a'b\"c".
        if (q && !qq)
        {
            scope.setPattern("\"" + name + "\"");
        } else if (!q && qq)
        {
            scope.setPattern("'" + name + "'");
        } else
        {
            // replace any " with \"
            name = DmhString.replace(name, "\"", "\\\"");
            scope.setPattern("\"" + name + "\"");
        }

        DmhHTMLLink summaryLink = new DmhHTMLLink(DmhMessageText.getText("viewPageSummary_pageTitle", cmpnt.getType().getDescription(dmhRequest),  "").toString(),
                                                  cmpnt.getMetaComponent().getSummaryUrl(dmhRequest, scope));

        // details link
        DmhHTMLLink detailsLink = new DmhHTMLLink(cmpnt.getPageTitle(false),  DmhURL.getRequestURL().toString());
        // The alternate text is the raw database name, not the trimmed and escaped one.
        detailsLink.setAlternateText(cmpnt.getNameFromDB());

        // project link: ensure it's available & this isn't a Project view (type 28)
        DmhHTMLLink projectLink = null;
        if (DmhMetaComponentProject.isInProjectContext(dmhRequest)
            && (cmpnt.getType().getId() != DmhComponentType.ID_PROJECT))
        {
            DmhComponentProject project = DmhMetaComponentProject.getProjectContext(dmhRequest);
            projectLink = new DmhHTMLLink(DmhComponentType.PROJECT.getDescription(dmhRequest), project.getDetailsUrl());
            projectLink.setCSSClass("heading_link");
            projectLink.setAlternateText(project.getNameFromDB());
        }

        // set properties of links
        homeLink.setAlternateText(homeLink.getLinkText());
        exploreLink.setAlternateText(exploreLink.getLinkText());
        summaryLink.setAlternateText(summaryLink.getLinkText());

        // set css classes of links
        homeLink.setCSSClass("heading_link");
        exploreLink.setCSSClass("heading_link");
        summaryLink.setCSSClass("heading_link");
        detailsLink.setCSSClass("heading_link");

        // link to the home page for these component types or when in a project context
        int cmpntType = cmpnt.getType().getId();
        // A project context also switches the first step from explore to home.
        if ((cmpntType == DmhComponentType.ID_APPLICATION)
         || (cmpntType == DmhComponentType.ID_LIBRARY)
         || (cmpntType == DmhComponentType.ID_MEMBER)
         || (cmpntType == DmhComponentType.ID_PROJECT)
         || (cmpntType == DmhComponentType.ID_SITE)
         || (projectLink != null))
            addLink(LinkInfo.OTHER, homeLink);
        else
            addLink(LinkInfo.OTHER, exploreLink);

        if (projectLink != null)
            addLink(LinkInfo.OTHER, projectLink);

          // summary link if one is defined)
        if (cmpnt.getMetaComponent().isSummaryListSupported())
            addLink(LinkInfo.SUMMARY, summaryLink);

        // details link
          addLink(LinkInfo.DETAILS, detailsLink);
    }

    /**
     * Adds the breadcrumb trail from a DmhMetaComponent.
     * @param mc
     */
    public void addLinks(DmhMetaComponent mc) {
        DmhRequest dmhRequest = DmhRequest.currentRequest();

        // home link
        DmhHTMLLink homeLink = new DmhHTMLLink(DmhMessageText.getText("menuBean_menu_home").toString(), "DmhPageServlet?pagetype=searchall");

        // explore link (explore type 3 is web services)
        DmhHTMLLink exploreLink = null;
        if (mc.getExploreType() == DmhMetaComponent.EXPLORE_WEB_SERVICES)
        {
            exploreLink = new DmhHTMLLink(DmhMessageText.getText("viewPageExploreBean_exploreWebServices").toString(),"DmhAlQueryServlet?SQL=CountView&Name=WebServices");
        } else
        {
            exploreLink = new DmhHTMLLink(DmhMessageText.getText("viewPageExploreBean_pageTitle").toString(),  "DmhPageServlet?pagetype=explore");
        }

        // summary link
        DmhHTMLLink summaryLink = new DmhHTMLLink(DmhMessageText.getText("viewPageSummary_pageTitle", mc.getType().getDescription(dmhRequest),  "").toString(), DmhURL.getRequestURL().toString());

        // project link
        DmhHTMLLink projectLink = null;
        if (DmhMetaComponentProject.isInProjectContext(dmhRequest)
            && (mc.getType().getId() != DmhComponentType.ID_PROJECT))
        {
            DmhComponentProject project = DmhMetaComponentProject.getProjectContext(dmhRequest);
            projectLink = new DmhHTMLLink(DmhComponentType.PROJECT.getDescription(dmhRequest), project.getDetailsUrl());
            projectLink.setCSSClass("heading_link");
            projectLink.setAlternateText(project.getNameFromDB());
        }

        // set properties of links
        homeLink.setAlternateText(homeLink.getLinkText());
        exploreLink.setAlternateText(exploreLink.getLinkText());
        summaryLink.setAlternateText(summaryLink.getLinkText());

        // set css classes of links
        homeLink.setCSSClass("heading_link");
        exploreLink.setCSSClass("heading_link");
        summaryLink.setCSSClass("heading_link");

        // link to the home page for these component types or when in a project context
        int cmpntType = mc.getType().getId();
        if ((cmpntType == DmhComponentType.ID_APPLICATION)
         || (cmpntType == DmhComponentType.ID_LIBRARY)
         || (cmpntType == DmhComponentType.ID_MEMBER)
         || (cmpntType == DmhComponentType.ID_PROJECT)
         || (cmpntType == DmhComponentType.ID_SITE)
         || (projectLink != null))
            addLink(LinkInfo.OTHER, homeLink);
        else
            addLink(LinkInfo.OTHER, exploreLink);

        if (projectLink != null)
            addLink(LinkInfo.OTHER, projectLink);

        // summary link
        addLink(LinkInfo.SUMMARY, summaryLink);
    }

    /**
     * Adds a list of links to the breadcrumb trail.
     *
     * @param links     A list of LinkInfo objects.
     */
    public void addLinks(List links) {
        // Only references are copied; the LinkInfo objects are shared with the caller's list.
        this.links.addAll(links);
    }

    /**
     * Gets the list of links currently in this breadcrumb trail.
     *
     * @return          A list of LinkInfo objects.
     */
    public List getLinks() {
        // Returns the live list, so changes made by the caller change the trail.
        return links;
    }

    /**
     * Gets the maximum links this bread crumb trail will show.
     *
     * @return          The maximum number of links that will be shown. The default is 4.
     */
    public int getMaximumLinks() {
        return maximumLinks;
    }

    /**
     * Sets the maximum links this breadcrumb trail will show. If the number of links exceeds this value,
     * only the last "n" links will be shown.
     *
     * @param i         The maximum number of links to show.
     */
    public void setMaximumLinks(int i) {
        // There is no range check. With zero or a negative value no links are shown, only the icon
        // and caption.
        maximumLinks = i;
    }

    /**
     * Returns HTML that displays the breadcrumb trail.
     *
     * @return The breadcrumb trail as HTML.
     */
    public String toString() {
        // Example: 6 links with the maximum of 4 gives first = 2. Calling this clears the URL of
        // the last stored link, so that link stays unlinked even if more links are added later.
        StringBuffer buffer = new StringBuffer();
        int first = 0;
        int linkCount = getLinks().size();

        // Determine the first link to show.
        if (getMaximumLinks() < linkCount)
            first = linkCount - getMaximumLinks();

        String[] classes = {"overview","summary","details"};

        // Determine the class used for the first link to display.
        int c = linkCount >= classes.length ? 0 : classes.length - linkCount;

        buffer.append("<table cellspacing=\"0\" cellpadding=\"3\" border=\"0\">");
        buffer.append("<tr>");

        // Build the image.
        String imageAlt = DmhMessageText.getText("metaComponent_context_label");
        String image = "<img src=\"landf/images/navigation/context.gif\" width=\"16\" height=\"15\" alt=\""+imageAlt+"\" border=\"0\">";

        // Add the image to the buffer.
        buffer.append("<td nowrap class=\""+classes[0]+"\">"+image+"</td>");

        // Add the caption to the buffer.
        buffer.append("<td nowrap class=\"context_label\">"+imageAlt+" :"+"</td>");

        // Add a gap
        buffer.append("<td nowrap>&nbsp;</td>");

        // for each link in our list
        for (int i = first; i < linkCount; i++) {
            // Get the link.
            LinkInfo info = (LinkInfo)getLinks().get(i);
            DmhIHTMLLink link = info.getLink();

            // pick the style for this link's position in the trail
            String className = classes[c];

            // If this is the last link in the trail, set its class to highlight it.
            if (i + 1 == linkCount) {
                // The current step is shown highlighted and without a URL; the link object itself
                // is changed.
                className = "on_" + className;
                link.setURL(null);
            }

            // Get the link as HTML.
            String text = link.toString();

            // Get the imageAlt for the link.
            imageAlt = DmhMessageText.getText("metaComponent_context_link");

            // Determine which image to use for this link.
            String imageFile = "landf/images/navigation/topic.gif";
            if (info.getType() == LinkInfo.SUMMARY)
                imageFile = "landf/images/navigation/summary.gif";
            else if (info.getType() == LinkInfo.DETAILS)
                imageFile = "landf/images/navigation/details.gif";

            // Make the image tag for the link.
            image = "<img src=\"" + imageFile + "\" width=\"16\" height=\"16\" alt=\""+imageAlt+"\" border=\"0\">";

            // Add image to the break crumb trail.
            buffer.append("<td nowrap class=\""+classes[0]+"\">"+image+"</td>");

            // Add the link to the table.
            buffer.append("<td nowrap class=\""+className+"\">"+text+"</td>");

            // add a gap.
            buffer.append("<td nowrap>&nbsp;</td>");

            // use the next class for the next style
            c = Math.min(classes.length - 1, c+1);
        }

        // add a gap at the end
        buffer.append("<td nowrap>&nbsp;</td>");

        buffer.append("</tr>");
        buffer.append("</table>");

        // return the HTML for the breadcrumb trail
        return buffer.toString();
    }
}
