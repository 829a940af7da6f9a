package com.ibm.dmh.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;

/**
 * Parses command line parameters into key-value pairs.
 *
 * Flags (like -foo) are stored with a null value; options (like -bar blah) are stored
 * with their value.
 */

public class DmhCommandLine {
  static final String copyright =
      "Licensed Material - Property of Acme Software" + "\n"
      + "5655-D92" + "\n"
      + "(C) Copyright Acme Software 2000, 2001" + "\n"
      + "The source code for this program is not published or otherwise" + "\n"
      + "divested of its trade secrets, irrespective of what has been" + "\n"
      + "deposited with the U.S. Copyright Office.";

  ArrayList allArgs = new ArrayList();
  String usage;

  public static void main(String[] args) {
    DmhCommandLine a = new DmhCommandLine(args);
    a.setUsage("Usage: -foo [bar] -blah");
    System.out.println("*foo=" + a.isFlag("foo"));
    System.out.println("*bar=" + a.getOption("bar"));
    String err = a.validate("foo,foofoo", "bar");
    System.out.println("validate flags: foo,foofoo options: bar  result=" + (err == null ? "" : err));
    a.dump();
  }

  public DmhCommandLine(String[] args) {
    // With no arguments curParm stays null and the loop never runs.
    Parm curParm = args.length > 0 ? new Parm(args[0]) : null;
    Parm nextParm = null;

    for (int i = 0; i < args.length; i++) {
      if (i + 1 < args.length) {
        nextParm = new Parm(args[i + 1]);
      }

      // if this is a flag and there is something left
      if (curParm.isFlag() && i + 1 < args.length) {
        // if the next thing is a flag or the last thing
        // we have a flag
        if (nextParm == null || nextParm.isFlag()) {
          add("flag." + curParm.getValue());
        }
        // we have a value need to gobble up additional values.  multiple entries
        // are old style parse, just concat them to make the value.
        else {
          // Every non-flag argument after a flag is joined into that flag's value with ", ". For
          // example, "-bar x y -foo" stores option.bar = "x, y" and flag.foo.
          String value = nextParm.getValue();

          // grab all the next entries that are not flags or the end.
          if (i + 2 < args.length) {
            nextParm = new Parm(args[i + 2]);
          }
          else {
            nextParm = null;
          }

          for (i++; nextParm != null && i + 1 < args.length && !nextParm.isFlag(); i++) {
            // no flag found, gobble up the value
            if (!nextParm.isFlag()) {
              value += ", " + nextParm.getValue();
            }

            if (i + 2 < args.length) {
              nextParm = new Parm(args[i + 2]);
            }
            else {
              nextParm = null;
            }
          }

          add("option." + curParm.getValue(), value);
        }
      }

      // else this is a flag and there is nothing left or this is a value
      else {
        // Reached for a flag given last, or for a value with no flag before it. Both are stored as
        // flags, so "abc -foo" makes isFlag("abc") true.
        add("flag." + curParm.getValue());
      }

      // rotate the parms
      curParm = nextParm;
      nextParm = null;
    }

    if (DmhLog.isEnabled)
    {
      dump();
    }
  }

  /**
   * Remove a key-pair.
   */
  private DmhCommandLine remove(String key) {
    // Keys compare case-insensitively and only the first match is removed. add always removes
    // before adding, so there is at most one entry per key.
    for (Iterator i = allArgs.iterator(); i.hasNext();) {
      Pair p = (Pair) i.next();

      // drop the matching entry
      if (p.getKey().equalsIgnoreCase(key)) {
        i.remove();
        break;
      }
    }

    return this;
  }

