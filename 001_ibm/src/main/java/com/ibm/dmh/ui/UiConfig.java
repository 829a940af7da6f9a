/*
 * Loads the UI configuration XML into static registries: Props, Prop maps, hyperlinks, count,
 * list, detail and external views, and the link group, link type and node type settings of the
 * graph. The single entry point, init, clears every registry and builds a variable resolver from
 * the asset type and link type model, so the XML can refer to their tables and ids. It then works
 * in ordered phases: built-in Id Props, a first scan that only registers names, a second scan that
 * fills in attributes and actions, and a last pass that links each Prop to its sort Prop and
 * dependent Props. Each phase runs only while the shared Status holds no error, and init throws
 * once any error is present. Calls are serialized on the class lock, and after a successful load
 * later calls do nothing unless reloading is forced.
 */
package com.ibm.dmh.ui;

import com.ibm.assetlocator.util.xml.XPathAPI;
import com.ibm.dmh.logger.Logger;
import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.dmh.model2.AssetType;
import com.ibm.dmh.model2.LinkType;
import com.ibm.dmh.model2.ModelFileException;
import com.ibm.dmh.msg.WsaaException;
import com.ibm.dmh.ui.svg.LinkGroupConfig;
import com.ibm.dmh.ui.svg.LinkTypeConfig;
import com.ibm.dmh.ui.svg.NodeTypeConfig;
import com.ibm.dmh.util.XmlUtils;
import com.ibm.wsaa.util.ConfigMgr;
import com.ibm.wsaa.util.StringUtils;
import com.ibm.wsaa.util.XmlLoader;
import com.ibm.wsaa.util.vars.GenericMapVar;
import com.ibm.wsaa.util.vars.VarResolver;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * All state here is static, so the loaded configuration and the initialized flag are shared by
 * every caller, and init is the only method.
 */
public class UiConfig {
    
    /**
     * Name handed to the XML loader, which looks for it along the configured search paths.
     */
    private static String  configFileName     = "wsaa-ui-config.xml";
    /**
     * Starts equal to configFileName; in this code it is only used to label the Status, the
     * recorded error messages and the ModelFileException.
     */
    private static String  configFileLocation = configFileName;
    
    
    // -----------------------------------------------------------------------
    //  Flag to indicate whether specified file was used to populate UI config
    // -----------------------------------------------------------------------
    private static boolean initialized = false;
    
