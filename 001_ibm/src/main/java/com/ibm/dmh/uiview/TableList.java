package com.ibm.dmh.uiview;

import java.io.PrintWriter;

/**
 * Writes each entry as one HTML table row. The start and end methods write nothing, so the
 * enclosing TABLE element is not produced here.
 */
class TableList extends LinkWriter {

	/**
	 * Start of the table list output; nothing is written.
	 * 
	 * @param out	The PrintWriter.
	 */
	void writeStartList(PrintWriter out) {

	} // writeStartList

	/**
	 * End of the table list output; nothing is written.
	 */
	void writeEndList() {
		
	} // writeEndList

	/**
	 * Build the required information for an entry section header in HTML.
	 * 
	 * @param out		The PrintWriter.
	 * @param header	The text for the header.
	 * @param isFirst	Whether or not this is the first time writeSectionHeader has been called.
	 */
	void writeSectionHeader(PrintWriter out, String header, boolean isFirst) {
		out.println("<TR><TD NOWRAP>");
		// Every header except the first gets a leading break, which spaces sections apart without
		// leaving a gap at the top of the list.
		if (!isFirst)
			out.println("<BR>");
		out.println("<strong>" + header + "</strong>");
		out.println("</TD></TR>");
	} // writeSectionHeader

	/**
	 * Build the required information for an entry link in HTML.
	 * 
	 * @param out		The PrintWriter.
	 * @param link		The text for the link.
	 */
	void writeLink(PrintWriter out, String link) {
		out.print("    <TR><TD NOWRAP>");
		out.print(link);
		out.println("    </TD></TR>");
	} // writeLink

} // class TableList
