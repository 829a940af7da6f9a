package com.ibm.etools.codehighlighter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Writer;

public class CodeHighlighter2 {
	
	public static int highlight(BufferedReader r, Writer w, String language, LineHLData lhd) throws IOException
	{
		String l = null;
		int lineNum = 0;
		while ((l=r.readLine()) != null) {
			lineNum++;
	        w.write("<li><a name='L"+(lineNum)+"'></a>");

			// Escaping happens after apply, so marker chars in the returned line become tags while
			// the line's own <, > and & are escaped.
			l = lhd.apply(lineNum, l);
			char[] c = l.toCharArray();

			for (int i=0; i<c.length; i++) {
				if (c[i] == '<') 
					w.write("&lt;"); 
				else if (c[i] == '>') 
					w.write("&gt;");
				else if (c[i] == '&') 
					w.write("&amp;");
				else if (c[i] == '\u1000') // highlight start
					w.write("<span class='");
				else if (c[i] == '\u1001') // end of class name
					w.write("'>");
				else if (c[i] == '\u1002') // highlight end
					w.write("</span>");
				else
					w.write(c[i]);
			}
			w.write('\n');
		}
		
		return lineNum;
	}


}
