package com.ibm.etools.java;

/** Stand-in for the Java model's JavaClass as the J2EE descriptors name one: its qualified name. */
public class JavaClass {
  private final String qualifiedName;

  public JavaClass(String qualifiedName) {
    this.qualifiedName = qualifiedName;
  }

  public String getQualifiedName() {
    return qualifiedName;
  }
}
