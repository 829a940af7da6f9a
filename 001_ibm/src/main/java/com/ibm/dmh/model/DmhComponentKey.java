package com.ibm.dmh.model;

import com.ibm.dmh.util.DmhLog;

import java.util.StringTokenizer;

/**
 * Class used to contain and act on keys
 * for the various types of DMH components.
 * <li>
 * Most keys are single integers and contain that value
 * as a string.
 * <li>
 * Some keys, for example an EP_Entry key, have two or three values.
 * These are represented internally with the values of id1,
 * id2 and id3.
 */
public class DmhComponentKey {

  static final String copyright =
    "Licensed Material - Property of Example Company\n" +
    "5655-D92\n" +
    "(C) Copyright Example Company 2000, 2001\n" +
    "The source code for this program is not published or otherwise\n" +
    "divested of its trade secrets, irrespective of what has been\n" +
    "deposited with the U.S. Copyright Office.";

  /**
   * value keeps the key text exactly as given, padding included. id1 to id3 hold its parsed parts,
   * and -1 marks a part that is absent.
   */
  String value = "";
  int id1 = -1;
  int id2 = -1;
  int id3 = -1;

  /**
   * Define a "special" component key for an unknown entity.
   * Its key id is -1;
   */
  public static final DmhComponentKey UNKNOWN_KEY  = new DmhComponentKey("-1");

  /**
   * The default delimiter that can be used if parts of a key must be separated into
   * two parts, for example (1234)_(19087), to improve readability.
   * @see java.util.StringTokenizer
   */
  public static final String KEY_DELIMITER_DEFAULT = "_";

  /**
   * A constant String of all delimiters accepted by the constructor that accepts a
   * key, of possibly an aggregate format, in String form.
   * @see java.util.StringTokenizer
   */
  public static final String KEY_DELIMITERS_ACCEPTED = "_.";

/******************************************************************************
 *
 * Constructors
 *
 */

  // Constructor using a string.
  public DmhComponentKey(String key) {
    setId(key);
  }

  // Constructor using a single integer.
  public DmhComponentKey(int id) {
    setId(String.valueOf(id));
  }

  // Constructor using two integers.
  public DmhComponentKey(int id1, int id2) {

    StringBuffer buffer = new StringBuffer();
    buffer.append(String.valueOf(id1));
    // Pads id1 to 11 characters, the length of the longest int text "-2147483648". For example
    // (1234, 19087) gives "1234       _19087". setId trims the spaces when parsing.
    while (buffer.length() < 11) {     // pad for readability
      buffer.append(" ");
    }
    buffer.append(KEY_DELIMITER_DEFAULT);
    buffer.append(String.valueOf(id2));

    setId(buffer.toString());

  }

  // Constructor using three integers.
  public DmhComponentKey(int id1, int id2, int id3) {

    StringBuffer buffer = new StringBuffer();
    buffer.append(String.valueOf(id1));
    while (buffer.length() < 11) {     // pad for readability
      buffer.append(" ");
    }
    buffer.append(KEY_DELIMITER_DEFAULT);
    buffer.append(String.valueOf(id2));
    // Pads to 21 characters so the third part starts after column 21. For example (1, 2, 3) gives
    // "1          _2        _3".
    while (buffer.length() < 21) {     // pad for readability
      buffer.append(" ");
    }
    buffer.append(KEY_DELIMITER_DEFAULT);
    buffer.append(String.valueOf(id3));

    setId(buffer.toString());

  }

  /**
   * Returns the key's value, maybe with a format.
   *
   * @return String the key's value
   */
  public String getId() {
    return value;
  }

  /**
   * Sets the key's id.
   *
   * This method does not create an object!
   * @see #DmhComponentKey(String key)
   * @param id    String the key's value.
   */
  public void setId(String id) {

    // A null id leaves the previous value and parts unchanged.
    if (id != null) {

      value = id;
      // Resets the parts so a key with fewer parts does not keep numbers from an earlier value.
      id1 = -1;
      id2 = -1;
      id3 = -1;

      // Both "_" and "." split the parts. Consecutive delimiters count as one, and tokens after
      // the third are ignored.
      StringTokenizer tokens = new StringTokenizer(id, KEY_DELIMITERS_ACCEPTED);
      if (tokens.hasMoreTokens()) {
        try {
          id1 = Integer.parseInt(tokens.nextToken().trim());  // convert first token
        }
        catch (NumberFormatException e) {
          DmhLog.writeAlways("Getting id1 of a key", e);
          // Logged and rethrown, so a non-numeric part makes the constructor or setId fail. id1 to
          // id3 may already have been reset by then.
          throw e;
        }
      }
      if (tokens.hasMoreTokens()) {
        try {
          id2 = Integer.parseInt(tokens.nextToken().trim());  // convert second token
        }
        catch (NumberFormatException e) {
          DmhLog.writeAlways("Getting id2 of a key", e);
          throw e;
        }
      }
      if (tokens.hasMoreTokens()) {
        try {
          id3 = Integer.parseInt(tokens.nextToken().trim());  // convert third token
        }
        catch (NumberFormatException e) {
          DmhLog.writeAlways("Getting id3 of a key", e);
          throw e;
        }
      }
    }
  } // setId

  /**
   * Test for first aggregate key id in use.
   * It would be set in one of the constructors or
   * by the setId method.
   *
   * @return boolean True if the first id is used.
   */
  public boolean hasId1() {
    // -1 also means absent, so a key whose first part really is -1, such as UNKNOWN_KEY, reports
    // no id1.
    return (id1 != -1);
  }


  /**
   * Test for second aggregate key id in use.
   * It would be set in one of the constructors or
   * by the setId method.
   *
   * @return boolean True if the second id is used.
   */
  public boolean hasId2() {
    return (id2 != -1);
  }


  /**
   * Test for third aggregate key id in use.
   * It would be set in one of the constructors or
   * by the setId method.
   *
   * @return boolean True if the third id is used.
   */
  public boolean hasId3() {
    return (id3 != -1);
  }


  /**
   * Returns just the first part of the key's value.
   *
   * @return int the first part of the key's value
   */
  public int getId1() {
    return id1;
  }

  /**
   * Returns just the second part of the key's value.
   *
   * @return int the second part of the key's value
   */
  public int getId2() {
    return id2;
  }

  /**
   * Returns just the third part of the key's value.
   *
   * @return int the third part of the key's value
   */
  public int getId3() {
    return id3;
  }

  /**
   * Test for the value of this DmhComponentKey being
   * equal to the input DmhComponentKey's value.
   *
   * return boolean True if the values match
   */
  boolean equals(DmhComponentKey key) {
    boolean result = false;
    if (key != null) {
      // Compares the raw text, padding included, so "1_2" and "1          _2" do not match.
      result = key.getId().equals(value);
    }
    return result;
  }


  /**
   * Test for the value of this DmhComponentKey being
   * equal to the input String value.
   *
   * return boolean True if the values match
   */
  boolean equals(String key) {
    boolean result = false;
    if ( key != null) {
      result = key.equals(value);
    }
    return result;
  }


  /**
   * Returns the key's value, or "UNKNOWN_KEY" for the unknown key.
   *
   * @return String the value
   */
   public String toString() {
     String text = value;

     // Uses identity, not the value, to detect the unknown key.
     if (this == UNKNOWN_KEY) {
       text = "UNKNOWN_KEY";
     }

     return text;
   }


} // DmhComponentKey
