package com.ibm.dmh.model;

import com.ibm.dmh.util.DmhMessageText;
import com.ibm.dmh.util.DmhRequest;
import com.ibm.dmh.util.DmhString;
import com.ibm.dmh.util.DmhURL;

/**
 * DmhSourceLocation
 */
public class DmhSourceLocation {

	static final String copyright = "Licensed Material - Property of Sample Vendor\n"
			+ "5655-D92\n"
			+ "(C) Copyright Sample Vendor 2000, 2001\n"
			+ "The source code for this program is not published or otherwise\n"
			+ "divested of its trade secrets, irrespective of what has been\n"
			+ "deposited with the U.S. Copyright Office.";
	
	private DmhComponentSite site = null;
	private DmhComponentLibrary lib = null;
	private DmhComponentMember mem = null;
	private DmhRequest dmhRequest = null;
	private DmhComponentDataElement dea = null;
	/**
	 * Line and column numbers use 0 for "unknown".
	 */
	private int memberLineStart = 0;
	private int memberLineEnd = 0;
	private int column = 0;

	/**
	 * Constructor
	 * @param site the site of the location
	 * @param lib the library of the location
	 * @param mem the member of the location
	 */
	public DmhSourceLocation(DmhRequest dmhRequest, DmhComponentSite site, DmhComponentLibrary lib, DmhComponentMember mem) {
		this.dmhRequest = dmhRequest;
		this.site = site;
		this.lib = lib;
		this.mem = mem;
	}
	/**
	 * Constructor
	 * @param lib the library of the location
	 * @param mem the member of the location
	 */
	public DmhSourceLocation(DmhRequest dmhRequest, DmhComponentLibrary lib, DmhComponentMember mem) {
		// The site is left null here; getSite derives it from the library or member.
		this.dmhRequest = dmhRequest;
		this.lib = lib;
		this.mem = mem;
	}
	
	/**
	 * Sets the site of the repository
	 * @param site
	 */
	public void setSite(DmhComponentSite site) {
		this.site = site; 
	}

	/**
	 * Sets the library of the repository
	 * @param lib
	 */
	public void setLib(DmhComponentLibrary lib) {
		this.lib = lib; 
	}

	/**
	 * Sets the member of the repository
	 * @param mem
	 */
	public void setMem(DmhComponentMember mem) {
		this.mem = mem; 
	}

	/**
	 * Returns the (first) line number in the member source where the data element is identified
	 * <br><i>Same as <code>getMemberLineStart()</code></i>
	 * @return memberLineStart
	 */
	public int getMemberLine() {
		return memberLineStart;
	}

	/**
	 * Sets the line number in the member source where the source location is identified: this number 
	 * is the first in a range and so it sets both "line start" and "line end" to the same line number.
	 * @param line the line number of this location in its source code
	 */
	public void setMemberLine(int line) { 
		// Start and end are equal, so toString and getDetailsUrl show no range.
		setMemberLines(line,line); 
	}

	/**
	 * Returns the (first) line number in the member source where the data element is identified
	 */
	public int getMemberLineStart() {
		return memberLineStart;
	}

	/**
	 * Returns the (last) line number in the member source where the data element is identified
	 */
	public int getMemberLineEnd() {
		return memberLineEnd;
	}

	/**
	 * Sets the line number range in the member source where this source location is identified.
	 * @param memStart the start line number of this location in its source code
	 * @param memEnd the end line number of this location in its source code
	 */
	public void setMemberLines(int memStart, int memEnd) { 
		this.memberLineStart = memStart;
		this.memberLineEnd = memEnd;
	}

	/**
	 * Returns the column number in the member source where the data element is identified;
	 * Column 0 means "unknown".
	 * @return this object's column
	 */
	public int getMemberColumn() {
		return column;
	}

	/**
	 * Sets the column number where this location is identified in its source code;
	 * Column 0 means "unknown".
	 * @param newColumn the value for this object's column
	 */
	public void setMemberColumn(int newColumn) {
		this.column = newColumn;
	}

	
	
	/**
	 * Sets the data element for this source location
	 * @param dea the descriptor for this object's data element (or null if not a data element source location)
	 */
	public void setDea(DmhComponentDataElement dea) {
		this.dea = dea;
	}
	
	/**
	 * Returns the site of the repository
	 * The site obtained by looking at the library or member if it is null.
	 * @return site
	 */
	public DmhComponentSite getSite() {
		// get the site if it is null.
		if (site == null) {
			// The library's site wins over the member's. The result is cached, so later setLib or
			// setMem calls do not change it. If both are null, the site stays null and the lookup
			// repeats on the next call.
			if (lib != null) {
				setSite(lib.getSite());
			} else if (mem  != null) {
				setSite(mem.getSite());
			}
		}
		return site;
	} 

	/**
	 * Returns the library of the repository
	 * @return lib
	 */
	public DmhComponentLibrary getLib() {
		return lib;
	} 

	/**
	 * Returns the member of the repository
	 * @return mem
	 */
	public DmhComponentMember getMem() {
		return mem;
	} 

	/**
	 * Returns the data element referred to by this source location in its source code
	 * @return object's data element (or null if not a data element source location)
	 */
	public DmhComponentDataElement getDea() {
		return dea;
	}
	
