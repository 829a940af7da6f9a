package com.ibm.etools.webservice.wsdd;

/** Stand-in for the web services model's EJBLink: the EJB implementing a port component. */
public class EJBLink {
  private final String ejbLink;

  public EJBLink(String ejbLink) {
    this.ejbLink = ejbLink;
  }

  public String getEjbLink() {
    return ejbLink;
  }
}
