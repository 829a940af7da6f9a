package com.ibm.dmh.external.services;

/**
 * Identifies an asset by id and type name, both stored trimmed. The description is carried along
 * but plays no part in equality.
 */
public class WsaaAssetKey implements Cloneable {
	static final String copyright =
		"Licensed Material - Property of Examplesoft"	+ "\n" +
		"5655-D92"	+ "\n" +
		"(C) Copyright Examplesoft 2004" + "\n" +
		"The source code for this program is not published or otherwise" + "\n" +
		"divested of its trade secrets, irrespective of what has been" + "\n" +
		"deposited with the U.S. Copyright Office.";

	



	/**
	 * Id of the asset
	 */
	protected String id = null;



	/**
	 * typeName of the asset
	 */
	protected String typeName = null;



	/**
	 * Create an empty key to an asset
	 */
	public WsaaAssetKey()
	{
		super();
	}


	
	public WsaaAssetKey (String newId, String newTypeName)
	{
		setId(newId);
		setTypeName(newTypeName);
	}
	
	
	
    /**
     * Returns the value of the '<em><b>Id</b></em>' attribute.
     * @return the value of the '<em>Id</em>' attribute.
     * @see #setId(String)
     */
    public String getId() {
        return id;
    }

    /**
     * Sets the value of the '{@link WsaaAssetKey#getId <em>Id</em>}' attribute, trimmed.
     * @param newId the new value of the '<em>Id</em>' attribute.
     * @see #getId()
     */
    public void setId(String newId) {
        // Because of the trim, " A " and "A" give equal keys. A null id stays null.
        this.id = newId;
        if (id != null)
        	id = id.trim();
    }



    /**
     * Returns the value of the '<em><b>Type Name</b></em>' attribute.
     * @return the value of the '<em>Type Name</em>' attribute.
     * @see #setTypeName(String)
     */
    public String getTypeName() {
        return typeName;
    }

    /**
     * Sets the value of the '{@link WsaaAssetKey#getTypeName <em>Type Name</em>}' attribute, trimmed.
     * @param newTypeName the new value of the '<em>Type Name</em>' attribute.
     * @see #getTypeName()
     */
    public void setTypeName(String newTypeName) {
        this.typeName = newTypeName;
        if (typeName != null)
        	typeName = typeName.trim();
    }



    public String toString() {
        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (id: ");
        result.append(id);
        result.append(", typeName: ");
        result.append(typeName);
        result.append(')');
        return result.toString();
    }
    
    public Object clone() {
    	WsaaAssetKey newKey = new WsaaAssetKey();
    	newKey.setId(this.getId());
    	newKey.setTypeName(this.getTypeName());
    	// Copying goes through the setters, so id and type name pass the trim again. That leaves
    	// them unchanged, since they are already trimmed. The description is copied as is.
    	newKey.setDescription(this.getDescription());
    	return newKey;
    }



	/**
	 * Keys are equal when id and type name match; the description is ignored.
	 */
	public boolean equals(Object arg) {
		boolean eqals = true;
		
		if (!(arg instanceof WsaaAssetKey))
			return false;
			
		WsaaAssetKey newKey = (WsaaAssetKey) arg;
		
		// Comparison is case-sensitive. A null id equals only another null id.
		if (!stringsEqual(getId(), newKey.getId()))
			return false;
		
		if (!stringsEqual(getTypeName(), newKey.getTypeName()))
			return false;
			
		return eqals;
	}


	/**
	 * Hash code built from id and type name, consistent with equals.
	 */
	public int hashCode() {
		int hash = (getId() == null) ? 0 : getId().hashCode();
		hash = 31 * hash + ((getTypeName() == null) ? 0 : getTypeName().hashCode());
		return hash;
	}


	
	
	/**
	 * Null-safe comparison: two nulls are equal, and a null never equals a non-null in either
	 * order.
	 */
	private boolean stringsEqual(String first, String second) {
		
		if (first != null && ! first.equals(second))
			return false;
			
		if (first == null && second != null)
			return false;
			
		return true;
	}
	




	/**
	 * Description of the asset
	 */
	protected String description = null;



    /**
     * Returns the value of the '<em><b>Description</b></em>' attribute.
     * @return the value of the '<em>Description</em>' attribute.
     * @see #setDescription(String)
     */
    public String getDescription() {
        return description;
    }

    /**
     * Sets the value of the '{@link WsaaAssetKey#getDescription <em>Description</em>}' attribute.
     * @param newDescription the new value of the '<em>Description</em>' attribute.
     * @see #getDescription()
     */
    public void setDescription(String newDescription) {
        this.description = newDescription;
    }


} // WsaaAssetKey
