package com.ibm.dmh.ui.svg;

import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.dmh.model2.LinkType;
import com.ibm.dmh.msg.MsgMgr;
import com.ibm.dmh.msg.WsaaException;
import com.ibm.dmh.msg.WsaaMessage;
import com.ibm.dmh.ui.Status;
import com.ibm.dmh.util.XmlUtils;
import com.ibm.wsaa.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * LinkTypeConfig is the runtime representation of <LinkType> elements in the
 * configuration file.  The <LinkType> elements specify UI processing options
 * for the various types of links in the model.
 *
 */
public class LinkTypeConfig {

	/**
	 * Registries contain <LinkType> elements from config file
	 */
	private static final Map registry;
	/**
	 * Two indexes over the same objects: registry is keyed by name and idRegistry by the model
	 * LinkType id.
	 */
	private static final Map idRegistry;
	private static String[] names;
	private static Integer[] ids;
	private static LinkTypeConfig[] instances;
	static {
		registry = new HashMap();
		idRegistry = new HashMap();
	}

	/**
	 * Config of the LinkGroup this LinkType belongs to.
	 */
	public LinkGroupConfig linkGroupConfig;

	/**
	 * Equivalent LinkType in dmh dictionary.
	 */
	public LinkType linkType;

	/**
	 * Equivalent element in the config file.
	 */
	public String name;

	/**
	 * Equivalent element in the config file.
	 */
	public String style;

	/**
	 * Equivalent element in the config file.
	 */
	public String tooltip;

	/**
	 * Equivalent element in the config file.
	 */
	public String shortTooltip;

	/**
	 * Equivalent element in the config file; defaults to true.
	 */
	public boolean isVisible;

	/*********************************************************************************************
	 * Begin static list methods.
	 */
	public static LinkTypeConfig lookup (String name) throws WsaaException {

		// A numeric string is treated as an id and resolved only through idRegistry, never by
		// name.
		if (StringUtils.isNumeric(name)) {
			return lookup(new Integer(name));
		}
		LinkTypeConfig x = lookup(name, null);
		if (x==null) {
			WsaaMessage wex = MsgMgr.dmh5012e(name,"LinkTypeConfig");
			LoggerMgr.getMainLogger().log(2, wex);
			throw new WsaaException(wex);
		}
		return x;
	}
	/**
	 * Same numeric rule as above. A non-numeric name that is not found returns defaultValue.
	 */
	public static LinkTypeConfig lookup (String name, LinkTypeConfig defaultValue) {

		if (StringUtils.isNumeric(name)) {
			return lookup(new Integer(name), defaultValue);
		}
		LinkTypeConfig x = (LinkTypeConfig) registry.get(name);
		return x==null ? defaultValue : x;
	}
	public static LinkTypeConfig lookup (Integer id) throws WsaaException {
		LinkTypeConfig x = lookup(id, null);
		if (x==null) {
			WsaaMessage wex = MsgMgr.dmh5012e(id.toString(),"LinkTypeConfig");
			LoggerMgr.getMainLogger().log(2, wex);
			throw new WsaaException(wex);
		}
		return x;
	}
	public static LinkTypeConfig lookup (Integer id, LinkTypeConfig defaultValue) {

		LinkTypeConfig x = (LinkTypeConfig) idRegistry.get(id);
		return x==null ? defaultValue : x;
	}
	public static String[] getAllNames() {
		if (names == null) {
			names = (String[]) registry.keySet().toArray(new String[registry.size()]);
		}
		return names;
	}
	/**
	 * Cached like names and instances, and cleared only by reset().
	 */
	public static Integer[] getAllIds() {
		if (ids == null) {
			ids = (Integer[]) idRegistry.keySet().toArray(new Integer[idRegistry.size()]);
		}
		return ids;
	}
	public static LinkTypeConfig[] getAll() {
		if (instances == null) {
			instances = (LinkTypeConfig[]) registry.values().toArray(new LinkTypeConfig[registry.size()]);
		}
		return instances;
	}
	public static void reset() {
		registry.clear();
		idRegistry.clear();
		names = null;
		ids = null;
		instances = null;
	}
	/**
	 * Name and id are checked independently. A duplicate name can still be indexed under its id,
	 * and a duplicate id under its name.
	 */
	public static void add(Element e, Map defaultVals, Status status) {
		LinkTypeConfig x = new LinkTypeConfig(e, defaultVals, status);
		if (x.linkType == null) {
			return;
		}
		if (registry.containsKey(x.name)) {
			status.addErrorMsg("<LinkType>", "Duplicate name encountered: [" + x.name + "]");
		}
		else registry.put(x.name, x);

		if (idRegistry.containsKey(x.linkType.id)) {
			status.addErrorMsg("<LinkType>", "Duplicate id encountered: [" + x.linkType.id + "]");
		}
		else idRegistry.put(x.linkType.id, x);
	}

	/**
	 * Each LinkGroupConfig must be added before its link types, because the group is fetched from
	 * its registry here.
	 */
	public LinkTypeConfig(Element e, Map defaultVals, Status status) {
		/* Have a look at this linktype. */
		this.name = XmlUtils.findValue(e, "name", defaultVals.get("name"));

		/* Verify that linktype is referenced in the model2 dictionary. */
		this.linkType = LinkType.lookup(this.name, null);

		if (this.linkType == null) {
			status.addErrorMsg("<LinkType name='" + this.name + "'>",
					"Unknown LinkType(non-ui) encountered: [" + this.name + "]");
			return;
		}

		/* Verify that linkgroup is referenced in the model2 dictionary. */
		linkGroupConfig = LinkGroupConfig.lookup(linkType.linkGroup.name, null);
		if (linkGroupConfig == null) {
			status.addErrorMsg("<LinkType name='" + this.name + "'>",
					"Unknown LinkGroup(non-ui) encountered: [" + this.linkType.linkGroup.name + "]");
		}

		/* Now figure out inherited & default values. */
		this.style = XmlUtils.findValue(e, "style", linkGroupConfig == null ? null : linkGroupConfig.style);
		this.tooltip = XmlUtils.findValue(e, "tooltip");
		this.shortTooltip = XmlUtils.findValue(e, "shortTooltip");
		// An absent value defaults to "true". Only the exact text "true" makes the link visible.
		this.isVisible = XmlUtils.findValue(e, "isVisible", "true").equals("true");
	}
}
