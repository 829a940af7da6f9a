package com.ibm.dmh.external.wsed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.lang.reflect.Proxy;

import org.junit.Test;
import org.osgi.framework.BundleContext;

/**
 * The plug-in starts as the IDE starts it: its activator is created and started with a bundle
 * context; it is then the shared instance, with tracing off and no resource bundle.
 */
public class WsedWsaaPluginTest {

	@Test
	public void startsAsTheSharedInstance() throws Exception {
		BundleContext context = (BundleContext) Proxy.newProxyInstance(BundleContext.class.getClassLoader(),
			new Class[] { BundleContext.class }, (proxy, method, args) -> null);
		WsedWsaaPlugin plugin = new WsedWsaaPlugin();
		plugin.start(context);

		assertSame(plugin, WsedWsaaPlugin.getDefault());
		assertNull(plugin.getLoggingLevel());
		assertEquals("some.key", WsedWsaaPlugin.getResourceString("some.key"));
	}
}
