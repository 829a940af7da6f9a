package com.ibm.etools.j2ee.commonarchivecore;

import com.ibm.etools.ejb.EJBJar;
import com.ibm.etools.j2ee.commonarchivecore.strategy.LoadStrategy;

/**
 * Stand-in for the J2EE archive model's EJBJarFile: an archive holding META-INF/ejb-jar.xml, read as its
 * deployment descriptor.
 */
public class EJBJarFile extends Archive {
  public EJBJarFile(Archive container, String uri, LoadStrategy loadStrategy) {
    super(container, uri, loadStrategy);
  }

  public EJBJar getDeploymentDescriptor() {
    return new EJBJar(descriptor("META-INF/ejb-jar.xml"));
  }

  public boolean isEJBJarFile() {
    return true;
  }
}
