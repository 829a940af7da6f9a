/*
 * Extends the HTML token with a JSP token type and can pull a double-quoted argument value out of
 * the token's contents.
 */
package com.ibm.assetlocator.analyzer.jsp;

class HTMLToken
  extends com.ibm.assetlocator.analyzer.html.HTMLToken
{
  /**
   * getTypeName reports "JSP" for this code and defers to the superclass for every other type.
   */
  public static final int JSP         =  7;
  
  public HTMLToken ()
  {}
  
  public HTMLToken (int tokenType)
  { super(tokenType); }
  
  public String getTypeName ()
  {
    if (getType() == JSP)
      return "JSP";
    else
      return super.getTypeName();
  }
  
  /**
   * Example: with contents include file="a.jsp" and argName "file", the method finds "file", then
   * the first '"' after it, checks that an '=' comes before that quote, and returns "a.jsp"
   * trimmed. It returns null when the name, the opening quote, that '=' or the closing quote is
   * missing. The name match is a plain substring search, so the first occurrence anywhere in the
   * contents wins.
   */
  public String getArgumentFromContents (String argName)
  {
    String contents = getContents();
    if (contents==null)
      return null;
    
    int nameIndex;
    if ((nameIndex = contents.indexOf (argName))==-1) {
      return null;
    }
    
    int quoteIndex;
    if ((quoteIndex = contents.indexOf('"', nameIndex))==-1) {
      return null;
    }
    
    if (contents.indexOf ('=', nameIndex) == -1 ||
        contents.indexOf ('=', nameIndex) > quoteIndex) {
      return null;  // TODO: Log this properly!!
    }
    
    int closingQuoteIndex;
    if ((closingQuoteIndex = contents.indexOf('"', quoteIndex + 1))==-1)
      return null;
    
    return contents.substring (quoteIndex + 1, closingQuoteIndex).trim();
  }

}
