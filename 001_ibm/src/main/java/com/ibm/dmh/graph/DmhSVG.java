package com.ibm.dmh.graph;

import com.ibm.dmh.util.DmhMessageText;
import com.ibm.dmh.util.DmhString;
import com.ibm.dmh.util.DmhURL;
import com.ibm.wsaa.util.ConfigMgr;

/**
 * DmhSVG is responsible for rendering SVG markup
 */
public class DmhSVG {
	static Boolean isAbsoluteURLs = null;
	
	/**
	 * Returns SVG markup indicating error where SVG file can't be located or opened.
	 * @return SVG markup used when the SVG file can't be found
	 */
	public static String getFileNotFound() {
		StringBuffer svgMarkup = new StringBuffer();
        svgMarkup.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        svgMarkup.append("<svg width=\"500\" height=\"40\" preserveAspectRatio=\"meet\">");
        svgMarkup.append("<rect x=\"0\" y=\"0\" width=\"500\" height=\"40\" style=\"fill:white\"/>");
        svgMarkup.append("<text x=\"10\" y=\"25\"  style=\"font-family:Verdana; font-size:10pt; fill:blue\">");
        // The message goes into a text node, so it is escaped first.
        svgMarkup.append(toXMLSafeString(DmhMessageText.getText("component_svgFileNotFound")));
        svgMarkup.append("</text>");
        svgMarkup.append("</svg>");

        return svgMarkup.toString();
	}
	
	/**
	 * Takes an input string and renders an XML-safe string that can be used in 
	 * SVG markup.
	 * @param inputStr the input string 
	 * @return an XML-safe string 
	 */
	public static String toXMLSafeString(String inputStr) {
		// "&" must be replaced first. Otherwise the later entities would be escaped again; for
		// example, "<" would become "&amp;lt;" instead of "&lt;".
		String s = DmhString.replace(inputStr, "&", "&amp;");
		s = DmhString.replace(s, ">", "&gt;");
		s = DmhString.replace(s, "<", "&lt;");
		return s;
	}
	/**
	 * @param urlString URL text to convert, may be null
	 * @return the URL as absolute or relative text, depending on configuration
	 */
	public static String getValidURL(String urlString) {
		if (urlString != null) {
			DmhURL url = new DmhURL(urlString);
			urlString = getValidURL(url);
		}
		return urlString;
	}

	/**
	 * @param url URL to convert, may be null
	 * @return the URL as absolute or relative text, depending on configuration
	 */
	public static String getValidURL(DmhURL url) {
		String string = null;
		if (url != null) {
			// The setting is read from ConfigMgr only once, defaults to true, and is then shared
			// by every caller through the static field.
			if (isAbsoluteURLs == null) {
				isAbsoluteURLs = ConfigMgr.getBoolean("Common.SVG.absoluteURLs", true);
			}
			
			if (isAbsoluteURLs.booleanValue()) {
				string = url.toAbsoluteURLString();
			} else {
				string = url.toString();
			}
		}
		return string;
	}
	

}
