/*
 * Carries an archive, an ID and a web-service side value between analysis steps. Name and display
 * name both come from the archive's name, and isNew always reports false.
 */
package com.ibm.assetlocator.analyzer.webservices;

import com.ibm.assetlocator.BadResourceException;
import com.ibm.assetlocator.crawler2analyzer.ResourceDescriptor;
import com.ibm.etools.j2ee.commonarchivecore.Archive;

public class ArchiveResourceDescriptor implements ResourceDescriptor
{
  private final Archive archiveFile;
  private final String id;
  /**
   * Stored and returned unchanged, and it may be null.
   */
  private final Integer wsSide;

  public ArchiveResourceDescriptor(Archive archiveFile, String id, Integer wsSide)
  {
    this.archiveFile = archiveFile;
    this.id = id;
    this.wsSide = wsSide;
  }

  public String getDisplayName()
  {
    // Calls the archive on every call, so a null archive fails here and not in the constructor.
    return archiveFile.getName();
  }

  public String getName()
  {
    return archiveFile.getName();
  }

  public String getUniqueID() throws BadResourceException
  {
    return id;
  }

  public boolean isNew()
  {
    return false;
  }
  
  public Archive getArchive()
  {
    return archiveFile;
  }
  
  public Integer getWsSide()
  {
    return wsSide;
  }
}
