package com.ibm.etools.j2ee.commonarchivecore;

import com.ibm.etools.webapplication.WebApp;
import com.ibm.etools.j2ee.commonarchivecore.strategy.LoadStrategy;
import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;

/**
 * Stand-in for the J2EE archive model's WARFile: an archive holding WEB-INF/web.xml, read as its
 * deployment descriptor;
 * its libraries are the files directly in WEB-INF/lib.
 */
public class WARFile extends Archive {
  public WARFile(Archive container, String uri, LoadStrategy loadStrategy) {
    super(container, uri, loadStrategy);
  }

  public WebApp getDeploymentDescriptor() {
    return new WebApp(descriptor("WEB-INF/web.xml"));
  }

  public boolean isWARFile() {
    return true;
  }

  public EList getLibs() {
    EList libs = new BasicEList();
    for (Object o : getFiles()) {
      String name = ((File) o).getURI();
      if (name.startsWith("WEB-INF/lib/") && name.indexOf('/', 12) < 0) {
        libs.add(o);
      }
    }
    return libs;
  }
}
