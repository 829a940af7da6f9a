/*
 * Abstract base for an HTML form field that holds the common tag attributes (id, class, name,
 * disabled/readonly flags, event handlers, width) plus a map of any other attributes. toString
 * turns them into one attribute string, and getAutoLabel builds a matching LABEL tag. Both depend
 * on getId, which falls back to the field name.
 */
package com.ibm.dmh.uiview;

import com.ibm.wsaa.util.StringUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

abstract public class DmhViewField {
	static final String copyright =
		"Licensed Material - Property of IBM\n"
			+ "5655-D92\n"
			+ "(C) Copyright IBM Corp. 2000, 2001\n"
			+ "The source code for this program is not published or otherwise\n"
			+ "divested of its trade secrets, irrespective of what has been\n"
			+ "deposited with the U.S. Copyright Office.";

	private String cssClass = "";
	private String id = null;
	private boolean isAutoLabel = false;
	private boolean isDisabled = false;
	private boolean isReadonly = false;
	private String label = null;
	private String name = null;
	private String onChange = null;
	private String onClick = null;
	private String onKeyPress = null;
	/**
	 * -1 means no STYLE width is written; -2 (set by setWidthAuto) means "width: auto".
	 */
	private int width = -1; //STYLE width not used if not set

	private Map properties = new HashMap();

	public DmhViewField() {
		super();
	}

	/**
	 * Set generic properties for any html tag
	 */

	public void setProperty(String name, String value) {
		// A null value removes the key, so the map never holds a null value and toString writes
		// only attributes that were set.
		if (value != null)
			properties.put(name, value);
		else
			properties.remove(name);
	}

	public void setAllowAutoFocus(boolean isFocusAllowed) {
		// Allowing focus removes the isNoFocus attribute; refusing it adds isNoFocus="true" to the
		// rendered attributes.
		if (isFocusAllowed)
			setProperty("isNoFocus", null);
		else
			setProperty("isNoFocus", "true");
	}

	public String getCSSClass() {
		return cssClass;
	}

	/**
	 * Returns the id, falling back to (and keeping) the name when no id is set.
	 */
	public String getId() {
		String idd = id;
		// A null or empty id is overwritten with the current name and stored, so later calls keep
		// that value even if setName is called afterwards.
		if (id == null || id.length() == 0)
			id = getName();
		return id;

	}

	/**
	 * if auto-generate is on then return the contents of <label> tag
	 */
	public String getAutoLabel() {
		StringBuffer buffer = new StringBuffer();
		// Returns an empty string unless auto-label is on and the label is non-empty; the for
		// attribute uses getId, so it matches the id that toString writes.
		if (isAutoLabel()
			&& getLabel() != null
			&& getLabel().length() > 0) {
			buffer.append("<LABEL for=\"");
			buffer.append(getId());
			buffer.append("\">");
			buffer.append(getLabel());
			buffer.append("</LABEL>");
		}
		return buffer.toString();
	}
	public java.lang.String getLabel() {
		return label;
	}
	public java.lang.String getName() {
		return name;
	}
	public java.lang.String getOnChange() {
		return onChange;
	}
	public java.lang.String getOnClick() {
		return onClick;
	}
	public java.lang.String getOnKeyPress() {
		return onKeyPress;
	}
	public int getWidth() {
		return width;
	}
	public boolean isAutoLabel() {
		return isAutoLabel;
	}
	public boolean isDisabled() {
		return isDisabled;
	}
	public boolean isReadonly() {
		return isReadonly;
	}
	public void setAutoLabel(boolean b) {
		isAutoLabel = b;
	}
	public void setCSSClass(String cssClass) {
		this.cssClass = cssClass;
	}
	public void setDisabled(boolean b) {
		isDisabled = b;
	}
	public void setReadonly(boolean b) {
		isReadonly = b;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setLabel(String string) {
		label = string;
	}
	public void setName(String newName) {
		name = newName;
	}
	public void setOnChange(String newOnChange) {
		onChange = newOnChange;
	}
	public void setOnClick(String newOnClick) {
		onClick = newOnClick;
	}
	public void setOnKeyPress(String string) {
		onKeyPress = string;
	}
	public void setWidth(int newWidth) {
		width = newWidth;
	}

	/**
	 * Set width to auto
	 */
	public void setWidthAuto() {
		// -2 is the sentinel that toString turns into STYLE="width: auto;".
		setWidth(-2); 
	}

	public String toString() {
		// Each attribute starts with a space so the result can follow a tag name directly; the
		// first getId call here may copy the name into id.
		StringBuffer buffer = new StringBuffer();
		if (getId() != null && getId().length() > 0)
			buffer.append(" id=\"").append(getId()).append("\"");
		if (getCSSClass() != null && getCSSClass().length() > 0)
			buffer.append(" class=\"").append(getCSSClass()).append(
				"\"");
		if (getName() != null && getName().length() > 0)
			buffer.append(" name=\"").append(getName()).append("\"");
		if (isDisabled())
			buffer.append(" disabled");
		if (isReadonly())
			buffer.append(" readonly");
		if (getOnKeyPress() != null)
			buffer.append(" onKeyPress=\"").append(
				getOnKeyPress()).append(
				"\"");
		if (getOnChange() != null)
			buffer.append(" onChange=\"").append(getOnChange()).append(
				"\"");
		if (getOnClick() != null)
			buffer.append(" onClick=\"").append(getOnClick()).append(
				"\"");
		// For example, -2 gives STYLE="width: auto;", -1 writes nothing, and 120 gives
		// STYLE="width:120;".
		if (getWidth() == -2)
			buffer.append(" STYLE=\"width: auto;\"");
		else if (getWidth() != -1)
			buffer.append(" STYLE=\"width:").append(getWidth()).append(
				";\"");
		// HashMap iteration order is unspecified, so generic properties may be written in any
		// order.
		Iterator i = properties.keySet().iterator();
		while (i.hasNext()) {
			String key = (String) i.next();
			String value = (String) properties.get(key);
			buffer.append(" ");
			buffer.append(key).append("=");
			// Double quotes in property values become &quot; so each value stays inside its quoted
			// attribute.
			value =
				StringUtils.replace(
					value,
					"\"",
					"&quot;");
			buffer.append("\"").append(value).append("\"");
		}
		return buffer.toString();

	}
}
