package com.ibm.etools.j2ee.commonarchivecore;

import com.ibm.etools.application.Application;
import com.ibm.etools.j2ee.commonarchivecore.strategy.LoadStrategy;

/**
 * Stand-in for the J2EE archive model's EARFile: an archive holding META-INF/application.xml, read as its
 * deployment descriptor.
 */
public class EARFile extends Archive {
  public EARFile(Archive container, String uri, LoadStrategy loadStrategy) {
    super(container, uri, loadStrategy);
  }

  public Application getDeploymentDescriptor() {
    return new Application(descriptor("META-INF/application.xml"));
  }
}
