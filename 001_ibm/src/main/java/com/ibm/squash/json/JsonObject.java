/*
 * A JSON object keyed by strings and backed by an OrderedMap. Values come from JsonParser or
 * setObject and are read through the same ObjectUtils conversions that JsonArray uses. serialize
 * works like JsonArray's: it recurses into nested values with depth+1 and writes each entry as
 * name:value.
 */
package com.ibm.squash.json;

import com.ibm.wsaa.util.ObjectUtils;
import com.ibm.wsaa.util.OrderedMap;
import com.ibm.wsaa.util.StringUtils;

import java.io.StringWriter;
import java.util.Iterator;
import java.util.Map;

/**
 * Holds JSON object data.
 */
public class JsonObject {
	private OrderedMap attrs = new OrderedMap();
	
	/**
	 * Constructor
	 */
	public JsonObject() {}	
	/**
	 * The text is trimmed before being parsed into this object.
	 */
	public JsonObject(String jsonText) { JsonParser.parseObject(this, jsonText.trim()); }
	
	public Object getObject(String attr) { return attrs.get(attr); }
	public String getString(String attr) { return ObjectUtils.toString(attrs.get(attr)); }
	public String getString(String attr, String defVal) { return ObjectUtils.toString(attrs.get(attr), defVal); }
	public int getInt(String attr) { return ObjectUtils.toInt(attrs.get(attr)); }
	public int getInt(String attr, int defVal) { return ObjectUtils.toInt(attrs.get(attr), defVal); }
	public boolean getBoolean(String attr) { return ObjectUtils.toBoolean(attrs.get(attr)); }
	public boolean getBoolean(String attr, boolean defVal) { return ObjectUtils.toBoolean(attrs.get(attr), defVal); }
	/**
	 * These casts are unchecked; a value of the wrong type throws ClassCastException, and a
	 * missing key returns null.
	 */
	public JsonObject getJsonObject(String attr) { return (JsonObject) getObject(attr); }
	public JsonArray getJsonArray(String attr) { return (JsonArray) getObject(attr); }

	/**
	 * Setting a key that already exists replaces its value.
	 */
	public void setObject(String attr, Object o) { attrs.put(attr, o); }
	
	/**
	 * Returns the backing map itself, so changes made through it change this object.
	 */
	public Map toMap() { return attrs; }
	  
	/**
	 * Serializes the object, optionally with quoted non-string values and pretty printed.
	 */
	protected void serialize(StringWriter out, boolean useStrictJson, boolean makePretty, int depth) {
		out.write("{");
		Iterator i;
		for(i = attrs.keySet().iterator(); i.hasNext(); ) {
			if (makePretty) indent(out, depth + 1);
			// Attr name
			String attr = (String)i.next();
			// Keys are written unquoted and unescaped, even in strict mode, for example {a:"x",
			// n:5}.
			out.write(attr + ":");
			// Attr value
			Object o = attrs.get(attr);
			if (o instanceof JsonArray) ((JsonArray)o).serialize(out, useStrictJson, makePretty, (depth + 1));
			else if (o instanceof JsonObject) ((JsonObject)o).serialize(out, useStrictJson, makePretty, (depth + 1));
			else if (o instanceof String) out.write('"' + StringUtils.escapeDoubleQuotes((String)o) + '"');
			else if (o == null) out.write("null");
			else {
				String arg = o.toString();
				// In strict mode, a non-string scalar is wrapped in quotes, so n:5 becomes n:"5".
				if (useStrictJson) arg = '"'+arg+'"';				
				out.write(arg);
			}
			if (i.hasNext()) out.write(", ");
		}
		// The closing brace is aligned to the object's own depth; an empty object gives "{}" when
		// not pretty-printed.
		if (makePretty) indent(out, depth);
		out.write("}");
	}
	
	/**
	 * Writes a newline and three spaces per indent level, used to indent pretty printed JSON data.
	 */
	protected void indent(StringWriter out, int indent) {
		out.write("\n");
		for(int i=0;i<indent;i++) out.write("   ");
	}
}
