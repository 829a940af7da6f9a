/*
 * Keeps a static registry of named count-page configurations. It is filled by addName while
 * configuration is parsed, and setAttrs then populates each entry from its XML element. setAttrs
 * builds the columns first, then collects their asset types, and only then resolves the
 * searchProps names, keeping only props whose hlq matches one of those types. Problems are
 * reported to the passed Status rather than thrown, except that lookup(String) throws when a name
 * is unknown. getAllNames and getAll cache arrays built from the registry, and reset() clears them
 * together with the registry.
 */
package com.ibm.dmh.ui;

import com.ibm.assetlocator.util.xml.XPathAPI;
import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.dmh.model2.AssetType;
import com.ibm.dmh.msg.MsgMgr;
import com.ibm.dmh.msg.WsaaException;
import com.ibm.dmh.msg.WsaaMessage;
import com.ibm.dmh.ui.widgets.ActionWidget;
import com.ibm.dmh.util.ListUtils;
import com.ibm.wsaa.util.ConfigMgr;
import com.ibm.wsaa.util.StringUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Info about a single count page
 */
public class CountViewConfig extends IViewConfig
{
    // *** STATIC MEMBERS BELOW ***

     private final static Map registry = new HashMap();
    /**
     * Lazily built copy of the registry keys. It is not rebuilt when names are added later, only
     * after reset().
     */
    private static String[] names;
    /**
     * Lazily built list of the pages returned by getAll(). It is cleared only by reset().
     */
    private static CountViewConfig[] instances;

    public Prop[] searchProps;
    public Prop[] hiddenSearchProps;
    public AssetType[] assetTypes;
    public CountViewColumn[] columns;
    public HelpWidget helpWidget;

    public static CountViewConfig lookup(String name) throws WsaaException
    {
        // Delegates with a null default so an unknown name can be told apart and turned into a
        // logged error and an exception.
        CountViewConfig x = lookup(name, (CountViewConfig) null);
        if (x == null)
        {
            WsaaMessage msg = MsgMgr.dmh5012e(name, "CountViewConfig");
            LoggerMgr.getMainLogger().log(2, msg);
            throw new WsaaException(msg);
        }
        return x;
    }

    public static CountViewConfig lookup(String name, CountViewConfig defaultValue)
    {
        CountViewConfig x = (CountViewConfig) registry.get(name);
        return x == null ? defaultValue : x;
    }

    public static void addName(String name, Status s)
    {
        // On a duplicate the first registered config is kept and an error is added to the Status.
        if (registry.containsKey(name))
        {
            s.addErrorMsg("<CountView>", "Duplicate name encountered: [" + name + "]");
        }
        else
        {
            registry.put(name, new CountViewConfig(name, s));
        }
    }

    public static String[] getAllNames()
    {
        if (names == null)
        {
            // Order follows the HashMap key set, so it is not the order in which names were added.
            names = (String[]) registry.keySet().toArray(new String[registry.size()]);
        }
        return names;
    }

    public static CountViewConfig[] getAll()
    {
        if (instances == null)
        {
            // Only two fixed names are included: ExploreDistAssets, when the distributed feature
            // is enabled, followed by WebServices. An entry is null if that name was not
            // registered.
            List l = new LinkedList();
            boolean isDistEnabled = ConfigMgr.getBoolean("Common.isDistEnabled");
            if (isDistEnabled)
            {
                l.add(registry.get("ExploreDistAssets"));
            }
            l.add(registry.get("WebServices"));

            instances = (CountViewConfig[]) l.toArray(new CountViewConfig[l.size()]);
        }
        return instances;
    }

    public static void reset()
    {
        // All three static caches are cleared together so getAllNames and getAll rebuild from the
        // new registry.
        registry.clear();
        names = null;
        instances = null;
    }

    // *** INSTANCE MEMBERS BELOW ***

    public ActionWidget[] pageActionWidgets;

    /**
     * Private, so instances are created only through addName, which registers them.
     */
    private CountViewConfig(String name, Status s)
    {
        super(1, name, s);
        // Starts empty, not null, so addAction can always append to it.
        pageActionWidgets = new ActionWidget[0];
    }

    public void addAction(Element e, Status s)
    {
        // Each action is built with a fresh empty set and this page's name.
        ActionWidget x = new ActionWidget(e, name, new HashSet(), s);
        pageActionWidgets = (ActionWidget[]) ListUtils.addToArray(pageActionWidgets, x);
    }

