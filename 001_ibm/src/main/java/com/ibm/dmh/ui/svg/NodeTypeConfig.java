/*
 * Holds display settings for graph node types, one per asset type, read from XML NodeType elements
 * and kept in a static registry keyed by asset type name. Each instance carries template strings
 * such as text, icon, style, tooltip and hyperlink, taking unset values from a shared defaults
 * map, plus SubType children that inherit from it and add a case expression. Construction scans
 * every template for ${...} references and resolves them to the Props the node's query must fetch.
 * Callers must finish all add calls before getAllNames or getAll, because those arrays are cached
 * until reset.
 */
package com.ibm.dmh.ui.svg;

import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.dmh.model2.AssetType;
import com.ibm.dmh.msg.MsgMgr;
import com.ibm.dmh.msg.WsaaException;
import com.ibm.dmh.msg.WsaaMessage;
import com.ibm.dmh.ui.Prop;
import com.ibm.dmh.ui.Status;
import com.ibm.dmh.util.XmlUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class NodeTypeConfig {
    /**
     * Maps asset type name to its config; filled by add and emptied by reset.
     */
    private static final Map registry = new HashMap();
    /**
     * Arrays built lazily from the registry on the first getAllNames or getAll call and set back
     * to null by reset.
     */
    private static String[] names;
    private static NodeTypeConfig[] instances;
    
    public String name;
    /**
     * Distinct Props referenced by ${...} in this node's and its sub-types' templates; null when
     * the asset type was unknown.
     */
    public Prop[] queryProps;
    public AssetType assetType;
    public String text;
    public String icon;
    public String iconWidth;
    public String iconHeight;
    public String style;
    public String tooltip;
    /**
     * Set only on sub-types, from their case element; null on top-level configs.
     */
    public String caseStatement;
    public String hyperlink;
    public int numColumns;
    
    /**
     * Sub-type configs in the order their SubType elements appear.
     */
    public Vector subNodeTypes = new Vector();
    
    
    /**
     * Like the two-argument form, but a missing name is logged and raised as a WsaaException
     * instead of returning null.
     */
    public static NodeTypeConfig lookup(String name) throws WsaaException {
        NodeTypeConfig x = lookup(name, null);
        if (x == null) {
            WsaaMessage msg = MsgMgr.dmh5012e(name, "NodeTypeConfig");
            LoggerMgr.getMainLogger().log(2, msg);
            throw new WsaaException(msg);
        }
        return x;
    }
    
    public static NodeTypeConfig lookup(String name, NodeTypeConfig defaultValue) {
        NodeTypeConfig x = (NodeTypeConfig)registry.get(name);
        return x == null ? defaultValue : x;
    }
    
    
    /**
     * Builds the config from the element and registers it; on a duplicate name the error goes to
     * status and the first entry stays.
     */
    public static void add(Element e, Map defaultVals, Status status) {
        NodeTypeConfig x = new NodeTypeConfig(e, defaultVals, status);
        if ( registry.containsKey(x.name) ) {
            status.addErrorMsg("<NodeType>", "Duplicate name encountered: ["+x.name+"]");
        } else {
            registry.put(x.name, x);
        }
    }
    
    
    public static String[] getAllNames() {
        if (names == null) {
            names = (String[])registry.keySet().toArray( new String[registry.size()] );
        }
        return names;
    }
    
    public static NodeTypeConfig[] getAll() {
        if (instances == null) {
            instances = (NodeTypeConfig[])registry.values().toArray( new NodeTypeConfig[registry.size()] );
        }
        return instances;
    }
    
    public static void reset() {
        registry.clear();
        names = null;
        instances = null;
    }
    
    
    /**
     * An asset type unknown to AssetType makes the constructor report it and return at once,
     * leaving queryProps and the template fields null and subNodeTypes empty.
     */
    public NodeTypeConfig(Element e, Map defaultVals, Status status) {
        name = XmlUtils.findValue(e, "assetType");
        assetType = AssetType.lookup(name, null);
        if (assetType == null) {
            status.addErrorMsg("<NodeType>", "Unknown AssetType encountered: ["+name+"]");
            return;
        }
        text = XmlUtils.findValue(e, "text", defaultVals.get("text"));
        icon = XmlUtils.findValue(e, "icon", defaultVals.get("icon"));
        iconWidth = XmlUtils.findValue(e, "iconWidth", defaultVals.get("iconWidth"));
        iconHeight = XmlUtils.findValue(e, "iconHeight", defaultVals.get("iconHeight"));
        style = XmlUtils.findValue(e, "style", defaultVals.get("style"));
        tooltip = XmlUtils.findValue(e, "tooltip", defaultVals.get("tooltip"));
        hyperlink = XmlUtils.findValue(e, "hyperlink", defaultVals.get("hyperlink"));
        
        NodeList children = e.getChildNodes();
        subNodeTypes = new Vector();
        for (int i = 0; i < children.getLength(); i++) {
            Node node = children.item(i);
            // Only element children named SubType count; DOM text and comment nodes have names
            // such as #text and are passed over.
            if ( node.getNodeName().equals("SubType") ) {
                // Sub-types are built after the parent's templates are set, because each one falls
                // back to those values.
                NodeTypeConfig ntc = new NodeTypeConfig((Element)node, this);
                subNodeTypes.add(ntc);
            }
        }
        // Collect all templates so that the ${...} properties they reference can be queried
        StringBuffer sb = new StringBuffer(text+icon+iconWidth+iconHeight+style+tooltip+hyperlink);
        for (Iterator iterator = subNodeTypes.iterator(); iterator.hasNext();) {
            NodeTypeConfig subType = (NodeTypeConfig) iterator.next();
            sb.append(subType.caseStatement+subType.text+subType.icon+subType.iconWidth+subType.iconHeight+subType.style+subType.tooltip+subType.hyperlink);
        }
        Set propSet = new HashSet();
        String all = sb.toString();
        // Captures the text between ${ and the next }, so a tooltip such as 'Owner: ${owner}'
        // yields owner.
        Pattern pattern = Pattern.compile("\\$\\{([^\\}]+)\\}");
        Matcher matcher = pattern.matcher(all);
        while ( matcher.find() ) {
            String match = matcher.group(1);
            // These names are skipped: they are neither looked up as Props nor reported as
            // unknown.
            if ( match.equals("table") || match.equals("index") || match.equals("columns") || match.equals("icon")
                || match.equals("iconWidth") || match.equals("iconHeight") || match.equals("text") || match.equals("style") || match.equals("hyperlink") || match.equals("tooltip") ) {
                continue;
            }
            // Props are looked up within this asset type; an unknown reference is reported at each
            // occurrence, while the set keeps found Props distinct.
            Prop prop = Prop.lookup(assetType.name, matcher.group(1), null);
            if (prop == null) {
                status.addErrorMsg("<NodeType assetType='"+name+"'>", "Unknown Prop encountered: ["+matcher.group(1)+"]");
            } else {
                propSet.add(prop);
            }
        }
        queryProps = (Prop[])propSet.toArray(new Prop[propSet.size()]);
    }
    
    /**
     * Builds a sub-type: each template falls back to the parent's value when the element lacks it,
     * while case has no fallback and name is not set.
     */
    public NodeTypeConfig(Element e, NodeTypeConfig parent) {
        assetType = parent.assetType;
        
        caseStatement = XmlUtils.findValue(e, "case");
        text = XmlUtils.findValue(e, "text", parent.text);
        icon = XmlUtils.findValue(e, "icon", parent.icon);
        iconWidth = XmlUtils.findValue(e, "iconWidth", parent.iconWidth);
        iconHeight = XmlUtils.findValue(e, "iconHeight", parent.iconHeight);
        style = XmlUtils.findValue(e, "style", parent.style);
        tooltip = XmlUtils.findValue(e, "tooltip", parent.tooltip);
        hyperlink = XmlUtils.findValue(e, "hyperlink", parent.hyperlink);
    }
    
    
}
