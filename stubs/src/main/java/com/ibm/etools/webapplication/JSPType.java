package com.ibm.etools.webapplication;

/** Stand-in for the web application model's JSPType: a servlet implemented by a JSP file. */
public class JSPType extends WebType {
  private final String jspFile;

  public JSPType(String jspFile) {
    this.jspFile = jspFile;
  }

  public String getJspFile() {
    return jspFile;
  }
}
