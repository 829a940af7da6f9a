/*
 * An HTML token: a kind code, the raw text and optional name–value arguments kept in a Properties
 * that is created lazily. getTypeName turns the code into a label. getEntityString turns a few
 * entity spellings into characters, and toString joins all three parts into multi-line text.
 */
package com.ibm.assetlocator.analyzer.html;

import java.util.Enumeration;
import java.util.Properties;

/**
 * This class represents an HTML token
 */
public class HTMLToken {

	/**
	 * getTypeName reports any value outside 0 to 6 as "UNDEFINED".
	 */
	public static final int TAG = 0;
	public static final int DECL = 1;
	public static final int COMMENT_TAG = 2;
	public static final int WORD = 3;
	public static final int ENTITY = 4;
	public static final int PUNCT = 5;
	public static final int SPACE = 6;
	public static final int UNDEFINED = -1;

	private int tokenType = UNDEFINED;
	protected Properties arguments = null;
	private String contents = null;

	public HTMLToken() {
	}

	public HTMLToken(int tokenType) {
		this();
		this.tokenType = tokenType;
	}

	public void setType(int tokenType) {
		this.tokenType = tokenType;
	}

	public int getType() {
		return tokenType;
	}

	public String getTypeName() {
		switch (tokenType) {
			case TAG :{
				return "TAG";
			}
			case DECL :{
				return "DECL";
			}
			case COMMENT_TAG :{
				return "COMMENT_TAG";
			}
			case WORD :{
				return "WORD";
			}
			case ENTITY :{
				return "ENTITY";
			}
			case PUNCT :{
				return "PUNCT";
			}
			case SPACE :{
				return "SPACE";
			}
			default : {
				return "UNDEFINED";
			}
		}
	}

	/**
	 * The Properties is created on the first call even when the pair is rejected, so hasArguments
	 * becomes true after any call. Pairs with a null name or value are skipped.
	 */
	public void addArgument(String argName, String argValue) {
		if (arguments == null) {
			arguments = new Properties();
		}
		if ((argName != null) && (argValue != null)) {
			arguments.put(argName, argValue);
		}
	}

	/**
	 * Returns null if no argument was ever stored or if the name is absent.
	 */
	public String getArgument(String argName) {
		if (arguments == null) {
			return null;
		} else {
			return arguments.getProperty(argName);
		}
	}

	public void setContents(String contents) {
		this.contents = contents;
	}

	public String getContents() {
		return contents;
	}

	/**
	 * Matches entities without the trailing semicolon: "&lt" gives "<". Numeric and other entities
	 * give an empty string; non-ENTITY tokens give null.
	 */
	public String getEntityString() {
		if (tokenType != ENTITY) {
			return null;
		} else {
			if (contents == null) {
				return null;
			}
			// Matching is exact and case-sensitive. "&LT", or "&lt;" with its semicolon, falls
			// through to an empty string.
			if (contents.equals("&lt")) {
				return "<";
			} else if (contents.equals("&gt")) {
				return ">";
			} else if (contents.equals("&amp")) {
				return "&";
			} else if (contents.equals("&quot")) {
				return "\"";
			} else if (contents.equals("&nbsp")) {
				return " ";
			} else if (contents.startsWith("&#")) {
				return "";
			} else if (contents.startsWith("&")) {
				return "";
			} else {
				return "";
			}
		}
	}

	public boolean hasArguments() {
		return arguments != null;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("token type : " + getTypeName() + "\n");
		sb.append("token contents : " + contents + "\n");
		if (tokenType == ENTITY) {
			sb.append("token entity char " + getEntityString() + "\n");
		}
		// True after any addArgument call, even one that stored nothing, in which case only the
		// header line is appended.
		if (hasArguments()) {
			sb.append("token arguments :\n");
			Enumeration e = arguments.propertyNames();
			while (e.hasMoreElements()) {
				String key = (String) e.nextElement();
				sb.append(
					key + " = " + arguments.getProperty(key).toString() + "\n");
			}
		}
		return sb.toString();
	}

}
