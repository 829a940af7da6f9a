/*
 * Answers property, indexed-property and child queries about one DOM element. Each query looks up
 * an XPath definition keyed by this entity's type and the requested name in
 * XMLConfigAnalyzerConfiguration, then evaluates it against the element. Failures come back as
 * null instead of exceptions.
 */
package com.ibm.assetlocator.analyzer.was.descriptor;

import com.ibm.assetlocator.analyzer.was.Child;
import com.ibm.assetlocator.analyzer.was.IndexedProperty;
import com.ibm.assetlocator.analyzer.was.Property;
import com.ibm.assetlocator.analyzer.was.XMLConfigAnalyzerConfiguration;
import com.ibm.assetlocator.util.AssetLocatorException;
import com.ibm.assetlocator.util.xml.XPathUtil;

import org.w3c.dom.Element;

public class WASEntityDescriptorImpl implements WASEntityDescriptor {
	
    /**
     * @uml.property name="type" readOnly="true"
     */
    protected String type;
	protected Element element;
	
    public static final String EJB_TYPE = "DeployedEJB";
	public static final String EJBMODULE_TYPE = "DeployedEJBModule";
	public static final String WEBMODULE_TYPE = "DeployedWEBModule";
	public static final String EAR_TYPE = "DeployedEAR";
	
	public WASEntityDescriptorImpl(Element e, String type) {
		element = e;
		// The type is the configuration key for every later lookup, so it must match a type known
		// to XMLConfigAnalyzerConfiguration.
		this.type = type;
	}
    /**
     * @uml.property name="type"
     */
    public String getType() {
        return type;
    }
    public String getProperty(String name) {
		try {
			// Any AssetLocatorException, whether from the lookup or from evaluating the XPath,
			// yields null.
			Property p = XMLConfigAnalyzerConfiguration.getProperty(type, name);
			return XPathUtil.getStringProperty(element,p.getXPath());
		} catch (AssetLocatorException e) {
			return null;
		}
    }
  
    public String[] getIndexedProperty(String name) {
    	try {
			IndexedProperty p = XMLConfigAnalyzerConfiguration.getIndexedProperty(type,name);
			return XPathUtil.getIndexedStringProperty(element,p.getXPath());
		} catch (AssetLocatorException e) {
			return null;
		}
    }
    
    public Element[] getChildElements(String ctype) {
    	try {
    		// The child definition is found by the pair (this entity's type, child type).
    		Child ch = XMLConfigAnalyzerConfiguration.getChild(type,ctype);
    		return XPathUtil.getChildren(element,ch.getXPath());
    	} catch (AssetLocatorException e) {
			return null;
		}
    }

    public WASEntityDescriptor[] getChildrenDescriptors(String ctype) {
		Element[] elements = getChildElements(ctype);
		// A failed child lookup returns null, which becomes an empty array rather than a null
		// result.
		int len = elements == null ? 0 : elements.length;
		WASEntityDescriptorImpl[] descs = new WASEntityDescriptorImpl[len];
		for (int i = 0; i < len; i++)
			descs[i] = new WASEntityDescriptorImpl(elements[i],ctype);
		return descs;
    }
}
