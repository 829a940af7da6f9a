/*
 * Writes links as a bulleted HTML list. Each section header closes the open list and starts a new
 * one, so each section's links form a separate list under a bold heading.
 */
package com.ibm.dmh.uiview;

import java.io.PrintWriter;

class BulletedList extends LinkWriter
{
    @Override
    void writeStartList(PrintWriter out)
    {
        out.println("   <UL>");
    }

    void writeEndList(PrintWriter out)
    {
        out.println("   </UL>");
    }

    @Override
    void writeSectionHeader(PrintWriter out, String header, boolean isFirst)
    {
        // Only headers after the first get a two-line gap.
        if (!isFirst)
            out.println("<BR><BR>");
        out.println("   </UL>");
        out.println("   <UL>");
        out.println("<strong>" + header + "</strong>");
    }

    @Override
    void writeLink(PrintWriter out, String link)
    {
        out.print("    <LI>");
        out.print(link);
        out.println("    </LI>");
    }
}
