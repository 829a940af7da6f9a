package com.ibm.etools.j2ee.commonarchivecore.impl;

import com.ibm.etools.j2ee.commonarchivecore.ApplicationClientFile;
import com.ibm.etools.j2ee.commonarchivecore.Archive;
import com.ibm.etools.j2ee.commonarchivecore.EARFile;
import com.ibm.etools.j2ee.commonarchivecore.EJBJarFile;
import com.ibm.etools.j2ee.commonarchivecore.RARFile;
import com.ibm.etools.j2ee.commonarchivecore.WARFile;
import com.ibm.etools.j2ee.commonarchivecore.exception.OpenFailureException;
import com.ibm.etools.j2ee.commonarchivecore.strategy.DirectoryArchiveLoadStrategy;
import com.ibm.etools.j2ee.commonarchivecore.strategy.LoadStrategy;
import com.ibm.etools.j2ee.commonarchivecore.strategy.ZipFileLoadStrategyImpl;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.List;

/**
 * Stand-in for the J2EE archive model's factory: opens a zip file or a folder as an archive, typed
 * by the deployment descriptor it holds (an EAR, WAR, EJB jar, RAR or application client, else a
 * plain archive).
 */
public class CommonarchiveFactoryImpl {
  private static final CommonarchiveFactoryImpl ACTIVE = new CommonarchiveFactoryImpl();

  public static CommonarchiveFactoryImpl getActiveFactory() {
    return ACTIVE;
  }

  public Archive openArchive(String path) throws OpenFailureException {
    File file = new File(path);
    try {
      return open(null, path, file.isDirectory() ? new DirectoryArchiveLoadStrategy(file) : new ZipFileLoadStrategyImpl(file));
    } catch (IOException e) {
      throw new OpenFailureException(path, e);
    }
  }

  /** The archive at uri inside container. */
  public Archive openNested(Archive container, String uri) throws IOException {
    return open(container, uri, container.getLoadStrategy().createNested(uri));
  }

  private Archive open(Archive container, String uri, LoadStrategy ls) throws IOException {
    List<String> names = ls.getEntries();
    if (names.contains("META-INF/application.xml")) {
      return new EARFile(container, uri, ls);
    } else if (names.contains("WEB-INF/web.xml")) {
      return new WARFile(container, uri, ls);
    } else if (names.contains("META-INF/ejb-jar.xml")) {
      return new EJBJarFile(container, uri, ls);
    } else if (names.contains("META-INF/ra.xml")) {
      return new RARFile(container, uri, ls);
    } else if (names.contains("META-INF/application-client.xml")) {
      return new ApplicationClientFile(container, uri, ls);
    }
    return new Archive(container, uri, ls);
  }
}
