package com.ibm.dmh.util;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XmlUtils {

	/** 
	 *  Create a Map with all of the attributes of the given Element.
	 *  @param e the Element
	 *  @return a Map containing keys and values for every attribute of e 
	 */
	public static Map getAttrsAsMap(Element e) {
		NamedNodeMap nnm = e.getAttributes();
		Map m = new HashMap();
		for (int i=0; i<nnm.getLength(); i++) {
			Node n = nnm.item(i);
			m.put(n.getNodeName(), n.getNodeValue());
		}
		return m;
	}
	
	/**
	 * Attributes win over child elements, and only the first child with that name counts; returns
	 * "" when neither exists. rootNode must be an Element, because other node types have no
	 * attribute map.
	 */
	public static String findValue(Node rootNode, String valueName) {
		// First, look for attribute
		Node attrVal = rootNode.getAttributes().getNamedItem(valueName);
		if (attrVal != null) 
			return attrVal.getNodeValue();
			
		// Next, look for element
		Node n1 = null;
		NodeList nl = rootNode.getChildNodes();
		for (int i=0; i<nl.getLength(); i++) {
			// Look for a subnode with the name of choice
			n1 = nl.item(i);
			
			if (n1.getNodeName().equals(valueName)) {
				// Found the node of interest.  Gather the text to process it (strip tags).
				String text = gatherText(n1, new StringBuffer()).toString().trim();

				// Collapse long whitespace runs
				text = text.replaceAll("\\s{3,}", "  ");
				// Runs of three or more whitespace characters become two spaces, then whitespace
				// after "<br>" is dropped, so "a\n\n\tb" becomes "a  b".
				text = text.replaceAll("<br>\\s+", "<br>");
	
				return text;
			}
		}
		
		// Value not found.
		return "";
	}
	
	/**
	 * An empty value reads the same as a missing one, so it also yields the default.
	 */
	public static String findValue(Node rootNode, String valueName, Object defaultVal) {
		String s = findValue(rootNode, valueName);
		if (s.equals("") && (defaultVal != null))
			return defaultVal.toString();
		else
			return s;
	}
	
	public static StringBuffer gatherText(Node n, StringBuffer sb) {
		if (n.getNodeType() == Node.TEXT_NODE) {
			sb.append(n.getNodeValue());
		}
		else if (n.getNodeType() != Node.CDATA_SECTION_NODE) { 
			NodeList nl = n.getChildNodes();
			for (int i=0; i<nl.getLength(); i++) {
				Node n1 = nl.item(i);
				gatherText(n1, sb);
			}
		}
		else {
			sb.append(n.getNodeValue());
		}
		return sb;
	}

}
