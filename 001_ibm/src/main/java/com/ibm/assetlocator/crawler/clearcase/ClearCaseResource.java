package com.ibm.assetlocator.crawler.clearcase;

import com.ibm.assetlocator.BadResourceException;
import com.ibm.assetlocator.crawler.filesystem.FileSystemResource;
import com.ibm.assetlocator.util.pathaccess.PathAccess;

import java.io.File;

/**
 * File-system resource that also carries the view root, the crawl root name and, for elements, a
 * version.
 */
public class ClearCaseResource extends FileSystemResource {
  private String rootName = null;

  private String viewDir = null;

  private String version = null;

  private boolean isViewResource = false;

  /**
   * A ClearCaseResource is a fileSystem resource, enhanced by a rootName, a viewDir and a version
   * Constructor
   * 
   * @param theFile
   * @param version
   * @param rootName
   * @param viewDir
   */
  public ClearCaseResource(File theFile, String version, String rootName, String viewDir) throws BadResourceException {
    super(theFile);
    this.rootName = rootName;
    this.viewDir = viewDir;
    this.version = version;
  }

  /**
   * View-level resource rooted at the view's full path. Its version stays null.
   */
  public ClearCaseResource(ClearCaseCrawler.ClearCaseView view) throws BadResourceException {
    super(new File(view.getFullPath()));
    this.rootName = view.getName();
    this.viewDir = view.getFullPath();
    this.isViewResource = true;
  }

  /**
   * Constructor
   * 
   * @param dir
   * @param rootName
   * @param viewDir
   */
  public ClearCaseResource(File dir, String rootName, String viewDir) throws BadResourceException {
    // Used for VOB directories. The version stays null.
    super(dir);
    this.rootName = rootName;
    this.viewDir = viewDir;
  }

  /**
   * A clearcase resource will return as a fileSystem its Viewdir in the Filesystem.
   * 
   * @return File - representing the FS node = Viewdir
   */
  public File getViewFile() {
    return fsh.getFile();
  }

  /**
   * Strips the view directory from the path.
   */
  protected String trimBase(String path) {
    if (path == null) {
      return null;
    }

    String superPath = super.trimBase(path);

    // Assumes the path starts with viewDir, which ends with "/". Starting at length()-1 keeps that
    // slash, so "/views/v1/" and "/views/v1/src/a.c" give "/src/a.c". The view root itself gives
    // "", which becomes "/".
    String filePath = superPath.substring(viewDir.length() - 1);
    return new PathAccess((filePath.equalsIgnoreCase("") ? "/" : filePath)).toString();
  }

  /**
   * 
   * @return - the resource's version
   */
  public String getVersion() {
    return version;
  }

  public String getViewDir() {
    return viewDir;
  }

  public String getRootName() {
    return rootName;
  }

  public boolean isViewResource() {
    return isViewResource;
  }

}
