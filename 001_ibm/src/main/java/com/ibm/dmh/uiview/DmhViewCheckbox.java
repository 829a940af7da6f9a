package com.ibm.dmh.uiview;

public class DmhViewCheckbox extends DmhViewField {
	
	/**
	 * @see #getOnClick()
	 */
	private String onClick = null;

	/**
	 * @see #isChecked()
	 */
	private boolean isChecked = false;
	
	/**
	 *@see #getValue()
	 */
	private String value = null;
	
	/**
	 * The HTML input type written by this object's
	 * toString() method.
	 */
	protected String type = "checkbox";
	
	/**
	 * Constructs a new DmhViewCheckbox instance.
	 */
	public DmhViewCheckbox() {
		super();
		// checkboxes always render their label
		// on the same line
		setAutoLabel(true);
	}
	
	/**
	 * Constructs a new DmhViewCheckbox instance with the specified name.
	 *
	 * @param	name	Name of this field.
	 */
	public DmhViewCheckbox(String name) {
		this();
		setName(name);
	}

	/**
	 * Constructs a new DmhViewCheckbox instance.
	 *
	 * @param	name		Name of this field.
	 * @param	isChecked		Initial state for {@link DmhViewCheckbox#isChecked() isChecked()}
	 */
	public DmhViewCheckbox(String name, boolean isChecked) {
		this(name);
		setChecked(isChecked);
	}
	
	/**
	 * Returns the "onClick" attribute.
	 * @return java.lang.String
	 */
	public String getOnClick() {
		return onClick;
	}

	/**
	 * Sets the "onClick" attribute.
	 * @param onClick java.lang.String
	 */
	public void setOnClick(String onClick) {
		this.onClick = onClick;
	}

	/**
	 * @see #isChecked
	 * @return boolean
	 */
	public boolean isChecked() {
		return isChecked;
	}
	
	/**
	 * Set true if this checkbox should be checked, otherwise set
	 * false.
	 * @see #isChecked
	 * @param b state to whether this should be checked or not.
	 */
	public void setChecked(boolean b) {
		isChecked = b;
	}

	/**
	 * Render the HTML field.
	 * @return the HTMLField. Never null.
	 */
	public String toString () {
		StringBuffer buffer = new StringBuffer();
		
		buffer.append("<INPUT type=\"").append(type).append("\"");	
		buffer.append(super.toString());

		if (getValue()!=null && getValue().length()>0) {
			buffer.append(" value=\"").append(getValue()).append("\"");
		}

		if (isChecked) {
			buffer.append (" checked");
		}

		buffer.append ("/>");
		
		buffer.append(getAutoLabel());
		
		return buffer.toString();
	}
	
	/**
	 * @return The value of the checkbox.
	 */
	public String getValue() {
		return value;
	}

	/**
	 * @param value The value of the checkbox.
	 */
	public void setValue(String value) {
		this.value = value;
	}

}
