package com.ibm.etools.j2ee.commonarchivecore.strategy;

import com.ibm.etools.j2ee.commonarchivecore.Archive;
import com.ibm.etools.j2ee.commonarchivecore.File;
import com.ibm.etools.j2ee.commonarchivecore.exception.SaveFailureException;
import com.ibm.etools.j2ee.commonarchivecore.util.ArchiveUtil;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the J2EE archive model's DirectorySaveStrategyImpl: saves an archive into a folder.
 * A nested archive is unpacked into a folder of its own name when the expansion flags say so (1:
 * every nested archive, 2: nested WAR files), else written there as a zip file.
 */
public class DirectorySaveStrategyImpl implements SaveStrategy {
  private final String directoryName;
  private final int expansionFlags;

  public DirectorySaveStrategyImpl(String directoryName, int expansionFlags) {
    this.directoryName = directoryName;
    this.expansionFlags = expansionFlags;
  }

  public String getDirectoryName() {
    return directoryName;
  }

  public void save(File file, InputStream in) throws SaveFailureException {
    java.io.File target = new java.io.File(ArchiveUtil.getOSUri(directoryName, file.getURI()));
    try {
      target.getParentFile().mkdirs();
      Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
    } catch (IOException e) {
      throw new SaveFailureException(target.getPath(), e);
    }
  }

  public void saveNested(Archive archive) throws SaveFailureException {
    SaveStrategy nested;
    if ((expansionFlags & 1) != 0 || (expansionFlags & 2) != 0 && archive.isWARFile()) {
      nested = createNestedDirectoryStrategy(archive);
    } else {
      try {
        nested = createNestedZipStrategy(archive);
      } catch (IOException e) {
        throw new SaveFailureException(archive.getURI(), e);
      }
    }
    archive.save(nested);
  }

  public void finish() {
  }

  protected SaveStrategy createNestedDirectoryStrategy(Archive archive) {
    return new DirectorySaveStrategyImpl(ArchiveUtil.getOSUri(directoryName, archive.getURI()), expansionFlags);
  }

  /** Writes the archive's files, unchanged, as a zip file in this folder. */
  protected SaveStrategy createNestedZipStrategy(Archive archive) throws IOException {
    java.io.File target = new java.io.File(ArchiveUtil.getOSUri(directoryName, archive.getURI()));
    target.getParentFile().mkdirs();
    ZipOutputStream out = new ZipOutputStream(new FileOutputStream(target));
    return new SaveStrategy() {
      public void save(File file, InputStream in) throws SaveFailureException {
        try {
          out.putNextEntry(new ZipEntry(file.getURI()));
          in.transferTo(out);
          out.closeEntry();
        } catch (IOException e) {
          throw new SaveFailureException(target.getPath(), e);
        }
      }

      public void saveNested(Archive nested) throws SaveFailureException {
        try (InputStream in = nested.getInputStream()) {
          save(nested, in);
        } catch (IOException e) {
          throw new SaveFailureException(nested.getURI(), e);
        }
      }

      public void finish() throws SaveFailureException {
        try {
          out.close();
        } catch (IOException e) {
          throw new SaveFailureException(target.getPath(), e);
        }
      }
    };
  }
}
