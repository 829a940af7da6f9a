package com.ibm.etools.j2ee.common;

import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/**
 * Part of the stand-in for the J2EE deployment-descriptor models (com.ibm.etools.*): the base of
 * every descriptor object. It wraps one element of a descriptor read with the JDK's DOM parser;
 * elements are matched by local name, so the J2EE 1.3 DTD and 1.4 schema forms read alike, and no
 * DTD is fetched. A node over no element answers null, false and empty lists.
 */
public class DescriptorNode {
  protected final Element element;

  public DescriptorNode(Element element) {
    this.element = element;
  }

  /** Reads a descriptor and returns its document element. */
  public static Element parse(InputStream in) throws IOException {
    try {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      factory.setNamespaceAware(true);
      DocumentBuilder builder = factory.newDocumentBuilder();
      builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
      return builder.parse(in).getDocumentElement();
    } catch (ParserConfigurationException | SAXException e) {
      throw new IOException(e);
    }
  }

  /** The child elements of e with the given local name (all of them for null), in order. */
  protected static List<Element> children(Element e, String name) {
    List<Element> list = new ArrayList<>();
    for (Node n = e == null ? null : e.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (n instanceof Element && (name == null || name.equals(n.getLocalName()))) {
        list.add((Element) n);
      }
    }
    return list;
  }

  protected static Element child(Element e, String name) {
    List<Element> list = children(e, name);
    return list.isEmpty() ? null : list.get(0);
  }

  protected static String text(Element e) {
    return e == null ? null : e.getTextContent().trim();
  }

  protected static String text(Element e, String name) {
    return text(child(e, name));
  }

  protected Element child(String name) {
    return child(element, name);
  }

  protected String text(String name) {
    return text(element, name);
  }

  protected boolean isTrue(String name) {
    return "true".equalsIgnoreCase(text(name));
  }

  protected <T> EList<T> list(String name, Function<Element, T> make) {
    return list(children(element, name), make);
  }

  protected static <T> EList<T> list(List<Element> elements, Function<Element, T> make) {
    EList<T> list = new BasicEList<>();
    for (Element e : elements) {
      list.add(make.apply(e));
    }
    return list;
  }

  /** The literal whose name matches value, e.g. "Dups-ok-acknowledge" or "javax.jms.Queue". */
  protected static <E extends Enum<E>> E literal(Class<E> type, String value) {
    if (value == null) {
      return null;
    }
    String v = value.substring(value.lastIndexOf('.') + 1).replace("-", "");
    for (E e : type.getEnumConstants()) {
      if (e.name().replace("_", "").equalsIgnoreCase(v)) {
        return e;
      }
    }
    return null;
  }

  public String getDescription() {
    return text("description");
  }

  public String getDisplayName() {
    return text("display-name");
  }
}