  /*
   * Validate command line args. @param comma separated required flags. @param comma separated
   * required options. @return String null if all are present, else the missing names.
   */
  public String validate(String flags, String options) {
    // Returns null when everything is present, otherwise the missing names joined with ", ". With
    // only -foo given, validate("foo,bar", "baz") returns "bar, baz". Empty names between commas
    // are skipped.
    String result = null;
    String missing = null;

    if (flags != null) {
      StringTokenizer fToken = new StringTokenizer(flags, ",");

      while (fToken.hasMoreTokens()) {
        String flag = fToken.nextToken().trim();

        if (!isFlag(flag)) {
          if (missing == null) {
            missing = flag;
          }
          else {
            missing += ", " + flag;
          }
        }
      }
    }

    if (options != null) {
      StringTokenizer fToken = new StringTokenizer(options, ",");

      while (fToken.hasMoreTokens()) {
        String flag = fToken.nextToken().trim();

        if (getOption(flag) == null) {
          if (missing == null) {
            missing = flag;
          }
          else {
            missing += ", " + flag;
          }
        }
      }
    }

    if (missing != null) {
      result = missing;
    }

    return result;
  }

  /**
   * Case-insensitive, and matches only entries stored as flags, never an option of the same name.
   */
  public boolean isFlag(String key) {
    key = "flag." + key;

    // look through all the entries
    for (Iterator i = allArgs.iterator(); i.hasNext();) {
      Pair p = (Pair) i.next();

      if (p.getKey().equalsIgnoreCase(key) && p.getValue() == null) {
        return true;
      }
    }

    return false;
  }

  /**
   * Returns null when the option was not given; a name given as a flag does not count.
   */
  public String getOption(String key) {
    key = "option." + key;

    // look through all the entries
    for (Iterator i = allArgs.iterator(); i.hasNext();) {
      Pair p = (Pair) i.next();

      if (p.getKey().equalsIgnoreCase(key) && p.getValue() != null) {
        return p.getValue();
      }
    }

    return null;
  }

  /**
   * Add a new key-pair value.
   */
  private DmhCommandLine add(String key, String value) {
    // first remove the old entry
    remove(key);

    // now add the new one.
    allArgs.add(new Pair(key, value));
    return this;
  }

  /**
   * Add a new key-pair value where the value is null.
   */
  private DmhCommandLine add(String key) {
    // first remove the old entry
    remove(key);

    // now add the new one.
    allArgs.add(new Pair(key, null));
    return this;
  }

  /**
   * Optionally set a "Usage" note.
   */
  private DmhCommandLine setUsage(String usage) {
    this.usage = usage;
    return this;
  }

  /**
   * Optionally get the "Usage" note.
   */
  String getUsage() {
    return usage;
  }

  /**
   * Dump contents to the log.
   */
  DmhCommandLine dump() {
    // Writes nothing unless logging is enabled.
    if (DmhLog.isEnabled) DmhLog.write(
        "DmhCommandLine", "Dump " + allArgs.size()
        + " command line arguments:");
    for (Iterator i = allArgs.iterator(); i.hasNext();) {
      Pair o = (Pair) i.next();
      if (o != null)  {
        if (DmhLog.isEnabled) DmhLog.write("DmhCommandLine",
            "  " + o.getKey() + "=" + o.getValue());
      }
    }

    return this;
  }

  /**
   * A parsed command line parameter. Text starting with "-" or "/" is a flag; the leading
   * character is removed from its value.
   */
  class Parm {
    boolean flag = false;
    String value;

    Parm(String text) {
      // A single character, including "-" or "/" alone, is not a flag; null text gives a null
      // value.
      if (text == null || text.length() <= 1) {
        value = text;
      }
      else {
        String aChar = text.substring(0, 1);

        if (aChar.equals("-") || aChar.equals("/")) {
          flag = true;
          value = text.substring(1);
        }
        else {
          value = text;
        }
      }
    }

    boolean isFlag() {
      return flag;
    }

    String getValue() {
      return value;
    }
  }

  /**
   * A key-value pair. For flags the value is null; for options it holds the option's value.
   */
  class Pair {
    String key;
    String value;

    Pair(String key,
         String value) {
      this.key = key;
      this.value = value;
    }

    String getKey() {
      return key;
    }

    String getValue() {
      return value;
    }
  }
}
