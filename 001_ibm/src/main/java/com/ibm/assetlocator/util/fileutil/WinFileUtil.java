/*
 * Compares two folder trees by running the external windiff command, which writes its report to a
 * temporary log. The log is read into a string, deleted, and its lines are sorted into a map
 * holding a list of files to copy and a list of files to delete. A second copyFile method hands a
 * single file to xcopy. Both external runs go through runProcess, so a nonzero exit code surfaces
 * as a FileUtilException.
 */
package com.ibm.assetlocator.util.fileutil;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * A Windows version of the Utility methods on files.
 * See {@link com.ibm.assetlocator.util.fileutil.FileUtil FileUtil} on 
 * details for each method.
 */
public class WinFileUtil extends GenericFileUtil
{
   protected WinFileUtil() {}

   private void compareWindiff(String first, String second, File result) throws IOException, FileUtilException, InterruptedException
   {
      // Sized for exactly five arguments; adding one without growing the array throws
      // ArrayIndexOutOfBoundsException.
      String[] exec = new String[5];
      int i=0;
      exec[i++] = "windiff";
      exec[i++] = first;
      exec[i++] = second;
      exec[i++] = "-Slrdx";
      exec[i++] = result.getAbsolutePath();
      
      // With null, runProcess builds its own result holder, whose output is only used in the
      // exception message on a nonzero exit.
      runProcess(null, exec);
   }

   /* (non-Javadoc)
   * @see com.ibm.assetlocator.util.fileutil.FileUtil#compare(java.lang.String, java.lang.String)
   */
   public Map compare(String firstFolder, String secondFolder) throws IOException, FileUtilException, InterruptedException
   {
      File compareLog = File.createTempFile("WSAA_windiff_CMVC_compare",".log");
      String contents;
      try
      {
         compareWindiff(firstFolder, secondFolder, compareLog);
         contents = getFileContents(compareLog);
      }
      finally
      {
         // Runs in finally so the log is removed even when the compare or the read fails; the
         // contents are already in memory, so parsing needs no file.
         compareLog.delete();
      }
      return parseCompareResults(contents, firstFolder, secondFolder);
   }


   private String getFileFromLine(String line)
   {
      // Skips the first character and stops at the first tab, so a line of one marker character,
      // then sub/a.txt, then a tab yields sub/a.txt; a line with no tab throws
      // StringIndexOutOfBoundsException.
      return line.substring(1,line.indexOf("\t"));
   }
   private Map parseCompareResults(String contents, String first, String second)
   {
      StringTokenizer st = new StringTokenizer(contents, "\n");
      LinkedList filesToBeCopied = new LinkedList();
      LinkedList filesToBeDeleted = new LinkedList();
      Map result = new Hashtable();
      // Both lists go in before parsing, so empty contents still return a map with two empty
      // lists.
      result.put(FILES_TO_BE_DELETED, filesToBeDeleted);
      result.put(FILES_TO_BE_COPIED, filesToBeCopied);


         while (st.hasMoreTokens())
         {
            String line = st.nextToken();
            if (line.startsWith("-- ") || line.indexOf("\tidentical\t") > 0) //only care about non-Identical files
             continue;
            // Folder names must match the passed-in strings exactly and are fenced by tabs; the
            // copy test runs first, and a line matching neither pattern is dropped.
            if ((line.indexOf("\tdifferent (") > 0) || (line.indexOf("\tonly in " + first + "\t") > 0))
                filesToBeCopied.add(getFileFromLine(line));
           else 
           if (line.indexOf("\tonly in " + second + "\t") > 0)
              filesToBeDeleted.add(getFileFromLine(line));
         }
         
         return result;
   }
   
   /**
    * Copies a file from one folder to another using xcopy.
    */
   public void copyFile(String fileName, String fromFolder, String toFolder)
      throws IOException, FileUtilException, InterruptedException
   {
	   String[] exec = new String[4];
	   int i=0;
	   exec[i++] = "xcopy";
	   // Plain concatenation, so fromFolder and toFolder need a trailing separator; with toFolder
	   // D:\out\ and fileName sub\a.txt the target becomes D:\out\sub\.
	   exec[i++] = fromFolder + fileName;
	   exec[i++] = (new File(toFolder + fileName)).getParent() + File.separator;
	   exec[i++] = "/E/Y/R/C/F/H/K";
      
	   runProcess(null, exec);
   }
}
