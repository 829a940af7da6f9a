package com.ibm.assetlocator.util.xml;

import java.io.IOException;
import java.io.StringWriter;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Element;

public abstract class XMLUtil
{
	
	/**
	 * Private so the class cannot be instanciated.
	 */
	private XMLUtil()
	{		
	}
	/**
	 * Serializes an XML Element in a string. Hopefully, the resulting string is suitable
	 * to be printed.
	 * 
	 * @param elem Element to serialize
	 * @return String containing the serialized Element
	 * @throws IOException An IO exception occured during serilisation.
	 */
	public static final String toString (Element elem) throws IOException
	{
		// Uses a default OutputFormat; output goes to an in-memory writer and is returned whole.
		StringWriter sw = new StringWriter();
		XMLSerializer serial = new XMLSerializer (sw, new OutputFormat());
		serial.serialize(elem);
		return sw.toString();
	}
}
