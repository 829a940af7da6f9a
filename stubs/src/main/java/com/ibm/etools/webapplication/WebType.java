package com.ibm.etools.webapplication;

/** Stand-in for the web application model's web type: what implements a servlet. */
public abstract class WebType {
  public boolean isServletType() {
    return this instanceof ServletType;
  }

  public boolean isJspType() {
    return this instanceof JSPType;
  }
}
