/*
 * Parses a lenient JSON-like text into JsonArray and JsonObject trees with a hand-written
 * character scan, and turns such trees back into text. The two protected entry points pass the
 * string and its char array to the recursive parseArray and parseObject. Each of these is a small
 * state machine that starts at a given index, calls the other (or itself) on a nested '[' or '{',
 * and returns the index of its own closing bracket so that the caller can resume just after it.
 * Quoted values accept either quote character and are located by findCharPos, while bare tokens
 * are cut out by findEndLiteralPos and typed by interpretObject. Malformed input surfaces as the
 * unchecked JsonParseException.
 */
package com.ibm.squash.json;

import com.ibm.wsaa.util.StringUtils;

import java.io.StringWriter;

public class JsonParser { 

  public JsonParser() {
  }

  /**
   * Scanning starts at index 0, and the returned end index is dropped, so any text after the
   * closing ']' is ignored.
   */
  protected static void parseArray(JsonArray parentInstance, String jsonString) {
    parseArray(parentInstance, jsonString, jsonString.toCharArray(), 0);
  }

  protected static void parseObject(JsonObject parentInstance, String jsonString) {
    parseObject(parentInstance, jsonString, jsonString.toCharArray(), 0);
  }

  /**
   * Returns the index of the first findChar at or after startPos that no backslash escapes.
   * Throws if none is found before the end.
   */
  private static int findCharPos(char findChar, char[] jsonString, int startPos) {
    boolean isInEscape = false;
    for (int i=startPos; i<jsonString.length; i++) {
      char c = jsonString[i];
      if (c=='\\') {
        // A backslash toggles escaping, so a doubled backslash cancels itself. In ab\"c" searched
        // for '"' from index 0, the quote at 3 is escaped and 5 is returned.
        isInEscape = !isInEscape;
      } else if (!isInEscape && c==findChar) {
        return i;
      } else {
        isInEscape = false;
      }
    }
    throw new JsonParseException(jsonString, startPos, "Could not find expected end character ["+findChar+"].");
  }
  
  /**
   * Returns the index of the literal's last character, which is one before the first comma,
   * closing bracket or whitespace. For [12, 3] scanned from index 1, it meets ',' at 3 and returns
   * 2. A literal that runs to the end of the input with no such delimiter throws.
   */
  private static int findEndLiteralPos(char[] jsonString, int startPos) {
    for (int i=startPos; i<jsonString.length; i++) {
      char c = jsonString[i];
      if (c==',' || c==']' || c=='}' || Character.isWhitespace(c)) {
        return i-1;
      }
    }
    throw new JsonParseException(jsonString, startPos, "Could not find end of literal.");
  }

  private static int parseArray(JsonArray parentInstance, String jsonString, char[] jsonChars, int startPos) {
    // S0 skips any character until '[', S1 expects a value or ']', and S2 expects ',' or ']' after
    // a value.
    final int S0=0, S1=1, S2=2;
    int state=S0;
    
    for (int i=startPos; i<jsonChars.length; i++) {
      char c = jsonChars[i];
      if (state==S0) {
        if (c=='[') {
          state=S1;
        }
        continue;
      } else if (state==S1) {
        if (c==']') {
          return i;
        }
        if (c=='[') {
          JsonArray obj = new JsonArray();
          // The nested call returns the index of its closing ']', so the loop's increment resumes
          // right after it.
          i=parseArray(obj, jsonString, jsonChars, i);
          parentInstance.addObject(obj);
          state=S2;
          continue;
        } else if (c=='{') {
          JsonObject obj = new JsonObject();
          i=parseObject(obj, jsonString, jsonChars, i);
          parentInstance.addObject(obj);
          state=S2;
          continue;
        } else if (c=='"' || c=='\'') {
          int endPos = findCharPos(c, jsonChars, i+1);
          // Takes the text between the quotes; the closing quote at endPos is excluded and becomes
          // the new i.
          String str = jsonString.substring(i+1, endPos);
          str = StringUtils.escapeChar(str, c);
          parentInstance.addObject(str);
          i=endPos;
          state=S2;
          continue;
        } else if (Character.isWhitespace(c)) {
          continue;
        } else { // literal
          int endPos = findEndLiteralPos(jsonChars, i);
          // endPos is inclusive, hence the +1 on the substring end.
          parentInstance.addObject(interpretObject(jsonString.substring(i, endPos+1)));
          i=endPos;
          state=S2;
          continue;
        }
      } else if (state==S2) {
        if (c==',') {
          state=S1;
        } else if (c==']') {
          return i;
        }
      }
    }
    // Running out of input in any state ends up here. The message reports startPos, which is where
    // this array began, not where the scan stopped.
    if (state==S0) {
      throw new JsonParseException(jsonChars, startPos, "Expected '[' at beginning of JSON array.");
    } else if (state==S1) {
      throw new JsonParseException(jsonChars, startPos, "Expected one of the following characters: {,[,',\",LITERAL.");
    } else if (state==S2) {
      throw new JsonParseException(jsonChars, startPos, "Expected ',' or ']'.");
    }
    
    // Never reached, since each of the three states throws above.
    return -1;
  }

