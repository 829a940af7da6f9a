package com.ibm.dmh.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Splits text into tokens on commas, spaces, or both. A double-quoted token keeps its separators,
 * loses its outer quotes, and has each doubled quote reduced to one. Results are cached until the
 * text or the separators change.
 */
public class DmhCSVTokenizer {
  static final String copyright =
      "Licensed Material - Property of Acme Software" + "\n"
          + "5655-D92" + "\n"
          + "(C) Copyright Acme Software 2000, 2001" + "\n"
          + "The source code for this program is not published or otherwise" + "\n"
          + "divested of its trade secrets, irrespective of what has been" + "\n"
          + "deposited with the U.S. Copyright Office.";

  /**
   * Values for setSeparators().
   */
  public static final int COMMAS = 0;
  public static final int SPACES = 1;
  public static final int COMMAS_AND_SPACES = 2;

  /**
   * Prints the tokens of several sample texts; args[0], if given, replaces the first sample.
   */
  public static void main(String[] args) {
    try {
      // Test tokens with embedded commas, embedded quotes, and leading/trailing blanks.
      String files = "\"this is \" a test , blah,\"a \"\"quote\"\" test\",\"a , (comma) test\""
          + ",a \"\" double-quote test,\" a leading blank\","
          + "\" lead/trail blank \"," + "";
      if (args.length > 0) {
        files = args[0];
      }
      DmhCSVTokenizer tokens = new DmhCSVTokenizer(files);
      Iterator i = tokens.getTokens().iterator();

      System.out.println("COMMAS as delimiters");
      System.out.println("text=" + files);
      while (i.hasNext()) {
        System.out.println(" token=|" + i.next() + "|");
      }

      tokens = new DmhCSVTokenizer(files, DmhCSVTokenizer.COMMAS_AND_SPACES);
      i = tokens.getTokens().iterator();

      // allow spaces as delimiters
      System.out.println("COMMAS and SPACES as delimiters");
      System.out.println("text=" + files);
      while (i.hasNext()) {
        System.out.println(" token=|" + i.next() + "|");
      }

      // set text again
      files = "C:\\TEMP    C:\\TEMPXXX \"\" blah, foo";
      System.out.println("COMMAS and SPACES as delimiters");
      i = tokens.getTokens(files).iterator();
      System.out.println("text=" + files);
      while (i.hasNext()) {
        System.out.println(" token=|" + i.next() + "|");
      }

      System.out.println("COMMAS and SPACES as delimiters");
      i = tokens.getTokens("a,\"b1,b2\",c").iterator();
      System.out.println("text=" + tokens.getText());
      while (i.hasNext()) {
        System.out.println(" token=|" + i.next() + "|");
      }

      System.out.println("COMMAS as delimiters");
      tokens.setSeparators(DmhCSVTokenizer.COMMAS);
      i = tokens.getTokens(",,a,\"b1,b2\",c").iterator();
      System.out.println("text=" + tokens.getText());
      while (i.hasNext()) {
        System.out.println(" token=|" + i.next() + "|");
      }

      System.out.println("COMMAS as delimiters");
      tokens.setSeparators(DmhCSVTokenizer.COMMAS);
      i = tokens.getTokens("\"a\" , ").iterator();
      System.out.println("text=" + tokens.getText());
      while (i.hasNext()) {
        System.out.println(" token=|" + i.next() + "|");
      }

      System.out.println("COMMAS and SPACES as delimiters");
      tokens.setSeparators(DmhCSVTokenizer.COMMAS_AND_SPACES);
      i = tokens.getTokens(" a , b c ").iterator();
      System.out.println("text=" + tokens.getText());
      while (i.hasNext()) {
        System.out.println(" token=|" + i.next() + "|");
      }
    } catch (Throwable t) {
      t.printStackTrace();
    }
  }

  // Members
  int separators = COMMAS;
  String text = "";
  boolean tokenized = false;
  /**
   * Created on the first tokenize and then reused. Each new tokenize clears this same list, so a
   * list returned earlier changes with it.
   */
  List tokens = null;

  /**
   * Constructor.
   */
  public DmhCSVTokenizer(int separators) {
    setSeparators(separators);
    setText("");
  }

  /**
   * Constructor.
   */
  public DmhCSVTokenizer(String text) {
    setSeparators(COMMAS);
    setText(text);
  }

  /**
   * Constructor.
   */
  public DmhCSVTokenizer(String text, int separators) {
    setSeparators(separators);
    setText(text);
  }

