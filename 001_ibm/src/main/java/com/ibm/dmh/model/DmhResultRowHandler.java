package com.ibm.dmh.model;

import com.ibm.dmh.util.DmhException;
import com.ibm.dmh.util.DmhLog;
import com.ibm.dmh.util.DmhThreadInfo;

import java.io.PrintWriter;

/**
 * Renders result rows as HTML table rows.
 * <p>
 */
public class DmhResultRowHandler implements DmhIResultRowHandler
{

	protected PrintWriter writer = null;

	public DmhResultRowHandler()
	{
	}


    public DmhResultRowHandler(PrintWriter writer)
    {
    	setWriter(writer);
    }

	/**
	 * Sets results from the specified DmhResultSet parameter into an object array.
	 * @param	rs
	 * @return Object[]
	 */
	public Object [] getData(DmhResultSet rs) throws DmhException {
		Object[] data = null;
		// Result columns are 1-based and the array is 0-based. With zero columns, the result is an
		// empty array.
		int columns = rs.getColumnCount();
		data = new Object[columns];
		for (int c = 1; c <= columns; c ++) {
			data[c-1] = rs.getObject(c);
		}
		return (data);
	}

	public PrintWriter getWriter() {
    	// The thread's writer is fetched on first use and kept for all later rows.
    	if ( writer == null ) {
    		DmhThreadInfo threadInfo = DmhThreadInfo.currentThreadInfo();
    		this.setWriter(threadInfo.getWriter());
    	}
    	return writer;
    }

    public void processRow(DmhResultSet rs) throws DmhException
    {
		Object[] data = this.getData(rs);
		this.renderRow(data);
	}

	public void renderRow(Object [] data) throws DmhException
	{
		PrintWriter out = this.getWriter();

		//Row text format: <tr><td>data[0]</td><td>data[1]</td>...</tr>
		out.print("<tr>");
		// Null data still writes an empty <tr></tr>, and a null cell writes an empty <td></td>.
		if (data != null) {
			if ( DmhLog.isEnabled ) DmhLog.write("items=" + data.length);
			for (int c = 0; c < data.length; c++) {
				out.print("<td>");
				if ( data[c] != null ) out.print(escapeHtml(data[c].toString()));
				out.print("</td>");
			}
		}
		out.println("</tr>");//row end tag
		// Flushing after every row sends output row by row.
		out.flush();
		return;
	}

	public void setWriter(PrintWriter writer) {
		this.writer = writer;
	}

	/**
	 * Escapes the five characters that are special in HTML text and attributes. For example, a<b &
	 * "c" becomes a&lt;b &amp; &quot;c&quot;, and ' becomes &#39;.
	 */
	private static String escapeHtml(String s) {
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char ch = s.charAt(i);
			switch (ch) {
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '&': sb.append("&amp;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(ch);
			}
		}
		return sb.toString();
	}

}
