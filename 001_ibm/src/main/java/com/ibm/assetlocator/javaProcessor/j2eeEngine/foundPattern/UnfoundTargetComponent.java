package com.ibm.assetlocator.javaProcessor.j2eeEngine.foundPattern;

import com.ibm.assetlocator.javaProcessor.bridge.Component;
import com.ibm.assetlocator.util.ResourceIdentifier;

/**
 * This class contains a target component of a pattern that was not found.
 */
public class UnfoundTargetComponent implements Component {

	/**
	 * Type of the target.
	 */
	private String type;
	
	/**
	 * Name of the target.
	 */
	private String name;
	
	/**
	 * The operand of the request.
	 */
	private String resolvedOperand;
	

	
	/**
	 * A null or empty name or operand becomes "-", so neither getter returns null or an empty
	 * string. The type is stored as given and may be null.
	 */
	public UnfoundTargetComponent(String type,String name ,String resolvedOperand) {
		if(name==null || name.equalsIgnoreCase(""))
			name="-";
		if(resolvedOperand==null || resolvedOperand.equalsIgnoreCase(""))
		 resolvedOperand="-";
		this.type=type;
		this.name=name;
		this.resolvedOperand=resolvedOperand;
	}
	
	/**
	 * @see com.ibm.assetlocator.javaProcessor.bridge.Component#getComponentIdentifier()
	 */
	public ResourceIdentifier getComponentIdentifier() {
		// A target that was not found has no identifier, so this always returns null.
		return null;
	}

	/**
	 * @see com.ibm.assetlocator.javaProcessor.bridge.Component#getName()
	 */
	public String getName() {
		return name;
	}

	/**
	 * @see com.ibm.assetlocator.javaProcessor.bridge.Component#getType()
	 */
	public String getType() {
		return type;
	}
	
	public String getResolvedOperand() {
		return resolvedOperand;
	}

	/**
	 * @see com.ibm.assetlocator.javaProcessor.bridge.Component#getContainedComponent()
	 */
	public Component getContainedComponent() {
		// Always null; this component contains no other component.
		return null;
	}

}
