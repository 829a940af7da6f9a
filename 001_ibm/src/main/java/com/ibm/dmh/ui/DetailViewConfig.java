/*
 * Keeps detail-view page definitions, built from XML elements, in a static registry keyed by name
 * and shared by all callers. addName creates and registers an empty instance, setAttrs then fills
 * it from an element's attributes, and addAction merges page actions into it. lookup resolves a
 * name to a registered instance, first mapping asset type names, and subtype names to their parent
 * type's name. getAllNames and getAll build arrays from the registry on their first call and keep
 * them until reset clears the registry and both arrays.
 */
package com.ibm.dmh.ui;

import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.dmh.model2.AssetSubType;
import com.ibm.dmh.model2.AssetType;
import com.ibm.dmh.msg.MsgMgr;
import com.ibm.dmh.msg.WsaaException;
import com.ibm.dmh.msg.WsaaMessage;
import com.ibm.dmh.ui.custom.detailview.IDetailView;
import com.ibm.dmh.ui.widgets.ActionWidget;
import com.ibm.wsaa.util.StringUtils;

import java.lang.reflect.Constructor;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.w3c.dom.Element;

/**
 * The detail view pages, read from XML.  These objects are
 * kept in a static registry and shared.
 */
public class DetailViewConfig extends IViewConfig {

    private static final Map registry = new HashMap();

    /**
     * Built lazily by getAllNames; addName does not clear it, so only reset makes it reflect later
     * registrations.
     */
    private static String[] names;

    private static DetailViewConfig[] instances;

    /**
     * Look up the registered config by name; logs and throws if none exists.
     */
    public static DetailViewConfig lookup(String name) throws WsaaException {
        DetailViewConfig x = lookup(name, (DetailViewConfig)null);
        if (x == null) {
            WsaaMessage msg = MsgMgr.dmh5012e(name, "DetailViewConfig");
            LoggerMgr.getMainLogger().log(2, msg);
            throw new WsaaException(msg);
        }
        return x;
    }

    public static DetailViewConfig lookup(String name,
                                   DetailViewConfig defaultValue) {

        // If the name matches an asset type, that type's registered name is used, and a subtype is
        // replaced by its parent, so subtypes share the parent's config; an unmatched name is used
        // as given.
        AssetType at = AssetType.lookup(name, null);
        if (at != null) {
            name = at.name;
        }
        
        if (at instanceof AssetSubType) {
            name = ((AssetSubType) at).parentAssetType.name;
        }
        
        DetailViewConfig x = (DetailViewConfig) registry.get(name);

        return x == null ? defaultValue : x;
    }

    public static String[] getAllNames() {
        if (names == null) {
            names = (String[]) registry.keySet().toArray(new String[registry.size()]);
        }
        return names;
    }

    public static DetailViewConfig[] getAll() {
        if (instances == null) {
            instances = (DetailViewConfig[]) registry.values().toArray(new DetailViewConfig[registry.size()]);
        }
        return instances;
    }

    public static void reset() {
        registry.clear();
        names = null;
        instances = null;
    }

    public static void addName(String name, Status s) {
        // On a duplicate the first registered config is kept and only an error is recorded on the
        // status.
        if (registry.containsKey(name)) {
            s.addErrorMsg("<DetailView>", "Duplicate name encountered: [" + name + "]");
        } else {
            registry.put(name, new DetailViewConfig(name, s));
        }
    }
    public ActionWidget[] pageActionWidgets = new ActionWidget[0];

    public IDetailView viewClass;

    public AssetType assetType;

    public DetailViewSkeleton detailViewSkeleton;

    public Prop[] props;

    public String url;

    /**
     * Use addName() to register and lookup() to retrieve.
     */
    private DetailViewConfig(String name, Status s) {
    	super(3, name, s);
    }

    public void addAction(Element e, Status s) {
        // The TreeSet orders widgets by their natural ordering and drops any new widget that
        // compares equal to one already present.
        Set set = new TreeSet();
        set.addAll(Arrays.asList(pageActionWidgets));
        set.add(new ActionWidget(e, name, new HashSet(), s));
        pageActionWidgets = (ActionWidget[]) set.toArray(new ActionWidget[set.size()]);
    }

    public void setAttrs(Element n, Status status) {
        super.setAttrs(
            StringUtils.getString(n.getAttribute("label"), ""),
            StringUtils.getString(n.getAttribute("desc"), ""),
            StringUtils.getString(n.getAttribute("parentView"), ""),
            status
        );
        String at = StringUtils.getString(n.getAttribute("assetType"), "");

        assetType = AssetType.lookup(at, null);
        // An empty assetType attribute leaves assetType null with no error; an unknown non-empty
        // one records an error and returns before viewClass, url and props are set.
        if (!at.equals("") && assetType == null) {
            status.addErrorMsg("<DetailViewConfig assetType='" + at + "'>", "Unknown AssetType specified.");
            return;
        }

        String viewClassName = StringUtils.getString(n.getAttribute("viewClass"), "");
        if (!viewClassName.equals("")) {
            try {
                // The view class needs a public constructor taking a DetailViewConfig and receives
                // this config; any failure in loading or constructing it records an error and
                // leaves viewClass null.
                Constructor c = Class.forName(viewClassName).getConstructor(
                    detailViewConfigClass == null ? (detailViewConfigClass = loadClass("com.ibm.dmh.ui.DetailViewConfig")) : detailViewConfigClass
                );
                viewClass = (IDetailView) c.newInstance(this);
            } catch (Exception e) {
                status.addErrorMsg("<DetailViewConfig name='" + at + "'", "Invalid IDetailView class encountered: [" + viewClassName + "]");
            }
        }

        String urlString = StringUtils.getString(n.getAttribute("url"), "");
        if (!urlString.equals("")) {
            url = urlString;
        }

        // A skeleton is built only when neither viewClass nor url is given; props then merge the
        // skeleton's props with those of actions already added, so actions added after this call
        // are not included.
        if (viewClassName.equals("") && url == null) {
            detailViewSkeleton = new DetailViewSkeleton(n, status);

            Set s = new HashSet();
            s.addAll(Arrays.asList(detailViewSkeleton.props));

            for (int i=0; i < pageActionWidgets.length; ++i) {
                s.addAll(Arrays.asList(pageActionWidgets[i].props));
            }

            // Remove the ID property so we don't accidentally render it.
            s.remove(Prop.lookup(at, "Id", null));

            props = (Prop[]) s.toArray(new Prop[s.size()]);
        }
    }

    /**
     * Caches the Class object on first use; loadClass turns a ClassNotFoundException into a
     * NoClassDefFoundError.
     */
    static private Class detailViewConfigClass;
    static private Class loadClass(String className) {
        Class cl = null;
        try {
            cl = Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
        return cl;
    }

}
