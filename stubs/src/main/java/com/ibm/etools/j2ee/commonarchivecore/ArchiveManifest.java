package com.ibm.etools.j2ee.commonarchivecore;

import java.util.jar.Attributes;
import java.util.jar.Manifest;

/**
 * Stand-in for the J2EE archive model's archive manifest: a java.util.jar.Manifest that names its
 * main class.
 */
public class ArchiveManifest extends Manifest {
  public String getMainClass() {
    return getMainAttributes().getValue(Attributes.Name.MAIN_CLASS);
  }
}
