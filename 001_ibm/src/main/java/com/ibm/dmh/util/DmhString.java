/*
 * Static string helpers plus a small mutable wrapper: replace substitutes text through
 * StringUtils, isLike matches with '*' and '?' wildcards, occurrencesOf counts non-overlapping
 * matches, strip trims a repeated token from both ends, and longToString right-aligns a number. A
 * DmhString instance holds one string that replace overwrites in place. The static replace wraps
 * its argument in a temporary instance.
 */
package com.ibm.dmh.util;

import com.ibm.wsaa.util.StringUtils;

public class DmhString {
  static final String copyright =
    "Licensed Material - Property of Example Vendor" +
    "\n5655-D92" +
    "\n(C) Copyright Example Vendor 2000, 2001" +
    "\nThe source code for this program is not published or otherwise" +
    "\ndivested of its trade secrets, irrespective of what has been" +
    "\ndeposited with the U.S. Copyright Office.";

  public static void main(String[] args) {
    System.out.println(DmhString.replace("This is a test", "T",
                                         "This is a testT"));
    System.out.println(DmhString.replace("This is a test", "",
                                         "This is a testT"));
    System.out.println(DmhString.replace
      ("A null test", " null ",
       " little bunny foo foo "));
    System.out.println(DmhString.replace("Testing 1,2, 3", "1,2",
                                         "1, 2"));

    DmhString buf = new DmhString("This is a test");
    buf.replace("T", "This is a testT");
    System.out.println(buf);

    buf = new DmhString("");
    buf.replace("", "This is a test");
    System.out.println(buf);

    buf = new DmhString("This is a test");
    buf.replace("This", "");
    System.out.println(buf);
    System.out.println();

    String s3 = new String("'This is a strip test'");
    System.out.println(s3);
    System.out.println(DmhString.strip(s3, "'"));
    System.out.println(DmhString.strip(s3, "'Th"));
  }


  private String buffer;


  public DmhString(String str) {
    buffer = str;
  }


  public String toString() {
    return buffer;
  }


  public static String replace(String string, String from, String to) {
    return new DmhString(string).replace(from, to);
  }


  /**
   * The new value replaces the stored one, so repeated calls compound on earlier results.
   */
  public String replace(String from, String to) {
    buffer = StringUtils.replace(buffer, from, to);
    return buffer;
  }

  
  public static boolean isLike(String source, String pPattern) {
    
    final char zeroOrMore = '*'; /* match none or more characters */
    final char anyChar = '?';  /* match any character */
    int patternLen = pPattern.length();
    return isLike(source, pPattern, patternLen, zeroOrMore, anyChar);
  }
  
  
  /**
   * Walks pattern and text together; star remembers the pattern index just after the latest '*',
   * so zero means none seen yet. On a mismatch after a star, both indexes rewind so the segment
   * after the star is retried one text position later. Tracing "abcbd" against "a*bd": 'a'
   * matches, '*' sets star, 'b' matches, 'd' fails on 'c', the retry fails 'b' on 'c', then "bd"
   * matches the last two characters and true is returned. Only the first patternLen pattern
   * characters are used.
   */
  public static boolean isLike(String source, String pPattern, int patternLen,  char zeroOrMore, char anyChar) {
    // Exact equality succeeds even when the pattern's wildcard characters appear literally.
    if (source.equals(pPattern)) {
      return true;
    }
    
    StringBuffer wildcard = new StringBuffer(pPattern);
    StringBuffer receiver = new StringBuffer(source);

    
    int iText = 0;
    int iPattern = 0;
    int len =  source.length();
    char p, t;
    int  star = 0;
    int i;
    
    while (iPattern < patternLen) {  
      p = wildcard.charAt(iPattern++);
      if (p == zeroOrMore) {
        // A trailing star accepts whatever text remains, including none.
        if (iPattern >= patternLen) {      
          return true;
        }
        star = iPattern;
        continue;   
      }      
      if (iText >= len) {
        return false;
      }      
      t = receiver.charAt(iText++);
      
      if ((p != anyChar) && (p!= t)) {
        if (star == 0) {
          return false;
        }        
        // retry from the last star
        i = iPattern - star -1;
        iText -=i;
        iPattern = star;
      } else if (star > 0 && iPattern >= patternLen ) {
        if (iText >= len) {
          return true;
        } else { //check if exists again
          i = iPattern - star -1;
          iText -=i;
          iPattern = star;
          continue;
        }
      }  
    }
    
    // Succeeds only when the text was consumed too.
    return(iText < len) ? false: true;
  }


  /**
   * Counting resumes after each match, so "aa" occurs twice in "aaaa", not three times; null
   * inputs or an empty needle give zero.
   */
  public static int occurrencesOf(String needle, String hayStack) {
    int start = 0;
    int count = 0;
   
    if (hayStack == null || needle == null || needle.length() == 0) {
      return count;
    }
    while (start < hayStack.length()) {
      int pos = hayStack.indexOf(needle, start);
      if (pos > -1) {
        count++;
        start = pos + needle.length();
      }
      else {
        start = hayStack.length();
      }
    }
    return count;
  }


  /**
   * Remove repeated needle from the beginning and end of haystack.  
   */
  public static String strip(String haystack, String needle) {
    // strip("'This is a strip test'", "'Th") drops the leading "'Th" but not the trailing quote,
    // since "st'" differs from the needle, giving "is is a strip test'". Null inputs, an empty
    // needle or nothing to strip return haystack unchanged.
    String result = haystack;
    
    if (haystack != null && needle != null) {
      int start = 0;
      int len = haystack.length();
      int end = len;
    
      if (needle.length() > 0) {
        // Get rid of needle at beginning
        while (start < len && 
               haystack.startsWith(needle, start)) {
          start += needle.length();
        }
      
        // Get rid of needle at end.  Need to be careful that the
        // string wasn't all instances of the given needle.  To
        // guard, keep checking the string to make sure there is 
        // at least one character between start and end.
      
        if (needle.length() < haystack.length()) {
          while(end - needle.length() >= 0 &&
                end > start &&
                haystack.substring(end - needle.length(), end).
                  equals(needle)) {
          
            end -= needle.length();
          }
        }
      }

      if (start > 0 || end < len) {
        result = haystack.substring(start, end);
      }
    }
    
    return result;
  }


  /**
   * Convert a long int to a String right-aligned in a fixed
   * space
   */
  public static String longToString(long number, int size) {
    // A size narrower than the number is widened so digits are never cut: longToString(12345, 2)
    // gives "12345", while longToString(42, 5) gives "   42".
    if (size < ("" + number).length()) {
      size = ("" + number).length();
    }

    StringBuffer s = new StringBuffer(size + ("" + number).length());
    for (int i = 0; i < size; i++) {
      s.append(" ");
    }
    s.append(number);
    return new String(s.substring(s.length() - size));
  }
}
