package com.ibm.assetlocator.javaProcessor.bridge.j2eeBridge;

import com.ibm.assetlocator.javaProcessor.bridge.Component;
import com.ibm.assetlocator.javaProcessor.utils.FileLocation;

/**
 * Bridge representing a Class that is part of a J2ee deployment
 */
public interface ClassBridge extends Component{
	/**
	 * Determines whether the given <code>location</code> is the location of this class
	 *
	 * @param location the location to compare this class to
	 * @return true if the given location is the location of this class, else false
	 */
	public boolean isSame(FileLocation location) throws AssetNotFoundException;
}
