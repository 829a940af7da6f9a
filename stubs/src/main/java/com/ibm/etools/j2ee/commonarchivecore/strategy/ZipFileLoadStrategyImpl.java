package com.ibm.etools.j2ee.commonarchivecore.strategy;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Stand-in for the J2EE archive model's ZipFileLoadStrategyImpl: reads a zip file with
 * java.util.zip. An archive nested in another is listed by streaming it, and copied to a temporary
 * file once its files are read.
 */
public class ZipFileLoadStrategyImpl extends LoadStrategy {
  private final LoadStrategy parent;
  private final String uri;
  private File file;
  private ZipFile zip;

  public ZipFileLoadStrategyImpl(File file) throws IOException {
    this(null, null);
    this.file = file;
    zip();
  }

  ZipFileLoadStrategyImpl(LoadStrategy parent, String uri) {
    this.parent = parent;
    this.uri = uri;
  }

  private ZipFile zip() throws IOException {
    if (zip == null) {
      if (file == null) {
        file = File.createTempFile("nested", uri.substring(uri.lastIndexOf('.')));
        file.deleteOnExit();
        try (InputStream in = parent.getInputStream(uri)) {
          Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
      }
      zip = new ZipFile(file);
    }
    return zip;
  }

  public InputStream getInputStream(String name) throws IOException {
    ZipEntry entry = zip().getEntry(name);
    if (entry == null) {
      throw new FileNotFoundException(name);
    }
    return zip.getInputStream(entry);
  }

  public List<String> getEntries() throws IOException {
    List<String> names = new ArrayList<>();
    if (zip == null) {
      try (ZipInputStream in = new ZipInputStream(parent.getInputStream(uri))) {
        for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
          if (!e.isDirectory()) {
            names.add(e.getName());
          }
        }
      }
    } else {
      zip.stream().filter(e -> !e.isDirectory()).forEach(e -> names.add(e.getName()));
    }
    return names;
  }

  public long getLastModified(String name) {
    try {
      return zip().getEntry(name).getTime();
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  public void close() {
    if (zip != null) {
      try {
        zip.close();
      } catch (IOException e) {
        throw new UncheckedIOException(e);
      }
      zip = null;
    }
  }

  public LoadStrategy createNested(String name) {
    return new ZipFileLoadStrategyImpl(this, name);
  }
}