    public void setAttrs(Element n, Status status)
    {
        // label, desc and parentView are passed with "" as their fallback value.
        super.setAttrs(StringUtils.getString(n.getAttribute("label"), ""), StringUtils.getString(
                n.getAttribute("desc"), ""), StringUtils.getString(n.getAttribute("parentView"), ""),
                status);
        try
        {
            // Columns come from the "Column" children in document order, and each one resolves its
            // own asset types.
            NodeList nl = XPathAPI.selectNodeList(n, "Column");
            List l;

            l = new LinkedList();
            for (int i = 0; i < nl.getLength(); i++)
            {
                l.add(new CountViewColumn((Element) nl.item(i), status));
            }
            columns = (CountViewColumn[]) l.toArray(new CountViewColumn[l.size()]);

            l = new LinkedList();
            // Asset types from all columns are flattened in column order. A type used by two
            // columns appears twice.
            for (int i = 0; i < columns.length; i++)
            {
                for (int j = 0; j < columns[i].assetTypes.length; j++)
                {
                    l.add(columns[i].assetTypes[j]);
                }
            }
            assetTypes = (AssetType[]) l.toArray(new AssetType[l.size()]);

            l = new LinkedList();
            // The local array shadows the field of the same name, which is why the result is
            // assigned through this.searchProps.
            String[] searchProps = StringUtils.split(n.getAttribute("searchProps"), ',');
            for (int i = 0; i < searchProps.length; i++)
            {
                boolean foundIt = false;
                // Stops at the first prop that has this name and is valid for a page asset type. A
                // prop with the right name but a different hlq does not stop the scan.
                for (Iterator j = Prop.registry.values().iterator(); j.hasNext() && !foundIt;)
                {
                    Prop p = (Prop) j.next();
                    if (p.name.equals(searchProps[i]))
                    {
                        //
                        // Include it only if it is valid for at least
                        // one of the asset type(s) on this page
                        //
                        for (int k = 0; k < assetTypes.length && !foundIt; k++)
                        {
                            // A prop applies to the page when its hlq equals the name of one of
                            // the page's asset types.
                            if (assetTypes[k].name.equals(p.hlq))
                            {
                                l.add(p);
                                foundIt = true;
                            }
                        }
                    }
                }
                // Reported as unknown both when no prop has the name and when none of the matching
                // props fit this page's asset types.
                if (!foundIt)
                {
                    status.addErrorMsg(getLocation(), "Unknown Prop encountered: ["
                            + searchProps[i] + "]");
                }
            }
            this.searchProps = (Prop[]) l.toArray(new Prop[l.size()]);
            l = new LinkedList();

            String[] hiddenSearchProps = StringUtils.split(n.getAttribute("hiddenSearchProps"), ',');
            for (int i = 0; i < hiddenSearchProps.length; i++)
            {
                boolean foundIt = false;
                // Unlike the visible search props, hidden ones are accepted by name alone, with no
                // asset-type check.
                for (Iterator j = Prop.registry.values().iterator(); j.hasNext() && !foundIt;)
                {
                    Prop p = (Prop) j.next();
                    if (p.name.equals(hiddenSearchProps[i]))
                    {
                        l.add(p);
                        foundIt = true;
                    }
                }
                if (!foundIt)
                {
                    status.addErrorMsg(getLocation(), "Unknown Prop encountered: ["
                            + hiddenSearchProps[i] + "]");
                }
            }
            this.hiddenSearchProps = (Prop[]) l.toArray(new Prop[l.size()]);

            // Only the first Help child is used. Without one, helpWidget stays null.
            nl = XPathAPI.selectNodeList(n, "Help");
            if (nl.getLength() > 0)
            {
                helpWidget = new HelpWidget((Element) nl.item(0));
            }

        }
        catch (TransformerException x)
        {
            // Fields assigned before the XPath failure keep their values; those after it stay
            // unset.
            status.addException(null, null, x);
        }
    }

    // Container of structure for a column in the table on
    // CountView screens.
    public static class CountViewColumn
    {
        public String label; // If we were to support two or more columns with
                             // the
                             // same label, this would need to be part of the
                             // key, instead.
        public AssetType[] assetTypes;

        /**
         * Asset type names are split on commas. StringTokenizer drops empty tokens, so "A,,B"
         * yields A and B, and tokens are not trimmed.
         */
        CountViewColumn(Element e, Status status)
        {
            this.label = e.getAttribute("label");

            List l = new LinkedList();
            for (StringTokenizer st = new StringTokenizer(e.getAttribute("assetTypes"), ","); st.hasMoreTokens();)
            {
                String assetType = st.nextToken();

                // An unknown type is reported and skipped, so the column holds only the types that
                // resolved.
                AssetType at = AssetType.lookup(assetType, null);
                if (at == null)
                {
                    status.addErrorMsg("<CountView/Column>", "Unknown AssetType encountered: ["
                            + assetType + "]");
                }
                else
                {
                    l.add(at);
                }
            }
            assetTypes = (AssetType[]) l.toArray(new AssetType[l.size()]);
        }
    }
}
