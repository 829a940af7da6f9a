package com.ibm.dmh.model;

import com.ibm.dmh.uiview.DmhView;

import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * An HTML Link class
 * This class should eventually handle the logic of creating an anchor, by providing
 * the many different properties of an anchor. Also, there should be methods for parsing
 * an anchor into its parts (e.g. plain text, hot link, etc.). DmhHTMLLink already implements 
 * DmhIHTMLLink, this class can be used as the base class for any link handlers for specific
 * page types.
 * 
 */
public class DmhHTMLLink implements DmhIHTMLLink {
	static final String copyright =
		"Licensed Material - Property of IBM\n5655-D92\n(C) Copyright IBM Corp. 2000, 2001\n"
            +"The source code for this program is not published or otherwise\n"
		    +"divested of its trade secrets, irrespective of what has been\n" 
		    +"deposited with the U.S. Copyright Office.";

	public String alternateText;
	public String cssClass;
	public String id;
	public String onClick;
	public String section;
	public String style;
	public String target;
	public String text;
	public String url;

	/**
	 * Constructor
	 * anchorText is an anchor HTML string, from that it will be parsed for its
	 * different parts
	 * @param anchorText the HTML test of the anchor
	 */
	public DmhHTMLLink(String anchorText) {
		parse(anchorText);
	}

	/**
     * Constructor
     */
	public DmhHTMLLink(String text, String url) {
		this.text = text;
		this.url = url;
	}

	/**
     * Constructor
     */
	public DmhHTMLLink(String text, String url, String target) {
		this(text, url);
		this.target = target;
	}

	/**
	 * Constructor
	 */
	public DmhHTMLLink(String text, String url, String target, String section) {
		this(text, url, target);
		this.section = section;
	}
	/**
	 * Gets the alternate text property of the anchor.
	 * 
	 * @return the anchor's alternate text
	 */
	public String getAlternateText() {
		return alternateText;
	}
	/**
	 * Gets the attribute value
	 * @param tokenList the strings that represents the component anchor
	 * @param i the index in the tokenList
	 * @param val a place to store the attribute value
	 * @return the index of the last token of the attribute value
	 */
	private int getAttrValue(ArrayList tokenList, int i, StringBuffer val) {
		val.setLength(0);
		String eq = getToken(tokenList, i+1);		
		if ("=".equals(eq)) {
			i++;
			String token = getToken(tokenList, i+1);
			if ("\'".equals(token) || "\"".equals(token)) {
				String q = token;
				i++;
				token = getToken(tokenList, i+1);
				while (token != null && !token.equals(q)) {
					i++;
					val.append(token);
					token = getToken(tokenList, i+1);
				}
				i++;
			} else if (token != null && token.length() > 0 && !">".equals(token) && !isWhiteSpace(token)) {
				while (i < tokenList.size() && !">".equals(token) && !isWhiteSpace(token)) {
					i++;
					val.append(token);
					token = getToken(tokenList, i+1);
				}
			}
		}
		return i;
	}

	/**
	 * Gets the CSS clss of the anchor
	 * 
	 * @return the CSS class of the anchor
	 */
	public String getCSSClass() {
		return cssClass == null ? "" : cssClass;
	}

	/**
	 * Gets the id property of the anchor.
	 * 
	 * @return the the id of the anchor
	 */
	public String getId() {
		return id;
	}

	/**
	 * Gets the text property of the anchor.
	 * 
	 * @return the text of the anchor
	 */
	public String getLinkText() {
		return text == null ? "" : text;
	}

	/**
	 * Gets the onclick property of the anchor.
	 * 
	 * @return the onclick of the anchor
	 */
	public String getOnClick() {
		return onClick == null ? "" : onClick;
	}

	/**
	 * Gets the section text
	 * @return the section text, empty if none
	 */
	public String getSectionText() {
		return section == null ? "" : section;
	}

	/**
	 * Gets the style property of the anchor.
	 * 
	 * @return the style of the anchor
	 */
	public String getStyle() {
		return style;
	}

	/**
	 * Gets the target of the anchor.
	 * 
	 * @return the target of the anchor
	 */
	public String getTarget() {
		return target == null ? "" : target;
	}

	/**
	 * Gets a token from the token list
	 * @param tokenList the strings that represents the component anchor
	 * @param i the index into the tokenList
	 * @return the token at index i, null if it doesn't exist
	 */
	private String getToken(ArrayList tokenList, int i) {
		String value = null;
		if (i >= 0 & i < tokenList.size()) {
			value = (String) tokenList.get(i);
		}
		return value;
	}

	/**
	 * Gets the URL of the anchor.
	 * 
	 * @return the URL of the anchor
	 */
	public String getURL() {
		return url == null ? "" : url;
	}

	public boolean isAvailable() {
		return true;
	}

	/**
	 * Is this token a whitespace token?
	 * @param token the token from the HTML string representing the anchor
	 * @return true if token is whitespace
	 */
	private boolean isWhiteSpace(String token) {
		return token.trim().length() == 0;
	}

