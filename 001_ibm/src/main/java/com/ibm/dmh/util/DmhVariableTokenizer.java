/*
 * Splits text with StringTokenizer, keeping '$', '(' and ')' as tokens of their own, and stores
 * every token in a list that a cursor walks. nextToken and skipToken advance the cursor by one.
 * The peek methods read by absolute or cursor-relative index and return null when the index is out
 * of range. getVariableToken recognizes the four-token sequence $ ( name ) and returns it rebuilt
 * as one string, moving the cursor past all four tokens.
 */
package com.ibm.dmh.util;

import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * This class is like a normal tokenizer except that it recognizes
 * variables and returns a specific token for them.
 */

public class DmhVariableTokenizer {

	static final String copyright = "Licensed Material - Property of Examplesoft\n5655-D92\n" +
	  "(C) Copyright Examplesoft Inc. 2000, 2001\n" +
	  "The source code for this program is not published or otherwise\n" +
	  "divested of its trade secrets, irrespective of what has been\n" +
	  "deposited with the U.S. Copyright Office.";

    ArrayList allTokens = new ArrayList();
    /**
     * This cursor is the index of the next token that nextToken will return.
     */
    int current = 0;

    public DmhVariableTokenizer(String text) {

      // Tokenize the input
      StringTokenizer tokens = new StringTokenizer(text, "$()", true);
      int start = 1;
      String token;
      while( tokens.hasMoreTokens() ) {
        token = tokens.nextToken();
        allTokens.add(token);
        start += token.length();
      }

    }

    public boolean hasNextToken() {
      return current < allTokens.size();
    }

    public String getToken(int index) {
      String result = null;
      if ((index >= 0) && (index < allTokens.size())) {
        result = (String)allTokens.get(index);
      }
      return result;
    }

    public String nextToken() {
      String result = null;
      if (hasNextToken()) {
        result = getToken(current);
        current++;
      }
      return result;
    }

    public void skipToken() {
      if (hasNextToken()) {
        current++;
      }
    }

    public String peekToken() {
      return peekRelativeToken(0);
    }

    public String peekToken(int index) {
      String result = null;
      if ((index >= 0) && (index < allTokens.size())) {
        result = getToken(index);
      }
      return result;
    }

    public boolean hasRelativeToken(int offset) {
      // This applies the same range test as peekToken, but relative to the cursor, so a negative
      // offset looks back at tokens already consumed.
      return ((current+offset >= 0) && (current+offset < allTokens.size()));
    }

    public String peekRelativeToken(int offset) {
      return peekToken(current+offset);
    }

    /**
     * Only the tokens at offsets 0, 1 and 3 are checked, so the name slot can hold any token. For
     * example, "$(()" splits into $, (, (, ) and is accepted with "(" as its name, while "$()" has
     * no fourth token and is rejected.
     */
    public boolean isVariableToken() {
      String token = peekToken();
      boolean result = false;
      // A variable has the form $(VARIABLE)
      if (("$".equals(token)) && ("(".equals(peekRelativeToken(1))) && (")".equals(peekRelativeToken(3)))) {
        result = true;
      }
      return result;
    }

    public String getVariableToken() {
      peekToken();
      String result = null;
      if (isVariableToken()) {
        // For example, "a$(X)b" splits into a, $, (, X, ), b, and with the cursor at 1 this
        // returns "$(X)" and moves the cursor from 1 to 5, onto "b".
        result = "$("+peekRelativeToken(2)+")";
        current+=4;
      }
      return result;
    }

  }
