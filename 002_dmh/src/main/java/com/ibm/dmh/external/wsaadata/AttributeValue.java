package com.ibm.dmh.external.wsaadata;

/**
 * A name/value pair of an Asset's attribute.
 */
public class AttributeValue {

	private String name ;
	private String value ;

	/**
	 * Create an AttributeValue.  clients can use com.ibm.dmh.external.wsaadata.WsaaDataFactory to create one.
	 */
	protected AttributeValue () {
	}

	public String getName () {
		return name ;
	}

	public void setName (String name) {
		this.name = name ;
	}

	public String getValue () {
		return value ;
	}

	public void setValue (String value) {
		this.value = value ;
	}
}
