package com.ibm.etools.j2ee.commonarchivecore.strategy;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Stand-in for the J2EE archive model's LoadStrategy: reads the files of one archive, a zip file
 * (ZipFileLoadStrategyImpl) or a folder (DirectoryArchiveLoadStrategy), by their URIs.
 */
public abstract class LoadStrategy {
  public abstract InputStream getInputStream(String uri) throws IOException;

  /** The URIs of the files, '/'-separated; nested archives are files too. */
  public abstract List<String> getEntries() throws IOException;

  public abstract long getLastModified(String uri);

  /** The strategy reading the archive nested at uri. */
  public abstract LoadStrategy createNested(String uri) throws IOException;

  /** Releases what reading holds open; a folder holds nothing. */
  public void close() {
  }

  /** Whether the file at uri is read as a nested archive. */
  public static boolean isArchiveName(String uri) {
    String name = uri.toLowerCase();
    return name.endsWith(".jar") || name.endsWith(".war") || name.endsWith(".rar") || name.endsWith(".ear")
        || name.endsWith(".zip");
  }
}
