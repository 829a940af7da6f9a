/*
 * Wraps one WSDL Port for WSDLServicePortAnalyzer. Both the display name and the name are the
 * port's name, and the unique ID is whatever the caller passes, which WSDLServiceAnalyzer takes
 * from the service's descriptor.
 */
package com.ibm.assetlocator.analyzer.wsdl;

import com.ibm.assetlocator.BadResourceException;
import com.ibm.assetlocator.crawler2analyzer.ResourceDescriptor;

import javax.wsdl.Port;

public class WSDLServicePortResourceDescriptor implements ResourceDescriptor {
	private final Port port;
	private final String id;

	/**
	 * Creates a service port resource descriptor
	 */
	public WSDLServicePortResourceDescriptor(String id, Port port) {
        this.id = id;
		this.port = port;
	}

    /* (non-Javadoc)
     * @see com.ibm.assetlocator.crawler2analyzer.ResourceDescriptor#getDisplayName()
     */
    public String getDisplayName() {
        return port.getName();
    }

    public String getName() {
        return port.getName();
    }

    public String getUniqueID() throws BadResourceException {
	    // Returns the stored ID unchanged and never actually throws.
	    return id;
	}

    public boolean isNew() {
        return false;
    }

    public Port getPort()
    {
    	return port;
    }
}
