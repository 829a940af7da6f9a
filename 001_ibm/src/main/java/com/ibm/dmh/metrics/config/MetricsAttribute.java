/*
 * Holds one metric attribute, with its name and numeric id read from an XML element, and reports
 * problems to a Status object instead of throwing. The element is kept so any other XML attribute
 * can be read later. The description is read from the dmh_attr_name table by id on first request
 * and cached.
 */
package com.ibm.dmh.metrics.config;

import com.ibm.dmh.model.DmhDatabase;
import com.ibm.dmh.ui.Status;
import com.ibm.wsaa.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

/**
 *
 * Represents a metric attribute
 *
 */
public class MetricsAttribute {

	static final String copyright = "Licensed Material - Property of Example Corp.\n5655-D92\n(C) Copyright Example Corp. 2004\nThe source code for this program is not published or otherwise\ndivested of its trade secrets, irrespective of what has been\ndeposited with the U.S. Copyright Office.";

	private String name = "";

	private Integer id = new Integer (0);

	private String description = null;

	// holds the original metrics attribute from xml file
	private Element maElement = null;

	/**
	 * Used for ids with no XML definition: with no element, getAttribute returns "" and toString
	 * lists no attributes.
	 */
	public MetricsAttribute(int attributeId) {
		id = new Integer(attributeId);
	}

	public MetricsAttribute(Element e, Status status) {
		maElement = e;
		NamedNodeMap nm = maElement.getAttributes();

		// A missing attribute map is reported but parsing continues.
		if (nm == null) {
			status.addErrorMsg("<MetricsAttribute>","<MetricsAttribute> with no atributes encountered.");
		}

		//
		// Name is required
		//
		name = maElement.getAttribute("name");
		if (StringUtils.isEmpty(name)) {
			status.addErrorMsg("<MetricsAttribute>-" + name,
			"Invalid or missing name: '" + maElement.getAttribute("name") + "'");
		}

		try {
			// A missing or non-numeric id keeps the default 0 and records an error.
			id = new Integer(maElement.getAttribute("id"));
		} catch (NumberFormatException nfe) {
			status.addErrorMsg("<MetricsAttribute>"+ name,
			"Invalid id = " + maElement.getAttribute("id"));
		}

	}

	private static final Map attributesMap = new HashMap();

	private MetricsAttribute() {
		super();
	}

	public String getName() {
		return name;
	}

	public Integer getId() {
		return id;
	}

	public String getAttribute(String atName) {
		if (maElement == null)
			return "";
		return maElement.getAttribute(atName);
	}

	public String toString() {
		StringBuffer o = new StringBuffer(128);
		o.append("Metrics attribute ")
		 .append(name)
		 .append("/" + id)
		 .append(": ");
		if (maElement == null)
			return o.toString();
		NamedNodeMap nm = maElement.getAttributes();
		for (int i = 0; i < nm.getLength(); i++) {
			String n = nm.item(i).getNodeName();
			String v = nm.item(i).getNodeValue();
			o.append(n).append("=").append(v).append("; ");
		}
		return o.toString();
	}

	public String getDescription() {
		// Queried lazily on first use, then reused from the field.
		if(description == null)
			description = getDescription(getId().intValue());
		return description;
	}

	public static String  getDescription(int id) {
		String descr = "";
		// The id is the single bind parameter; the third argument is a message naming that id for
		// when no description is found.
		String sql = "select description from $(SCHEMA).dmh_attr_name where attr_type_id = ? ";
		Integer [] localId = new Integer[1];
		localId[0] = new Integer(id);
		descr = DmhDatabase.executeReusableQueryForSingleString(sql,localId, "Description missing in DMH_ATTR_NAME table for attribute id = " + id);

		return descr;

	}



} // end MetricsAttribute
