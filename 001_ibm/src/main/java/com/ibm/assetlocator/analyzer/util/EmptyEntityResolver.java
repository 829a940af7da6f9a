package com.ibm.assetlocator.analyzer.util;

import java.io.ByteArrayInputStream;

import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.HandlerBase;
import org.xml.sax.InputSource;

/**
 * This class is an entity resolver class for issues like getting entity externally(ignore), or ignoring an 
 * invalid entity. 
 *
 * @stereotype utility 
 */
public class EmptyEntityResolver extends HandlerBase implements EntityResolver, ErrorHandler {

	/* The empty dtd schema file, to ignore external connections,..*/
	static String dtd = "<?xml encoding=\"US-ASCII\"?>";
	static InputSource s_dtdInputSource = null;

	static {
		// Built once from the minimal declaration. Every fallback below returns this same shared
		// InputSource.
		s_dtdInputSource = new InputSource(new ByteArrayInputStream(dtd.getBytes()));
	}

	/**
	 * @see org.xml.sax.EntityResolver	
	 */
	public InputSource resolveEntity(String publicId, String systemId) {
		try {
			// A non-null result from the superclass wins. On null or any exception the empty
			// declaration is returned, so no external entity is fetched.
			InputSource is = super.resolveEntity(publicId,systemId);
			if( is != null){
				return is; 
			}	
			return s_dtdInputSource;
		}
		catch(Exception e) { 
			return s_dtdInputSource; 
		}
	}
}
