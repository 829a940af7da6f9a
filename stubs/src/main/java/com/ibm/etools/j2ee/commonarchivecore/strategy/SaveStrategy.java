package com.ibm.etools.j2ee.commonarchivecore.strategy;

import com.ibm.etools.j2ee.commonarchivecore.Archive;
import com.ibm.etools.j2ee.commonarchivecore.File;
import com.ibm.etools.j2ee.commonarchivecore.exception.SaveFailureException;

import java.io.InputStream;

/**
 * Stand-in for the J2EE archive model's SaveStrategy: where Archive.save writes the files of an
 * archive.
 */
public interface SaveStrategy {
  void save(File file, InputStream in) throws SaveFailureException;

  void saveNested(Archive archive) throws SaveFailureException;

  /** Called once every file is saved. */
  void finish() throws SaveFailureException;
}
