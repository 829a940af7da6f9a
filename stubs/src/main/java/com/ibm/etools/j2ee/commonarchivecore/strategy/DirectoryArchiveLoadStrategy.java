package com.ibm.etools.j2ee.commonarchivecore.strategy;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the J2EE archive model's DirectoryArchiveLoadStrategy: reads an unpacked archive
 * from a folder. A sub-folder named like an archive (web.war) is a nested archive, not descended.
 */
public class DirectoryArchiveLoadStrategy extends LoadStrategy {
  private final File root;

  public DirectoryArchiveLoadStrategy(File root) {
    this.root = root;
  }

  public InputStream getInputStream(String uri) throws IOException {
    return new FileInputStream(new File(root, uri));
  }

  public List<String> getEntries() {
    List<String> names = new ArrayList<>();
    collect(root, "", names);
    return names;
  }

  private static void collect(File dir, String prefix, List<String> names) {
    String[] list = dir.list();
    Arrays.sort(list);
    for (String name : list) {
      File f = new File(dir, name);
      if (f.isDirectory() && !isArchiveName(name)) {
        collect(f, prefix + name + "/", names);
      } else {
        names.add(prefix + name);
      }
    }
  }

  public long getLastModified(String uri) {
    return new File(root, uri).lastModified();
  }

  public LoadStrategy createNested(String uri) throws IOException {
    File f = new File(root, uri);
    return f.isDirectory() ? new DirectoryArchiveLoadStrategy(f) : new ZipFileLoadStrategyImpl(f);
  }
}
