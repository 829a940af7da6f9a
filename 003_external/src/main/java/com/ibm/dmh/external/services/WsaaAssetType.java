package com.ibm.dmh.external.services;

import com.ibm.dmh.WsaaExternalConfig;

/**
 * Holds a name and a description. Attribute and relationship names are looked up from
 * WsaaExternalConfig by name, unless set (as over SOAP).
 */
public class WsaaAssetType {

	static final String copyright =
		"Licensed Material - Property of Examplesoft"	+ "\n" +
		"5655-D92"	+ "\n" +
		"(C) Copyright Examplesoft 2004" + "\n" +
		"The source code for this program is not published or otherwise" + "\n" +
		"divested of its trade secrets, irrespective of what has been" + "\n" +
		"deposited with the U.S. Copyright Office.";



	
	/**
	 * The associated WsaaAssetType's. 
	 */
	private static WsaaAssetType[] wsaaAssetTypes = null;



	
	/**
	 * The name of this type
	 * @see #getName()
	 */
	protected String name = null;



	/**
	 * description of the type
	 * @see #getDescription()
	 */
	protected String description = null;

	protected String[] attributeNames = null, relationshipNames = null;


	
	/**
	 * Default constructor
	 */
	public WsaaAssetType()
	{
		super();
	}
	
	
	
	
	/**
	 * WsaaAssetType constructor that sets the assetType name.
	 */
	public WsaaAssetType (String typeName) {
		this();
		setName(typeName);
	}





	/**
	 * Returns the value of the '<em><b>name</b></em>' attribute.
	 * @return the value of the '<em>name</em>' attribute.
	 * @see #setName(String)
	 */
	public String getName() {
		return name;
	}




	/**
	 * Sets the value of the '{@link WsaaAssetType#getName <em>name</em>}' attribute.
	 * @param newName the new value of the '<em>name</em>' attribute.
	 * @see #getName()
	 */
	public void setName(String newName) {
		this.name = newName;
	}



   /**
    * WsaaAssetType Description
	*/
    public String getDescription() {
        return description;
    }
    
    
    public void setDescription(String newDescription) {
    	description = newDescription;
    }
    
    
    
    
    public String[] getAttributeNames()
    {
    	// The names set (as a SOAP client receives them from the server), else the configured
    	// ones of the name at call time.
    	return attributeNames != null ? attributeNames : WsaaExternalConfig.getAttributeNamesForAssetType(getName());
    }
    
    
    public void setAttributeNames(String[] names)
    {
    	attributeNames = names;
    }
    
    
    public String[] getRelationshipNames()
    {
    	return relationshipNames != null ? relationshipNames : WsaaExternalConfig.getRelationshipNamesForAssetType(getName());
    }
    
    
    public void setRelationshipNames(String[] names)
    {
    	relationshipNames = names;
    }
    

    public String toString() {
    	StringBuffer result =
    		new StringBuffer(super.toString() + "\n");
    					
	    result.append(" WsaaAssetType name: ");
	    result.append(name + "\n");
		
		result.append("        description: ");
		result.append(description + "\n");
		
		String[] attributes = getAttributeNames();
		
		result.append("         attributes:  \n");
    	// A null array from the config lookup prints an empty list instead of failing.
    	for (int i=0; attributes != null && i < attributes.length; i++)
    		result.append("                     " + attributes[i] + "\n");
		
		String[] relations = getRelationshipNames();
		
		result.append("      relationships:  \n");
    	for (int i=0; relations != null && i < relations.length; i++)
    		result.append("                     " + relations[i] + "\n");

	    return result.toString();
	}
	
	
	
	
	
	// static context support for the statically cached getXXXX operations.
	
	
	
	/**
	 * Get the WsaaAssetType's currently cached
	 */
	public static WsaaAssetType[] getWsaaAssetTypes()
	{
		return wsaaAssetTypes;
	}
	
	
	
	
	/**
	 * Set the WsaaAssetType's.
	 */
	public static void setWsaaAssetTypes(WsaaAssetType[] aTypes)
	{
		wsaaAssetTypes = aTypes;
	}
	
	
	
	
	/**
	 * Given a valid assetType name return the matching WsaaAssetType, or null.
	 */
	public static WsaaAssetType getAssetTypeByName(String typeName)
	{
		// Find the WsaaAssetType for this string
		WsaaAssetType assetType = null;
		
		// Requires setWsaaAssetTypes to have been called with a non-null array whose entries all
		// have non-null names. Otherwise this loop throws NullPointerException. Matching is exact
		// and case-sensitive, and the first match wins.
		for (int i=0; i < wsaaAssetTypes.length; i++)
		{
			if (wsaaAssetTypes[i].getName().equals(typeName))
			{
				assetType = wsaaAssetTypes[i];
				break;
			}
		}
		
		return assetType;
	
	}


} // WsaaAssetType
