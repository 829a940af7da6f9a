package com.ibm.dmh.uiview.wizard.sr;

import com.ibm.assetlocator.util.xml.XPathUtil;
import com.ibm.dmh.logger.Logger;
import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.dmh.model2.ModelFileException;
import com.ibm.dmh.msg.WsaaException;
import com.ibm.dmh.ui.Status;
import com.ibm.wsaa.util.ConfigMgr;
import com.ibm.wsaa.util.StringUtils;
import com.ibm.wsaa.util.XmlLoader;
import com.ibm.wsaa.util.vars.VarResolver;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.w3c.dom.Element;

/**
 * Crawl type config for SrWiz.
 *
 */
public class SrWizConfig
{
    /**
     * Keyed by resource type name, so iteration is sorted by name and a later ResourceType with
     * the same name replaces an earlier one.
     */
    private final static Map resourceTypeMap = new TreeMap();

    private static String configFileName = "SrWizConfig.xml";
    /**
     * Set only at the end of a load without errors, so a failed init is retried on the next call;
     * the retry puts entries again over existing keys.
     */
    private static boolean isInitialized = false;


    /**
     * Initialize crawl type config.
     * <p>
     * Once initialization has succeeded, later calls return immediately.
     *
     * @throws WsaaException
     *      If a problem occurs when loading the config file.
     */
    public static synchronized void init() throws WsaaException
    {
        if (isInitialized)
        { return; }

        Logger logger = LoggerMgr.getMainLogger();
        Status status = new Status(configFileName+" load");

        try
        {
            VarResolver vr = new VarResolver();
            XmlLoader xmlLoader = new XmlLoader(configFileName, ConfigMgr.getConfigSearchPaths(), null, vr);
            // Unresolved-variable warnings are recorded as errors, so any of them makes the load
            // fail.
            status.addErrorMsgs(configFileName, vr.getTrackerWarnings());

            Element rootElement = xmlLoader.getRootElement();

            // Resource types are parsed only when no errors have been recorded, which keeps the
            // map empty after a bad load.
            if (!status.errorsOccurred())
            {
                Element[] rtElements = XPathUtil.getChildren(rootElement, "ResourceType");

                for (int i=0; i < rtElements.length; i++)
                {
                    ResourceType rt = new ResourceType(rtElements[i]);
                    resourceTypeMap.put(rt.name, rt);
                }
            }
        }
        catch (Exception e)
        { status.addException("SrWizConfig.init()", "Unhandled exception", e); }

        logger.log(2, status.toString());

        if (status.errorsOccurred())
        { throw new ModelFileException(configFileName, status); }
        else
        { logger.log(2, status.toString()); }

        // Reached only when no errors occurred.
        isInitialized = true;
    }


    /**
     * Return a set of all the possible field names for all the resource types.
     * @return  a set of all possible crawl types field names.
     */
    public static Set getAllPossibleFieldNames()
    {
        // A HashSet merges names that repeat across pages and resource types; iteration order is
        // unspecified.
        Set s = new HashSet();

        for (Iterator i = resourceTypeMap.values().iterator(); i.hasNext();)
        {
            ResourceType rm = (ResourceType) i.next();

            for (int j=0; j < rm.pages.length; j++)
            {
                Page p = rm.pages[j];

                for (int k=0; k < p.fields.length; k++)
                { s.add(p.fields[k].name); }
            }
        }

        return s;
    }


    /**
     * Return the properties for the specified resource type.
     *
     * @param name  The resource type name.
     * @return the resource properties for the specified type name, or null if no type defined.
     */
    public static ResourceType getResourceType(String name)
    { return (ResourceType) resourceTypeMap.get(name); }


    /**
     * Properties for a resource type configuration in SrWizConfig.xml.
     *
     */
    public static class ResourceType
    {
         String name;

         String label;

         /** Array of resource type pages, in XML document order. */
         public Page[] pages;

