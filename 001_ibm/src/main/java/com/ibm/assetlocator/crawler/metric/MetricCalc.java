package com.ibm.assetlocator.crawler.metric;

import com.ibm.assetlocator.resource.ResourceReference;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;

/**
 * This class will return the physical lines of a file.
 */
public class MetricCalc implements IMetricCalc {

  /**
   * Constant NEW_LINE.
   */
  private static final int NEW_LINE = '\n';

  protected static IMetricCalc sMetricCalc = null;

  /**
   * Created on first use. The field is protected so another implementation can be set beforehand.
   */
  public static IMetricCalc getInstance() {

    if(sMetricCalc == null) {

      sMetricCalc = new MetricCalc();
    }
    return(sMetricCalc);
  }

  /**
   * Method getSize.
   * @param pResourceRef ResourceReference
   * @return long
   */
  public long getSize(ResourceReference pResourceRef) {

    return(pResourceRef.length());

  }

  /**
   * Method getNumOfPhysicalLine.
   * @param pResourceRef ResourceReference
   * @return long
   */
  public long getNumOfPhysicalLine(ResourceReference pResourceRef) {

    long numOfPhysicalLines = 0;

    LineNumberReader lnr = null;

    try {

      // Decoded with the platform default charset. If the stream cannot be opened the result is 0,
      // which is the same value an empty resource gives.
      InputStream is = pResourceRef.getInputStream();

      // read the input stream into a line number reader, which
      // makes it easy to track the line numbers
      lnr = new LineNumberReader(new InputStreamReader(is));

    }
    catch (IOException e) {
      return(0);
    }

    String line;

    // A read error stops the loop, and the lines counted so far are returned.
    do {

      line = null;
      try {
        line = lnr.readLine();
      }
      catch(IOException e1) {
        break;
      }

    } while (line != null);

    numOfPhysicalLines = lnr.getLineNumber();

    try {
      lnr.close();
    }
    catch(IOException e2) {
      // nothing to do, the line count is already known
    }

    return(numOfPhysicalLines);

  }

}
