package com.ibm.dmh.external.services;

import java.util.HashMap;
import java.util.Iterator;

/**
 * An asset pairs a key with a map of attribute names to string values. The map stays null until a
 * value is set or the map is first read through getAttributeValuesMap.
 */
public class WsaaAsset {
	static final String copyright =
		"Licensed Material - Property of Examplesoft"	+ "\n" +
		"5655-D92"	+ "\n" +
		"(C) Copyright Examplesoft 2004" + "\n" +
		"The source code for this program is not published or otherwise" + "\n" +
		"divested of its trade secrets, irrespective of what has been" + "\n" +
		"deposited with the U.S. Copyright Office.";

	
	
	/**
	 * Create a WsaaAsset with the given key.
	 */
	public WsaaAsset(WsaaAssetKey assetKey)
	{
		setKey(assetKey);
	}
	
	

	/**
	 * The default value of the '{@link #getAttributeValuesMap() <em>Attribute Values Map</em>}' attribute.
	 * @see #getAttributeValuesMap()
	 */
	protected final static HashMap ATTRIBUTEMAP_VALUES_EDEFAULT = null;



	/**
	 * The attribute values name/value pairs.
	 * @see #getAttributeValuesMap()
	 */
	protected HashMap attributeValuesMap = ATTRIBUTEMAP_VALUES_EDEFAULT;



	/**
	 * Key of this asset
	 */
	protected WsaaAssetKey key = null;
	
	

	/**
	 * Create an empty WsaaAsset
	 */
	public WsaaAsset()
	{
		super();
	}

    /**
     * Returns the value of the '<em><b>Attribute Values</b></em>' attribute array;
     * null if there are no attribute values.
     */
    public WsaaAssetAttributeValue[] getAttributeValues()
    {
    	// Return the array from the map
    	WsaaAssetAttributeValue[] attributesValues = null;
    	
    	// getAttributeValuesMap creates the map when it is missing, so the field used below is
    	// never null. An empty map gives null, not an empty array.
    	if (getAttributeValuesMap().size() > 0)
    	{
	    	attributesValues = new WsaaAssetAttributeValue[attributeValuesMap.size()];
	    	int i = 0;
	    	// Array order follows the HashMap iteration order, which is unspecified and may differ
	    	// between calls after changes.
	    	Iterator iter = attributeValuesMap.keySet().iterator();
	    	while (iter.hasNext())
	    	{
	    		String key = (String) iter.next();
	    		String value = (String) attributeValuesMap.get(key);
	    		attributesValues[i] = new WsaaAssetAttributeValue(key, value);
	    		i++;
	    	}
	
	        return attributesValues;
	    }
    	else
    	{
    		return attributesValues;
    	}

    }

	/**
	 * Returns the value of the '<em><b>Attribute Values Map</b></em>' attribute map.
	 * @return the value of the '<em>Attribute Values Map</em>' attribute map.
	 */
	protected HashMap getAttributeValuesMap() {
		if (attributeValuesMap == null) {
			attributeValuesMap = new HashMap();
		}
		
		return attributeValuesMap;
	}



	
	/**
	 * Replaces the attribute values map.
	 * @param newAttributeValues
	 */
	protected void setAttributeValuesMap(HashMap newAttributeValues) {
		attributeValuesMap = newAttributeValues;
	}
    
    
    
    /**
     * Returns the value of the '<em><b>Key</b></em>' class.
     * @return the value of the '<em>Key</em>' class.
     */
    public WsaaAssetKey getKey() {
        return key;
    }

    /**
     * Sets the value of the '{@link WsaaAsset#getKey <em>Key</em>}' class.
     */
    public void setKey(WsaaAssetKey newKey) {
        this.key = newKey;
    }




	public String getAttributeValue(String attributeName)
	{
		// Reading does not create the map. An asset with no values returns null for every name.
		if (attributeValuesMap == null)
			return null;
		
		return (String) attributeValuesMap.get(attributeName);
	}
	
	
	
	/**
	 * Stores an attribute value; null becomes an empty string and
	 * substitute (0x1A) characters are replaced by blanks.
	 */
	public void setAttributeValue(String pName, String pValue)
	{
		char c = 26;
		if (pValue == null)
			pValue = "";
		// The value is never null here, so stored values are never null.
		pValue = pValue.replace(c,' ');
		if (attributeValuesMap == null)
			attributeValuesMap = new HashMap();
		// Setting an existing name overwrites its value.
		attributeValuesMap.put(pName, pValue);
	}
	

	    
   /**
    * @return a string representation of the value of this object.
    */
    public String toString() {
        // Only the map is printed; the key is left out.
        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (attributeValuesMap: ");
        result.append(attributeValuesMap);
        result.append(')');
        return result.toString();
    }

} // WsaaAsset
