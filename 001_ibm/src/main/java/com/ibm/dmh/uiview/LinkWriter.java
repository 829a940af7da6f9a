/*
 * Base for writing a list of links, with do-nothing hooks for the list start, section headers,
 * each link and the list end.
 */
package com.ibm.dmh.uiview;

import java.io.PrintWriter;

abstract class LinkWriter
{
  void writeStartList(PrintWriter out) {
    //NOP
  }
  
  void writeEndList(PrintWriter out) {
    //NOP
  }

  void writeSectionHeader(PrintWriter out, String header, boolean isFirst) {
    //NOP
  }

  void writeLink(PrintWriter out, String link)
  {
    //NOP
  }

}
