package com.ibm.assetlocator.analyzer.util;

import java.net.URL;

public class URLEncode {

	public URLEncode() {
		super();
	}
	
	/**
	 *	This method takes the path to a file and encodes it in a safe way to be parsed.
	 * @param path
	 * @return the encoded URL
	 */
	public static String encode( URL path ) {
	
		StringBuffer sb = new StringBuffer();
		
		String protocol = path.getProtocol();
		if( protocol != null ) {
			sb.append(protocol.trim()).append("://");
		}
		
		String host = path.getHost();
		boolean hostAdded=false;
		if( host != null ) {
			sb.append(host.trim());
			hostAdded = true;
		}
		
		// getPort is -1 when the URL has no explicit port, so only an explicit port is written.
		if( path.getPort() != -1 ) {
			sb.append(":").append(path.getPort());
		}
		
		String file = path.getFile();
		if( file != null ) {
			if( hostAdded && !file.trim().startsWith("/") ) {
				sb.append("/");
			}
			sb.append( file.trim() );
		}
		
		return sb.toString().trim();
	}
}