    /**
     * Returns false without touching any registry when a load has already succeeded and
     * forceReInitialize is false. Otherwise it rebuilds everything and returns true, or throws
     * ModelFileException carrying every collected error. Because it is static synchronized, two
     * init calls never interleave.
     */
    public static synchronized boolean init(boolean forceReInitialize) throws WsaaException {
        if (initialized == true && forceReInitialize == false) {
            return false;
        }
        
        // These holders are reused by every scan below, and each loop assigns them before reading
        // them.
        NodeList nl = null;
        NodeList nl2 = null;
        Element e = null;
        Element e2 = null;
        Logger logger = LoggerMgr.getMainLogger();
        AssetType at = null;
        Prop p = null;
        
        // Registries are cleared before the file is read, so a reload starts empty; if the load
        // then fails, they keep only what the failed run added and the exception is the caller's
        // signal.
        Prop.reset();
        PropMap.reset();
        CountViewConfig.reset();
        ListViewMgr.reset();
        DetailViewConfig.reset();
        ExternalViewConfig.reset();
        IViewConfig.reset();
        NodeTypeConfig.reset();
        LinkTypeConfig.reset();
        LinkGroupConfig.reset();
        
        // Status gathers the errors of every phase; each later phase checks errorsOccurred first,
        // and the final throw is decided from it alone.
        Status status = new Status(configFileLocation + " load");
        try {
            XmlLoader xmlLoader = null;
            VarResolver vr = new VarResolver();
            // Name-to-value maps for the resolver: asset type name to main table and to id, and
            // link type name to its link group's table and to id.
            Map atKeys = new HashMap();
            Map atTables = new HashMap();
            Map lKeys = new HashMap();
            Map lTables = new HashMap();
            AssetType[] ats = AssetType.getAll();
            LinkType[] lts = null;
            
            for (int i=0; i < ats.length; i++) {
                atTables.put(ats[i].name, ats[i].mainTable);
                // Ids are stored as strings, e.g. id 7 is stored as "7".
                atKeys.put(ats[i].name, ats[i].id+"");
            }
            lts = LinkType.getAll();
            for (int i=0; i < lts.length; i++) {
                // A link type's table comes from its link group, so link types in the same group
                // map to the same table.
                lTables.put(lts[i].name, lts[i].linkGroup.table);
                lKeys.put(lts[i].name, lts[i].id+"");
            }
            // The four maps are registered as ATTable, ATKey, LTable and LKey on vr, which is
            // handed to the XML loader below.
            vr.addVar("ATTable", new GenericMapVar(atTables), null);
            vr.addVar("ATKey", new GenericMapVar(atKeys), null);
            vr.addVar("LTable", new GenericMapVar(lTables), null);
            vr.addVar("LKey", new GenericMapVar(lKeys), null);

            // add common entries
            Map blankMap = new HashMap();
            // The tschema and ts entries both hold the same configured database schema, in the map
            // registered under the empty variable name.
            blankMap.put("tschema", ConfigMgr.get("Common.Database.schema"));
            blankMap.put("ts", ConfigMgr.get("Common.Database.schema"));
            vr.addVar("", new GenericMapVar(blankMap, true), null);

            // The loader is given configFileName, not configFileLocation, plus the search paths
            // from ConfigMgr and the resolver built above.
            xmlLoader = new XmlLoader(configFileName, ConfigMgr.getConfigSearchPaths(), null, vr);
            // Warnings tracked by the resolver during loading are added to status under the file
            // name.
            status.addErrorMsgs(configFileName, vr.getTrackerWarnings());
            
            // root element of the UI config file
            e = xmlLoader.getRootElement();

            // Create internally-defined Id Props (the combined Id and one per
            // Id column) for each enabled AssetType that has Id columns.
            if ( ! status.errorsOccurred()) {
                ats = AssetType.getAll();
                for (int i=0; i < ats.length; i++) {
                    at = ats[i];
                    // Only enabled asset types with at least one Id column get these built-in
                    // Props.
                    if (at.isEnabled() && at.idColumns.length > 0) {
                        StringBuffer vsb = new StringBuffer();    // Id columns joined with '.'
                        StringBuffer isb = new StringBuffer();    // Id columns separated by ','
                        String[] idColumns = at.idColumns;
                        for (int j = 0; j < idColumns.length; j++) {
                            // For idColumns {A, B}, with P for the two-char prefix of a NUL and
                            // char 1: vsb becomes P.A||'.'||P.B, an SQL concatenation of the
                            // columns with dots between them, and isb becomes P.A,P.B. The
                            // separator is left off after the last column.
                            vsb.append( "\0" + (char)1 + "." + idColumns[j] + ((j+1) == idColumns.length ? "" : "||'.'||"));
                            isb.append( "\0" + (char)1 + "." + idColumns[j] + ((j+1) == idColumns.length ? "" : ","));
                        }
                        
                        // The combined Id Prop is registered by name first and then looked up and
                        // filled; its table text is the main table followed by the same P alias
                        // used in both column lists.
                        Prop.addName(at.name, "Id", status);
                        Prop.lookup(at.name, "Id", null)
                            .setAttrs(Prop.ASSET_TYPE, null, "1", "Id"
                                    , isb.toString()
                                    , vsb.toString()
                                    , false, false, false, false
                                    , at.mainTable + " " + "\0" + (char)1
                                    , "", "", "", "", "", ""
                                    , null, 0, null, false, status);
                        // Each Id column also gets its own Prop named Id0, Id1 and so on, whose
                        // alias is a NUL followed by char j+1, so Id0 shares the combined Id's
                        // alias, Id1 uses char 2, and so on.
                        for (int j = 0; j < idColumns.length; j++) {
                            String alias = "\0" + (char)(j+1);
                            String propName = "Id" + j;
                            Prop.addName(at.name, propName, status);
                            Prop.lookup(at.name, propName, null).setAttrs(Prop.ASSET_TYPE, null, "1"
                                                                              , ("Id"+j)
                                                                              , alias + "." + idColumns[j]
                                                                              , alias + "." + idColumns[j]
                                                                              , false, false, false, false
                                                                              , at.mainTable + " " + alias
                                                                              , "", "", "", "", "", ""
                                                                              , null, 0,null, false, status);
                        }
                    }
                }
            }
            
            
            // First scan registers the names of Maps, Props and views, so that they
            // are defined before other objects referencing them are configured
            if ( ! status.errorsOccurred()) {
                // Names only: top-level Maps are registered with a null qualifier, so the second
                // phase can look up any name regardless of where it appears in the file.
                nl = XPathAPI.selectNodeList(e, "Props/Map");
                for (int i=0; i < nl.getLength(); i++) {
                    e2 = (Element)nl.item(i);
                    PropMap.addName(null, e2.getAttribute("name"), status);
                }
                nl = XPathAPI.selectNodeList(e, "Props/Prop");
                for (int i=0; i < nl.getLength(); i++) {
                    e2 = (Element)nl.item(i);
                    // Both attributes are comma lists and every name is registered for every known
                    // asset type, e.g. names="a,b" with assetTypes="X,Y" adds X/a, X/b, Y/a and
                    // Y/b. Unknown types are reported and skipped, but whether a type is enabled
                    // is not checked here.
                    String[] names = StringUtils.split(e2.getAttribute("names"), ',');
                    String[] assetTypes = StringUtils.split(e2.getAttribute("assetTypes"), ',');
                    for (int j=0; j < assetTypes.length; j++) {
                        if ( AssetType.lookup(assetTypes[j], null) != null ) {
                            for (int k=0; k < names.length; k++) {
                                Prop.addName(assetTypes[j], names[k], status);
                            }
                        } else {
                            status.addErrorMsg("<Props/Prop>","Unknown AssetType encountered: ["+assetTypes[j]+"]");
                        }
                    }
                }
                nl = XPathAPI.selectNodeList(e, "Props/AssetType");
                for (int i=0; i < nl.getLength(); i++) {
                    Element atElement = (Element)nl.item(i);
                    String name = StringUtils.getString(atElement.getAttribute("name"),"<not specified>");
                    at = AssetType.lookup(name, null);
                    if ( at == null ) {
                        status.addErrorMsg("<Props/AssetType>","Unknown AssetType encountered: ["+name+"]");
                    } else {
                        // Maps and Props under Props/AssetType are registered under the asset
                        // type's name, and only for enabled types; disabled types are passed over
                        // without an error.
                        if (at.isEnabled()) {
                            nl2 = XPathAPI.selectNodeList(atElement, "Map");
                            for (int j=0; j < nl2.getLength(); j++) {
                                e2 = (Element)nl2.item(j);
                                PropMap.addName(at.name, e2.getAttribute("name"), status);
                            }
                            nl2 = XPathAPI.selectNodeList(atElement, "Prop");
                            for (int j=0; j < nl2.getLength(); j++) {
                                e2 = (Element)nl2.item(j);
                                String[] names = StringUtils.split(e2.getAttribute("names"), ',');
                                for (int k=0; k < names.length; k++) {
                                    Prop.addName(at.name, names[k], status);
                                }
                            }
                        }
                    }
                }
                
                // External and count view names are registered before any view is configured, so
                // actions that name them, including through '*', find them in the next phase.
                nl = XPathAPI.selectNodeList(e, "ExternalViews/ExternalView");
                for (int i=0; i < nl.getLength(); i++) {
                    e2 = (Element)nl.item(i);
                    ExternalViewConfig.addName(e2.getAttribute("name"), status);
                }
                nl = XPathAPI.selectNodeList(e, "CountViews/CountView");
                for (int i=0; i < nl.getLength(); i++) {
                    e2 = (Element)nl.item(i);
                    CountViewConfig.addName(e2.getAttribute("name"), status);
                }
                nl = XPathAPI.selectNodeList(e, "ListViews/ListView");
                for (int i=0; i < nl.getLength(); i++) {
                    e2 = (Element)nl.item(i);
                    String assetType = e2.getAttribute("assetType");
                    // The list view name is registered before its asset type is checked, so an
                    // unknown type leaves a registered name behind as well as an error.
                    ListViewMgr.addName(assetType, status);
                    at = AssetType.lookup(assetType, null);
                    if ( at == null ) {
                        status.addErrorMsg("<ListView assetType='"+assetType+"'>","Unknown asset type name.");
                    } else {
                        if (at.isEnabled()) {
                            nl2 = XPathAPI.selectNodeList(e2, "Props/Map");
                            for (int j=0; j < nl2.getLength(); j++) {
                                Element e3 = (Element)nl2.item(j);
                                // Maps and Props nested in a list view are registered under the
                                // view's asset type name.
                                PropMap.addName(assetType, e3.getAttribute("name"), status);
                            }
                            nl2 = XPathAPI.selectNodeList(e2, "Props/Prop");
                            for (int j=0; j < nl2.getLength(); j++) {
                                Element e3 = (Element)nl2.item(j);
                                String[] names = StringUtils.split(e3.getAttribute("names"), ',');
                                for (int k=0; k < names.length; k++) {
                                    Prop.addName(assetType, names[k], status);
                                }
                            }
                        }
                    }
                }
                nl = XPathAPI.selectNodeList(e, "DetailViews/DetailView");
                for (int i=0; i < nl.getLength(); i++) {
                    e2 = (Element)nl.item(i);
                    String assetType = e2.getAttribute("assetType");
                    // Mirrors the list view scan: the name is registered first, then the nested
                    // Maps and Props of an enabled type are registered under the asset type name.
                    DetailViewConfig.addName(assetType, status);
                    at = AssetType.lookup(assetType, null);
                    if ( at == null ) {
                        status.addErrorMsg("<DetailView assetType='" + assetType + "'>","Unknown asset type name.");
                    } else {
                        if (at.isEnabled()) {
                            nl2 = XPathAPI.selectNodeList(e2, "Props/Map");
                            for (int j=0; j < nl2.getLength(); j++) {
                                Element e3 = (Element)nl2.item(j);
                                PropMap.addName(assetType, e3.getAttribute("name"), status);
                            }
                            nl2 = XPathAPI.selectNodeList(e2, "Props/Prop");
                            for (int j=0; j < nl2.getLength(); j++) {
                                Element e3 = (Element)nl2.item(j);
                                String[] names = StringUtils.split(e3.getAttribute("names"), ',');
                                for (int k=0; k < names.length; k++) {
                                    Prop.addName(assetType, names[k], status);
                                }
                            }
                        }
                    }
                }
            }
            
            
            // scan for Prop and Map variable values, and populate variable holders
            if ( ! status.errorsOccurred()) {
                // The second phase fills in attributes; each lookup relies on the first scan
                // having registered the name, since the same XPath selects the same elements
                // again.
                nl = XPathAPI.selectNodeList(e, "Props/Map");
                for (int i=0; i < nl.getLength(); i++) {
                    e2 = (Element)nl.item(i);
                    PropMap.lookup(null, e2.getAttribute("name")).setAttrs(e2, status);
                }
                // Progress messages at level 3 mark each section of the second phase.
                logger.log(3, "Iterating through <Props/Prop> sections...");
                nl = XPathAPI.selectNodeList(e, "Props/Prop");
                for (int i=0; i < nl.getLength(); i++) {
                    e2 = (Element)nl.item(i);
                    // Top-level Props get a null AssetType, those under Props/AssetType get the
                    // AssetType object, and those inside views get the view name through
                    // addRawAttrs.
                    Prop.addAttrs(null, e2, status);
                }
                logger.log(3, "Iterating through <Props/Hyperlink> sections...");
                nl = XPathAPI.selectNodeList(e, "Props/Hyperlink");
                for (int i=0; i < nl.getLength(); i++) {
                    e2 = (Element)nl.item(i);
                    // Hyperlinks are loaded after the Props of the same scope; none are registered
                    // in the first scan.
                    Hyperlink.add(null, e2, status);
                }
                logger.log(3, "Iterating through <Props/AssetType> sections...");
                nl = XPathAPI.selectNodeList(e, "Props/AssetType");
                for (int i=0; i < nl.getLength(); i++) {
                    Element atElement = (Element)nl.item(i);
                    String name = StringUtils.getString(atElement.getAttribute("name"),"<not specified>");
                    at = AssetType.lookup(name, null);
                    if ( at == null ) {
                        status.addErrorMsg("<Props/AssetType>","Unknown AssetType encountered: ["+name+"]");
                    } else {
                        if (at.isEnabled()) {
                            nl2 = XPathAPI.selectNodeList(atElement, "Map");
                            for (int j=0; j < nl2.getLength(); j++) {
                                e2 = (Element)nl2.item(j);
                                PropMap.lookup(at.name, e2.getAttribute("name")).setAttrs(e2, status);
                            }
                            nl2 = XPathAPI.selectNodeList(atElement, "Prop");
                            for (int j=0; j < nl2.getLength(); j++) {
                                e2 = (Element)nl2.item(j);
                                Prop.addAttrs(at, e2, status);
                            }
                            nl2 = XPathAPI.selectNodeList(atElement, "Hyperlink");
                            for (int j=0; j < nl2.getLength(); j++) {
                                e2 = (Element)nl2.item(j);
                                Hyperlink.add(at.name, e2, status);
                            }
                        }
                    }
                }
                // Actions declared for a whole view kind are attached before any view's own
                // attributes are set, and for list and detail views before each view's nested
                // actions.
                nl = XPathAPI.selectNodeList(e, "CountViews/Actions/Action");
                for (int i=0; i < nl.getLength(); i++) {
                    e2 = (Element)nl.item(i);
                    // views="*" expands to every name of this view kind registered in the first
                    // scan; otherwise the attribute is a comma list. Example: views="A,B" with
                    // only A defined adds the action to A and records an error for B, and the loop
                    // goes on.
                    String[] views = e2.getAttribute("views").equals("*") ? 
                            CountViewConfig.getAllNames() : StringUtils.split(e2.getAttribute("views"), ',');
                    for (int j=0; j < views.length; j++) {
                        CountViewConfig cvc = CountViewConfig.lookup(views[j], (CountViewConfig)null);
                        if (cvc != null) {
                            cvc.addAction(e2, status);
                        } else {
                            status.addErrorMsg("<CountViews/Actions/Action>","Invalid view name specified: ["+views[j]+"]");
                        }
                    }
                }
                nl = XPathAPI.selectNodeList(e, "ListViews/Actions/Action");
                for (int i=0; i < nl.getLength(); i++) {
                    e2 = (Element)nl.item(i);
                    String[] views = e2.getAttribute("views").equals("*") ? 
                            ListViewMgr.getAllNames() : StringUtils.split(e2.getAttribute("views"), ',');
                    for (int j=0; j < views.length; j++) {
                        ListViewConfig lvc = ListViewMgr.lookup(views[j], (ListViewConfig)null);
                        if (lvc != null) {
                            lvc.addAction(e2, status);
                        } else {
                            status.addErrorMsg("<ListViews/Actions/Action>","Invalid view name specified: ["+views[j]+"]");
                        }
                    }
                }
                nl = XPathAPI.selectNodeList(e, "DetailViews/Actions/Action");
                for (int i=0; i < nl.getLength(); i++) {
                    e2 = (Element)nl.item(i);
                    String[] views = e2.getAttribute("views").equals("*") ? 
                            DetailViewConfig.getAllNames() : StringUtils.split(e2.getAttribute("views"), ',');
                    for (int j=0; j < views.length; j++) {
                        DetailViewConfig dvc = DetailViewConfig.lookup(views[j], (DetailViewConfig)null);
                        if (dvc != null) {
                            dvc.addAction(e2, status);
                        } else {
                            status.addErrorMsg("<DetailViews/Actions/Action>","Invalid view name specified: ["+views[j]+"]");
                        }
                    }
                }
                logger.log(3, "Iterating through <ExternalViews/ExternalView> sections...");
                nl = XPathAPI.selectNodeList(e, "ExternalViews/ExternalView");
                for (int i=0; i < nl.getLength(); i++) {
                    e2 = (Element)nl.item(i);
                    // Each ExternalView and CountView element here matches a name registered from
                    // the same element in the first scan.
                    ExternalViewConfig.lookup(e2.getAttribute("name")).setAttrs(e2, status);
                }
                logger.log(3, "Iterating through <CountViews/CountView> sections...");
                nl = XPathAPI.selectNodeList(e, "CountViews/CountView");
                for (int i=0; i < nl.getLength(); i++) {
                    e2 = (Element)nl.item(i);
                    CountViewConfig.lookup(e2.getAttribute("name")).setAttrs(e2, status);
                }
                logger.log(3, "Iterating through <ListViews/ListView> sections...");
                nl = XPathAPI.selectNodeList(e, "ListViews/ListView");
                for (int i=0; i < nl.getLength(); i++) {
                    e2 = (Element)nl.item(i);
                    String assetType = e2.getAttribute("assetType");
                    // at is not null here: an unknown assetType was reported in the first scan,
                    // and any error there keeps this whole phase from running.
                    ListViewConfig lvc = ListViewMgr.lookup(assetType);
                    at = AssetType.lookup(assetType, null);
                    // For an enabled type the view's Maps, then Props, then Hyperlinks, then its
                    // own Actions are loaded, and setAttrs on the view runs last; a disabled
                    // type's view never gets setAttrs.
                    if (at.isEnabled()) {
                        nl2 = XPathAPI.selectNodeList(e2, "Props/Map");
                        for (int j=0; j < nl2.getLength(); j++) {
                            Element e3 = (Element)nl2.item(j);
                            // Nested Maps, Props and Hyperlinks of the view are looked up and
                            // filled under lvc.name.
                            PropMap.lookup(lvc.name, e3.getAttribute("name")).setAttrs(e3, status);
                        }
                        nl2 = XPathAPI.selectNodeList(e2, "Props/Prop");
                        for (int j=0; j < nl2.getLength(); j++) {
                            Element e3 = (Element)nl2.item(j);
                            Prop.addRawAttrs(lvc.name, e3, status);
                        }
                        nl2 = XPathAPI.selectNodeList(e2, "Props/Hyperlink");
                        for (int j=0; j < nl2.getLength(); j++) {
                            Element e3 = (Element)nl2.item(j);
                            Hyperlink.add(lvc.name, e3, status);
                        }
                        nl2 = XPathAPI.selectNodeList(e2, "Actions/Action");
                        for (int j=0; j < nl2.getLength(); j++) {
                            Element e3 = (Element)nl2.item(j);
                            lvc.addAction(e3, status);
                        }
                        lvc.setAttrs(e2, status);
                    }
                }
                logger.log(3, "Iterating through <DetailViews/DetailView> sections");
                nl = XPathAPI.selectNodeList(e, "DetailViews/DetailView");
                for (int i=0; i < nl.getLength(); i++) {
                    e2 = (Element)nl.item(i);
                    String assetType = e2.getAttribute("assetType");
                    // Same order as list views: Maps, Props, Hyperlinks, Actions, then the view's
                    // own setAttrs; disabled asset types are skipped.
                    DetailViewConfig dvc = DetailViewConfig.lookup(assetType);
                    at = AssetType.lookup(assetType, null);
                    if (at.isEnabled()) {
                        nl2 = XPathAPI.selectNodeList(e2, "Props/Map");
                        for (int j=0; j < nl2.getLength(); j++) {
                            Element e3 = (Element)nl2.item(j);
                            PropMap.lookup(dvc.name, e3.getAttribute("name")).setAttrs(e3, status);
                        }
                        nl2 = XPathAPI.selectNodeList(e2, "Props/Prop");
                        for (int j=0; j < nl2.getLength(); j++) {
                            Element e3 = (Element)nl2.item(j);
                            Prop.addRawAttrs(dvc.name, e3, status);
                        }
                        nl2 = XPathAPI.selectNodeList(e2, "Props/Hyperlink");
                        for (int j=0; j < nl2.getLength(); j++) {
                            Element e3 = (Element)nl2.item(j);
                            Hyperlink.add(dvc.name, e3, status);
                        }
                        nl2 = XPathAPI.selectNodeList(e2, "Actions/Action");
                        for (int j=0; j < nl2.getLength(); j++) {
                            Element e3 = (Element)nl2.item(j);
                            dvc.addAction(e3, status);
                        }
                        dvc.setAttrs(e2, status);
                    }
                }
                logger.log(3, "Iterating through <LinkGroups/LinkGroup> sections");
                nl = XPathAPI.selectNodeList(e, "LinkGroups/LinkGroup");
                for (int i=0; i < nl.getLength(); i++) {
                    e2 = (Element)nl.item(i);
                    // Each LinkGroup also gets the attributes of the first LinkGroups element as a
                    // map, read again on every pass; that element always exists when the loop body
                    // runs, because every matched LinkGroup sits under one.
                    LinkGroupConfig.add(e2, XmlUtils.getAttrsAsMap((Element)XPathAPI.selectNodeList(e, "LinkGroups").item(0)), status);
                }
                logger.log(3, "Iterating through <LinkTypes/LinkType> sections");
                nl = XPathAPI.selectNodeList(e, "LinkTypes/LinkType");
                for (int i=0; i < nl.getLength(); i++) {
                    e2 = (Element)nl.item(i);
                    // Same pattern as link groups: each LinkType gets the attributes of the first
                    // LinkTypes element alongside its own element.
                    LinkTypeConfig.add(e2, XmlUtils.getAttrsAsMap((Element)XPathAPI.selectNodeList(e, "LinkTypes").item(0)), status);
                }
                logger.log(3, "Iterating through <NodeTypes/NodeType> sections");
                nl = XPathAPI.selectNodeList(e, "NodeTypes/NodeType");
                for (int i=0; i < nl.getLength(); i++) {
                    e2 = (Element)nl.item(i);
                    // In this code only node types are checked against the model: an unknown asset
                    // type is an error, while a disabled one is skipped silently.
                    at = AssetType.lookup(e2.getAttribute("assetType"), null);
                    if ( at == null ) {
                        status.addErrorMsg("<NodeType assetType='" + e2.getAttribute("assetType") + "'>","Unknown asset type name.");
                    } else if (at.isEnabled()) {
                        NodeTypeConfig.add(e2, XmlUtils.getAttrsAsMap((Element)XPathAPI.selectNodeList(e, "NodeTypes").item(0)), status);
                    }
                }
            }
            
            // Resolve the sort Props and dependent Props of every Prop
            if ( ! status.errorsOccurred() ) {
                // The last phase runs after every Prop exists, so a sort or dependent Prop named
                // anywhere in the file can be resolved; each lookup uses the Prop's own hlq.
                Prop[] props = Prop.getAll();
                for (int i = 0; i < props.length; i++) {
                    p = props[i];
                    // The Prop and its sort Prop must both be multi-valued; the sort Prop is
                    // checked first, so when both are single-valued only that error is reported.
                    if (p.sortPropName != null && ! p.sortPropName.equals("")) {
                        Prop sortProp = Prop.lookup(p.hlq, p.sortPropName, null);
                        if (sortProp == null) {
                            status.addErrorMsg("<Prop name='" + p.name + "'>@sortProp","Unknown Prop encountered: ["+p.sortPropName+"]");
                        } else {
                            if ( ! sortProp.isList) {
                                status.addErrorMsg("<Prop name='" + p.name + "'>","Invalid field encountered (must be a multi-valued prop): sortOn=["+p.sortPropName+"]");
                            } else if (! p.isList) {
                                status.addErrorMsg("<Prop name='" + p.name + "'>","Invalid field encountered (sortOn not valid for single-valued Props): sortOn=["+p.sortPropName+"]");
                            } else {
                                p.setSortProp(sortProp);
                                // A Prop that sorts on itself goes to the end of the list and any
                                // other goes to the front. Example: iterating S, X, Y, all sorting
                                // on S, gives [S], then [X, S], then [Y, X, S], so S stays last.
                                if (p == sortProp) {
                                    sortProp.propsToSort.addLast(p);
                                } else {
                                    sortProp.propsToSort.addFirst(p);
                                }
                            }
                        }
                    }
                    // Each dependent name is resolved in the same hlq; an unknown name is
                    // reported, and the remaining names are still resolved and added.
                    if ( !p.dependentPropNames.isEmpty()) {
                        Iterator j = p.dependentPropNames.iterator();
                        while (j.hasNext()) {
                            String dPropName = (String)j.next();
                            Prop dProp = Prop.lookup(p.hlq, dPropName, null);
                            if (dProp == null) {
                                status.addErrorMsg("<Prop name='" + p.fullName + "'> dependent prop","Unknown Prop encountered: ["+dPropName+"]");
                            } else {
                                p.dependentProps.add(dProp);
                            }
                        }
                    }
                }
            }
            
        }
        catch (Exception e1) {
            // Exceptions are logged and recorded in status here. Whether init throws is decided below from status alone.
            LoggerMgr.getMainLogger().logErr(1,e1);
            // Catching here lets the XPath cache cleanup below run after a failure too.
            status.addErrorMsg(configFileLocation, e1.toString());
        }
        
        // cleanup any precompiled XPaths
        XPathAPI.preCompiledXPaths.clear();
        
        // Any recorded error, from a phase or from a caught exception, is raised with the whole
        // Status attached, and initialized keeps its previous value.
        if (status.errorsOccurred())
            throw new ModelFileException(configFileLocation, status);
        else
        {
        	// Set only after an error-free run; after it, init(false) returns false at once.
        	initialized = true;
        	return true;
        }
        	
    }

}
