/*
 * Exception signalling a bad resource, adding no state or logic of its own: each constructor
 * forwards its arguments unchanged to the matching AssetLocatorException constructor.
 */
package com.ibm.assetlocator;

import com.ibm.assetlocator.util.AssetLocatorException;
import com.ibm.dmh.msg.WsaaMessage;

public class BadResourceException extends AssetLocatorException {
    
	public BadResourceException (String msg) {
		super(msg);
	}

	public BadResourceException () {
		super();
	}

    public BadResourceException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Accepts a WsaaMessage instead of a plain string, passing it with the cause to the
     * superclass.
     */
    public BadResourceException(WsaaMessage message, Throwable cause) {
        super(message, cause);
    }

    public BadResourceException(WsaaMessage message) {
        super(message);
    }

    public BadResourceException(Throwable cause) {
        super(cause);
    }
	

}
