package com.ibm.assetlocator.analyzer.was.descriptor;

import org.w3c.dom.Element;

/**
 * This interface is an abstraction of an Entity that is defined 
 * in the <CELL>.xml config of WAS (version 4 or 5).
 * The WAS entity can be an Enterprise Archive (EAR), a node in WAS 4/5  topology
 * or an EJB (Enterprise Java Bean).
 */
public interface WASEntityDescriptor {
	
    /**
     * Entity type names; WASEntityDescriptorImpl declares the same four values again, so a change
     * here must be made there too.
     */
    static final String EJB_TYPE = "DeployedEJB";
	static final String EJBMODULE_TYPE = "DeployedEJBModule";
	static final String WEBMODULE_TYPE = "DeployedWEBModule";
	static final String EAR_TYPE = "DeployedEAR";
	
    /**
     * Property names; the implementation resolves each name against the entity type and returns
     * null when that lookup fails.
     */
    static final String NAME = "NAME";
	static final String SOURCE_NODE = "SOURCE_NODE";
	static final String EAR_FILE_NAME = "EAR_FILE_NAME";
	static final String SERVER = "SERVER";
	static final String CLUSTER = "CLUSTER";
	
	/**
	 * The type selects which configured properties and children apply to this entity.
	 */
	String getType();
	/**
	 * 
	 * @param name property name
	 * @return the value of the property "name", null if no such property exists
	 */
	String getProperty(String name); 
	
	/**
	 * 
	 * @param name indexed property name
	 * @return the values of the property "name", null if no such property exists
	 */
	String[] getIndexedProperty(String name); 
	
	/**
	 * 
	 * @param type type of the children
	 * @return the children of this WASEntityDescriptor
	 */
	Element[]  getChildElements(String type); 
	/**
	 * 
	 * @param type type of the children
	 * @return the children of this WASEntityDescriptor
	 */
	WASEntityDescriptor[] getChildrenDescriptors(String type);
}
