package com.ibm.dmh.external.services.proxy;

import java.lang.reflect.Proxy;
import java.net.URL;

/**
 * Gives the client of the web service WsaaService at a given address.
 */
public class WsaaServiceServiceLocator {

	public WsaaService getWsaaService(URL portAddress) {
		return (WsaaService) Proxy.newProxyInstance(WsaaService.class.getClassLoader(),
			new Class[] { WsaaService.class }, new WsaaServiceSoapBindingStub(portAddress));
	}
}