  /**
   * Add token to a given list.
   * 
   * @param tokens List of tokens
   * @param token Token buffer to be added
   */
  private void addToken(List tokens, StringBuffer token) {
    // Blanks are trimmed before quotes are removed, so spaces outside the quotes are dropped and
    // spaces inside them are kept: " \" a \" " becomes " a ". Only the space character counts as a
    // blank. The outer quotes are removed only when both ends are quotes, so a lone quote stays as
    // it is and \"\" becomes "". A null buffer adds nothing.
    boolean wasDoubleQuoted = false;

    // Remove leading blanks
    if (token != null) {
      while (token.length() > 0 && token.charAt(0) == ' ') {
        token.deleteCharAt(0);
      }

      // Remove trailing blanks
      while (token.length() > 0 && token.charAt(token.length() - 1) == ' ') {
        token.deleteCharAt(token.length() - 1);
      }
    }

    // Strip wrapping quotes from token, if they exist. If the token was quoted,
    // then convert two consecutive quotes within the token into a single quote.
    if (token != null && token.length() > 1) {
      int idx1 = 0;
      int idx2 = token.length() - 1;
      if (idx1 != idx2 && token.charAt(idx1) == '\"' && token.charAt(idx2) == '\"') {
        token.delete(idx2, idx2 + 1);
        token.delete(idx1, idx1 + 1);
        wasDoubleQuoted = true;
      }
    }

    // Add token to the list.
    if (token != null) {
      String str = token.toString();
      if (wasDoubleQuoted) {
        // Replace consecutive quotes with a single quote.
        str = DmhString.replace(str, "\"\"", "\"");
      }

      // Add the token to the list.
      tokens.add(str);
    }
  }

  /**
   * Return tokenizer's text.
   */
  public String getText() {
    return text;
  }

  /**
   * Return tokens.
   */
  public List getTokens() {
    // Tokenizes only when the text or the separators have changed since the last call.
    tokenize();
    return tokens;
  }

  /**
   * Return tokens for a given text.
   * 
   * @param text String to be tokenized.
   */
  public List getTokens(String text) {
    setText(text);
    return getTokens();
  }

  /**
   * Set text value.
   * 
   * @param text String to be tokenized.
   */
  public void setText(String text) {
    tokenized = false;
    // Setting text, even the same text, discards the cached tokens.
    this.text = DmhString.strip(text, " ");
  }

  /**
   * Tokenize specified string.
   * 
   * @return List of tokens
   */
  private List tokenize() {
    if (!tokenized) {
      tokenized = true;
      if (tokens == null) {
        tokens = new ArrayList();
      }
      tokens.clear();

      StringBuffer token = null;
      int i = 0;
      // A null text yields an empty token list.
      int textLen = text == null ? 0 : text.length();
      char prevChar = ' ';
      // Seeding with a non-separator means the first character never counts as a repeated
      // delimiter. A leading comma therefore still gives an empty token: ",,a" with
      // COMMAS_AND_SPACES gives "", "a".
      char currentChar = '.';
      boolean inQuote = false;
      boolean isSeparator = false;

      for (i = 0; i < textLen; i++) {
        // prevChar is the previous raw character even when that character was skipped. In the
        // space modes this collapses any run of spaces and commas into one break: "a ,b" gives
        // "a", "b".
        prevChar = currentChar;
        currentChar = text.charAt(i);
        isSeparator = false;
        if (currentChar == ' '
            && (separators == SPACES || separators == COMMAS_AND_SPACES)) {
          isSeparator = true;
        } else if (currentChar == ',' && (separators == COMMAS || separators == COMMAS_AND_SPACES)) {
          isSeparator = true;
        }
        // Lazy allocation of next token.
        if (token == null) {
          token = new StringBuffer();
        }
        // If treat spaces as token seperators, then strip consecutive delimiters.
        if (!inQuote
            && (separators == SPACES || separators == COMMAS_AND_SPACES) && isSeparator
            && (prevChar == ' ' || prevChar == ',')) {
          // ignore consecutive delimeters
        } else {
          // Outside quotes, a separator ends the current token even when it is empty, so in COMMAS
          // mode "a,,b" gives "a", "", "b".
          if ((isSeparator && !inQuote) || i == textLen) {
            // Distinct token...terminate it with a quote, if the start was a quote.
            if (token != null && inQuote) {
              token.append("\"");
            }
            addToken(tokens, token);
            token = null; // set to null so we lazy allocate next token.
            inQuote = false;
          } else {
            // Each double quote toggles the in-quote flag.
            if (currentChar == '\"') {
              // A doubled quote toggles twice and leaves the state unchanged, so an escaped quote
              // inside a quoted token does not end it.
              inQuote = !inQuote;
            }

            // Quotes and quoted separators stay in the buffer; addToken removes the outer quotes
            // later.
            token.append(currentChar);
          }
        }
      }

      // Add final token or empty token when delimiter is last in comma separate data stream.
      if (isSeparator && token == null) {
        if (currentChar == ','
            && (separators == COMMAS || separators == COMMAS_AND_SPACES)) {
          // special consideration of commas as delimiters. Add an empty token that
          // occurs when the final token is a comma.
          token = new StringBuffer();
        }
      }
      if (token != null) {
        // Distinct token...terminate it with a quote, if the start was a quote.
        if (inQuote) {
          // An unclosed quote is closed here so the token is still unquoted: "\"abc" gives abc.
          token.append("\"");
        }
        // Add final token
        addToken(tokens, token);
      }
    }

    return tokens;
  }

  /**
   * Get which characters are treated as token delimiters.
   * 
   * @return int COMMAS, SPACES or COMMAS_AND_SPACES
   */
  public int getSeparators() {
    return separators;
  }

  /**
   * Set which characters are treated as token delimiters.
   * 
   * @param i COMMAS, SPACES or COMMAS_AND_SPACES
   */
  public void setSeparators(int i) {
    separators = i;
    // The value is not checked. Any value other than the three constants makes no character a
    // separator, so the whole text becomes one token.
    tokenized = false;
  }
}
