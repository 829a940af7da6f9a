package com.ibm.dmh.util;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * XmlSerializer supports the serialization of a DOM element as a String.
 *
 * @hidden
 */
public class XmlSerializer {

  StringBuffer sb = new StringBuffer(); // Not thread-safe
  boolean autoFormat = false;

  /**
   * Creates and configures the XmlSerializer.
   *
   * @param autoFormat Formatting flag; currently has no effect on the output.
   */
  public XmlSerializer(boolean autoFormat) {
    this.autoFormat = autoFormat;
  }

  /**
   * Serializes an Element as a String.  This method can be used to
   * serialize an entire XML document by passing getDocumentElement()
   * for the the root element.
   *
   * @param rootElement The root element of the serialized subtree.
   * @return The serialized form of the element.
   */
  public String serialize(Element rootElement) {
	// The shared buffer is reset so each call returns only this element.
	sb.setLength(0);
    if (autoFormat) {
    }
    appendTo(sb, rootElement, 0);
    return sb.toString();
  }

  private void appendTo(StringBuffer sb, Node n, int indentCount) {
    int nodeType = n.getNodeType();
    // Only element, text, comment and CDATA nodes are written; other node types produce nothing.
    if (nodeType == Node.ELEMENT_NODE) {
      sb.append("<").append(n.getNodeName());

      NamedNodeMap attrMap = n.getAttributes();
      for (int i = 0; i < attrMap.getLength(); i++) {
        Node attr = attrMap.item(i);
        sb.append(" ").append(attr.getNodeName()).append("=\"");
        // Attribute values only have double quotes replaced; other characters are written as
        // stored.
        String attrVal = attr.getNodeValue().replaceAll("\"","&quot;");
        sb.append(attrVal);
        sb.append("\"");
      }

      // Childless elements use the self-closing form, e.g. <a x="1"/>.
      if (n.hasChildNodes()) {
        sb.append(">");
        NodeList childNodes = n.getChildNodes();
        for (int i = 0; i < childNodes.getLength(); i++) {
          appendTo(sb, childNodes.item(i), indentCount + 1);
        }
        sb.append("</").append(n.getNodeName()).append(">");
      }
      else {
        sb.append("/>");
      }
    }
    else if (nodeType == Node.TEXT_NODE) {
      appendToValidXml(sb, n.getNodeValue());
    }
    else if (nodeType == Node.COMMENT_NODE) {
        sb.append("<!--");
        // Comment text uses the same escaping as element text.
        appendToValidXml(sb, n.getNodeValue());
        sb.append("-->");
    }
    else if (nodeType == Node.CDATA_SECTION_NODE) {
      // CDATA content is written without escaping.
      sb.append("<![CDATA[").append(n.getNodeValue()).append("]]>");
    }
	sb.append("");
  }

  private static void appendToValidXml(StringBuffer sb, String s) {
    // A null value is written as the literal text NULL.
    if (s == null) {
      sb.append("NULL");
      return;
    }
    char [] chars = s.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      char test = chars[i];
      if (test == '&') {
        sb.append("&amp;");
      }
      else if (test == '<') {
        sb.append("&lt;");
      }
      else if (test == '>') {
        sb.append("&gt;");
      }
      else if (test == '\"') {
        sb.append("&quot;");
      }
      else if (Character.isISOControl(test)) {
        if ((test == '\t') || 
            (test == '\n')) {
          sb.append(test);
        }
        else {
          sb.append("&#").append((int)test).append(";");
        }
      }
      else {
        sb.append(test);
      }
    }
  }
}
