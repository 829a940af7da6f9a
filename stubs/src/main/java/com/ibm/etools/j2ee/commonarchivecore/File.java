package com.ibm.etools.j2ee.commonarchivecore;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the J2EE archive model's File: one file of an archive, named by its URI inside the
 * archive, its contents read through the archive's load strategy. The archive types answer the
 * is...File() tests for themselves.
 */
public class File {
  protected final Archive container;
  protected final String uri;

  public File(Archive container, String uri) {
    this.container = container;
    this.uri = uri;
  }

  public String getURI() {
    return uri;
  }

  public InputStream getInputStream() throws IOException {
    return container.getLoadStrategy().getInputStream(uri);
  }

  public long getLastModified() {
    return container.getLoadStrategy().getLastModified(uri);
  }

  public boolean isArchive() {
    return false;
  }

  public boolean isWARFile() {
    return false;
  }

  public boolean isEJBJarFile() {
    return false;
  }

  public boolean isRARFile() {
    return false;
  }

  public boolean isApplicationClientFile() {
    return false;
  }
}
