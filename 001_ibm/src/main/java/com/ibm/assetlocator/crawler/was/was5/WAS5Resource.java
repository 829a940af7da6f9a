/*
 * Describes a version-5 XML configuration file. It passes its arguments unchanged to WASResource
 * and reports the content type "wsadmin5".
 */
package com.ibm.assetlocator.crawler.was.was5;

import com.ibm.assetlocator.BadResourceException;
import com.ibm.assetlocator.crawler.was.WASResource;

import java.io.File;

public class WAS5Resource extends WASResource {
	public static final String WSADMIN5 = "wsadmin5";

	public WAS5Resource(String domainName, File xmlConfig,
						boolean reuseXmlConfig) throws BadResourceException {
		super(domainName, xmlConfig, reuseXmlConfig);
	}
	
	public String getContentType(){
		return WSADMIN5;
	}
}
