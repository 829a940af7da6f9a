/*
 * Turns source text into highlighted HTML by running per-language rule lists read from the
 * SyntaxRules.cfg resource. The constructor runs when the class loads to build the static
 * singleton; it parses that file into rulesTable, which maps each Language name to a Vector of
 * Rule objects, and records any failure in singletonExceptionMsg, which makes highlight throw.
 * Each call builds a Document whose partitionTable starts with the whole text at index 0.
 * ExtractRule moves matched spans into new partitions, leaving a two-char marker behind, and runs
 * its sub-rules on them; JoinRule splices all partitions back into one string. ApplyRule rewrites
 * a partition through a substitution expression, and HtmlFormatRule escapes the text and wraps it
 * in a numbered list.
 */
package com.ibm.etools.codehighlighter;

import com.ibm.wsaa.util.StringUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.StringReader;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class CodeHighlighter implements Constants {
	
	//
	// Replace "\NN" decimal escapes with the character they denote, and &dq / &sq with quotes.
	//
	public static String replaceUnicode(String raw) {
		// Each pass builds a fresh matcher on the updated string and swaps out only the digit run
		// of the first match, because the replacement shifts the offsets of any later match; for
		// \65 the digits 65 become 'A'. The cast keeps only the low 16 bits of the parsed number,
		// and a digit run too long for an int makes parseInt throw NumberFormatException.
		Pattern p = Pattern.compile("\\\\(\\d{2,})");
		Matcher m;
		while ((m=p.matcher(raw)).find()) {
			String match = m.group(1);
			StringBuffer sb = new StringBuffer(raw);
			sb.replace(m.start(1), m.end(1), ""+(char)Integer.parseInt(match));
			raw = sb.toString();
		}
		
		raw = raw.replaceAll("&dq", "\"");
		raw = raw.replaceAll("&sq", "'");
		
		return raw;
	}
	
	/**
	 * Holds one highlight request. Index 0 of partitionTable is the text being processed, and each
	 * later index holds a span that an ExtractRule cut out, referenced from its parent partition
	 * by PARTITION_FLAG followed by (PARTITION_OFFSET + index).
	 */
	private static class Document {

		public Vector partitionTable = new Vector(128);

		public String language;

		public Document(String language, String contents) {
			partitionTable.add(contents);

			this.language = language;
			// Inputs over 100000 chars, and languages absent from rulesTable, fall back to the
			// "Text" rule list; if that list is also missing, applyRules throws
			// LanguageNotFoundException for "Text".
			if (contents.length() > 100000) {
				this.language = "Text";
			} else {
				if (!rulesTable.containsKey(language)) { // No supported rules for this language
					this.language = "Text";
				} else {
					this.language = language;
				}
			}
		}

		public String applyRules() throws LanguageNotFoundException {
			Vector rules = (Vector)rulesTable.get(language);
			if (rules != null) {
				for (int i = 0; i < rules.size(); i++) {
						Rule rule = (Rule) rules.get(i);
						rule.doRule(this, 0);
				}
			}
			else {
				throw new LanguageNotFoundException(language);
			}
			// Only partition 0 is returned, so unless a JoinRule ran after the last ExtractRule,
			// the text still holds two-char partition markers in place of the extracted spans.
			return (String) partitionTable.get(0);
		}
	}

	//////////////////////////////////////////////////////////////////////////

	////////////////////////
	// Define the Rule(s) //
	////////////////////////

	public static abstract class Rule {
		public abstract void doRule(Document d, int docidx);
	}

	public static class TimeRule extends Rule {
		String message;

		public TimeRule(String message) { 
			this.message = message; 
		}

		public void doRule(Document d, int docidx) {
			PerformanceTimer.set(this.message);
		}
		
		public String toString() { return "<Rule:Time>"; }

	}

	public static class ApplyRule extends Rule {
		public String pattern;

		public ApplyRule(String pattern) {
			this.pattern = replaceUnicode(pattern);
		}

		public void doRule(Document d, int docidx) {
			try {
				// If applySubRE throws, the set below is skipped, so the partition keeps its
				// previous text and the remaining rules still run.
				String newstr = StringUtils.applySubRE(pattern, (String) d.partitionTable.get(docidx));
				d.partitionTable.set(docidx, newstr);
				} catch (Exception e) { 
					System.out.println("Exception caught in ApplyRule.doRule() for pattern=["+pattern+"]");
					System.out.println(e.getMessage());
					e.printStackTrace();
				}
		}
		
		public String toString() { return "<Rule:Apply pattern=["+ pattern +"]>"; }

	}

	public static class ExtractRule extends Rule {
		public Pattern pattern;
		public Vector subRules;
		boolean isMultiLine;

		public ExtractRule(String pattern) {
			pattern = replaceUnicode(pattern);
			// The config text must look like /body/flags; the greedy first group runs to the last
			// slash, so the body may itself contain slashes. If the text has another shape,
			// group() throws IllegalStateException.
			Pattern p = Pattern.compile("/(.*(?!\\\\))/(.*)");
			Matcher m = p.matcher(pattern);
			m.matches();
			
			// An m anywhere in the flags selects MULTILINE, and otherwise DOTALL is used; the two
			// are never combined. For /a(.*)b/m the body is a(.*)b with MULTILINE, and for
			// /a(.*)b/ it is the same body with DOTALL.
			if (m.group(2).indexOf('m') != -1)
				isMultiLine = true;
			
			this.pattern = Pattern.compile(m.group(1), isMultiLine? Pattern.MULTILINE : Pattern.DOTALL);	
			subRules = new Vector();
		}

		public void doRule(Document d, int docidx) {
			String input = (String) d.partitionTable.get(docidx);
			Vector begins = new Vector();
			Vector ends = new Vector();
			
			// New partitions are appended at the current end of the table, so the indexes from
			// firstSubSectionNum up to newSectionNum-1 are exactly the ones this call creates.
			int firstSubSectionNum = d.partitionTable.size();
			int newSectionNum = firstSubSectionNum;
			try {
				
				Matcher m = pattern.matcher(input);
				while (m.find()) {
					// Group 1 is the span that gets cut out, and matches whose group 1 is empty
					// get no partition. A pattern without a group 1 throws on its first match, and
					// the catch below logs that.
					String matchedContents = m.group(1);
					if (!matchedContents.equals("")) {
						begins.add(new Integer(m.start(1)));
					  	ends.add(new Integer(m.end(1)));
						d.partitionTable.add(newSectionNum++, matchedContents);
					}
				} 
			} catch (Exception e) { 
				// Spans recorded before an exception are still cut out and processed below.
				System.out.println("Exception caught in ExtractRule.doRule() for pattern=["+pattern+"]");
				System.out.println(e.getMessage());
				e.printStackTrace();
			}

			StringBuffer sb = new StringBuffer((String) d.partitionTable.get(docidx));
			for (int i = begins.size()-1; i >= 0; i--) {
				int begin = ((Integer) begins.get(i)).intValue();
				int end = ((Integer) ends.get(i)).intValue();
				String replacement = PARTITION_FLAG+"" +  (char)(PARTITION_OFFSET + i + firstSubSectionNum);

				sb.replace(begin, end, replacement);
			}

			d.partitionTable.set(docidx, sb.toString());

			// Sub-rules run one at a time: each finishes on every new partition before the next
			// one starts. Nested Extracts append partitions beyond newSectionNum, so this loop
			// never visits them.
			Iterator i = subRules.iterator();
			while(i.hasNext()) {
				Rule rule = (Rule)i.next();

				for (int j=firstSubSectionNum; j<newSectionNum; j++)
					rule.doRule(d, j);
			}
		}

		public String toString() {
			String s = "<Rule:Extract pattern=["+pattern+"]>";
			for (int i=0; i<subRules.size(); i++) 
				s +=  subRules.get(i).toString();
			s += "</Rule:Extract>";
			return s;
		}

	}

	public static class JoinRule extends Rule {
		public void doRule(Document d, int docidx) {
			// First calculate how large our buffer will need to be.
			int bufferSize = -((d.partitionTable.size()-1) << 1);
			for (int i = 0; i < d.partitionTable.size(); i++) {
				bufferSize += ((String) d.partitionTable.get(i)).length();
			}

			// Next compile the string
			char[] targetBuffer = new char[bufferSize];
			copyPartition(d, 0, targetBuffer, 0);

			// Third, store the new contents
			d.partitionTable.setSize(0);
			d.partitionTable.add(new String(targetBuffer, 0, bufferSize));
		}

		/**
		 * Copies one partition into targetBuffer, recursing at each marker into the partition it
		 * names. It returns the next free index, so the caller keeps writing after the inserted
		 * text.
		 */
		private int copyPartition(Document d, int partitionNum, char[] targetBuffer, int targetBufferIndex) {
			String partition = (String) d.partitionTable.get(partitionNum);
			int partitionSize = partition.length();
			char[] partitionBuffer = partition.toCharArray();

			for (int i=0; i<partitionSize; i++) {
				int c = (int) partitionBuffer[i];

				if (c == (int) PARTITION_FLAG) {
					int newPartitionNum = ((int) partitionBuffer[i+1]) - (int) PARTITION_OFFSET;
					targetBufferIndex = copyPartition(d, newPartitionNum, targetBuffer, targetBufferIndex);
					// Skips the index char so it isn't copied as text.
					i++;
				} else {
					targetBuffer[targetBufferIndex++] = partitionBuffer[i];
				}
			}

			return targetBufferIndex;
		}
		
		public String toString() { return "<Rule:Join>"; }
	}

	public static class HtmlFormatRule extends Rule {
		public HtmlFormatRule() { }

		public void doRule(Document d, int docidx) {
			char[] c = ((String) d.partitionTable.get(docidx)).toCharArray();

			 // precalculate how large the buffer will need to be
			 // this may over-or-underestimate, but should simplify the growth/realloc of the StringBuffer
			 // '\u0384' starts a style span (ended by '\u0385'), '\u0386' closes it
			int size = 100 + c.length;
			// Each estimate is output length minus input length. An entity adds 3, "</span>" adds
			// 6, and a style span's markup adds at most 14. A newline becomes an <li> anchor of 20
			// chars plus the line number's digits, so each digit threshold passed adds one more.
			int numLines=0;
			for (int i=0; i<c.length; i++) {
				if (c[i] == '<' || c[i] == '>') {
					size += 3; // &lt; &gt;
				}
				else if (c[i] == '\u0384')
					 size += 14;
				else if (c[i] == '\u0386')
					 size += 6;
				else if (c[i] == '\n') { 
					 numLines++;
					 size += 21;
					 if (numLines > 1000000) size++;
					 if (numLines > 100000) size++;
			 		 if (numLines > 10000) size++;
			 		 if (numLines > 1000) size++;
			 		 if (numLines > 100) size++;
			 		 if (numLines > 10) size++;
				}
				else if (c[i] == ' ' && i+1 < c.length && c[i+1] == ' ') {
					int j = i+1;
					for (j=i+1; j<c.length && c[j]==' '; j++) ; // count the number of spaces
					// A run of two or more spaces is written as two chars, so adding 2 here can
					// only overestimate.
					size += 2;
					i += j-i-1;
				}
			}
			
			// Pad the line numbers for the longest line number
		    int padding = 0;
			 		 // The left padding in points grows with the digits of the largest line
			 		 // number: 0 up to 999 lines, then 10, 20, and 30 above 99999.
			 		 if (numLines > 99999) padding = 30;
			 		 else if (numLines > 9999) padding = 20;
			 		 else if (numLines > 999) padding = 10;
			 		 
			 // Place a new line before and after the highlighted block
			 int lineNum = 1;
			 StringBuffer sb = new StringBuffer(size);
	         sb.append("\n<ol style='padding-left: "+padding+"pt;'>");

			 for (int i=0; i<c.length; i++) {
				if (c[i] == '<') 
					sb.append("&lt;"); 
				else if (c[i] == '>') 
					sb.append("&gt;");
				else if (c[i] == '\u0384') { 
					int j = i;
					for (j=i; j<c.length && c[j]!='\u0385'; j++); // count the string length
					sb.append("<span style='").append(c, i+1, j-i-1).append("'>");
					i += j-i;
				}
				else if (c[i] == '\u0386')
					 sb.append("</span>");
				else if (c[i] == '\n' && i+1 < c.length) {
					 // A newline opens a numbered item only when more text follows, so a trailing
					 // newline yields no empty item. Text before the first newline gets no <li>.
					 sb.append("\n<li><a name='L"+(lineNum++)+"'></a>");
				}
				else if (c[i] == ' ' && i+1 < c.length && c[i+1] == ' ') { 	// find duplicate spaces
				    int j = i+1;
					for (j=i+1; j<c.length && c[j]==' '; j++) ; // count the number of spaces
					sb.append('\u044c').append((char)(0x044c+j-i)); // marker char followed by the encoded run length
					i += j-i-1;
				}
				else
					sb.append(c[i]);
			}
			sb.append("\n</ol>");
			
			d.partitionTable.set(docidx, sb.toString());
			
			// The check runs after the result is stored, so the partition already holds the
			// formatted text when this throws.
			if (sb.length() > size) 
				throw new RuntimeException("ERROR:  Precalculated size of buffer ["+size+"] was less than final size ["+sb.length()+"].  This could cause performance problems.");
		}
		
		public String toString() { return "<Rule:HtmlFormat>"; }
	}

	//////////////////////////////////////////////////////////////////////////

	public static Hashtable rulesTable = new Hashtable(10);
	/**
	 * Holds quoted attribute values from the config while the constructor runs. Attributes in the
	 * parsed DOM hold indexes into this table, and it is cleared once all rules are built.
	 */
	public Vector tempStringTable = new Vector();
	/**
	 * Set only when the constructor fails; once it is set, highlight throws with this text.
	 */
	private static String singletonExceptionMsg = null;
	/**
	 * Static fields initialize in textual order, and this constructor fills rulesTable and may set
	 * singletonExceptionMsg during class initialization, so this line must stay below both.
	 */
	public static CodeHighlighter singleton = new CodeHighlighter();

	//
	// Constructor
	//
	public CodeHighlighter() {
		try {  
			Matcher m1;
			Matcher m2;
			String s;

			// Replace each quoted attribute value with its index in tempStringTable so quotes inside values don't break the parser
			Pattern p1 = Pattern.compile("=\"([^\"]+)\"");
			Pattern p2 = Pattern.compile("='([^']+)'");
			StringBuffer sb = new StringBuffer();
			// Reads the resource line by line and joins the lines without newlines; a missing
			// resource or a parse error lands in the catch below.
			BufferedReader reader = new BufferedReader(new InputStreamReader(this.getClass().getResourceAsStream("SyntaxRules.cfg"), "UTF-8"));
			while ((s = reader.readLine()) != null) {
				while ((m1 = p1.matcher(s)).find()) {
					String string = m1.group(1);
					tempStringTable.add(string);
					// For example, pattern="x'y" becomes pattern=XXX0XXX with x'y stored at index
					// 0, and the single-quote pass then finds nothing inside it. Values never pass
					// through the XML parser, so any entities in them reach the rules literally.
					s = s.replaceFirst("=\"([^\"]+)\"", "=XXX"+(tempStringTable.size()-1)+"XXX");
				}
				while ((m2 = p2.matcher(s)).find()) {
					String string = m2.group(1);
					tempStringTable.add(string);
					s = s.replaceFirst("='([^']+)'", "=XXX"+(tempStringTable.size()-1)+"XXX");
				}
				// Turns every XXX in the line into a quote, which leaves pattern="0"-style index
				// attributes the parser can read.
				s = s.replaceAll("XXX", "\"");
				sb.append(s);
			}
			reader.close();

			DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder domBuilder = domFactory.newDocumentBuilder();
			org.w3c.dom.Document dom = domBuilder.parse(new InputSource(new StringReader(sb.toString())));

			Element rootE = dom.getDocumentElement();

			// Parse each Language element.
			NodeList nl = rootE.getElementsByTagName("Language");
			// getElementsByTagName finds Language elements at any depth, and a repeated name
			// replaces the earlier rule list. Because rulesTable is static, every construction
			// reparses the file into the shared table.
			for (int i=0; i<nl.getLength(); i++) {
				Element languageElement = (Element) nl.item(i);

				rulesTable.put(getAttribute(languageElement, "name"), parseRules(languageElement));
			}
			// Clearing is safe only here, after every getAttribute lookup has run.
			tempStringTable.clear();
		} catch (Exception e) { 
			// Any failure, including an unknown rule element from parseRules, is logged and turned
			// into singletonExceptionMsg, with the stack trace's newlines changed to <br>.
			// rulesTable keeps whatever languages were added before the failure.
			e.printStackTrace(System.err);
			
			// Prepare singleton exception message if Rules config is not parsable
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			e.printStackTrace(new PrintStream(baos));
			singletonExceptionMsg = e.getClass().getName()+"\n"+e.getMessage()+"\n"+e.getLocalizedMessage()+"\n";
			String stackTrace = new String(baos.toByteArray());
			stackTrace = stackTrace.replaceAll("\n", "<br>");
			singletonExceptionMsg += stackTrace;
		}		
	}

	// Return the value of the indicated attribute, looked up in tempStringTable by its stored index
	private String getAttribute(Element e, String attrName) {
		String s = e.getAttribute(attrName);

		// An absent or empty attribute yields an empty string; empty quotes are never substituted,
		// because both patterns need at least one char. Any other value is the index the
		// constructor wrote.
		if (s == null || s.length() == 0)
			return "";

		return (String) tempStringTable.get(Integer.parseInt(s));
	}

	// Parse all Rules found under the given Element
	private Vector parseRules(Element parentElement) {
		Vector v = new Vector();
		NodeList nl = parentElement.getChildNodes();

		for (int i=0; i<nl.getLength(); i++) {
			Node n = nl.item(i);

			// Skips whitespace text and comments between rule elements.
			if (n.getNodeType() != Node.ELEMENT_NODE)
				continue;

			Element e = (Element) n;
			String eName = e.getNodeName();

			if (eName.equals("Time")) {
				v.add(new TimeRule(getAttribute(e, "message")));
			} else if (eName.equals("Apply")) {
				v.add(new ApplyRule(getAttribute(e, "pattern")));
			} else if (eName.equals("Extract")) {
				ExtractRule er = new ExtractRule(getAttribute(e, "pattern"));
				// The children of an Extract become its sub-rules and replace the empty Vector its
				// constructor made, so nesting can go to any depth.
				er.subRules = parseRules(e);
				v.add(er);
			} else if (eName.equals("Join")) {
				v.add(new JoinRule());
			} else if (eName.equals("HtmlFormat")) {
				v.add(new HtmlFormatRule());
			} else {
				throw new RuntimeException("Invalid element found in SyntaxRules.cfg:  ["+eName+"]");
			}
		}

		return v;
	}

	public synchronized String highlight(String language, String source) throws LanguageNotFoundException {
		
		// Throw singleton exception if Rules config is not parsable
		if (singletonExceptionMsg != null) {
			throw new RuntimeException(singletonExceptionMsg);
		}
		
		// A new Document per call keeps partition state from carrying over between requests.
		Document d = new Document(language, source);
		source = d.applyRules();
		return source;
	}

	// highlight() variant that also processes HL data
	public synchronized String highlight(String language, String source, String hlString, String hlRange, String hlStyle, String hlHref, String hlHrefTargets) throws LanguageNotFoundException {
		
		// Make sure source is not null
		if (source == null)
			source = "";
		
		// Above 5,000,000 chars, memory use is printed after each stage.
		boolean isBigFile = source.length() > 5000000;
		
		if (isBigFile) {
			System.out.println("CodeHighlighter called on large file ["+source.length()+" characters].  Memory conservation and reporting enabled.");
			reportMemory("Begin");
		}
		
		// Insert a leading new line
		source = "\n"+source;
		if (isBigFile) reportMemory("After newline insert");
		
		// Parse the special parameters.  Does not apply the final regex's yet.
		HighlightRange[] highlightRanges = HighlightRange.tokenizeGetParameters(hlString, hlRange, hlStyle, hlHref, hlHrefTargets);
		
		// Apply initial regexs
		for (int i=0; i<highlightRanges.length; i++) 
			source = highlightRanges[i].applyInitialExpression(source);
		// Initial expressions run on the raw text before the syntax rules, and final ones run on
		// the highlighted result, each in array order.
		if (isBigFile) reportMemory("After apply initial");
		
		// Perform the syntax highlighting
		source = highlight(language, source);
		if (isBigFile) reportMemory("After highlights");
		
		// Apply final regexs
		for (int i=0; i<highlightRanges.length; i++) 
			source = highlightRanges[i].applyFinalExpression(source);
		if (isBigFile)  reportMemory("After apply final");
		
		return source;
	}
	
	//
	// Utility methods.
	//
	
	public static String toAsciiString(String s) {
		StringBuffer sb = new StringBuffer(s.length()*2);

		for (int i=0; i<s.length(); i++) {
			char c = s.charAt(i);
			if (c < '\n' || c > '~')
				sb.append("["+Integer.toHexString((int)c)+"]");
			else
				sb.append(c);
		}

		return sb.toString();		
	}

	private static void reportMemory(String location) {
		Runtime r = Runtime.getRuntime();
		// Requests a collection first so the figures exclude as much garbage as the JVM frees; MB
		// here means 1,000,000 bytes.
		r.gc();
		System.out.println("MEMORY["+location+"]:  used=["+((r.totalMemory()-r.freeMemory())/1000000L)+"MB], total=["+(r.totalMemory()/1000000L)+"MB], free=["+(r.freeMemory()/1000000L)+"MB]");
	}

}
