package com.ibm.etools.webservice.wsdd;

/** Stand-in for the web services model's ServletLink: the servlet implementing a port component. */
public class ServletLink {
  private final String servletLink;

  public ServletLink(String servletLink) {
    this.servletLink = servletLink;
  }

  public String getServletLink() {
    return servletLink;
  }
}
