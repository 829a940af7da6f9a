package com.ibm.assetlocator.javaProcessor.bridge;

import com.ibm.assetlocator.util.ResourceIdentifier;

/**
 * A logical unit on which analysis results can be built
 * ( J2EE Component, Class )
 */
public interface Component {

	/**
	 * Returns the name of the component
	 * 
	 * @return the name of the component <code>String</code>
	 */
	public String getName();

	/**
	 * The Component identifier is used by the extracting engines to build a fully qualified name for the component.
	 * 
	 * @return The Component identifier that will be used by processors to identify this component.
	 */
	public ResourceIdentifier getComponentIdentifier();

	/**
	 * Optional, returns the contained component by the current component
	 */
	public Component getContainedComponent();
}
