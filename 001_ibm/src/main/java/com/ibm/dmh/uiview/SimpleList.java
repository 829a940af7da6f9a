/*
 * Writes links as plain HTML: each section gets a bold header, and each link starts on a new line.
 */
package com.ibm.dmh.uiview;

import java.io.PrintWriter;

class SimpleList extends LinkWriter
{ 
  @Override
  void writeStartList(PrintWriter out) {
    // NOP
  }

  void writeEndList() {
    // NOP
  }

  @Override
  void writeSectionHeader(PrintWriter out, String header, boolean isFirst) {
    // Every section after the first is set apart from the one before by two line breaks.
    if (!isFirst) {
      out.println("<BR><BR>");
    }
    out.println("<strong>" + header + "</strong>");
  }

  @Override
  void writeLink(PrintWriter out, String link) {
    out.print("    <BR>");
    out.print(link);
  }
}
