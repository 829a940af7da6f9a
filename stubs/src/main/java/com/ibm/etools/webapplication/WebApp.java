package com.ibm.etools.webapplication;

import com.ibm.etools.j2ee.common.DescriptorNode;
import com.ibm.etools.j2ee.common.EJBLocalRef;
import com.ibm.etools.j2ee.common.EjbRef;
import com.ibm.etools.j2ee.common.EnvEntry;
import com.ibm.etools.j2ee.common.Listener;
import com.ibm.etools.j2ee.common.ResourceRef;
import org.eclipse.emf.common.util.EList;
import org.w3c.dom.Element;

import java.util.List;

/** Stand-in for the web application model's WebApp: the web-app element of web.xml (2.3 and 2.4). */
public class WebApp extends DescriptorNode {
  public WebApp(Element element) {
    super(element);
  }

  public boolean isSetDistributable() {
    return child("distributable") != null;
  }

  public boolean isDistributable() {
    return isSetDistributable();
  }

  public WelcomeFileList getFileList() {
    Element list = child("welcome-file-list");
    return list == null ? null : new WelcomeFileList(list);
  }

  /** The taglib elements, of web-app (2.3) and of jsp-config (2.4). */
  public EList getTagLibs() {
    List<Element> taglibs = children(element, "taglib");
    taglibs.addAll(children(child("jsp-config"), "taglib"));
    return list(taglibs, TagLibRef::new);
  }

  public EList getErrorPages() {
    return list("error-page", ErrorPage::new);
  }

  public EList getEjbRefs() {
    return list("ejb-ref", EjbRef::new);
  }

  public EList getEjbLocalRefs() {
    return list("ejb-local-ref", EJBLocalRef::new);
  }

  public EList getEnvEntries() {
    return list("env-entry", EnvEntry::new);
  }

  public EList getResourceRefs() {
    return list("resource-ref", ResourceRef::new);
  }

  public EList getServlets() {
    return list("servlet", Servlet::new);
  }

  public EList getListeners() {
    return list("listener", Listener::new);
  }

  public EList getFilters() {
    return list("filter", Filter::new);
  }

  public EList getFilterMappings() {
    return list("filter-mapping", FilterMapping::new);
  }

  /** The element named by its child name whose text is value, or null. */
  static Element find(Element root, String element, String name, String value) {
    for (Element e : children(root, element)) {
      if (value != null && value.equals(text(e, name))) {
        return e;
      }
    }
    return null;
  }
}
