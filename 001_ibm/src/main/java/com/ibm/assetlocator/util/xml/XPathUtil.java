/*
 * Reads elements and string, boolean and integer values out of a DOM tree by XPath, with XPathAPI
 * selecting nodes relative to a context element. Public methods delegate to private helpers and
 * turn failures, including XPath errors, into AssetLocatorException naming the expression.
 * Property values come from Node.getNodeValue, so expressions should select attribute or text
 * nodes; an element node yields null.
 */
package com.ibm.assetlocator.util.xml;

import com.ibm.assetlocator.util.AssetLocatorException;
import com.ibm.dmh.msg.MsgMgr;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XPathUtil
{
    public static final String EMPTY_ATTR = "";
    
    public static Element getChild (Element element, String childXPath) throws AssetLocatorException
    {
    	try
    	{
    		// A null or blank expression selects the context element itself. No match gives null,
    		// while a match that is not an element throws.
    		if (childXPath == null || childXPath.trim().length() == 0)
    	    	return element;
    	    Node node = XPathAPI.selectSingleNode (element, childXPath);
    	    if (node == null)
				return null;
    	    
    	    if (Node.ELEMENT_NODE != node.getNodeType())
    	    	throw new AssetLocatorException (MsgMgr.dmh7560e(childXPath), null);
    	    
    	    return (Element)node;
    	}
    	catch (TransformerException e)
    	{
    		throw new AssetLocatorException(MsgMgr.dmh7561e(childXPath), e);
    	}
    }
    
    public static Element[] getChildren (Element element, String childXPath) throws AssetLocatorException
    {
    	try
    	{
    		NodeList nl = XPathAPI.selectNodeList (element, childXPath);
    	    int len = nl.getLength(); 
    	    Element[] children = new Element[len];
    	    // One non-element node among the matches aborts the whole call rather than being
    	    // skipped.
    	    for (int i = 0; i < len; i++)
    	    {
    			Node node = nl.item(i);
        	    if (Node.ELEMENT_NODE != node.getNodeType())
        	    	throw new AssetLocatorException (MsgMgr.dmh7560e(childXPath), null);
        	    children[i] = (Element)node;
    	    }
    	    return children;
    	}
    	catch (TransformerException e)
    	{
    		throw new AssetLocatorException(MsgMgr.dmh7561e(childXPath), e);
    	}
    }
    
    public static String getStringProperty (Element element, String propertyXPath)
    	throws AssetLocatorException
    {
    	
    	try 
		{
			return getXPathProperty (element, propertyXPath);
		}
		catch (Exception e)
		{
			throw new AssetLocatorException (MsgMgr.dmh7561e(propertyXPath), e);
		}
    }
    
    public static boolean getBooleanProperty (Element element, String propertyXPath)
		throws AssetLocatorException
	{
    	String str = getStringProperty(element, propertyXPath);
    	try
    	{
    		// Boolean parsing never fails: only "true", in any case, gives true, and a missing
    		// property arrives as null and gives false.
    		return new Boolean(str).booleanValue();
    	}
    	catch (Exception e)
    	{
    		throw new AssetLocatorException(e);
    	}
	}
    
    public static int getIntProperty (Element element, String propertyXPath)
		throws AssetLocatorException
	{
    	String str = getStringProperty(element, propertyXPath);
    	try
    	{
    		// A missing property reaches here as null and fails the parse, so unlike
    		// getIntegerProperty this method throws when the node is absent.
    		return new Integer(str).intValue();
    	}
    	catch (Exception e)
    	{
    		throw new AssetLocatorException(e);
    	}
	}
    
    /**
     * Will return null if the propert does not exist
     */
    public static Integer getIntegerProperty (Element element, String propertyXPath)
		throws AssetLocatorException
	{
    	String str = getStringProperty(element, propertyXPath);     	
    	// Null is returned for a missing node or a null expression, while present but non-numeric
    	// text still throws.
    	if (str == null) 
    		return null;
		
    	try
    	{
    		return new Integer(str);
    	}
    	catch (Exception e)
    	{
    		throw new AssetLocatorException(e);
    	}
	}
    
    public static String[] getIndexedStringProperty(Element element, String propertyXPath)
            throws AssetLocatorException
    {
        try
        {
            return getXPathIndexedProperty(element, propertyXPath);
        }
        catch(Exception e)
        {
            throw new AssetLocatorException(MsgMgr.dmh7561e(propertyXPath), e);
        }
    }
    
    public static List getStringPropertySet(Element element, 
                                            String childXPath, 
                                            String[] propertyXPath)
            throws AssetLocatorException
    {
        try
        {
            return getXPathPropertySet(element, childXPath, propertyXPath);
        }
        catch(Exception e)
        {
            // The message names the whole list of property expressions, formatted like [@id,
            // @name].
            throw new AssetLocatorException(MsgMgr.dmh7561e(Arrays.asList(propertyXPath).toString()), 
                                            e);
        }
    }
    
    private static String getXPathProperty(Element contextElement, String xpath)
            throws Exception
    {

        if(null == xpath)
        {
            return null;
        }

        Node n = XPathAPI.selectSingleNode(contextElement, xpath);
        if(null == n)
        {
            return null;
        }

        // For an attribute or text node this is its value; for an element DOM defines the value as
        // null, so selecting an element looks like a missing property.
        return n.getNodeValue();
    }

    private static String[] getXPathIndexedProperty(Element contextElement, String xpath)
            throws Exception
    {
        // A null expression gives an empty array rather than null.
        String[] sarray = new String[0];
        if(null == xpath)
        {
            return sarray;
        }

        NodeList nl = XPathAPI.selectNodeList(contextElement, xpath);
        int len = nl.getLength();
        sarray = new String[len];
        // An entry is null where the matched node is an element, since getNodeValue gives no value
        // for it.
        for(int i = 0; i < len; i++)
        {
            Node n = nl.item(i);
            String value = n.getNodeValue();
            sarray[i] = value;
        }

        return sarray;
    }

    private static List getXPathPropertySet(Element contextElement, 
                                            String xpath, 
                                            String[] propertyXPath)
            throws Exception
    {
        List set = new ArrayList(0);
        if(null == xpath)
        {
            return set;
        }

        NodeList nl = XPathAPI.selectNodeList(contextElement, xpath);
        int len = nl.getLength();
        int pnum = propertyXPath.length;
        for(int i = 0; i < len; i++)
        {
            String[] propertyListArray = new String[pnum];
            // Each match is cast to Element, so an expression selecting attributes or text fails
            // with ClassCastException, which getStringPropertySet wraps.
            Element elem = (Element)nl.item(i);
            for(int j = 0; j < pnum; j++)
            {
                // A null entry in propertyXPath yields null for that column instead of failing.
                propertyListArray[j] = getXPathProperty(elem, propertyXPath[j]);
            }
            set.add(propertyListArray);
        }

        return set;
    }
}
