package com.ibm.etools.application;

import org.w3c.dom.Element;

/** Stand-in for the application model's WebModule: a module element holding a web element. */
public class WebModule extends Module {
  public WebModule(Element element) {
    super(element);
  }

  public String getContextRoot() {
    return text(child("web"), "context-root");
  }
}
