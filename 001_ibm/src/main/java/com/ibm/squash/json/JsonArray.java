/*
 * An ordered list of JSON values, filled from text by JsonParser or added through addObject. The
 * typed getters convert elements through ObjectUtils. serialize writes nested arrays and objects
 * recursively into one shared StringWriter. It passes depth+1 on each step down, so pretty output
 * indents one level per step.
 */
package com.ibm.squash.json;

import com.ibm.wsaa.util.ObjectUtils;
import com.ibm.wsaa.util.StringUtils;

import java.io.StringWriter;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Holds JSON array data.
 */
public class JsonArray {
	/**
	 * A LinkedList, so each index-based get or set walks the list, and the time grows with the
	 * index.
	 */
	private List array = new LinkedList();
	
	/**
	 * Constructor
	 */
	public JsonArray(String jsonText) {
		// The text is trimmed before parsing.
		JsonParser.parseArray(this, jsonText.trim());
	}
	
	public JsonArray() {}
	
	public Object getObject(int index) { return array.get(index); }
	public String getString(int index) { return ObjectUtils.toString(array.get(index)); }
	public String getString(int index, String defVal) { return ObjectUtils.toString(array.get(index), defVal); }
	public boolean getBoolean(int index) { return ObjectUtils.toBoolean(array.get(index)); }
	public boolean getBoolean(int index, boolean defVal) { return ObjectUtils.toBoolean(array.get(index), defVal); }
	public int getInt(int index) { return ObjectUtils.toInt(array.get(index)); }
	public int getInt(int index, int defVal) { return ObjectUtils.toInt(array.get(index), defVal); }
	/**
	 * These casts are unchecked; an element of the wrong type throws ClassCastException.
	 */
	public JsonObject getJsonObject(int index) { return (JsonObject) array.get(index); }
	public JsonArray getJsonArray(int index) { return (JsonArray) array.get(index); }

	public Object[] toArray() { return array.toArray(); }
	public String[] toStringArray() { return ObjectUtils.toStringArray(array.toArray()); }
	public boolean[] toBooleanArray() { return ObjectUtils.toBooleanArray(array.toArray()); }
	public int[] toIntArray() { return ObjectUtils.toIntArray(array.toArray()); }
	/**
	 * Throws ArrayStoreException if any element is not a JsonObject.
	 */
	public JsonObject[] toJsonObjectArray() { return (JsonObject[]) array.toArray(new JsonObject[array.size()]); }
	public JsonArray[] toJsonArrayArray() { return (JsonArray[]) array.toArray(new JsonArray[array.size()]); }	

	/**
	 * Replaces an existing slot; an index out of range throws IndexOutOfBoundsException instead of
	 * growing the list.
	 */
	public void setObject(int index, Object o) { array.set(index, o); }
	public void addObject(Object o) { array.add(o); }
	 
	/**
	 * Serializes the array, optionally with quoted non-string values and pretty printed.
	 */
	public void serialize(StringWriter out, boolean useStrictJson, boolean makePretty, int depth) {
		out.write("[");
		Iterator i;
		Object o;
		for(i = array.iterator(); i.hasNext(); ) {
			if (makePretty) indent(out, depth + 1);
			o = i.next();
			if (o instanceof JsonArray) ((JsonArray)o).serialize(out, useStrictJson, makePretty, (depth + 1));
			else if (o instanceof JsonObject) ((JsonObject)o).serialize(out, useStrictJson, makePretty, (depth + 1));
			else if (o instanceof String) out.write('"' + StringUtils.escapeDoubleQuotes((String)o) + '"');
			else if (o == null) out.write("null");
			else out.write((useStrictJson ? "\"" : "") + o + (useStrictJson ? "\"" : ""));
			// A separator is written only between elements, so an empty array gives "[]" when not
			// pretty-printed.
			if (i.hasNext()) out.write(", ");
		}
		// The closing bracket is placed at the array's own depth, one level less than its
		// elements.
		if (makePretty) indent(out, depth);
		out.write("]");
	}
	
	/**
	 * Writes a newline and three spaces per indent level, used to indent pretty printed JSON data.
	 */
	protected void indent(StringWriter out, int indent) {
		out.write("\n");
		for(int i=0;i<indent;i++) out.write("   ");
	}
}
