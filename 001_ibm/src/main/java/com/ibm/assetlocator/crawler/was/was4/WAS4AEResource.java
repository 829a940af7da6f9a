/*
 * Describes a version-4 XML configuration file. It passes its arguments unchanged to WASResource
 * and reports the content type "xmlconfig".
 */
package com.ibm.assetlocator.crawler.was.was4;

import com.ibm.assetlocator.BadResourceException;
import com.ibm.assetlocator.crawler.was.WASResource;

import java.io.File;

public class WAS4AEResource extends WASResource {
	public static final String XMLCONFIG = "xmlconfig";
	
	public WAS4AEResource(String domainName, File xmlConfig,
						  boolean reuseXmlConfig) throws BadResourceException {
		super(domainName, xmlConfig, reuseXmlConfig);
	}

	public String getContentType() {
		return XMLCONFIG;
	}
}
