/*
 * Parses XML from a location, reader, stream or InputSource into a DOM and returns the root
 * element, serving as its own entity resolver and error handler. External entities such as DTDs
 * are first looked up as resources of a class set with configEntityResolver. When none is found
 * and validation is off, a stub DTD holding only an encoding declaration is used. Parse errors are
 * printed to standard error and rethrown, so getRootElement reports them as AssetLocatorException.
 */
package com.ibm.assetlocator.util.xml;

import com.ibm.assetlocator.util.AssetLocatorException;
import com.ibm.dmh.msg.MsgMgr;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Reader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class XMLParser implements EntityResolver, ErrorHandler
{
    private Element rootElement;
    private Class entityLocationClass;
    private String relURI;
    private InputSource inputSource;
    /**
     * Only resolveEntity reads this flag; when true, unresolved DTDs are not replaced by the stub.
     */
    private boolean validating = false;
    static String dtd = "<?xml encoding=\"US-ASCII\"?>";
    /**
     * Built once at class load and returned for every substituted DTD.
     */
    static InputSource s_emptyDtdInputSource = null;

    static 
    {
        s_emptyDtdInputSource = new InputSource(new ByteArrayInputStream(dtd.getBytes()));
    }

    public XMLParser(String location)
    {
        this(new InputSource(location));
    }

    public XMLParser(Reader r)
    {
        this(new InputSource(r));
    }

    public XMLParser(InputStream stream)
    {
        this(new InputSource(stream));
    }

    public XMLParser(InputSource is)
    {
        inputSource = is;
    }

    public void setValidating(boolean v) 
    { 
    	validating = v; 
    }

    public Element getRootElement() throws AssetLocatorException
    {
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// external general entities in the document content are never expanded
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			builder.setEntityResolver(this);
			builder.setErrorHandler(this);
	
			rootElement = builder.parse(inputSource).getDocumentElement();
		}
		catch (Exception e)
		{
			throw new AssetLocatorException(MsgMgr.dmh7571e(), e);
		}
	
		return rootElement;
    }
    
    /**
     * Without this call entityLocationClass stays null and resolveEntity skips the resource
     * lookup; relURI is a folder prefixed to the entity name, or blank for none.
     */
    public void configEntityResolver (Class c, String relURI)
    {
    	entityLocationClass = c;
    	this.relURI = relURI;
    }

    public InputSource resolveEntity(String publicId, String systemId)
    {
        if(systemId.indexOf('%') > -1)
        {
            systemId = patchSystemIdBug(systemId);
        }
        
        String userDir = System.getProperty("user.dir").replace('\\', '/');
        if (!userDir.startsWith("/"))
        	userDir = "/" + userDir;
        String curDir = "file://" + userDir + "/";

        try
        {
            InputSource is = null;
            if (null != entityLocationClass)
            {
            	String entity = systemId.trim();
            	if (systemId.startsWith(curDir))
                	entity = systemId.substring(curDir.length());
            	
            	String actualSysId = null;
            	// With relURI "dtds", entity "a.dtd" is loaded as resource "dtds/a.dtd", relative
            	// to the configured class's package unless relURI starts with a slash.
            	if (relURI.trim().equals(""))
            		actualSysId = entity;
                else
                	actualSysId = relURI + "/" + entity;
                InputStream r = entityLocationClass.getResourceAsStream(actualSysId);
                if (null != r)
                	is = new InputSource(r);
            }
            // Returning null lets the parser open the system id itself; the stub replaces it only
            // for ids ending in "dtd" while not validating.
            if (null == is && false == validating && systemId.endsWith("dtd"))
            {
                is = s_emptyDtdInputSource;
            }
            return is;
        }
        catch(Exception e)
        {
            System.out.println(e);
            // Any exception during lookup falls back to the stub DTD, even when validating.
            return s_emptyDtdInputSource;
        }
    }

    private String patchSystemIdBug(String systemId)
    {
        // Only the first percent escape is handled, and only when both following characters are
        // decimal digits, read as hexadecimal: "%20" gives 2*16+0 = 32, a space, while "%2F" is
        // left unchanged.
        int percentIndex  = systemId.indexOf('%');
        char char1 = systemId.charAt(percentIndex + 1);
        char char2 = systemId.charAt(percentIndex + 2);

        if(Character.isDigit(char1) && Character.isDigit(char2))
        {
            int ascii = Character.getNumericValue(char1) * 16 + Character.getNumericValue(char2);
            char c = (char)ascii;

            systemId = systemId.substring(0, percentIndex) + c + systemId.substring(percentIndex + 3);
        }
        return systemId;
    }

    public void warning(SAXParseException ex)
    {
        System.err.println("[Warning] " + getLocationString(ex) + ": " + ex.getMessage());
    }

    public void error(SAXParseException ex)  throws SAXException
    {
        System.err.println("[Error] " + getLocationString(ex) + ": " + ex.getMessage());
        // Rethrowing stops the parse, which getRootElement then wraps in AssetLocatorException.
        throw ex;
    }

    public void fatalError(SAXParseException ex) throws SAXException
    {
        System.err.println("[Fatal Error] " + getLocationString(ex) + ": " + ex.getMessage());
        throw ex;
    }

    private String getLocationString (SAXParseException ex)
    {
        StringBuffer str = new StringBuffer();

        String systemId = ex.getSystemId();
        if (systemId != null) 
        {
            int index = systemId.lastIndexOf('/');
            if (index != -1)
            {
                systemId = systemId.substring(index + 1);
            }
            str.append(systemId);
        }
        str.append(':');
        str.append(ex.getLineNumber());
        str.append(':');
        str.append(ex.getColumnNumber());

        return str.toString();
    }
}
