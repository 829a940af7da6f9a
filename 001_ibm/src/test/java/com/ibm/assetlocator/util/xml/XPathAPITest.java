/*
 * Evaluates XPath expressions through Property and XPathUtil, always relative to the element
 * passed in.
 */
package com.ibm.assetlocator.util.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ibm.assetlocator.analyzer.was.Property;

import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

public class XPathAPITest {

    private static Element root(String xml) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse(new InputSource(new StringReader(xml))).getDocumentElement();
    }

    @Test
    public void analyzerPropertiesAreReadRelativeToTheElement() throws Exception {
        Element server = root("<server name='s1'><ports><port n='80'/><port n='443'/></ports></server>");
        Property name = new Property("NAME", "@name");
        assertEquals("s1", name.getPropertyValue(server));
        // Returns one String array per node matching the path, in document order, holding the
        // value of each given expression; the second port therefore gives 443.
        List ports = XPathUtil.getStringPropertySet(server, "ports/port", new String[] {"@n"});
        assertEquals(2, ports.size());
        assertEquals("443", ((String[]) ports.get(1))[0]);
        // the compiled expressions are reused against another document
        Element other = root("<server name='s2'/>");
        assertEquals("s2", name.getPropertyValue(other));
        assertEquals(0, XPathUtil.getStringPropertySet(other, "ports/port", new String[] {"@n"}).size());
        // A missing attribute yields null, and a path with no match yields an empty list rather
        // than an error.
        assertNull(new Property("HOST", "@host").getPropertyValue(other));
    }
}
