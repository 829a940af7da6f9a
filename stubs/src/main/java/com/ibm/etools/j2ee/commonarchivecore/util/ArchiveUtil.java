package com.ibm.etools.j2ee.commonarchivecore.util;

import java.io.File;

/** Stand-in for the J2EE archive model's ArchiveUtil: path helpers. */
public class ArchiveUtil {
  /** The platform path of the archive URI uri under directory. */
  public static String getOSUri(String directory, String uri) {
    return directory + File.separator + uri.replace('/', File.separatorChar);
  }
}