  private static int parseObject(JsonObject parentInstance, String jsonString, char[] jsonChars, int startPos) {
    // S0 waits for '{', S1 for a name or '}', S2 scans the name, S3 waits for ':' after
    // whitespace, S4 reads the value and S5 expects ',' or '}'.
    final int S0=0, S1=1, S2=2, S3=3, S4=4, S5=5;
    int state=S0, iMarker=0;
    String currAttr=null;
    boolean attrIsQuoted=false;

    for (int i=startPos; i<jsonChars.length; i++) {
      char c = jsonChars[i];
      if (state==S0) {
        if (c=='{') {
          state=S1;
        }
        continue;
      } else if (state==S1) {
        if (c=='}') {
          return i;
        } else if (Character.isWhitespace(c)) {
          // whitespace - ignore
        } else { // will locate end of attribute name
          iMarker=i;
          // Only the first character decides quoting; the name is then taken to end at the first
          // ':' or whitespace.
          attrIsQuoted = c=='\'' || c=='"';
          state=S2;
        }
        continue;
      } else if (state==S2) {
        if (c==':' || Character.isWhitespace(c)) {
          // For a quoted name, both quotes are dropped on the assumption that the closing one sits
          // just before i. In {"ab":1}, iMarker is 1, ':' is at 5, and substring(2,4) gives ab.
          currAttr = attrIsQuoted ? jsonString.substring(iMarker+1,i-1) :
                                    jsonString.substring(iMarker,i);
          
          // A name ended by whitespace moves to S3, which skips everything until the ':'.
          state = c==':' ? S4 : S3;
        }
        continue;
      } else if (state==S3) {
        if (c==':') {
          state=S4;
        }
        continue;
      } else if (state==S4) {
        if (c=='[') {
          JsonArray obj = new JsonArray();
          i=parseArray(obj, jsonString, jsonChars, i);
          parentInstance.setObject(currAttr, obj);
          state=S5;
        } else if (c=='{') {
          JsonObject obj = new JsonObject();
          i=parseObject(obj, jsonString, jsonChars, i);
          parentInstance.setObject(currAttr, obj);
          state=S5;
        } else if (c=='"' || c=='\'') {
          int endPos = findCharPos(c, jsonChars, i+1);
          String str = jsonString.substring(i+1, endPos);
          str = StringUtils.escapeChar(str, c);
          parentInstance.setObject(currAttr, str);
          i=endPos;
          state=S5;
        } else if (!Character.isWhitespace(c)) {
          int endPos = findEndLiteralPos(jsonChars, i);
          parentInstance.setObject(currAttr, interpretObject(jsonString.substring(i, endPos+1)));
          i=endPos;
          state=S5;
        }
        // whitespace
        continue;
      } else if (state==S5) {
        if (c==',') {
          state=S1;
        } else if (c=='}') {
          return i;
        }
        continue;
      }
    }

    if (state==S0) {
      throw new JsonParseException(jsonChars, startPos, "Expected '{' at beginning of JSON object.");
    } else if (state==S1) {
      throw new JsonParseException(jsonChars, startPos, "Could not find attribute name on JSON object.");
    } else if (state==S2) {
      throw new JsonParseException(jsonChars, startPos, "Could not find the end of attribute name on JSON object.");
    } else if (state==S3) {
      throw new JsonParseException(jsonChars, startPos, "Could not find ':' following attribute name on JSON object.");
    } else if (state==S4) {
      throw new JsonParseException(jsonChars, startPos, "Expected one of the following characters: {,[,',\",LITERAL.");
    } else if (state==S5) {
      throw new JsonParseException(jsonChars, startPos, "Could not find '}' marking end of JSON object.");
    }

    return -1;
  }

