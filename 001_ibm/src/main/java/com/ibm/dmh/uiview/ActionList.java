/*
 * Writes action links as rows of an HTML table. There is no list wrapper, each section header is a
 * bold row, and each link gets its own full-width cell styled actions_data.
 */
package com.ibm.dmh.uiview;

import java.io.PrintWriter;

class ActionList extends LinkWriter
{
    @Override
    void writeStartList(PrintWriter out) {}

    void writeEndList() {}

    @Override
    void writeSectionHeader(PrintWriter out, String header, boolean isFirst)
    {
        out.println("<TR><TD NOWRAP>");
        // Only headers after the first get a line break above them, so the first section starts
        // flush with the table.
        if (!isFirst)
            out.println("<BR>");
        out.println("<strong>" + header + "</strong>");
        out.println("</TD></TR>");
    }

    @Override
    void writeLink(PrintWriter out, String link)
    {
        out.print("    <TR><TD NOWRAP WIDTH=\"100%\" CLASS=\"actions_data\">");
        out.print(link);
        out.println("    </TD></TR>");
    }
}
