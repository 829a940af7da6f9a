/*
 * Carries one attribute name and value of a WsaaAsset through the web service. The no-argument
 * constructor leaves both null for the setters to fill, and the other constructor sets both
 * through the setters.
 */
package com.ibm.dmh.external.services;

/**
 * One attribute name/value pair of a WsaaAsset.
 */
public class WsaaAssetAttributeValue {

	protected String name = null;

	protected String value = null;

	public WsaaAssetAttributeValue()
	{
		super();
	}

	public WsaaAssetAttributeValue(String newName, String newValue)
	{
		setName(newName);
		setValue(newValue);
	}

	public String getName() {
		return name;
	}

	public void setName(String newName) {
		this.name = newName;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String newValue) {
		this.value = newValue;
	}

} // WsaaAssetAttributeValue
