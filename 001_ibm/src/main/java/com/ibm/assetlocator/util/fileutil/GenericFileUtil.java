package com.ibm.assetlocator.util.fileutil;

import com.ibm.assetlocator.util.ProcessRunResult;
import com.ibm.assetlocator.util.Util;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A utility base class for all platforms.
 * @see com.ibm.assetlocator.util.fileutil.FileUtil
 */
public abstract class GenericFileUtil implements FileUtil
{
  protected GenericFileUtil() {}
  
  /**
   * Run the specified process, passing along the input parameters.
   * @param prr - the process run results, null is allowed if this isn't needed (results for example)
   * @param exec - the process to run and its input parameters
   */
  protected void runProcess(ProcessRunResult prr, String[] exec) throws
     IOException, FileUtilException, InterruptedException
  {
     if (prr == null) prr = new ProcessRunResult();
     prr.set(Util.runProcess(exec));
     // A non-zero exit code becomes a FileUtilException carrying the process output, error text
     // and the code.
     if (prr.getExitCode() != 0)
        throw new FileUtilException(prr.getInputMessages() + prr.getErrorMessages() + "Exit Code: " + prr.getExitCode());
  }
  
  /**
   * Gets the contents of the passed-in file and returns it as a String.
   */
  public String getFileContents(File file) throws IOException
  {
     FileInputStream fis = new FileInputStream(file);
     try
     {
        return readInputStream(fis);
     }
     finally
     {
        fis.close();
     }
  }
   
  /**
   * Reads until read returns -1 and collects every byte in memory, so the whole file must fit on
   * the heap.
   */
  private String readInputStream(InputStream readStream) throws IOException
  {
     ByteArrayOutputStream accumulator = new ByteArrayOutputStream();
     byte[] buffer = new byte[BUFF_SIZE];
     int readSize;
     int currentSize = 0;
     readSize = readStream.read(buffer, 0, BUFF_SIZE);
     while (readSize >= 0)
     {
        accumulator.write(buffer, 0, readSize);
        currentSize = currentSize + readSize;
        readSize = readStream.read(buffer, 0, BUFF_SIZE);
     }
     
     // Decodes with the platform default charset, so the same file can give different text under
     // another locale.
     return accumulator.toString();
  }

   /* (non-Javadoc)
   * @see com.ibm.assetlocator.util.fileutil.FileUtil#copyFile(java.io.File, java.io.File)
   */
  public void copyFile(File fromFile, File toFile) throws IOException
  {
     BufferedInputStream bis = null;
    bis = new BufferedInputStream(new FileInputStream(fromFile));
    FileOutputStream fos = null;
    try
    {
    File parent = toFile.getParentFile();
    // Missing parent folders are created first so the output stream can be opened.
    if (parent != null && !parent.exists()) parent.mkdirs();
    toFile.createNewFile();
    fos = new FileOutputStream(toFile);
     int bytesRead = 0;
    // 8192 bytes, twice the read buffer.
    byte[] buffer = new byte[BUFF_SIZE*2];
  
    // bytesRead starts at 0, so the first write is empty; each pass writes the previous read, and
    // the -1 from end of stream is never written.
    do
    {
      fos.write(buffer, 0, bytesRead);
      bytesRead = bis.read(buffer, 0, buffer.length);
    }
    while (bytesRead != -1);         
     
    }
    finally
    {
      try
      {
        if (fos != null) fos.close();
      }
      finally
      {
        bis.close();
      }
    }
   }

   /* (non-Javadoc)
   * @see com.ibm.assetlocator.util.fileutil.FileUtil#copyFile(java.lang.String, java.lang.String)
   */
  public void copyFile(String fromFile, String toFile) throws IOException
  {
    copyFile(new File(fromFile), new File(toFile));     
   }
  
  
  static private final int BUFF_SIZE = 4096;
}
