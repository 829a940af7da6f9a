package com.ibm.assetlocator.util.xml;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.xml.transform.TransformerException;

import org.apache.xml.utils.PrefixResolver;
import org.apache.xml.utils.PrefixResolverDefault;
import org.apache.xpath.XPath;
import org.apache.xpath.XPathContext;
import org.apache.xpath.objects.XObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Evaluates XPath expressions relative to an element, through Xalan. Each expression is compiled
 * once and kept in preCompiledXPaths, which callers clear after loading a configuration.
 */
public class XPathAPI {

	/** expression text to compiled org.apache.xpath.XPath */
	public static final Map preCompiledXPaths = Collections.synchronizedMap(new HashMap());

	public static NodeList selectNodeList(Element contextNode, String xpath) throws TransformerException {
		return eval(contextNode, xpath).nodelist();
	}

	/** Returns the first match in document order, or null. */
	public static Node selectSingleNode(Element contextNode, String xpath) throws TransformerException {
		return eval(contextNode, xpath).nodeset().nextNode();
	}

	private static XObject eval(Element contextNode, String xpath) throws TransformerException {
		PrefixResolver resolver = new PrefixResolverDefault(contextNode);
		XPath compiled = (XPath) preCompiledXPaths.get(xpath);
		if (compiled == null) {
			compiled = new XPath(xpath, null, resolver, XPath.SELECT, null);
			preCompiledXPaths.put(xpath, compiled);
		}
		XPathContext context = new XPathContext(false);
		return compiled.execute(context, context.getDTMHandleFromNode(contextNode), resolver);
	}
}
