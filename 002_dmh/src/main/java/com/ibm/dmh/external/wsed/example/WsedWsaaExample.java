package com.ibm.dmh.external.wsed.example;

import com.ibm.dmh.external.wsaadata.Asset;
import com.ibm.dmh.external.wsed.Connection;
import com.ibm.dmh.external.wsed.WSAA;
import com.ibm.dmh.external.wsed.WSAAFactory;
import com.ibm.dmh.external.wsed.WsedWsaaPlugin;
import com.ibm.dmh.external.wsed.impl.AssetQueryImpl;

import java.lang.reflect.Proxy;

import org.osgi.framework.BundleContext;

/**
 * Does the IDE's part and no more: creates and starts the plug-in (the Bundle-Activator of
 * META-INF/MANIFEST.MF) with a bundle context, then through WSAAFactory connects and runs a query,
 * first on the local server (host "localhost": the in-process engine, configured by WSAA_HOME),
 * then on a remote one (any other host: the SOAP endpoint /dmhws/services/WsaaService).
 * <p>
 * Arguments: user password [host port] (default 127.0.0.1 8080).
 */
public class WsedWsaaExample {

	public static void main(String[] args) throws Exception {
		BundleContext context = (BundleContext) Proxy.newProxyInstance(BundleContext.class.getClassLoader(),
			new Class[] { BundleContext.class }, (proxy, method, arguments) -> null);
		WsedWsaaPlugin plugin = new WsedWsaaPlugin();
		plugin.start(context);

		run(new Info("localhost", "", args[0], args[1]));
		run(new Info(args.length > 2 ? args[2] : "127.0.0.1", args.length > 3 ? args[3] : "8080", args[0], args[1]));
	}

	private static void run(Connection connection) {
		WSAA wsaa = WSAAFactory.createWSAA(connection);
		System.out.println((wsaa.isLocal() ? "local" : "remote") + " " + connection.getHost() + ":" + connection.getPort());
		try {
			wsaa.connect(connection);
			AssetQueryImpl query = new AssetQueryImpl();
			query.setType("File");
			query.setNamePattern("*");
			query.setAttributeNames(new String[] { "Name" });
			Asset[] assets = wsaa.getAssets(query);
			for (int i = 0; i < assets.length; i++)
				System.out.println(assets[i].getType() + " " + assets[i].getId());
		} catch (Exception e) {
			System.out.println("stopped: " + e);
		}
	}

	/** The connection data the IDE's preferences would give. */
	static class Info implements Connection {
		private String host, port, userId, password;

		Info(String host, String port, String userId, String password) {
			this.host = host;
			this.port = port;
			this.userId = userId;
			this.password = password;
		}

		public String getHost() { return host; }
		public void setHost(String host) { this.host = host; }
		public String getPort() { return port; }
		public void setPort(String port) { this.port = port; }
		public String getUserId() { return userId; }
		public void setUserId(String userId) { this.userId = userId; }
		public String getPassword() { return password; }
		public void setPassword(String password) { this.password = password; }
	}
}
