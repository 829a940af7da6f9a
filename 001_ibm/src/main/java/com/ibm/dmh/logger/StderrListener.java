/*
 * Listener that prints each formatted message to standard error unchanged, adding no newline;
 * destroy releases nothing.
 */
package com.ibm.dmh.logger;

import java.util.Map;

import org.w3c.dom.Element;

public class StderrListener extends Listener
{
  public StderrListener(Map settings, Element e)
      throws LoggerCfgException
  {
    super(settings, e);
  }
  public void handleMessage(Map settings, String message)
  {
    System.err.print(message);
  }
  public void destroy()
  {
  }
  
  
}
