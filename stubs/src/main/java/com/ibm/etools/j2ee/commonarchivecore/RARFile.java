package com.ibm.etools.j2ee.commonarchivecore;

import com.ibm.etools.jca.Connector;
import com.ibm.etools.j2ee.commonarchivecore.strategy.LoadStrategy;

/**
 * Stand-in for the J2EE archive model's RARFile: an archive holding META-INF/ra.xml, read as its
 * deployment descriptor.
 */
public class RARFile extends Archive {
  public RARFile(Archive container, String uri, LoadStrategy loadStrategy) {
    super(container, uri, loadStrategy);
  }

  public Connector getDeploymentDescriptor() {
    return new Connector(descriptor("META-INF/ra.xml"));
  }

  public boolean isRARFile() {
    return true;
  }
}