	/**
	 * Returns the URL to show source details for this source location
	 * 
	 * @return source details URL
	 */
	public String getDetailsUrl() { return getDetailsUrl(0); }
	/**
	 * Returns the URL to show source details for this source location, with an
	 * optional scrollToLine for which line to position initially in the source viewer
	 * @param scrollToLine if > 0, this is the line to scroll to initially in the source viewer
	 * @return source details URL
	 */
	public String getDetailsUrl(int scrollToLine) {
		DmhURL url = DmhURL.getServletURL();		
		url.addQueryItem("pagetype", "DmhSourceViewer");
		url.addQueryItem("CodeType", "Text");
		if (mem != null) {
			// Without a member, the URL carries only the page type and code type, with no line or
			// anchor.
			url.addQueryItem("Id", String.valueOf(mem.getKey()));
			if (dea != null) {
				url.addQueryItem("dea", dea.getKey().toString());
			}
			String lineInfo = null;
			int refLine = -1;
			// An explicit scrollToLine takes precedence over the stored lines.
			if (scrollToLine > 0) {
				lineInfo = String.valueOf(scrollToLine);
				refLine = scrollToLine;
			}
			// With a data element only the start line is sent. Start 10 and end 14 give line=10
			// here, but line=10-14 without one.
			if (lineInfo == null && dea != null && this.getMemberLineStart() > 0) {
				lineInfo = String.valueOf(getMemberLineStart());
				refLine = getMemberLineStart();
			}
			if (lineInfo == null && this.getMemberLineStart() > 0) {
				lineInfo = String.valueOf(getMemberLineStart());
				refLine = getMemberLineStart();
				if (this.getMemberLineEnd() > 0) {
					if (this.getMemberLineStart() != this.getMemberLineEnd()) {
						lineInfo += "-" + String.valueOf(this.getMemberLineEnd());
					}
				}
			}
			if (lineInfo != null) {
				url.addQueryItem("line", lineInfo);
				// The anchor always names a single line, such as L10, even when the line item is a
				// range.
				url.setRef("L" + refLine);
			}
		}
		return url.toString();
	}
	
	/**
	 * Returns the toString of this source location as an html link to show
	 * the source details for this location
	 * @return the toString of this source location as an html link 
	 * to the source details page for this source location (or toString if no link)
	 */
	public String getDetailsLink() { return getDetailsLink(false); }
	/**
	 * Returns the toString of this source location as an html link to show
	 * the source details for this location (unless forceLink is false and the source is not viewable,
	 * which means this method returns toString() without any link). 
	 * @param forceLink if true, the details link is put on a non-viewable source
	 * @return the toString of this source location as an html link to show
	 * the source details for this location (or plain text if no link)
	 */
	public String getDetailsLink(boolean forceLink) {
		String s = "";
		// forceLink links even when the member is missing or cannot show its source. The link
		// never includes a scroll line.
		if (forceLink || (mem != null && mem.canShowSource())) {
			s = ("<a target=source href="
					+ getDetailsUrl()
					+ ">"
					+ toString()
					+ "</a>");
		} else {
			s = (toString());			
		}
		return s;		
	}
	
	/**
	 * Get the description for a DmhSourceLocation.
	 * 
	 * @return the description text.
	 */
	public static String getDescription(DmhRequest dmhRequest) {
		return DmhMessageText.getText("component_sourcelocation");
	}

	/**
	 *	Provide the String representation of this object, which is:
	 *	<br>(Source location) (Source line - (Source column)?)?
	 *	<br>
	 *	<br>where: source location is fully qualified member name
	 * 
	 * @return toString
	 */
	public String toString() {
		// This is empty unless both library and member are set.
		String ret = getFullyQualifiedName();

		// Only the name is wrapped, before the line and column text is added.
		ret = wrapLongSourceLocation(ret);
		
		// The column is shown only when a start line is known.
		if(getMemberLine() != 0) {

			String lineInfo = String.valueOf(getMemberLineStart());
			// A range prints as "12-15"; a single line prints just "12".
			if (getMemberLineStart() != getMemberLineEnd()) {
				lineInfo += "-" + getMemberLineEnd();
			}
			
			// Add line detail
			ret = ret + DmhMessageText.getText("component_sourceline", "" + lineInfo ); 
	
			if(getMemberColumn() != 0) {
				// Add column as part of source location
				ret = ret + DmhMessageText.getText("component_sourcecolumn", "" + this.getMemberColumn());
			}
		}
			
		return ret;
	}
	
	/**
	 * Return the fully qualified name of this source location. Depending on the
	 * type of library (pc dsn etc.), this is a string that looks like: library(member)
	 * @return fully qualified name
	 */
	public String getFullyQualifiedName(){
		String ret = ""; 
		// Now add up source details
		if (lib != null && mem != null) {
			// get the library name
			if(lib.getName().indexOf("\\") != -1) {
				ret = lib.getName() + "\\" + mem.getName(); 
			}
			else if (lib.getName().indexOf("/") != -1) {
				ret = lib.getName() + "/" + mem.getName(); 
			}
			else {
				ret = lib.getName() + "(" + mem.getName() + ")"; 
			}
		}
		return ret;
	}

	/**
	 * Wrap the source location name if this is very long, by 
	 * inserting zero-width space characters at various breakable characters
	 * 
	 * @param srcLocation the name of the member
	 * @return the wrapped descr
	 */	
	public static String wrapLongSourceLocation(String srcLocation) {
		// Names of up to 56 characters are returned unchanged.
		if (srcLocation.length() > 56) {

			// insert non printed zero width space as available breaking chars
			String zws = "&#8203;";
			String [] specialChars = {"/", "\\", "@"};
			for (int i=0; i<specialChars.length; i++) {
				srcLocation = DmhString.replace(srcLocation, specialChars[i], specialChars[i]+zws);
			}
			
			return srcLocation;
		} else {
			return srcLocation;
		}
	} 
	
}
