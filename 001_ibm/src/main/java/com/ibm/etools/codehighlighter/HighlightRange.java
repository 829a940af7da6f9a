/*
 * Turns comma-separated highlight parameters into HighlightRange objects, one per entry. Each
 * object marks matching text in a source string with marker characters and later swaps those
 * markers for HTML span tags, plus a link when one is given. tokenizeGetParameters splits the
 * parallel parameter lists and builds the objects; the constructor turns the search text into an
 * s/…/…/ substitution and parses the line range. applyInitialExpression must run before
 * applyFinalExpression, because the final step only replaces flags that the initial step inserted.
 * Each range's flags end in a character derived from its sequence number, so flags of different
 * ranges differ.
 */
package com.ibm.etools.codehighlighter;

import com.ibm.wsaa.util.StringUtils;

import java.util.Arrays;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HighlightRange implements Constants {
	/**
	 * Line bounds of the range, -1 when no range was given; the char fields are -1 unless a bound
	 * had a .N suffix.
	 */
	int startLine;
	int endLine;
	int startChar;
	int endChar;
	/**
	 * Substitution in s/pattern/replacement/flags form for StringUtils.applySubRE; stays null when
	 * every search term was excluded with '-'.
	 */
	String initialExpression;
	String hlStyle;
	String hlHref;
	String hlHrefTarget;
	/**
	 * Three-character markers: a shared lead character, a start or end character, then the
	 * per-sequence character.
	 */
	String startFlag;
	String endFlag;

	/**
	 * Entry i of every comma list describes range i, and all arguments must be non-null. A list
	 * shorter than the longest is padded with copies of its first entry, so hlString "a,b" with
	 * hlStyle "color:red" gives both ranges the red style. Entries whose text is "*" are skipped,
	 * but they still use up a sequence number.
	 */
	public static HighlightRange[] tokenizeGetParameters(String hlString, String hlRange, String hlStyle, String hlHref, String hlHrefTarget) {
		Vector result = new Vector();
		if(hlString.equals("") && hlRange.equals("") && hlStyle.equals("") && hlHref.equals("") && hlHrefTarget.equals("")) return new HighlightRange[0];
		
		// Find the longest comma-separated list
		int numRanges = -1, count;
		String[] strings = {hlString, hlRange, hlStyle, hlHref, hlHrefTarget};
		for(int i = 0; i < strings.length; i++) {
			// One more than the comma count, so a string with no commas counts as one entry.
			count = StringUtils.countChars(strings[i], ',', false) + 1;
			if(numRanges < count) numRanges = count;
		}

		// Tokenize all the comma separated strings
		Vector hlStrings = tokenizeCommaString(hlString, numRanges);
		Vector hlRanges = tokenizeCommaString(hlRange, numRanges);
		Vector hlStyles = tokenizeCommaString(hlStyle, numRanges);
		Vector hlHrefs = tokenizeCommaString(hlHref, numRanges);
		Vector hlHrefTargets = tokenizeCommaString(hlHrefTarget, numRanges);

		// Put all the ranges in a HighlightRange object
		for(int i = 0; i < hlStrings.size(); i++)
			if(!hlStrings.get(i).equals("*"))
				result.add(new HighlightRange(i+1, (String)hlStrings.get(i), (String)hlRanges.get(i), (String)hlStyles.get(i), (String)hlHrefs.get(i), (String)hlHrefTargets.get(i)));

		// Send it back
		return (HighlightRange[])result.toArray(new HighlightRange[result.size()]);
	}

	public HighlightRange(int sequence, String hlString, String hlRange, String hlStyle, String hlHref, String hlHrefTarget) {
		// Sequence 1 gives character 4098, so each sequence number gets its own flag character.
		char hlNumFlag = (char)(4096 + sequence + 1);
		startFlag = "\u0950\u0951" + hlNumFlag;
		endFlag = "\u0950\u0952" + hlNumFlag;
		
		// If we have text to search for, build the deep search
		if(!hlString.equals("")) {
			// Replace all spaces inside double-quote pairs so that StringTokenizer doesn't split those strings up
			{
				// A space is replaced only while an odd number of quotes has been seen, that is
				// inside a quoted phrase; the placeholder becomes a space again when the pattern
				// is assembled.
				int parenCount = 0;
				char[] sArray = hlString.toCharArray();
				for(int i = 0; i < sArray.length; i++)
				if(sArray[i] == '"') parenCount++;
				else if((parenCount % 2 != 0) && sArray[i] == ' ') sArray[i] = '\u1000';
				hlString = new String(sArray);
			}
			StringBuffer regexp = new StringBuffer();
			StringTokenizer st = new StringTokenizer(hlString, "|");
			while(st.hasMoreTokens()) {
				String s = st.nextToken();
				// Terms starting with '-' add nothing; other terms lose a leading '+' and
				// surrounding quotes.
				if(s.charAt(0) != '-') {
					s = s.replaceFirst("^\\+", "");
					s = s.replaceFirst("^\\\"", "");
					s = s.replaceFirst("\\\"$", "");
					// Other regex characters match themselves.
					s = StringUtils.escapeChars(s, "\\^$.[]{}()+".toCharArray());
					// '?' becomes one word character and '*' any number of them; '/' is escaped
					// because it delimits the s/…/…/ expression.
					s = s.replaceAll("\\?", "\\\\w");
					s = s.replaceAll("\\*", "\\\\w*");
					s = StringUtils.replace(s, "/", "\\/");
					// \b is added only on a side that begins or ends with a letter or digit; each
					// alternative is followed by '|'.
					regexp.append((Character.isLetterOrDigit(s.charAt(0)) ? "\\b" : "") + s +  (Character.isLetterOrDigit(s.charAt(s.length() - 1)) ? "\\b" : "") + "|");
				}
			}
			if(regexp.length() > 0) {
				// Drops the trailing '|'.
				regexp.setLength(regexp.length() - 1);
				initialExpression = "s/("+regexp.toString().replace('\u1000',' ')+")/"+startFlag+"$1"+endFlag+"/g";
			}
		}
		else {
			// With no search text, the whole selected text, newlines included, is wrapped once.
			initialExpression = "s/^([\\S\\s]*)$/"+startFlag+"$1"+endFlag+"/";
		}
		
		// Default style, if one wasn't supplied
		if(hlStyle.equals("")) hlStyle = "background:yellow";

		// If we have a range, parse its bounds
		if(hlRange.indexOf('-') != -1) {
			// Limit -1 keeps an empty bound, so "3-" gives an end bound with no digits, which
			// getWholePart turns into -1.
			String[] bounds = hlRange.split("\\-", -1);
			startLine = getWholePart(bounds[0]);
			endLine = getWholePart(bounds[1]);
			startChar = getFractionPart(bounds[0]);
			endChar = getFractionPart(bounds[1]);
		}
		else {
			// Set start and end values, taking into consideration for no lines
			if(hlRange.equals("")) {
				endLine = startLine = -1;
			}
			else {
				// A bare number selects that single line with no character limits; non-numeric
				// text makes parseInt throw NumberFormatException.
				startLine = endLine = Integer.parseInt(hlRange);
			}
			endChar = startChar = -1;
		}

		// Load the parameters
		this.hlStyle = hlStyle;
		this.hlHref = hlHref;
		this.hlHrefTarget = hlHrefTarget;
	}

	public String applyInitialExpression(String source) {
		if(initialExpression == null) return source;
		return applyRegExpOnRange(source, initialExpression);
	}

	/**
	 * Each pass replaces one start/end flag pair with the opening tags, the marked text and the
	 * closing tags, with attribute values escaped. The search restarts from the front because the
	 * pair just handled is gone, and it stops at a start flag that has no end flag after it.
	 */
	public String applyFinalExpression(String source) {
		int endIndex = -1;
		int startIndex = source.indexOf(startFlag);
		if(startIndex != -1) {
			endIndex = source.indexOf(endFlag, startIndex);
		}
		while(startIndex != -1 && endIndex != -1) {
			StringBuffer sb = new StringBuffer(source.length() + 150 + hlStyle.length() + hlHref.length() + hlHrefTarget.length());
			sb.append(source.substring(0,startIndex));
			sb.append("<span style='" + escapeAttribute(hlStyle) + "'>"); 
			sb.append(
				hlHref.equals("") ? "" :
					"<a href='" + escapeAttribute(hlHref) + "' " + (
						hlHrefTarget.equals("") ? "" : "target='" + escapeAttribute(hlHrefTarget) + "'"
					) + ">"
				);
			sb.append(source.substring(startIndex+startFlag.length(), endIndex));
			sb.append(hlHref.equals("") ? "" : "</a>");
			sb.append("</span>");
			sb.append(source.substring(endIndex+endFlag.length()));
			source = sb.toString();
			startIndex = source.indexOf(startFlag);
			if(startIndex != -1) {
				endIndex = source.indexOf(endFlag, startIndex);
			}
		}
		return source;
	}

	private String applyRegExpOnRange(String source, String regExp) {
		// No line range, just do the whole source!
		if(startLine == -1) {
			return StringUtils.applySubRE(regExp, source);
		}
		int startPos = 0, endPos = 0, startLine = this.startLine;
		char[] cArray = source.toCharArray();

		// Find startpos & endpos in the source that would fit this range
		{
			// startPos is the position at which this line range starts
			int numNewlines = startLine;
			// startPos lands just after the startLine-th newline, and endPos after endLine -
			// startLine + 1 further newlines. Example: startLine 2, endLine 3 over
			// "a\nb\nc\nd\ne\n" gives startPos 4 and endPos 8, so only "c\nd\n" is changed.
			for(int i=0; i < cArray.length; i++) {
				if(cArray[i] == '\n') numNewlines--;
				if(numNewlines == 0) { startPos = i + 1; break; }
			}
			
			// endPos is the position at which this line range ends
			numNewlines = endLine - startLine + 1;
			for(int i=startPos; i < cArray.length; i++) {
				if(cArray[i] == '\n') numNewlines--;
				if(numNewlines == 0) { endPos = i + 1; break; }
			}
		}

		// Perform the match.  Bail if no match could be found
		if(startPos == 0 || endPos == 0 || endLine < startLine) {
			return source;
		}
		else {
			// Split it up into three sections and highlight the second section
			final String preMatch = source.substring(0, startPos);
			final String match = source.substring(startPos, endPos);
			final String postMatch = source.substring(endPos);
			int actualStartChar = 0;
			int actualEndChar = match.length();
		
			// Find the start char
			int length = match.length();
			if(startChar != -1) {
				actualStartChar = 2; // start at 2 for the line number
				for(int i = 0; i < startChar && actualStartChar < length; actualStartChar++, i++) {
					if(match.charAt(actualStartChar) == '\u0950') actualStartChar += 3;
					else if(match.charAt(actualStartChar) == '\u0953') actualStartChar += 2;
				}
				if(actualStartChar > length) actualStartChar = length;
			}
		
			// Find the end char
			if(endChar != -1) {
				actualEndChar = match.lastIndexOf('\u0953') + 2;
				for(int i = 0; i < endChar && actualEndChar < length; actualEndChar++, i++) {
					if(match.charAt(actualEndChar) == '\u0950') actualEndChar += 3;
				}
				if(actualEndChar > length) actualEndChar = length;
				if(actualEndChar < actualStartChar) actualEndChar = actualStartChar;
			}
			return 	preMatch +
					match.substring(0, actualStartChar) +
					StringUtils.applySubRE(regExp, match.substring(actualStartChar, actualEndChar)) +
					match.substring(actualEndChar) + postMatch;
		}
	}

	/**
	 * Escapes the five characters that could break out of a quoted HTML attribute.
	 */
	private static String escapeAttribute(String s) {
		StringBuffer sb = new StringBuffer(s.length());
		for(int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch(c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * String.split drops trailing empty tokens, so "a," yields one token while the count says two,
	 * and the padding repeats "a".
	 */
	private static Vector tokenizeCommaString(String s, int numRanges) {
		Vector values = new Vector(numRanges);
		String[] x = s.split(",");
		values.addAll(Arrays.asList(x));

		// Fill up the variables so all qualifiers are there
		int fillSpaces = numRanges - x.length;
		for(int i = 0; i < fillSpaces; i++) values.add(values.get(0));
		return values;
	}

	/**
	 * Leading digits of a bound, e.g. 3 from "3.5", or -1 when it does not start with a digit.
	 */
	private int getWholePart(String number) {
		Pattern p = Pattern.compile("^(\\d+)");
		Matcher m;
		if((m = p.matcher(number)).find()) {
			return Integer.parseInt(m.group(1));
		}
		else return -1;
	}

	/**
	 * Digits after a final '.', e.g. 5 from "3.5", or -1 when there is none.
	 */
	private int getFractionPart(String number) {
		Pattern p = Pattern.compile("\\.(\\d+)$");
		Matcher m;
		if((m = p.matcher(number)).find()) {
			return Integer.parseInt(m.group(1));
		}
		else return -1;
	}
}
