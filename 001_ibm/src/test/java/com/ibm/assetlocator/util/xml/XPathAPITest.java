package com.ibm.assetlocator.util.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class XPathAPITest {

    private static Element root(String xml) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse(new InputSource(new StringReader(xml))).getDocumentElement();
    }

    @Test
    public void selectsRelativeToTheGivenElement() throws Exception {
        Element root = root("<Config label='main'><Loggers><Logger name='a'/><Logger name='b'/></Loggers></Config>");
        NodeList loggers = XPathAPI.selectNodeList(root, "Loggers/Logger");
        assertEquals(2, loggers.getLength());
        assertEquals("b", ((Element) loggers.item(1)).getAttribute("name"));
        assertEquals("main", XPathAPI.selectSingleNode(root, "@label").getNodeValue());
        assertNull(XPathAPI.selectSingleNode(root, "Missing"));
        // the cached expression runs against a new document
        Element other = root("<Config><Loggers><Logger name='c'/></Loggers></Config>");
        assertEquals("c", XPathAPI.selectSingleNode(other, "Loggers/Logger/@name").getNodeValue());
        assertEquals(1, XPathAPI.selectNodeList(other, "Loggers/Logger").getLength());
    }
}