         public boolean showRePage;

        /**
         * Construct using an element node from SrWizConfig.xml.
         *
         * @param e  The xml element node.
         */
        public ResourceType(Element e)
        {
            try
            {
                // DOM getAttribute returns an empty string, not null, for a missing attribute.
                name = e.getAttribute("name");
                label = e.getAttribute("label");
                // true is passed as the default, so the extra page is shown unless the attribute
                // says otherwise.
                showRePage = StringUtils.getBoolean(e.getAttribute("showRePage"), true);

                Element[] pageElements = XPathUtil.getChildren(e, "Page");
                List l = new LinkedList();

                for (int i=0; i < pageElements.length; i++)
                { l.add(new Page(pageElements[i])); }

                // Keeps document order; with no Page elements the array is empty and no Page3 is
                // added.
                pages = (Page[]) l.toArray(new Page[l.size()]);
            }
            catch (Exception x)
            { x.printStackTrace(System.err); }
        }
    }


    /**
     * Properties for a Scan Root page configuration.
     *
     * Instances of this class are built based on Page elements within a ResourceType element in SrWizConfig.xml.
     * A visible Page of a ResourceType element appears as a panel in the SR Wizard (SrWizPage3.java).
     * <p>
     * This class is a container for Field instances, each of which represents a prompt for the user.
     *
     */
    public static class Page
    {
        public String label;

        /** Array of field definitions, in XML document order. */
        public Field[] fields;

        public String isVisible;

        public Page(Element e)
        {
            try
            {
                label = e.getAttribute("label");

                // Empty when the attribute is absent, which SrWiz treats as always visible.
                isVisible = e.getAttribute("isVisible");

                Element[] fieldElements = XPathUtil.getChildren(e, "Field");
                List l = new LinkedList();

                for (int i=0; i < fieldElements.length; i++)
                { l.add(new Field(fieldElements[i])); }

                fields = (Field[]) l.toArray(new Field[l.size()]);
            }
            catch (Exception x)
            { x.printStackTrace(System.err); }
        }
    }


    /**
     * Properties for a Field element in a Page configuration.
     *
     */
    public static class Field
    {
         String name;
         String label;
         String desc;
         String defaultVal;
         String type;
         boolean isRequired;
         boolean isEditable;

        /** Array of menu item elements, in XML document order. */
        public MenuItem[] menuItems;

        public Field(Element e)
        {
            try
            {
                name = e.getAttribute("name");
                label = e.getAttribute("label");
                desc = e.getAttribute("desc");
                defaultVal = e.getAttribute("default");

                String required = e.getAttribute("required");
                // Only "true" in any case sets this flag, e.g. "yes" gives false; a missing or
                // empty value also gives false.
                isRequired = ((required == null) || (required.equals("")) ? false : required.equalsIgnoreCase("true"));

                String editable = e.getAttribute("editable");
                // Missing or empty means editable; any other value except "true" in any case gives
                // false, e.g. "no" or "yes".
                isEditable = ((editable == null) || (editable.equals("")) ? true : editable.equalsIgnoreCase("true"));

                type = e.getAttribute("type");

                // Fields with no type attribute are treated as text fields.
                if ((type == null) || (type.equals("")))
                { type = "text"; }

                Element[] menuItemElements = XPathUtil.getChildren(e, "MenuItem");
                List l = new LinkedList();

                for (int i=0; i < menuItemElements.length; i++)
                { l.add(new MenuItem(menuItemElements[i])); }

                menuItems = (MenuItem[]) l.toArray(new MenuItem[l.size()]);
            }
            catch (Exception x)
            { x.printStackTrace(System.err); }
        }
    }


    /**
     * Properties for a Field menu item.
     *
     */
    public static class MenuItem
    {
         String label;
         String value;

        public MenuItem(Element e)
        {
            label = e.getAttribute("label");
            value = e.getAttribute("value");
        }
    }
}
