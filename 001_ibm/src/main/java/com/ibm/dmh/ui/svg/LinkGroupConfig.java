package com.ibm.dmh.ui.svg;

import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.dmh.model2.LinkGroup;
import com.ibm.dmh.msg.MsgMgr;
import com.ibm.dmh.msg.WsaaException;
import com.ibm.dmh.msg.WsaaMessage;
import com.ibm.dmh.ui.Status;
import com.ibm.wsaa.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * LinkGroupConfig is the runtime representation of <LinkGroup> elements in the
 * configuration file.
 *
 */
public class LinkGroupConfig {

	/**
	 * LinkGroup - <LinkGroup> elements from config file
	 */
	private static final Map registry = new HashMap();
	/**
	 * Both arrays are built from the registry on first use. Only reset() clears them, so groups
	 * added after that first call are not seen until a reset.
	 */
	private static String[] names;
	private static LinkGroupConfig[] instances;

	/**
	 * Equivalent element in the config file.
	 */
	public String name;

	/**
	 * Equivalent LinkGroup in dmh dictionary.
	 */
	public LinkGroup linkGroup;

	/**
	 * Equivalent element in the config file.
	 */
	public String style;


	/**
	 * Throwing variant: it logs dmh5012e at level 2 and raises it when the name is not registered.
	 */
	public static LinkGroupConfig lookup (String name) throws WsaaException {
		LinkGroupConfig x = lookup(name, null);
		if (x==null) {
			WsaaMessage wex = MsgMgr.dmh5012e(name,"LinkGroupConfig");
			LoggerMgr.getMainLogger().log(2, wex);
			throw new WsaaException(wex);
		}
		return x;
	}

	public static LinkGroupConfig lookup (String name, LinkGroupConfig defaultValue) {
		LinkGroupConfig x = (LinkGroupConfig) registry.get(name);
		return x==null ? defaultValue : x;
	}

	public static String[] getAllNames() {
		if (names == null) {
			names = (String[]) registry.keySet().toArray(new String[registry.size()]);
		}
		return names;
	}

	public static LinkGroupConfig[] getAll() {
		if (instances == null) {
			instances = (LinkGroupConfig[]) registry.values().toArray(new LinkGroupConfig[registry.size()]);
		}
		return instances;
	}

	public static void reset() {
		registry.clear();
		names = null;
		instances = null;
	}

	public static void add(Element element, Map defaultVals, Status status) {
		LinkGroupConfig x = new LinkGroupConfig(element, defaultVals, status);
		// The first group with a name wins. Later duplicates are reported to status and dropped.
		if (registry.containsKey(x.name)) {
			status.addErrorMsg("<LinkGroup>", "Duplicate name encountered: [" + x.name + "]");
		}
		else registry.put(x.name, x);
	}

	/**
	 * Missing attributes become "". An unknown group is only reported, so the object is still
	 * built with a null linkGroup and add() still registers it.
	 */
	public LinkGroupConfig(Element e, Map defaultVals, Status status) {
		/* Have a look at this linkGroup. */
		this.name = StringUtils.getString(e.getAttribute("name"), "");
		this.style = StringUtils.getString(e.getAttribute("style"), "");

		/* Verify that linkgroup exists in the model2 dictionary. */
		linkGroup = LinkGroup.lookup(this.name, null);
		if (linkGroup == null) {
			status.addErrorMsg("<LinkGroup name='" + name + "'>",
					"Unknown LinkGroup(non-ui) encountered: [" + name + "]");
		}
	}
}