	/**
	 * Sets the properties of the anchor based upon the HTML string for the anchor element
	 * 
	 * @param anchor the HTML anchor string
	 */
	private void parse(String anchor) {
		ArrayList tokenList = new ArrayList();
		StringTokenizer tokens = new StringTokenizer(anchor, " <>\'\"=", true);
		while (tokens.hasMoreTokens()) {
			String token = tokens.nextToken();
			tokenList.add(token);
		}
		boolean inA = false;
		StringBuffer val = new StringBuffer();
		for (int i=0; i<tokenList.size(); i++) {
			String token = getToken(tokenList, i);
			boolean skip = false;
			if ("<".equals(token)) {
				String e = getToken(tokenList, i+1);
				if ("a".equalsIgnoreCase(e)) { 
					skip = true;
					inA = true;
					}
				else if ("/a".equalsIgnoreCase(e)) { 
					skip = true;
					inA = true;
				}
			} else if (">".equals(token)) {
				if (inA) {
					inA = false;
					skip = true;
				}
			} else if (!inA) {
				// outside the tag: part of the link text, not an attribute
			} else if ("href".equalsIgnoreCase(token)) {
				skip = true;
				i = getAttrValue(tokenList, i, val);
				url = val.toString();
			} else if ("class".equalsIgnoreCase(token)) {
				skip = true;
				i = getAttrValue(tokenList, i, val);
				cssClass = val.toString();
			} else if ("target".equalsIgnoreCase(token)) {
				skip = true;
				i = getAttrValue(tokenList, i, val);
				target = val.toString();
			} else if ("alt".equalsIgnoreCase(token) || "title".equalsIgnoreCase(token)) {
				skip = true;
				i = getAttrValue(tokenList, i, val);
				alternateText = val.toString();
			} else if ("onClick".equalsIgnoreCase(token)) {
				skip = true;
				i = getAttrValue(tokenList, i, val);
				onClick = val.toString();
			}
			if (!skip && !inA) {
				if (text == null) {
					text = token;
				} else {
					text += token;
				}
			}
		}
	}

	/**
	 * Sets the alternate text of the anchor.
	 * 
	 * @param alternateText the alternate text of the anchor
	 */
	public void setAlternateText(String alternateText) {
		this.alternateText = alternateText;
	}

	/**
	 * Sets the CSS class of the anchor.
	 * 
	 * @param cssClass The CSS class of the anchor.
	 */
	public void setCSSClass(String cssClass) {
		this.cssClass = cssClass;
	}

	/**
	 * Sets the id of the anchor.
	 * 
	 * @param the id of the anchor
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Sets the text of the anchor.
	 * 
	 * @param text the text of the anchor
	 */
	public void setLinkText(String text) {
		this.text = text;
	}

	/**
	 * Sets the onclick of the anchor.
	 * 
	 * @param onClick the onclick of the anchor
	 */
	public void setOnClick(String onClick) {
		this.onClick = onClick;
	}

	/**
	 * Sets the section element of the anchor.
	 * 
	 * @param section the section element of the anchor
	 */
	public void setSection(String section) {
		this.section = section;
	}

	/**
	 * Sets the style of the anchor.
	 * 
	 * @param style the style of the anchor
	 */
	public void setStyle(String style) {
		this.style = style;
	}

	/**
	 * Sets the target of the anchor.
	 * 
	 * @param target the target of the anchor
	 */
	public void setTarget(String target) {
		this.target = target;
	}

	/**
	 * Sets the URL of the anchor.
	 * 
	 * @param url the URL of the anchor
	 */
	public void setURL(String url) {
		this.url = url;
	}

	/**
	 * Return the Anchor Element as text. Only the title attribute is made
	 * XML safe; the other attributes and the link text are written as they are.
	 * 
	 * @return An anchor element.
	 */
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		String value = null;

		// <a
		buffer.append("<a");

		// [class = "href class"]
		value = getCSSClass();
		if (value != null && value.length() > 0) {
			buffer.append(" class=\"").append(value).append("\"");
		}

		// [target = "_blank"]
		value = getTarget();
		if (value != null && value.length() > 0) {
			buffer.append(" target=\"").append(value).append("\"");
		}

		// [id = "id"]
		value = getId();
		if (value != null && value.length() > 0) {
			buffer.append(" id=\"").append(value).append("\"");
		}

		// [style = 'style1' ]
		value = getStyle();
		if (value != null && value.length() > 0) {
			buffer.append(" style=\"").append(value).append("\"");
		}

		// [href="url"]
		value = getURL();
		if (value != null && value.length() > 0) {
			buffer.append(" href=\"").append(value).append("\"");
		}

		// [title = "alt"]
		value = getAlternateText();
		if (value != null && value.length() > 0) {
			buffer.append(" title=\"").append(DmhView.toXMLSafeString(value)).append("\"");
		}

		// [ onClick="onClick" ]
		value = getOnClick();
		if (value != null && value.length() > 0) {
			buffer.append(" onClick=\"").append(value).append("\"");
		}

		// >
		buffer.append(">");

		// "text" or <img>
		value = getLinkText();
		if (value != null && value.length() > 0) {
			buffer.append(value);
		}

		// </a>
		buffer.append("</a>");

		return buffer.toString();
	}
}
