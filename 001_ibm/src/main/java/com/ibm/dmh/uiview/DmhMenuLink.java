/*
 * A menu entry link whose text is looked up from message text under "menuBean_menu_" plus the
 * message id. It holds an ordered list of submenu links, a separator flag and a width that
 * defaults to 100. It builds its click and href targets as calls to the page's submitAction
 * script.
 */
package com.ibm.dmh.uiview;

import com.ibm.dmh.model.DmhHTMLLink;
import com.ibm.dmh.util.DmhMessageText;
import com.ibm.wsaa.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class DmhMenuLink extends DmhHTMLLink
{
    DmhMenuLink parent;
    List subMenus = new ArrayList();
    boolean isAppendSeparator = false;
    String subMenuId;
    String msgId;
    int width = 100;

    public DmhMenuLink(String subMenuId, String msgId)
    {
        this(subMenuId, msgId, "");
    }

    public DmhMenuLink(String subMenuId, String msgId, String url)
    {
        super(DmhMessageText.getText("menuBean_menu_"+msgId), url);
        this.subMenuId = subMenuId;
        // The element id comes from the submenu id, so "file" gives "fileLinkId".
        setId(subMenuId+"LinkId");
    }

    public void addSubmenu(DmhMenuLink link)
    {
        subMenus.add(link);
    }

    public String getSubMenuId()
    {
        return subMenuId;
    }

    public List getSubmenus()
    {
        return subMenus;
    }

    public int getWidth()
    {
        return width;
    }

    public void setWidth(int width)
    {
        this.width = width;
    }

    public void setAppendSeparator(boolean sep)
    {
        this.isAppendSeparator = sep;
    }

    public boolean isAppendSeparator()
    {
        return isAppendSeparator;
    }

    public String getOnClickAction()
    {
        // A url that already contains a submitAction call is returned as is, so it is not wrapped
        // a second time.
        if (url.indexOf("submitAction") != -1) // if javascript for submit action
            return url;

        // For url "a.jsp" and target "main", this gives javascript:submitAction('a.jsp', 'main',
        // '');.
        return "javascript:submitAction('"+url+"', '"+target+"', '');";
    }

    public String getAnchorTagHref()
    {
        if (url.indexOf("submitAction") != -1) // if javascript for submit action
            return url;

        // no target: use the plain url
        if (StringUtils.isEmpty(target)) return url;
        return "javascript:submitAction('"+url+"', '"+target+"', '');";
    }
}
