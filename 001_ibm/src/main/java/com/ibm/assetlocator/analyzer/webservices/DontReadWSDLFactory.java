/*
 * A WSDL factory whose readers skip parsing a DOM Document and return a preset Definition. That
 * Definition is static, so setDefinition must run first, and it is shared by all factory instances
 * and readers.
 */
package com.ibm.assetlocator.analyzer.webservices;

import com.ibm.wsdl.factory.WSDLFactoryImpl;
import com.ibm.wsdl.xml.WSDLReaderImpl;

import javax.wsdl.Definition;
import javax.wsdl.xml.WSDLReader;

import org.w3c.dom.Document;

public class DontReadWSDLFactory extends WSDLFactoryImpl {

	static final String WSDL_FACTORY_PROPERTY = "javax.wsdl.factory.WSDLFactory";
	
	// Returns the preset definition instead of reading the document
	private class DummyWSDLReader extends WSDLReaderImpl {
		/**
		 * Only the (String, Document) overload is overridden. The other readWSDL overloads still
		 * parse input through WSDLReaderImpl.
		 */
		public Definition readWSDL(String baseURI, Document doc) {
			return def;
		}
	}
	
	/**
	 * Stays null until setDefinition is called, so a read before then returns null.
	 */
	private static Definition def;

	static void setDefinition(Definition newDef) {
		def = newDef;
	}
	
	public WSDLReader newWSDLReader() {
		return new DummyWSDLReader();
	}	


}
