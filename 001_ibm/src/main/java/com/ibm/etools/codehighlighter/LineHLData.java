/*
 * Parses comma-separated line ranges with matching styles and wraps each line that falls in a
 * range in marker characters carrying that range's index, which selects a style from getStyles. If
 * there are several ranges but only one style, every range gets the default yellow style, even
 * when a style was given; any other count mismatch throws.
 */
package com.ibm.etools.codehighlighter;

import com.ibm.wsaa.util.StringUtils;

import java.util.Arrays;

public class LineHLData {
	int[] startLines;
	int[] endLines;
	String[] styles;
	public LineHLData(String ranges, String styles) {
		if(styles==null || styles.equals(""))
			styles = "background:yellow";

		String[] rangeParts = StringUtils.split(ranges, ',');
		String[] styleParts = StringUtils.split(styles, ',');

		if(rangeParts.length != styleParts.length && styleParts.length == 1) {
			styleParts = new String[rangeParts.length];
			Arrays.fill(styleParts, "background:yellow");
		}
		
		if(rangeParts.length != styleParts.length)
			throw new RuntimeException("HRange.length != HStyle.length");

		startLines = new int[rangeParts.length];
		endLines = new int[styleParts.length];

		for(int i = 0; i < rangeParts.length; i++) {
			// "3-5" covers lines 3 to 5, "7" and "7-" cover line 7 only.
			String[] s = StringUtils.split(rangeParts[i], '-');
			startLines[i] = Integer.parseInt(s[0]);
			endLines[i] = s.length > 1 && s[1].length() > 0 ? Integer.parseInt(s[1]) : startLines[i];
		}

		this.styles = styleParts;
	}


	public String apply(int lineNum, String line) {
		for(int i = 0; i < startLines.length; i++) {
			if(lineNum >= startLines[i] && lineNum <= endLines[i]) {
				return "\u1000L"+i+"\u1001"+line+"\u1002";
			}
		}
		return line;
	}
	
	public String[] getStyles() {
		return styles;
	}		
}
