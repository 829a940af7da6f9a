/*
 * Collects the URLs named by CSS @import rules in a style tag's text and returns them in the order
 * found. The text is split on whitespace, and each "@import" token (in any case) makes the next
 * token the candidate. That token is read either as url(...), with optional single or double
 * quotes inside, or as a bare quoted string. A candidate that fits neither form adds nothing, and
 * a malformed one is dropped by the exception handler.
 */
package com.ibm.assetlocator.analyzer.jsp;

import com.ibm.assetlocator.semanticTagHandler.SemanticContentFunctor;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Looks for '@import url (...)' inside a style tag, and extracts the url part.
 * Components must be delimited by whitespace (PROBABLY CHANGE THIS).
 */
public class CssImportFunctor
  implements SemanticContentFunctor
{
  // Specified by SemanticContentFunctor
  public List extract (
    Map      attributes,
    Map      consts,
    String   tagName,
    String   tagContent)
  {
    List extracted = new LinkedList();
    // The default StringTokenizer delimiters are whitespace, so "url( 'a.css' )" arrives as
    // separate tokens and only the first of them is examined.
    StringTokenizer tokenizer = new StringTokenizer(tagContent);
    while (tokenizer.hasMoreTokens()) {
      String token = tokenizer.nextToken();
      
      // Primititive and simplistic.
      if (token.equalsIgnoreCase("@import") && tokenizer.hasMoreTokens()) {
        String url = null;
        String urlToken = tokenizer.nextToken().trim();
        try {
          // Example: "url('a.css');" gives begin 3 and end 11, so the substring is "'a.css'", and
          // stripping the quotes leaves "a.css". With "url (a.css)" the token is just "url", so
          // begin is -1 and end is -1, and substring(0, -1) throws.
          if (urlToken.toLowerCase().startsWith("url")) {
            int begin = urlToken.indexOf("(");
            int end = urlToken.indexOf(")", begin + 1);
            url = urlToken.substring(begin + 1, end);
            if (url.startsWith("'")) {
              url = url.substring(1);
              url = url.substring(0, url.indexOf("'"));
            }
            else if (url.startsWith("\"")) {
              url = url.substring(1);
              url = url.substring(0, url.indexOf("\""));
            }
          } else if (urlToken.toLowerCase().startsWith("'")) {
            int begin = urlToken.indexOf("'");
            int end = urlToken.indexOf("'", begin + 1);
            url = urlToken.substring(begin + 1, end);
          } else if (urlToken.toLowerCase().startsWith("\"")) {
            int begin = urlToken.indexOf("\"");
            int end = urlToken.indexOf("\"", begin + 1);
            url = urlToken.substring(begin + 1, end);
          }
        } catch (StringIndexOutOfBoundsException e) {
          // Swallow - no extracted URL.
        }
        
        // A token that starts with neither "url" nor a quote leaves url null, so nothing is added
        // for that @import.
        if (url != null)
          extracted.add(url);
      }
    }
    
    return extracted;
  }
}
