package com.ibm.assetlocator.util.fileutil;

import java.io.File;
import java.io.IOException;
import java.util.Map;

/**
 * The indented purpose of this interface is to perform various utility functions on files.
 * <p>The current implementation of this only support WinDiff as a compare agent and since it is
 * a Windows specifc program then a windows platform is required when using this class.
 * Please add support as needed.
 */
public interface FileUtil
{
   /**
    * Get the contents of a file
    */
   public String getFileContents(File file) throws IOException;
   
   /**
    * Compare the two passed-in folders. This is a recursive compare and will
    * compare all folders and files within the two base folders. The files in the
    * two base folders do not have to match.<br>
    * <p>There are two keys in the returned Map and those are provided by:<br>
    * FILES_TO_BE_DELETED = list of the files that exist in the second folder but
    * not in the firt folder.<br>
    * FILES_TO_BE_COPIED = list of the files that exist in the first folder but
    * not in the second folder, or differ between the two folders.<br>
    */
   public Map compare(String firstFolder, String secondFolder) throws IOException, FileUtilException, InterruptedException;
 
   /**
    * Copies the passed-in file from
    * one location to another
    * @param fromFile - from file
    * @param toFile - to the file
    */
   public void copyFile(File fromFile, File toFile) throws IOException;
   
   /**
    * Copies the passed-in file from
    * one location to another
    * @param fromFile - path to the file to copy
    * @param toFile - path to where the file will be copied
    */
   public void copyFile(String fromFile, String toFile) throws IOException;

   
   /**
    * Both keys index one Map returned by compare, so their values must stay different strings, or
    * one list would replace the other. Each maps to a List of file names as they appear in the
    * compare output, and both lists are always present, possibly empty.
    */
   public static final String FILES_TO_BE_DELETED = "List Files To Deleted";
    //used to extract List of files out of the Map from compare
   public static final String FILES_TO_BE_COPIED = "List Files To Copied";
    //used to extract List of files out of the Map from compare
}
