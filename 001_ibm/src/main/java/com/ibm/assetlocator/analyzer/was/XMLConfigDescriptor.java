/*
 * Wraps a set of DOM elements, an analyzer type and a config ID as a resource descriptor. Name and
 * display name both return the analyzer type, and the unique ID is the config ID.
 */
package com.ibm.assetlocator.analyzer.was;

import com.ibm.assetlocator.crawler2analyzer.ResourceDescriptor;
import com.ibm.assetlocator.util.BaseRuntimeException;
import com.ibm.dmh.msg.MsgMgr;

import org.w3c.dom.Element;

/**
 * Implementation of the ResourceDescriptor interface for the XML Config entity
 */

public class XMLConfigDescriptor implements ResourceDescriptor {

	protected Element[] elements;
	private String analyzerType;
	private String configID;
	
	public XMLConfigDescriptor(Element[] ea, String analyzerType, String xmlConfigID) {
		this.elements=ea;
		this.analyzerType=analyzerType;
		this.configID = xmlConfigID;
	}
	
	public String getName() {
		return getAnalyzerType();
	}
	
	public String getAnalyzerType() {
		return analyzerType;
	}
	
	public Element[] getElements() {
		// Returns the array passed to the constructor itself, so changes made by callers are
		// visible here.
		return elements;
	}

	public String getUniqueID() {
		return configID;
	}

	public boolean isNew() {
		// Every call throws a BaseRuntimeException whose message is built from the config ID.
		throw new BaseRuntimeException(MsgMgr.dmh5490e(getUniqueID()));
	}

	public String getDisplayName() {
		return getAnalyzerType();
	}
	
}
