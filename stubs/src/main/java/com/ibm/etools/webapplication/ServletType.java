package com.ibm.etools.webapplication;

/** Stand-in for the web application model's ServletType: a servlet implemented by a class. */
public class ServletType extends WebType {
  private final String className;

  public ServletType(String className) {
    this.className = className;
  }

  public String getClassName() {
    return className;
  }
}
