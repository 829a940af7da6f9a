/*
 * Compiles a configured message layout into a java.text.MessageFormat whose argument indexes match
 * the six message fields, records which fields the layout uses, and registers it by its name for
 * lookup.
 */
package com.ibm.dmh.logger;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;

public class MsgFormat
{
  //                        0         1       2      3    4         5
  static String allVars[] =
         { "Stream", "Level", "Date", "Msg", "Thread", "Caller"};

  protected static Map registry = new HashMap();

  protected boolean [] usesVar = new boolean [6];
  protected MessageFormat mf;

  public static MsgFormat lookup(String name)
      throws LoggerCfgException
  {
    MsgFormat mf = (MsgFormat)registry.get(name);

    if (mf == null)
      throw new LoggerCfgException("Invalid msgFormat specified: " + name);

    return mf;
  }


  public MsgFormat(Element msgFormatElement)
  {
    String format = msgFormatElement.getAttribute("format") + "\n";

    for (int i=0; i < allVars.length; i++)
    {
      int indexOf;
      // Only the "${Name" prefix is replaced and the closing brace is kept, so "${Level}: ${Msg}"
      // becomes "{1}: {3}\n".
      while ((indexOf = format.indexOf("${" + allVars[i])) != -1)
      {
        usesVar[i] = true;
        format = format.substring(0, indexOf) +
            "{" + i +
            format.substring(indexOf+allVars[i].length() + 2);
      }
    }

    mf = new MessageFormat(format);
    // A later format with the same name replaces the earlier entry.
    registry.put(msgFormatElement.getAttribute("name"), this);
  }
}
