package com.ibm.dmh.external.wsaadata;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A class used to represent the assets used by the WS AA APIs.
 */
public class Asset {

	/**
	 * Copyright Statement
	 */
	public final static String COPY_RIGHT = "  Licensed Materials - Property of IBM, 5724-L44, " +
		"\u00a9 Copyright IBM Corp. 2007, 2008. All rights reserved.  US Government Users Restricted Rights - " +
		"Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp." ; //$NON-NLS-1$

	/**
	 * attributeValues and relationships start null and are created on first use by their getters.
	 * Code in this class reaches them only through those getters, so it never sees null.
	 */
	private String type ;
	private String id ;
	private List<AttributeValue> attributeValues ;
	private List<Relationship> relationships ;
	/**
	 * Only a flag kept for callers; this class neither sets nor checks it outside the two
	 * accessors.
	 */
	private boolean attributesSet ;

	/**
	 * Create an Asset.  clients can use com.ibm.dmh.external.wsaadata.WsaaDataFactory to create an Asset.
	 */
	protected Asset () {
		
	}
	
	/**
	 * Get the type of Asset.
	 * 
	 * @return The type of Asset (for example: "File", "Program", "Container", "DataElement", "Asset")
	 */
	public String getType () {
		return type ;
	}
	
	/**
	 * Set the type of Asset.
	 * 
	 * @param type The type of Asset (for example: "File", "Program", "Container", "DataElement", "Asset")
	 */
	public void setType (String type) {
		this.type = type ;
	}
	
	/**
	 * Get the values for the attributes of the asset.  If an attribute is set using setAttributeValue(),
	 * or if getAttributeValue() or setAllAttributeValues is called, the values for attributes are returned
	 * in this list.
	 * 
	 * @return A list of AttributeValues for the attributes of the asset.
	 */
	public List<AttributeValue> getAttributeValues () {
		// The same list instance is returned on every later call, so callers can add to or clear
		// it directly and the asset sees the change.
		if (attributeValues == null)
			attributeValues = new ArrayList<AttributeValue> () ;
		
		return attributeValues ;
	}
	
	/**
	 * Get a list of the relationships for the Asset.  If the getRelatedAssets() method is called, for example,
	 * the assets related to the relationship specified are created and returned in this list.
	 * 
	 * @return A list of Relationships for the Asset.
	 */
	public List<Relationship> getRelationships () {
		if (relationships == null)
			relationships = new ArrayList<Relationship> () ;
		return relationships ;
	}
	
	/**
	 * Get the "identity" for the Asset.
	 * 
	 * @return The ID for the Asset
	 */
	public String getId () {
		return id ;
	}
	
	/**
	 * Set the ID for the Asset.
	 * 
	 * @param id The ID for the Asset.
	 */
	public void setId (String id) {
		this.id = id ;
	}

	/**
	 * Get whether or not all attribute values have been set for this Asset
	 * 
	 * @return True if all attribute values have been set for this asset, False otherwise.
	 */
	public boolean getAttributesSet () {
		return attributesSet ;
	}
	
	/**
	 * Set whether or not all attribute values have been set for this Asset
	 * 
	 * @param value True if all attribute values have been set for this asset, False otherwise.
	 */
	public void setAttributesSet (boolean value) {
		attributesSet = value ;
	}
	
	/**
	 * Set the Attribute value for the attribute specified.  If a value already exists for the attribute,
	 * it is replaced with the new value.
	 * 
	 * @param name The name of the attribute
	 * @param value The new value for the attribute
	 */
	public void setAttributeValue (String name, String value) {
		// Names match ignoring case, so "Name" and "NAME" share one entry. Only the first match in
		// list order is updated; a name with no match is appended at the end.
		Iterator iter = getAttributeValues().iterator();
		while(iter.hasNext()) {
			AttributeValue av = (AttributeValue)iter.next();
			if(av.getName().equalsIgnoreCase(name)) {
				 av.setValue(value);
				 return;
			}
		}
		// New entries come from the shared factory rather than a constructor call.
		AttributeValue attValue = WsaaDataFactory.instance().createAttributeValue();
		attValue.setName(name);
		attValue.setValue(value);
		getAttributeValues().add(attValue);
	}
	

}
