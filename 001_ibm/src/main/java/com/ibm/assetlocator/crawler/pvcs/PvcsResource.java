/*
 * File-system resource for a PVCS workfile tree that hands its checkout base directory to each
 * child it creates and cuts that base off the paths it reports.
 */
package com.ibm.assetlocator.crawler.pvcs;

import com.ibm.assetlocator.BadResourceException;
import com.ibm.assetlocator.crawler.filesystem.FileSystemResource;
import com.ibm.assetlocator.util.pathaccess.PathAccess;

import java.io.File;

public class PvcsResource extends FileSystemResource{
	
  private PathAccess baseDirectory= null;
	
  /**
   * @param theFile
   * @throws BadResourceException
   */
  public PvcsResource(File theFile, PathAccess baseDirectory) throws BadResourceException {
  	    super(theFile);
        this.baseDirectory = baseDirectory;
  }
	

  // helper method to create a resource for the super class
  protected FileSystemResource createWith(File f) throws BadResourceException
  {
  	// Children get the same base directory, so path trimming stays the same at every depth of the
  	// tree.
  	return new PvcsResource(f, baseDirectory);
  }
	
  protected String trimBase(String path) {
  	if (path==null)
  	 return null;
  	// After the superclass trim, a path equal to the base becomes "/", and any other path loses
  	// the base's length from its front; for example, base /w/7 and path /w/7/src/a.c give
  	// /src/a.c.
  	String superPath=super.trimBase(path);
  	if(baseDirectory.equals(superPath))
  	 return "/";
  	return (superPath.substring(baseDirectory.toString().length()));
    }
    
}