  private static Object interpretObject(String literalObject) {
    // Boolean.valueOf also ignores case, so TRUE becomes Boolean.TRUE and FALSE becomes
    // Boolean.FALSE.
    if (literalObject.equalsIgnoreCase("true") || literalObject.equalsIgnoreCase("false")) {
      return Boolean.valueOf(literalObject);
    } else if (StringUtils.isNumeric(literalObject)) {
      // Integer.valueOf throws NumberFormatException for any text that passes the check but does
      // not fit an int.
      return Integer.valueOf(literalObject);
    } else if (literalObject.equalsIgnoreCase("null")) {
      return null;
    }

    // Any other bare token is kept as its raw text.
    return literalObject;
  }

  /**
   * Only JsonArray and JsonObject are written, starting at nesting level 0; any other value,
   * including null, yields an empty string.
   */
  public static String serialize(Object o, boolean useStrictJson, boolean makePretty) {
    StringWriter str_writer = new StringWriter();
    if (o instanceof JsonArray) {
      JsonArray arr = (JsonArray)o;
      arr.serialize(str_writer, useStrictJson, makePretty, 0);
    } else if (o instanceof JsonObject) {
      JsonObject obj = (JsonObject)o;
      obj.serialize(str_writer, useStrictJson, makePretty, 0);
    }
    return str_writer.toString();
  }
  

  static class JsonParseException extends RuntimeException {
    public JsonParseException(char[] jsonString, int startPos, String errorMsg) {
      // The message carries the whole input plus the fragment from startPos to the end.
      super("Malformed input after position ["+startPos+"]\n" +
            "\tJSON string ["+new String(jsonString)+"] \n" +
            "\tfragment=["+new String(jsonString, startPos, jsonString.length-startPos)+"] \n" +
            "\t"+errorMsg);
    }
  }
  
  /**
   * Parses a sample document, overwrites one nested attribute, and prints to standard error the
   * original text, then a compact non-strict serialization and a pretty strict one.
   */
  public static void main(String[] argv) {
    String jsonString =
    "{\"queryTemplate\": {\"type\": \"SQL\", \"connect\": \"url=jndi:jdbc/STLEC1,username=admin1,password=PASSWORD_PLACEHOLDER\", \"queries\": [{\"columns\": \"fileType,count\", \"sql\": \"select A.FILE_TYPE_CD, count(*) from ${tSchema}.DMH_FILE A, ${tSchema}.DMH_APPL_CMPNT C, ${tSchema}.DMH_APPL_CLOSURE D, ${tSchema}.DMH_APPLICATION E  where A.FILE_ID=C.RELATED_ID_1 and C.CMPNT_TYPE_ID=9 and C.APPLICATION_ID=D.DESCEND_APPL_ID and D.APPLICATION_ID=E.APPLICATION_ID and E.APPLICATION_ID=${applicationId}  group by A.FILE_TYPE_CD\"}], \"queryAttributes\": [{\"name\": \"applicationId\", \"type\": \"Number\", \"isRequired\": \"true\"}], \"columnMetaData\": [{\"name\": \"fileType\", \"type\": \"String\", \"label\": \"File type\"}, {\"name\": \"count\", \"type\": \"Number\", \"label\": \"Count\", \"isSearchable\": \"true\", \"isSortable\": \"true\", \"isViewable\": \"true\", \"isGroupable\": \"true\"}]}, \"queryData\": {\"query\": {\"applicationId\": \"1\"}}, \"resultSetMetaData\": {\"numTotalRows\": 0}, \"resultSet\": []}";

    JsonObject jsonObj = new JsonObject(jsonString);
    JsonObject queryTemplate = jsonObj.getJsonObject("queryTemplate");
    queryTemplate.setObject("type", "TEST!!!");
    
    System.err.println(jsonString);
    System.err.println(serialize(jsonObj, false, false));
    System.err.println(serialize(jsonObj, true, true));
  }
}
