package com.ibm.dmh.dataobj;

import com.ibm.dmh.model2.ObjectType;

/**
 * Common contract for repository assets and links. Implementations must override equals, and keep
 * hashCode consistent with it, because two instances are equal when they stand for the same assets
 * or links or share a version id. Identity does not decide equality. getAttributeValue separates
 * an unknown attribute name, which throws, from a known attribute with no maintained value, which
 * returns null.
 */
public interface DmhDataObject
{
    /**
     * Copyright text.
     */
    public static final String copyright =
	"Licensed Material - Property of Example Software\n" +
	"5655-D92\n" +
	"(C) Copyright Example Software 2004\n" +
	"The source code for this program is not published or otherwise\n" +
	"divested of its trade secrets, irrespective of what has been\n" +
	"deposited with the U.S. Copyright Office.";

    /**
     * Implements <code>equals</code> with <code>DmhDataObject</code> semantics.  
     * <p>
     * Two data objects are equal if they represent the same A/L assets or links, or
     * have the same <i>versionId</i>.
     * 
     * It is expected that each <code>DmhDataObject</code> implementation class will
     * provide a public <code>equals()</code> implementation consistent with this
     * description.
     * </p>
     */
    public boolean equals(Object obj);
    
    /**
     * Return the <code>ObjectType</code> constant for this object.
     */
    public ObjectType getType();
    
    /**
     * Return the value of the specified object attribute, if such an attribute exists.
     * <p>
     * If the attribute is not found, <code>DataObjectException</code> is thrown. If the
     * specified attribute is not one for which values are maintained for this object,
     * then <code>null</code> is returned.
     * </p>
     */
    public Object getAttributeValue(String attrName) throws DataObjectException;
    
    /**
     * Return the unique key for this object.
     */
    public DataObjectKey getKey();
    
    /**
     * Return the metadata object for this object.
     */
    public DataObjectMetaData getMetaData();

	/**
	 * Delete this object from the A/L repository. This operation will also
	 * cascade to delete all references in-bound to this instance. Newly created
	 * instances with no id will be ignored, as will instances which have
	 * previously been deleted without further changes being made since deletion.
	 * After deletion is complete, this data object remains in a state that allows
	 * for its re-creation using <code>DataObjectPersister.getInstance().create()</code> method.
	 */
	public void delete() throws DataObjectException;

	/**
	 * Provide a string representation of this asset, mainly for debugging.
	 */
	public String toString();
}
