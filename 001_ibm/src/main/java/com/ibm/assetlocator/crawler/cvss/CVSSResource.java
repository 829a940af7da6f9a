package com.ibm.assetlocator.crawler.cvss;

import com.ibm.assetlocator.BadResourceException;
import com.ibm.assetlocator.crawler.filesystem.FileSystemResource;
import com.ibm.assetlocator.util.pathaccess.PathAccess;

import java.io.File;

public class CVSSResource extends FileSystemResource {

  private PathAccess baseDirectory = null;

  /**
   * Constructor CVSSResource
   * 
   * @param theFile
   * @param baseDirectory
   */
  public CVSSResource(File theFile, PathAccess baseDirectory) throws BadResourceException {
    super(theFile);
    this.baseDirectory = baseDirectory;
  }

  /**
   * Take out baseDirectory
   * 
   * @param path
   * @return
   */
  protected String trimBase(String path) {
    if (path == null) {
      return null;
    }
    String superPath = super.trimBase(path);
    if (baseDirectory.equals(superPath))
      return "/";
    else
      return superPath.substring(baseDirectory.toString().length());
  }

  /**
   * @param f
   * @return false for the CVS directory, true otherwise
   */
  protected boolean filterOut(File f) {
    String fileName = f.getAbsolutePath();
    // File name is everything after the last file separator.
    int indexOfName = fileName.lastIndexOf(File.separatorChar);
    if (indexOfName != -1) {
      fileName = fileName.substring(indexOfName + 1);
    }
    // The comparison ignores case, so any entry named "cvs" at any level is also excluded.
    if (fileName.equalsIgnoreCase("CVS")) { // Take out the CVS directory.
      return false;
    } else {
      return true;
    }
  }

  /**
   * Returns in our case a <code>CVSSResource</code>.
   */
  protected FileSystemResource createWith(File f) throws BadResourceException {
    // Children keep the same base directory, so trimBase stays relative to the checkout root.
    return new CVSSResource(f, baseDirectory);
  }
}
