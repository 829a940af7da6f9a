/*
 * Sorts DmhIHTMLLink objects for Collections.sort() by section text, then by link text, using
 * locale-aware Collator comparison. A null section sorts before any non-null one, and two null
 * sections compare equal without looking at link text.
 */
package com.ibm.dmh.model;

import com.ibm.dmh.util.DmhRequest;

import java.text.Collator;
import java.util.Comparator;

/**
 *  A comparator to sort links by section text, then by link text.  To be used by Collections.sort().
 */

class LinkComparator implements Comparator
{
  /**
   * The collator takes the locale of the request that is current when this comparator is
   * constructed.
   */
  Collator comp = Collator.getInstance(DmhRequest.currentRequest().getLocale());

public int compare(Object o1, Object o2)
{
  DmhIHTMLLink link1 = (DmhIHTMLLink) o1;
  DmhIHTMLLink link2 = (DmhIHTMLLink) o2;
  String section1 = link1.getSectionText();
  String section2 = link2.getSectionText();
  
  int result=0;
  
  if (section1 == null && section2 == null)         result = 0;
  else if (section1 == null && section2 != null)    result = -1;
  else if (section1 != null && section2 == null)    result = 1;
  else
  {
    result = comp.compare(section1, section2);
    if (result == 0)
    {
      String text1 = link1.getLinkText();
      String text2 = link2.getLinkText();
      result = comp.compare(text1, text2);
    }
  }
  
  return result;
}

}
